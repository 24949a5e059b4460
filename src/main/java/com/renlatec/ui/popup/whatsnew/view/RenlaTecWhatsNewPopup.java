/*
 * Shows the feature list as a full-screen dialog with an optional analytics switch and an OK
 * button, and reports the user's choice through a listener. newInstance stores the list and the
 * switch flag in the arguments, and onCreateDialog reads them back, so instances must be made
 * through newInstance. The listener is not saved with the fragment, so the host supplies it
 * through initListener.
 */
package com.renlatec.ui.popup.whatsnew.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.R;
import com.renlatec.ui.popup.whatsnew.model.WhatsNewData;

import java.util.ArrayList;

/**
 * Presents card with in-app features introduction
 */
public class RenlaTecWhatsNewPopup extends DialogFragment {

    /**
     * interface to listen to and manage events on fragment
     */
    public interface RenlaTecWhatsNewPopupListener {
        void onOkButtonClicked(boolean analyticsEnabled);

        /**
         * Sent instead of the boolean form when the analytics switch is hidden.
         */
        void onOkButtonClicked();

        void onCancel();

        void onLinkClicked(String className);
    }

    private static final String EXTRA_DATA = "extra_data";
    private static final String EXTRA_DISPLAY_ANALYTICS_TOGGLE = "extra_analytics";

    private Dialog mDialog;
    private SwitchCompat mAnalyticsPermissionSwitch;

    private ArrayList<WhatsNewData> mData;
    /**
     * Read back from the arguments, so it keeps its value when the dialog is rebuilt.
     */
    private boolean mDisplayAnalyticsPermission;

    private RenlaTecWhatsNewPopupListener mListener;
    private RecyclerView mRecyclerView;

    /**
     * Runs only on a cancel, such as a back press. The dismiss() from the OK button does not come
     * here, so the host gets one callback per close.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (null != mListener) {
            mListener.onCancel();
        }
    }

    public static RenlaTecWhatsNewPopup newInstance(ArrayList<WhatsNewData> data, boolean displayAnalyticsPermission) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_DATA, data);
        // Stored as a boxed Boolean through putSerializable. getBoolean in onCreateDialog still
        // reads it, because the Bundle keeps the object under this key.
        args.putSerializable(EXTRA_DISPLAY_ANALYTICS_TOGGLE, displayAnalyticsPermission);
        RenlaTecWhatsNewPopup fragment = new RenlaTecWhatsNewPopup();
        fragment.setArguments(args);
        return fragment;
    }

    public void initListener(RenlaTecWhatsNewPopupListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent, so the root's MATCH_PARENT layout params are set by hand
        // further down.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.renlatec_whats_new_popup, null);
        mRecyclerView = view.findViewById(R.id.newFeatures);
        mData = (ArrayList<WhatsNewData>) getArguments().getSerializable(EXTRA_DATA);
        mDisplayAnalyticsPermission = getArguments().getBoolean(EXTRA_DISPLAY_ANALYTICS_TOGGLE);

        initList();

        mAnalyticsPermissionSwitch = view.findViewById(R.id.analyticsPermissionSwitch);
        if (mDisplayAnalyticsPermission) {
            view.findViewById(R.id.analyticsPermissionContainer).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.analyticsPermissionContainer).setVisibility(View.GONE);
        }

        Button okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(v -> {
            if (null != mListener) {
                // The switch state is reported only when the switch was shown; otherwise the
                // no-argument callback is used. With no listener, the dialog simply closes.
                if (mDisplayAnalyticsPermission) {
                    mListener.onOkButtonClicked(mAnalyticsPermissionSwitch.isChecked());
                } else {
                    mListener.onOkButtonClicked();
                }
            }
            dismiss();
        });

        mDialog = new Dialog(getActivity(), R.style.RenlaTecDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        // Without this, the dialog window would wrap its content; here it fills the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                         WindowManager.LayoutParams.MATCH_PARENT);

        return mDialog;
    }

    private void initList() {
        if (null != mRecyclerView && mData != null) {
            // The lambda reads mListener when the link is clicked, so a listener set after the
            // list is built is still used.
            RenlaTecWhatsNewAdapter adapter = new RenlaTecWhatsNewAdapter(getContext(), mData, className -> {
                if (null != mListener) {
                    mListener.onLinkClicked(className);
                }
            });

            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }
}
