/*
 * Keeps application-wide state for the app: the Application object, the MiniCy module container
 * built by the subclass, and a bound ApplicationService. onCreateCalled must run first: it stores
 * the app and this helper in a static, has the subclass build MiniCy, and then notifies every
 * ApplicationLifeCycleListener module. Events fan out through dispatchEvent, which asks MiniCy for
 * all modules of a given type, so miniCy must be set before any dispatch, manager lookup, debug
 * check or toast. startAppService starts and binds the service; the connection callbacks keep the
 * service reference and report each connect or disconnect to ServiceLifecycleListener modules.
 */
package com.renlatec.old.mypermissions.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.renlatec.common.mypermissions.core.interfaces.ApplicationLifeCycleListener;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.interfaces.ServiceLifecycleListener;
import com.renlatec.common.mypermissions.core.utils.DynamicStringResolver;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.mypermissions.consts.ServiceLifecycleState;
import com.renlatec.old.mypermissions.interfaces.BL_ManagerDelegator;

import java.util.Locale;

public abstract class BaseApplicationHelper implements BL_ManagerDelegator
{
	/**
	 * Taken from the runtime class, so log lines carry the concrete subclass name rather than
	 * BaseApplicationHelper.
	 */
	protected final String TAG = getClass().getSimpleName();
	/**
	 * Assigned only in onCreateCalled, so getInstance returns null until then.
	 */
	private   static BaseApplicationHelper instance;
	protected Application                  applicationObject;
	protected MiniCy                       miniCy;
	private boolean automationRun;
	/**
	 * The locale seen on the last hasLocaleChanged call; null until the first call.
	 */
	private       Locale                   currentLocal;
	private       ApplicationService       applicationService;
	/**
	 * Set once bindService has been requested and cleared by stopAppService, so unbindService runs
	 * at most once per bind.
	 */
	private       boolean                  boundToService;
	
