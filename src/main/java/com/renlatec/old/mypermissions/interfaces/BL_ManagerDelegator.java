/*
 * Contract for fetching managers by class, reporting views, events, crash log lines and
 * exceptions, and sharing a single Gson instance. MyPermissionsApplicationHelper's overrides of
 * these match it.
 */
package com.renlatec.old.mypermissions.interfaces;

import com.google.gson.Gson;
import com.renlatec.old.mypermissions.ui.BaseManager;

public interface BL_ManagerDelegator {
	<Type extends BaseManager> Type getManager(Class<Type> clazz);
	void sendView(String viewPath);
	void sendView(String viewPathFormat, Object... arguments);
	void sendEvent(String category, String eventAction, String eventLabel, long value);
	void sendCrashlyticsLog(String s);
	void sendCrashlyticsLog(String format, Object... arguments);
	void sendException(String s, Throwable throwable, boolean b);

	Gson getGson();
}
