package com.renlatec.old.mypermissions.ui;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spanned;

import com.google.gson.Gson;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Logger;
import com.renlatec.old.mypermissions.interfaces.BL_ManagerDelegator;

/**
 * The engine's core: holds the managers, the application and the activity stack.
 */
public interface MiniCy extends BL_ManagerDelegator, Logger {

	MiniCyImpl.Certificate getCertificate();

	<T> void processModulesOfType(Class<T> moduleType, Processor<T> processor);

	void toast(int length, int resourceID, Object... params);

	void toast(String toToast, int length);

	void toastDebug(String message);

	String getString(int resourceID, Object... params);

	Spanned getStringAsHtml(int resourceID, Object[] params);

	Drawable getDrawable(int drawableID);

	boolean isDebug();

	void cancelDebug();

	Application getApplication();

	Resources getResources();

	String getPackageName();

	PackageManager getPackageManager();

	ContentResolver getContentResolver();

	Object getSystemService(String name);

	SharedPreferences getSharedPreferences(String name, int mode);

	Configuration getConfiguration();

	void startActivity(Intent intent);

	Handler getUI_Handler();

	int getVersionCode();

	String getVersion();

	void postActivityAction(ActivityStackAction action);

	boolean hasActiveActivity();

	void setActivityInForeground(BaseActivity baseActivity);

	boolean isMainThread();

	void waitForDebugger();

	boolean isAllowedToShowDebugToast();

	void setAllowedToShowDebugToast(boolean isAllowedToShowDebugToast);

	boolean isEmulator();
}
