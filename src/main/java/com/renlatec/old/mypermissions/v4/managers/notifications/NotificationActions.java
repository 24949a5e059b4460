/*
 * Action names attached to notification intents and matched by handlers in processItemNotification
 * switches.
 */
package com.renlatec.old.mypermissions.v4.managers.notifications;

public interface NotificationActions
{
  String Action_Click = "Action_Click";
  String Action_Trust = "Action_Trust";
  String Action_NotificationCancelled = "Action_NotificationCancelled";
  String Action_MoreInfo = "Action_MoreInfo";
}
