package com.garlavo.managers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.garlavo.R;
import com.garlavo.utils.MyBrowserAnalyticsUtils;
import com.garlavo.views.activities.MyBrowserMainActivity;
import com.garlavo.views.activities.MyBrowserSettingsActivity;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.locale.manager.RenlaTecLocaleManager;
import com.renlatec.common.ui.themes.ThemeManager;
import com.renlatec.common.ui.themes.ThemeType;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;

import java.util.List;

import mozilla.components.browser.search.SearchEngine;

import org.mozilla.focus.FocusApplicationWrapper;
import org.mozilla.focus.FocusProvider;
import org.mozilla.focus.locale.LocaleManager;

/**
 * Singleton that connects the RenlaTec app to the Focus browser module. It supplies toolbar,
 * theme, notification and shortcut values, and it starts the browser screens.
 */
public class MyBrowserManager {

    private static final String TAG = "MyBrowserManager";
    /**
     * Holds the singleton reference
     */
    private static MyBrowserManager sInstance;

    /**
     * Private constructor
     */
    private MyBrowserManager() {
    }

    /**
     * "Gets" the singleton instance
     *
     * @return - The instance
     */
    public static synchronized MyBrowserManager getInstance() {
        if (sInstance == null) {
            sInstance = new MyBrowserManager();
        }
        return sInstance;
    }

    /**
     * Call this before Focus is used. Focus reads host resources and behaviour through this
     * provider. The provider keeps references to application and renlaTecMainClass for its
     * lifetime.
     */
    public void init(Application application, String renlaTecMainClass) {

        FocusApplicationWrapper.INSTANCE.init(
                application,
                new FocusProvider() {

                    @Override
                    public void initToolbar(FragmentActivity activity, View view) {
                        // The plain variant uses a top margin of 0, so the toolbar sits at the
                        // very top of the view.
                        initRenlaTecToolbar(activity, view, 0);
                    }

                    @Override
                    public void initToolbarAndAdjustToStatusBarHeight(FragmentActivity activity, View view,
                                                                      int statusBarHeight) {
                        initRenlaTecToolbar(activity, view, statusBarHeight);
                    }

                    @Override
                    public int getAppLogo() {
                        return R.drawable.ic_mybrowser_menu_return_to_app;
                    }

                    @Override
                    public void onSessionStart() {
                        //Log
                        AnalyticsManager.getInstance().logEvent(MyBrowserAnalyticsUtils.SESSION_START);
                    }

                    @Override
                    public String getNotificationTitle() {
                        return application.getString(R.string.my_browser);
                    }

                    @Override
                    public int getNotificationLogo() {
                        return R.drawable.ic_mybrowser_notification_icon;
                    }

                    @Override
                    public int getCurrentTheme(final Context context) {
                        return resolveCurrentTheme(context);
                    }

                    @Override
                    public String getFileProviderAuthority() {
                        // For example, package "com.example" gives
                        // "com.example.renlatec.common.fileprovider". This must equal the
                        // authority declared for the file provider, or shared file URIs fail.
                        return AppContext.get().getPackageName() + ".renlatec.common.fileprovider";
                    }

                    @Override
                    public String getShortcutMainScreen() {
                        return renlaTecMainClass;
                    }
                });
    }

    public void handleIntent(final Context context, Intent intent) {
        // Only intents carrying the "add_to_homescreen" extra are handled. A null intent, or any
        // other intent, is ignored.
        if (intent == null || !intent.hasExtra("add_to_homescreen")) {
            return;
        }

        // The URL comes from the intent data and may be null.
        String wedUrl = intent.getDataString();
        launchBrowser(context, wedUrl);
    }

    private void initRenlaTecToolbar(FragmentActivity activity, View view, int statusBarHeightWhenCollapsed) {
        // The toolbar is optional. Layouts without R.id.renlatec_toolbar are left untouched.
        RenlaTecToolbar renlaTecToolbar = view.findViewById(R.id.renlatec_toolbar);
        if (renlaTecToolbar != null) {
            // The toolbar's parent must be a ConstraintLayout, or this cast throws.
            ConstraintLayout.LayoutParams toolbarLayoutParams =
                    (ConstraintLayout.LayoutParams)renlaTecToolbar.getLayoutParams();
            // The margin pushes the toolbar below the status bar, for example 0 or the height
            // passed in.
            toolbarLayoutParams.topMargin = statusBarHeightWhenCollapsed;

            // Setup title
            renlaTecToolbar.setTitle("");

            // Setup main icons
            renlaTecToolbar.setMainIcons(
                    RenlaTecToolbar.MainButtonVisibility.MENU_START_LOGO_END);

            ((AppCompatActivity)activity).setSupportActionBar(renlaTecToolbar);
        }
    }

    public void launchBrowser(Context context) {
        // context should be an Activity. Starting from other contexts needs
        // FLAG_ACTIVITY_NEW_TASK, which no launcher here sets.
        context.startActivity(new Intent(context, MyBrowserMainActivity.class));
    }

    public void launchBrowser(Context context, String wedUrl, String userName, String password) {
        Intent myBrowserIntent = new Intent(context, MyBrowserMainActivity.class);
        // Extra keys are plain strings. Keep them identical across all launchBrowser overloads.
        myBrowserIntent.putExtra("weburl", wedUrl);
        myBrowserIntent.putExtra("username", userName);
        myBrowserIntent.putExtra("password", password);
        context.startActivity(myBrowserIntent);
    }

    public void launchBrowser(Context context, String wedUrl) {
        Intent myBrowserIntent = new Intent(context, MyBrowserMainActivity.class);
        myBrowserIntent.putExtra("weburl", wedUrl);
        context.startActivity(myBrowserIntent);
    }

    public void onMyBrowserSettingsClick(Context context){
        context.startActivity(new Intent(context, MyBrowserSettingsActivity.class));
    }

    public void updateLocale(Context context) {
        // Update Focus locale with the RenlaTec locale
        LocaleManager localeManager = LocaleManager.getInstance();
        // The resources are corrected first, then the RenlaTec locale is recorded as the Focus
        // selection.
        localeManager.correctLocale(context, context.getResources(),
                context.getResources().getConfiguration());

        localeManager.setSelectedLocale(context, RenlaTecLocaleManager.getInstance().getLocale());
    }

    public List<SearchEngine> getSearchEngineList() {
        // Uses the application context, so the result does not depend on the caller's context.
        return FocusApplicationWrapper.INSTANCE.getSearchEngineList(AppContext.get());
    }

    /**
     * Getting a context compatible with the current theme type
     */
    private Context getThemeAwareContext(final Context context) {
        return new ContextThemeWrapper(context, resolveCurrentTheme(context));
    }

    /**
     * Reads the theme type on every call, so a theme change applies on the next call. Returns a
     * style resource id.
     */
    private int resolveCurrentTheme(final Context context) {
        final ThemeType currentThemeType = ThemeManager.INSTANCE.getCurrentThemeType(context);
        final int resolvedTheme = ThemeManager.INSTANCE.resolveCurrentDefaultTheme(currentThemeType);
        MPRLog.d(TAG, "MyBrowserManager: resolveCurrentTheme: themeType=" + currentThemeType
                + " resolvedTheme=" + resolvedTheme);

        return resolvedTheme;
    }
}
