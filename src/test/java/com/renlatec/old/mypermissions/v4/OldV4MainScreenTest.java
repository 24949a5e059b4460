package com.renlatec.old.mypermissions.v4;

import static com.renlatec.mypermissions.MyPermissionsTestSupport.await;
import static com.renlatec.mypermissions.MyPermissionsTestSupport.connected;
import static com.renlatec.mypermissions.MyPermissionsTestSupport.findByText;
import static com.renlatec.mypermissions.MyPermissionsTestSupport.manager;
import static com.renlatec.old.mypermissions.v4.OldV4TestSupport.*;
import static com.renlatec.subscription.SubscriptionTestSupport.playStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.subscription.model.DebugSubscriptionProvider;
import com.renlatec.common.subscription.ui.RenlaTecBasePaywallFragment;
import com.renlatec.mypermissions.MyPermissionsTestSupport;
import com.renlatec.old.mypermissions.consts.NetworkError;
import com.renlatec.old.mypermissions.managers.dialogManager.V4_DialogsManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.v4.activities.MP4Activity;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.ui.appDetails.FragmentV4_AppDetails;
import com.renlatec.old.mypermissions.v4.ui.appDetails.FragmentV4_ReportApp;
import com.renlatec.old.mypermissions.v4.ui.listApps.FragmentV4_AppsList;
import com.renlatec.old.mypermissions.v4.ui.multiUninstall.FragmentV4_MultiUninstall;
import com.renlatec.old.mypermissions.v4.ui.serviceLogin.FragmentV4_ServiceLoginWebView;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.FragmentV4_ServicePicker;
import com.renlatec.old.mypermissions.v4.ui.servicesFilter.FragmentV4_ServiceFilter;
import com.renlatec.old.mypermissions.v4.ui.sideMenu.FragmentV4_About;
import com.renlatec.old.mypermissions.v4.ui.sideMenu.FragmentV4_Settings;
import com.renlatec.old.mypermissions.v4.ui.splash.FragmentV4_SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The old MyPermissions main screen (MP4Activity) as the debug dashboard card opens it. */
@RunWith(RobolectricTestRunner.class)
public class OldV4MainScreenTest {

    @Before
    public void setUp() throws Exception {
        startEngine();
        connected("facebook", "fb-secret-1");
    }

    @After
    public void tearDown() {
        DebugSubscriptionProvider.instance().setDebugForceSubscribed(false);
    }

    private static RecyclerView appList(MP4Activity activity) {
        return (RecyclerView) screen(activity).getView().findViewById(R.id.list_apps);
    }

    private static DB_App app(String name) {
        for (DB_App app : manager(V4_StorageManager.class).getAllApps()) {
            if (name.equals(app.getName())) {
                return app;
            }
        }
        return null;
    }

    /** Long-presses the app's row, which starts the selection, then taps the action. */
    private static void selectAndAct(MP4Activity activity, String name, int actionId) {
        assertTrue(row(appList(activity), name).performLongClick());
        await("the selection bar", () -> activity.findViewById(actionId) != null);
        activity.findViewById(actionId).performClick();
        await("the action", () -> true);
    }

