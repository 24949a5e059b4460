/*
 * Builds and starts launch intents. One method resolves an activity class by name. The relaunch
 * path takes the package's launcher intent, clears the task, adds EXTRA_NO_DELAY to the caller's
 * extras, starts the intent and finishes the current activity.
 */
package com.renlatec.common.util

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.renlatec.common.util.log.MPRLog

object IntentUtilsKt {
	private const val TAG = "IntentUtils"

	@JvmStatic
	fun activityIntentFromClassName(context: Context, activityName: String): Intent? {
		try {
			// Any failure, such as an unknown class name, is logged and returns null.
			val clazz = Class.forName(activityName)
			return Intent(context, clazz)
		}
		catch (e: Exception) {
			MPRLog.e(TAG, "activityIntentFromClassName: ${e.message}", e)
			return null
		}
	}

	@JvmStatic
	fun relaunchAppFromRoot(currentActivity: AppCompatActivity, intentExtras: Bundle = Bundle()) {
		MPRLog.d(TAG, "relaunchAppFromRoot() called with: currentActivity = $currentActivity, intentExtras = $intentExtras")
		val launchIntent = getLaunchIntent()
		// Assigning the flags replaces any flags already on the launcher intent, so the activity
		// starts in a fresh task with the old stack cleared.
		launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
		// Writes into the caller's Bundle; the default Bundle() is created anew on each call.
		intentExtras.putBoolean(IntentExtras.EXTRA_NO_DELAY, true)
		launchIntent.putExtras(intentExtras)
		currentActivity.startActivity(launchIntent)
		currentActivity.finish()
	}

	fun getLaunchIntent(): Intent {
		// The !! throws if the package has no launcher activity.
		return AppContext.get().packageManager.getLaunchIntentForPackage(AppContext.get().packageName)!!
	}

	@JvmStatic
	fun relaunchAppFromRoot(currentActivity: AppCompatActivity) {
		relaunchAppFromRoot(currentActivity, Bundle())
	}
}
