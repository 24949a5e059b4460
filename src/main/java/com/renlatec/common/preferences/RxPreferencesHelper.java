package com.renlatec.common.preferences;

import android.content.Context;
import android.view.View;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.renlatec.common.ui.layouts.RenlaTecSwitchLayout;
import com.renlatec.common.util.AppContext;

/**
 * Builds {@link RxSharedPreferences} over the app's named preference files, and small views bound to them.
 */
public final class RxPreferencesHelper {

    private RxPreferencesHelper() {
    }

    public static RxSharedPreferences create(String prefsName) {
        return RxSharedPreferences.create(AppContext.get().getSharedPreferences(prefsName, Context.MODE_PRIVATE));
    }

    /**
     * Writes the value at once (commit), for callers that read it back right away.
     */
    public static void setBooleanSync(String prefsName, Preference<Boolean> preference, boolean value) {
        AppContext.get().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean(preference.key(), value).commit();
    }

    public static String prefToLog(Preference preference) {
        return preference.isSet() ? String.valueOf(preference.get()) : "unset";
    }

    public static View createSwitchLayout(Context context, Preference<Boolean> preference, CharSequence title, String desc) {
        RenlaTecSwitchLayout layout = new RenlaTecSwitchLayout(context);
        layout.setTitle(title);
        layout.setDescription(desc);
        layout.getSwitch().setChecked(preference.get());
        layout.getSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> preference.set(isChecked));
        return layout;
    }
}
