package com.renlatec.old.mypermissions.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.renlatec.common.mypermissions.core.interfaces.ActivityLifecycleListener;
import com.renlatec.common.mypermissions.core.interfaces.OnKeyboardVisibilityListener;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.DynamicStringResolver;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.common.mypermissions.core.utils.Logger;
import com.renlatec.old.mypermissions.consts.AnimationType;
import com.renlatec.old.mypermissions.interfaces.BL_ManagerDelegator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the engine's activities: reports itself to the MiniCy activity stack while resumed,
 * holds the fragment controller, and hands events to itself, its fragments and its listeners.
 */
public abstract class BaseActivity extends AppCompatActivity implements BL_ManagerDelegator, Logger {

	public interface OnPermissionRequestListener {

		void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
	}

	private static final HashMap<Class<? extends Activity>, ArrayList<ActivityLifecycleListener>> staticLifecycleListeners = new HashMap<>();

	public static void addStaticLifeCycleListener(Class<? extends Activity> activityType, ActivityLifecycleListener listener) {
		synchronized (staticLifecycleListeners) {
			ArrayList<ActivityLifecycleListener> listeners = staticLifecycleListeners.get(activityType);
			if (listeners == null) {
				staticLifecycleListeners.put(activityType, listeners = new ArrayList<>());
			}
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static void removeStaticLifeCycleListener(Class<? extends Activity> activityType, ActivityLifecycleListener listener) {
		synchronized (staticLifecycleListeners) {
			ArrayList<ActivityLifecycleListener> listeners = staticLifecycleListeners.get(activityType);
			if (listeners != null) {
				listeners.remove(listener);
			}
		}
	}

	protected final String TAG = getClass().getSimpleName();

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private final ArrayList<BaseFragment> fragments = new ArrayList<>();

	private final ArrayList<Object> listeners = new ArrayList<>();

	private final ArrayList<OnKeyboardVisibilityListener> keyboardListeners = new ArrayList<>();

	private final ArrayList<OnPermissionRequestListener> permissionRequestListeners = new ArrayList<>();

	private FragmentController fragmentController;

	private boolean keyboardVisible;

	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

	private boolean startedFromBranchLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentController = new FragmentController(getSupportFragmentManager());
		Intent intent = getIntent();
		startedFromBranchLink = intent != null && intent.getData() != null && intent.getBooleanExtra("branch_force_new_session", false);
		notifyStaticListeners(LifecycleEvent.Create);
	}

	@Override
	protected void onStart() {
		super.onStart();
		notifyStaticListeners(LifecycleEvent.Start);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MiniCy miniCy = getBL_Manager();
		if (miniCy != null) {
			miniCy.setActivityInForeground(this);
		}
		notifyStaticListeners(LifecycleEvent.Resume);
	}

	@Override
	protected void onPause() {
		MiniCy miniCy = getBL_Manager();
		if (miniCy != null) {
			miniCy.setActivityInForeground(null);
		}
		super.onPause();
		notifyStaticListeners(LifecycleEvent.Pause);
	}

	@Override
	protected void onStop() {
		super.onStop();
		notifyStaticListeners(LifecycleEvent.Stop);
	}

	@Override
	protected void onDestroy() {
		if (keyboardLayoutListener != null) {
			getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
		}
		super.onDestroy();
		notifyStaticListeners(LifecycleEvent.Destroy);
	}

	private enum LifecycleEvent {
		Create, Start, Resume, Pause, Stop, Destroy
	}

	private void notifyStaticListeners(LifecycleEvent event) {
		ArrayList<ActivityLifecycleListener> toNotify;
		synchronized (staticLifecycleListeners) {
			ArrayList<ActivityLifecycleListener> listeners = staticLifecycleListeners.get(getClass());
			if (listeners == null || listeners.isEmpty()) {
				return;
			}
			toNotify = new ArrayList<>(listeners);
		}
		for (ActivityLifecycleListener listener : toNotify) {
			switch (event) {
				case Create:
					listener.onCreate();
					break;
				case Start:
					listener.onStart();
					break;
				case Resume:
					listener.onResume();
					break;
				case Pause:
					listener.onPause();
					break;
				case Stop:
					listener.onStop();
					break;
				case Destroy:
					listener.onDestroy();
					break;
			}
		}
	}

	/**
	 * The visible engine fragments get the back press first; if none consumes it, the activity
	 * handles it.
	 */
	@Override
	public void onBackPressed() {
		boolean consumed = false;
		for (Fragment fragment : fragmentController.getListOfVisibleFragments()) {
			if (fragment instanceof BaseFragment && fragment.isVisible()) {
				consumed |= ((BaseFragment) fragment).onBackPressed();
			}
		}
		if (!consumed) {
			super.onBackPressed();
		}
	}

	/**
	 * Handles the intent this activity was started or resumed with; subclasses override.
	 */
	protected void handleIntent(Intent intent) {
	}

	public final boolean wasStartedFromBranchLink() {
		return startedFromBranchLink;
	}

	public final MiniCy getBL_Manager() {
		return MiniCyBuilder.getInstance();
	}

	@Override
	public final <Type extends BaseManager> Type getManager(Class<Type> clazz) {
		return getBL_Manager().getManager(clazz);
	}

	public final FragmentController getFragmentController() {
		return fragmentController;
	}

	public final void replaceFragment(Fragment fragment, int containerId, boolean addToBackStack, AnimationType animationType) {
		fragmentController.replaceFragment(fragment, containerId, addToBackStack, animationType);
	}

	public final void addFragment(BaseFragment fragment) {
		if (!fragments.contains(fragment)) {
			fragments.add(fragment);
		}
	}

	public final void removeFragment(BaseFragment fragment) {
		fragments.remove(fragment);
	}

	public final void addListener(Object listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public final void removeListener(Object listener) {
		listeners.remove(listener);
	}

	/**
	 * Hands the event to this activity, its attached fragments and its listeners that are of the
	 * given type, on the UI thread.
	 */
	@SuppressWarnings("unchecked")
	public final <T> void dispatchEvent(final Class<T> clazz, final Processor<T> processor) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			postOnUI(new Runnable() {
				@Override
				public void run() {
					dispatchEvent(clazz, processor);
				}
			});
			return;
		}
		ArrayList<Object> targets = new ArrayList<>();
		targets.add(this);
		targets.addAll(fragments);
		targets.addAll(listeners);
		for (Object target : targets) {
			if (!clazz.isInstance(target)) {
				continue;
			}
			try {
				processor.process((T) target);
			} catch (Exception e) {
				logError("Error dispatching event " + clazz.getSimpleName() + " to " + target, e);
			}
		}
	}

