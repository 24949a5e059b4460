/*
 * Holds survey constants: the survey links, the popup version string, the number of days before
 * the popup may show again, the enum of user selections, and a map from experiment keys to Android
 * string or drawable resource IDs.
 */
package com.renlatec.ui.popup.survey.utils;

import com.renlatec.R;

import java.util.HashMap;

public class RenlaTecSurveyUtils {

    public static final String SURVEY_LINK = "https://forms.example/survey";
    public static final String SURVEY_LINK_AR = "https://forms.example/survey-ar";

    public static String POPUP_VERSION = "1.0";
    public static final long NEXT_TIME_TO_DISPLAY_POPUP_IN_DAYS = 2;

    /**
     * NONE is the stored default before any answer; the other values name which control closed the
     * popup.
     */
    public enum userSelection {
        NONE,
        YES,
        NO,
        X_BTN,
        CANCEL
    }

    /**
     * Filled by an instance initializer in an anonymous HashMap subclass; get returns null for a
     * key that is not listed here. Title and label keys map to string resources and logo keys to
     * drawables, so a key must be used for the matching kind of view.
     */
    public static HashMap<String, Integer> experimentParameterMap = new HashMap<String, Integer>() {
        {
            //REGULAR SURVEY
            put("ASK_A_FEW_QUESTIONS", R.string.renlatec_survey_ask_a_few_questions);
            put("BLUE_HEART", R.drawable.renlatec_survey_blue_heart);
            put("HAPPY_TO_HELP", R.string.renlatec_survey_happy_to_help);

            //REGULAR SURVEY WITH CHANGED MESSAGE AND RED HEART
            put("LIKE_TO_ASK_A_FEW_QUESTIONS", R.string.renlatec_survey_like_to_ask_a_few_questions);
            put("RED_HEART", R.drawable.renlatec_survey_red_heart);
            put("LIKE_TO_HELP", R.string.renlatec_survey_like_to_help);

            //REGULAR SURVEY WITH CHANGED MESSAGE AND ANOTHER RED HEART
            put("HELP_US_GET_BETTER", R.string.renlatec_survey_help_us_get_better);
            put("RED_HEART_2", R.drawable.renlatec_survey_red_heart_2);
        }
    };
}
