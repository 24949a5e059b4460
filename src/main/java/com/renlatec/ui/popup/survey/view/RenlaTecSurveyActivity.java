/*
 * Hosts the survey popup. onCreate sets the layout and shows the dialog fragment. onAttachFragment
 * gives the fragment a listener that opens the survey link in a browser when the answer is YES,
 * reports every selection to the survey manager, and then finishes the activity.
 */
package com.renlatec.ui.popup.survey.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.renlatec.R;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.ui.popup.survey.manager.RenlaTecSurveyManager;
import com.renlatec.ui.popup.survey.utils.RenlaTecSurveyUtils;

public class RenlaTecSurveyActivity extends RenlaTecBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set properties and layout content
        setContentView(R.layout.renlatec_survey_popup);
        RenlaTecUiUtils.showDialogWithTransition(this, new RenlaTecSurveyPopup(), "");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        ((RenlaTecSurveyPopup)fragment).initListener(selection -> {

            if(selection == RenlaTecSurveyUtils.userSelection.YES) {
                String link = RenlaTecSurveyManager.getInstance().getSurveyLink();

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }

            RenlaTecSurveyManager.getInstance().onButtonClicked(selection);

            // The activity closes after any selection, including CANCEL when the dialog is
            // cancelled.
            finish();
        });
    }
}
