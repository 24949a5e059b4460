/*
 * Debug-only tooling that builds the debug side-menu groups and the dialogs their nodes open. It
 * fakes notification and dialog scenarios using randomly chosen stored apps and accounts, packs
 * the database and log archives into one zip for email or HTTP upload, and wipes storage before
 * restarting. getDebugMenuGroup creates every node and a single selection listener; that listener
 * switches on the node id and calls the static builders below. List choices go through
 * buildSubMenuDialog, which draws rows with an ItemRenderer class, or buildActionDialog, which
 * shows each item's toString. Random picks wait for a cursor model's first data report, and
 * storage writes are posted to the storage manager's background handler.
 */
package com.renlatec.old.mypermissions.ui.v0;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.DynamicStringResolver;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.common.mypermissions.core.utils.Queue;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.common.subscription.google.GoogleInAppBillingHelper;
import com.renlatec.common.subscription.google.GooglePlaySubscriptionProvider;
import com.renlatec.common.subscription.model.DebugSubscriptionProvider;
import com.renlatec.common.subscription.model.GeneralPartnerSubscriptionProvider;
import com.renlatec.common.subscription.model.InAppProduct;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.TimeUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.mypermissions.consts.AnimationType;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.consts.Environments;
import com.renlatec.old.mypermissions.consts.MP4Certificate;
import com.renlatec.old.mypermissions.consts.RiskLevel;
import com.renlatec.old.mypermissions.core.MyPermissionsApplicationHelper;
import com.renlatec.old.mypermissions.interfaces.MP4_Threads;
import com.renlatec.old.mypermissions.managers.DataLoader;
import com.renlatec.old.mypermissions.managers.FeedbackManager;
import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.managers.UpgradeManager;
import com.renlatec.old.mypermissions.managers.UtilsManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.dialogManager.V4_DialogsManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpRequest;
import com.renlatec.old.mypermissions.managers.httpManager.HttpResponseListener;
import com.renlatec.old.mypermissions.managers.revokeTextManager.RevokeTextManagerImpl;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.storage.CursorDataModel;
import com.renlatec.old.mypermissions.managers.storage.IDataModelListener;
import com.renlatec.old.mypermissions.managers.taskManager.AndroidBaseScanTask;
import com.renlatec.old.mypermissions.managers.taskManager.OnlineBaseScanTask;
import com.renlatec.old.mypermissions.ui.ActivityStackAction;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.ui.MiniCyBuilder;
import com.renlatec.old.mypermissions.ui.MiniCyImpl;
import com.renlatec.old.mypermissions.ui.menu.BaseMenuNode;
import com.renlatec.old.mypermissions.ui.menu.MenuGroup;
import com.renlatec.old.mypermissions.ui.menu.MenuNode;
import com.renlatec.old.mypermissions.ui.menu.MenuSection;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.utils.LockCounter;
import com.renlatec.old.mypermissions.v4.dialog.DialogBuilder;
import com.renlatec.old.mypermissions.v4.dialog.DialogRendererV4_General;
import com.renlatec.old.mypermissions.v4.dialog.DialogRendererV4_PrivacyRiskFactor;
import com.renlatec.old.mypermissions.v4.dialog.DialogRendererV4_Rate;
import com.renlatec.old.mypermissions.v4.dialog.DialogRendererV4_RiskFactorConceptExplained;
import com.renlatec.old.mypermissions.v4.dialog.DialogRendererV4_UserActionsExplained;
import com.renlatec.old.mypermissions.v4.dialog.V4_Dialogs;
import com.renlatec.old.mypermissions.v4.dialog.V4_DialogsIds;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AccountQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AppQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Icon;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.managers.notifications.HandlerV4_UpgradeMandatory;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;
import com.renlatec.old.mypermissions.v4.ui._hackathonAppAnalyzer.FragmentV1_AppsAnalyzer;
import com.renlatec.old.mypermissions.v4.ui.scanDevice.FragmentV4_ScanDeviceAnim;
import com.renlatec.old.mypermissions.v4.ui.scanDevice.Fragment_ScanDeviceAnim_Dvivo;
import com.renlatec.old.mypermissions.v4.ui.sideMenu.ConstantsV4_MenuItems;
import com.renlatec.old.mypermissions.v4.ui.upgrade.HandlerV4_UpgradeFromMp3;

import io.branch.referral.Branch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Holds only static helpers. The MenuNode_* and MenuGroup_* ids that the switch and node
 * constructors use without qualification come in through the implemented interfaces.
 */
public class DebugUtils implements ConstantsV4_MenuItems,MP4_Threads {
    /**
     * Folder name under the external cache dir. archiveLogFiles deletes and recreates this folder
     * on each call, so it holds at most the archive made by the latest call.
     */
    public static final String            ArchiveOutputFolder = "debug-output";
    /**
     * Log tag, which is the simple class name.
     */
    private static final String           TAG                 = DebugUtils.class.getSimpleName();

