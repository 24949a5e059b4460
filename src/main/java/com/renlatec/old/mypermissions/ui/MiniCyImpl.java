/*
 * Acts as the application-wide hub. init() reads the app's package metadata, matches the APK
 * signing certificate to pick a Certificate that sets the log level and debug flag, builds and
 * initializes the configured managers, and then installs itself as the default uncaught exception
 * handler. After that, managers are looked up by class with getManager, and analytics calls fan
 * out through processModulesOfType to every manager implementing IAnalyticsModule. Context calls
 * go through a weakly held Application, toasts are routed to the UI thread via uiHandler, and
 * activity actions are queued on an ActivityStack that setActivityInForeground feeds.
 */
package com.renlatec.old.mypermissions.ui;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renlatec.common.mypermissions.core.exceptions.BadImplementationException;
import com.renlatec.common.mypermissions.core.interfaces.IAnalyticsModule;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.AndroidLogger;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.old.mypermissions.consts.MP4Certificate;
import com.renlatec.old.mypermissions.interfaces.BL_ManagerDelegator;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

public final class MiniCyImpl extends AndroidLogger implements MiniCy,
		Thread.UncaughtExceptionHandler, BL_ManagerDelegator {

	/**
	 * Hashes the signature bytes with the named MessageDigest algorithm and writes each digest
	 * byte as two lowercase hex digits joined by colons. For example, digest bytes 0x0A and 0xFF
	 * give "0a:ff". An unknown algorithm name makes getInstance throw NoSuchAlgorithmException.
	 */
	protected static String doFingerprint(byte[] signature, String algorithm)
			throws Exception {
		MessageDigest md = MessageDigest.getInstance(algorithm);
		md.update(signature);
		byte[] digest = md.digest();
		String toRet = "";
		for (int i = 0; i < digest.length; i++) {
			if (i != 0)
				toRet += ":";
			// Masking with 0xff maps the signed byte to 0..255, so toHexString never yields the
			// eight-digit form of a negative int; a single-digit result then gets a leading zero.
			int b = digest[i] & 0xff;
			String hex = Integer.toHexString(b);
			if (hex.length() == 1)
				toRet += "0";
			toRet += hex;
		}
		return toRet;
	}

	/**
	 * Held weakly, so getApplication returns whatever the reference still holds, and every Context
	 * delegate below goes through it.
	 */
	private final WeakReference<Application> applicationRef;
	private final MiniCyBuilder.Config			config;
	/**
	 * The handler that was the default before init, kept so uncaughtException can pass crashes on
	 * after notifying managers.
	 */
	private Thread.UncaughtExceptionHandler		defaultExceptionHandler;

	/**
	 * Keyed by the exact class passed to addManager, while orderedManagers keeps the same
	 * instances in insertion order for init, analytics fan-out and crash notification. Adding the
	 * same class twice replaces the map entry but leaves both instances in the list.
	 */
	private HashMap<Class<? extends BaseManager>, BaseManager> managers = new HashMap<Class<? extends BaseManager>, BaseManager>();
	private ArrayList<BaseManager>													orderedManagers		= new ArrayList<BaseManager>();
	private boolean																	loaded;
	private AppMeta																	meta;
	/**
	 * Overwritten from the resolved certificate during init; cancelDebug clears it.
	 */
	private boolean																	isDebug				= true;
	private final Handler															uiHandler;
	private final ActivityStack														activityStackHandler;
	private boolean																	isAllowedToShowDebugToast	= true;

	private Gson																	gson;

	public MiniCyImpl(MiniCyBuilder.Config config) {
		this.config = config;
		applicationRef = new WeakReference<Application>(config.application);

		// The no-argument Handler binds to the Looper of the thread running this constructor, and
		// that thread runs the posted toasts.
		uiHandler = new Handler();
		activityStackHandler = new ActivityStack(uiHandler);

		gson = config.gson;
	}

	final void init() {
		// Guards against a second init, which would rebuild managers and install the exception
		// handler again.
		if (loaded) {
			throw new BadImplementationException(
					"Trying to load Cyborg for the second time!");
		}
		try {
			meta = new AppMeta();
			meta.populate();
		} catch (PackageManager.NameNotFoundException e) {
			throw new BadImplementationException("Can find my own package???");
		}

		// Resolved before managers are created, so the certificate's minimum log level already
		// applies to the manager setup logs.
		resolveCertificate();

		initManagers();
		// Installed only after every manager is initialized, so a crash during manager setup still
		// goes straight to the previous default handler.
		setExceptionHandler();
		loaded = true;
	}

	private void setExceptionHandler() {
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private void resolveCertificate() {
		try {
			PackageInfo packageInfo = getApplication().getPackageManager()
					.getPackageInfo(getApplication().getPackageName(),
							PackageManager.GET_SIGNATURES);
			Signature[] sigs = packageInfo.signatures;
			// Only the first signature of the package is fingerprinted.
			String distMD5 = doFingerprint(sigs[0].toByteArray(), "MD5");

			Certificate[] allPossibleCertificates = Tools
					.getEnumValues(config.certificateType);

			logDebug("Found finger print: " + distMD5);

			// check for ApplicationInfo.FLAG_DEBUGGABLE
			boolean isDebuggableBuild = (getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			if (isDebuggableBuild) {
				logWarning("Application is set to be debuggable");
			}

			// Each certificate whose MD5 matches case-insensitively and whose debuggable flag
			// equals the build's is assigned. With several qualifying entries, the last one in the
			// order getEnumValues returns wins; if none qualify, the configured default stays.
			for (Certificate cert : allPossibleCertificates) {
				logDebug("Comparing: " + cert + "(" + cert.getMD5() + ")");
				if (cert.getMD5().toLowerCase().equals(distMD5.toLowerCase())) {
					logDebug("Comparing debuggable mode: "
							+ cert.isDebuggable() + " vs application:"
							+ isDebuggableBuild);
					if (isDebuggableBuild == cert.isDebuggable()) {
						// the certificate must match the debuggable mode of the build
						config.defaultCertificate = cert;
					}
				}
			}
			// A debug build reported by DebugLevelManager overrides any match with
			// MP4Certificate.Debug.
			if (DebugLevelManager.instance().isDebugBuild())
				config.defaultCertificate = MP4Certificate.Debug;

			isDebug = config.defaultCertificate.isDebuggable();
		} catch (Exception e) {
			// Any failure above, such as a missing digest algorithm, leaves
			// config.defaultCertificate as it was and isDebug unchanged.
			logInfo("Error getting defaultCertificate, assuming release version...", e);
		} finally {
			// Runs after success or failure, so Log's level always comes from whichever
			// certificate ended up in config.
			logInfo("Found Certificate: " + config.defaultCertificate.name());
			Log.setShowLogs(config.defaultCertificate.getMinLogLevel());
		}
	}

	@Override
	public final Certificate getCertificate() {
		return config.defaultCertificate;
	}

	private void initManagers() {
		// Every manager is constructed and bound to this hub before any init runs, so a manager's
		// init can fetch any other configured manager through getManager. init then runs in the
		// order of config.managerTypes.
		for (Class<? extends BaseManager> c : config.managerTypes) {
			addManager(c);
		}

		for (BaseManager m : orderedManagers) {
			m.init();
		}
	}

	public final <Type extends BaseManager> void addManager(Class<Type> clazz) {
		// The instance is built reflectively from its class, and setManager hands it this hub
		// before it is registered.
		BaseManager t = Tools.createNewInstance(clazz);
		t.setManager(this);
		orderedManagers.add(t);
		managers.put(clazz, t);
		logInfo("Added manager: " + clazz.getSimpleName());
	}

	@Override
	public final <Type extends BaseManager> Type getManager(Class<Type> clazz) {
		// Tries the requested class first, then each superclass up to but excluding BaseManager,
		// and returns the first registered instance. For example, asking for a subclass of a
		// registered manager class misses once, then hits on the parent. If nothing matches, it
		// throws BadImplementationException.
		Class<?> iterativeClass = clazz;
		while (iterativeClass != BaseManager.class) {
			BaseManager m = managers.get(iterativeClass);
			if (m != null)
				return (Type) m;
			else
				iterativeClass = iterativeClass.getSuperclass();
		}
		throw new BadImplementationException("No manager installed for key type: " + clazz.getName());
	}

	// <editor-fold defaultstate="collapsed" desc="MiniCyCrashlytics Handling">
	@Override
	public void sendCrashlyticsLog(String log) {
		logInfo(log);
	}

	@Override
	public void sendCrashlyticsLog(String log, Object... formatted) {
		try {
			// A format string that does not match its arguments is caught and reported as a log
			// line instead of propagating.
			String formattedValue = String.format(log, formatted);
			sendCrashlyticsLog(formattedValue);
		} catch (Exception e) {
			sendCrashlyticsLog("error sending log:" + e.getMessage());
		}
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Context Handling">
	@Override
	public final PackageManager getPackageManager() {
		return getApplication().getPackageManager();
	}

	@Override
	public final ContentResolver getContentResolver() {
		return getApplication().getContentResolver();
	}

	@Override
	public final Application getApplication() {
		return applicationRef.get();
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Analytics Methods">
	@Override
	public final void sendView(final String viewName) {
		sendCrashlyticsLog(viewName);
		logDebug("Analytics:" + viewName);
		processModulesOfType(IAnalyticsModule.class, new Processor<IAnalyticsModule>() {

			@Override
			public void process(IAnalyticsModule p) {
				p.sendView(viewName);
			}
		});
	}

	@Override
	public final void sendView(final String viewName, final Object... params) {
		// viewName is a format string filled with params. It is formatted separately for the log,
		// the debug line and each module, and a mismatched format throws here before any module is
		// called.
		sendCrashlyticsLog(String.format(viewName, params));
		logDebug("Analytics:" + String.format(viewName, params));
		processModulesOfType(IAnalyticsModule.class, new Processor<IAnalyticsModule>() {

			@Override
			public void process(IAnalyticsModule p) {
				p.sendView(String.format(viewName, params));
			}
		});
	}

	@Override
	public final void sendEvent(final String category,
			final String action, final String label, final long value) {
		sendCrashlyticsLog("Analytics Event: " + category + " - " + action + " - " + label + " - " + value);
		Processor<IAnalyticsModule> processor = new Processor<IAnalyticsModule>() {
			@Override
			public void process(IAnalyticsModule p) {
				p.sendEvent(category, action, label, value);
			}
		};
		processModulesOfType(IAnalyticsModule.class, processor);

	}

	@Override
	public final void sendException(final String where, final Throwable t, final boolean fatal) {
		// Tools.exceptionToString turns the location and throwable into one log line before the
		// modules receive the raw throwable.
		sendCrashlyticsLog(Tools.exceptionToString(where, t));
		processModulesOfType(IAnalyticsModule.class, new Processor<IAnalyticsModule>() {

			@Override
			public void process(IAnalyticsModule p) {
				p.sendException(where, t, fatal);
			}
		});
	}

	@Override
	public <T> void processModulesOfType(Class<T> moduleType, Processor<T> processor) {
		for (BaseManager manager : orderedManagers) {
			// isAssignableFrom on the runtime class selects managers that implement or extend
			// moduleType, visited in registration order.
			if (!moduleType.isAssignableFrom(manager.getClass())) {
				continue;
			}

			// A module that throws is logged and skipped, so the remaining modules still run.
			try {
				processor.process((T) manager);
			} catch (Exception e) {
				logError("Error processing module: " + manager.getClass().getSimpleName(), e);
			}
		}
	}

	// </editor-fold>

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		logError("uncaughtException on Thread: " + thread.getName(), ex);
		sendCrashlyticsLog("uncaughtException on Thread: " + thread.getName());

		// Each manager sees the crash in registration order before the previous default handler
		// receives it.
		for (BaseManager manager : orderedManagers) {
			manager.onApplicationCrashed(ex);
		}
		defaultExceptionHandler.uncaughtException(thread, ex);
	}

	@Override
	public void toast(int length, int resourceID, Object... params) {
		// The resource string is formatted with params first, then shown through the thread-aware
		// toast below.
		toast(getString(resourceID, params), length);
	}

	@Override
	public String getString(int resourceID, Object... params) {
		return getApplication().getString(resourceID, params);
	}

	@Override
	public Spanned getStringAsHtml(int resourceID, Object[] params) {
		// Formats the resource string and then parses it as HTML markup.
		return Html.fromHtml(getString(resourceID, params));
	}

	@Override
	public Drawable getDrawable(int drawableID) {
		// From Lollipop on, Context.getDrawable is used; older versions fall back to the
		// theme-less Resources.getDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return getApplication().getDrawable(drawableID);
		} else {
			return getApplication().getResources().getDrawable(drawableID);
		}
	}

	@Override
	public final void toast(final String toToast, final int length) {
		// Toasts are shown directly on the main thread; from any other thread they are posted to
		// uiHandler.
		if (Thread.currentThread() == getMainLooper().getThread()) {
			showToast(toToast, length);
		} else {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					showToast(toToast, length);
				}
			});
		}
	}

	private Looper getMainLooper() {
		return Looper.getMainLooper();
	}

	protected void showToast(String toToast, int length) {
		Toast.makeText(getApplication(), toToast, length).show();
	}

	@Override
	public final void toastDebug(String message) {
		// The prefixed message is always logged. It appears as a long toast only when isDebug()
		// holds and debug toasts are allowed.
		message = "DEBUG: " + message;
		sendCrashlyticsLog(message);
		logInfo(message);

		if (!isDebug()) {
			return;
		}

		if (!isAllowedToShowDebugToast) {
			return;
		}

		toast(message, Toast.LENGTH_LONG);
	}

	@Override
	public final Gson getGson() {
		return gson;
	}

	@Override
	public boolean isDebug() {
		// True only while the resolved certificate marked the build debuggable, cancelDebug has
		// not run, and DebugLevelManager reports a debug build.
		return isDebug && DebugLevelManager.instance().isDebugBuild();
	}

	// <editor-fold defaultstate="collapsed" desc="Android System Methods">

	/**
	 * @see android.content.Context#getResources()
	 */
	@Override
	public final Resources getResources() {
		return getApplication().getResources();
	}

	/**
	 * @see android.content.Context#getPackageName()
	 */
	@Override
	public final String getPackageName() {
		return getApplication().getPackageName();
	}

	/**
	 * @see android.content.Context#getSystemService(java.lang.String)
	 */
	@Override
	public final Object getSystemService(String name) {
		return getApplication().getSystemService(name);
	}

	/**
	 * @see android.content.Context#startActivity(android.content.Intent)
	 */
	@Override
	public final void startActivity(Intent intent) {
		getApplication().startActivity(intent);
	}

	/**
	 * @see android.content.Context#getSharedPreferences(java.lang.String, int)
	 */
	@Override
	public final SharedPreferences getSharedPreferences(String name, int mode) {
		return getApplication().getSharedPreferences(name, mode);
	}

	/**
	 * @see android.content.res.Resources#getConfiguration()
	 */
	@Override
	public final Configuration getConfiguration() {
		return getResources().getConfiguration();
	}

	// </editor-fold>

	@Override
	public final Handler getUI_Handler() {
		return uiHandler;
	}

	@Override
	public final int getVersionCode() {
		// Read from metadata cached during init. getVersion, by contrast, queries the
		// PackageManager on each call and returns an empty string if the package is not found.
		return meta.versionCode;
	}

	@Override
	public final String getVersion() {
		try {
			return getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Package details filled once by init through populate; a NameNotFoundException there aborts
	 * init with BadImplementationException.
	 */
	private class AppMeta {
		private int		versionCode;
		private String	version;
		private String	name;
		private String	packageName;

		public AppMeta() {}

		private void populate() throws PackageManager.NameNotFoundException {
			packageName = getApplication().getPackageName();
			PackageInfo info = getPackageManager().getPackageInfo(
					packageName, 0);
			ApplicationInfo aInfo = getPackageManager().getApplicationInfo(packageName, 0);

			name = aInfo.name;
			version = info.versionName;
			versionCode = info.versionCode;
		}
	}

	protected void openActivityInStack(final Intent intent) {
		// The intent is not started here. It is queued on activityStackHandler, which supplies the
		// BaseActivity that launches it.
		postActivityAction(new ActivityStackAction() {
			@Override
			public void execute(BaseActivity activity) {
				activity.startActivity(intent);
			}
		});
	}

	protected void openActivityInStackForResult(final Intent intent, final int requestCode) {
		postActivityAction(new ActivityStackAction() {
			@Override
			public void execute(BaseActivity activity) {
				activity.startActivityForResult(intent, requestCode);
			}
		});
	}

	@Override
	public final void postActivityAction(final ActivityStackAction action) {
		activityStackHandler.addItem(action);
	}

	@Override
	public boolean hasActiveActivity() {
		// True while activityStackHandler holds an activity, which setActivityInForeground
		// provides.
		return activityStackHandler.getActivity() != null;
	}

	@Override
	public void setActivityInForeground(BaseActivity baseActivity) {
		activityStackHandler.setScreen(baseActivity);
	}

	@Override
	public boolean isMainThread() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	@Override
	public void waitForDebugger() {
		// Blocks until a debugger attaches, but only when isDebug() is true; otherwise it returns
		// at once.
		if (!isDebug()) {
			return;
		}
		Debug.waitForDebugger();
	}

	@Override
	public void cancelDebug() {
		isDebug = false;
	}

	@Override
	public boolean isAllowedToShowDebugToast() {
		return isAllowedToShowDebugToast;
	}

	@Override
	public void setAllowedToShowDebugToast(boolean isAllowedToShowDebugToast) {
		this.isAllowedToShowDebugToast = isAllowedToShowDebugToast;
	}

	@Override
	public boolean isEmulator() {
		// Heuristic: true if any of these Build fields carries a marker string typical of emulator
		// images; a real device matching none of them returns false.
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT);
	}

	/**
	 * One known signing certificate. resolveCertificate compares getMD5 with the APK fingerprint
	 * and isDebuggable with the build flag, getMinLogLevel sets Log's level, and name() is used
	 * for logging.
	 */
	public interface Certificate {
		Environment getEnvironment();

		String getMD5();

		Log.LogLevel getMinLogLevel();

		boolean isDebuggable();

		String name();
	}

	/**
	 * Reached from a certificate through getEnvironment; nothing in this class reads it directly.
	 */
	public interface Environment {
		String getBaseUrl();

		String getPrettyName();
	}

}
