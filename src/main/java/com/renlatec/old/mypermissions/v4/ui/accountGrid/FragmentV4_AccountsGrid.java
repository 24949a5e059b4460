/*
 * Shows logged-in accounts as a four-column grid that stays at one row until the toggle button
 * expands it. Rows come from a cursor model supplied by V4_StorageManager. Scan completion, filter
 * changes and login expiry refresh that cursor, and its onDataChanged callback resizes the layout
 * manager to the new count. Tapping an account sets the runtime service filter to that account's
 * service, and the select-all button clears it. updateLayoutManager reads both the layout manager
 * and the data model, so onViewCreated sets both before its first call.
 */
package com.renlatec.old.mypermissions.v4.ui.accountGrid;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.storage.CursorDataModel;
import com.renlatec.old.mypermissions.managers.storage.IDataModelListener;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.ui.recycler.SpacesItemDecoration;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AccountQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.ui.multiUninstall.FragmentV4_MultiUninstall;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.AccountLoginExpiredListener;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.ServiceScanCompletedListener;
import com.renlatec.old.mypermissions.v4.ui.servicesFilter.FragmentV4_ServiceFilter;
import com.renlatec.old.mypermissions.v4.ui.sideMenu.accounts.RendererV4_Account;

public class FragmentV4_AccountsGrid
        extends BaseFragment
        implements GenericRecylerAdapter.OnRecyclerItemClickListener,
        ServiceScanCompletedListener, // called whenever a service scan was completed.
        FragmentV4_ServiceFilter.OnFilterChangesListener,  //called whenever the filter has been changed
        IDataModelListener, // called whenver the account cusor data changed
        View.OnClickListener,
        AccountLoginExpiredListener { //called whenever an account is no longer revelent

    private RecyclerView accountsRecycler;
    private FragmentV4_MultiUninstall.MyGridLayoutManager layoutManager;
    private CursorDataModel<DB_Account> accountDataModel;
    private boolean expended = false;
    private ImageView openCloseButton;

    public FragmentV4_AccountsGrid() {
        super(R.layout.v4_fragment__accounts_grid, null);
    }

    @Override
    protected void onViewCreated(View view) {
        accountsRecycler = (RecyclerView) view.findViewById(R.id.Recycler_Accounts);
        openCloseButton = (ImageView) view.findViewById(R.id.ShowMoreAccountsButton);
        openCloseButton.setOnClickListener(this);


        // Only accounts flagged as logged in are queried, so accounts that are no longer logged in
        // leave the grid when the cursor is refreshed.
        accountDataModel = getManager(V4_StorageManager.class).getAllAccountsDataModel(new DB_AccountQueryBuilder().setIsLoggedIn(true));
        // Takes 4 columns, the account count at creation time, and two dp sizes converted to
        // pixels for the current screen; later counts are pushed in by updateLayoutManager.
        layoutManager = new FragmentV4_MultiUninstall.MyGridLayoutManager(accountsRecycler,4, accountDataModel.getCount(), Tools.dpToPx(getResources(),20),Tools.dpToPx(getResources(),60));
        accountsRecycler.setLayoutManager(layoutManager);
        GenericRecylerAdapter<DB_Account> adapter = new GenericRecylerAdapter<>(this, RendererV4_Account.class);
        adapter.setItemClickedListener(this);
        adapter.setDataModel(accountDataModel);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration();
        // Both offsets are half of 10dp in pixels, e.g. 15px each when 10dp converts to 30px.
        spacesItemDecoration.set(Tools.dpToPx(getResources(),10)/2, Tools.dpToPx(getResources(),10)/2);
        accountsRecycler.addItemDecoration(spacesItemDecoration);

        //action all account
        view.findViewById(R.id.SelectAllAccounts).setOnClickListener(this);

        accountsRecycler.setAdapter(adapter);
        // Registered only after the adapter and layout manager exist, so an onDataChanged callback
        // can safely call updateLayoutManager.
        accountDataModel.addListener(this);

        updateLayoutManager();
    }

    /**
     * Pushes the current account count into the layout manager and requests a new layout so the
     * grid is measured again for that count: one row while collapsed, all rows once expanded.
     */
    private void updateLayoutManager() {
        layoutManager.setItemsCount(accountDataModel.getCount());
        layoutManager.setShowRowsCount(expended ? -1 : 1);
        accountsRecycler.requestLayout();
    }



    @Override
    public void onItemClicked(RecyclerView.Adapter<?> adapter, View view, int position) {
        // With zero or one account a tap does nothing, leaving the filter and analytics untouched.
        if (accountDataModel.getCount() <= 1 ){
            return;
        }
        // The renderer is read back from the clicked view's tag. Its item's service becomes the
        // filter, and that service's key forms the analytics path, e.g.
        // /v4/PM/Menu/Accounts/<key>.
        RendererV4_Account renderer = (RendererV4_Account) view.getTag();
        ServiceType serviceType = renderer.getItem().getService();
        sendView(String.format("/v4/PM/Menu/Accounts/%s", serviceType.getKey()));

        changeFilter(serviceType);
    }

    @Override
    public void onItemStateChanged(int position) {

    }

    private void changeFilter(ServiceType serviceType) {
        getManager(V4_RuntimeManager.class).setFilterBy(serviceType);
    }

    @Override
    public void onServiceScanCompleted(ServiceType serviceType) {
        refreshDataModel();
    }

    @Override
    public void onFilterChanged() {

        refreshDataModel();
    }

    private void refreshDataModel() {
        if (accountDataModel != null){
            accountDataModel.refresh();
        }
    }

    @Override
    public void onDataChanged() {
        updateLayoutManager();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ShowMoreAccountsButton){
            // Each tap flips between one row and all rows, and updateLayoutManager applies the
            // change at once.
            expended  = !expended;
            updateLayoutManager();
        } else if (v.getId() == R.id.SelectAllAccounts){
            sendView("/v4/PM/Menu/AllAccounts");
            // A null service clears the runtime filter so all accounts' services are selected.
            changeFilter(null);
        }
    }

    @Override
    public void onAccountLoginExpired(DB_Account DBAccount) {
        ServiceType selectedService = getManager(V4_RuntimeManager.class).getFilterService();
        // The filter is reset to none for a null account, or for one whose service is the current
        // filter. In every case the cursor is refreshed so the logged-in query runs again.
        if (DBAccount == null || DBAccount.getService() == selectedService){
            getManager(V4_RuntimeManager.class).setFilterBy(null);
        }
        refreshDataModel();
    }
}
