package com.renlatec.ui.popup.survey.manager;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.locale.manager.RenlaTecLocaleManager;
import com.renlatec.common.util.TimeUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.ui.popup.survey.preferences.RenlaTecSurveyPrefs;
import com.renlatec.ui.popup.survey.utils.RenlaTecSurveyAnalytics;
import com.renlatec.ui.popup.survey.utils.RenlaTecSurveyUtils;
import com.renlatec.ui.popup.survey.view.RenlaTecSurveyActivity;

/**
 * Single instance, created on the first getInstance call.
 */
public class RenlaTecSurveyManager {
  /**
   * The request code for the survey activity; its result is delivered to the launching activity.
   */
  public static final int REQUEST_CODE_SHOW_SURVEY_POPUP = 2000;

  private static final String TAG = "RenlaTecSurveyManager";

  private static RenlaTecSurveyManager sInstance = null;

  private RenlaTecSurveyManager() {
  }

  public static RenlaTecSurveyManager getInstance() {
    if (sInstance == null) {
      sInstance = new RenlaTecSurveyManager();
    }

    return sInstance;
  }

  /**
   * Check if should show the popup to the user
   *
   * @param activity activity used to launch the survey popup
   * @return true if should show the popup, otherwise returns false.
   */
  public boolean showPopup(AppCompatActivity activity) {
    //here we compare with popup version and a const value
    String currentVersionSaved = RenlaTecSurveyPrefs.getInstance().POPUP_VERSION.get();
    // The popup shows only while the saved version differs from POPUP_VERSION, and either no
    // selection has been stored yet (NONE), or the last one was NO or CANCEL and 2 days have
    // passed since it was displayed.
    boolean canShowSurveyPopUp = !currentVersionSaved.equals(RenlaTecSurveyUtils.POPUP_VERSION) &&
      (firstTimeToDisplay() || ((userCancelPopup() && checkIfTimeHasPassed())));
    if ((canShowSurveyPopUp)) {
      Intent myPopupIntent = new Intent(activity, RenlaTecSurveyActivity.class);
      activity.startActivityForResult(myPopupIntent, REQUEST_CODE_SHOW_SURVEY_POPUP);
      // The display time is stored only on the first showing. The 2-day wait is therefore always
      // measured from that first display, not from later ones.
      if (firstTimeToDisplay()) {
        //save the time when the popup was displayed
        long displayedTime = System.currentTimeMillis();
        RenlaTecSurveyPrefs.getInstance().DISPLAYED_TIME.set(displayedTime);
        MPRLog.d(TAG, "TimeUtils: displayedTime ml = " + TimeUtils.getFormattedDate(displayedTime, "HH:mm:ss d|MM"));
      }
      return true;
    }
    return false;
  }

  /**
   * Receive the user selection and do the right action according to the selected button.
   */
  public void onButtonClicked(RenlaTecSurveyUtils.userSelection userSelection) {

    //analytics
    switch (userSelection) {
      case YES:
        //set the current version in order to know that the user has already selected one these value
        // and won't be asked anymore about the survey
        RenlaTecSurveyPrefs.getInstance().POPUP_VERSION.set(RenlaTecSurveyUtils.POPUP_VERSION);
        AnalyticsManager.getInstance().logEvent(RenlaTecSurveyAnalytics.SURVEY_YES);
        break;
      case NO:
      case X_BTN:
      case CANCEL:
        // This reads the selection stored before this click, because the new one is saved at the
        // end of the method. A second NO, X or cancel after an earlier NO or CANCEL therefore
        // retires the survey. A stored X_BTN counts neither as NONE nor as a cancel, so showPopup
        // returns false from then on.
        if (userCancelPopup()) {
          //set the current version in order to know that the user has already selected one these value
          // and won't be asked anymore about the survey
          RenlaTecSurveyPrefs.getInstance().POPUP_VERSION.set(RenlaTecSurveyUtils.POPUP_VERSION);
        }
        // CANCEL logs SURVEY_NO_BACK; NO and X_BTN both log SURVEY_NO.
        if (userSelection == RenlaTecSurveyUtils.userSelection.CANCEL) {
          AnalyticsManager.getInstance().logEvent(RenlaTecSurveyAnalytics.SURVEY_NO_BACK);
        } else {
          AnalyticsManager.getInstance().logEvent(RenlaTecSurveyAnalytics.SURVEY_NO);
        }
        break;
    }

    //save user selection
    RenlaTecSurveyPrefs.getInstance().USER_SELECTION.set(userSelection);
  }

  /**
   * @return the appropriate survey depends on the user current language
   */
  public String getSurveyLink() {
    //get current user language
    String language = RenlaTecLocaleManager.getInstance().getLocale();

    //RTL
    if (language.equals("ar")) {
      return "https://forms.example/survey-rtl";
    }
    //LTR
    return "https://forms.example/survey-ltr";
  }

  /**
   * @return experiment's parameter value resource id
   */
  public int getExperimentParameterValueResourceID(String expName) {
    Integer resourceID = RenlaTecSurveyUtils.experimentParameterMap.get(expName);
    return resourceID != null ? resourceID : 0;
  }

  /**
   * @return  true if the time when the popup was displayed has passed  more than 2 days
   */
  private boolean checkIfTimeHasPassed() {
    // The deadline is the display time plus 2 days. Example: shown at T, eligible again once the
    // current time passes T + 172,800,000 ms.
    return TimeUtils.checkIfTimeHasPassed(RenlaTecSurveyPrefs.getInstance().DISPLAYED_TIME.get() + TimeUtils.convertDaysToMilliseconds(2L));
  }

  /**
   *
   * @return true if the user's last selection was NO or CANCEL
   */
  private boolean userCancelPopup(){
    RenlaTecSurveyUtils.userSelection userSelection = RenlaTecSurveyPrefs.getInstance().USER_SELECTION.get();

    return userSelection == RenlaTecSurveyUtils.userSelection.NO || userSelection == RenlaTecSurveyUtils.userSelection.CANCEL;
  }

  /**
   * @return true if this is the first time the popup is displayed
   */
  private boolean firstTimeToDisplay(){
    return RenlaTecSurveyPrefs.getInstance().USER_SELECTION.get() == RenlaTecSurveyUtils.userSelection.NONE;
  }

}
