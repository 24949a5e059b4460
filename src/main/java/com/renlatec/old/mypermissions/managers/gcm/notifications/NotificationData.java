package com.renlatec.old.mypermissions.managers.gcm.notifications;

/**
 * The content of a push notification message (parsed with Gson).
 */
public final class NotificationData {

	public String title;

	public String message;

	public String url;

	@Override
	public String toString() {
		return "NotificationData{" + title + ", " + message + ", " + url + "}";
	}
}
