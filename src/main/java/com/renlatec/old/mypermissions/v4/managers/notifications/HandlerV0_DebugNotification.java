/*
 * Posts a plain debug notification whose body is the given text; tapping it comes back through the
 * base handler's pending intent, where processItemNotification cancels it.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.renlatec.old.mypermissions.managers.notifications.NotificationManager;

public class HandlerV0_DebugNotification extends NotificationManager.BaseNotificationHandler implements NotificationActions
{
	HandlerV0_DebugNotification(final NotificationManager manager)
	{
		super(manager);
	}

	@Override
	protected void processItemNotification(final int notificationId, final String action, final Bundle notificationBundle)
	{
		// Only the click action is handled; any other action string falls through the switch and
		// is ignored.
		switch (action)
		{
			case Action_Click:
				cancelNotification(notificationId);
				break;
		}
	}

	public void postNotification(final int notificationId, final String title)
	{
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplication());
		builder.setContentTitle("Debug");
		builder.setContentText(title);
		// The bundle is left empty because a click only needs the notification id to cancel the
		// entry.
		builder.setContentIntent(createBasePendingIntent(notificationId, new Bundle(), Action_Click, 1));
		super.postNotification(notificationId, builder);
	}
}
