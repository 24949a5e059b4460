/*
 * Shows a grid of the services found in storage and lets the user pick one as the runtime
 * manager's service filter, or clear it. The view setup creates an empty adapter right away and
 * fills it later, when V4_StorageManager returns the used services and the result is posted to the
 * UI thread. The data model puts a null entry first when a filter is active and preselects the
 * current filter. A click stores the new filter on V4_RuntimeManager and closes the screen through
 * the activity's back handling.
 */
package com.renlatec.old.mypermissions.v4.ui.servicesFilter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.ui.recycler.ArrayDataModel;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as its own listener for the Dismiss button and for grid item clicks, so both paths end in
 * the activity's back handling.
 */
public class FragmentV4_ServiceFilter extends BaseFragment implements
        View.OnClickListener,
        GenericRecylerAdapter.OnRecyclerItemClickListener {

    ////////////// Constants ///////////////////
    public static final int GridColumnsCount = 3;

    ////////////// Inner Types /////////////////
    public interface OnFilterChangesListener {
        /**
         * Implemented by the side menu, which closes its drawer in response.
         */
        void onFilterChanged();
    }

    ////////////// Data Members /////////////////
    private V4_RuntimeManager protectionManager;
    private GenericRecylerAdapter<ServiceType> filterAdapter;
    /**
     * Stays null until the storage callback runs; the item click listener is attached only once
     * this is set.
     */
    private ArrayDataModel<ServiceType> dataModel;

    ///////////// Constructors //////////////////

    public FragmentV4_ServiceFilter() {
        // The path string passed here shares its "/v4/PM/Filter" prefix with the sendView paths
        // built in onItemClicked.
        super(R.layout.v4_sf_fragment__service_filter, "/v4/PM/Filter");
    }

    /////////// Instance Protocols //////////////

    // <editor-fold desc="Instance Protocols">

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        // Pops the back stack directly rather than leaving it to the activity, then returns false.
        baseActivity.getSupportFragmentManager().popBackStack();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its manager and adapter fields across activity recreation.
        setRetainInstance(true);
        protectionManager = getManager(V4_RuntimeManager.class);
    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        rootView.findViewById(R.id.Button_Dismiss).setOnClickListener(this);

        final RecyclerView listApps = (RecyclerView) rootView.findViewById(R.id.list_social_apps);
        listApps.setHasFixedSize(true);

        // Uses the same column count that RendererV4_ServiceFilter uses to stagger its fade-in, so
        // the grid shape and the animation delays stay in step.
        listApps.setLayoutManager(new GridLayoutManager(getActivity(), GridColumnsCount));
        listApps.setItemAnimator(new DefaultItemAnimator());
        filterAdapter = new GenericRecylerAdapter<ServiceType>(this, RendererV4_ServiceFilter.class);

        // The used services arrive through a callback, so the grid starts empty and is filled only
        // when the result has been posted to the UI thread.
        getManager(V4_StorageManager.class).getUsedServices(new Processor<ServiceType[]>() {
            @Override
            public void process(final ServiceType[] usedServices) {
                postOnUI(new Runnable(){

                    @Override
                    public void run() {
                        ArrayList<ServiceType> dataItems = new ArrayList<>(Arrays.asList(usedServices));
                        // A leading null becomes the "clear filter" cell, and it is added only
                        // when a filter is set. For example, used services [A, B] with filter B
                        // give [null, A, B], with B at index 2.
                        if(protectionManager.getFilterService() != null){
                            dataItems.add(0, null);
                        }

                        dataModel = new ArrayDataModel<ServiceType>(ServiceType.class,
                                Tools.toArray(dataItems, ServiceType.class));

                        // Marks the active filter as selected, so clicking it again is ignored in
                        // onItemClicked.
                        if (protectionManager.getFilterService() != null) {
                            dataModel.select(protectionManager.getFilterService());
                        }
                        filterAdapter.setDataModel(dataModel);
                        // Registered only after the data model exists, so a click can never reach
                        // onItemClicked while dataModel is still null.
                        filterAdapter.setItemClickedListener(FragmentV4_ServiceFilter.this);
                    }
                });
            }
        });

        // Attached before the data arrives; setDataModel in the callback fills it later.
        listApps.setAdapter(filterAdapter);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consumes the menu key so it has no effect on this screen.
            case KeyEvent.KEYCODE_MENU:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // </editor-fold>

    //////////// Callbacks /////////////////////

    // <editor-fold desc="Listeners, Callbacks">

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.Button_Dismiss) {
            baseActivity.onBackPressed();
        }
    }

     @Override
    public void onItemClicked(RecyclerView.Adapter<?> adapter, View view, int position) {
        // Clicking the cell that is already selected does nothing, and the screen stays open.
        if(dataModel.isSelected(position)){
            return;
        }

        ServiceType clickedType = dataModel.getItemByIndex(position);
        // The null "clear filter" entry is reported as "AllServices"; any other entry is reported
        // by its service key.
        sendView(String.format("/v4/PM/Filter/Selected/%s", clickedType == null? "AllServices": clickedType.getKey()));

        dataModel.toggleSelection(position);
        // Refreshes every cell, because both the newly selected cell and the previously selected
        // one change their tint.
        filterAdapter.notifyDataSetChanged();

        // Passing null clears the filter.
        protectionManager.setFilterBy(clickedType);

        baseActivity.onBackPressed();
    }

    // </editor-fold>
}
