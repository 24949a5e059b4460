package com.renlatec.subscription;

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
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProxyBillingActivity;
import com.renlatec.R;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.ui.activity.RenlaTecSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SubscriptionTestApplication.class)
public class SubscriptionPaywallTest {

    /** The settings "Upgrade" row opens the paywall with the store's plans and prices; Purchase goes to Play billing. */
    @Test
    public void upgradeRowShowsPlansFromStoreAndPurchaseGoesToBilling() throws Exception {
        FakePlayStoreBilling store = playStore();
        RenlaTecSettingsActivity settings = Robolectric.buildActivity(RenlaTecSettingsActivity.class).setup().get();
        waitFor("settings rows", () -> settings.findViewById(R.id.upgrade_or_my_account) != null);

        settings.findViewById(R.id.upgrade_or_my_account).performClick();
        String tag = RenlaTecSubscriptionUiHelper.PAYWALL_FRAGMENT_TAG;
        waitFor("paywall with plans", () -> shown(settings, tag)
                && view(settings, tag, R.id.paywall).getVisibility() == View.VISIBLE);

        RadioGroup tabs = view(settings, tag, R.id.planTabs);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Unlimited", ((TextView) tabs.findViewById(tabs.getCheckedRadioButtonId())).getText().toString());
        RecyclerView products = view(settings, tag, R.id.productList);
        products.measure(0, 0);
        products.layout(0, 0, 1000, 2000);
        assertEquals(2, products.getAdapter().getItemCount());
        View yearly = products.getLayoutManager().findViewByPosition(1);
        assertEquals("$35.99", ((TextView) yearly.findViewById(R.id.tvPrice)).getText().toString());

        view(settings, tag, R.id.purchaseBtn).performClick();
        waitFor("billing flow", () -> !store.buyRequests.isEmpty());
        assertEquals("renlatec_v3_yearly", store.buyRequests.get(0));
        Intent billing = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), billing.getComponent().getClassName());
        assertFalse(RenlaTecSubscriptionManager.instance().isSubscribed());
    }

    /** Without a Play Store the paywall closes and says billing is unavailable; the user stays unpaid. */
    @Test
    public void noPlayStoreClosesPaywall() {
        RenlaTecSettingsActivity settings = Robolectric.buildActivity(RenlaTecSettingsActivity.class).setup().get();
        waitFor("settings rows", () -> settings.findViewById(R.id.upgrade_or_my_account) != null);

        settings.findViewById(R.id.upgrade_or_my_account).performClick();
        waitFor("paywall closed", () -> SubscriptionTestSupport.dialog(settings, RenlaTecSubscriptionUiHelper.PAYWALL_FRAGMENT_TAG) == null);
        assertEquals(settings.getString(R.string.RenlaTec_google_play_billing_error),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!RenlaTecSubscriptionManager.instance().isSubscribed());
    }
}
