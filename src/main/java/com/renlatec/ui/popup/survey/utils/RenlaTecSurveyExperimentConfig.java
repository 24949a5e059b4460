/*
 * Declares remotely configurable string values that choose the survey popup's title, logo and
 * positive button label, each created once through the shared ConfigurationManager when the class
 * loads.
 */
package com.renlatec.ui.popup.survey.utils;

import com.renlatec.common.config.ConfigurationManager;

public class RenlaTecSurveyExperimentConfig {

    /**
     * This must stay above the values below, because static fields are initialised in declaration
     * order and the values are created through it.
     */
    private static ConfigurationManager sConfigManager = ConfigurationManager.instance();

    /**
     * Each value is a key into RenlaTecSurveyUtils.experimentParameterMap, and the defaults are
     * the regular survey's keys.
     */
    public static ConfigurationManager.ConfigurationValue<String> SURVEY_TITLE = sConfigManager.createString("survey_title", "ASK_A_FEW_QUESTIONS");
    public static ConfigurationManager.ConfigurationValue<String> SURVEY_LOGO = sConfigManager.createString("survey_logo", "BLUE_HEART");
    public static ConfigurationManager.ConfigurationValue<String> SURVEY_POSITIVE_BUTTON_LABEL = sConfigManager.createString("survey_positive_btn_label", "HAPPY_TO_HELP");
}
