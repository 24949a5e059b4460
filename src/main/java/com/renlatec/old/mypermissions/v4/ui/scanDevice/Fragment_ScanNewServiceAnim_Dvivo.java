/*
 * Scan animation for a newly added service account, driven from outside through the
 * ScanningDialogType_Dvivo methods: scanAccount supplies the account and cancel ends the wait.
 * scan starts a background thread that checks once a second until one of those happens. On cancel
 * it removes the fragment; otherwise it collects the icon URL of each stored app of the account
 * and, on the UI thread, shows the account photo and passes the URLs to the base strip. When the
 * base animation ends, onScanFinished notifies the activity if it implements Listener and removes
 * the fragment.
 */
package com.renlatec.old.mypermissions.v4.ui.scanDevice;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mypermissions.core.R;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

import java.util.ArrayList;
import java.util.List;

public class Fragment_ScanNewServiceAnim_Dvivo extends Fragment_ScanAnim_Dvivo
    implements ScanningDialogType_Dvivo
{
  // <editor-fold desc="Constants">
  private static final String TAG         = Fragment_ScanNewServiceAnim_Dvivo.class.getSimpleName();
  private static final String Key_ServiceType           = "Key_ServiceType";
  private static final String Key_UserId                = "Key_UserId";
  /**
   * account and cancelled are volatile because the caller's thread writes them while the scan
   * thread polls them.
   */
  private volatile DB_Account account;
  // </editor-fold>

  // <editor-fold desc="Members">
  private volatile boolean   cancelled;
  // </editor-fold>

  // <editor-fold desc="Public Methods">
  public static Fragment_ScanNewServiceAnim_Dvivo newInstance(
      ServiceType serviceType,
      String      userId)
  {
    Fragment_ScanNewServiceAnim_Dvivo fragment = new Fragment_ScanNewServiceAnim_Dvivo();
    Bundle             args     = new Bundle();
    // The service type is stored by its key and turned back into a ServiceType with
    // getServiceTypeByKey in onViewCreated.
    args.putString(Key_ServiceType, serviceType.getKey());
    args.putString(Key_UserId, userId);
    fragment.setArguments(args);
    return fragment;
  }
  // </editor-fold>

  // <editor-fold desc="Overridden Methods">
  @Override
  public void cancel()
  {
    cancelled = true;
  }

  @Override
  public void scanAccount(DB_Account account) {
    this.account = account;
  }

  @Override
  public void onViewCreated(View root, Bundle state)
  {
    super.onViewCreated(root, state);

    ServiceType serviceType = ServiceType.getServiceTypeByKey(getArguments().getString(Key_ServiceType));
    serviceType.getScanAnimIcon();
    // The service's display name fills the format string shown under the scanning label.
    String serviceName     = getString(R.string.mypermissions_scanning_below_format, serviceType.getDisplayName());

    TextView tvScanningBottom = (TextView)root.findViewById(R.id.tvScanningBottom);
    tvScanningBottom.setText(serviceName);
  }

  // Listener
  private Listener mListener;

  public interface Listener {
    void onScanAnimationFinished();
  }

  @Override
  protected void onScanFinished() {
    MPRLog.d(TAG, "onScanFinished() called");
    // mListener is set in onAttach only when the activity implements Listener and is cleared in
    // onDetach, so it may be null.
    if(mListener != null) {
      mListener.onScanAnimationFinished();
    }

    // commitAllowingStateLoss lets the removal go ahead even after the activity has saved its
    // state.
    getActivity()
        .getSupportFragmentManager()
        .beginTransaction()
        .remove(this)
        .commitAllowingStateLoss();
  }

  @Override
  public void scan(final OnAppsScannedListener listener)
  {
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // Wait until an account is handed over or the scan is cancelled.
        while(!cancelled && account == null) {
          try
          {
            // Checks once a second, so a scanAccount or cancel call can take up to about a second
            // to be noticed; an interrupt only leads to the next check.
            Thread.sleep(1000);
          }
          catch (InterruptedException e)
          {
            // Not much to handle.
          }
        }

        // cancelled is checked first, so a cancel wins even when an account has also arrived.
        if(cancelled) {
          UiHandler.get().post(new Runnable()
          {
            @Override
            public void run()
            {
              getActivity()
                  .getSupportFragmentManager()
                  .beginTransaction()
                  .remove(Fragment_ScanNewServiceAnim_Dvivo.this)
                  .commitAllowingStateLoss();
            }
          });
          return;
        }

        final List<String> apps = new ArrayList<>();
        for (DB_App app : BaseApplicationHelper
            .getInstance()
            .getManager(V4_StorageManager.class)
            .getAllAppBy(account))
        {
          try  {
            // An app whose icon lookup throws is skipped, so the list can be shorter than the
            // account's apps or empty; the base still schedules onScanFinished for an empty list.
            String icon = app.getIcon().getIconUrl();
            apps.add(icon);
          } catch (Exception e) {
            // Ignore
          }
        }

        UiHandler.get().post(new Runnable()
        {
          @Override
          public void run()
          {
            // Set user icon
            try {
              // If the account icon lookup throws, the photo stays hidden as set in the base
              // onViewCreated.
              setUserPhoto(account.getIcon().getIconUrl());
            } catch (Exception e) {
              // Ignore
            }

            // Set app icons
            listener.onAppsScanned(apps);
          }
        });
      }
    }).start();
  }
  // </editor-fold>

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    FragmentActivity activity = getActivity();
    if(activity instanceof Listener) {
      // The activity receives the finish callback only if it implements Listener.
      mListener = (Listener)activity;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so a detached fragment no longer calls into the activity.
    mListener = null;
  }

  @Override
  public Fragment getFragment() {
    // Hands the fragment itself to callers that only hold the ScanningDialogType_Dvivo interface.
    return this;
  }

}
