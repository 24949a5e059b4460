package com.renlatec.subscription;

import static com.renlatec.subscription.SubscriptionTestSupport.backend;
import static com.renlatec.subscription.SubscriptionTestSupport.dialog;
import static com.renlatec.subscription.SubscriptionTestSupport.playStore;
import static com.renlatec.subscription.SubscriptionTestSupport.shown;
import static com.renlatec.subscription.SubscriptionTestSupport.view;
import static com.renlatec.subscription.SubscriptionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlatec.R;
import com.renlatec.common.subscription.model.GeneralPartnerSubscriptionProvider;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.ui.activity.RenlaTecSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.SubscriptionEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(application = SubscriptionTestApplication.class)
public class SubscriptionRedeemCodeTest {

    private static final String REDEEM = "redeem_code";

    private RenlaTecSettingsActivity mSettings;

    /** Settings "Upgrade" row, then "I have a code" on the paywall. */
    @Before
    public void openRedeemCode() throws Exception {
        backend();
        SubscriptionEndpoints.CODES.put("PARTNER-2024-0001", new SubscriptionEndpoints.Code("generic", "Unlimited", false));
        SubscriptionEndpoints.CODES.put("ESET-RU-1001", new SubscriptionEndpoints.Code("eset", "Unlimited", true));
        playStore().intro("renlatec_v3_yearly", "$17.99", 17_990_000, "P1Y");
        mSettings = Robolectric.buildActivity(RenlaTecSettingsActivity.class).setup().get();
        waitFor("settings rows", () -> mSettings.findViewById(R.id.upgrade_or_my_account) != null);
        mSettings.findViewById(R.id.upgrade_or_my_account).performClick();
        String paywall = RenlaTecSubscriptionUiHelper.PAYWALL_FRAGMENT_TAG;
        waitFor("paywall", () -> shown(mSettings, paywall)
                && view(mSettings, paywall, R.id.paywall).getVisibility() == View.VISIBLE);
        view(mSettings, paywall, R.id.btnRedeemCode).performClick();
        waitFor("redeem dialog", () -> shown(mSettings, REDEEM));
    }

    private void submit(String code) {
        EditText field = view(mSettings, REDEEM, R.id.etCode);
        field.setText(code);
        view(mSettings, REDEEM, R.id.btnSubmit).performClick();
    }

    /** A code the partner server holds activates the subscription and is used up. */
    @Test
    public void validCodeActivatesSubscription() {
        submit("PARTNER-2024-0001");
        waitFor("code approved", () -> ((TextView) view(mSettings, REDEEM, R.id.tvApproved)).getText().toString()
                .equals(mSettings.getString(R.string.renlatec_redeem_code_approved)));
        waitFor("dialog closed", () -> dialog(mSettings, REDEEM) == null);

        assertTrue(RenlaTecSubscriptionManager.instance().isSubscribed());
        assertEquals("generic", GeneralPartnerSubscriptionProvider.instance().getPartnerName());
        assertTrue(SubscriptionEndpoints.CODES.get("PARTNER-2024-0001").isUsed());
        waitFor("plan from server", () -> "Unlimited".equals(
                GeneralPartnerSubscriptionProvider.instance().getSubscriptionPlanName().loadString(mSettings).toString()));
    }

    /** A partner that needs the customer's details asks for them; sending them completes the subscription. */
    @Test
    public void partnerCodeAsksForUserDetails() {
        submit("ESET-RU-1001");
        waitFor("user details dialog", () -> shown(mSettings, "user_details"));
        assertFalse(RenlaTecSubscriptionManager.instance().isSubscribed());

        ((EditText) view(mSettings, "user_details", R.id.etName)).setText("Jana Novak");
        ((EditText) view(mSettings, "user_details", R.id.etEmail)).setText("jana@example.org");
        ((EditText) view(mSettings, "user_details", R.id.etPhone)).setText("+420123456");
        view(mSettings, "user_details", R.id.btnSendDetails).performClick();
        waitFor("subscribed", () -> RenlaTecSubscriptionManager.instance().isSubscribed());

        assertEquals("jana@example.org", GeneralPartnerSubscriptionProvider.instance().getAccountEmail());
        waitFor("details dialog closed", () -> dialog(mSettings, "user_details") == null);
    }

    /** A wrong code is rejected; after the second wrong code the code-leeches offer replaces the dialog. */
    @Test
    public void secondWrongCodeOffersCodeLeechesPaywall() {
        submit("NOT-A-CODE");
        waitFor("code rejected", () -> view(mSettings, REDEEM, R.id.btnSupport).getVisibility() == View.VISIBLE);
        assertEquals(mSettings.getString(R.string.renlatec_redeem_code_oops),
                ((TextView) view(mSettings, REDEEM, R.id.tvApproved)).getText().toString());
        assertFalse(RenlaTecSubscriptionManager.instance().isSubscribed());

        submit("STILL-WRONG");
        waitFor("code-leeches paywall", () -> shown(mSettings, "paywall_codeleeches"));
        waitFor("redeem dialog closed", () -> dialog(mSettings, REDEEM) == null);
        assertNull(dialog(mSettings, REDEEM));
    }

    /** The ProductHunt code opens the campaign paywall with its three store products, when the campaign is on. */
    @Test
    public void productHuntCodeOpensCampaignPaywall() {
        // The remote configuration turns the campaign on.
        com.renlatec.common.config.ConfigurationProvider remote = new com.renlatec.common.config.ConfigurationProvider() {
            @Override public io.reactivex.Completable activate() { return io.reactivex.Completable.complete(); }
            @Override public Double getDouble(String key) { return null; }
            @Override public java.util.Set<String> getKeys() { return java.util.Collections.singleton("producthunt_paywall_enabled"); }
            @Override public Boolean getBoolean(String key) { return "producthunt_paywall_enabled".equals(key) ? Boolean.TRUE : null; }
            @Override public byte[] getByteArray(String key) { return null; }
            @Override public Long getLong(String key) { return null; }
            @Override public String getString(String key) { return null; }
            @Override public void init() { }
            @Override public io.reactivex.Completable fetch(long cacheExpirationInSeconds) { return io.reactivex.Completable.complete(); }
        };
        com.renlatec.common.config.ConfigurationManager.instance().init(remote);

        submit("SomeCode");
        waitFor("ProductHunt paywall", () -> shown(mSettings, "paywall_producthunt")
                && view(mSettings, "paywall_producthunt", R.id.layout_paywall).getVisibility() == View.VISIBLE);
        android.view.ViewGroup top = view(mSettings, "paywall_producthunt", R.id.topProduct);
        assertEquals("$17.99", ((TextView) top.getChildAt(0).findViewById(R.id.productPrice)).getText().toString());
        assertFalse(com.renlatec.data.ProductHuntCampaign.isProductHuntTriggered());
    }
}