	public final Handler getUiHandler() {
		return uiHandler;
	}

	public final void postOnUI(Runnable runnable) {
		uiHandler.post(runnable);
	}

	public final void postOnUI(Runnable runnable, long delay) {
		uiHandler.postDelayed(runnable, delay);
	}

	/**
	 * Starts this activity again from its launcher intent and closes the current task.
	 */
	public final void restart() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent == null) {
			intent = new Intent(this, getClass());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	// <editor-fold desc="Keyboard">
	public final void addKeyboardListener(OnKeyboardVisibilityListener listener) {
		if (!keyboardListeners.contains(listener)) {
			keyboardListeners.add(listener);
		}
		if (keyboardLayoutListener != null) {
			return;
		}
		final View root = getWindow().getDecorView();
		keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				root.getWindowVisibleDisplayFrame(visible);
				int height = root.getRootView().getHeight();
				boolean isVisible = height > 0 && height - visible.bottom > height * 0.15;
				if (isVisible == keyboardVisible) {
					return;
				}
				keyboardVisible = isVisible;
				for (OnKeyboardVisibilityListener l : new ArrayList<>(keyboardListeners)) {
					l.onKeyboardVisibilityChanged(isVisible);
				}
			}
		};
		root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
	}

	public final void removeKeyboardListener(OnKeyboardVisibilityListener listener) {
		keyboardListeners.remove(listener);
	}
	// </editor-fold>

	// <editor-fold desc="Runtime permissions">
	public final void addPermissionRequestListener(OnPermissionRequestListener listener) {
		if (!permissionRequestListeners.contains(listener)) {
			permissionRequestListeners.add(listener);
		}
	}

	public final void removePermissionRequestListener(OnPermissionRequestListener listener) {
		permissionRequestListeners.remove(listener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (OnPermissionRequestListener listener : new ArrayList<>(permissionRequestListeners)) {
			listener.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		}
	}
	// </editor-fold>

	// <editor-fold desc="Toasts">
	public final void toast(int length, int resId, Object... args) {
		toast(length, getString(resId, args));
	}

	public final void toast(int length, DynamicStringResolver resolver) {
		toast(length, resolver.resolveString());
	}

	public final void toast(final int length, final CharSequence text) {
		postOnUI(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, length).show();
			}
		});
	}

	public final void toastDebug(String message) {
		getBL_Manager().toastDebug(message);
	}
	// </editor-fold>

	// <editor-fold desc="BL_ManagerDelegator">
	@Override
	public void sendView(String viewPath) {
		getBL_Manager().sendView(viewPath);
	}

	@Override
	public void sendView(String viewPathFormat, Object... arguments) {
		getBL_Manager().sendView(viewPathFormat, arguments);
	}

	@Override
	public void sendEvent(String category, String eventAction, String eventLabel, long value) {
		getBL_Manager().sendEvent(category, eventAction, eventLabel, value);
	}

	@Override
	public void sendCrashlyticsLog(String s) {
		getBL_Manager().sendCrashlyticsLog(s);
	}

	@Override
	public void sendCrashlyticsLog(String format, Object... arguments) {
		getBL_Manager().sendCrashlyticsLog(format, arguments);
	}

	@Override
	public void sendException(String s, Throwable throwable, boolean b) {
		getBL_Manager().sendException(s, throwable, b);
	}

	@Override
	public Gson getGson() {
		return getBL_Manager().getGson();
	}
	// </editor-fold>

	// <editor-fold desc="Logger">
	@Override
	public final void logVerbose(String message) {
		Log.v(TAG, message);
	}

	@Override
	public final void logDebug(String message) {
		Log.d(TAG, message);
	}

	@Override
	public final void logInfo(String message) {
		Log.i(TAG, message);
	}

	@Override
	public final void logWarning(String message) {
		Log.w(TAG, message);
	}

	@Override
	public final void logError(String message) {
		Log.e(TAG, message);
	}

	@Override
	public final void logError(String message, Throwable tr) {
		Log.e(TAG, message, tr);
	}

	@Override
	public final void logWarning(String message, Throwable tr) {
		Log.w(TAG, message, tr);
	}

	@Override
	public final void logVerbose(String format, Object... args) {
		Log.v(TAG, String.format(format, args));
	}

	@Override
	public final void logDebug(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}

	@Override
	public final void logInfo(String format, Object... args) {
		Log.i(TAG, String.format(format, args));
	}

	@Override
	public final void logWarning(String format, Object... args) {
		Log.w(TAG, String.format(format, args));
	}

	@Override
	public final void logError(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}

	@Override
	public final void logError(Throwable tr) {
		Log.e(TAG, tr);
	}
	// </editor-fold>
}
