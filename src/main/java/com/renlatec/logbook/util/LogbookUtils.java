/*
 * Turns logbook timestamps into display strings and maps them to image files.
 * getDateTimeDescription builds a "date | time" string. The date part is "today", "yesterday" or a
 * locale-ordered date, and the time part is minutes-ago within the last hour of today and HH:mm
 * otherwise. getFileForTimestamp names photo and thumbnail files after the timestamp inside the
 * app's private "logbook" directory. The debug helper logs the description for a fixed set of
 * offsets from now.
 */
package com.renlatec.logbook.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.logbook.preferences.LogbookPrefs;
import com.renlatec.securitycenter.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Provides utils for presentation of logbook data.
 */
public class LogbookUtils {
     private static final String TAG = "LogbookUtils";

    private static final String DATE_FORMAT_SKELETON = "dd.MM.yyyy";
    private static final String TIME_FORMAT = "HH:mm";

    private static final String FILES_DIR = "logbook";
    private static final String FILE_NAME_FORMAT_PHOTO = "logbook_%d.jpg";
    private static final String FILE_NAME_FORMAT_THUMB = "logbook_%d_thumb.jpg";

    /**
     * @return The displayed time value for any given time. Examples:
     * - Today | 11:42
     * - Today | 9 minutes ago
     * - Yesterday | 08:52
     * - 19.08.2017 | 19:08
     */
    public static String getDateTimeDescription(Context ctx, long timestamp) {
        boolean isToday = DateUtils.isToday(timestamp);

        String datePart;
        long now = System.currentTimeMillis();

        if (isToday) {
            datePart = ctx.getString(R.string.logbook_today);
        } else {
            // Adding one day tests for yesterday: a timestamp from yesterday at 23:00 plus 24
            // hours lands today at 23:00, so isToday returns true.
            boolean isBeforeToday = DateUtils.isToday(timestamp + DateUtils.DAY_IN_MILLIS);
            if (isBeforeToday)
                datePart = ctx.getString(R.string.logbook_yesterday);
            else {
                // Derives a pattern from the skeleton that holds the same fields in the order the
                // default locale prefers.
                String dateFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), DATE_FORMAT_SKELETON);

                SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
                datePart = formatter.format(new Date(timestamp));
            }
        }

        String timePart = null;

        // Minutes-ago is tried only for today's timestamps and is turned off when more than an
        // hour has passed, so the HH:mm branch below covers both other days and older times today.
        boolean useMinutesAgo = isToday;
        if (useMinutesAgo) {
            long deltaMillis = now - timestamp;
            // Integer division truncates. A timestamp 9.5 minutes old gives 570,000 / 60,000 = 9,
            // shown through the "minutes ago" string, and exactly one hour gives 60.
            if (deltaMillis <= DateUtils.HOUR_IN_MILLIS) {
                // when > 1 hour - use time format
                int deltaMinutes = (int) (deltaMillis / (60 * 1000));

                timePart = ctx.getString(R.string.logbook_minutes_ago, deltaMinutes);
            } else
                useMinutesAgo = false;
        }

        // Also reached for "yesterday" and dated entries, since useMinutesAgo starts false for
        // them.
        if (!useMinutesAgo) {
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
            timePart = formatter.format(new Date(timestamp));
        }

        return datePart + " | " + timePart;
    }

    /**
     * Photo and thumbnail for one entry share the timestamp and differ only by suffix. For
     * example, 1500 gives logbook_1500.jpg and logbook_1500_thumb.jpg.
     */
    public static File getFileForTimestamp(long timestamp, boolean forPhoto) {
        String fileNameFormat = forPhoto ? FILE_NAME_FORMAT_PHOTO : FILE_NAME_FORMAT_THUMB;
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is, so names stay
        // stable.
        String fileName = String.format(Locale.ENGLISH, fileNameFormat, timestamp);

        // getDir creates the private directory if it is missing.
        File dir = AppContext.get().getDir(FILES_DIR, Context.MODE_PRIVATE);

        return new File(dir, fileName);
    }

    /**
     * Debug helper to test varying timestamps.
     */
    public static void debugTestLogbookTimeDisplay(Context ctx) {
        List<Long> timestamps = new ArrayList<>();

        long now = System.currentTimeMillis();

        // now
        timestamps.add(now);

        // 10 seconds ago
        timestamps.add(now - (10 * 1000));

        // 1 minute ago
        timestamps.add(now - (1 * 60 * 1000));

        // 2 hours ago
        timestamps.add(now - (2 * 60 * 60 * 1000));

        // 1 day ago
        timestamps.add(now - (24 * 60 * 60 * 1000));

        // 2 days ago
        timestamps.add(now - (48 * 60 * 60 * 1000));

        // 7 days ago
        timestamps.add(now - (7 * 24 * 60 * 60 * 1000));

        // Maximum days to keep
        timestamps.add(now - DateUtils.DAY_IN_MILLIS * LogbookPrefs.LOGBOOK_DAYS_MAX);

        // The offsets cover every branch: minutes-ago, today with HH:mm, yesterday, and full dates
        // up to the retention maximum.
        for (long ts : timestamps) {
            MPRLog.d(TAG, "LogbookUtils: debugTestLogbookTimeDisplay: " + getDateTimeDescription(ctx, ts));
        }
    }
}
