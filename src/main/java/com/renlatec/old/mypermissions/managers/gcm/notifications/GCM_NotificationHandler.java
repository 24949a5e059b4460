package com.renlatec.old.mypermissions.managers.gcm.notifications;

import com.renlatec.old.mypermissions.managers.gcm.GCM_Manager;

/**
 * Handles {@link NotificationData} messages delivered through {@link GCM_Manager}.
 */
public final class GCM_NotificationHandler extends GCM_Manager.GCM_MessageHandler<NotificationData>
{
	/**
	 * Returns without acting, so every notification delivered here is dropped.
	 */
	@Override
	protected void process(NotificationData messageData)
	{
		// Incoming notifications are intentionally ignored.
	}
}
