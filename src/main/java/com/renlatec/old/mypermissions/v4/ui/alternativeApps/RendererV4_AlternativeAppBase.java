/*
 * Shared renderer for one alternative-app item. extractViews finds the name, icon, risk level and
 * store icon. render fills them from a DB_App.AlternativeApp and stores that item as the store
 * icon's tag, and onClick reads the tag back to open the Play Store. Items fade in with a delay
 * that grows by list position.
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
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.customViews.RiskLevelView;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

public abstract class RendererV4_AlternativeAppBase extends GenericRecylerAdapter.ItemRenderer<DB_App.AlternativeApp> implements View.OnClickListener {
    public ImageView icon;
    public TextView appName;
    private RiskLevelView riskLevelView;
    private View openInGooglePlay;


    protected RendererV4_AlternativeAppBase(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void applyAnimation(View view) {
        Animation anim = AnimationUtils.loadAnimation( getApplication(), R.anim.v4_fade_in);
        anim.setDuration(400);
        // The start delay grows by 100 ms per position, e.g. position 3 waits 300 ms before its
        // 400 ms fade begins.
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
        logDebug("Loading Alternative app icon: " + alternativeApp);
        getManager(PicassoManager.class).loadImage(alternativeApp.getIconUrl(),icon);
        appName.setText(alternativeApp.getName());

        riskLevelView.setRiskLevel(alternativeApp.getRiskLevel());

        openInGooglePlay.setTag(alternativeApp);

        // The store icon shows only when isDebug() is true; INVISIBLE keeps its space, so the item
        // layout does not shift.
        openInGooglePlay.setVisibility(isDebug()? View.VISIBLE: View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Icon_OpenInAppStore && isDebug()){
            // The item comes from the tag set in render, so a recycled view opens the item it was
            // last bound to.
            DB_App.AlternativeApp alternativeApp = (DB_App.AlternativeApp) v.getTag();
            getManager(UtilsManager.class).openApplicationInPlayStore(null, alternativeApp.getAppId());
        }
    }
}
