/*
 * Debug screen for notifications: it sets a toolbar title with a back icon and offers one button
 * that shows a fixed one-time device notification through DeviceNotificationManager. It sets up
 * CommonViews like the other debug screens, while observeViewModel has no body.
 */
package com.renlatec.ui.activity.debug

import android.os.Bundle
import android.widget.Button
import com.renlatec.R
import com.renlatec.common.notification.device.DeviceNotificationManager
import com.renlatec.common.locale.view.RenlaTecBaseActivity
import com.renlatec.common.ui.CommonViews
import com.renlatec.common.ui.views.RenlaTecToolbar

/**
 * Debug screen to test push messages and app notifications
 */
class RenlaTecNotificationsDebugActivity : RenlaTecBaseActivity() {

    private lateinit var mCommonViews: CommonViews

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.renlatec_notifications_debug_activity)

        initView()
        observeViewModel()
    }

    private fun initView() {
        mCommonViews = CommonViews(this)

        val toolbarTitle = findViewById<RenlaTecToolbar>(R.id.renlatec_toolbar)
        toolbarTitle.setTitle(R.string.renlatec_notification_test_title)
        toolbarTitle.setBackIcon()

        val btnNotificationTest = findViewById<Button>(R.id.btnNotificationTest)
        // Each tap requests a new notification with the same fixed title and description, and no
        // view model is involved.
        btnNotificationTest.setOnClickListener {
            DeviceNotificationManager.showDefaultOneTimeNotification("Test title", "Test description")
        }
    }

    private fun observeViewModel() {

    }

    companion object {
        private const val TAG = "RenlaTecNotificationsDebugActivity"
    }
}
