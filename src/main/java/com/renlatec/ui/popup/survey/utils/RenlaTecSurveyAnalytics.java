/*
 * Defines the analytics events for survey popup answers; each event name is the "survey_" prefix
 * plus an answer suffix, giving names such as "survey_yes".
 */
package com.renlatec.ui.popup.survey.utils;

import com.renlatec.common.analytics.model.Event;

public class RenlaTecSurveyAnalytics {

    public class Module{
        public static final String SURVEY = "survey_";
    }

    public static final Event SURVEY_YES = new Event(Module.SURVEY + "yes");
    public static final Event SURVEY_NO = new Event(Module.SURVEY + "no");
    public static final Event SURVEY_NO_BACK = new Event(Module.SURVEY + "no_back");

}
