/*
 * Adapts the AppMetrica SDK to the AnalyticsProvider interface by forwarding events, user IDs,
 * profile attributes and the enable switch, and saving that switch in a preference. apiKey must be
 * set before initializeProvider, which activates the SDK once and then requests deferred deeplink
 * parameters, published through a replaying subject. registerForInstallReferrer separately
 * forwards Play install referrers that carry the AppMetrica marker to the SDK's broadcast handler.
 */
package com.renlatec.common.analytics.providers

import android.os.Bundle
import android.util.Log
import com.renlatec.common.analytics.attribution.InstallReferrerHelper
import com.renlatec.common.analytics.model.AnalyticsProvider
import com.renlatec.common.analytics.model.ProviderType
import com.renlatec.common.analytics.preferences.AnalyticsPrefs
import com.renlatec.common.util.AppContext
import com.renlatec.common.util.BundleUtils
import com.renlatec.common.util.log.MPRLog
import com.yandex.metrica.DeferredDeeplinkParametersListener
import com.yandex.metrica.MetricaEventHandler
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import com.yandex.metrica.profile.Attribute
import com.yandex.metrica.profile.UserProfile
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object AppMetricaAnalyticsProvider : AnalyticsProvider {

    private const val TAG = "AppMetricaProvider"
    private const val INSTALL_REFERRER_IDENTIFIER = "appmetrica_tracking_id"
    /**
     * Guards activation so that repeat initializeProvider calls return before touching the SDK; it
     * is set only after activation and auto-tracking both return.
     */
    private var sdkWasInitialized = false
    /**
     * Must be non-empty before initializeProvider, otherwise that call throws
     * IllegalStateException.
     */
    var apiKey = ""
    /**
     * BehaviorSubject replays the latest parameters to late subscribers; once onError is called it
     * is terminated and later emissions are ignored.
     */
    private val deeplinkParametersSubject: BehaviorSubject<Map<String, String>> = BehaviorSubject.create()

    override fun getProviderType() = ProviderType.APP_METRICA

    val deeplinkParametersObservable: Observable<Map<String, String>>
        get() = deeplinkParametersSubject

    override fun initializeProvider() {
        MPRLog.d(TAG, "init() called")

        // Ensure API key was provided
        if (apiKey.isEmpty()) {
            throw IllegalStateException("Must set API key")
        }

        if (sdkWasInitialized) {
            Log.d(TAG, "init: already initialized")
            return
        }

        // Configure Yandex AppMetrica
        val config = YandexMetricaConfig.newConfigBuilder(apiKey).build()
        YandexMetrica.activate(AppContext.get(), config)
        YandexMetrica.enableActivityAutoTracking(AppContext.getApplication())
        sdkWasInitialized = true

        // Request Deferred Deeplink Parameters
        requestDeeplinkParameters()
    }

    /**
     * Set user ID for Yandex AppMetrica
     *
     * @param userID the user ID to set
     */
    override fun setUserID(userID: String) {
        MPRLog.d(TAG, "setUserID() called with: userID = $userID")
        YandexMetrica.setUserProfileID(userID)
    }

    override fun enableAnalytics(state: Boolean) {
        MPRLog.d(TAG, "enableAnalytics() called with: state = $state")
        // The SDK switch and the stored preference change together, so isAnalyticsEnabled reflects
        // the last call.
        YandexMetrica.setStatisticsSending(AppContext.get(), state)
        AnalyticsPrefs.getInstance().ENABLE_APPMETRICA_ANALYTICS.set(state)
    }

    override fun isAnalyticsEnabled(): Boolean {
        return AnalyticsPrefs.getInstance().ENABLE_APPMETRICA_ANALYTICS.get()
    }

    override fun logEvent(eventName: String, params: Bundle?) {
        MPRLog.d(TAG, "logEventImpl() called with: eventName = $eventName, params = $params")
        // The Bundle is flattened to a map for reportEvent; null params is handed to BundleUtils
        // unchanged.
        YandexMetrica.reportEvent(eventName, BundleUtils.bundleToMap(params))
    }

    override fun setProperty(propertyName: String, value: String) {
        MPRLog.d(TAG, "setProperty() called with: propertyName = $propertyName, value = $value")
        // Each call reports a profile with one custom string attribute keyed by propertyName, for
        // example setProperty("plan", "pro") sends the attribute plan=pro.
        val profile = UserProfile.newBuilder()
            .apply(
                Attribute.customString(propertyName)
                .withValue(value)
            )
            .build()
        YandexMetrica.reportUserProfile(profile)
    }

    fun requestDeeplinkParameters() {
        MPRLog.d(TAG, "requestDeeplinkParameters() called")
        YandexMetrica.requestDeferredDeeplinkParameters(object : DeferredDeeplinkParametersListener {
            override fun onParametersLoaded(parameters: MutableMap<String, String>) {
                MPRLog.d(TAG, "onParametersLoaded() called with: parameters = $parameters")
                deeplinkParametersSubject.onNext(parameters)
            }

            override fun onError(error: DeferredDeeplinkParametersListener.Error, referrer: String?) {
                val message = "error = $error, referrer = $referrer"
                MPRLog.d(TAG, "onError(): $message")
                // An error terminates the subject, so subscribers get onError and no later
                // parameters are delivered.
                deeplinkParametersSubject.onError(Exception(message))
            }
        })
    }

    fun registerForInstallReferrer() {
        MPRLog.d(TAG, "registerForInstallReferrer() called")
        // Subscribe to the Google Play install referrer
        InstallReferrerHelper.getObservable().subscribe { referrer ->
            // Only pass to AppMetrica if it is an AppMetrica Install Referrer
            if (isAppMetricaInstallReferrer(referrer)) {
                MPRLog.d(TAG, "registerForInstallReferrer: passing referrer to AppMetrica")

                // Pass the referrer broadcast info to AppMetrica
                MetricaEventHandler().onReceive(
                    AppContext.get(),
                    InstallReferrerHelper.createReferrerIntent(referrer)
                )
            }
        }

    }

    fun isAppMetricaInstallReferrer(referrer: String): Boolean {
        // Plain substring match: "utm_source=x&appmetrica_tracking_id=123" passes, while
        // "utm_source=x" does not.
        return referrer.contains(INSTALL_REFERRER_IDENTIFIER)
    }

}
