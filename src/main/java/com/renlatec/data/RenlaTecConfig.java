/*
 * Declares the app's remote configuration values as static ConfigurationValue fields, each made by
 * the shared ConfigurationManager from a key name and a default. The defaults for the paywall
 * strings and the in-app product list are read from raw resources during class initialization.
 * AppContext must therefore be usable before any member of this class is first touched. Callers
 * read current values through get(), as ProductHuntCampaign does with PRODUCTHUNT_PAYWALL_ENABLED.
 */
package com.renlatec.data;

import com.renlatec.R;
import com.renlatec.common.config.ConfigurationManager;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.ResourceUtils;

public class RenlaTecConfig {

    public static final boolean USE_DYNAMIC_PAYWALL_REMOTE_VALUES = false;

    /**
     * Must stay above every field that uses it, because static initializers run in textual order.
     */
    private static ConfigurationManager sConfigManager = ConfigurationManager.instance();

    /**
     * Read once, when the class initializes, and then used as the default of
     * PAYWALL_DYNAMIC_STRINGS.
     */
    public static final String PAYWALL_STRINGS_DEFAULT_VALUE = ResourceUtils.readRawTextFile(AppContext.get(), R.raw.paywall_dynamic_strings);
    private static final String IN_APP_PRODUCTS_KEY_NAME = "renlatec_in_app_products";
    /**
     * Same one-time raw read, used as the default of IN_APP_PRODUCTS under the key held in
     * IN_APP_PRODUCTS_KEY_NAME.
     */
    public static final String IN_APP_PRODUCTS_DEFAULT_VALUE = ResourceUtils.readRawTextFile(AppContext.get(), R.raw.renlatec_in_app_products);

    public static ConfigurationManager.ConfigurationValue<String> CURRENT_PAYWALL = sConfigManager.createString("current_paywall", "");

    public static ConfigurationManager.ConfigurationValue<String> PAYWALL_DYNAMIC_STRINGS = sConfigManager.createString("paywall_dynamic_strings", PAYWALL_STRINGS_DEFAULT_VALUE);

    public static ConfigurationManager.ConfigurationValue<String> IN_APP_PRODUCTS = sConfigManager.createString(IN_APP_PRODUCTS_KEY_NAME, IN_APP_PRODUCTS_DEFAULT_VALUE);

    /**
     * Both campaign switches default to false. ProductHuntCampaign requires this one to be true
     * before its stored trigger counts.
     */
    public static ConfigurationManager.ConfigurationValue<Boolean> PRODUCTHUNT_PAYWALL_ENABLED = sConfigManager.createBoolean("producthunt_paywall_enabled", false);
    public static ConfigurationManager.ConfigurationValue<Boolean> RAMADAN_PAYWALL_ENABLED = sConfigManager.createBoolean("ramadan_paywall_enabled", false);
    /**
     * Unlike the switches above, this flag defaults to true.
     */
    public static ConfigurationManager.ConfigurationValue<Boolean> CODE_LEECHES = sConfigManager.createBoolean("code_leeches", true);

    //region test values
    public static ConfigurationManager.ConfigurationValue<String> TEST_STRING = sConfigManager.createString("test_string", "lalala");
    /**
     * The manager has typed factories for Double, Long and byte[] values, each taking a key and a
     * default of that type.
     */
    public static ConfigurationManager.ConfigurationValue<Double> TEST_DOUBLE = sConfigManager.createDouble("test_double", 0.123);
    public static ConfigurationManager.ConfigurationValue<Long> TEST_LONG = sConfigManager.createLong("test_long", 123L);
    /**
     * The default is a fixed three-byte array.
     */
    public static ConfigurationManager.ConfigurationValue<byte[]> TEST_BYTE_ARRAY = sConfigManager.createByteArray("test_byte_array", new byte[]{0, 1, 2});
    public static ConfigurationManager.ConfigurationValue<String> TEST_NON_EXISTING = sConfigManager.createString("test_non_existing", "I don't exist");

    /**
     * Sits inside the test-values region, although it and the fields after it are popup version
     * and device list settings.
     */
    public static ConfigurationManager.ConfigurationValue<String> WHATS_NEW_POPUP_CLEAN_INSTALL_VERSION = sConfigManager.createString("whats_new_popup_clean_install_version", "");

    /**
     * Version name taken from the remote configuration
     */
    public static ConfigurationManager.ConfigurationValue<String> WHATS_NEW_POPUP_CLEAN_UPDATE_VERSION = sConfigManager.createString("whats_new_popup_update_version", "");
    public static ConfigurationManager.ConfigurationValue<String> TEST_DEVICES = sConfigManager.createString("test_devices", "");
    //endregion
}
