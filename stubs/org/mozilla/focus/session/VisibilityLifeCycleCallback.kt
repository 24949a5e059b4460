/*
 * Stand-in for org.mozilla.focus.session.VisibilityLifeCycleCallback of the Focus browser module,
 * whose source is not in the tree. Counts the started activities to tell whether the app is in
 * the background.
 */
package org.mozilla.focus.session

import android.app.Activity
import android.app.Application
import android.os.Bundle

class VisibilityLifeCycleCallback(private val application: Application) : Application.ActivityLifecycleCallbacks {

    private var activitiesStarted = 0

    val isInBackground: Boolean
        get() = activitiesStarted == 0

    override fun onActivityStarted(activity: Activity) {
        activitiesStarted++
    }

    override fun onActivityStopped(activity: Activity) {
        activitiesStarted = maxOf(0, activitiesStarted - 1)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
