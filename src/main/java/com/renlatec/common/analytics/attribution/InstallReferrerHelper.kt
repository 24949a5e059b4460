/*
 * Reads the Play install referrer once, stores it in a preference and republishes it to
 * subscribers, either as the raw string or wrapped in an install-referrer broadcast intent.
 * initialize drives the flow: a cached value is emitted at once, otherwise a referrer client
 * connects and emits only on success. The subject does not replay, so subscribers must attach
 * before initialize runs.
 */
package com.renlatec.common.analytics.attribution

import android.content.Intent
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.renlatec.common.analytics.preferences.AnalyticsPrefs
import com.renlatec.common.util.AppContext
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object InstallReferrerHelper {
    private const val TAG = "InstallReferrerHelper"

    private const val ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER"
    private const val EXTRA_REFERRER = "referrer"

    /**
     * Emits each referrer read; a failed connection emits nothing and does not end the stream.
     */
    private val installReferrerObservable = PublishSubject.create<String>()
    private val cachedReferrerPref = AnalyticsPrefs.getInstance().CACHED_INSTALL_REFERRER

    fun getReferrer() = cachedReferrerPref.get()

    fun getObservable(): Observable<String> = installReferrerObservable

    /**
     * Maps the same stream, so it inherits the no-replay rule and emits one intent per referrer
     * string.
     */
    fun getIntentObservable(): Observable<Intent> {
        return installReferrerObservable.map {
            createReferrerIntent(it)
        }
    }

    /**
     * Builds an intent shaped like the referrer broadcast, so broadcast-style receivers can
     * consume a referrer read through the client API.
     */
    fun createReferrerIntent(referrer: String): Intent {
        return Intent(ACTION_INSTALL_REFERRER)
            .putExtra(EXTRA_REFERRER, referrer)
    }

    fun initialize() {
        Log.d(TAG, "init() called")

        // If referrer was already read, emit it from cache
        if (cachedReferrerPref.isSet) {
            Log.d(TAG, "init: CACHED_INSTALL_REFERRER=${cachedReferrerPref.get()}")

            // Returning here keeps the service from being queried again once a value is stored.
            installReferrerObservable.onNext(cachedReferrerPref.get())
            return
        }

        // Create the install referrer client and connect to the service
        val referrerClient = InstallReferrerClient.newBuilder(AppContext.get()).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                Log.d(TAG, "onInstallReferrerSetupFinished() called with: responseCode = $responseCode")
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    // Cache the result
                    val referrerText = referrerClient.installReferrer.installReferrer
                    cachedReferrerPref.set(referrerClient.installReferrer.installReferrer)

                    // Emit the result
                    installReferrerObservable.onNext(referrerText)
                    Log.d(TAG, "onInstallReferrerSetupFinished: success, referrer=$referrerText")
                } else {
                    Log.e(TAG, "onInstallReferrerSetupFinished: connection not established")
                }
                // The connection is closed after either outcome; the disconnect callback only
                // logs, so no reconnect is tried.
                referrerClient.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {
                Log.d(TAG, "onInstallReferrerServiceDisconnected() called")
            }
        })
    }
}
