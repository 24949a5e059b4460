package com.renlatec.mypermissions;

import static com.renlatec.mypermissions.MyPermissionsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mypermissions.core.R;
import com.renlatec.common.subscription.model.DebugSubscriptionProvider;
import com.renlatec.mypermissions.views.activities.MyPermissionsMainAppListActivity;
import com.renlatec.mypermissions.views.activities.MyPermissionsNotificationAppListActivity;
import com.renlatec.mypermissions.views.activities.MyPermissionsSelectServiceActivity;
import com.renlatec.mypermissions.views.activities.MyPermissionsServiceLoginActivity;
import com.renlatec.mypermissions.views.activities.MyPermissionsSettingsActivity;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.taskManager.OnlineBaseScanTask;
import com.renlatec.old.mypermissions.v4.activities.MP4NotificationActivity;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AccountQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The MyPermissions screens as a user runs them, against the engine's server and the online services on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MyPermissionsScreensTest {

    @Before
    public void setUp() throws Exception {
        startEngine();
    }

    @After
    public void tearDown() {
        DebugSubscriptionProvider.instance().setDebugForceSubscribed(false);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static List<String> appNames(RecyclerView list) {
        laidOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvAppName)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, String name) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvAppName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The user answers the dialog shown under the tag with its first button (the "yes"). */
    private static void clickFirstDialogButton(androidx.fragment.app.FragmentActivity activity, String tag) {
        await("dialog " + tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ((com.renlatec.common.ui.dialogs.RenlaTecDialogListener) activity).onDialogResult(tag, 0, new android.os.Bundle());
        await("click handled", () -> true);
    }

    /** Clicks the list row that holds the view. */
    private static void clickRow(RecyclerView list, View inRow) {
        View row = inRow;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        if (!row.performClick()) {
            inRow.performClick();
        }
    }

    // The apps of the connected accounts with their risk; disconnecting is paid.
    @Test
    public void appListShowsAuthorisedAppsAndDisconnectIsPaid() throws Exception {
        String session = connectedFacebook();
        try {
            appListAndPaidDisconnect(session);
        } finally {
            callService("POST", "mp/services/facebook/oauth/authorize", session, "{\"appId\":\"quizzy\"}");
        }
    }

    private void appListAndPaidDisconnect(String session) throws Exception {
        MyPermissionsMainAppListActivity activity = Robolectric.buildActivity(MyPermissionsMainAppListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvAppList);
        await("the app list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        assertEquals(List.of("Quizzy", "PhotoFun", "EventHub"), appNames(list));
        View quizzy = row(list, "Quizzy");
        assertEquals(R.drawable.ic_risk_very_high, shadowOf(((android.widget.ImageView) quizzy.findViewById(R.id.ivRiskLevel)).getDrawable()).getCreatedFromResId());

        // unpaid: the disconnect stops at the feature limit, the app keeps its access
        quizzy.findViewById(R.id.btnDisconnect).performClick();
        clickFirstDialogButton(activity, "DISCONNECT_PROMPT_TAG");
        await("the feature limit", () -> activity.getSupportFragmentManager().findFragmentByTag("UNINSTALL_LIMIT_DIALOG_TAG") != null);
        assertTrue(authorisedApps(session).contains("quizzy"));

        // paid: the engine revokes the app on the service and the list drops it
        DebugSubscriptionProvider.instance().setDebugForceSubscribed(true);
        row(list, "Quizzy").findViewById(R.id.btnDisconnect).performClick();
        clickFirstDialogButton(activity, "DISCONNECT_PROMPT_TAG");
        await("the app disconnected", () -> list.getAdapter().getItemCount() == 2);
        assertFalse(authorisedApps(session).contains("quizzy"));
    }

    // A tap connects a service (the login screen opens); a tap on a connected one disconnects it.
    @Test
    public void selectServiceConnectsAndDisconnects() throws Exception {
        connectedFacebook();
        MyPermissionsSelectServiceActivity activity = Robolectric.buildActivity(MyPermissionsSelectServiceActivity.class).setup().get();
        RecyclerView list = laidOut(activity.findViewById(R.id.rvSelectService));
        List<ServiceType> services = List.of(com.renlatec.old.mypermissions.consts.ApplicationType.getType().getSupportedServices());

        // Twitter is not connected: its row offers to connect, and a tap asks for its login
        View twitter = list.getChildAt(services.indexOf(ServiceType.Twitter));
        assertEquals(activity.getString(R.string.mypermissions_select_service_connect), ((TextView) twitter.findViewById(R.id.tvAction)).getText().toString());
        twitter.performClick();
        await("the login screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyPermissionsServiceLoginActivity.class.getName(), login.getComponent().getClassName());
        ScriptManager.LoginParams params = new Gson().fromJson(login.getStringExtra(MyPermissionsServiceLoginActivity.EXTRA_LOGIN_PARAMS), ScriptManager.LoginParams.class);
        assertEquals(server.baseUrl() + "mp/services/twitter/login", params.url);

        // Facebook is connected: a tap drops its account, its apps and its session
        View facebook = laidOut(list).getChildAt(services.indexOf(ServiceType.Facebook));
        assertEquals(activity.getString(R.string.mypermissions_select_service_disconnect), ((TextView) facebook.findViewById(R.id.tvAction)).getText().toString());
        facebook.performClick();
        await("facebook disconnected", () -> manager(V4_StorageManager.class).getAccounts(new DB_AccountQueryBuilder().setServices(ServiceType.Facebook)).length == 0);
        assertEquals(0, manager(V4_StorageManager.class).getAllApps().length);
        assertEquals(null, manager(V4_PreferencesManager.class).new StringPreference("session-facebook__Cookie", null, V4_PreferencesManager.PreferencesType.Scripts).get());
    }

    // The service's login page in the engine's web view; once signed in the service is scanned and the list opens.
    @Test
    public void serviceLoginScansTheServiceAndOpensTheList() throws Exception {
        ScriptManager.LoginParams params = new ScriptManager.LoginParams();
        params.serviceKey = "facebook";
        params.userId = "";
        params.url = server.baseUrl() + "mp/services/facebook/login";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPermissionsServiceLoginActivity.class)
                .putExtra(MyPermissionsServiceLoginActivity.EXTRA_LOGIN_PARAMS, new Gson().toJson(params));
        MyPermissionsServiceLoginActivity activity = Robolectric.buildActivity(MyPermissionsServiceLoginActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webPage);
        assertEquals(params.url, shadowOf(webView).getLastLoadedUrl());

        // A page on another site, opened from the login page, gets neither the service's cookies nor the app's store.
        android.webkit.CookieManager.getInstance().setCookie(params.url, "session=kept");
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://elsewhere.example/", null);
        Object javaApi = shadowOf(webView).getJavascriptInterface("JavaApi");
        java.lang.reflect.Method setItem = javaApi.getClass().getMethod("setItem", String.class, String.class);
        java.lang.reflect.Method fetchCookie = javaApi.getClass().getMethod("fetchCookieFromPlatform", String.class);
        setItem.setAccessible(true);
        fetchCookie.setAccessible(true);
        setItem.invoke(javaApi, "session-facebook__Cookie", "forged");
        assertEquals(null, fetchCookie.invoke(javaApi, params.url));
        assertEquals(null, manager(V4_PreferencesManager.class).new StringPreference("session-facebook__Cookie", null, V4_PreferencesManager.PreferencesType.Scripts).get());

        // The login script the page runs hands the session to the app and asks it to check the login.
        signInOnPage(webView, "facebook", FACEBOOK_PASSWORD);
        ShadowLooperRun.forward(600);

        await("the account scanned", () -> {
            DB_Account[] accounts = manager(V4_StorageManager.class).getAccounts(new DB_AccountQueryBuilder().setServices(ServiceType.Facebook));
            return accounts.length == 1 && accounts[0].hasScanned() && manager(V4_StorageManager.class).getAllAppBy(accounts[0]).length == 3;
        });
        DB_Account account = manager(V4_StorageManager.class).getAccount("1001", "facebook");
        assertTrue(account.isLoggedIn());
        assertEquals("Alex Example", account.getNiceName());
        Fragment scan = activity.getSupportFragmentManager().findFragmentById(R.id.scanDialogFrame);
        assertNotNull("the scan animation", scan);
    }

    // The notification policy is stored and the online scan rescheduled with its interval.
    @Test
    public void notificationSettingsStorePolicyAndRescheduleTheScan() {
        MyPermissionsSettingsActivity activity = Robolectric.buildActivity(MyPermissionsSettingsActivity.class).setup().get();
        RecyclerView list = laidOut(activity.findViewById(R.id.rvRadioList));
        View onceAWeek = findByText(list, activity.getString(NotificationPolicy.OnceAWeek.labelId));
        assertNotNull(onceAWeek);
        clickRow(list, onceAWeek);
        await("policy stored", () -> manager(V4_PreferencesManager.class).notificationsPolicy.get() == NotificationPolicy.OnceAWeek);

        android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        long interval = NotificationPolicy.OnceAWeek.getScanInterval(com.renlatec.old.mypermissions.ui.MiniCyBuilder.getInstance().isDebug());
        boolean scheduled = false;
        StringBuilder seen = new StringBuilder();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            long due = alarm.getTriggerAtMs() - com.renlatec.old.mypermissions.ui.BaseManager.elapsedTimeMillis();
            seen.append(due).append(' ');
            scheduled |= Math.abs(due - interval) < 60000;
        }
        assertTrue("the online scan is due after " + interval + ": " + seen, scheduled);
    }

    // A background scan finds a newly authorised app: a notification opens the list of new apps;
    // an app with safer alternatives opens the alternatives pop-up.
    @Test
    public void backgroundScanNotifiesNewAppsAndOpensTheirList() throws Exception {
        String session = connectedFacebook();
        try {
            backgroundScanFindsNewApps(session);
        } finally {
            callService("POST", "mp/services/facebook/apps/safehoroscope/revoke", session, "{}");
            callService("POST", "mp/services/facebook/apps/horoscopes/revoke", session, "{}");
        }
    }

    private void backgroundScanFindsNewApps(String session) throws Exception {
        manager(V4_PreferencesManager.class).notificationsPolicy.set(NotificationPolicy.AsItHappens);
        batteryFull();
        assertEquals(200, callService("POST", "mp/services/facebook/oauth/authorize", session, "{\"appId\":\"safehoroscope\"}"));
        assertEquals(200, callService("POST", "mp/services/facebook/oauth/authorize", session, "{\"appId\":\"horoscopes\"}"));

        // the alarm fires the scheduled online scan
        manager(TaskSchedulerManager.class).executeTask(new OnlineBaseScanTask());

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await("the new-app notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // the app with a safer alternative opens its pop-up at once
        await("the alternatives pop-up", () -> startedActivities().contains(MP4NotificationActivity.class.getName()));

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Check your connected apps", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        notification.contentIntent.send();
        await("the list of new apps", () -> startedActivities().contains(MyPermissionsNotificationAppListActivity.class.getName()));
        Intent opened = started.get(startedActivities().indexOf(MyPermissionsNotificationAppListActivity.class.getName()));
        long[] ids = opened.getLongArrayExtra("Key_AppsDBIds");
        assertNotNull(ids);
        DB_App shown = manager(V4_StorageManager.class).getAppBy(ids);
        assertEquals("safehoroscope", shown.getAppId());
    }

    private final List<Intent> started = new ArrayList<>();

    /** The activities started so far, by class name. */
    private List<String> startedActivities() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(next);
        }
        List<String> names = new ArrayList<>();
        for (Intent intent : started) {
            names.add(intent.getComponent() == null ? "" : intent.getComponent().getClassName());
        }
        return names;
    }

    /** Moves the main looper's clock (the login check is posted with a delay). */
    private static final class ShadowLooperRun {
        static void forward(long millis) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
