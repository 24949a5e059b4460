package com.renlatec.old.mypermissions.v4;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.core.MyPermissionsApplicationHelper;
import com.renlatec.old.mypermissions.managers.DataLoader;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.ui.MiniCyBuilder;
import com.renlatec.old.mypermissions.v4.activities.MP4Activity;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/** Steps the old MyPermissions screen tests share: the engine on loopback, a connected service, waiting. */
final class OldV4TestSupport {

    static BackendServer server;

    private OldV4TestSupport() {
    }

    static <T extends BaseManager> T manager(Class<T> type) {
        return BaseApplicationHelper.getInstance().getManager(type);
    }

    /** The engine that the Application started, pointed at this machine's server, with its service list loaded. */
    static void startEngine() throws Exception {
        server = BackendServer.start();
        server.pointAppAtServer();
        if (MiniCyBuilder.getInstance() == null || MiniCyBuilder.getInstance().getApplication() != RuntimeEnvironment.getApplication()) {
            java.lang.reflect.Field instance = MiniCyBuilder.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            new MyPermissionsApplicationHelper().onCreateCalled(RuntimeEnvironment.getApplication());
        }
        V4_PreferencesManager prefs = manager(V4_PreferencesManager.class);
        manager(DataLoader.class).loadData();
        await("the service list", () -> prefs.bridgeScriptUrl.get() != null && prefs.bridgeScriptUrl.get().startsWith(server.baseUrl()));
    }

    /** The reports the engine's server received. */
    static String reports() {
        java.util.List<?> all;
        try {
            java.lang.reflect.Field field = BackendServer.class.getDeclaredField("ENDPOINTS");
            field.setAccessible(true);
            all = (java.util.List<?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (Object endpoints : all) {
            if (endpoints instanceof backend.MyPermissionsEndpoints) {
                return ((backend.MyPermissionsEndpoints) endpoints).reports().toString();
            }
        }
        return "";
    }

    /** The first device scan already ran, so the screen opens on the app list. */
    static void deviceScanned() {
        DB_Account android = new DB_Account("", ServiceType.Android.getKey());
        android.setHasScanned(true);
        android.setIsLoggedIn(true);
        manager(V4_StorageManager.class).insertOrUpdateAccountById(android);
    }

    /** The user signed in to the service on its login page earlier, and its apps were scanned. */
    static void connected(String service, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "mp/services/" + service + "/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("email=alex%40mail.example&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String session;
        try (InputStream in = connection.getInputStream()) {
            Matcher matcher = Pattern.compile("data-session=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            session = matcher.find() ? matcher.group(1) : null;
        }
        manager(V4_PreferencesManager.class).new StringPreference("session-" + service + "__Cookie", null, V4_PreferencesManager.PreferencesType.Scripts).set(session);
        AtomicBoolean done = new AtomicBoolean();
        manager(ScriptManager.class).scanServices(new BridgeListenerImpl() {
            @Override
            public void onScanCompleted() {
                done.set(true);
            }
        }, new ScriptManager.DB_AccountUniqueId(ServiceType.getServiceTypeByKey(service), ""));
        await("the " + service + " scan", done::get);
    }

    static MP4Activity openMainScreen() {
        MP4Activity activity = Robolectric.buildActivity(MP4Activity.class).setup().get();
        await("the launch flow", () -> screen(activity) != null && !(screen(activity) instanceof com.renlatec.old.mypermissions.v4.ui.splash.FragmentV4_SplashScreen));
        return activity;
    }

    /** The screen shown in the activity's main frame. */
    static Fragment screen(MP4Activity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.RootFrame);
    }

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The row of the list that shows the text. */
    static View row(RecyclerView list, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findByText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static View findByText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (the engine works on its own threads). */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
