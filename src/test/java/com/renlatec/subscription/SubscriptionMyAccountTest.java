package com.renlatec.subscription;

import static com.renlatec.subscription.SubscriptionTestSupport.backend;
import static com.renlatec.subscription.SubscriptionTestSupport.playStore;
import static com.renlatec.subscription.SubscriptionTestSupport.shown;
import static com.renlatec.subscription.SubscriptionTestSupport.view;
import static com.renlatec.subscription.SubscriptionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProxyBillingActivity;
import com.renlatec.R;
import com.renlatec.common.subscription.google.GooglePlaySubscriptionProvider;
import com.renlatec.common.subscription.model.GeneralPartnerSubscriptionProvider;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.subscription.prefs.SubscriptionPrefs;
import com.renlatec.common.subscription.network.model.GeneralPartnerUserDetails;
import com.renlatec.common.subscription.ui.RenlaTecMyAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.SubscriptionEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(application = SubscriptionTestApplication.class)
public class SubscriptionMyAccountTest {

    /** As the settings row does for a subscribed user (DashboardLauncher.onMyAccountClicked). */
    private static RenlaTecMyAccountActivity openMyAccount() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenlaTecMyAccountActivity.class);
        return Robolectric.buildActivity(RenlaTecMyAccountActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A user who redeemed a partner code sees the plan the server names and the code. */
    @Test
    public void myAccountShowsPartnerPlanAndCode() throws Exception {
        backend();
        SubscriptionEndpoints.CODES.put("PARTNER-2024-0002", new SubscriptionEndpoints.Code("generic", "Unlimited", false));
        GeneralPartnerSubscriptionProvider.instance().redeemCode("PARTNER-2024-0002").subscribe((result, error) -> { });
        waitFor("activation dates and plan from the server", () -> RenlaTecSubscriptionManager.instance().isSubscribed()
                && !GeneralPartnerSubscriptionProvider.instance().getActivationDate().isEmpty()
                && "Unlimited".equals(SubscriptionPrefs.instance().PLAN_NAME_CACHE.get()));

        RenlaTecMyAccountActivity account = openMyAccount();
        waitFor("plan name", () -> "Unlimited".equals(text(account, R.id.subscriptionPlan)));
        assertEquals("PARTNER-2024-0002", text(account, R.id.activationCode));
        assertEquals(account.getString(R.string.renlatec_myaccount_activation_date), text(account, R.id.tvPurchaseDateTitle));
        assertEquals(GeneralPartnerSubscriptionProvider.instance().getActivationDate(), text(account, R.id.purchaseDate));
        // Plan changes are Google Play's; a partner subscription has none, and no customer details.
        assertEquals(View.GONE, account.findViewById(R.id.changePlanBtn).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.groupCustomerDetails).getVisibility());
        assertFalse(account.isFinishing());
    }

    /** The partner that needs customer details shows them, as the server holds them, once they were sent. */
    @Test
    public void partnerWithDetailsShowsCustomerDetails() throws Exception {
        backend();
        SubscriptionEndpoints.CODES.put("ESET-RU-1002", new SubscriptionEndpoints.Code("eset", "Unlimited", true));
        GeneralPartnerSubscriptionProvider partner = GeneralPartnerSubscriptionProvider.instance();
        partner.redeemCode("ESET-RU-1002").subscribe((result, error) -> { });
        waitFor("code accepted", () -> "eset".equals(partner.getPartnerName()));
        // Not paid until the details are in.
        assertFalse(RenlaTecSubscriptionManager.instance().isSubscribed());
        partner.sendUserDetails(new GeneralPartnerUserDetails("Jana Novak", "jana@example.org", "+420123456"))
                .subscribe(() -> { }, error -> { });
        waitFor("subscribed", () -> RenlaTecSubscriptionManager.instance().isSubscribed());

        RenlaTecMyAccountActivity account = openMyAccount();
        waitFor("customer details", () -> account.findViewById(R.id.groupCustomerDetails).getVisibility() == View.VISIBLE
                && text(account, R.id.tvCustomerDetailsContent).contains("jana@example.org"));
        assertEquals("Jana Novak\njana@example.org\n+420123456", text(account, R.id.tvCustomerDetailsContent));
        assertEquals("jana@example.org", SubscriptionEndpoints.USERS.get(partner.getUsername()).details.get("email").getAsString());
    }

    /** A code is used up by the first device that activates it; it leaves this user unpaid. */
    @Test
    public void codeUsedOnAnotherDeviceIsRejected() throws Exception {
        BackendServer server = backend();
        SubscriptionEndpoints.CODES.put("PARTNER-2024-0003", new SubscriptionEndpoints.Code("generic", "Premium", false));
        java.net.HttpURLConnection other = (java.net.HttpURLConnection)
                new java.net.URL(server.baseUrl() + "v2/user/activate").openConnection();
        other.setRequestMethod("POST");
        other.setDoOutput(true);
        other.getOutputStream().write("{\"udid\":\"another-device\",\"product\":\"RENLATEC\",\"token\":\"PARTNER-2024-0003\"}"
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());

        Throwable[] failure = new Throwable[1];
        GeneralPartnerSubscriptionProvider.instance().redeemCode("partner-2024-0003").subscribe((result, error) -> failure[0] = error);
        waitFor("rejected", () -> failure[0] != null);
        assertFalse(RenlaTecSubscriptionManager.instance().isSubscribed());
        assertEquals("another-device", SubscriptionEndpoints.USERS.get("another-device").udid);
    }

    /** A Google Play subscriber opens "Change plan": store prices per plan; another plan goes to Play billing. */
    @Test
    public void playSubscriberChangesPlanThroughBilling() throws Exception {
        backend();
        FakePlayStoreBilling store = playStore();
        store.own("renlatec_v3_premium_monthly", "premium-token");
        GooglePlaySubscriptionProvider.instance().setGooglePlaySubscribedCache(true);

        RenlaTecMyAccountActivity account = openMyAccount();
        waitFor("plan name", () -> "Premium, monthly".equals(text(account, R.id.subscriptionPlan)));
        assertEquals(View.VISIBLE, account.findViewById(R.id.manageSubscriptionBtn).getVisibility());

        account.findViewById(R.id.changePlanBtn).performClick();
        waitFor("change plan", () -> shown(account, "change_plan")
                && view(account, "change_plan", R.id.paywall).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(account, "change_plan", R.id.tvChangePlanTitle).getVisibility());
        RadioGroup tabs = view(account, "change_plan", R.id.planTabs);
        assertEquals("Premium", ((TextView) tabs.findViewById(tabs.getCheckedRadioButtonId())).getText().toString());

        // The unlimited tab lists its two products at the store's prices.
        tabs.getChildAt(1).performClick();
        RecyclerView products = view(account, "change_plan", R.id.productList);
        products.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        products.layout(0, 0, 1080, 2000);
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals("$35.99", ((TextView) products.getChildAt(1).findViewById(R.id.tvPrice)).getText().toString());
        products.getChildAt(1).performClick();
        assertTrue(view(account, "change_plan", R.id.purchaseBtn).isEnabled());

        view(account, "change_plan", R.id.purchaseBtn).performClick();
        waitFor("billing flow", () -> !store.buyRequests.isEmpty());
        assertEquals("renlatec_v3_yearly", store.buyRequests.get(0));
        Intent billing = shadowOf(account).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), billing.getComponent().getClassName());
    }

    /** "Compare plans" lists the features; only the unlimited plan has the unlimited VPN. */
    @Test
    public void comparePlansShowsWhichPlanHasWhat() throws Exception {
        backend();
        FakePlayStoreBilling store = playStore();
        store.own("renlatec_v3_yearly", "yearly-token");
        GooglePlaySubscriptionProvider.instance().setGooglePlaySubscribedCache(true);

        RenlaTecMyAccountActivity account = openMyAccount();
        waitFor("plan name", () -> "Unlimited, yearly".equals(text(account, R.id.subscriptionPlan)));
        account.findViewById(R.id.changePlanBtn).performClick();
        waitFor("change plan", () -> shown(account, "change_plan")
                && view(account, "change_plan", R.id.paywall).getVisibility() == View.VISIBLE);
        // The plan the user has is not offered again.
        assertFalse(view(account, "change_plan", R.id.purchaseBtn).isEnabled());

        view(account, "change_plan", R.id.comparePlans).performClick();
        waitFor("compare plans", () -> shown(account, "COMPARE_PLANS_DIALOG_TAG"));
        assertEquals("Premium", ((TextView) view(account, "COMPARE_PLANS_DIALOG_TAG", R.id.tvPlan1)).getText().toString());
        ViewGroup table = view(account, "COMPARE_PLANS_DIALOG_TAG", R.id.comparePlansTable);
        assertEquals(6, table.getChildCount());
        ViewGroup vpnRow = (ViewGroup) table.getChildAt(3);
        assertEquals("Unlimited VPN", ((TextView) vpnRow.findViewById(R.id.tvFeature)).getText().toString());
        assertEquals(View.VISIBLE, vpnRow.findViewById(R.id.frame1).findViewById(R.id.tvText).getVisibility());
        assertEquals(View.VISIBLE, vpnRow.findViewById(R.id.frame2).findViewById(R.id.ivIcon).getVisibility());
        assertTrue(RenlaTecSubscriptionManager.instance().isSubscribed());
    }
}
