/*
 * Renders one DB_App row in a recycler list: its name, risk level, service icon, timestamp and
 * icon, with the icon swapped for a check mark when the row is selected. Views are looked up once
 * in extractViews, and render fills them for each bound item. animateSelection flips the icon
 * between the app image and the check mark with a two-part animation. A debug-only button sends
 * the installed APK of Android-service apps to a dev server. Icon taps and timestamp text are
 * handed to callers through the two nested interfaces.
 */
package com.renlatec.old.mypermissions.v4.ui.listApps;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.AnimationListenerImpl;
import com.renlatec.old.mypermissions.managers.PicassoManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.ui.v0.DebugUtils;
import com.renlatec.old.mypermissions.v4.customViews.RiskLevelView;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

import java.io.File;

public class RendererV4_NodeUIApp extends GenericRecylerAdapter.ItemRenderer<DB_App> {

    public ImageView appIcon;
    public TextView appName;
    View openDetailsArrow;
    View selectedOverlay;
    Animation animation1;
    Animation animation2;
    private ImageView serviceIcon;
    private RiskLevelView riskLevelIcon;
    private IconClickListener mIconClickListener;
    private TextView packageNameDebug;
    private TextView timestampLabel;
    private TimestampStringify timestampStringify;
    private View uploadApkToDev;

    public void setTimestampStringify(TimestampStringify timestampStringify) {
        this.timestampStringify = timestampStringify;
    }

    public RendererV4_NodeUIApp() {
        super(R.layout.v4_renderer__app_node);
    }

    public void setOnIconClickListener(IconClickListener listener) {
        mIconClickListener = listener;
    }

    @Override
    protected void applyAnimation(View rootView) {
        // Rows fade in one after another, each one 50 ms after the previous. For example, position
        // 4 starts after 200 ms and takes 250 ms.
        final Animation mAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.v4_fade_in);
        mAnimation.setDuration(250);
        mAnimation.setStartOffset(myPosition * 50);
        rootView.startAnimation(mAnimation);
    }

    @Override
    protected void extractViews(View rootView) {

        // These are the two halves of the icon flip: to_middle hides the old image and from_middle
        // reveals the new one.
        animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.to_middle);
        animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.from_middle);

        appIcon = (ImageView) rootView.findViewById(R.id.Icon_App);
        appName = (TextView) rootView.findViewById(R.id.Label_AppName);
        serviceIcon = (ImageView) rootView.findViewById(R.id.Icon_Service);
        riskLevelIcon = (RiskLevelView) rootView.findViewById(R.id.RiskLevel);
        selectedOverlay = rootView.findViewById(R.id.selected_overlay);
        openDetailsArrow = rootView.findViewById(R.id.openDetailsArrow);

        // Tagging the icon with this renderer lets code that only has the icon view reach the row
        // renderer.
        appIcon.setTag(this);

        uploadApkToDev = rootView.findViewById(R.id.Button_UploadAPKtoLocalServer);
        uploadApkToDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the installed package's APK path by app id. If that package is not
                // installed, the stack trace is printed and no dialog appears.
                try {
                    BaseActivity activity = (BaseActivity) getRootView().getContext();
                    String packageName = getItem().getAppId();
                    ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(packageName, 0);
                    DebugUtils.buildSendFileToDevDialog(activity, new File(applicationInfo.publicSourceDir), packageName, packageName + ".apk");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });


        appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIconClickListener != null) {
                    // myPosition is read when the tap happens, so it gives the row's current
                    // binding rather than the one at setup.
                    mIconClickListener.onIconClickListener(view, myPosition);
                }
            }
        });

        packageNameDebug = (TextView) rootView.findViewById(R.id.Label_PackageNameDebug);
        timestampLabel = (TextView) rootView.findViewById(R.id.Label_Timestamp);
    }

    @Override
    protected void render(DB_App item) {

        appName.setText(item.getName());

        riskLevelIcon.setRiskLevel(item.getRiskLevel());

        if (isSelected()) {
            // Clears the current drawable before the check mark resource is set on the icon.
            appIcon.setImageDrawable(null);
            appIcon.setImageResource(R.drawable.v4_ic_general__selected);
        } else {
            setAppImage(item);
        }

        setAppOpenDetailsVisibility();

        ServiceType serviceType = item.getAccount().getService();
        serviceIcon.setImageResource(serviceType.getServiceIcon());

        // The service icon tint and the timestamp text share the same light gray.
        int color = getColor(R.color.V4_GrayLight);
        serviceIcon.setColorFilter(color);
        timestampLabel.setTextColor(color);

        selectedOverlay.setVisibility(isSelected() ? View.VISIBLE : View.INVISIBLE);

        packageNameDebug.setText(item.getAppId());
        // Without a TimestampStringify the label is set to an empty string, so text from a
        // recycled row does not stay.
        timestampLabel.setText(timestampStringify == null ? "" : timestampStringify.getTimestampForApp(item));

        // The package name and the upload button show only in debug builds and only for
        // Android-service apps. Both are hidden in every other case.
        if (!(isDebug() && item.getService() == ServiceType.Android)) {
            packageNameDebug.setVisibility(View.GONE);
            uploadApkToDev.setVisibility(View.GONE);
        } else {
            packageNameDebug.setVisibility(View.VISIBLE);
            uploadApkToDev.setVisibility(View.VISIBLE);
        }
    }

    private void setAppImage(DB_App app) {
        getManager(PicassoManager.class).loadImage(app.getIcon(), appIcon);
    }

    public void animateSelection(boolean wasSelected) {
        animateSelection(wasSelected, null);
    }

    /**
     * The new image is swapped in at the end of the first half, then the second half plays. A
     * non-null extra listener is set on animation2 and stays there for later calls that pass null.
     */
    public void animateSelection(final boolean wasSelected, Animation.AnimationListener additionalListener) {

        if (additionalListener != null) {
            animation2.setAnimationListener(additionalListener);
        }
        animation1.setAnimationListener(new AnimationListenerImpl() {
            public void onAnimationEnd(Animation anim) {
                // Checks that the ending animation is the first half, so the swap runs once for
                // each flip.
                if (anim == animation1) {
                    // wasSelected true means the row is being deselected, so the app icon comes
                    // back. Otherwise the check mark replaces it.
                    if (wasSelected) {
                        setAppImage(item);
                    } else {
                        appIcon.setImageResource(R.drawable.v4_ic_general__selected);
                    }
                    appIcon.setAnimation(animation2);
                    appIcon.startAnimation(animation2);
                    // The details arrow is set again after the flip, because selection mode may
                    // have changed since the last render.
                    setAppOpenDetailsVisibility();
                }
            }
        });

        appIcon.startAnimation(animation1);
    }

    private void setAppOpenDetailsVisibility() {
        openDetailsArrow.setVisibility(isSelectionMode() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Receives taps on the app icon together with the row position at the time of the tap.
     */
    public interface IconClickListener {

        public void onIconClickListener(View view, int position);
    }

    /**
     * Gives the timestamp text for each app, letting the host list choose which date is shown.
     */
    public interface TimestampStringify {
        String getTimestampForApp(DB_App app);

    }
}
