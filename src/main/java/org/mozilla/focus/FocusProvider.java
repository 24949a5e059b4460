package org.mozilla.focus;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * What the browser module reads from the host app: toolbar, logos, notification, theme, file
 * provider and the screen that home-screen shortcuts open. The host implements it in
 * MyBrowserManager.init and hands it to FocusApplicationWrapper.init.
 */
public interface FocusProvider {

    void initToolbar(FragmentActivity activity, View root);

    void initToolbarAndAdjustToStatusBarHeight(FragmentActivity activity, View root, int statusBarHeight);

    int getAppLogo();

    void onSessionStart();

    String getNotificationTitle();

    int getNotificationLogo();

    int getCurrentTheme(Context context);

    String getFileProviderAuthority();

    String getShortcutMainScreen();
}
