/*
 * Renders the scanning-progress dialog for one service. createDialog puts the service key into the
 * fragment arguments, and renderImpl reads it back, resolves the ServiceType and fills the icon,
 * name and formatted scanning text into the views that extractViews looked up. extractViews also
 * dims the dialog background and starts the progress bar animation as soon as the views exist.
 */
package com.renlatec.old.mypermissions.v4.ui.multiUninstall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseDialogRenderer;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.utils.ProgressAnimator;
import com.renlatec.old.mypermissions.v4.customViews.LinearProgressBar;
import com.renlatec.old.mypermissions.v4.dialog.V4_DialogsIds;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.ui.scanDevice.FragmentV4_ScanAnim;
import com.renlatec.old.mypermissions.v4.ui.scanDevice.ScanningDialogType;

/**
 * A {@link android.support.v4.app.DialogFragment} that renders the dialog for the application
 * scanning process.
 *
 */
public class ScanningDialog extends BaseDialogRenderer implements IntentKeys,ScanningDialogType {

    private ImageView serviceImageView;
    private TextView serviceLabel;
    private TextView scanServiceLabel;

    public static  ScanDialogTypeBaseDialogFragment createDialog(ServiceType  serviceType) {
        Bundle args = new Bundle();
        // The key string must match the one renderImpl reads, and only the service key, not the
        // ServiceType object, travels in the Bundle.
        args.putString("Key_ServiceType", serviceType.getKey());

        return new ScanDialogTypeBaseDialogFragment(ScanningDialog.class,args);
    }

    protected ScanningDialog() {
        // The dialog id comes from the Scanning constant's ordinal, so reordering V4_DialogsIds
        // changes it.
        super(R.layout.v4__fragment__scanning_progress, V4_DialogsIds.Scanning.ordinal(),
                "/v4/PM/ScanningProgress");
    }

    @Override
    protected void renderImpl(Bundle stateArgs) {

        String serviceKey = stateArgs.getString("Key_ServiceType");
        ServiceType service = ServiceType.getServiceTypeByKey(serviceKey);

        serviceImageView.setImageResource(service.getServiceIcon());
        serviceLabel.setText(service.getDisplayName());

        // The view's own context formats the string, putting the service display name into the
        // scanning-apps format.
        Context context = scanServiceLabel.getContext();
        scanServiceLabel.setText(context.getString(R.string.V4_Text__ScanningApps_Format, service.getDisplayName()));
    }

    @Override
    protected void extractViews(View container) {
        dialogFragment.setBackgroundColor(getColor(R.color.bg_dim_black3));

        serviceImageView = (ImageView) container.findViewById(R.id.Icon_Service);
        serviceLabel = (TextView) container.findViewById(R.id.Label_Service);
        scanServiceLabel = (TextView) container.findViewById(R.id.Label_ScanService);

        LinearProgressBar progressBar = (LinearProgressBar) container.findViewById(R.id.Custom_ProgressBar);
        ProgressAnimator animator = new ProgressAnimator(progressBar);
        // The animation starts when the views are extracted, not when renderImpl runs, so it does
        // not wait for the service details.
        int firstPhaseSkewPercent = 100;
        animator.animate(100, 0, firstPhaseSkewPercent, 10000, 1);
    }

    @Override
    public BaseFragment getFragment() {
        // Returns the owning dialog fragment rather than this renderer, unlike
        // ScanDialogTypeBaseDialogFragment, which returns itself.
        return dialogFragment;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void scan(FragmentV4_ScanAnim.OnAppsScannedListener listener) {

    }

    @Override
    public void scanAccount(DB_Account dbAccount) {

    }
}
