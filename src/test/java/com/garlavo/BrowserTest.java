package com.garlavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garlavo.managers.MyBrowserManager;
import com.garlavo.preferences.BrowserPrefs;
import com.garlavo.views.activities.MyBrowserMainActivity;
import com.garlavo.views.activities.MyBrowserSearchEnginesActivity;
import com.garlavo.views.activities.MyBrowserSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.focus.FocusApplicationWrapper;
import org.mozilla.focus.activity.MainActivity;
import org.mozilla.focus.utils.Settings;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import com.renlatec.common.ui.views.welcome_cards.RenlaTecWelcomeCardStackView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private final MyBrowserManager manager = MyBrowserManager.getInstance();

    /** The screen that calls MyBrowserManager (dashboard, link interceptor, vault). */
    private Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Follows the wrapper screen to the browser screen it starts (welcome cards already seen). */
    private Intent throughWrapper(Intent toWrapper) {
        assertEquals(MyBrowserMainActivity.class.getName(), toWrapper.getComponent().getClassName());
        MyBrowserMainActivity wrapper = Robolectric.buildActivity(MyBrowserMainActivity.class, toWrapper).setup().get();
        assertTrue(wrapper.isFinishing());
        return shadowOf(wrapper).getNextStartedActivity();
    }

    @Test
    public void dashboardCardOpensBrowserAfterWelcomeCards() {
        BrowserPrefs.getInstance().SHOW_WELCOME_CARD.set(true);
        Activity dashboard = caller();
        manager.launchBrowser(dashboard);

        ActivityController<MyBrowserMainActivity> wrapper = Robolectric.buildActivity(
                MyBrowserMainActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        ShadowActivity.IntentForResult cards = shadowOf(wrapper.get()).getNextStartedActivityForResult();
        assertEquals(RenlaTecWelcomeCardStackView.REQUEST_CODE_SHOW_WELCOME_CARD, cards.requestCode);
        assertEquals(cards.intent, shadowOf(wrapper.get()).getNextStartedActivity());

        shadowOf(wrapper.get()).receiveResult(cards.intent, RenlaTecWelcomeCardStackView.RESULT_CODE_START_BUTTON_CLICKED, null);
        Intent toBrowser = shadowOf(wrapper.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toBrowser.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, toBrowser.getAction());
        assertNull(toBrowser.getData());
        assertTrue(wrapper.get().isFinishing());
        assertFalse(BrowserPrefs.getInstance().SHOW_WELCOME_CARD.get());

        MainActivity browser = Robolectric.buildActivity(MainActivity.class, toBrowser).setup().get();
        assertEquals("", FocusApplicationWrapper.INSTANCE.getComponents().getSessionManager()
                .getSelectedSession().getUrl());
        assertNull(shadowOf(browser.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void closingWelcomeCardsLeavesWithoutBrowserAndShowsThemAgain() {
        BrowserPrefs.getInstance().SHOW_WELCOME_CARD.set(true);
        Activity dashboard = caller();
        manager.launchBrowser(dashboard);
        MyBrowserMainActivity wrapper = Robolectric.buildActivity(
                MyBrowserMainActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult cards = shadowOf(wrapper).getNextStartedActivityForResult();
        shadowOf(wrapper).getNextStartedActivity();

        shadowOf(wrapper).receiveResult(cards.intent, RenlaTecWelcomeCardStackView.RESULT_CODE_BACK_BUTTON_CLICKED, null);

        assertTrue(wrapper.isFinishing());
        assertNull(shadowOf(wrapper).getNextStartedActivity());
        assertTrue(BrowserPrefs.getInstance().SHOW_WELCOME_CARD.get());
    }

    @Test
    public void vaultPasswordOpensItsSiteWithLoginInPrivateSession() {
        BrowserPrefs.getInstance().SHOW_WELCOME_CARD.set(false);
        Activity vault = caller();
        manager.launchBrowser(vault, "HTTPS://example.com/login", "alice", "s3cret");

        Intent toBrowser = throughWrapper(shadowOf(vault).getNextStartedActivity());
        assertEquals("https://example.com/login", toBrowser.getDataString());
        assertEquals("alice", toBrowser.getStringExtra("username"));
        assertEquals("s3cret", toBrowser.getStringExtra("password"));

        MainActivity browser = Robolectric.buildActivity(MainActivity.class, toBrowser).setup().get();
        assertEquals("https://example.com/login", shadowOf(browser.getWebView()).getLastLoadedUrl());
        // SessionSetupObserver turned tracker blocking on for the new session
        assertTrue(FocusApplicationWrapper.INSTANCE.getComponents().getSessionManager()
                .getSelectedSession().getTrackerBlockingEnabled());
    }

    @Test
    public void linkOpensBrowserOnIt() {
        BrowserPrefs.getInstance().SHOW_WELCOME_CARD.set(false);
        Activity interceptor = caller();
        manager.launchBrowser(interceptor, "https://example.org/page");

        Intent toBrowser = throughWrapper(shadowOf(interceptor).getNextStartedActivity());
        assertEquals("https://example.org/page", toBrowser.getDataString());
        assertNull(toBrowser.getStringExtra("username"));
    }

    @Test
    public void homeScreenShortcutReopensBrowserOtherIntentsAreIgnored() {
        BrowserPrefs.getInstance().SHOW_WELCOME_CARD.set(false);
        Activity dashboard = caller();
        manager.handleIntent(dashboard, new Intent(Intent.ACTION_MAIN));
        manager.handleIntent(dashboard, null);
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        manager.handleIntent(dashboard, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.net/"))
                .putExtra("add_to_homescreen", true));
        Intent toBrowser = throughWrapper(shadowOf(dashboard).getNextStartedActivity());
        assertEquals("https://example.net/", toBrowser.getDataString());
    }

    @Test
    public void settingsShowDefaultEngineAndStoreTrackerSwitches() {
        Settings settings = Settings.getInstance(RuntimeEnvironment.getApplication());
        settings.setDefaultSearchEngineByName(null);
        settings.setBlockAdTrackers(true);
        settings.setBlockOtherTrackers(false);
        settings.setBlockWebFonts(false);
        Activity dashboard = caller();
        manager.onMyBrowserSettingsClick(dashboard);
        MyBrowserSettingsActivity settingsScreen = Robolectric.buildActivity(MyBrowserSettingsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();

        assertEquals("DuckDuckGo", ((TextView) settingsScreen.findViewById(R.id.searchEngineName)).getText().toString());
        assertEquals("DuckDuckGo", settings.getDefaultSearchEngineName());
        SwitchCompat ads = settingsScreen.findViewById(R.id.blockAds).findViewById(R.id.switchBtn);
        SwitchCompat other = settingsScreen.findViewById(R.id.blockOther).findViewById(R.id.switchBtn);
        SwitchCompat fonts = settingsScreen.findViewById(R.id.blockFonts).findViewById(R.id.switchBtn);
        assertTrue(ads.isChecked());
        assertFalse(other.isChecked());

        ads.performClick();
        other.performClick();
        fonts.performClick();

        assertFalse(settings.shouldBlockAdTrackers());
        assertTrue(settings.shouldBlockOtherTrackers());
        assertTrue(settings.shouldBlockWebFonts());
        assertTrue(settings.shouldBlockSocialTrackers());
    }

    @Test
    public void chosenSearchEngineIsSavedAndShown() {
        ActivityController<MyBrowserSettingsActivity> settingsScreen =
                Robolectric.buildActivity(MyBrowserSettingsActivity.class).setup();
        settingsScreen.get().findViewById(R.id.searchEngineOverlayContainer).performClick();
        Intent toList = shadowOf(settingsScreen.get()).getNextStartedActivity();
        assertEquals(MyBrowserSearchEnginesActivity.class.getName(), toList.getComponent().getClassName());

        MyBrowserSearchEnginesActivity list = Robolectric.buildActivity(MyBrowserSearchEnginesActivity.class, toList)
                .setup().get();
        RecyclerView engines = list.findViewById(R.id.searchEngineList);
        engines.measure(0, 0);
        engines.layout(0, 0, 1080, 2000);
        ShadowLooper.idleMainLooper();
        View bing = null;
        for (int i = 0; i < engines.getChildCount(); i++) {
            View row = engines.getChildAt(i);
            if ("Bing".equals(((TextView) row.findViewById(R.id.engineName)).getText().toString())) {
                bing = row;
            }
        }
        bing.performClick();

        assertTrue(list.isFinishing());
        assertEquals("Bing", Settings.getInstance(list).getDefaultSearchEngineName());
        settingsScreen.pause().resume();
        assertEquals("Bing", ((TextView) settingsScreen.get().findViewById(R.id.searchEngineName)).getText().toString());
    }
}
