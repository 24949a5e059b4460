package com.renlatec.mypermissions;

import static com.renlatec.mypermissions.MyPermissionsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renlatec.mypermissions.views.activities.MyPermissionsMainAppListActivity;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.taskManager.OnlineBaseScanTask;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AccountQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rules the MyPermissions screens rest on: scan outcomes, an expired login, and what the store keeps. */
@RunWith(RobolectricTestRunner.class)
public class MyPermissionsEngineTest {

    @Before
    public void setUp() throws Exception {
        startEngine();
        batteryFull();
    }

    private static List<TaskSchedulerManager.TaskEventType> taskEvents() {
        List<TaskSchedulerManager.TaskEventType> events = new ArrayList<>();
        manager(TaskSchedulerManager.class).getTaskEventObservable().subscribe(event -> {
            java.lang.reflect.Field type = event.getClass().getDeclaredField("type");
            type.setAccessible(true);
            events.add((TaskSchedulerManager.TaskEventType) type.get(event));
        });
        return events;
    }

    // A background scan with no connected service ends (as canceled) instead of never reporting.
    @Test
    public void scanWithNoAccountsReportsItsEnd() {
        List<TaskSchedulerManager.TaskEventType> events = taskEvents();
        manager(TaskSchedulerManager.class).executeTask(new OnlineBaseScanTask());
        await("the scan's end", () -> !events.isEmpty());
        assertEquals(TaskSchedulerManager.TaskEventType.CANCELLED, events.get(0));
    }

    // A session the service no longer accepts: the account is logged out, the user is told, and the
    // notification opens the app list, which offers the login.
    @Test
    public void expiredLoginIsNotifiedAndOpensTheList() throws Exception {
        connectedFacebook();
        manager(V4_PreferencesManager.class).notificationsPolicy.set(NotificationPolicy.AsItHappens);
        manager(V4_PreferencesManager.class).new StringPreference("session-facebook__Cookie", null, V4_PreferencesManager.PreferencesType.Scripts).set("expired");
        List<TaskSchedulerManager.TaskEventType> events = taskEvents();

        manager(TaskSchedulerManager.class).executeTask(new OnlineBaseScanTask());
        await("the scan's end", () -> events.contains(TaskSchedulerManager.TaskEventType.ENDED));

        DB_Account account = manager(V4_StorageManager.class).getAccount("1001", "facebook");
        assertFalse(account.isLoggedIn());
        assertEquals(0, manager(V4_StorageManager.class).getLoggedInServices().length);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await("the login-expired notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        notification.contentIntent.send();
        await("the app list", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyPermissionsMainAppListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(account.getDbId(), opened.getLongExtra("Key_LoginExpiredAccountDbId", -1));
    }

    // The store: an offered alternative, once installed, points back at the app it replaces; a
    // removed account takes its apps along.
    @Test
    public void storeKeepsTriggersAndDropsAppsWithTheirAccount() throws Exception {
        connectedFacebook();
        V4_StorageManager store = manager(V4_StorageManager.class);
        DB_Account account = store.getAccount("1001", "facebook");
        DB_App[] apps = store.getAllAppBy(account);
        assertEquals(3, apps.length);

        DB_App quizzy = null;
        for (DB_App app : apps) {
            if (app.getAppId().equals("quizzy")) {
                quizzy = app;
            }
        }
        assertNotNull(quizzy);
        store.addAlternativeTrigger(quizzy, "safehoroscope");
        DB_App newlyInstalled = new DB_App("safehoroscope");
        DB_App[] triggers = store.getSimilarAppTriggers(newlyInstalled);
        assertEquals(1, triggers.length);
        assertEquals("quizzy", triggers[0].getAppId());
        assertEquals(0, store.getSimilarAppTriggers(new DB_App("safe")).length);

        store.removeAccounts(store.getAccounts(new DB_AccountQueryBuilder().setServices(ServiceType.Facebook)));
        assertEquals(0, store.getAllApps().length);
        assertTrue(store.getAccounts(new DB_AccountQueryBuilder()).length == 0);
    }
}
