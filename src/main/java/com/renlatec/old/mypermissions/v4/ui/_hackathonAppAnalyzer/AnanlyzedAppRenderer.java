/*
 * Binds one analysed app to its list row. extractViews caches the icon, name, package and details
 * views. render asks the apps manager for the icon by app id, shows the package name, writes the
 * app name followed by its computed score, and puts the results text into the details view.
 */
package com.renlatec.old.mypermissions.v4.ui._hackathonAppAnalyzer;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.managers.V4_AndroidAppsManager;

public class AnanlyzedAppRenderer extends GenericRecylerAdapter.ItemRenderer<AppsAnalyzer.AnalyzedApp> {

    /**
     * Binds every row to the analysed app layout.
     */
    protected AnanlyzedAppRenderer() {
        super(R.layout.v0_node__analyzed_app);
    }


    ImageView appIcon;
    TextView appName;
    TextView appPackageName;
    TextView details;

    @Override
    protected void extractViews(View holder) {
        appIcon = (ImageView) holder.findViewById(R.id.AppIcon);
        appName = (TextView) holder.findViewById(R.id.AppName);
        appPackageName = (TextView) holder.findViewById(R.id.AppPackageName);
        details = (TextView) holder.findViewById(R.id.Details);
    }

    @Override
    protected void render(AppsAnalyzer.AnalyzedApp model) {
        Drawable icon = getManager(V4_AndroidAppsManager.class).getIcon(model.getAppId());
        appIcon.setImageDrawable(icon);
        appPackageName.setText(model.getAppPackageName());

        AppsAnalyzer.AnalyzeResults results = model.getResults();
        // The score is recomputed through getScore on every render and is appended with no space,
        // so an app named Mail with score 9 shows "Mail(9)".
        appName.setText(model.getAppName() + "(" + results.getScore() + ")");
        details.setText(results.asString());
    }
}
