/*
 * Creates PendingIntents. Broadcast ones get an explicit mutability flag on Android 12 and up. Any
 * PendingIntent can also be wrapped in an activity PendingIntent that opens
 * NotificationTrampolineActivity, which sends the wrapped one.
 */
package com.renlatec.common.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import kotlin.jvm.JvmStatic

object PendingIntentUtils {

	@JvmStatic
	fun getBroadcast(context: Context, requestCode: Int, intent: Intent, flags: Int): PendingIntent {
		// Java callers get the immutable default through this overload.
		return getBroadcast(context, requestCode, intent, flags, false)
	}
	
	@JvmStatic
	fun getBroadcast(context: Context, requestCode: Int, intent: Intent, flags: Int, mutable: Boolean = false): PendingIntent {
		return PendingIntent.getBroadcast(
				context,
				requestCode,
				intent,
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					// Android 12 requires an explicit mutability flag. For example,
					// FLAG_UPDATE_CURRENT with mutable false becomes FLAG_UPDATE_CURRENT or
					// FLAG_IMMUTABLE.
					flags or if (mutable) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE
				} else {
					flags
				})
	}

	@JvmStatic
	fun wrapWithTrampolineActivityIntent(context: Context, backgroundIntent: PendingIntent, requestCode: Int): PendingIntent {
		val trampolineActivityIntent = Intent(context, NotificationTrampolineActivity::class.java)
		trampolineActivityIntent.putExtra(NotificationTrampolineActivity.EXTRA_PENDING_INTENT, backgroundIntent)
		// The intent is started from outside an activity, so it needs a new task; no history and
		// exclusion from recents keep the trampoline out of sight once it finishes.
		trampolineActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

		// FLAG_UPDATE_CURRENT replaces the stored extra when a matching PendingIntent with the
		// same requestCode already exists.
		return PendingIntent.getActivity(context, requestCode, trampolineActivityIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
	}



}
