/*
 * Base fragment that lists an app's alternative apps in a horizontal RecyclerView, using the
 * renderer class chosen by the subclass. The app's database id and an analytics origin travel in
 * the fragment arguments. onViewCreated reads them, loads the DB_App from V4_StorageManager and,
 * if it is found, builds the adapter from that app's alternatives. Clicking an item opens it in
 * the Play Store with campaign data, records a trigger against the app, sends analytics and
 * finally dispatches OnAlternativeAppClickedListener to registered listeners.
 */
package com.renlatec.old.mypermissions.v4.ui.alternativeApps;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.managers.UtilsManager;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.ui.recycler.ArrayDataModel;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

public abstract class FragmentV4_AlternativeAppsBase
        extends BaseFragment
        implements GenericRecylerAdapter.OnRecyclerItemClickListener,
        IntentKeys {
    private ArrayDataModel<DB_App.AlternativeApp> alternativeAppsModel;
    private String analyticsOrigin;
    protected DB_App app;


    public interface OnAlternativeAppClickedListener {
        void onAlternativeAppClicked(DB_App.AlternativeApp alternativeApp);
    }

    private RecyclerView recyclerView;
    private final Class<? extends RendererV4_AlternativeAppBase> rendererClass;

    /**
     * Sets no arguments, so onViewCreated depends on a bundle holding both argument keys being
     * supplied some other way before the view is created.
     */
    public FragmentV4_AlternativeAppsBase(int layoutId, Class<? extends RendererV4_AlternativeAppBase> rendererClass) {
        super(layoutId, null);

        this.rendererClass = rendererClass;
    }

    public FragmentV4_AlternativeAppsBase(int layoutId, Class<? extends RendererV4_AlternativeAppBase> rendererClass, String analyticOrigin, long appId){
        this(layoutId,rendererClass);
        Bundle arguments = new Bundle();
        arguments.putLong("Key_AppDBId", appId);
        arguments.putString("Key_AnalyticsOrigin", analyticOrigin);
        setArguments(arguments);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.Recycler_AlternativeApps);

        // Read before the scroll listener is added, because the listener builds its analytics path
        // from this value.
        analyticsOrigin  = getArguments().getString("Key_AnalyticsOrigin");

        // The anonymous listener keeps its own sentEvent flag, so at most one scroll view is sent
        // per view creation. It fires only on a callback whose dx is 50 pixels or more, so
        // leftward or small steps are ignored. The path ends with the alternatives count, e.g.
        // /v4/PM/<origin>/AlternativeApps/Scrolled/7.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean sentEvent;
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                if (sentEvent){
                    return;
                }
                if (dx < 50){
                    return;
                }
                sentEvent = true;

                sendView(String.format("/v4/PM/%s/AlternativeApps/Scrolled/%s",analyticsOrigin, alternativeAppsModel.getCount() + ""));
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });


        long appId = getArguments().getLong("Key_AppDBId");
        DB_App appFromDB = getManager(V4_StorageManager.class).getAppBy(appId);
        // When no app exists for the id, no adapter is attached and the list stays empty.
        if (appFromDB!= null){
            renderApp(appFromDB);
        }

    }

    private void renderApp(DB_App app) {
        if (app == null){
            return;
        }

        // Kept so onItemClicked can attach the alternative trigger to this app.
        this.app = app;
        GenericRecylerAdapter<DB_App.AlternativeApp> adapter = new GenericRecylerAdapter<>(this, rendererClass);
        alternativeAppsModel = new ArrayDataModel<DB_App.AlternativeApp>(DB_App.AlternativeApp.class, app.getAlternativeApps());
        adapter.setDataModel(alternativeAppsModel);
        adapter.setItemClickedListener(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClicked(RecyclerView.Adapter<?> adapter,View view, int position){
        // The position indexes the same model that renderApp handed to the adapter.
        final DB_App.AlternativeApp alternativeApp = alternativeAppsModel.getItemByIndex(position);

        getManager(UtilsManager.class).openApplicationInPlayStore(null, alternativeApp.getAppId(),new UtilsManager.CampaignData("MyPermissionsSafeAppRecommendation","MyPermissions","MyPermissions","RecommendedApp"));
        getManager(V4_StorageManager.class).addAlternativeTrigger(app, alternativeApp.getAppId());
        sendView("/v4/PM/%s/AlternativeApps/Clicked/Count/%s",analyticsOrigin, alternativeAppsModel.getCount() + "");
        sendView("/v4/PM/%s/AlternativeApps/Clicked/AppId/%s",analyticsOrigin, alternativeApp.getAppId() );

        // Listeners are notified last, after the Play Store launch, the trigger write and both
        // analytics views.
        dispatchEvent(OnAlternativeAppClickedListener.class, new Processor<OnAlternativeAppClickedListener>() {
            @Override
            public void process(@NonNull OnAlternativeAppClickedListener processable) {
                processable.onAlternativeAppClicked(alternativeApp);
            }
        });
    }
}
