/*
 * Base activity that applies the stored app locale and theme to every subclass. attachBaseContext
 * swaps in a context built by RenlaTecLocaleManager, and falls back to the unmodified base if an
 * IllegalStateException is thrown. onCreate then reapplies the locale to the activity's own
 * resources and sets the theme, and fade transitions run on entry and when the activity finishes.
 */
package com.renlatec.common.locale.view;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renlatec.common.R;
import com.renlatec.common.locale.manager.RenlaTecLocaleManager;
import com.renlatec.common.ui.themes.ThemeManager;
import com.renlatec.common.ui.themes.ThemeType;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;

public class RenlaTecBaseActivity extends AppCompatActivity {
    private static final String TAG = "RenlaTecBaseActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = newBase;
        try {
            context = RenlaTecLocaleManager.getInstance()
                    .createConfigurationContext(newBase);
        } catch (IllegalStateException e) {
            MPRLog.w(TAG, "RenlaTecBaseActivity: attachBaseContext(): ", e);
        }
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fadeTransition();

        super.onCreate(savedInstanceState);

        RenlaTecLocaleManager.getInstance().updateConfiguration(this);
        setCurrentTheme();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checking isFinishing means the exit fade runs only when the activity is leaving, not
        // when it merely goes to the background.
        if (isFinishing()) {
            fadeTransition();
        }
    }

    /**
     * Override to provide a custom theme for your app
     */
    protected int resolveCurrentTheme(ThemeType themeType) {
        return ThemeManager.INSTANCE.resolveCurrentDefaultTheme(themeType);
    }

    private void setCurrentTheme() {
        ThemeType themeType = ThemeManager.INSTANCE.getCurrentThemeType(this);
        int theme = resolveCurrentTheme(themeType);
        // Subclasses such as RenlaTecChangeLanguageActivity call setContentView only after
        // super.onCreate returns, so this theme is already set when their layout inflates.
        setTheme(theme);

        MPRLog.d(TAG, "RenlaTecBaseActivity: setCurrentTheme: themeType=" + themeType + " themeRes=" + theme);
    }

    private void fadeTransition() {
        RenlaTecUiUtils.setupActivityFadeTransition(this, R.anim.renlatec_fade_in, R.anim.renlatec_fade_out);
    }
}
