/*
 * Turns a store subscription period string into a PeriodInfo, a unit plus a count. The string must
 * match the whole pattern; on any mismatch or exception the error is logged and a LIFETIME period
 * with count 0 comes back, so callers never get null or an exception. For example, "P3M" gives
 * MONTH with count 3, and "P1Y2M" gives LIFETIME with count 0.
 */
package com.renlatec.common.subscription.utils;

import com.renlatec.common.util.log.MPRLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.renlatec.common.subscription.utils.PeriodInfo.QuantifierType.DAY;
import static com.renlatec.common.subscription.utils.PeriodInfo.QuantifierType.LIFETIME;
import static com.renlatec.common.subscription.utils.PeriodInfo.QuantifierType.MONTH;
import static com.renlatec.common.subscription.utils.PeriodInfo.QuantifierType.WEEK;
import static com.renlatec.common.subscription.utils.PeriodInfo.QuantifierType.YEAR;

/**
 * Parses ISO 8601 durations in the date-only form with a single designator:
 * years, months, weeks or days (P[n]Y, P[n]M, P[n]W, P[n]D).
 * Time-related designators are not supported.
 */
public class SubscriptionStringUtils {
    private static final String TAG = "SubscriptionStringUtils";
    /**
     * matches() is used against this, so the entire string must be P, one or more digits and one
     * uppercase letter. Lowercase letters, combined units such as P1Y6M, and any T section all
     * fail.
     */
    private static final Pattern ISO8601_PATTERN = Pattern.compile("P(\\d+)([WMYD])");

    public static PeriodInfo parseISO8601Period(String period) {
        MPRLog.d(TAG, "parseISO8601Period() called with: period = [" + period + "]");
        // The default is also the error result. Because fields are only assigned after the match
        // succeeds, a failed parse leaves both LIFETIME and 0 in place.
        PeriodInfo periodInfo = new PeriodInfo(LIFETIME, 0);

        try {
            // A null period makes Pattern.matcher throw NullPointerException, which the catch
            // below turns into the LIFETIME default.
            Matcher matcher = ISO8601_PATTERN.matcher(period);
            if (!matcher.matches()) {
                throw new IllegalArgumentException();
            }
            String value = matcher.group(1);
            char subType = matcher.group(2).charAt(0);

            // A digit run too large for an int makes Integer.valueOf throw NumberFormatException
            // before the unit is set, so the result stays LIFETIME with count 0.
            periodInfo.numOfQuantifiers = Integer.valueOf(value);

            // No default branch is needed because the regex lets only Y, M, W or D reach this
            // switch.
            switch (subType) {
                case 'Y':
                    periodInfo.quantifierType = YEAR;
                    break;
                case 'M':
                    periodInfo.quantifierType = MONTH;
                    break;
                case 'W':
                    periodInfo.quantifierType = WEEK;
                    break;
                case 'D':
                    periodInfo.quantifierType = DAY;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            MPRLog.e(TAG, "SubscriptionStringUtils: parseISO8601Period: parsing error");
        }

        MPRLog.d(TAG, "SubscriptionStringUtils: parseISO8601Period: period=" + period + " result=" + periodInfo);

        return periodInfo;
    }
}
