/*
 * Shows the what's-new popup and turns its callbacks into an activity result. onCreate gets the
 * view model, and on a fresh start initView either shows the popup or finishes at once when the
 * feature list is null. onAttachFragment sets the popup's listener. OK and cancel both set
 * RESULT_OK and finish, and a link opens the named activity and finishes.
 */
package com.renlatec.ui.popup.whatsnew.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.ui.popup.whatsnew.model.WhatsNewData;
import com.renlatec.ui.popup.whatsnew.viewmodel.RenlaTecWhatsNewViewModel;

import java.util.ArrayList;

/**
 * Display whats new popup and update AnalyticsEnabled state
 */
public class RenlaTecWhatsNewActivity extends RenlaTecBaseActivity {

    private static final String TAG = RenlaTecWhatsNewActivity.class.getName();

    private RenlaTecWhatsNewViewModel renlaTecWhatsNewViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        renlaTecWhatsNewViewModel = new ViewModelProvider(this).get(RenlaTecWhatsNewViewModel.class);
        // After recreation the FragmentManager restores the popup that was already shown, so
        // building it again here would stack a second one.
        if (savedInstanceState == null) {
            initView();
        }
    }

    /**
     * The popup keeps its listener only in a field, and that field is not restored with it, so the
     * listener is set again on every attach. Any fragment attached here is cast to the popup.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        ((RenlaTecWhatsNewPopup) fragment).initListener(new RenlaTecWhatsNewPopup.RenlaTecWhatsNewPopupListener() {
            @Override
            public void onOkButtonClicked(boolean analyticsEnabled) {
                // Checked again so that the analytics value is stored only while the view model
                // still says the toggle is shown.
                if (renlaTecWhatsNewViewModel.displayAnalyticsPermission()) {
                    renlaTecWhatsNewViewModel.updateAnalytics(analyticsEnabled);
                }
                onOkButtonClicked();
            }

            @Override
            public void onOkButtonClicked() {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {
                // Cancel reports the same RESULT_OK as the OK button, so the caller cannot tell
                // the two apart.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onLinkClicked(String className) {
                try {
                    // The class name comes from the entry's class field. An unknown name is only
                    // logged, and the activity finishes either way, with no result set on this
                    // path.
                    Class<?> cls = Class.forName(className);
                    Intent intent = new Intent(RenlaTecWhatsNewActivity.this, cls);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    MPRLog.w(TAG, "RenlaTecWhatsNewPopup: initList(): ");
                }

                finish();
            }
        });
    }

    private void initView() {
        ArrayList<WhatsNewData> data = renlaTecWhatsNewViewModel.buildWhatsNewFeatures();

        if (data != null) {
            MPRLog.i(TAG, "RenlaTecWhatsNewActivity: initView(): Display whats new popup");
            DialogFragment fragment = RenlaTecWhatsNewPopup.newInstance(data, renlaTecWhatsNewViewModel.displayAnalyticsPermission());
            RenlaTecUiUtils.showDialogWithTransition(this, fragment, "");
        } else {
            finish();
        }
    }
}
