/*
 * Renders one row of a multi-uninstall list: the app icon plus a state overlay derived from a
 * shared MultiUninstallDataModel. The model is handed in through getRevokeObserver and queried on
 * every bind, so a row reflects the model's state at the moment it is rendered. Each state helper
 * sets the overlay's visibility, image, background and alpha together.
 */
package com.renlatec.old.mypermissions.v4.ui.multiUninstall;

import android.view.View;
import android.widget.ImageView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.PicassoManager;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.multiUninstall.MultiUninstallDataModel;

/**
 * A renderer that can be added to a {@link android.support.v7.widget.RecyclerView}
 * to render the states of the application that needs to be deleted.
 *
 */
public class RendererV4_MultiUninstallApp extends GenericRecylerAdapter.ItemRenderer<DB_App> {

    private ImageView appState;
    private ImageView appIcon;


    /**
     * This must be set through getRevokeObserver before any render, since render dereferences it.
     */
    private MultiUninstallDataModel multiUninstallModel;

    protected RendererV4_MultiUninstallApp() {
        super(R.layout.v4_node__revoking_app);
    }

    @Override
    protected void extractViews(View container) {
        appIcon = (ImageView) container.findViewById(R.id.AppIcon);
        appState = (ImageView) container.findViewById(R.id.AppStateIcon);
    }

    @Override
    protected void render(DB_App app) {

        // States are checked in a fixed order, so an app the model reports as both revoked and
        // revoking shows as revoked.
        if (multiUninstallModel.isAppRevoked(app)) {
            renderRevoked();
        } else if (multiUninstallModel.isRevokingApp(app)) {
            renderRevoking();
        }else if(multiUninstallModel.isRevokingErrorApp(app)){
            renderError();
        }else if(multiUninstallModel.isRevokingAppCancelled(app)){
            renderCancel();
        }
        else {
            // Hiding the overlay matters because the RecyclerView reuses row views, and a reused
            // row would otherwise keep the previous item's state icon.
            appState.setVisibility(View.GONE);
        }

        PicassoManager picasso = getManager(PicassoManager.class);
        // The icon loads for every state, including when the overlay is hidden.
        picasso.loadImage(app.getIcon(), appIcon);
    }

    private void renderRevoking() {
        appState.setVisibility(View.VISIBLE);
        appState.setImageResource(R.drawable.v4_ic_revoke__ongoing);
        appState.setBackgroundColor(getColor(R.color.V4_Gray));
        appState.setAlpha(0.8f);
    }

    private void renderCancel() {
        appState.setVisibility(View.VISIBLE);
        appState.setImageResource(R.drawable.v4_ic_general__x);
        appState.setBackgroundColor(getColor(R.color.V4_Gray));
        appState.setAlpha(0.8f);
    }

    /**
     * This shares its drawable with renderCancel, and only the red background tells an error from
     * a cancellation.
     */
    private void renderError() {
        appState.setVisibility(View.VISIBLE);
        appState.setImageResource(R.drawable.v4_ic_general__x);
        appState.setBackgroundColor(getColor(R.color.red));
        appState.setAlpha(0.8f);
    }


    private void renderRevoked() {
        appState.setVisibility(View.VISIBLE);
        appState.setImageResource(R.drawable.v4_ic_general__v);
        appState.setBackgroundColor(getColor(R.color.V4_Red));
        appState.setAlpha(0.8f);
    }

    public void getRevokeObserver(MultiUninstallDataModel multiUninstallModel) {
        this.multiUninstallModel = multiUninstallModel;
    }


}
