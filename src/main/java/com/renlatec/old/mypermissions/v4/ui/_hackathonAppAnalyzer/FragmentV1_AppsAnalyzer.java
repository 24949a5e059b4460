/*
 * Shows the results of AppsAnalyzer in a vertical list. When the view is created, it binds an
 * empty array model to the RecyclerView and asks the AppsAnalyzer manager to analyze. It then
 * swaps in a new model built from the manager's sorted apps.
 */
package com.renlatec.old.mypermissions.v4.ui._hackathonAppAnalyzer;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.ui.recycler.ArrayDataModel;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

import java.util.ArrayList;

public class FragmentV1_AppsAnalyzer extends BaseFragment {
    private ArrayDataModel<AppsAnalyzer.AnalyzedApp> appsModel;
    private GenericRecylerAdapter<AppsAnalyzer.AnalyzedApp> adapter;

    public FragmentV1_AppsAnalyzer() {
        super(R.layout.v4_1_fragment__apps_analyzer,null);
    }

    @Override
    public void onViewCreated(View view) {
        // Starts with an empty array so the adapter has a model before analysis runs; renderApps
        // replaces it afterwards.
        appsModel = new ArrayDataModel<>(AppsAnalyzer.AnalyzedApp.class, new AppsAnalyzer.AnalyzedApp[]{});
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.AccountsList);
        adapter = new GenericRecylerAdapter<>(this, AnanlyzedAppRenderer.class);
        adapter.setDataModel(appsModel);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Any exception from analyze is printed and swallowed, so renderApps still runs and shows
        // whatever getSortedApps returns.
        try {
            getManager(AppsAnalyzer.class).analyze();
        } catch (Exception e) {
            e.printStackTrace();
        }

        renderApps();
    }


    public void renderApps(){

        ArrayList<AppsAnalyzer.AnalyzedApp> apps = getManager(AppsAnalyzer.class).getSortedApps();
        // Each call builds a fresh model rather than changing the old one; an array sized to the
        // list is filled in place by toArray.
        appsModel = new ArrayDataModel<>(AppsAnalyzer.AnalyzedApp.class, apps.toArray(new AppsAnalyzer.AnalyzedApp[apps.size()]));
        adapter.setDataModel(appsModel);
    }


}
