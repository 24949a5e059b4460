/*
 * Looks up the Google Play advertising ID off the calling thread and publishes it to subscribers
 * of advertisingIdObservable.
 */
package com.renlatec.common.advertising

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.renlatec.common.util.AppContext
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Executors

object GooglePlayAdvertisingManager {

    /**
     * A PublishSubject keeps no value, so subscribe before calling fetchAdId or the emission is
     * missed.
     */
    var advertisingIdObservable: PublishSubject<String> = PublishSubject.create()

    fun fetchAdId() {

        // Each call makes its own single-thread executor for the blocking lookup; the shutdown
        // below lets the queued task finish and then releases the thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            var advertisingIdInfo: AdvertisingIdClient.Info? = null
            try {
                advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.get())
            } catch (e: Exception) {
                // Catch all exceptions; an empty ID is emitted instead
            }

            // A failed lookup or a null ID publishes an empty string, so each call emits one
            // value.
            advertisingIdObservable.onNext(advertisingIdInfo?.id.orEmpty())
        }
        executor.shutdown()
    }

}
