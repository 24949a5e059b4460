/*
 * Decides whether the campaign paywall is active, using a persistent flag in RenlaTecPrefs. The
 * flag is set to true when a code matches PRODUCTHUNT_CODE, ignoring case. The code comes either
 * from a deep link's code query parameter or from the APPS_FLYER attribution custom parameter.
 * isProductHuntTriggered also requires the remote config switch to be on. Once any value is
 * stored, attribution updates no longer try to trigger it.
 */
package com.renlatec.data;

import android.net.Uri;

import com.renlatec.common.analytics.attribution.AttributionManager;
import com.renlatec.common.analytics.attribution.AttributionProvider;
import com.renlatec.common.analytics.model.ProviderType;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.preferences.RenlaTecPrefs;

public class ProductHuntCampaign {
    private static final String TAG = "ProductHuntCampaign";

    //region friendly public constants
    public static final String LINK_SCHEME = "renlatec://producthunt";
    public static final String PRODUCTHUNT_CODE = "somecode";
    //endregion

    //region parameter codes
    private static final String PARAMETER_CODE = "code";
    //endregion

    /**
     * Triggers the product hunt paywall if the code in the link matches
     *
     * @param link like renlatec://producthunt?code=xxx
     */
    public static void triggerFromLink(String link) {
        MPRLog.d(TAG, "triggerFromLink() called with: link = [" + link + "]");
        Uri linkUri = Uri.parse(link);
        // Null when the link has no code parameter, in which case triggerFromCode changes nothing.
        String code = linkUri.getQueryParameter(PARAMETER_CODE);

        triggerFromCode(code);
    }

    public static void triggerFromCode(String code) {
        MPRLog.d(TAG, "triggerFromCode() called with: code = [" + code + "]");
        // A null or non-matching code leaves the stored flag untouched, so this path can only set
        // it to true.
        if (code != null && code.equalsIgnoreCase(PRODUCTHUNT_CODE)) {
            setPaywallTriggered(true);
        }
    }

    public static void setupTriggeringFromAttribution() {
        MPRLog.d(TAG, "setupTriggeringFromAttribution() called");
        // The provider is looked up once at setup and reused by every later callback.
        AttributionProvider appsFlyer = AttributionManager.instance().getProvider(ProviderType.APPS_FLYER);

        // The callback runs for each provider update, and only APPS_FLYER updates are acted on.
        AttributionManager.instance().getOnUpdateObservable().subscribe(providerType -> {
            if (providerType == ProviderType.APPS_FLYER) {
                String cutomParam = appsFlyer.getCustomParameter(PARAMETER_CODE);
                // wasEverTriggered tests whether any value was ever stored. A stored false
                // therefore also stops attribution from triggering the paywall.
                if (wasEverTriggered() == false) {
                    triggerFromCode(cutomParam);
                }
            }
        });
    }

    public static boolean isProductHuntTriggered() {
        boolean triggered = RenlaTecPrefs.getInstance().PRODUCTHUNT_TRIGGERED.get();
        // For example, a stored true with the config switch false returns false, so the stored
        // flag alone never shows the paywall.
        boolean enabled = RenlaTecConfig.PRODUCTHUNT_PAYWALL_ENABLED.get();

        /* only trigger the event if it's enabled in the config */
        return triggered && enabled;
    }

    public static void setPaywallTriggered(boolean triggered) {
        MPRLog.d(TAG, "setPaywallTriggered() called with: triggered = [" + triggered + "]");
        RenlaTecPrefs.getInstance().PRODUCTHUNT_TRIGGERED.set(triggered);
    }

    public static boolean wasEverTriggered() {
        return RenlaTecPrefs.getInstance().PRODUCTHUNT_TRIGGERED.isSet();
    }
}
