/*
 * Base fragment that inflates an optional layout, records each lifecycle step and reports it to
 * registered FragmentLifecycleListeners. Analytics, managers, toasts, logging and UI posting are
 * handed to the hosting BaseActivity and to the object returned by its getBL_Manager. onAttach
 * stores the host as baseActivity and registers the fragment with it, so most helpers need the
 * fragment to be attached first. onCreate builds a child FragmentController, which onBackPressed
 * uses to reach visible child fragments. A short time-window busy guard lets subclasses ignore
 * repeated taps or actions.
 */
package com.renlatec.old.mypermissions.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.renlatec.common.mypermissions.core.interfaces.FragmentLifecycleListener;
import com.renlatec.common.mypermissions.core.interfaces.OnKeyboardVisibilityListener;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.DynamicStringResolver;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.consts.LifeCycleState;
import com.renlatec.old.mypermissions.interfaces.BL_ManagerDelegator;
import com.renlatec.old.mypermissions.managers.OnLocalChangedListener;

import java.util.ArrayList;

/**
 * Implements BL_ManagerDelegator by forwarding each call to getMiniCy. Implements
 * OnLocalChangedListener by rebuilding its own view.
 */
public abstract class BaseFragment extends Fragment implements BL_ManagerDelegator, OnLocalChangedListener {

    /**
     * Zero means no layout: onCreateView then defers to the superclass and never assigns rootView.
     */
    private final int layoutId;
    protected final String TAG = getClass().getSimpleName();
    protected BaseActivity baseActivity;
    protected View rootView;
    protected FragmentController fragmentController;
    /**
     * Previous state given to dispatchLifecycleEvent, kept so the debug log can print each
     * transition as old >> new.
     */
    private LifeCycleState state;
    /**
     * Starts false and becomes true after the first onViewCreated, so onViewCreatedFirstTime runs
     * once per instance even when the view is rebuilt, as onLocalChanged does.
     */
    private boolean firstTime;
    /**
     * Id of the parent container seen by onCreateView, or -1 when the view was created without a
     * container.
     */
    private int containerId;
    protected FragmentLifecycleListener[] lifecycleListeners = new FragmentLifecycleListener[0];
    /**
     * Subclasses can clear this to silence the per-transition debug log; the Crashlytics log is
     * still sent.
     */
    protected boolean printState = true;
    private String screenName;

    public BaseFragment() {
        this(0, null);
    }

    public BaseFragment(int layoutId) {
        this(layoutId, null);
    }

    public BaseFragment(int layoutId, String screenNameForAnalytics) {
        this.layoutId = layoutId;
        this.screenName = screenNameForAnalytics;
    }

    private BusyState busy = new BusyState();

    public boolean isBusy() {
        return isBusy(false);
    }

    /**
     * Debounce check that returns the state as it was before this call. Only when it was free does
     * it open a new window: 300 ms if lockIt is false, or effectively unlimited if true. For
     * example, calls at t=0, 100 and 400 ms return false, true and false.
     */
    public boolean isBusy(boolean lockIt) {
        final boolean busy = this.busy.isBusy();
        if (!busy)
            this.busy.setBusy(lockIt);
        return busy;
    }

