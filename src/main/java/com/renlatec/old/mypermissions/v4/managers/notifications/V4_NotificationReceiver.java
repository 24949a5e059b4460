/*
 * Ties the generic notification receiver to V4_NotificationManager, the class that names this
 * receiver in its constructor.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

import com.renlatec.old.mypermissions.managers.notifications.NotificationReceiver;

public class V4_NotificationReceiver extends NotificationReceiver<V4_NotificationManager> {

    public V4_NotificationReceiver() {
        super(V4_NotificationManager.class);
    }

}
