package com.aldefen.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.aldefen.core.manageres.FindOptimalServerRetryHandler;
import com.aldefen.core.manageres.OpenVpnManager;
import com.aldefen.core.manageres.VpnBaseManager;
import com.aldefen.core.manageres.VpnMypManager;
import com.aldefen.core.manageres.VpnPermissionsManager;
import com.aldefen.core.manageres.VpnUserManager;
import com.aldefen.core.network.VpnNetworkService;
import com.aldefen.core.preferences.VpnPrefs;
import com.aldefen.core.utils.VpnMypConstants;
import com.aldefen.core.subscription.AldeFenPaidFeatureParams;
import com.renlatec.common.subscription.model.GeneralPartnerSubscriptionProvider;
import com.renlatec.common.subscription.prefs.SubscriptionPrefs;
import com.renlatec.ui.model.RenlaTecVpnToolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import com.renlatec.common.ui.views.welcome_cards.RenlaTecWelcomeCardStackView;

/**
 * What the VPN tests share: the backend stand-in, a fresh VPN module and subscription state for
 * each test (their singletons outlive Robolectric's per-test application), the device's Wi-Fi,
 * and Android's delivery of the started VPN service.
 */
final class VpnTestSupport {

    private VpnTestSupport() {
    }

    /** Points the app at the backend stand-in and starts the VPN module as the Application does. */
    static void startVpnModule() throws Exception {
        BackendServer.start().pointAppAtServer();
        for (Class<?> singleton : new Class<?>[]{VpnBaseManager.class, OpenVpnManager.class, VpnMypManager.class,
                VpnPermissionsManager.class, VpnPrefs.class, VpnUserManager.class, VpnNetworkService.class,
                ProfileManager.class, SubscriptionPrefs.class}) {
            clearStatics(singleton);
        }
        FindOptimalServerRetryHandler.INSTANCE.init(null, null);
        VpnStatus.updateStateString("NOPROCESS", "", de.blinkt.openvpn.R.string.vpn_state_disconnected,
                ConnectionStatus.LEVEL_NOTCONNECTED);
        clearStatics(OpenVPNService.class);
        VpnMypManager.getInstance().init(new RenlaTecVpnToolbar(), VpnMypConstants.ALDEFEN_SUPPORT_EMAIL, new HashMap<>());
        idle();
    }

    /**
     * Billing answers unpaid; a test that needs the paid VPN redeems a partner code at the backend
     * stand-in (a partner subscription counts as associated with the account).
     */
    static void pay() throws InterruptedException {
        Object[] result = {null};
        backend.SubscriptionEndpoints.CODES.put("PARTNER-2024-0001", new backend.SubscriptionEndpoints.Code("generic", "Unlimited", false));
        GeneralPartnerSubscriptionProvider.instance().redeemCode("PARTNER-2024-0001")
                .subscribe(answer -> result[0] = answer, error -> result[0] = error);
        waitFor("partner code redeemed", () -> result[0] != null);
        if (!AldeFenPaidFeatureParams.getVpnAllowed()) {
            throw new AssertionError("VPN not in the plan: " + result[0]);
        }
    }

    static void joinWifi(String ssid) {
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(1);
        shadowOf(wifiManager).setConnectionInfo(info);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The user accepts the app's VPN permission dialog and Android's VPN consent if the screen asks
     * for them; Android then starts the VPN service, which reports its states. Waits for the app's
     * request (it comes after pings and backend calls on other threads).
     */
    static void deliverVpnServiceStart(FragmentActivity screen) throws InterruptedException {
        boolean[] started = {false};
        waitFor("VPN service started", () -> {
            if (screen.getSupportFragmentManager().findFragmentByTag("vpn_permissions_dialog") instanceof DialogFragment) {
                clickDialogButton(screen, "vpn_permissions_dialog", 0);
            }
            ShadowActivity.IntentForResult consent = shadowOf(screen).peekNextStartedActivityForResult();
            if (consent != null && consent.requestCode == OpenVpnManager.REQUEST_VPN_PERMISSIONS) {
                ShadowVpnService.setPrepareResult(null); // Android remembers the consent
                shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                        Activity.RESULT_OK, null);
            }
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                if (isVpnStart(intent)) {
                    Robolectric.buildService(OpenVPNService.class, intent).create().startCommand(0, 1);
                    started[0] = true;
                }
            }
            return started[0];
        });
        idle();
    }

    /** Whether the app has asked to start the VPN service (requests not yet delivered). */
    static boolean vpnServiceRequested() {
        Intent intent;
        boolean requested = false;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            requested |= isVpnStart(intent);
        }
        return requested;
    }

    /** A start of the VPN service with a profile (Robolectric also lists bound services as started). */
    private static boolean isVpnStart(Intent intent) {
        return intent.getComponent() != null && OpenVPNService.class.getName().equals(intent.getComponent().getClassName())
                && intent.hasExtra(OpenVPNService.EXTRA_PROFILE_UUID);
    }

    /** Runs the main looper until the condition holds (network calls and pings run on other threads). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for: " + what);
            }
            Thread.sleep(20);
        }
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The welcome cards of a door, as a user finishes them (result 100), if they were shown. */
    static void finishWelcomeCardsIfShown(Activity activity) {
        Intent cards = shadowOf(activity).peekNextStartedActivityForResult() != null
                ? shadowOf(activity).peekNextStartedActivityForResult().intent : null;
        if (cards != null && shadowOf(activity).peekNextStartedActivityForResult().requestCode == RenlaTecWelcomeCardStackView.REQUEST_CODE_SHOW_WELCOME_CARD) {
            shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(cards, RenlaTecWelcomeCardStackView.RESULT_CODE_START_BUTTON_CLICKED, null);
            idle();
        }
    }

    /** Clicks the button (0 = first) of the dialog shown under the tag. */
    static void clickDialogButton(FragmentActivity activity, String tag, int index) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null) {
            throw new AssertionError("No dialog " + tag);
        }
        int[] frames = {com.renlatec.common.R.id.buttonFrame1, com.renlatec.common.R.id.buttonFrame2,
                com.renlatec.common.R.id.buttonFrame3};
        View root = dialog.getDialog() != null ? dialog.getDialog().getWindow().getDecorView() : dialog.getView();
        ViewGroup frame = root.findViewById(frames[index]);
        View button = frame.getChildCount() > 0 ? frame.getChildAt(0) : frame;
        button.performClick();
        idle();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void clearStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            } else if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == long.class) {
                field.setAccessible(true);
                field.setLong(null, 0L);
            }
        }
    }
}
