/*
 * Reports each scanning-service lifecycle callback as a view event, sending a fixed path through
 * sendView. The connected event is the exception: it is sent only while a stored boolean
 * preference is false.
 */
package com.renlatec.old.mypermissions.core;

import com.renlatec.common.mypermissions.core.interfaces.ServiceLifecycleListener;
import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.ui.BaseManager;

public class ApplicationServiceManager extends BaseManager implements ServiceLifecycleListener
{
	PreferencesManager.BooleanPreference sentServiceConnected;

	public void onServiceCreated()
	{
		sendView("/v4/AutoAction/ScanningServiceCreated");
	}
	
	public void onServiceStarted()
	{
		sendView("/v4/AutoAction/ScanningServiceStarted");
	}
	
	public void onServiceDestroyed()
	{
		sendView("/v4/AutoAction/ScanningServiceDestroyed");
	}
	
	public void onServiceConnected()
	{
		// The flag is set before sending, and sentServiceConnected is created in init, so init
		// must have run before this callback.
		if( !sentServiceConnected.get() )
		{
			sentServiceConnected.set(true);
			sendView("/v4/AutoAction/ScanningServiceConnected");
		}
	}
	
	public void onServiceDisconnected()
	{
		sendView("/v4/AutoAction/ScanningServiceDisconnected");
	}

	@Override
	protected void init()
	{
		V4_PreferencesManager prefs = getManager(V4_PreferencesManager.class);

		// Defaults to false until set; the preference is bound to the V4_PreferencesManager
		// instance through inner-class creation.
		sentServiceConnected =  prefs. new BooleanPreference("Key_sentServiceConnected", false, 86400000L, V4_PreferencesManager.PreferencesType.Default);
	}
}