    /**
     * Ends a lock taken with isBusy(true), but restarts the timer with the 300 ms interval, so
     * isBusy keeps returning true for the next 300 ms.
     */
    public void unblockBusy() {
        busy.setBusy(false);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Busy means fewer than busyInterval milliseconds have passed since timestamp; timestamp
     * starts at 0, so the first check is always free.
     */
    private class BusyState {
        int busyInterval = 300;
        long timestamp;

        boolean isBusy() {
            return System.currentTimeMillis() - timestamp < busyInterval;
        }

        public void setBusy(boolean isBusy) {
            // Integer.MAX_VALUE milliseconds is about 24 days, which acts as a lock until setBusy
            // is called again.
            busyInterval = isBusy ? Integer.MAX_VALUE : 300;
            timestamp = System.currentTimeMillis();
        }
    }


    public final void addListener(FragmentLifecycleListener listener) {
        // A listener already in the array is skipped, so it is notified once per lifecycle event
        // rather than once per registration.
        if (Tools.contains(lifecycleListeners, listener)) {
            return;
        }

        lifecycleListeners = Tools.append(lifecycleListeners, listener);
    }

    public final void removeListener(FragmentLifecycleListener listener) {
        lifecycleListeners = Tools.removeElement(lifecycleListeners, listener);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BaseActivity. Every helper that
        // touches baseActivity depends on this assignment.
        baseActivity = ((BaseActivity) activity);
        baseActivity.addFragment(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        baseActivity.removeFragment(this);

    }

    public final View getRootView() {
        return rootView;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    protected boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onMenuOpened(int featureId, Menu menu) {

        return false;
    }


    /**
     * Offers the back press to each visible child BaseFragment and reports whether any of them
     * consumed it. Returns false before onCreate has built the controller.
     */
    protected boolean onBackPressed() {
        if (getChildFragmentController() == null)
            return false;

        boolean consumed = false;
        // Copies the list so children that change the controller's list while handling back do not
        // disturb this loop.
        ArrayList<Fragment> fragments = new ArrayList<>(getChildFragmentController().getListOfVisibleFragments());
        for (Fragment fragment : fragments)
            if (fragment != null && fragment instanceof BaseFragment && fragment.isVisible())
                consumed |= ((BaseFragment) fragment).onBackPressed();

        return consumed;
    }

    protected void onNewIntent(Intent intent) {
    }

    public final Handler getUI_Handler() {
        return getMiniCy().getUI_Handler();
    }

    protected final void toast(int duration, int msg, Object... args) {
        baseActivity.toast(duration, msg, args);
    }

    protected final void toast(int duration, DynamicStringResolver msg) {
        baseActivity.toast(duration, msg);
    }

    protected final void toastDebug(String msg) {
        baseActivity.getBL_Manager().toastDebug(msg);
    }

    protected final Context getApplicationContext() {
        return baseActivity.getApplicationContext();
    }

    public final void addKeyboardListener(OnKeyboardVisibilityListener listener) {
        baseActivity.addKeyboardListener(listener);
    }

    public final void removeKeyboardListener(OnKeyboardVisibilityListener listener) {
        baseActivity.removeKeyboardListener(listener);
    }

    @Override
    public Gson getGson() {
        return getMiniCy().getGson();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller wraps the child fragment manager, not the parent one. onBackPressed and
        // getChildFragmentController return nothing useful before this line runs.
        this.fragmentController = new FragmentController(getChildFragmentManager());
        dispatchLifecycleEvent(LifeCycleState.OnCreate);
    }

    protected int getContainerId() {
        return containerId;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.containerId = container != null ? container.getId() : -1;
        // report the screen to analytics when a screen name is set
        if (screenName != null) {
            // Runs every time a view is created, so a rebuilt view is reported to analytics again.
            sendView(screenName);
        }

        if (layoutId != 0)
            return rootView = inflater.inflate(layoutId, container, false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The per-creation hook runs before the first-time hook, and both run before listeners
        // hear OnViewCreated.
        onViewCreated(view);
        if (!firstTime) {
            onViewCreatedFirstTime(view);
            this.firstTime = true;
        }
        dispatchLifecycleEvent(LifeCycleState.OnViewCreated);
    }

    protected void onViewCreated(View view) {
    }

    protected void onViewCreatedFirstTime(View view) {
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatchLifecycleEvent(LifeCycleState.OnStart);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchLifecycleEvent(LifeCycleState.OnResume);

    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchLifecycleEvent(LifeCycleState.OnPause);
    }

    @Override
    public void onStop() {
        // Teardown states are sent before super, so listeners act before the superclass changes
        // state. Startup states are sent after super.
        dispatchLifecycleEvent(LifeCycleState.OnStop);
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        // As in onStop, listeners hear this before the superclass tears down the view.
        dispatchLifecycleEvent(LifeCycleState.OnViewDestroyed);
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        dispatchLifecycleEvent(LifeCycleState.OnDestroyed);
        super.onDestroy();
    }

    @Override
    public void onLocalChanged() {
        // Skips fragments that are not added, are hidden, or have no inflated layout, since there
        // is then no view to rebuild.
        if (!isAdded() || !isVisible() || getRootView() == null)
            return;
        // Detaching and reattaching in one transaction on the parent manager destroys and
        // recreates the view, so onCreateView and onViewCreated run again with current resources.
        // commit schedules the transaction rather than running it at once.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(this);
        ft.attach(this);
        ft.commit();

    }

    protected final Spanned getStringAsHtml(int resId, Object... args) {
        return Html.fromHtml(getString(resId, args));
    }

    protected final int getColor(int resId) {
        return getApplicationContext().getResources().getColor(resId);
    }

    protected final Drawable getDrawable(int resId) {
        return getApplicationContext().getResources().getDrawable(resId);
    }


    public final void hideKeyboard() {
        // Dereferences rootView, so it throws NullPointerException before onCreateView or when
        // layoutId was 0.
        InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public final void showKeyboard(boolean force) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // force selects SHOW_FORCED instead of SHOW_IMPLICIT.
        imm.showSoftInput(rootView, force ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
        imm.toggleSoftInput(0, 0);
    }

    public final FragmentController getActivityFragmentController() {
        return baseActivity.getFragmentController();
    }

    public final FragmentController getChildFragmentController() {
        return fragmentController;
    }


    /**
     * Synchronized, so transitions from different threads do not interleave their logging and
     * state update.
     */
    private synchronized void dispatchLifecycleEvent(LifeCycleState state) {
        if (printState)
            logDebug(this.state + " >> " + state);
        this.state = state;

        // Goes through getMiniCy, which needs the baseActivity set in onAttach.
        sendCrashlyticsLog("%s went to state %s", getClass().getSimpleName(), state);
        // The field is read once into a local, so the loop runs over this array even if
        // addListener or removeListener reassign the field during dispatch.
        FragmentLifecycleListener[] listeners = lifecycleListeners;

        for (FragmentLifecycleListener listener : listeners) {
            // The state object picks which listener callback to invoke.
            state.process(listener);
        }
    }

    /**
     * If the fragment has no arguments yet, the given bundle itself becomes them. Otherwise its
     * entries are merged in, replacing any values under the same keys.
     */
    protected void addArguments(Bundle args) {
        if (getArguments() == null) {
            setArguments(args);
            return;
        }

        Bundle currentArgs = getArguments();
        currentArgs.putAll(args);
    }


    protected final void setAnimationToView(View view, int resId, int duration, Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), resId);
        // The duration argument replaces whatever duration the animation resource declares.
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }


    //region BL_ManagerDelegator

    @Override
    public final <Type extends BaseManager> Type getManager(Class<Type> clazz) {
        return getMiniCy().getManager(clazz);
    }

    @Override
    public final void sendEvent(String category, String action, String label, long value) {
        getMiniCy().sendEvent(category, action, label, value);
    }

    @Override
    public final void sendException(String dsc, Throwable ex, boolean fatal) {
        getMiniCy().sendException(dsc, ex, fatal);
    }

    @Override
    public final void sendView(String screeName) {
        getMiniCy().sendView(screeName);
    }

    @Override
    public void sendView(String screeName, Object... args) {
        getMiniCy().sendView(screeName, args);
    }

    /**
     * Every delegated analytics, manager, Gson and debug call routes through here, so overriding
     * it redirects them all for this fragment.
     */
    protected MiniCy getMiniCy() {
        return baseActivity.getBL_Manager();
    }

    protected final boolean isDebug() {
        return getMiniCy().isDebug();
    }

    protected final void postActivityAction(ActivityStackAction action) {
        getMiniCy().postActivityAction(action);
    }

    /**
     * Posts through the activity's getUiHandler, a separate call path from getUI_Handler, which
     * goes through getMiniCy.
     */
    protected final void postOnUI(Runnable runnable) {
        baseActivity.getUiHandler().post(runnable);
    }

    protected final void removeFromUI(Runnable runnable) {
        baseActivity.getUiHandler().removeCallbacks(runnable);
    }

    protected final void postOnUI(Runnable runnable, long delay) {
        baseActivity.getUiHandler().postDelayed(runnable, delay);
    }

    public final void logVerbose(String msg) {
        Log.v(TAG, msg);
    }

    public final void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public final void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public final void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public final void logWarning(String msg, Throwable th) {
        Log.w(TAG, msg, th);
    }

    public final void logError(String msg) {
        Log.e(TAG, msg);
    }

    public final void logError(Throwable th) {
        Log.e(TAG, th);
    }

    public final void logError(String msg, Throwable ex) {
        Log.e(TAG, msg, ex);
    }

    protected final <T> void dispatchEvent(Class<T> clazz, Processor<T> processor) {
        // Forwards only to the host activity. Unlike BaseManager.dispatchEvent, it does not call
        // processModulesOfType itself.
        baseActivity.dispatchEvent(clazz, processor);
    }

    @Override
    public void sendCrashlyticsLog(String msg) {
        getMiniCy().sendCrashlyticsLog(msg);
    }

    @Override
    public void sendCrashlyticsLog(String format, Object... args) {
        getMiniCy().sendCrashlyticsLog(format, args);
    }

    //endregion BL_ManagerDelegator
}
