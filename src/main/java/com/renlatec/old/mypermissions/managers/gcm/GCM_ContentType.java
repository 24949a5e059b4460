/*
 * Maps a numeric GCM message type and subtype to the class its content is parsed into; the single
 * constant maps (0, 0) to NotificationData.
 */
package com.renlatec.old.mypermissions.managers.gcm;

import com.renlatec.old.mypermissions.managers.gcm.notifications.NotificationData;

public enum GCM_ContentType
{
  Notification (0, 0, NotificationData.class),
  ;
  
  private final int gcmType;
  private final int subType;
  private final Class<?> contentType;
  
  GCM_ContentType(int gcmType, int subType, Class<?> contentType)
  {
    this.gcmType = gcmType;
    this.subType = subType;
    this.contentType = contentType;
  }
  
  public static Class<?> getType(int gcmType, int subType)
  {
    for (GCM_ContentType type : values())
    {
      if (type.gcmType == gcmType && type.subType == subType)
        return type.contentType;
    }
    
    // Any pair with no matching constant, such as (0, 1), yields null rather than an exception.
    return null;
  }
}
