/*
 * Shows the list of services the user can pick from and opens the login screen for the chosen one.
 * The view model publishes the service list through LiveData, and the adapter displays it. A
 * tapped row's position goes back to the view model, which answers by publishing login parameters.
 * Those parameters are turned into JSON and handed to the login activity. In onCreate the view
 * model is created before initExtras, because initExtras calls into it, and the observers are
 * attached before onScreenStarted is called.
 */
package com.renlatec.mypermissions.views.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mypermissions.core.R;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.mypermissions.viewmodels.MyPermissionsSelectServiceViewModel;
import com.renlatec.mypermissions.views.adapters.MyPermissionsSelectServiceAdapter;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceDescriptor;

import java.util.List;

public class MyPermissionsSelectServiceActivity extends RenlaTecBaseActivity
{
    private static final String                            TAG = "MyPermissionsSelectServiceActivity";
    private              MyPermissionsSelectServiceViewModel mViewModel;
    private              CommonViews mCommonViews;

    private RecyclerView mRvSelectService;
    private MyPermissionsSelectServiceAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(MyPermissionsSelectServiceViewModel.class);
        setContentView(R.layout.permissions_select_service_activity);
        initExtras();
        initView();
        observeViewModel();
        mViewModel.onScreenStarted();
    }

    private void initExtras()
    {
        // A value of -1 means the extra is absent. The extra is removed after it is handled so
        // that this same intent does not trigger screenStartedWithLoginExpired again if it is read
        // later.
        long accountDbId = getIntent().getLongExtra("Key_LoginExpiredAccountDbId", -1);
        if(accountDbId != -1)
        {
            mViewModel.screenStartedWithLoginExpired(accountDbId);
            getIntent().removeExtra("Key_LoginExpiredAccountDbId");
        }
    }

    private void initView()
    {
        mCommonViews = new CommonViews(this);
        RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
        toolbar.setTitle("");
        toolbar.setBackIcon();
        toolbar.setMainIcons(RenlaTecToolbar.MainButtonVisibility.MENU_START_LOGO_END);

        mAdapter = new MyPermissionsSelectServiceAdapter();
        mAdapter.setItemClickListener(new MyPermissionsSelectServiceAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // Only the adapter position is passed, so the view model must resolve it against
                // the same list it last published to the adapter.
                mViewModel.onServiceClicked(position);
            }
        });

        mRvSelectService = findViewById(R.id.rvSelectService);
        mRvSelectService.setAdapter(mAdapter);
        // Row changes never resize the RecyclerView, so it can skip re-measuring itself.
        mRvSelectService.setHasFixedSize(true);
    }

    private void observeViewModel()
    {
        mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());

        mViewModel.getServices().observe(this, new Observer<List<ServiceDescriptor>>()
        {
            @Override
            public void onChanged(List<ServiceDescriptor> serviceDescriptors)
            {
                mAdapter.setServiceList(serviceDescriptors);
            }
        });

        mViewModel.getShowLoginScreen().observe(this, new Observer<ScriptManager.LoginParams>()
        {
            @Override
            public void onChanged(ScriptManager.LoginParams loginParams)
            {
                showLogin(loginParams);
            }
        });
    }

    /**
     * LoginParams travels as a Gson JSON string under EXTRA_LOGIN_PARAMS. The login activity
     * decodes it with the same key and class, so both sides must agree on the LoginParams fields.
     */
    private void showLogin(ScriptManager.LoginParams loginParams)
    {
        Intent myIntent = new Intent(this, MyPermissionsServiceLoginActivity.class);
        myIntent.putExtra(MyPermissionsServiceLoginActivity.EXTRA_LOGIN_PARAMS, new Gson().toJson(loginParams));
        startActivity(myIntent);
    }
}
