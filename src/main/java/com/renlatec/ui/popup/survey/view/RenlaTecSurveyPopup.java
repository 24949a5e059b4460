/*
 * Builds the survey dialog as a full-screen card. Its logo, title and positive button label come
 * from experiment config keys, which the survey manager turns into resource IDs; when an ID comes
 * back as zero, the layout's default is kept. Each of the three buttons reports its selection to
 * the listener set by initListener and then dismisses the dialog, and cancelling the dialog
 * reports CANCEL. The listener is optional; with none set, a click only dismisses the dialog.
 */
package com.renlatec.ui.popup.survey.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renlatec.R;
import com.renlatec.ui.popup.survey.manager.RenlaTecSurveyManager;
import com.renlatec.ui.popup.survey.utils.RenlaTecSurveyExperimentConfig;
import com.renlatec.ui.popup.survey.utils.RenlaTecSurveyUtils;

public class RenlaTecSurveyPopup extends DialogFragment {

    private Dialog mDialog;

    private RenlaTecSurveyPopupListener mListener;

    public interface RenlaTecSurveyPopupListener {
        void onButtonClicked(RenlaTecSurveyUtils.userSelection selection);
    }

    /**
     * This runs when the dialog is cancelled, such as by the back key, and not for the explicit
     * dismiss() calls below, so a button selection and CANCEL are not both reported for one click.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (mListener != null) {
            mListener.onButtonClicked(RenlaTecSurveyUtils.userSelection.CANCEL);
        }
    }

    /**
     * This needs to be called before the user can click; the activity does it in onAttachFragment.
     */
    public void initListener(RenlaTecSurveyPopupListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View surveyCard = LayoutInflater.from(getContext()).inflate(R.layout.renlatec_survey_card, null);

        ImageView surveyLogo = surveyCard.findViewById(R.id.surveyLogo);
        String experimentSurveyLogo = RenlaTecSurveyExperimentConfig.SURVEY_LOGO.get();
        int surveyLogoImageResourceID = RenlaTecSurveyManager.getInstance().getExperimentParameterValueResourceID(experimentSurveyLogo);
        // A zero result skips setImageResource, so the image the layout was inflated with stays.
        if (surveyLogoImageResourceID != 0) {
            surveyLogo.setImageResource(surveyLogoImageResourceID);
        }

        final TextView surveyTitle = surveyCard.findViewById(R.id.surveyTitle);
        String experimentSurveyTitle = RenlaTecSurveyExperimentConfig.SURVEY_TITLE.get();
        int surveyTitleStringResourceID = RenlaTecSurveyManager.getInstance().getExperimentParameterValueResourceID(experimentSurveyTitle);
        if (surveyTitleStringResourceID != 0) {
            surveyTitle.setText(surveyTitleStringResourceID);
        }

        Button btnSurveyYes = surveyCard.findViewById(R.id.surveyYesBtn);
        String experimentSurveyButtonLabel = RenlaTecSurveyExperimentConfig.SURVEY_POSITIVE_BUTTON_LABEL.get();
        int surveyButtonLabelStringResourceID = RenlaTecSurveyManager.getInstance().getExperimentParameterValueResourceID(experimentSurveyButtonLabel);
        if (surveyButtonLabelStringResourceID != 0) {
            btnSurveyYes.setText(surveyButtonLabelStringResourceID);
        }
        // Reports YES before dismissing; the activity's listener then opens the survey link and
        // finishes.
        btnSurveyYes.setOnClickListener(v -> {
            if(mListener != null) {
                mListener.onButtonClicked(RenlaTecSurveyUtils.userSelection.YES);
            }
            dismiss();
        });

        Button btnSurveyNo = surveyCard.findViewById(R.id.surveyNoBtn);
        btnSurveyNo.setOnClickListener(v -> {
            if(mListener != null) {
                mListener.onButtonClicked(RenlaTecSurveyUtils.userSelection.NO);
            }
            dismiss();
        });

        ImageView btnSurveyXBtn = surveyCard.findViewById(R.id.surveyXBtn);
        btnSurveyXBtn.setOnClickListener(v -> {
            if(mListener != null) {
                mListener.onButtonClicked(RenlaTecSurveyUtils.userSelection.X_BTN);
            }
            dismiss();
        });

        // The dialog is built by hand with the app's dialog style; requestWindowFeature has to
        // come before setContentView, because window features cannot be requested once content is
        // added.
        mDialog = new Dialog(getActivity(), R.style.RenlaTecDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        surveyCard.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

        mDialog.setContentView(surveyCard);

        // Sizing the window after setContentView makes the card fill the screen, matching the
        // card's own MATCH_PARENT layout params.
        mDialog
                .getWindow()
                .setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);

        return mDialog;
    }
}
