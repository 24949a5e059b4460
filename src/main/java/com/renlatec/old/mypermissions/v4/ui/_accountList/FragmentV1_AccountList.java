/*
 * Shows the stored accounts in a vertical list and, when one is tapped, asks the script manager to
 * scan that account's services. A button replaces the root frame with the service picker. Each tap
 * builds a bridge listener, and every callback that touches fragments goes through postOnUI. A
 * completed login adds a scanning dialog. A login request swaps in a login web view. A finished
 * scan removes the dialog and dismisses fragments up to this one by tag. An error only removes the
 * dialog. The scanningDialog field links these callbacks, so dismissDialog acts on the last dialog
 * that was shown.
 */
package com.renlatec.old.mypermissions.v4.ui._accountList;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.storage.CursorDataModel;
import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.ui.multiUninstall.ScanningDialog;
import com.renlatec.old.mypermissions.v4.ui.serviceLogin.FragmentV4_ServiceLoginWebView;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.FragmentV4_ServicePicker;

public class FragmentV1_AccountList extends BaseFragment implements GenericRecylerAdapter.OnRecyclerItemClickListener {

    private RecyclerView accountsRecyclerView;
    /**
     * Set only in onAccountLoginCompleted and read by dismissDialog; it is never cleared after
     * removal.
     */
    private BaseDialogFragment scanningDialog;

    public FragmentV1_AccountList() {
        super(R.layout.v4_fragment__accounts_list, null);
    }

    @Override
    protected void onViewCreated(View rootView) {
        rootView.findViewById(R.id.OpenServicePicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivityFragmentController().replaceFragment(new FragmentV4_ServicePicker(), R.id.RootFrame, true, null);
            }
        });

        accountsRecyclerView = (RecyclerView) rootView.findViewById(R.id.AccountsList);

        GenericRecylerAdapter<DB_Account> adapter = new GenericRecylerAdapter<>(this, AccountRenderer.class);
        // The same data model is kept in accountsModel so that onItemClicked can turn a clicked
        // position back into the account the adapter shows there.
        adapter.setDataModel(accountsModel = getManager(V4_StorageManager.class).getAllAccountsDataModel());
        adapter.setItemClickedListener(this);

        accountsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        accountsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        accountsRecyclerView.setAdapter(adapter);
        // Tells RecyclerView that changes to the items do not change the size of the list view
        // itself.
        accountsRecyclerView.setHasFixedSize(true);
    }

    private CursorDataModel<DB_Account> accountsModel;

    @Override
    public void onItemClicked(RecyclerView.Adapter<?> adapter, View v, int position) {
        // The position indexes the model set in onViewCreated, so the model must not be replaced
        // without also replacing the adapter's.
        DB_Account account = accountsModel.getItemByIndex(position);

        BridgeListenerImpl bridgeListener = new BridgeListenerImpl() {

            @Override
            public void onAccountLoginCompleted(final DB_Account account) {
                postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // This uses the account passed to the callback, which shadows the clicked
                        // account, to choose the service shown in the dialog.
                        scanningDialog = ScanningDialog.createDialog(account.getService());
                        getActivityFragmentController().addFragment(scanningDialog, R.id.DialogFrame, false, null);
                    }
                });
            }

            @Override
            public void onLoginRequested(final ScriptManager.LoginParams loginDetails) {
                postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        getActivityFragmentController().replaceFragment(new FragmentV4_ServiceLoginWebView(loginDetails), R.id.RootFrame, true, null);
                    }
                });
            }

            @Override
            public void onScanCompleted() {
                // The base listener's handling runs first; the UI work is then posted.
                super.onScanCompleted();
                postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // Removes fragments stacked above this one, found by this fragment's tag,
                        // so the account list is shown again.
                        getActivityFragmentController().dismissUpToFragmentByTag(FragmentV1_AccountList.this.TAG);
                    }
                });
            }

            @Override
            public void onError(Throwable err) {
                postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
            }
        };
        // Starts the scan for the clicked account, identified by its unique id; progress comes
        // back only through the listener above.
        getManager(ScriptManager.class).scanServices(bridgeListener, new ScriptManager.DB_AccountUniqueId(account));
    }

    private void dismissDialog(){
        // The field is null until a login has completed, so an error before that removes nothing.
        if (scanningDialog != null) {
            getActivityFragmentController().removeFragment(scanningDialog, null);
        }
    }

}
