/*
 * Horizontal item renderer that repeats the base renderer's view lookup, fade-in, binding and
 * store click, using its own layout and its own copies of the view fields.
 */
package com.renlatec.old.mypermissions.v4.ui.alternativeApps;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.PicassoManager;
import com.renlatec.old.mypermissions.managers.UtilsManager;
import com.renlatec.old.mypermissions.v4.customViews.RiskLevelView;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

public class RendererV4_AlternativeAppHorizontal extends RendererV4_AlternativeAppBase implements View.OnClickListener {

    /**
     * These fields hide the base class's fields of the same names; this class's extractViews,
     * render and onClick work only with these copies.
     */
    public ImageView icon;
    public TextView appName;
    private RiskLevelView riskLevelView;
    private View openInGooglePlay;

    private RendererV4_AlternativeAppHorizontal() {
        super(R.layout.v4_renderer__alternative_app_horizontal);
    }

    @Override
    protected void applyAnimation(View view) {
        Animation anim = AnimationUtils.loadAnimation( getApplication(), R.anim.v4_fade_in);
        anim.setDuration(400);
        // Staggering matches the base renderer, e.g. position 2 starts its fade after 200 ms.
        anim.setStartOffset(myPosition*100);
        view.startAnimation(anim);
    }

    @Override
    protected void extractViews(View view) {
        appName = (TextView) view.findViewById(R.id.Label_AlternativeAppName);
        icon = (ImageView) view.findViewById(R.id.Icon_AlternativeApp);
        riskLevelView = ((RiskLevelView) view.findViewById(R.id.RiskLevelView));

        openInGooglePlay = view.findViewById(R.id.Icon_OpenInAppStore);
        openInGooglePlay.setOnClickListener(this);
    }

    @Override
    protected void render(DB_App.AlternativeApp alternativeApp) {

        getManager(PicassoManager.class).loadImage(alternativeApp.getIconUrl(),icon);
        appName.setText(alternativeApp.getName());

        riskLevelView.setRiskLevel(alternativeApp.getRiskLevel());

        openInGooglePlay.setTag(alternativeApp);
        // Visibility is only ever set to VISIBLE here. Otherwise it keeps whatever the inflated
        // layout or an earlier bind left.
        if (isDebug()){
            openInGooglePlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Icon_OpenInAppStore && isDebug()){
            DB_App.AlternativeApp alternativeApp = (DB_App.AlternativeApp) v.getTag();
            getManager(UtilsManager.class).openApplicationInPlayStore(null, alternativeApp.getAppId());
        }
    }
}
