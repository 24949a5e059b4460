package com.renlatec.old.mypermissions.v4;

import static com.renlatec.mypermissions.MyPermissionsTestSupport.await;
import static com.renlatec.mypermissions.MyPermissionsTestSupport.findByText;
import static com.renlatec.mypermissions.MyPermissionsTestSupport.manager;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.mypermissions.MyPermissionsTestSupport;
import com.renlatec.old.mypermissions.core.MyPermissionsApplicationHelper;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.MiniCyBuilder;
import com.renlatec.old.mypermissions.v4.activities.MP4Activity;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Steps the old MyPermissions screen tests share beside MyPermissionsTestSupport's (the same
 * engine): a fresh engine for each test's application, the main screen, its lists.
 */
final class OldV4TestSupport {

    private OldV4TestSupport() {
    }

    /** The engine that the Application started, pointed at this machine's server, with its service list loaded. */
    static void startEngine() throws Exception {
        BackendServer.start().pointAppAtServer();
        if (MiniCyBuilder.getInstance() == null || MiniCyBuilder.getInstance().getApplication() != RuntimeEnvironment.getApplication()) {
            java.lang.reflect.Field instance = MiniCyBuilder.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            new MyPermissionsApplicationHelper().onCreateCalled(RuntimeEnvironment.getApplication());
        }
        MyPermissionsTestSupport.startEngine();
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
}
