package com.renlatec.subscription;

import com.renlatec.RenlaTecApplication;

/**
 * The app's real start-up, after clearing what an earlier test in the same JVM left in the
 * subscription singletons (they keep the previous test's application and preferences).
 */
public class SubscriptionTestApplication extends RenlaTecApplication {

    private static final String[] SINGLETONS = {
            "com.renlatec.common.subscription.prefs.SubscriptionPrefs",
            "com.renlatec.common.subscription.google.GooglePlaySubscriptionProvider",
            "com.renlatec.common.subscription.model.GeneralPartnerSubscriptionProvider",
            "com.renlatec.common.subscription.model.DebugSubscriptionProvider",
            "com.renlatec.common.subscription.model.RenlaTecSubscriptionManager",
    };

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                java.lang.reflect.Field field = Class.forName(name).getDeclaredField("sInstance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
