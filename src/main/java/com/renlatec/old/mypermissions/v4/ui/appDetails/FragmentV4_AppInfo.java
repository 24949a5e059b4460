/*
 * Renders the header panel for one stored app. It reads a database id and a may-open-details flag
 * from its arguments, loads the record in onViewCreated, and fills in the name, icon, store
 * category, tinted service icon and risk level. Tapping the icon sends an app-clicked event to
 * listeners only when the flag was set; debug builds also add a long-press on the icon and a store
 * link.
 */
package com.renlatec.old.mypermissions.v4.ui.appDetails;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.managers.PicassoManager;
import com.renlatec.old.mypermissions.managers.UtilsManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.v4.customViews.RiskLevelView;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

public class FragmentV4_AppInfo extends BaseFragment implements IntentKeys, View.OnClickListener, SubmitApkForReviewListener {
    private DB_App     app;
    private ImageView  appIcon;
    private TextView   appName;
    private TextView   appCategory;
    private ImageView  serviceIcon;
    private RiskLevelView riskLevelView;
    private View       openInGooglePlay;
    private boolean    openAppDetails;

    public FragmentV4_AppInfo() {
        super(R.layout.v4_fragment__app_info, null);
    }

    public FragmentV4_AppInfo(long appDbId) {
        this(appDbId, false);
    }

    /**
     * The single-argument constructor passes false, so panels built that way never forward icon
     * taps.
     */
    public FragmentV4_AppInfo(long appDbId, boolean openAppDetails) {
        this();
        Bundle args = new Bundle();
        args.putLong("Key_AppDBId", appDbId);
        args.putBoolean("Key_CanOpenAppDetails", openAppDetails);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        appIcon = (ImageView) rootView.findViewById(R.id.Icon_App);
        appIcon.setOnClickListener(this);
        appName = (TextView) rootView.findViewById(R.id.Label_AppName);
        appCategory = (TextView) rootView.findViewById(R.id.Label_AppCategory);
        serviceIcon = (ImageView) rootView.findViewById(R.id.Icon_Service);
        riskLevelView = (RiskLevelView) rootView.findViewById(R.id.RiskLevelView);
        openInGooglePlay = rootView.findViewById(R.id.Icon_OpenInAppStore);

        // These handlers are attached only in debug builds. There, a long-press opens the system
        // details screen when isDebug() is true, and otherwise shows the version and package id in
        // the category label.
        if (DebugLevelManager.instance().isDebugBuild()) {
            appIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (app == null) {
                        return true;
                    }
                    if (isDebug()) {
                        getManager(UtilsManager.class).openApplicationDetailsScreen(app.getAppId());
                    } else {
                        appCategory.setVisibility(View.VISIBLE);
                        appCategory.setText("(" + app.getVersion() + ") " + app.getAppId());
                    }
                    return true;
                }
            });

            openInGooglePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getManager(UtilsManager.class).openApplicationInPlayStore(v.getContext(), app.getAppId());
                }
            });
        }

        long appDBId = getArguments().getLong("Key_AppDBId");
        openAppDetails = getArguments().getBoolean("Key_CanOpenAppDetails", false);
        // A missing record leaves the views at their layout defaults, and the long-press handler
        // above then does nothing.
        app = getManager(V4_StorageManager.class).getAppBy(appDBId);

        if (app != null) {
            renderApp(app);
        }
    }

    private void renderApp(DB_App app) {
        appName.setText(app.getName());
        getManager(PicassoManager.class).loadImage(app.getIcon(), appIcon);
        appCategory.setText(app.getStoreCategory());
        // The category label hides for null or zero-length text; for example, a category of
        // "Tools" stays VISIBLE.
        appCategory.setVisibility(app.getStoreCategory() != null && app.getStoreCategory().length() != 0 ? View.VISIBLE : View.GONE);
        ServiceType service = app.getService();
        serviceIcon.setImageResource(service.getServiceIcon());
        serviceIcon.setColorFilter(getResources().getColor(R.color.V4_GrayLight));
        riskLevelView.setRiskLevel(app.getRiskLevel());
        // The store link shows only when isDebug() is true and the app is an Android app; every
        // other case hides it.
        openInGooglePlay.setVisibility(!isDebug() || service != ServiceType.Android ? View.GONE : View.VISIBLE);
        // An empty listener makes the risk wrapper clickable, so taps on it are consumed instead
        // of passing to the views behind.
        rootView.findViewById(R.id.RiskLevelWrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Icon_App) {
            // Events reach OnAppClickListener listeners through dispatchEvent; with the flag off,
            // the tap is ignored.
            if (openAppDetails) {
                dispatchEvent(OnAppClickListener.class, new Processor<OnAppClickListener>() {
                    @Override
                    public void process(OnAppClickListener listener) {
                        listener.onAppClicked(app);
                    }
                });
            }
        }
    }


    @Override
    public void onSubmitApkForReviewClicked() {

    }
}
