/*
 * Receives GCM broadcasts, logs four string extras, and passes the message type and content to
 * GCM_Manager.
 */
package com.renlatec.old.mypermissions.managers.gcm;

import android.content.Context;
import android.content.Intent;

import com.renlatec.old.mypermissions.core.MyPermissionsReceiver;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;

public class GCM_Receiver extends MyPermissionsReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);

        String gcm = intent.getStringExtra("GCM");
        String data = intent.getStringExtra("data");
        String messageType = intent.getStringExtra("messageType");
        String content = intent.getStringExtra("content");
        logInfo("GCM: " + gcm);
        logInfo("data: " + data);
        logInfo("messageType: " + messageType);
        logInfo("content: " + content);

        GCM_Manager manager = getManager(GCM_Manager.class);
        V4_PreferencesManager preferences = getManager(V4_PreferencesManager.class);
        // When the debug preference is set, the raw extras are first shown in an alert dialog.
        if (preferences.debugGCMFlag.get())
          manager.processGCMDebug(intent);
        // processContent ignores a null messageType and shows a toast only for the three known
        // type codes.
        manager.processContent(messageType, content);
    }

}
