/*
 * Reads a raw resource into a single string, line by line. readLine strips line terminators and
 * each line gets '\n' appended, so a file without a trailing newline gains one and "\r\n" endings
 * become '\n'.
 */
package com.renlatec.common.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceUtils {


    /**
     *  Read raw text file from resources folder
     *  @param context Context
     *  @param resourceId resource id of the raw file
     *  @return String
     * */
    public static String readRawTextFile(Context context, int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);

        // With no charset given, the bytes are decoded using the platform default charset.
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            // A read error discards the partial text and returns null, but the finally block still
            // closes the reader.
            return null;
        } finally {
            try {
                buffreader.close();
            } catch (IOException ignored) {
            }
        }

        return text.toString();
    }
}
