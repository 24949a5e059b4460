/*
 * Shows a recommended-feature card for a DB_App item and reports interactions to
 * FeatureInteraction listeners through dispatchEvent. Binding an item reports a view, and the two
 * buttons wired in extractViews report a click or a dismissal. Each event wraps the listener call
 * in a Processor, so dispatchEvent decides which listeners receive it.
 */
package com.renlatec.old.mypermissions.v4.ui.listApps;

import android.view.View;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.managers.recommendedAppsManager.FeatureInteraction;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

/**
 * An item renderer that shows a recommended feature and reports views, clicks and dismissals of it.
 *
 */
public class RendererV4_RecommendedApp extends GenericRecylerAdapter.ItemRenderer<DB_App> implements View.OnClickListener {

    public RendererV4_RecommendedApp() {
        super(R.layout.v4_renderer__recommended_evpn);
    }

    @Override
    protected void extractViews(View container) {
        // This renderer is the click listener for both buttons, and onClick tells them apart by
        // view id.
        container.findViewById(R.id.getExpressVPN).setOnClickListener(this);
        container.findViewById(R.id.closeExpressVPN).setOnClickListener(this);
    }

    @Override
    protected void render(final DB_App app) {

        // This fires on every bind, so a rebound or recycled row reports another view for its
        // item.
        dispatchEvent(FeatureInteraction.class, new Processor<FeatureInteraction>() {
            @Override
            public void process(FeatureInteraction listener) {
                listener.onFeatureViewed(app);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Any other view id falls through both branches and reports nothing.
        if (v.getId() == R.id.getExpressVPN) {

            dispatchEvent(FeatureInteraction.class, new Processor<FeatureInteraction>() {
                @Override
                public void process(FeatureInteraction listener) {
                    // The item is read through getItem when the click happens, because nothing is
                    // captured here the way render captures its app.
                    listener.onFeatureClicked(getItem());
                }
            });

        } else if (v.getId() == R.id.closeExpressVPN) {

            dispatchEvent(FeatureInteraction.class, new Processor<FeatureInteraction>() {
                @Override
                public void process(FeatureInteraction listener) {
                    listener.onFeatureCancelled(getItem());
                }
            });
        }
    }
}