	private ServiceConnection applicationServiceConnector = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Bound to ApplicationService, cast the IBinder to obtain
			// the service instance
			final ApplicationService.LocalBinder binder = (ApplicationService.LocalBinder) service;
			// Kept until the connection is lost; stopAppService does nothing while this is null.
			applicationService = binder.getService();
			logDebug("Application service instance has been connected, " + applicationService);
			dispatchServiceLifecycleState(ServiceLifecycleState.ServiceConnected);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			logDebug("Application service instance has been disconnected, " + applicationService);
			// Cleared so that a later stopAppService returns early instead of using a dead
			// service.
			applicationService = null;
			dispatchServiceLifecycleState(ServiceLifecycleState.ServiceDisconnected);
		}
	};
	
	public BaseApplicationHelper()
	{
		MPRLog.d(TAG, "BaseApplicationHelper() called");
	}
	
	public static BaseApplicationHelper getInstance()
	{
		return instance;
	}
	
	private void dispatchServiceLifecycleState(final ServiceLifecycleState state)
	{
		// The state constant decides which ServiceLifecycleListener callback each module receives.
		dispatchEvent(ServiceLifecycleListener.class, new Processor<ServiceLifecycleListener>()
		{
			@Override
			public void process(ServiceLifecycleListener iMessageCenter)
			{
				state.process(iMessageCenter);
			}
		});
	}
	
	public void onCreateCalled(Application app)
	{
		MPRLog.d(TAG, "onCreateCalled() called with: " + "app = [" + app + "]");
		applicationObject = app;
		// Set before createMiniCy, so getInstance already returns this helper while the subclass
		// builds MiniCy.
		instance = this;
		createMiniCy();
		// Runs after createMiniCy because dispatchEvent reads miniCy.
		dispatchEvent(ApplicationLifeCycleListener.class, new Processor<ApplicationLifeCycleListener>()
		{
			
			@Override
			public void process(ApplicationLifeCycleListener listener)
			{
				listener.onApplicationCreated();
			}
		});
	}
	
	protected final <T> void dispatchEvent(final Class<T> clazz, Processor<T> processor)
	{
		miniCy.processModulesOfType(clazz, processor);
	}
	
	protected abstract void setupAppServiceIntent(final Intent baseApplicationHelper);
	
	public abstract void createMiniCy();
	
	public final void setAutomated()
	{
		automationRun = true;
	}
	
	
	public final boolean isAutomated()
	{
		return automationRun;
	}
	
	public final MiniCy getBL_Manager()
	{
		return miniCy;
	}
	
	public final boolean hasLocaleChanged()
	{
		final Locale locale = applicationObject.getResources().getConfiguration().locale;
		// Returns true only when a locale was already recorded and differs from the current one.
		// Example: first call sees en_US and returns false; a later call with fr_FR returns true
		// and records fr_FR; the next call with fr_FR returns false.
		if (currentLocal != null && !currentLocal.equals(locale))
		{
			currentLocal = locale;
			return true;
		}
		currentLocal = locale;
		return false;
	}
	
	public final void startAppService()
	{
		final Intent baseApplicationHelper = new Intent(applicationObject, ApplicationService.class);
		// From Android O on, a service started from the background must be started as a foreground
		// service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			applicationObject.startForegroundService(baseApplicationHelper);
		} else
		{
			applicationObject.startService(baseApplicationHelper);
		}
		// Binding is asynchronous; the service reference arrives later through
		// applicationServiceConnector.onServiceConnected.
		applicationObject.bindService(baseApplicationHelper, applicationServiceConnector, Context.BIND_AUTO_CREATE);
		boundToService = true;
	}
	
	/**
	 * Does nothing until the service has connected. With stop true the service also stops itself;
	 * either way it is unbound and boundToService is cleared, so a later call will not unbind.
	 */
	public final synchronized void stopAppService(boolean stop)
	{
		if (applicationService == null)
		{
			return;
		}
		// Removes the foreground notification before unbinding.
		applicationService.stopForeground(true);
		if (boundToService)
		{
			applicationObject.unbindService(applicationServiceConnector);
		}
		if (stop)
		{
			applicationService.stopSelf();
		}
		boundToService = false;
	}
	
	@Override
	public <Type extends BaseManager> Type getManager(Class<Type> type)
	{
		return miniCy.getManager(type);
	}
	
	protected void buildManagers()
	{
	}
	
	public final void logVerbose(String str)
	{
		Log.v(TAG, str);
	}
	
	public final void logDebug(String str)
	{
		Log.d(TAG, str);
	}
	
	public final void logInfo(String str)
	{
		Log.i(TAG, str);
	}
	
	public final void logWarning(String str)
	{
		Log.w(TAG, str);
	}
	
	public final void logWarning(String str, Throwable t)
	{
		Log.w(TAG, str, t);
	}
	
	public final void logError(String str)
	{
		Log.e(TAG, str);
	}
	
	public final void logError(Throwable t)
	{
		Log.e(TAG, t);
	}
	
	public final void logError(String str, Throwable t)
	{
		Log.e(TAG, str, t);
	}
	
	/**
	 * A call with a single string picks the plain overload, so a '%' in an unformatted message is
	 * not parsed; these overloads format with the default locale.
	 */
	public final void logVerbose(String format, Object... args)
	{
		Log.v(TAG, String.format(format, args));
	}
	
	public final void logDebug(String format, Object... args)
	{
		Log.d(TAG, String.format(format, args));
	}
	
	public final void logInfo(String format, Object... args)
	{
		Log.i(TAG, String.format(format, args));
	}
	
	public final void logWarning(String format, Object... args)
	{
		Log.w(TAG, String.format(format, args));
	}
	
	public final void logError(String format, Object... args)
	{
		Log.e(TAG, String.format(format, args));
	}
	
	public boolean isDebug()
	{
		return miniCy.isDebug();
	}
	
	@Override
	public void sendCrashlyticsLog(String log)
	{
		getBL_Manager().sendCrashlyticsLog(log);
	}
	
	@Override
	public void sendCrashlyticsLog(String log, Object... objects)
	{
		// Unlike the one-argument version, any exception from the manager is swallowed here.
		try
		{
			getBL_Manager().sendCrashlyticsLog(log, objects);
		} catch (Exception ignored)
		{
		}
	}
	
	public void toast(final int toastLength, final String toastStr)
	{
		// Toasts must be shown on the main thread; from another thread the call reposts itself to
		// the UI handler, where this check then passes.
		if (!miniCy.isMainThread())
		{
			miniCy.getUI_Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					toast(toastLength, toastStr);
				}
			});
		} else
		{
			// HTML tags are stripped from the text before it is shown.
			Toast.makeText(applicationObject, Tools.removeHtmlTags(toastStr), toastLength).show();
		}
	}
	
	public final void toast(final int toastLength, final int resId, final Object... objects)
	{
		// The string resource is formatted with the given arguments before it is shown.
		toast(toastLength, applicationObject.getString(resId, objects));
	}
	
	public final void toast(final int toastLength, final DynamicStringResolver dynamicStringResolver)
	{
		toast(toastLength, dynamicStringResolver.resolveString());
	}
	
	public final void toastDebug(String str)
	{
		// Shown only when MiniCy reports a debug build, and always short.
		if (miniCy.isDebug())
		{
			toast(Toast.LENGTH_SHORT, str);
		}
	}
	
	public int getVersionCode()
	{
		// Returns -1 unless a subclass overrides it.
		return -1;
	}
	
	public Intent getLauncherIntent()
	{
		final PackageManager pm = applicationObject.getPackageManager();
		// Null when the package has no launcher activity.
		return pm.getLaunchIntentForPackage(applicationObject.getPackageName());
	}
}
