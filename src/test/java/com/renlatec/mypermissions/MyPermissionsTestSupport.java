package com.renlatec.mypermissions;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.ui.BaseManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * Shared steps of the MyPermissions tests and the old MyPermissions screen tests (both run the same
 * engine): the engine pointed at the backend, service sign-in, waiting.
 */
public final class MyPermissionsTestSupport {

    static final String EMAIL = "alex@mail.example";
    static final String FACEBOOK_PASSWORD = "fb-secret-1";

    static BackendServer server;

    private MyPermissionsTestSupport() {
    }

    public static <T extends BaseManager> T manager(Class<T> type) {
        return BaseApplicationHelper.getInstance().getManager(type);
    }

    /** The Application started the engine; its server (services.json) is then this machine's. */
    public static void startEngine() throws Exception {
        server = BackendServer.start();
        server.pointAppAtServer();
        V4_PreferencesManager prefs = manager(V4_PreferencesManager.class);
        manager(com.renlatec.old.mypermissions.managers.DataLoader.class).loadData();
        await("the service list loaded", () -> prefs.bridgeScriptUrl.get() != null && prefs.bridgeScriptUrl.get().startsWith(server.baseUrl()));
    }

    /** The device has power, so a background scan may run. */
    static void batteryFull() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 90);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
    }

    /** Posts the service's login form as its page does and returns the session the page shows. */
    static String signIn(String service, String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "mp/services/" + service + "/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            Matcher matcher = Pattern.compile("data-session=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return matcher.find() ? matcher.group(1) : null;
        }
    }

    /**
     * Does on the service's login page in the engine's web view what its login script does: signs in,
     * hands the session to the app and asks it to check the login.
     */
    public static void signInOnPage(android.webkit.WebView page, String service, String password) throws Exception {
        // The engine starts the page it loads before the page's script runs.
        org.robolectric.Shadows.shadowOf(page).getWebViewClient().onPageStarted(page, org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl(), null);
        Object javaApi = org.robolectric.Shadows.shadowOf(page).getJavascriptInterface("JavaApi");
        java.lang.reflect.Method setItem = javaApi.getClass().getMethod("setItem", String.class, String.class);
        java.lang.reflect.Method startLoginCheck = javaApi.getClass().getMethod("startLoginCheckForService");
        setItem.setAccessible(true);
        startLoginCheck.setAccessible(true);
        setItem.invoke(javaApi, "session-" + service + "__Cookie", signIn(service, EMAIL, password));
        startLoginCheck.invoke(javaApi);
    }

    /** Calls the online service as the user would in its own app or site. */
    static int callService(String method, String path, String session, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Cookie", "session=" + session);
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection.getResponseCode();
    }

    /** The app ids the service lists as authorised for the signed-in account. */
    static String authorisedApps(String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "mp/services/facebook/apps").openConnection();
        connection.setRequestProperty("Cookie", "session=" + session);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The user connected the service earlier: its session is stored and its first scan is done. */
    public static String connected(String service, String password) throws Exception {
        String session = signIn(service, EMAIL, password);
        manager(V4_PreferencesManager.class).new StringPreference("session-" + service + "__Cookie", null, V4_PreferencesManager.PreferencesType.Scripts).set(session);
        AtomicBoolean done = new AtomicBoolean();
        manager(ScriptManager.class).scanServices(new BridgeListenerImpl() {
            @Override
            public void onScanCompleted() {
                done.set(true);
            }
        }, new ScriptManager.DB_AccountUniqueId(ServiceType.getServiceTypeByKey(service), ""));
        await("the " + service + " scan", done::get);
        return session;
    }

    static String connectedFacebook() throws Exception {
        return connected("facebook", FACEBOOK_PASSWORD);
    }

    /** Runs the main looper until the condition holds (the engine works on its own threads). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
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

    /** The view under this one that shows the text. */
    public static View findByText(View view, String text) {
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
}
