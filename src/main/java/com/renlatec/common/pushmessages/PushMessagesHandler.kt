package com.renlatec.common.pushmessages

import android.content.Intent

import com.renlatec.common.util.log.MPRLog

/**
 * Push messages reach the app as the extras of the intent that launches it when the user taps the
 * message's notification. The launcher screen hands that intent here.
 */
object PushMessagesHandler {

    private const val TAG = "PushMessagesHandler"
    private const val EXTRA_MESSAGE_ID = "google.message_id"

    /** The data of the last push message the app was opened from, or null. */
    @JvmStatic
    var lastOpenedMessage: Map<String, String>? = null
        private set

    /**
     * Keeps the push data of a launch from a push notification; a launch without one changes
     * nothing.
     */
    @JvmStatic
    fun handleActivityLaunched(intent: Intent?) {
        val extras = intent?.extras ?: return
        if (!extras.containsKey(EXTRA_MESSAGE_ID)) {
            return
        }
        val data = extras.keySet().associateWith { extras.get(it)?.toString() ?: "" }
        MPRLog.d(TAG, "handleActivityLaunched: opened from push message ${data[EXTRA_MESSAGE_ID]}")
        lastOpenedMessage = data
    }
}
