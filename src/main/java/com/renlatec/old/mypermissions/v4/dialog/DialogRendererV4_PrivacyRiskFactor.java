/*
 * Explains a single risk level. createDialog stores the level's ordinal in the arguments, and
 * renderImpl turns it back into a RiskLevel, sets the RiskLevelView and fills the explanation from
 * the level's two label resources. Clicks go through the base handler first. After that, a clicked
 * view whose tag is the Unknown risk level notifies SubmitApkForReviewListener listeners.
 */
package com.renlatec.old.mypermissions.v4.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.exceptions.MustNeverHappenException;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.consts.RiskLevel;
import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.ui.BaseDialogRenderer;
import com.renlatec.old.mypermissions.v4.customViews.RiskLevelView;
import com.renlatec.old.mypermissions.v4.ui.appDetails.SubmitApkForReviewListener;

/**
 * V4_DIALOG privacy risk factor explained
 */
public class DialogRendererV4_PrivacyRiskFactor extends BaseDialogRenderer implements IntentKeys {

    private TextView riskLevelExplanation;
    private RiskLevelView riskLevelView;

    protected DialogRendererV4_PrivacyRiskFactor() {
        super(R.layout.v4_dialog__privacy_risk_factor, V4_DialogsIds.PrivacyRiskFactor.ordinal(), "/v4/PM/RiskScoreExplained");
    }

    public static BaseDialogFragment createDialog(RiskLevel riskLevel) {
        Bundle args = new Bundle();
        // Stored as an ordinal, so the enum order must stay the same between creating and
        // rendering the dialog.
        args.putInt("Key_RiskLevel", riskLevel.ordinal());
        return new BaseDialogFragment(DialogRendererV4_PrivacyRiskFactor.class, args);
    }

    @Override
    protected void extractViews(View rootView) {
        setCancellable(true);
        rootView.findViewById(R.id.ButtonDialog_OK).setOnClickListener(this);
        riskLevelView = (RiskLevelView) rootView.findViewById(R.id.RiskLevel);
        riskLevelExplanation = (TextView) rootView.findViewById(R.id.Label_Explanation);
        // Lets a long explanation scroll inside its TextView.
        riskLevelExplanation.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void renderImpl(Bundle extras) {
        // -1 can never be an ordinal, so it marks a missing entry, and renderImpl fails loudly
        // instead of indexing values() with it.
        int riskLevelAsInteger = extras.getInt("Key_RiskLevel", -1);
        if (-1 == riskLevelAsInteger) throw new MustNeverHappenException("missing risk level setting in the bundle");
        RiskLevel riskLevel = RiskLevel.values()[riskLevelAsInteger];
        riskLevelView.setRiskLevel(riskLevel);
        // The two labels are joined and parsed as HTML, so markup inside the string resources
        // takes effect.
        String explanation = getString(riskLevel.riskLevelExplainLabel1) + "\n" +
                             getString(riskLevel.riskLevelExplainLabel2);
        riskLevelExplanation.setText(Html.fromHtml(explanation));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only views tagged with a RiskLevel go further. An untagged view leaves riskLevel null
        // and nothing more happens, while a tag of another type would fail the cast.
        final RiskLevel riskLevel = (RiskLevel) view.getTag();
        if(riskLevel!=null) {
            switch (riskLevel) {
                // Unknown is the only level with an action: it asks listeners to submit the app
                // for review.
                case Unknown:
                    dispatchEvent(SubmitApkForReviewListener.class, new Processor<SubmitApkForReviewListener>() {
                        @Override
                        public void process(SubmitApkForReviewListener listener) {
                            listener.onSubmitApkForReviewClicked();
                        }
                    });
                    break;
            }
        }
    }
}
