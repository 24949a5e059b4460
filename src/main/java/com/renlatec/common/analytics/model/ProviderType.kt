/*
 * Enumerates the analytics back ends a provider can report itself as.
 */
package com.renlatec.common.analytics.model

enum class ProviderType {
    NONE,
    FIREBASE_ANALYTICS,
    APPS_FLYER,
    APP_METRICA
}