    /** How many plan tabs the open paywall shows; 0 while none is open. */
    private static int paywallTabs(MP4Activity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RenlaTecBasePaywallFragment && ((DialogFragment) fragment).getDialog() != null) {
                RadioGroup tabs = ((DialogFragment) fragment).getDialog().findViewById(R.id.planTabs);
                return tabs == null ? 0 : tabs.getChildCount();
            }
        }
        return 0;
    }

    @Test
    public void startShowsTheSplashThenTheAppListOfTheConnectedService() throws Exception {
        ActivityController<MP4Activity> controller = Robolectric.buildActivity(MP4Activity.class).create().start();
        await("the splash", () -> screen(controller.get()) != null);
        assertTrue(screen(controller.get()) instanceof FragmentV4_SplashScreen);

        // This product scans no device apps, so the launch goes straight to the list.
        controller.postCreate(null).resume().visible();
        await("the app list", () -> screen(controller.get()) instanceof FragmentV4_AppsList);
        assertNotNull(row(appList(controller.get()), "Quizzy"));
        assertNotNull(row(appList(controller.get()), "EventHub"));
        // The empty-list text stays hidden with its wrapper while the list has apps.
        assertFalse(controller.get().findViewById(R.id.Label_NoApps).isShown());

        // A failed load's retry dialog says what happened and keeps the debug button out of this build.
        manager(V4_DialogsManager.class).showNetworkErrorDialog(NetworkError.ConnectionError, (button, dialog) -> { });
        await("the retry dialog", () -> controller.get().findViewById(R.id.ButtonDialog_Dev) != null);
        assertEquals("Cannot reach the server", ((TextView) controller.get().findViewById(R.id.Label_Title)).getText().toString());
        assertFalse(controller.get().findViewById(R.id.ButtonDialog_Dev).isShown());

        // "Scan online services" lists the services to connect by name.
        controller.get().findViewById(R.id.ScanOnlineServices).performClick();
        await("the service picker", () -> screen(controller.get()) instanceof FragmentV4_ServicePicker);
        View google = row((RecyclerView) screen(controller.get()).getView().findViewById(R.id.list_social_apps), "Protect my Google account");
        assertNotNull(google);

        // Its sign-in page hands the session over; the scan screen runs and ends on the list with the service's apps.
        google.performClick();
        await("the sign-in page", () -> screen(controller.get()) instanceof FragmentV4_ServiceLoginWebView);
        MyPermissionsTestSupport.signInOnPage(controller.get().findViewById(R.id.webPage), "google", "gg-secret-1");
        // The login check and the scan screen's steps are posted with delays: the clock moves on while waiting.
        await("the list with the service's apps", () -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return screen(controller.get()) instanceof FragmentV4_AppsList && row(appList(controller.get()), "MailSorter") != null;
        });

        // Recreated, as on turning the device, the screen comes back on the list instead of the splash.
        controller.recreate();
        await("the list after recreation", () -> screen(controller.get()) instanceof FragmentV4_AppsList);
    }

    @Test
    public void appListTrustsSelectedAppsAndListsThemUnderTrusted() {
        MP4Activity activity = openMainScreen();
        selectAndAct(activity, "Quizzy", R.id.MenuItem_Trust);

        assertTrue(app("Quizzy").isTrusted());
        await("the list without it", () -> row(appList(activity), "Quizzy") == null);

        shadowOf(activity).clickMenuItem(R.id.MenuItem_TrustedAppsList);
        await("the trusted list", () -> row(appList(activity), "Quizzy") != null);
        assertNull(row(appList(activity), "EventHub"));

        selectAndAct(activity, "Quizzy", R.id.MenuItem_Distrust);
        assertFalse(app("Quizzy").isTrusted());
    }

    @Test
    public void uninstallOfOnlineAppsWaitsForThePlanThenRevokesOnTheService() throws Exception {
        MP4Activity activity = openMainScreen();
        selectAndAct(activity, "PhotoFun", R.id.MenuItem_Uninstall);
        // Not paid: the plan's limit dialog, and nothing is revoked.
        await("the limit dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("UNINSTALL_LIMIT_DIALOG_TAG") != null);
        assertFalse(manager(V4_RuntimeManager.class).isMultiRevokeInProgress());

        DebugSubscriptionProvider.instance().setDebugForceSubscribed(true);
        MP4Activity paid = openMainScreen();
        selectAndAct(paid, "PhotoFun", R.id.MenuItem_Uninstall);
        await("the uninstall dialog", () -> paid.getSupportFragmentManager().findFragmentById(R.id.DialogFrame) instanceof FragmentV4_MultiUninstall);
        assertFalse(paid.findViewById(R.id.DebugRevokedButton).isShown());
        assertFalse(paid.findViewById(R.id.DebugRunningStateButton).isShown());
        paid.findViewById(R.id.Button_Action).performClick();
        await("the app revoked", () -> app("PhotoFun") == null);
        // The finished dialog says so and drops the progress with its wrapper.
        await("the ended dialog", () -> "App disconnected".equals(((TextView) paid.findViewById(R.id.Title)).getText().toString()));
        assertFalse(paid.findViewById(R.id.Progress).isShown());
        assertFalse(paid.findViewById(R.id.ProgressBar).isShown());
    }

    @Test
    public void filterShowsOnlyTheChosenServicesApps() throws Exception {
        connected("twitter", "tw-secret-1");
        MP4Activity activity = openMainScreen();
        assertNotNull(row(appList(activity), "Quizzy"));

        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        await("the filter button", () -> toolbar.getMenu().findItem(R.id.MenuItem_Filter) != null && toolbar.getMenu().findItem(R.id.MenuItem_Filter).isVisible());
        toolbar.getMenu().findItem(R.id.MenuItem_Filter).getActionView().performClick();
        await("the service filter", () -> activity.getSupportFragmentManager().findFragmentById(R.id.overlay_container) instanceof FragmentV4_ServiceFilter);
        RecyclerView services = (RecyclerView) activity.findViewById(R.id.list_social_apps);
        row(services, ServiceType.Twitter.getDisplayName()).performClick();

        assertEquals(ServiceType.Twitter, manager(V4_RuntimeManager.class).getFilterService());
    }

    @Test
    public void appDetailsTrustsTheAppAndReportsIt() throws Exception {
        MP4Activity activity = openMainScreen();
        row(appList(activity), "Quizzy").performClick();
        await("the app details", () -> screen(activity) instanceof FragmentV4_AppDetails);
        View details = screen(activity).getView();
        assertNotNull(findByText(details, "Quizzy"));

        details.findViewById(R.id.Button_Trust).performClick();
        assertTrue(app("Quizzy").isTrusted());
        assertEquals(View.GONE, details.findViewById(R.id.Button_Trust).getVisibility());

        details.findViewById(R.id.Button_Flag).performClick();
        await("the report screen", () -> screen(activity) instanceof FragmentV4_ReportApp);
        EditText text = activity.findViewById(R.id.EditText_Submit);
        text.setText("ok");
        shadowOf(activity).clickMenuItem(R.id.MenuItem_Send);
        await("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("at least"));

        text.setText("It posts on my wall without asking");
        shadowOf(activity).clickMenuItem(R.id.MenuItem_Send);
        await("the report on the server", () -> reports().contains("posts on my wall"));
    }

    @Test
    public void appDetailsUninstallOfAnOnlineAppGoesThroughThePlan() throws Exception {
        MP4Activity activity = openMainScreen();
        row(appList(activity), "EventHub").performClick();
        await("the app details", () -> screen(activity) instanceof FragmentV4_AppDetails);
        activity.findViewById(R.id.Button_Uninstall).performClick();
        await("the limit dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("UNINSTALL_LIMIT_DIALOG_TAG") != null);
        assertNotNull(app("EventHub"));
        // "Show plans" opens the paywall with its plan tabs on this screen's theme.
        playStore();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UNINSTALL_LIMIT_DIALOG_TAG")).getDialog().findViewById(R.id.btnShowPlans).performClick();
        await("the paywall's plans", () -> paywallTabs(activity) > 0);
    }

    @Test
    public void sideMenuRowsOpenTheirScreens() {
        MP4Activity activity = openMainScreen();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        RecyclerView menu = laidOut((RecyclerView) activity.findViewById(R.id.Recycler_MenuList));
        for (String title : new String[]{"Protect", "Privacy status", "Upgrade", "Help", "Settings", "About"}) {
            assertNotNull(title, row(menu, activity.getString(titleId(title))));
        }

        row(menu, activity.getString(R.string.V4_MenuSection_Settings)).performClick();
        await("settings", () -> screen(activity) instanceof FragmentV4_Settings);

        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        row(laidOut(menu), activity.getString(R.string.V4_MenuItem_About)).performClick();
        await("about", () -> screen(activity) instanceof FragmentV4_About);
        assertTrue(((TextView) activity.findViewById(R.id.oldv4_label_version)).getText().toString().startsWith("Version"));
    }

    private static int titleId(String title) {
        switch (title) {
            case "Protect": return R.string.V4_MenuItem_Protect;
            case "Privacy status": return R.string.V4_MenuItem_PrivacyStatus;
            case "Upgrade": return R.string.V4_MenuItem_Upgrade;
            case "Help": return R.string.V4_MenuItem_Help;
            case "Settings": return R.string.V4_MenuSection_Settings;
            default: return R.string.V4_MenuItem_About;
        }
    }
}