    /**
     * Shows a list dialog whose rows are drawn by instances of tClass; a click passes the matching
     * element of menuItems to toProcess. Nothing is returned and no result is stored here, so all
     * follow-up work lives in the processor. The dialog is shown at once from the calling thread.
     */
    public static <Type> void buildSubMenuDialog(final BaseActivity activity,
                                                 String title,
                                                 final Processor<Type> toProcess,
                                                 final Class<? extends GenericRecylerAdapter.ItemRenderer<Type>> tClass, final Type... menuItems) {
        // Launcher icon plus the caller's title; the adapter set further down supplies the rows.
        AlertDialog.Builder miniCyAlertBuilder = new AlertDialog.Builder(activity);
        miniCyAlertBuilder.setIcon(R.mipmap.ic_launcher);
        miniCyAlertBuilder.setTitle(title);
        // The -1 layout id is never inflated, because getView is overridden and builds every row
        // itself through the renderer.
        ArrayAdapter<Type> arrayAdapter = new ArrayAdapter<Type>(activity, -1) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                GenericRecylerAdapter.ItemRenderer<Type> renderer;
                // A null convertView means the list has no row to recycle, so a fresh renderer is
                // created and its root view becomes the row.
                if (convertView == null) {

                    renderer = Tools.createNewInstance(tClass);

                    // _createView must run before getRootView, because the root view only exists
                    // once the renderer has inflated it into the parent.
                    renderer._createView(parent, LayoutInflater.from(activity));
                    convertView = renderer.getRootView();
                } else {
                    // Recycled rows carry their renderer in the view's tag. This cast therefore
                    // needs the renderer's view setup to have stored itself there; otherwise
                    // renderer is null and setItem below fails.
                    renderer = (GenericRecylerAdapter.ItemRenderer<Type>) convertView.getTag();
                }
                // Every call rebinds the row to the item at this position and renders again, so a
                // recycled row shows its new item rather than the one it was first made for.
                renderer.setItem(getItem(position));
                renderer.render();
                return convertView;
            }
        };

        // Items are added in varargs order, which keeps each row position equal to the item's
        // index in menuItems.
        for (Type menuItem : menuItems) {
            arrayAdapter.add(menuItem);
        }
        miniCyAlertBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row index is used directly as an index into menuItems; for example, a click
                // on the third row passes menuItems[2]. An adapter item click also dismisses the
                // AlertDialog.
                toProcess.process(menuItems[which]);
            }
        });
        miniCyAlertBuilder.show();
    }

    /**
     * Shows a single-field text dialog prefilled with defaultValue. OK passes the field's current
     * text to toProcess and dismisses; Cancel and the back key only dismiss, so the processor runs
     * only on OK.
     */
    public static void buildTextInputDialog(final BaseActivity activity, String title, final Processor<String> toProcess, String defaultValue) {

        AlertDialog.Builder miniCyAlertBuilder = new AlertDialog.Builder(activity);
        miniCyAlertBuilder.setIcon(R.mipmap.ic_launcher);
        miniCyAlertBuilder.setTitle(title);
        // The EditText is the whole dialog content. It is final because the OK listener reads it
        // later, after the user has typed.
        final EditText et = new EditText(activity);

        et.setBackgroundColor(activity.getColor(R.color.V4_GrayLighter));
        et.setText(defaultValue);
        miniCyAlertBuilder.setView(et);
        miniCyAlertBuilder.setPositiveButton(R.string.V4_Text__OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface miniCyAlertDialog, final int which) {
                // The text is read at click time, so toProcess receives the edited value. An empty
                // field yields an empty string, not null.
                toProcess.process(et.getText().toString());
                miniCyAlertDialog.dismiss();
            }
        });
        miniCyAlertBuilder.setNegativeButton(R.string.V4_Text__CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface miniCyAlertDialog, final int which) {
                miniCyAlertDialog.dismiss();
            }
        });
        // show() creates and displays the dialog. The buttons exist only after that, so the colour
        // calls must come after show(), or getButton returns null.
        AlertDialog miniCyAlertDialog = miniCyAlertBuilder.show();
        miniCyAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getColor(R.color.black));
        miniCyAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getColor(R.color.black));
    }

    /**
     * Edits four stored routing values (original and replacement URL, original and replacement
     * port) in one dialog. On OK it saves all four and asks DataLoader to load data again; Cancel
     * leaves the preferences untouched.
     */
    public static void buildPortRoutingDialog(final BaseActivity activity, String title) {

        AlertDialog.Builder miniCyAlertBuilder = new AlertDialog.Builder(activity);
        miniCyAlertBuilder.setIcon(R.mipmap.ic_launcher);
        miniCyAlertBuilder.setTitle(title);
        // Inflated with a null parent because the dialog supplies the container. The layout must
        // contain the four EditText ids used below.
        final View savedView = activity.getLayoutInflater().inflate(R.layout.v4_debug_port_routing, null);
        miniCyAlertBuilder.setView(savedView);


        // The current values are read once, when the dialog opens, and become the fields' starting
        // text.
        final V4_PreferencesManager preferencesManager = activity.getManager(V4_PreferencesManager.class);
        final String origUrl = preferencesManager.debugUrlRouteFrom.get();
        final String replacementUrl = preferencesManager.debugUrlRouteTo.get();
        final String origPort = preferencesManager.debugPortRouteFrom.get();
        final String replacementPort = preferencesManager.debugPortRouteTo.get();
        ((EditText) savedView.findViewById(R.id.etOrigUrl)).setText(origUrl);
        ((EditText) savedView.findViewById(R.id.etReplacementUrl)).setText(replacementUrl);
        ((EditText) savedView.findViewById(R.id.etOrigPort)).setText(origPort);
        ((EditText) savedView.findViewById(R.id.etReplacementPort)).setText(replacementPort);


        miniCyAlertBuilder.setPositiveButton(R.string.V4_Text__OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface miniCyAlertDialog, final int which) {
                // Each field is looked up again by id at click time and its current text is
                // written back to its own preference.
                preferencesManager.debugUrlRouteFrom.set(((EditText) savedView.findViewById(R.id.etOrigUrl)).getText().toString());
                preferencesManager.debugUrlRouteTo.set(((EditText) savedView.findViewById(R.id.etReplacementUrl)).getText().toString());
                preferencesManager.debugPortRouteFrom.set(((EditText) savedView.findViewById(R.id.etOrigPort)).getText().toString());
                preferencesManager.debugPortRouteTo.set(((EditText) savedView.findViewById(R.id.etReplacementPort)).getText().toString());
                // The reload runs after all four preferences have been written, so anything it
                // reads from them already holds the new values.
                activity.getManager(DataLoader.class).loadData();
                miniCyAlertDialog.dismiss();
            }
        });
        // Cancel only dismisses; nothing is written and no reload happens.
        miniCyAlertBuilder.setNegativeButton(R.string.V4_Text__CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface miniCyAlertDialog, final int which) {
                miniCyAlertDialog.dismiss();
            }
        });
        AlertDialog miniCyAlertDialog = miniCyAlertBuilder.show();
        miniCyAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getColor(R.color.black));
        miniCyAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getColor(R.color.black));
    }

    /**
     * Generic form of the routing dialog for one pair of from/replacement strings. The caller
     * chooses which two StringPreferences are edited, as getDebugMenuGroup does for pairs 1 to 3.
     * OK stores both fields into those same preferences and reloads data; Cancel changes nothing.
     */
    public static void buildReplaceInUrlDialog(final BaseActivity activity, String title, final PreferencesManager.StringPreference urlFrom, final PreferencesManager.StringPreference replacementUrl) {

        AlertDialog.Builder miniCyAlertBuilder = new AlertDialog.Builder(activity);
        miniCyAlertBuilder.setIcon(R.mipmap.ic_launcher);
        miniCyAlertBuilder.setTitle(title);
        // This layout must provide the etOrigUrl and etReplacementUrl fields that are filled and
        // read here.
        final View savedView = activity.getLayoutInflater().inflate(R.layout.v4_debug_url_substitute, null);
        miniCyAlertBuilder.setView(savedView);


        final V4_PreferencesManager preferencesManager = activity.getManager(V4_PreferencesManager.class);
        final String fromUrl = urlFrom.get();
        final String replaceUrl = replacementUrl.get();
        ((EditText) savedView.findViewById(R.id.etOrigUrl)).setText(fromUrl);
        ((EditText) savedView.findViewById(R.id.etReplacementUrl)).setText(replaceUrl);

        // Both fields are read again at click time, so the saved values are what the user left in
        // them.
        miniCyAlertBuilder.setPositiveButton(R.string.V4_Text__OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface miniCyAlertDialog, final int which) {
                urlFrom.set(((EditText) savedView.findViewById(R.id.etOrigUrl)).getText().toString());
                replacementUrl.set(((EditText) savedView.findViewById(R.id.etReplacementUrl)).getText().toString());
                // Same ordering as the routing dialog: both values are saved before loadData runs.
                activity.getManager(DataLoader.class).loadData();
                miniCyAlertDialog.dismiss();
            }
        });
        miniCyAlertBuilder.setNegativeButton(R.string.V4_Text__CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface miniCyAlertDialog, final int which) {
                miniCyAlertDialog.dismiss();
            }
        });

        AlertDialog miniCyAlertDialog = miniCyAlertBuilder.show();
        miniCyAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getColor(R.color.black));
        miniCyAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getColor(R.color.black));
    }

    /**
     * Offers every Environments value. A plain choice is saved as currentEnvironment and data is
     * reloaded at once; Custom first asks for a base URL.
     */
    public static void buildEnvironmentDialog(final BaseActivity activity) {
        Environments[] environmentss = Environments.values();
        DebugUtils.buildSubMenuDialog(activity,
                                      "Select Environment:",
                                      new Processor<Environments>() {
                                          @Override
                                          public void process(final Environments env) {
                                              V4_PreferencesManager preferencesManager = activity.getManager(V4_PreferencesManager.class);
                                              // For Custom nothing is saved yet.
                                              // currentEnvironment and customDebugEnvironment are
                                              // both set only when the text dialog's OK is
                                              // pressed, so cancelling keeps the previous
                                              // environment.
                                              if (env == Environments.Custom) {
                                                  Processor<String> customUrlProcessor = new Processor<String>() {
                                                      @Override
                                                      public void process(final String baseUrl) {
                                                          // The environment and its base URL are stored
                                                          // together before the reload, so the reload sees
                                                          // both.
                                                          preferencesManager.currentEnvironment.set(env);
                                                          preferencesManager.customDebugEnvironment.set(baseUrl);
                                                          activity.getManager(DataLoader.class).loadData();
                                                          Toast.makeText(activity, "custom environment: " + baseUrl, Toast.LENGTH_LONG).show();
                                                      }
                                                  };
                                                  // The text field starts with the last saved custom
                                                  // base URL.
                                                  DebugUtils.buildTextInputDialog(activity, "Enter base URL:", customUrlProcessor, preferencesManager.customDebugEnvironment.get());
                                              } else {
                                                  // A non-custom environment is stored and data
                                                  // reloaded with no further prompt.
                                                  preferencesManager.currentEnvironment.set(env);
                                                  activity.getManager(DataLoader.class).loadData();
                                              }
                                          }
                                      },
                                      RendererV0_Environment.class,
                                      environmentss);
    }

    /**
     * Fires any V4_DebugNotifications scenario on demand. Most cases first pick random stored apps
     * or accounts, adjust them, and then call the matching V4_NotificationManager method.
     */
    public static void buildNotificationDialog(final BaseActivity activity) {
        DebugUtils.buildSubMenuDialog(activity, "Show notification:", new Processor<V4_DebugNotifications>() {
            @Override
            public void process(final V4_DebugNotifications item) {
                // Managers are fetched on each selection rather than when the dialog is built.
                final V4_StorageManager manager = activity.getManager(V4_StorageManager.class);
                final V4_NotificationManager notificationManager = activity.getManager(V4_NotificationManager.class);
                switch (item) {
                    // Marks the upgrade from Mp3 as pending and clears that handler's stored
                    // notification id before the notification is posted.
                    case UpgradeFromMp3: {
                        activity.getManager(UpgradeManager.class).setUpgradeFromMp3();
                        notificationManager.getNotificationHandler(HandlerV4_UpgradeFromMp3.class).DEBUG_clearNotificationId();
                        notificationManager.notifyUpgradeFromMp3();
                    }
                    break;
                    // Same sequence for a mandatory upgrade, through its own handler.
                    case UpgradeMandatory: {
                        activity.getManager(UpgradeManager.class).setUpgradeIsMandatory();
                        notificationManager.getNotificationHandler(HandlerV4_UpgradeMandatory.class).DEBUG_clearNotificationId();
                        notificationManager.notifyUpgradeMandatory();
                    }
                    break;
                    // One random app, with its alternatives replaced by an empty array, is
                    // reported as a new app.
                    case NewApp1: {
                        getRandomApps(activity, 1, new OnRandomAppsSelectedListener() {
                            @Override
                            public void onRandomAppSelected(final DB_App... app) {
                                app[0].setAlternativeApps(new DB_App.AlternativeApp[0]);
                                notificationManager.notifyNewApps(app);
                            }
                        });
                    }
                    break;
                    // The two- and four-app variants clear the alternatives on each picked app by
                    // index. The indexes used must stay below the count passed to getRandomApps.
                    case NewApp2: {
                        getRandomApps(activity, 2, new OnRandomAppsSelectedListener() {
                            @Override
                            public void onRandomAppSelected(final DB_App... app) {
                                app[0].setAlternativeApps(new DB_App.AlternativeApp[0]);
                                app[1].setAlternativeApps(new DB_App.AlternativeApp[0]);
                                notificationManager.notifyNewApps(app);
                            }
                        });
                    }
                    break;
                    case NewApp4: {
                        getRandomApps(activity, 4, new OnRandomAppsSelectedListener() {
                            @Override
                            public void onRandomAppSelected(final DB_App... app) {
                                app[0].setAlternativeApps(new DB_App.AlternativeApp[0]);
                                app[1].setAlternativeApps(new DB_App.AlternativeApp[0]);
                                app[2].setAlternativeApps(new DB_App.AlternativeApp[0]);
                                app[3].setAlternativeApps(new DB_App.AlternativeApp[0]);
                                notificationManager.notifyNewApps(app);
                            }
                        });
                    }
                    break;
                    // The picked app gets new permissions through addNewPermissionsToApp and is
                    // notified on its own; the 2 and 4 variants pass the whole array.
                    case NewPermissions1: {
                        getRandomApps(activity, 1, new OnRandomAppsSelectedListener() {
                            @Override
                            public void onRandomAppSelected(final DB_App... apps) {
                                DebugUtils.addNewPermissionsToApp(apps);

                                activity.getManager(V4_NotificationManager.class).notifyNewPermissionRequest(apps[0]);
                            }
                        });
                    }
                    break;
                    case NewPermissions2: {
                        getRandomApps(activity, 2, new OnRandomAppsSelectedListener() {
                            @Override
                            public void onRandomAppSelected(final DB_App... apps) {
                                DebugUtils.addNewPermissionsToApp(apps);
                                activity.getManager(V4_NotificationManager.class).notifyNewPermissionRequest(apps);
                            }
                        });
                    }
                    break;
                    case NewPermissions4: {
                        getRandomApps(activity, 4, new OnRandomAppsSelectedListener() {
                            @Override
                            public void onRandomAppSelected(final DB_App... apps) {
                                DebugUtils.addNewPermissionsToApp(apps);
                                activity.getManager(V4_NotificationManager.class).notifyNewPermissionRequest(apps);
                            }
                        });
                    }
                    break;
                    // A single DebugAlternative copied from the picked app itself is attached, so
                    // the app lists itself as its alternative; then apps with alternatives are
                    // notified.
                    case NewAppWithAlternatives: {
                        getRandomApps(activity, 1, new OnRandomAppsSelectedListener() {
                            @Override
                            public void onRandomAppSelected(final DB_App... apps) {
                                apps[0].setAlternativeApps(new DebugAlternative(apps[0]));
                                notificationManager.notifyAppsWithAlternatives(apps);
                            }
                        });
                    }
                    break;
                    case WithAltPluralApps: {
                        getRandomApps(activity, 3, new OnRandomAppsSelectedListener() {
                            @Override
                            public void onRandomAppSelected(final DB_App... apps) {
                                // Each of the three picked apps gets six alternatives: the three
                                // picked apps twice, in the order 0, 1, 2, 0, 1, 2. Each app
                                // therefore also appears among its own alternatives.
                                apps[0].setAlternativeApps(new DebugAlternative(apps[0]),
                                                           new DebugAlternative(apps[1]),
                                                           new DebugAlternative(apps[2]),
                                                           new DebugAlternative(apps[0]),
                                                           new DebugAlternative(apps[1]),
                                                           new DebugAlternative(apps[2]));
                                apps[1].setAlternativeApps(new DebugAlternative(apps[0]),
                                                           new DebugAlternative(apps[1]),
                                                           new DebugAlternative(apps[2]),
                                                           new DebugAlternative(apps[0]),
                                                           new DebugAlternative(apps[1]),
                                                           new DebugAlternative(apps[2]));
                                apps[2].setAlternativeApps(new DebugAlternative(apps[0]),
                                                           new DebugAlternative(apps[1]),
                                                           new DebugAlternative(apps[2]),
                                                           new DebugAlternative(apps[0]),
                                                           new DebugAlternative(apps[1]),
                                                           new DebugAlternative(apps[2]));
                                notificationManager.notifyAppsWithAlternatives(apps);
                            }
                        });
                    }
                    break;
                    // Delegates to unsafeSingleApp with a 1000 ms delay; the WithDelay case below
                    // passes 5000 ms.
                    case UnsafeSingleApp: {
                        unsafeSingleApp(activity, manager, notificationManager, 1000L);
                    }
                    break;
                    case UnsafeSingleAppWithDelay: {
                        unsafeSingleApp(activity, manager, notificationManager, 5000L);
                    }
                    break;
                    // Builds two unsafe pairs from four random apps. App 1 is tied to app 0 and
                    // app 3 to app 2, each by adding the other app's id as an alternative trigger,
                    // and one notification carries both models.
                    case UnsafePluralApp: {
                        getRandomApps(activity, 4, new OnRandomAppsSelectedListener() {
                            @Override
                            public void onRandomAppSelected(final DB_App... apps) {
                                apps[1].addAlternativeTrigger(apps[0].getAppId());
                                apps[3].addAlternativeTrigger(apps[2].getAppId());
                                final V4_NotificationManager.UninstallUnsafeAppModel model1 = new V4_NotificationManager.UninstallUnsafeAppModel(apps[1], apps[0]);
                                final V4_NotificationManager.UninstallUnsafeAppModel model2 = new V4_NotificationManager.UninstallUnsafeAppModel(apps[3], apps[2]);
                                // Only the two apps that received triggers are saved. The save
                                // goes to the storage background handler.
                                manager.debug_getBackgroundHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        manager.insertOrUpdateApps(apps[1]);
                                        manager.insertOrUpdateApps(apps[3]);
                                    }
                                });
                                // The notification is posted to the UI handler one second later.
                                // Neither post waits for the other, so nothing here makes the
                                // write finish before the notification runs.
                                activity.getUiHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notificationManager.notifyUninstallUnsafeApp(model1, model2);
                                    }
                                }, 1000L);
                            }
                        });
                    }
                    break;
                    // Picks one random account and reports its login as expired. getRandomAccount
                    // calls this processor straight from the model callback, without reposting it
                    // to the storage background as getRandomApps does.
                    case LoginExpired: {
                        getRandomAccount(activity, 1, new Processor<DB_Account[]>() {
                            @Override
                            public void process(final DB_Account[] input) {
                                activity.getManager(V4_NotificationManager.class).notifyLoginExpired(input[0]);
                            }
                        });

                    }
                    break;
                    // This case and the next need no random data and call the notification manager
                    // right away.
                    case LiveProtection: {
                        activity.getManager(V4_NotificationManager.class).notifyLiveProtectionEnabled();
                    }
                    break;
                    case ShowNotificationsIfNeeded: {
                        activity.getManager(V4_NotificationManager.class).postNotificationsIfNeeded();
                    }
                    break;
                }
            }

            // Local AlternativeApp that copies the icon URL, name, store rating and app id from a
            // stored app, so any DB_App can fill an alternative entry.
            class DebugAlternative extends DB_App.AlternativeApp {
                public DebugAlternative(final DB_App input) {
                    super();
                    this.iconUrl = input.getIcon().getIconUrl();
                    this.name = input.getName();
                    this.rating = input.getStoreRating();
                    this.appId = input.getAppId();
                }
            }
        }, RendererV0_Notification.class, V4_DebugNotifications.values());
    }

    /**
     * Picks two random apps and ties app 1 to app 0 as an alternative trigger. It saves app 1
     * through the storage background handler and, after delayMillis on the UI handler, notifies
     * with one uninstall model built from (app 1, app 0).
     */
    private static void unsafeSingleApp(final BaseActivity activity, final V4_StorageManager manager, final V4_NotificationManager notificationManager, final long delayMillis) {
        getRandomApps(activity, 2, new OnRandomAppsSelectedListener() {
            @Override
            public void onRandomAppSelected(final DB_App... apps) {
                // Must happen before the model is built and before the save, so both see the
                // trigger.
                apps[1].addAlternativeTrigger(apps[0].getAppId());
                final V4_NotificationManager.UninstallUnsafeAppModel model = new V4_NotificationManager.UninstallUnsafeAppModel(apps[1], apps[0]);
                manager.debug_getBackgroundHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        manager.insertOrUpdateApps(apps[1]);
                    }
                });
                // The delay is measured from this post, which runs on the storage background
                // thread where the random-app callback executes.
                activity.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notificationManager.notifyUninstallUnsafeApp(model);
                    }
                }, delayMillis);
            }
        });
    }

    /**
     * For each app, builds a new-permissions array from the first "post" permission and the first
     * "info" permission, stamps it with the current time, and saves the app in the background.
     * Example: post [A, B] and no info gives [A]; both missing gives an empty array.
     */
    private static void addNewPermissionsToApp(final DB_App[] app) {
        List<String> newPermissions = new ArrayList<>();
        for (final DB_App db_app : app) {
            // One list is reused for every app, so it is emptied at the start of each pass.
            newPermissions.clear();
            final String[] postPermissions = db_app.getPermissions().get("post");
            final String[] infoPermissions = db_app.getPermissions().get("info");
            // A missing or empty group adds nothing, so each app ends up with zero, one or two new
            // permissions.
            if (postPermissions != null && postPermissions.length > 0) {
                newPermissions.add(postPermissions[0]);
            }
            if (infoPermissions != null && infoPermissions.length > 0) {
                newPermissions.add(infoPermissions[0]);
            }
            db_app.setNewPermissions(Tools.toArray(newPermissions, String.class));
            db_app.setNewPermissionsTimestamp(System.currentTimeMillis());
            // The storage manager comes from the MiniCyBuilder singleton, because this helper
            // receives no activity.
            final V4_StorageManager manager = MiniCyBuilder.getInstance().getManager(V4_StorageManager.class);
            // Each app is saved in its own posted runnable. db_app is a fresh final variable on
            // every iteration, so each runnable saves its own app.
            manager.debug_getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    manager.insertOrUpdateApps(db_app);
                }
            });
        }
    }

    /**
     * Opens any V4_Dialogs entry for inspection. Items that build a BaseDialogFragment break out
     * to showDialog after the switch; items that open their own UI, or that wait for random apps,
     * return from inside the switch.
     */
    public static void buildPossibleDialogsDialog(final BaseActivity activity) {
        DebugUtils.buildSubMenuDialog(activity, "Select Dialog To Show:", new Processor<V4_Dialogs>() {
            // One listener per menu dialog. It unregisters itself from the activity on the first
            // dialog-button click it receives.
            BaseDialogFragment.OnDialogButtonClickListener clickListener = new BaseDialogFragment.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClicked(final int resourceId, final int state) {
                    activity.removeListener(this);
                }
            };

            @Override
            public void process(final V4_Dialogs item) {
                BaseDialogFragment dialogFragment = null;
                // Registered before the switch, so it is added for every chosen item, including
                // those that return early.
                activity.addListener(clickListener);
                switch (item) {
                    // The realtime info dialog is shown by its own DialogBuilder into DialogFrame,
                    // so this case returns instead of reaching showDialog.
                    case Dialog_Realtime: {
                        DialogBuilder dialogBuilder = new DialogBuilder("Dialog/RealTime");
                        dialogBuilder.setTitleId(R.string.V4_LoginInfoDialog__CheckBox_Title);
                        dialogBuilder.setBodyId(R.string.V4_LoginInfoDialog__CheckBox_Body);
                        dialogBuilder.setButtonOkId(R.string.V4_Text__OK);

                        dialogBuilder.setDialogType(V4_DialogsIds.RealtimeInfo);
                        dialogBuilder.show(activity.getFragmentController(), R.id.DialogFrame);
                    }
                    return;
                    case Dialog_GeneralError: {
                        // The general renderer reads its dialog id from the arguments; the first id stands in.
                        Bundle general = new Bundle();
                        // The ordinal of ServerUnreachable is stored under Key_GeneralDialog_Type.
                        // Reordering V4_DialogsIds changes that number, so writer and reader must
                        // use the same enum order.
                        general.putInt("Key_GeneralDialog_Type", V4_DialogsIds.ServerUnreachable.ordinal());
                        dialogFragment = new BaseDialogFragment(DialogRendererV4_General.class, general);
                    }
                    break;
                    // Opens the FeedbackManager share menu instead of a dialog fragment. The share
                    // title doubles as chooser title and email subject.
                    case Dialog_Share: {
                        FeedbackManager feedbackManager = activity.getManager(FeedbackManager.class);
                        final String shareTitle = activity.getString(R.string.V4_ShareDialog_Title);
                        final String shareBody = activity.getString(R.string.V4_ShareBody_General_Twitter);
                        final String shareSubject = activity.getString(R.string.V4_ShareBody_General_Regular);
                        feedbackManager.openShareMenu(new FeedbackManager.ShareBuilder().setChooserTitle(shareTitle).setEmailSubject(shareTitle).setTwitterShareMessage(shareBody).setRegularShareMessage(shareSubject));
                        return;
                    }
                    case Dialog_PrivacyRiskFactor: {
                        // A random RiskLevel is chosen on every pick, so repeated selections can
                        // show different risk levels.
                        RiskLevel randomEnumValue = Tools.getRandomEnumValue(RiskLevel.class);
                        dialogFragment = DialogRendererV4_PrivacyRiskFactor.createDialog(randomEnumValue);
                    }
                    break;
                    case Dialog_ToolbarExplained: {
                        // The argument under Key_UserActionsExplained_Uninstall is the revoke
                        // start-state button text that RevokeTextManagerImpl produces for the
                        // picked app.
                        getRandomApps(activity, 1, new OnRandomAppsSelectedListener() {
                            @Override
                            public void onRandomAppSelected(final DB_App... apps) {
                                Bundle arguments = new Bundle();
                                arguments.putString("Key_UserActionsExplained_Uninstall",
                                                    activity.getManager(RevokeTextManagerImpl.class).getRevokeDialog_StartState_ActionButton(apps));
                                final BaseDialogFragment dialog = new BaseDialogFragment(DialogRendererV4_UserActionsExplained.class, arguments);
                                activity.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialog(dialog);
                                    }
                                });
                            }
                        });
                    }
                    // The dialog is built in the random-app callback, which runs on the storage
                    // background thread, and is shown on the UI thread.
                    return;
                    // The rate dialog needs no arguments.
                    case Dialog_Rate:
                        dialogFragment = new BaseDialogFragment(DialogRendererV4_Rate.class);
                        break;
                    case Dialog_AppListExplained: {
                        // The flag is cleared before the fragment is built.
                        activity.getManager(V4_PreferencesManager.class).hasShownPrivacyRiskFactorInfo.set(false);
                        dialogFragment = new BaseDialogFragment(DialogRendererV4_RiskFactorConceptExplained.class);
                    }
                    break;
                    // Picks one Android-service app and hands it to V4_RuntimeManager.revokeApps;
                    // this menu shows no dialog of its own.
                    case Dialog_UninstallSingleApp: {
                        getRandomApps(activity, 1, ServiceType.Android, new OnRandomAppsSelectedListener() {
                            @Override
                            public void onRandomAppSelected(final DB_App... apps) {
                                activity.getManager(V4_RuntimeManager.class).revokeApps(apps);
                            }
                        });
                        return;
                    }
                    // Same flow, but the pick is limited to apps of the Facebook service.
                    case Dialog_UninstallSingleNotAndroidApp: {
                        getRandomApps(activity, 1, ServiceType.Facebook, new OnRandomAppsSelectedListener() {
                            @Override
                            public void onRandomAppSelected(final DB_App... apps) {
                                activity.getManager(V4_RuntimeManager.class).revokeApps(apps);
                            }
                        });
                        return;
                    }
                    // Six random apps of any service are passed in one revokeApps call.
                    case Dialog_UninstallMultipleApp: {
                        getRandomApps(activity, 6, new OnRandomAppsSelectedListener() {
                            @Override
                            public void onRandomAppSelected(final DB_App... apps) {
                                activity.getManager(V4_RuntimeManager.class).revokeApps(apps);
                            }
                        });
                        return;
                    }
                    // The runtime manager shows its own no-activities dialog, with the activity as
                    // host.
                    case Dialog_NoBrowableActivities: {
                        activity.getManager(V4_RuntimeManager.class).showNoActivitiesDialog(activity);
                        return;
                    }
                }
                // Reached only by the cases that break, and each of those assigned dialogFragment.
                showDialog(dialogFragment);
            }

            // Adds the fragment into the DialogFrame container through the activity's fragment
            // controller.
            private void showDialog(final BaseDialogFragment dialogFragment) {
                activity.getFragmentController().addFragment(dialogFragment, R.id.DialogFrame, true, null);
            }
        }, RendererV0_Dialogs.class, V4_Dialogs.values());
    }

    /**
     * Builds the debug side menu: a header section plus up to three groups, or nothing at all. An
     * unset currentEnvironment returns an empty array at once. Otherwise debug builds get all four
     * nodes, staging certificates get the header and a trimmed settings group, and any other build
     * gets an empty array.
     */
    public static BaseMenuNode[] getDebugMenuGroup(final BaseActivity activity) {
        final V4_PreferencesManager preferencesManager = activity.getManager(V4_PreferencesManager.class);
        if (preferencesManager.currentEnvironment.get() == null) {
            return new BaseMenuNode[0];
        } else {
            // One listener serves all three groups and switches on the selected node's id.
            MenuGroup.OnMenuNodeSelectedListener menuNodeSelectedListener = new MenuGroup.OnMenuNodeSelectedListener() {
                @Override
                public void onMenuNodeSelected(final BaseMenuNode baseMenuNode) {
                    final V4_StorageManager storageManager = activity.getManager(V4_StorageManager.class);
                    // All cache tables are fetched on every selection, including for nodes that
                    // never use them.
                    final V4_StorageManager.DBMemCache[] cachesValues = storageManager.debug_getAllCaches();
                    switch (baseMenuNode.getId()) {
                        case MenuNode_ChangeEnvironment:
                            buildEnvironmentDialog(activity);
                            break;
                        case MenuNode_DebugPortRouting:
                            buildPortRoutingDialog(activity, activity.getString(R.string.V4_DebugMenuItem_PortRouting));
                            break;
                        // The three replace-in-URL nodes share one dialog and differ only in the
                        // preference pair they edit.
                        case MenuNode_DebugReplaceInUrl1:
                            buildReplaceInUrlDialog(activity,
                                                    activity.getString(R.string.V4_DebugMenuItem_ReplaceInURL),
                                                    preferencesManager.debugUrlSubstituteFrom1,
                                                    preferencesManager.debugUrlSubstituteTo1);
                            break;
                        case MenuNode_DebugReplaceInUrl2:
                            buildReplaceInUrlDialog(activity,
                                                    activity.getString(R.string.V4_DebugMenuItem_ReplaceInURL),
                                                    preferencesManager.debugUrlSubstituteFrom2,
                                                    preferencesManager.debugUrlSubstituteTo2);
                            break;
                        case MenuNode_DebugReplaceInUrl3:
                            buildReplaceInUrlDialog(activity,
                                                    activity.getString(R.string.V4_DebugMenuItem_ReplaceInURL),
                                                    preferencesManager.debugUrlSubstituteFrom3,
                                                    preferencesManager.debugUrlSubstituteTo3);
                            break;
                        // Builds the zip with archiveLogFiles and attaches it, as a file URI, to
                        // an email carrying FeedbackManager's info text. An IOException from
                        // archiving is printed and no email is sent.
                        case MenuNode_TransmitDataByEmail: {
                            try {
                                File zipFile = DebugUtils.archiveLogFiles(activity);
                                String infoText = activity.getManager(FeedbackManager.class).getInfoText();

                                String email = "debug-logs@company.example";
                                String title = "Send Logs by Email";
                                String subject = "Send Logs by Email";
                                activity.getManager(FeedbackManager.class).sendEmail(activity, email, infoText, title, subject, Uri.fromFile(zipFile));
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        // Uploads the same archive instead of emailing it. The zip's own file name
                        // becomes the upload name, and the group is "Android-Debug-Data".
                        case MenuNode_TransmitData: {
                            try {
                                File cacheDir = DebugUtils.archiveLogFiles(activity);
                                String subFolderUnderBucket = "Android-Debug-Data";
                                String fileName = cacheDir.getName();
                                buildSendFileToDevDialog(activity, cacheDir, subFolderUnderBucket, fileName);
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        // Lists each cache by its toString. The chosen one is dropped and
                        // recreated on the current thread, not on the storage background handler.
                        case MenuNode_DropTables:
                            buildActionDialog(activity, "Drop Table", cachesValues, new Processor<V4_StorageManager.IDBMemCache>() {
                                @Override
                                public void process(final V4_StorageManager.IDBMemCache input) {
                                    input.dropTable();
                                    input.createTable();
                                }
                            });
                            break;
                        // dropAllTables, and reset below, also run their table drops on the
                        // current thread.
                        case MenuNode_DropAllTables:
                            dropAllTables(cachesValues);
                            break;
                        case MenuNode_Reset:
                            DebugUtils.reset(activity, cachesValues);
                            break;
                        case MenuNode_ShowPossibleDialogs:
                            DebugUtils.buildPossibleDialogsDialog(activity);
                            break;
                        case MenuNode_ShowNotifications:
                            DebugUtils.buildNotificationDialog(activity);
                            break;
                        // Inserts one logged-in, scanned test account per supported service, on
                        // the storage background handler.
                        case MenuNode_ScanAllServices:
                            storageManager.debug_getBackgroundHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    List<DB_Account> accountsList = createAllServiceAccountsList(true, true);
                                    storageManager.insertOrUpdateAccountById(Tools.toArray(accountsList, DB_Account.class));
                                }
                            });
                            break;
                        case MenuNode_DeleteAllAccounts: {
                            storageManager.debug_getBackgroundHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the cache at index 1 of debug_getAllCaches, so this
                                    // case depends on that array's order. After the table is
                                    // recreated, an AndroidBaseScanTask is scheduled.
                                    V4_StorageManager.IDBMemCache cache = storageManager.debug_getAllCaches()[1];
                                    cache.dropTable();
                                    cache.createTable();
                                    activity.getManager(TaskSchedulerManager.class).executeTask(new AndroidBaseScanTask());
                                }
                            });
                        }
                        break;
                        // Replaces the root fragment with the scan animation through the fragment
                        // controller, using a fade.
                        case MenuNode_ShowScanAnim: {
                            activity.getFragmentController().replaceFragment(FragmentV4_ScanDeviceAnim.newInstance(),
                                                                             R.id.RootFrame,
                                                                             false,
                                                                             AnimationType.FADE);
                        }
                        break;
                        case MenuNode_CancelDebug: {
                            // Defers entirely to MiniCyBuilder.cancelDebug.
                            MiniCyBuilder.getInstance().cancelDebug();
                        }
                        break;
                        case MenuNode_ShowScanAnimDvivo: {
                            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                            Fragment_ScanDeviceAnim_Dvivo scanDeviceAnimDvivo = Fragment_ScanDeviceAnim_Dvivo.newInstance();
                            // This swaps the fragment through the support FragmentManager
                            // directly, while MenuNode_ShowScanAnim goes through the activity's fragment
                            // controller with a fade.
                            supportFragmentManager
                                    .beginTransaction()
                                    .replace(R.id.RootFrame, scanDeviceAnimDvivo)
                                    .commit();
                        }
                        break;
                        case MenuNode_LogoutFacebook: {
                            // The account query runs on the current thread and only the save is
                            // posted. With no Facebook accounts nothing happens; with several,
                            // only the first is marked logged out.
                            final DB_Account[] facebookAccounts = storageManager.getAccounts(new DB_AccountQueryBuilder().setServices(ServiceType.Facebook));
                            if (facebookAccounts.length > 0) {
                                facebookAccounts[0].setIsLoggedIn(false);
                                storageManager.debug_getBackgroundHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        storageManager.insertOrUpdateAccountById(facebookAccounts[0]);
                                    }
                                });
                            }
                        }
                        break;
                        // See testBombLogcat; outside debug builds it returns without doing
                        // anything.
                        case MenuNode_BombLogcat: {
                            testBombLogcat();
                        }
                        break;
                        // Exercises LockCounter through a Queue. Forty no-op actions are queued
                        // and worked by threads from createThreads. Each execution counts up,
                        // sleeps, and counts down, and the selecting thread then calls block() on
                        // the counter before logging the end.
                        case MenuNode_TestQueries: {
                            final LockCounter counter = new LockCounter(3);
                            Log.d(LockCounter.class.getSimpleName(), "Process Started!!!");

                            Queue<Runnable> queue = new Queue<Runnable>() {
                                int index = 0;

                                @Override
                                protected void onExecutionError(Runnable action, Exception e) {
                                    e.printStackTrace();
                                }

                                // executeAction ignores the Runnable it receives; all the timing
                                // work is done here, so the queued actions never run.
                                @Override
                                protected void executeAction(Runnable action) throws Exception {
                                    index++;
                                    counter.countUp();
                                    // nextInt(50) returns 0 to 49, and multiplying by 10 gives a
                                    // sleep of 0 to 490 ms in steps of 10; for example, 37 becomes
                                    // 370 ms.
                                    int waiterTime = new Random().nextInt(50) * 10;
                                    Thread.sleep(waiterTime);
                                    counter.countDown();
                                }
                            };

                            Runnable emptyAction = new Runnable() {
                                @Override
                                public void run() { }
                            };
                            // The same empty Runnable instance is queued 40 times.
                            for (int i = 0; i < 40; i++) {
                                queue.addItem(emptyAction);
                            }

                            // Starts the queue's workers; "LockTesting" is the thread name and 5
                            // the thread count passed to createThreads.
                            queue.createThreads("LockTesting", 5);
                            counter.block();
                            Log.d(LockCounter.class.getSimpleName(), "Process Ended!!!");
                        }
                        break;
                        case MenuNode_TestTaskEnded: {
                            // After 5000 ms on the UI thread, onTaskEnded is dispatched five times
                            // through activity.dispatchEvent, each time with a new
                            // OnlineBaseScanTask.
                            activity.postOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < 5; i++) {
                                        activity.dispatchEvent(TaskSchedulerManager.ITaskEventListener.class, new Processor<TaskSchedulerManager.ITaskEventListener>() {
                                            @Override
                                            public void process(final TaskSchedulerManager.ITaskEventListener input) {
                                                input.onTaskEnded(new OnlineBaseScanTask());
                                            }
                                        });
                                    }
                                }
                            }, 5000L);
                        }
                        break;
                        case MenuNode_Analyzer: {
                            activity.getFragmentController().replaceFragment(new FragmentV1_AppsAnalyzer(),
                                                                             R.id.RootFrame,
                                                                             true,
                                                                             null);
                        }
                        break;
                        case MenuNode_AppSettings: {
                            activity.getManager(UtilsManager.class).openApplicationDetailsScreen();
                        }
                        break;
                        case MenuNode_BranchTestMode: {
                            // toggle() returns the new value. That value decides whether Branch
                            // test mode is enabled or disabled and is appended to the toast text,
                            // for example "...true".
                            boolean enabled = preferencesManager.debugUseBranchTestMode.toggle();
                            if (enabled) {
                                Branch.enableTestMode();
                            } else {
                                Branch.disableTestMode();
                            }
                            Toast.makeText(activity, activity.getString(R.string.V4_DebugMenuItem_BranchTestModeToast) + enabled, Toast.LENGTH_LONG).show();
                        }
                        break;
                        case MenuNode_ShowDebugToasts: {
                            // Reads the stored flag, inverts it, stores it and passes the new
                            // value to the BL manager. The menu label reads the same key through
                            // its resolver.
                            boolean showedDebugToasts = !getShowDebugToasts(activity).get();
                            getShowDebugToasts(activity).set(showedDebugToasts);
                            activity.getBL_Manager().setAllowedToShowDebugToast(showedDebugToasts);
                        }
                        break;
                        // Only ever sets the flag to true; nothing in this file sets it back.
                        case MenuNode_DebugIncomingGCM: {
                            preferencesManager.debugGCMFlag.set(true);
                        }
                        break;

                        // START - SUBSCRIPTION
                        case 401: {
                            // Flips the forced-subscription debug state; for example, a current
                            // false becomes true and the toast says "Debug paid user enabled".
                            boolean forceEnabled = !DebugSubscriptionProvider.instance().isDebugForceSubscribed();
                            DebugSubscriptionProvider.instance().setDebugForceSubscribed(forceEnabled);
                            String toastString = "Debug paid user " + (forceEnabled ? "enabled" : "disabled");
                            activity.toastDebug(toastString);
                        }
                        break;

                        // Clears the general partner provider's debug state and confirms with a
                        // short toast.
                        case 402: {
                            GeneralPartnerSubscriptionProvider.instance().debugClearAll();
                            Toast.makeText(activity, "Cleared general partner state", Toast.LENGTH_SHORT).show();
                        }
                        break;
                        case 405: {
                            InAppProduct activeProduct = GooglePlaySubscriptionProvider.instance().getActiveProduct();
                            // Only an active product of type IN_APP is consumed. A null product or
                            // a non-IN_APP product gets the "no active consumable" toast.
                            if (activeProduct != null && activeProduct.getProductType() == InAppProduct.ProductType.IN_APP) {
                                new GoogleInAppBillingHelper(activity).consumeActivePurchase(new GoogleInAppBillingHelper.SuccessListener() {
                                    @Override
                                    public void onSuccess() {
                                        Toast.makeText(activity, "Successfully consumed active subscription", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        Toast.makeText(activity, "There was an error consuming subscription, see logs", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                Toast.makeText(activity, "There is no active consumable subscription", Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                        // Shows the subscription manager's current isSubscribed result.
                        case 404: {
                            boolean isPaidUser = RenlaTecSubscriptionManager.instance().isSubscribed();
                            Toast.makeText(activity, "Is paid user: " + isPaidUser, Toast.LENGTH_LONG).show();
                        }
                        break;
                        // END - SUBSCRIPTION

                        default:
                    }
                }
            };
            // Each node pairs an id from the listener's switch with the shared debug icon and a
            // label. Nodes built with a plain string keep that label for the menu's lifetime.
            MenuNode debugEnviornmentMenuNode = new MenuNode(MenuNode_ChangeEnvironment,
                                                             R.drawable.v0_ic_menu__debug,
                                                             activity.getString(R.string.V4_DebugMenuItem_ChangeEnvironment));
            MenuNode sendLogsWithShareMenuNode = new MenuNode(MenuNode_TransmitDataByEmail,
                                                              R.drawable.v0_ic_menu__debug,
                                                              activity.getString(R.string.V4_DebugMenuItem_TransmitDataEmail));
            MenuNode dropTablesMenuNode = new MenuNode(MenuNode_DropTables,
                                                       R.drawable.v0_ic_menu__debug,
                                                       activity.getString(R.string.V4_DebugMenuItem_DropTables));
            MenuNode dropAllTablesMenuNode = new MenuNode(MenuNode_DropAllTables,
                                                          R.drawable.v0_ic_menu__debug,
                                                          activity.getString(R.string.V4_DebugMenuItem_DropAllTables));
            MenuNode resetMenuNode = new MenuNode(MenuNode_Reset,
                                                  R.drawable.v0_ic_menu__debug,
                                                  activity.getString(R.string.V4_DebugMenuItem_Reset));
            MenuNode showPossibleDialogsMenuNode = new MenuNode(MenuNode_ShowPossibleDialogs,
                                                                R.drawable.v0_ic_menu__debug,
                                                                activity.getString(R.string.V4_DebugMenuItem_ShowPossibleDialogs));
            MenuNode showNotificationsMenuNode = new MenuNode(MenuNode_ShowNotifications,
                                                              R.drawable.v0_ic_menu__debug,
                                                              activity.getString(R.string.V4_DebugMenuItem_ShowNotifications));
            MenuNode insertServiceRecordsMenuNode = new MenuNode(MenuNode_ScanAllServices,
                                                                 R.drawable.v0_ic_menu__debug,
                                                                 activity.getString(R.string.V4_DebugMenuItem_ScanAllServices));
            MenuNode deleteServiceRecordsMenuNode = new MenuNode(MenuNode_DeleteAllAccounts,
                                                                 R.drawable.v0_ic_menu__debug,
                                                                 activity.getString(R.string.V4_DebugMenuItem_DeleteAllServices));
            MenuNode testDebugLock = new MenuNode(MenuNode_TestQueries, R.drawable.v0_ic_menu__debug, activity.getString(R.string.V4_DebugMenuItem_TestLock));
            MenuNode fixerMenuNode = new MenuNode(MenuNode_TestTaskEnded,
                                                  R.drawable.v0_ic_menu__debug,
                                                  activity.getString(R.string.V4_DebugMenuItem_TestTaskEnded));
            MenuNode startFullscreenMenuNode = new MenuNode(MenuNode_ShowScanAnim,
                                                            R.drawable.v0_ic_menu__debug,
                                                            activity.getString(R.string.V4_DebugMenuItem_ShowScanAnim));
            MenuNode startDvivoAnimMenuNode = new MenuNode(MenuNode_ShowScanAnimDvivo,
                                                           R.drawable.v0_ic_menu__debug,
                                                           activity.getString(R.string.V4_DebugMenuItem_ShowScanAnimDvivo));
            MenuNode cancelDebugMenuNode = new MenuNode(MenuNode_CancelDebug,
                                                        R.drawable.v0_ic_menu__debug,
                                                        activity.getString(R.string.V4_DebugMenuItem_CancelDebug));
            MenuNode logoutFacebookMenuNode = new MenuNode(MenuNode_LogoutFacebook,
                                                           R.drawable.v0_ic_menu__debug,
                                                           activity.getString(R.string.V4_DebugMenuItem_LogoutFacebook));
            MenuNode bombLogcat = new MenuNode(MenuNode_BombLogcat, R.drawable.v0_ic_menu__debug, activity.getString(R.string.V4_DebugMenuItem_BombLogcat));
            MenuNode changeSettings = new MenuNode(MenuNode_AppSettings,
                                                   R.drawable.v0_ic_menu__debug,
                                                   activity.getString(R.string.V4_DebugMenuItem_AppSettings));
            MenuNode sendDatabaseByHttp = new MenuNode(MenuNode_TransmitData,
                                                       R.drawable.v0_ic_menu__debug,
                                                       activity.getString(R.string.V4_DebugMenuItem_TransmitData));
            MenuNode scanAppServicesMenuNode = new MenuNode(MenuNode_Analyzer,
                                                            R.drawable.v0_ic_menu__debug,
                                                            activity.getString(R.string.V4_DebugMenuItem_AppAnalyzer));
            MenuNode crowdsourceApksMenuNode = new MenuNode(MenuNode_Apks,
                                                            R.drawable.v0_ic_menu__debug,
                                                            activity.getString(R.string.V4_DebugMenuItem_CrowdsourceApks));
            MenuNode enableDisableToastsMenuNode = new MenuNode(MenuNode_Toasts,
                                                                R.drawable.v0_ic_menu__debug,
                                                                activity.getString(R.string.V4_DebugMenuItem_Toasts));
            // This label is built once with the flag's value at menu creation, so it does not
            // follow the MenuNode_BranchTestMode toggle. The GCM, paid-user and toast nodes use
            // DynamicStringResolver to stay current.
            MenuNode branchTestModeMenuNode = new MenuNode(MenuNode_BranchTestMode,
                                                           R.drawable.v0_ic_menu__debug,
                                                           activity.getString(R.string.V4_DebugMenuItem_BranchTestMode) + preferencesManager.debugUseBranchTestMode.get());
            MenuNode urlReplacementMenuNode1 = new MenuNode(MenuNode_DebugReplaceInUrl1,
                                                            R.drawable.v0_ic_menu__debug,
                                                            activity.getString(R.string.V4_DebugMenuItem_ReplaceInURL) + " 1");
            MenuNode urlReplacementMenuNode2 = new MenuNode(MenuNode_DebugReplaceInUrl2,
                                                            R.drawable.v0_ic_menu__debug,
                                                            activity.getString(R.string.V4_DebugMenuItem_ReplaceInURL) + " 2");
            MenuNode urlReplacementMenuNode3 = new MenuNode(MenuNode_DebugReplaceInUrl3,
                                                            R.drawable.v0_ic_menu__debug,
                                                            activity.getString(R.string.V4_DebugMenuItem_ReplaceInURL) + " 3");
            // Resolved when displayed, so the label reflects debugGCMFlag after MenuNode_DebugIncomingGCM sets it.
            MenuNode enableDebugGCMMenuNode = new MenuNode(MenuNode_DebugIncomingGCM, R.drawable.v0_ic_menu__debug, new DynamicStringResolver() {
                @Override
                public String resolveString() {
                    return activity.getString(R.string.V4_DebugMenuItem_DebugGCM) + ": " + preferencesManager.debugGCMFlag.get();
                }
            });
            MenuNode sendLink = new MenuNode(MenuNode_SendLinkData, R.drawable.v0_ic_menu__debug, "Send Link Data");

            // Subscription debug
            MenuNode isPaidUser = new MenuNode(404,
                                               R.drawable.v0_ic_menu__debug,
                                               activity.getString(R.string.V4_DebugMenuItem_CheckIfPaidUser));

            // 404 and 405, like 401 and 402 below, are raw ids matched by the listener's numeric
            // cases. A new node must not reuse them, or it would run those cases.
            MenuNode consumeActiveProduct = new MenuNode(405,
                                                         R.drawable.v0_ic_menu__debug,
                                                         activity.getString(R.string.V4_DebugMenuItem_ConsumeActiveSubscription));

            // The label switches between enable and disable to match the forced state, read when
            // the label is displayed.
            MenuNode toggleDebugPaidUser = new MenuNode(401, R.drawable.v0_ic_menu__debug, new DynamicStringResolver() {
                @Override
                public String resolveString() {
                    return DebugSubscriptionProvider.instance().isDebugForceSubscribed() ? "Disable debug paid user" : "Enable debug paid user";
                }
            });

            MenuNode clearGeneralPartner = new MenuNode(402, R.drawable.v0_ic_menu__debug, "Clear general partner");

            // The label reads the same "showDebugToasts" key that the MenuNode_ShowDebugToasts
            // case toggles.
            MenuNode showDebugToastsMenuNode = new MenuNode(MenuNode_ShowDebugToasts, R.drawable.v0_ic_menu__debug, new DynamicStringResolver() {
                @Override
                public String resolveString() {
                    return getShowDebugToasts(activity).get() ? "Hide debug toasts" : "Show debug toasts";
                }
            });

            // The full settings group has 12 nodes, in display order.
            BaseMenuNode[] debugSettingsGroup = new BaseMenuNode[]{changeSettings,
                                                                   sendDatabaseByHttp,
                                                                   sendLogsWithShareMenuNode,
                                                                   sendLink,
                                                                   debugEnviornmentMenuNode,
                                                                   urlReplacementMenuNode1,
                                                                   urlReplacementMenuNode2,
                                                                   urlReplacementMenuNode3,
                                                                   branchTestModeMenuNode,
                                                                   enableDebugGCMMenuNode,
                                                                   cancelDebugMenuNode,
                                                                   resetMenuNode};
            MiniCyImpl.Certificate certificate = MiniCyBuilder.getInstance().getCertificate();
            // With a staging certificate the settings group is cut to its first five nodes: app
            // settings, HTTP upload, email logs, send link and environment.
            if (certificate == MP4Certificate.Staging) {
                debugSettingsGroup = new BaseMenuNode[]{changeSettings, sendDatabaseByHttp, sendLogsWithShareMenuNode, sendLink, debugEnviornmentMenuNode};
            }
            // Actions group of 10 nodes; it is shown only when isDebug is true.
            BaseMenuNode[] debugActionsGroup = new BaseMenuNode[]{testDebugLock,
                                                                  fixerMenuNode,
                                                                  showNotificationsMenuNode,
                                                                  showPossibleDialogsMenuNode,
                                                                  enableDisableToastsMenuNode,
                                                                  scanAppServicesMenuNode,
                                                                  crowdsourceApksMenuNode,
                                                                  startFullscreenMenuNode,
                                                                  startDvivoAnimMenuNode,
                                                                  bombLogcat};
            // States group of 10 nodes, also shown only when isDebug is true.
            BaseMenuNode[] debugStatesGroup = new BaseMenuNode[]{showDebugToastsMenuNode,
                                                                 toggleDebugPaidUser,
                                                                 clearGeneralPartner,
                                                                 isPaidUser,
                                                                 consumeActiveProduct,
                                                                 logoutFacebookMenuNode,
                                                                 dropTablesMenuNode,
                                                                 dropAllTablesMenuNode,
                                                                 insertServiceRecordsMenuNode,
                                                                 deleteServiceRecordsMenuNode};


            // Stays empty if the package lookup fails, so the header still builds, just without
            // the version text.
            String buildVersionName = "";
            try {
                buildVersionName = activity.getString(R.string.V4_DebugString_Version) + " " + activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                                                                                                                                           0).versionName;
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            V4_PreferencesManager pm = preferencesManager;
            // currentEnvironment was checked for null at the top, so getPrettyName is not reached
            // with null here.
            String readableEnvironment = pm.currentEnvironment.get().getPrettyName();
            Long timestamp = pm.installTimestamp.get();
            // Elapsed time since install, in ms, formatted with "dd:hh:mm:ss"; for example,
            // 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second.
            String amountInstalledString = TimeUtils.getDurationAsString("dd:hh:mm:ss", System.currentTimeMillis() - timestamp);
            // The header's first line is the version code in parentheses plus the version text.
            // Following lines hold the environment name (after a leading space), the folder type
            // and the install duration.
            String header = "(" + MiniCyBuilder.getInstance().getVersionCode() + ") " +
                                    buildVersionName + "\n " + readableEnvironment + "\n" +
                    activity.getManager(UtilsManager.class).getFolderType() + "\n" + amountInstalledString;
            MenuSection menuSection = new MenuSection(header);

            // All three groups share the MenuGroup_Debug id and the selection listener; they
            // differ only in title and nodes.
            MenuGroup debugSettingsMenuGroup = new MenuGroup(MenuGroup_Debug,
                                                             R.drawable.v0_ic_menu__debug,
                                                             activity.getString(R.string.DebugMenuGroup_DebugSettings),
                                                             menuNodeSelectedListener,
                                                             debugSettingsGroup);
            MenuGroup debugActionsMenuGroup = new MenuGroup(MenuGroup_Debug,
                                                            R.drawable.v0_ic_menu__debug,
                                                            activity.getString(R.string.DebugMenuGroup_DebugActions),
                                                            menuNodeSelectedListener,
                                                            debugActionsGroup);
            MenuGroup debugStatesMenuGroup = new MenuGroup(MenuGroup_Debug,
                                                           R.drawable.v0_ic_menu__debug,
                                                           activity.getString(R.string.DebugMenuGroup_DebugStates),
                                                           menuNodeSelectedListener,
                                                           debugStatesGroup);
            // isDebug is checked first, so a debug build shows every group even with a staging
            // certificate. In that case the settings group has already been trimmed to five nodes.
            if (MiniCyBuilder.getInstance().isDebug()) {
                return new BaseMenuNode[]{menuSection, debugSettingsMenuGroup, debugActionsMenuGroup, debugStatesMenuGroup};
            } else if (certificate == MP4Certificate.Staging) {
                return new BaseMenuNode[]{menuSection, debugSettingsMenuGroup};
            } else {
                return new BaseMenuNode[]{};
            }
        }
    }

    /**
     * Each call wraps a new BooleanPreference for the key "showDebugToasts" (default true, Debug
     * type), so the toggle and the label resolver work on the same key through separate objects.
     * The activity is cast to BaseActivity, so it must be one.
     */
    public static PreferencesManager.BooleanPreference getShowDebugToasts(final Activity activity) {
        BaseActivity baseActivity = (BaseActivity) activity;
        V4_PreferencesManager pm = baseActivity.getManager(V4_PreferencesManager.class);
        return pm.new BooleanPreference("showDebugToasts", true, V4_PreferencesManager.PreferencesType.Debug);
    }

    /**
     * Builds a fresh zip in the output folder and returns it. The zip holds the database file
     * "new-mypermissions.db" followed by every file returned by the log writer's zipAllLogs.
     * Earlier folder contents are deleted first, and an IOException is thrown if the zip cannot be
     * created.
     */
    public static File archiveLogFiles(final BaseActivity activity) throws IOException {
        // The pattern gives names like Android-Debug-Data-yyyy-MM-dd-HH:mm:ss.zip, which contain
        // colons. SimpleDateFormat uses the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String formattedDate = formatter.format(new Date());

        File cacheDir = new File(activity.getExternalCacheDir(), ArchiveOutputFolder);
        // Deleting before mkdirs leaves only the archive made now in the folder.
        Tools.delete(cacheDir);
        cacheDir.mkdirs();
        // The child path starts with "/", which File(File, String) resolves against cacheDir, so
        // the zip is placed inside the output folder.
        File outputFile = new File(cacheDir, "/Android-Debug-Data" + "-" + formattedDate + ".zip");
        // createNewFile returns false when the file already exists; that case is turned into an
        // IOException naming the full path.
        if (!outputFile.createNewFile()) {
            throw new IOException("Cannot create file: " + outputFile.getAbsolutePath());
        }

        File database = activity.getDatabasePath("new-mypermissions.db");
        // The application helper is cast to MyPermissionsApplicationHelper to reach its log
        // writer, which zips the logs and returns the resulting files.
        File[] logFiles = ((MyPermissionsApplicationHelper) BaseApplicationHelper.getInstance()).getLogWriter().zipAllLogs();
        List<File> allFiles = new ArrayList<>();
        allFiles.add(database);
        allFiles.addAll(Arrays.asList(logFiles));
        File[] zippedFiles = Tools.toArray(allFiles, File.class);
        // The database comes first in the archive, followed by the log files in the order
        // returned.
        Tools.archive(outputFile, zippedFiles);
        return outputFile;
    }

    /**
     * Empties the app's internal cache directory and recreates it. The logged figure is
     * File.getTotalSpace, which reports the size of the partition holding that directory, divided
     * by 1048576; for example, 2,147,483,648 bytes logs 2048MB.
     */
    private static void clearAppCache(final BaseActivity activity) throws IOException {
        Log.d(TAG, "cache size:" + (activity.getCacheDir().getTotalSpace() / 1048576) + "MB");
        Tools.delete(activity.getCacheDir());
        Tools.mkdir(activity.getCacheDir());
    }

    /**
     * In debug builds only, starts a HandlerThread named "bomb_logcat". Its runnable logs 10,000
     * numbered lines between two timestamped lines, then reposts itself after 5000 ms.
     */
    private static void testBombLogcat() {
        if (!DebugLevelManager.instance().isDebugBuild()) {
            return;
        }
        // Each selection starts another thread with its own repeating loop, and nothing in this
        // file quits them.
        HandlerThread logcatBombThread = new HandlerThread("bomb_logcat");
        logcatBombThread.start();
        final Handler bombHandler = new Handler(logcatBombThread.getLooper());
        bombHandler.post(new Runnable() {
            @Override
            public void run() {
                MPRLog.d(TAG, "Bombing logcat, timestamp " + new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date()));
                for (int i = 0; i < 10000; i++) {
                    MPRLog.d(TAG, "This is line number " + i);
                }
                MPRLog.d(TAG, "Finished bombing logcat, timestamp " + new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date()));
                // this is the same Runnable, so each repost repeats the whole burst while the
                // thread runs.
                bombHandler.postDelayed(this, 5000L);
            }
        });
    }

    /**
     * Builds the accounts in memory only; the caller decides where to save them. isLoggedIn and
     * hasScanned are applied to every account.
     */
    private static List<DB_Account> createAllServiceAccountsList(boolean isLoggedIn, final boolean hasScanned) {
        List<DB_Account> accountsList = new ArrayList<>();
        // The service list comes from ApplicationType.AllServices_Debug, so adding a service there
        // adds an account here.
        ServiceType[] supportedServices = ApplicationType.AllServices_Debug.getSupportedServices();
        for (ServiceType supportedService : supportedServices) {
            // One account per service supported by AllServices_Debug, all with the same e-mail and
            // the service's key. All are logged in and scanned as of now when called as in
            // MenuNode_ScanAllServices.
            DB_Account account = new DB_Account("test.account@mail.example", supportedService.getKey());
            account.setIsLoggedIn(isLoggedIn);
            account.setHasScanned(hasScanned);
            account.setNiceName("Test Account");
            account.setIcon(new DB_Icon("http://i.imgur.com/WoVgYhX.jpg"));
            account.setLastPermissionsScanned(new Date().getTime());
            accountsList.add(account);
        }
        return accountsList;
    }

    /**
     * Uploads fileToSend to a server chosen from the Developer values. Any non-Custom developer
     * uses its urlPrefix. Custom opens FragmentV0_IpInsert in DialogFrame and builds the base URL
     * from the entered text with port 11225.
     */
    public static void buildSendFileToDevDialog(final BaseActivity activity, final File fileToSend, final String group, final String targetFileName) {
        final Processor<String> dropDatabaseProcessor = new Processor<String>() {
            @Override
            public void process(final String baseUrl) {
                try {
                    HttpRequest request = new HttpRequest();
                    // The target file name is URL-encoded as UTF-8, but group is appended
                    // unchanged. For example, the name "a b:c.zip" becomes "a+b%3Ac.zip", so
                    // colons from archive names arrive as %3A.
                    request.setUrl(baseUrl + "/upload?group=" + group + "&file=" + URLEncoder.encode(targetFileName, "UTF-8"));
                    // The body streams the file through a FileInputStream opened here. A missing
                    // file throws before the request is sent, and the catch below prints it.
                    request.setBody(new FileInputStream(fileToSend));
                    // The response body is read as a String and shown with toastDebug; on error,
                    // the toast shows the response code.
                    activity.getManager(HttpManager.class).executeRequestAsync(request, new HttpResponseListener<String>(String.class) {
                        @Override
                        public void onRequestCompleted(final String result) {
                            activity.toastDebug(result);
                        }

                        @Override
                        public void onError(final HttpRequest request) {
                            activity.toastDebug("failed to transmit database:" + request.getResponseCode());
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Produces a title such as "Send 'Android-Debug-Data-...zip' to: ", one row per Developer
        // value.
        buildSubMenuDialog(activity, "Send '" + targetFileName + "' to: ", new Processor<Developer>() {
            @Override
            public void process(final Developer developer) {
                if (developer != Developer.Custom) {
                    dropDatabaseProcessor.process(developer.urlPrefix);
                } else {
                    activity.getFragmentController().replaceFragment(new FragmentV0_IpInsert(new Processor<String>() {
                        @Override
                        public void process(final String ip) {
                            dropDatabaseProcessor.process("http://" + ip + ":" + "11225");
                        }
                    }), R.id.DialogFrame, true, null);
                }
            }
        }, RendererV0_Developer.class, Developer.values());
    }

    /**
     * Drops and recreates each cache table in array order, on the calling thread; an empty array
     * does nothing.
     */
    private static void dropAllTables(final V4_StorageManager.IDBMemCache[] cachesValues) {
        for (V4_StorageManager.IDBMemCache cachesValue : cachesValues) {
            cachesValue.dropTable();
            cachesValue.createTable();
        }
    }

    /**
     * Runs in this order: cancel notifications, clear the preference cache, create a new UUID,
     * drop all tables, empty the cache directory, then restart. A cache-clearing IOException is
     * printed and the restart still happens.
     */
    private static void reset(BaseActivity activity, V4_StorageManager.IDBMemCache[] cachesValues) {
        activity.getManager(V4_NotificationManager.class).cancelAllNotifications();
        activity.getManager(V4_PreferencesManager.class).clearCache();
        activity.getManager(V4_PreferencesManager.class).DEBUG_createUUID();
        DebugUtils.dropAllTables(cachesValues);
        try {
            DebugUtils.clearAppCache(activity);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        DebugUtils.restartApplication(activity);
    }

    /**
     * Restarts the activity and queues an action for MiniCyBuilder to run against an activity.
     * That action opens the environments dialog when DataLoader.promptForEnvironment returns true.
     */
    private static void restartApplication(final BaseActivity activity) {
        activity.restart();
        MiniCyBuilder.getInstance().postActivityAction(new ActivityStackAction() {
            @Override
            public void execute(final BaseActivity finalActivity) {
                // The check uses the activity passed to the action rather than the one this method
                // received.
                if (finalActivity.getManager(DataLoader.class).promptForEnvironment()) {
                    finalActivity.getManager(V4_DialogsManager.class).openEnvironmentsDialog();
                }
            }
        });
    }

    /**
     * List dialog that shows each element's toString in the one-liner layout; a click passes the
     * adapter's item at that row to toProcess. The title gets a trailing colon, so "Drop Table"
     * shows as "Drop Table:".
     */
    public static <Type> void buildActionDialog(final BaseActivity activity, String title, final Type[] cachesValues, final Processor<Type> toProcess) {
        AlertDialog.Builder miniCyAlertBuilder = new AlertDialog.Builder(activity);
        miniCyAlertBuilder.setIcon(R.drawable.v0_ic_menu__debug);
        miniCyAlertBuilder.setTitle(title + ":");
        final ArrayAdapter<Type> arrayAdapter = new ArrayAdapter<Type>(activity, -1) {
            @NonNull
            @Override
            public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
                View savedView = convertView;
                if (savedView == null) {
                    // Rows inflate v0_node__one_liner without a parent and reuse convertView when
                    // one is given. The layout must contain a TextView with id Value.
                    savedView = LayoutInflater.from(activity).inflate(R.layout.v0_node__one_liner, null);
                }
                Type itemAtPosition = getItem(position);
                TextView textView = (TextView) savedView.findViewById(R.id.Value);
                // A null element would throw here, so the array must hold no nulls.
                textView.setText(itemAtPosition.toString());
                return savedView;
            }
        };
        for (Type cachesValue : cachesValues) {
            arrayAdapter.add(cachesValue);
        }
        miniCyAlertBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface miniCyAlertDialog, final int which) {
                // The item is taken from the adapter, which holds the array's elements in array
                // order.
                Type item = arrayAdapter.getItem(which);
                toProcess.process(item);
            }
        });
        miniCyAlertBuilder.show();
    }

    /**
     * Picks count accounts from the all-accounts model once it reports data, and passes the array
     * to listener. The listener runs inside onDataChanged on whatever thread the model reports on;
     * it is not reposted.
     */
    public static void getRandomAccount(final BaseActivity activity, final int count, final Processor<DB_Account[]> listener) {
        final CursorDataModel model = activity.getManager(V4_StorageManager.class).getAllAccountsDataModel();
        model.addListener(new IDataModelListener() {
            @Override
            public void onDataChanged() {
                // Removing itself first means later data changes do not trigger another pick.
                model.removeListener(this);
                final DB_Account[] account = new DB_Account[count];
                // Each slot is drawn separately from the model's count, so the same account can
                // fill several slots.
                for (int i = 0; i < count; i++) {
                    final int randomNumber = Tools.getRandomNumber(model.getCount());
                    account[i] = (DB_Account) model.getItemByIndex(randomNumber);
                }
                listener.process(account);
            }

            @Override
            public void onItemStateChanged(final int mapRowIndex) { }
        });
    }

    /**
     * Convenience overload with no service filter; it passes null as serviceType.
     */
    public static void getRandomApps(final BaseActivity activity, final int count, final OnRandomAppsSelectedListener listener) {
        getRandomApps(activity, count, null, listener);
    }

    /**
     * Opens an apps cursor model, filtered to one service when serviceType is given. After its
     * first data report it picks count apps by random index and posts listener.onRandomAppSelected
     * with them to the storage manager's background.
     */
    public static void getRandomApps(final BaseActivity activity, final int count, final ServiceType serviceType, final OnRandomAppsSelectedListener listener) {
        // A given service is wrapped in a one-element array; with no service, null itself reaches
        // setServices.
        final CursorDataModel model = activity.getManager(V4_StorageManager.class).getAppsCursorModel(new DB_AppQueryBuilder().setServices(serviceType != null ?
                                                                                                                                                  new ServiceType[]{serviceType} :
                                                                                                                                                  null));
        // Nothing is picked until the model reports data. The listener removes itself on the
        // first report, so it picks only once.
        model.addListener(new IDataModelListener() {
            @Override
            public void onDataChanged() {
                model.removeListener(this);
                final DB_App[] calculatedApps = new DB_App[count];
                // Each slot is drawn separately, so the same app can appear more than once in the
                // array.
                for (int i = 0; i < count; i++) {
                    final int randomNumber = Tools.getRandomNumber(model.getCount());
                    calculatedApps[i] = (DB_App) model.getItemByIndex(randomNumber);
                }
                // The callback is reposted to the storage background. Listeners that touch views
                // must post back to the UI, as the Dialog_ToolbarExplained case and
                // unsafeSingleApp do.
                activity.getManager(V4_StorageManager.class).postOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRandomAppSelected(calculatedApps);
                    }
                });
            }

            @Override
            public void onItemStateChanged(final int mapRowIndex) { }
        });
    }
}
