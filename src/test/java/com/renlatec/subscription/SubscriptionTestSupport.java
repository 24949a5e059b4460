package com.renlatec.subscription;

import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** What the subscription tests share: the store's SKUs, the backend, waiting for the app. */
public final class SubscriptionTestSupport {

    private SubscriptionTestSupport() {
    }

    /** The Play Store on the device, selling the app's products at these prices. */
    public static FakePlayStoreBilling playStore() throws Exception {
        return FakePlayStoreBilling.install(RuntimeEnvironment.getApplication())
                .sub("renlatec_v3_premium_monthly", "$2.99", 2_990_000, "P1M", "P7D")
                .sub("renlatec_v3__premium_yearly", "$23.99", 23_990_000, "P1Y", "P7D")
                .sub("renlatec_v3_monthly", "$4.99", 4_990_000, "P1M", "P7D")
                .sub("renlatec_v3_quarterly", "$11.99", 11_990_000, "P3M", null)
                .sub("renlatec_v3_yearly", "$35.99", 35_990_000, "P1Y", "P7D");
    }

    static BackendServer backend() throws Exception {
        BackendServer server = BackendServer.start();
        server.pointAppAtServer();
        return server;
    }

    /** Runs the main looper (and its clock) until the condition holds; network and billing answer on other threads. */
    static void waitFor(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : null;
    }

    static boolean shown(FragmentActivity activity, String tag) {
        DialogFragment dialog = dialog(activity, tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    static <T extends View> T view(FragmentActivity activity, String tag, int id) {
        Dialog dialog = dialog(activity, tag).getDialog();
        return dialog.findViewById(id);
    }
}
