package com.renlatec.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.renlatec.common.util.log.MPRLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Intents the app hands to other apps: e-mail, browser, home screen, app settings, share.
 */
public final class IntentUtils {

    private static final String TAG = "IntentUtils";

    public static final int REQUEST_OPEN_APP_SETTINGS = 4545;

    private IntentUtils() {
    }

    public static void sendEmail(Context context, String to, String subject, String body, List<Uri> attachments) {
        Intent intent = new Intent(attachments == null || attachments.isEmpty()
                ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachments != null && !attachments.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(attachments));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        start(context, Intent.createChooser(intent, subject));
    }

    public static void openBrowser(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void goHome(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(activity, intent);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_OPEN_APP_SETTINGS);
    }

    public static void shareApp(Activity activity, int subjectRes, int textRes) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(subjectRes));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(textRes));
        start(activity, Intent.createChooser(intent, activity.getString(subjectRes)));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MPRLog.e(TAG, "start: no activity for " + intent, e);
        }
    }
}
