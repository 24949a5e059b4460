/*
 * Lists the services that have no account yet and runs a script-driven scan, either for the
 * service the user taps or for an account whose login expired, when the fragment was built with
 * that account's database id. A scan clears web cookies, shows a scanning dialog and hands a
 * bridge listener to the script manager. That listener swaps in the login web view, shows a
 * network error dialog that can retry, or, once an account is scanned, sets the runtime filter and
 * notifies service-scan listeners. The scanningDialog field is shared by the show and dismiss
 * helpers, and dismissal goes through a posted activity action.
 */
package com.renlatec.old.mypermissions.v4.ui.servicePicker;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.consts.NetworkError;
import com.renlatec.old.mypermissions.core.MPBaseFragment;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.dialogManager.V4_DialogsManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.ActivityStackAction;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.ui.recycler.ArrayDataModel;
import com.renlatec.old.mypermissions.ui.recycler.DividerItemDecoration;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.ui.multiUninstall.ScanningDialog;
import com.renlatec.old.mypermissions.v4.ui.serviceLogin.FragmentV4_ServiceLoginWebView;

public class FragmentV4_ServicePicker extends MPBaseFragment implements
      GenericRecylerAdapter.OnRecyclerItemClickListener, IntentKeys
   {
   private static final int             GRID_VIEW_SPAN = 3;
   private GenericRecylerAdapter<ServiceType> pickerAdapter;
   /**
    * Holds the services still unused, replaced on each resume; its count is also used when a pick
    * is tracked.
    */
   private ArrayDataModel<ServiceType> dataModel;
   /**
    * The scanning dialog currently added, or null when none is shown; cleared by
    * dismissScanningDialog.
    */
   private BaseDialogFragment scanningDialog;

   public FragmentV4_ServicePicker()
      {
      super(R.layout.v4_sp_fragment__service_picker,
            AppTheme.Permissions,
            MenuType.Back,
            R.string.V4_ServicePicker__Title,
            "/v4/PM/ServicePicker");
      }
   /**
    * Stores the account id in the arguments so onResume can start a scan for that account once the
    * view exists.
    */
   public FragmentV4_ServicePicker(long accountDbId)
      {
      this();
      Bundle args = new Bundle();
      args.putLong("Key_LoginExpiredAccountDbId", accountDbId);
      setArguments(args);
      }
   /**
    * Builds a vertical list with dividers whose rows are drawn by RendererV4_ServicePicker, with
    * row clicks routed back to this fragment.
    */
   @Override
   protected void onViewCreated(View mainView)
      {
      super.onViewCreated(mainView);
      RecyclerView list = (RecyclerView)mainView.findViewById(R.id.list_social_apps);
      list.setHasFixedSize(true);
      list.setLayoutManager(new LinearLayoutManager(baseActivity));
      list.setItemAnimator(new DefaultItemAnimator());
      list.addItemDecoration(new DividerItemDecoration(baseActivity, LinearLayoutManager.VERTICAL));

      pickerAdapter = new GenericRecylerAdapter<>(this, RendererV4_ServicePicker.class);
      pickerAdapter.setItemClickedListener(this);
      list.setAdapter(pickerAdapter);
      }
   @Override
   public void onSaveInstanceState(Bundle outState){
   // State is intentionally not saved.
   }

   @Override
   public void onItemClicked(RecyclerView.Adapter<?> adapter, View view, int position)
      {
      ServiceType item = (ServiceType) pickerAdapter.getRenderer(position).item;
      // Supported services minus the services still unused gives the number already set up, e.g. 6
      // supported and 4 unused sends "2".
      String pickedNumber = "" +
                            (ApplicationType.getType().getSupportedServices().length - dataModel.getCount());
      sendView(String.format("/v4/PM/ServicePicked/%s/%s", pickedNumber, item.getKey()));
      // The scan is keyed by the tapped service with an empty account part.
      ScriptManager.DB_AccountUniqueId accountId = new ScriptManager.DB_AccountUniqueId(item, "");
      scanService(accountId);
      }
   public void scanService(ScriptManager.DB_AccountUniqueId accountId)
      {
      // All web cookies are wiped before each scan so no earlier web session carries into the new
      // one.
      CookieManager.getInstance().removeAllCookie();
      // Looked up once here; the same service is reused by the dialog and by the completion event
      // below.
      ServiceType service = ServiceType.getServiceTypeByKey(accountId.serviceKey);
      showScanningDialog(service);
      getManager(ScriptManager.class).scanServices(new BridgeListenerImpl(){
         @Override
         public void onLoginRequested(final ScriptManager.LoginParams loginDetails)
            {
            // The dialog is removed before the login view is shown so it does not stay on top of
            // the web login.
            dismissScanningDialog();
            postActivityAction(new ActivityStackAction()
               {
                  @Override
                  public void execute(BaseActivity currentActivity)
                  {
                  toastDebug("Picker-Show-onLoginRequested");
                  getActivityFragmentController().replaceFragment(
                        new FragmentV4_ServiceLoginWebView(loginDetails), R.id.RootFrame, true,
                        null);
                  }
               });
            }

         @Override
         public void onLoginFailed(NetworkError e)
         {
         showErrorDialog(e);
         }

         // Shared by login failure and general errors; it first removes the scanning dialog so the
         // error dialog is visible.
         private void showErrorDialog(NetworkError e)
            {
            final V4_DialogsManager manager = getManager(V4_DialogsManager.class);
            dismissScanningDialog();
            manager.showNetworkErrorDialog(e, new BaseDialogFragment.OnDialogButtonClickListener()
               {
                  @Override
                  public void onDialogButtonClicked(int id, int resId)
                  {
                  // The dev button opens the environments dialog, a -1 id or Cancel just closes,
                  // and any other button retries the same scan.
                  if (resId == R.id.ButtonDialog_Dev)
                     {
                     manager.openEnvironmentsDialog();
                     return;
                     }
                  if (resId == -1)
                     return;
                  if (resId == R.id.ButtonDialog_Cancel)
                     return;
                  scanService(accountId);
                  }
               });
            }

         @Override
         public void onAccountLoginCompleted(DB_Account account)
         {
         toastDebug("onAccountLoginCompleted");
         }
         @Override
         public void onAccountScanned(DB_Account account)
         {
         super.onAccountScanned(account);
         toastDebug("onAccountScanned");

         // Filters the runtime manager by the scanned account's service before listeners are told
         // the scan finished.
         V4_RuntimeManager someManager = getManager(V4_RuntimeManager.class);
         someManager.setFilterBy(account.getService());

         dispatchEvent(ServiceScanCompletedListener.class,
               new Processor<ServiceScanCompletedListener>(){
                  @Override
                  public void process(ServiceScanCompletedListener listener)
                  {
                  listener.onServiceScanCompleted(service);
                  }});
         }

         @Override
         public void onAccountScanFailed(DB_Account account)
         {
         super.onAccountScanFailed(account);
         }

         @Override
         public void onError(Throwable ex)
         {
         toastDebug("Picker-Hide-onErrorScanned");
         // Turns any thrown error into a NetworkError so it reuses the same retry dialog as a
         // failed login.
         NetworkError e = NetworkError.getErrorFromException(ex);
         showErrorDialog(e);
         }

         @Override
         public void onScanCompleted()
         {
         toastDebug("Picker-Hide-onScanCompleted");
         // Safe to call after onLoginRequested or an error has already dismissed the dialog,
         // because of the null check below.
         dismissScanningDialog();
         }
         }, accountId);
      }

   private void showScanningDialog(ServiceType type)
      {
      scanningDialog = ScanningDialog.createDialog(type);
      getActivityFragmentController().addFragment(scanningDialog, R.id.DialogFrame, false, null);
      }
   private void dismissScanningDialog()
      {
      postActivityAction(new ActivityStackAction()
         {
            @Override
            public void execute(BaseActivity currentActivity)
            {
            // Several callbacks and onDestroyView may each ask for dismissal; once the dialog is
            // removed and the field nulled, later calls do nothing.
            if (scanningDialog == null)
               return;
            getActivityFragmentController().removeFragment(scanningDialog);
            scanningDialog = null;
            }
         });
      }

   @Override
   public void onResume()
      {
      super.onResume();
      // The list is reloaded on every resume, so services gaining an account elsewhere drop out of
      // it.
      updateDataModel();
      handleLoginExpiredNotification();
      }
   private void handleLoginExpiredNotification()
      {
      if (getArguments() == null)
         return;
      // A value of -1 means no expired account was passed in.
      long accountDbId = getArguments().getLong("Key_LoginExpiredAccountDbId", -1);
      if (accountDbId == -1)
         return;

      // The key is removed after being read, so the expired-account scan runs on the first resume
      // only, not on every later one.
      getArguments().remove("Key_LoginExpiredAccountDbId");

      V4_StorageManager am = getManager(V4_StorageManager.class);
      DB_Account account = am.getAccount(accountDbId);
      ScriptManager.DB_AccountUniqueId accountId = new ScriptManager.DB_AccountUniqueId(account);
      scanService(accountId);
      }
   private void updateDataModel()
      {
      V4_StorageManager accountManager = getManager(V4_StorageManager.class);
      // The model is swapped inside postOnUI, so the adapter is updated there rather than in the
      // storage callback.
      accountManager.getUnusedServicesForServicePicker(new Processor<ServiceType[]>()
         {
            @Override
            public void process(final ServiceType[] services)
            {
            postOnUI(new Runnable(){
               @Override
               public void run()
                  {
                  dataModel = new ArrayDataModel<>(ServiceType.class, services);
                  pickerAdapter.setDataModel(dataModel);
                  }
               });
            }});
      }
   @Override
   public void onPause()
      {
      // Hides the keyboard before the fragment leaves the foreground.
      hideKeyboard();
      super.onPause();
      }
   @Override
   public void onDestroyView()
   {
   // Removes any scanning dialog so it does not outlive this view.
   dismissScanningDialog();
   super.onDestroyView();
   }
   }
