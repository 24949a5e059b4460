/*
 * Short-lived activity that sends the PendingIntent passed in its extra and finishes at once, so
 * opening it from a notification runs that PendingIntent.
 */
package com.renlatec.common.util

import android.app.PendingIntent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.renlatec.common.util.log.MPRLog

class NotificationTrampolineActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "NotificationTrampolineActivity"
        const val EXTRA_PENDING_INTENT = "EXTRA_PENDING_INTENT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        MPRLog.d(TAG, "onCreate() called with: savedInstanceState = ${savedInstanceState}")
        super.onCreate(savedInstanceState)

        val pendingIntent = intent.getParcelableExtra<PendingIntent>(EXTRA_PENDING_INTENT)
        MPRLog.d(TAG, "onCreate: pendingIntent = $pendingIntent")

        // A missing extra is skipped, and finish runs either way, so no screen stays open.
        pendingIntent?.send()
        finish()
    }
}
