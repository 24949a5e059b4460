package com.renlatec.common.util;

import android.content.Context;

import androidx.core.content.FileProvider;

import com.renlatec.common.R;
import com.renlatec.common.arch.Factory;
import com.renlatec.common.mypermissions.core.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SupportEmail {
    /**
     * Shared across the whole process. Adding the same title again replaces the earlier factory.
     * HashMap order is not kept, and each factory runs on every getEmailInfo call.
     */
    private static Map<String, Factory<CharSequence>> sGlobalEmailFields = new HashMap<>();

    private final static String EMAIL_NEW_LINE = " \n ";
    private final static String DASH = " -- ";
    private final static String VER_FIELD_TITLE = "MYP_VER";
    private final static String DEVICE_FIELD_TITLE = "DEVICE";
    private final static String OS_VER_FIELD_TITLE = "OS_VER";

    private final static String FILENAME_BUGREPORT = "/RenlaTec-bugreport-";
    private final static String FILENAME_BUGREPORT_EXT = ".zip";
    private final static String FOLDER_NAME_BUGREPORT = "RenlaTec_bugreport";
    private final static String FILEPROVIDER_SUBFIX = ".renlatec.common.fileprovider";

    public static String getEmailInfo(Context context,
                                        Map<String, String> extraFields) {
        // Despite its name, this builds the body: the header, then the extra fields, the global
        // fields, and finally the version, device and OS lines. Each line is formatted as " \n key
        // -- value".
        StringBuilder subject = new StringBuilder();
        subject.append(context.getString(R.string.renlatec_support_email_body_header));
        if (extraFields != null) {
            for (String key : extraFields.keySet()) {
                subject.append(EMAIL_NEW_LINE + key + DASH + extraFields.get(key));
            }
        }

        for (String key : sGlobalEmailFields.keySet()) {
            subject.append(EMAIL_NEW_LINE + key + DASH + sGlobalEmailFields.get(key).create());
        }

        subject.append(EMAIL_NEW_LINE + VER_FIELD_TITLE + DASH + ConstantUtils.getApplicationVersion(context))
                .append(EMAIL_NEW_LINE + DEVICE_FIELD_TITLE + DASH + ConstantUtils.getDeviceName())
                .append(EMAIL_NEW_LINE + OS_VER_FIELD_TITLE + DASH + ConstantUtils.getAndroidVersion());

        return subject.toString();
    }

    /**
     * Sends a bug report via Email. Compresses the given files into a zip file, and then
     * attach it to an email and send it.
     * @param context is a context.
     * @param emails - emails to send the bugreport to.
     * @param subject - subject for the bug report email
     * @param text - text for the bug report email
     * @param files is an array of file to send as bug report.
     */
    public static void sendBugReport(Context context, String emails,
                                     String subject, String text, File[] files)
                                     throws IOException {
        // The timestamp uses the default locale and time zone, and its colons become part of the
        // file name.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String date = dateFormatter.format(new Date());

        File dirBugReport = new File(context.getFilesDir(), FOLDER_NAME_BUGREPORT);
        File fileBugReport = new File(dirBugReport, FILENAME_BUGREPORT + date +
                FILENAME_BUGREPORT_EXT);

        //create parent and prepare the file
        Tools.delete(dirBugReport);
        dirBugReport.mkdirs();
        // createNewFile returns false when the file already exists, which would happen with two
        // reports in the same second.
        if (!fileBugReport.createNewFile()) {
            throw new IOException("Cannot create file: " + fileBugReport.getAbsolutePath());
        }

        Tools.archive(fileBugReport, files);

        // The authority is the package name plus the suffix. It must match a FileProvider declared
        // with a path covering this folder, or getUriForFile throws IllegalArgumentException.
        IntentUtils.sendEmail(context, emails, subject, text, Arrays.asList(
                FileProvider.getUriForFile(context, context.getPackageName() +
                        FILEPROVIDER_SUBFIX, fileBugReport)));
    }


    public static void addGlobalField(String title, Factory<CharSequence> value) {
        // The same title replaces the earlier factory rather than adding a second line.
        sGlobalEmailFields.put(title, value);
    }


}
