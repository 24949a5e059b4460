package com.renlatec.common.util;

import com.renlatec.common.util.log.MPRLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A class that holds various tools to calculate, retrieve and format time.
 */
public class TimeUtils {

    private static final String TAG = "TimeUtils";

    /**
     * All of these durations are in milliseconds.
     */
    public static final long Second = 1000;
    public static final long Minute = Second * 60;
    public static final long Hour = Minute * 60;
    public static final long Day = Hour * 24;
    public static final long Week = Day * 7;

    /**
     * @param formatStr - string by format "dd:hh:mm:ss:ms" or part of this.
     * @param duration_ms - duration in milliseconds .
     * @return Duration as a formatted String.
     */
    public static String getDurationAsString(String formatStr, long duration_ms) {
        // Lowercasing means "HH" and "MM" are read as hours and minutes. Units above those named
        // in the format are dropped: "hh:mm" for 25 hours shows 01:00. Example: 90061001 ms with
        // "dd:hh:mm:ss:ms" gives "01:01:01:01:001".
        formatStr = formatStr.toLowerCase();
        int day = (int) (duration_ms/ TimeUtils.Day);
        duration_ms = duration_ms - (day*TimeUtils.Day);
        int hours = (int) (duration_ms/TimeUtils.Hour);
        duration_ms = duration_ms - hours*TimeUtils.Hour;
        int minutes = (int) (duration_ms/TimeUtils.Minute);
        duration_ms = duration_ms - minutes*TimeUtils.Minute;
        int seconds = (int) (duration_ms/TimeUtils.Second);
        int milliseconds = (int) (duration_ms - seconds*TimeUtils.Second);

        // Replacements run in a fixed order and insert only digits, so no output can be matched by
        // a later pattern.
        return formatStr.replace("dd", String.format("%02d", day))
                .replace("hh", String.format("%02d", hours))
                .replace("mm", String.format("%02d", minutes))
                .replace("ss", String.format("%02d", seconds))
                .replace("ms", String.format("%03d", milliseconds));
    }

    /**
     * Formats the given time according to pattern.
     * @param time - time in millis.
     * @param pattern EXAMPLE  yyyy-MM-dd HH:mm:ss
     * @return string formatted date.
     */
    public static String getFormattedDate(long time, String pattern) {
        // Formats in the default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(time);
    }


    /**
     * Calculates the date that is the given number of days from the current date.
     * @param days - actual number of days from current date.
     * @return the resulting date in millis.
     */
    public static long dateWithDays(long currentTimeInMills, int days) {
        // Adds calendar days in the default time zone, so across a daylight-saving change the
        // wall-clock time is kept instead of adding exactly 24 hours per day. Negative days go
        // back in time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeInMills);
        calendar.add(Calendar.DAY_OF_MONTH, days);

        return calendar.getTimeInMillis();
    }

    /**
     * Calculates difference between dates.
     * @param startTimeInMills - start time to count from.
     * @param endTimeInMills - end time to count from.
     * @param TimeUnit - value of time to compute between the start and end.
     * @return difference between times as a long.
     */
    public static long dateDifference(long startTimeInMills,
                                      long endTimeInMills,
                                      TimeUnit TimeUnit) {
        // The result is negative when end is before start. Conversion truncates toward zero, so 90
        // minutes in HOURS gives 1. The parameter shadows the TimeUnit class, which is why
        // MILLISECONDS is fully qualified.
        long differenceBetweenTwoDates = endTimeInMills - startTimeInMills;
        return TimeUnit.convert(differenceBetweenTwoDates, java.util.concurrent.TimeUnit.MILLISECONDS);
    }


    /**
     * Calculates string date to time in milliseconds
     * @param currentTime - current time as a String.
     * @param timeFormat - time format as the current time.
     * @return long date, 0 if there was an error.
     */
    public static long parseFormattedDate(String currentTime, String timeFormat) {
        // Parses in the default time zone. A failure returns 0, which cannot be told apart from
        // the epoch.
        SimpleDateFormat formatter = new SimpleDateFormat(timeFormat);
        Date date;
        try {
            date = formatter.parse(currentTime);
            return date.getTime();
        } catch (ParseException e) {
            MPRLog.e(TAG,"parseFormattedDate: "+e);
            e.printStackTrace();
        }

        return 0;
    }

    public static long getDisplayHoursFromDuration(long milliSec) {
        // Hours do not wrap at 24, while minutes and seconds wrap at 60. Example: 3725000 ms gives
        // 1, 2 and 5.
        return milliSec / (60 * 60 * 1000);
    }

    public static long getDisplayMinutesFromDuration(long milliSec) {
        return (milliSec / (1000 * 60)) % 60;
    }

    public static long getDisplaySecondsFromDuration(long milliSec) {
        return (milliSec / 1000) % 60;
    }

    public static String convertMillisecondToTime(long milliSec){
        // Hours are not limited to two digits: 3725000 ms gives "01:02:05", and 100 hours gives
        // "100:00:00".
        return String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliSec),
                TimeUnit.MILLISECONDS.toMinutes(milliSec) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSec)),
                TimeUnit.MILLISECONDS.toSeconds(milliSec) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSec)));
    }

    public static long convertDaysToMilliseconds(long daysTopUp) {
        long days = daysTopUp;
        // TimeUnit.convert saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
        return TimeUnit.MILLISECONDS.convert(days, TimeUnit.DAYS);
    }

    public static long convertMinutesToMilliseconds(long minutesTopUp) {
        long minutes = minutesTopUp;
        return TimeUnit.MILLISECONDS.convert(minutes, TimeUnit.MINUTES);
    }

    public static long convertHoursToMilliseconds(long hoursTopUp) {
        long hours = hoursTopUp;
        return TimeUnit.MILLISECONDS.convert(hours, TimeUnit.HOURS);
    }

    /**
     * Checks if a have passed the current time.
     * @param timeToCheckMillis time in millis to check if has passed the current time.
     * @return true if time has passed, else false.
     */
    public static boolean checkIfTimeHasPassed(long timeToCheckMillis) {
        long currentTime = System.currentTimeMillis();
        MPRLog.d(TAG, "TimeUtils: checkIfTimeHasPassed(): " +
                "current time ml = " + TimeUtils.getFormattedDate(currentTime, "HH:mm:ss d|MM") +
                ", future time = " + TimeUtils.getFormattedDate(timeToCheckMillis, "HH:mm:ss d|MM"));
        boolean timeHasPassed = false;

        // A strict comparison: a time equal to the current millisecond counts as not yet passed.
        if (currentTime - timeToCheckMillis > 0) {
            timeHasPassed = true;
            MPRLog.d(TAG, "TimeUtils: checkIfTimeHasPassed(): Time has passed = " + timeHasPassed);
        } else {
            MPRLog.d(TAG, "TimeUtils: checkIfTimeHasPassed(): Time hasn't passed = " +
                    timeHasPassed);
        }

        return timeHasPassed;
    }
}
