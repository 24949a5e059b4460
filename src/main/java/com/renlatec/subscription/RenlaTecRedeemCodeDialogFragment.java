/*
 * Lets the user enter a code in a full-screen dialog. Tapping Submit, or the keyboard's send
 * action, reads the text. When the Product Hunt flag is on and the code equals a fixed value
 * (ignoring case), it opens the Product Hunt paywall and closes; in every other case it passes the
 * code to the inherited redeemCode. The inherited flow reports the outcome through the
 * showZeroState, showCodeFailure and showCodeSuccess overrides. Those update the status icon and
 * text and show the support button only after a failure. That button emails support with the last
 * failed code and the current plan name.
 */
package com.renlatec.subscription;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatec.R;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.subscription.model.SubscriptionProvider;
import com.renlatec.common.subscription.ui.BaseRedeemCodeDialogFragment;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.common.util.IntentUtils;
import com.renlatec.common.util.SupportEmail;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.data.RenlaTecConfig;

import java.util.HashMap;
import java.util.Map;

public class RenlaTecRedeemCodeDialogFragment extends BaseRedeemCodeDialogFragment {

    private static final String TAG = "RenlaTecRedeemCodeDialogFragment";

    /**
     * Field labels and the subject line used in the support email that sendSupportMail builds.
     */
    public static final String SUPPORT_PLAN_FIELD = "Current active plan";
    public static final String SUPPORT_CODE_FIELD = "Activated code";
    public static final String SUPPORT_SUBJECT = "Redeem code support";

    private View mRoot;
    private ImageView mIvApproved;
    private TextView mTvApproved;
    private TextView mBtnSupport;
    private EditText mEtCode;
    /**
     * Created in onCreate and wrapped around this fragment; used to open the code-leeches and
     * Product Hunt paywalls.
     */
    private RenlaTecSubscriptionUiHelper mSubscriptionUiHelper;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.renlatec_redeem_code_layout, null);
        mRoot.findViewById(R.id.xBtn).setOnClickListener(v -> dismiss());
        Button btnSubmit = (Button) mRoot.findViewById(R.id.btnSubmit);
        // The listener reads mEtCode at click time; the field is assigned further down in this
        // method, before the dialog is returned.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = mEtCode.getText().toString();

                // Check for productHuntPaywall
                if (RenlaTecConfig.PRODUCTHUNT_PAYWALL_ENABLED.get()) {

                    // Redeem code decides what to load
                    if (code.equalsIgnoreCase("somecode")) {
                        // Show the productHuntPaywall
                        productHuntBehavior();
                    } else {
                        // Normal flow
                        redeemCode(code);
                    }
                } else {
                    // Normal flow
                    redeemCode(code);
                }
            }
        });

        // Submit by keyboard too
        mEtCode = (EditText) mRoot.findViewById(R.id.etCode);
        // Returning true marks the send action as handled; any other IME action returns false, so
        // the default handling applies.
        mEtCode.setOnEditorActionListener((view, keyCode, keyEvent) -> {
            if (keyCode == EditorInfo.IME_ACTION_SEND) {
                // callOnClick runs the same listener as a tap, so keyboard and button submissions
                // take the same path.
                btnSubmit.callOnClick();
                return true; //consume event
            }
            return false;
        });
        mIvApproved = (ImageView) mRoot.findViewById(R.id.ivApproved);
        mTvApproved = (TextView) mRoot.findViewById(R.id.tvApproved);

        mBtnSupport = (TextView) mRoot.findViewById(R.id.btnSupport);
        mBtnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSupportMail();
            }
        });

        // Builds the dialog by hand with the FullScreenDialog style and no title bar, instead of
        // using DialogUtils as the paywalls do.
        Dialog d = new Dialog(getActivity(), R.style.FullScreenDialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // MATCH_PARENT is set on both the root view and the window so that the content fills the
        // whole screen.
        mRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        d.setContentView(mRoot);
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changes the host activity's window, not just the dialog's, so the layout resizes when
        // the soft keyboard appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mSubscriptionUiHelper = new RenlaTecSubscriptionUiHelper(this);
    }

    @Override
    protected void showZeroState() {
        // Resource id 0 clears the icon, and the empty text hides the status message.
        mIvApproved.setImageResource(0);
        mIvApproved.setOnClickListener(null);
        mTvApproved.setText("");
    }

    @Override
    protected void showCodeFailure() {
        mIvApproved.setImageResource(R.drawable.renlatec_ic_negative);
        // After a failure, tapping the negative icon clears the entered code so the user can type
        // a new one.
        mIvApproved.setOnClickListener(v -> mEtCode.setText(""));
        mTvApproved.setText(R.string.renlatec_redeem_code_oops);
        mTvApproved.setTextColor(ThemeUtils.getThemedColorValue(getContext(), R.attr.MPTheme_HighlightColor_Negative));
        mBtnSupport.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showCodeSuccess() {
        mIvApproved.setImageResource(R.drawable.renlatec_ic_positive);
        // The click listener is removed so that tapping the success icon no longer clears the
        // code.
        mIvApproved.setOnClickListener(null);
        mTvApproved.setText(R.string.renlatec_redeem_code_approved);
        mTvApproved.setTextColor(ThemeUtils.getThemedColorValue(getContext(), R.attr.MPTheme_HighlightColor_Positive));
        mBtnSupport.setVisibility(View.GONE);
    }

    /**
     * Opens the code-leeches paywall and closes this dialog only when CODE_LEECHES is on;
     * otherwise the dialog stays open and nothing else happens.
     */
    @Override
    protected void codeLeechBehavior() {
        MPRLog.d(TAG, "codeLeechBehavior() called");
        boolean codeLeechesEnabled = RenlaTecConfig.CODE_LEECHES.get();
        MPRLog.d(TAG, "codeLeechBehavior: codeLeechesEnabled=" + codeLeechesEnabled);

        if (codeLeechesEnabled) {
            // The paywall is requested through the helper before dismiss() closes this dialog.
            mSubscriptionUiHelper.showSpecialPaywall(new RenlaTecCodeLeechesPaywallFragment(), "paywall_codeleeches");
            dismiss();
        }
    }

    /**
     * Called only from the submit listener, for the matching Product Hunt code; the code itself is
     * not passed to redeemCode on this path.
     */
    protected void productHuntBehavior() {
        MPRLog.d(TAG, "productHuntBehavior() called");

        // Show paywall directly
        mSubscriptionUiHelper.showSpecialPaywall(new RenlaTecProductHuntPaywallFragment(), "paywall_producthunt");
        dismiss();
    }

    /**
     * Builds a two-field map: the last code that failed, and the current provider's plan name
     * loaded as text. The map is then formatted into the body of a support email with a fixed
     * subject. The provider returned by the subscription manager must not be null, or reading the
     * plan name throws.
     */
    private void sendSupportMail() {
        Context context = getContext();
        SubscriptionProvider provider = RenlaTecSubscriptionManager.instance().getCurrentSubscriptionProvider();

        Map<String, String> fields = new HashMap<>();
        fields.put(SUPPORT_CODE_FIELD, getLastRedeemedCodeWithError());
        fields.put(SUPPORT_PLAN_FIELD, provider.getSubscriptionPlanName().loadString(getContext()).toString());

        IntentUtils.sendEmail(context, "support@appsupport.example", SUPPORT_SUBJECT, SupportEmail.getEmailInfo(context, fields), null);
    }
}
