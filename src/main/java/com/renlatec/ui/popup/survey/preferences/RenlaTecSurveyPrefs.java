/*
 * Keeps the survey popup's saved state as reactive preferences in the "renlatec_survey" file,
 * reached through one lazily created shared instance: a popup version string, the user's last
 * selection (NONE until one is stored) and a long display time.
 */
package com.renlatec.ui.popup.survey.preferences;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.renlatec.common.preferences.RxPreferencesHelper;
import com.renlatec.ui.popup.survey.utils.RenlaTecSurveyUtils;

/**
 * Survey popup state, kept in the "renlatec_survey" preferences file and exposed as reactive
 * preferences.
 */
public class RenlaTecSurveyPrefs {

    private static RenlaTecSurveyPrefs mInstance = null;
    private final RxSharedPreferences mRxPrefs = RxPreferencesHelper.create("renlatec_survey");

    public final Preference<String> POPUP_VERSION = mRxPrefs.getString("popup_version");
    public final Preference<RenlaTecSurveyUtils.userSelection> USER_SELECTION = mRxPrefs.getEnum("user_selection", RenlaTecSurveyUtils.userSelection.NONE, RenlaTecSurveyUtils.userSelection.class);
    public final Preference<Long> DISPLAYED_TIME = mRxPrefs.getLong("displayed_time");

    private RenlaTecSurveyPrefs() {

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so all callers
     * read and write the same Preference objects.
     */
    public static RenlaTecSurveyPrefs getInstance() {
        if(mInstance == null) {
            mInstance = new RenlaTecSurveyPrefs();
        }

        return mInstance;
    }
}
