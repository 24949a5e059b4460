package com.renlatec.common.util;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Useful tools for String
 */
public class StringUtils {

    /**
     * The method check if the Email is valid.
     * @param email User insert Email.
     * @return true if the Email is valid, otherwise false.
     */
    public static boolean validateEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        // Android's email pattern is recompiled on every call, here as case-insensitive. matches()
        // requires the whole string to fit the pattern.
        pattern = Pattern.compile(Patterns.EMAIL_ADDRESS.pattern(),
                Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static StringBuilder convertBundleExtrasToStringBuilder(Bundle bundle) {
        // Returns null for a null bundle. Each entry becomes "key:value, ", including after the
        // last one, and order follows keySet. Only Integer, Boolean and non-null String values are
        // printed; anything else shows as NULL. For example, a=1 and b=true give "a:1, b:true, ".
        StringBuilder stringBuilder = null;

        if (bundle != null) {
            stringBuilder = new StringBuilder();

            for (String key : bundle.keySet()) {
                    String value = "NULL";
                    if (bundle.get(key) instanceof Integer) {
                        value = String.valueOf(bundle.getInt(key));
                    } else if (bundle.get(key) instanceof Boolean) {
                        value = String.valueOf(bundle.getBoolean(key));
                    } else if (bundle.get(key) instanceof String && bundle.getString(key) != null) {
                        value = bundle.getString(key);
                    }
                    stringBuilder.append(key).append(":").append(value).append(", ");
            }
        }
        return stringBuilder;
    }

    /**
     * Checks if the string only contains English letters and signs
     *
     * @param stringItem string item
     * @return true if the character only contains English letters and signs, otherwise false
     */
    public static boolean isTheStringInEnglish(String stringItem) {
        // BASIC_LATIN covers U+0000 to U+007F, so digits, punctuation, spaces and control
        // characters all pass, while accented letters fail. An empty string returns true.
        char[] chars = stringItem.toCharArray();

        for (char c : chars) {
            if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.BASIC_LATIN) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method allows highlight specific string with span.
     *
     * @param context context.
     * @param highlightColor color for highlight the string.
     * @param text text field which include the string.
     * @param stringToHighlight the string we want to highlight.
     * @return the highlighted span, or null if text is empty.
     */
    public static SpannableString getHighlightedStringSpan(
            Context context,
            int highlightColor,
            String text,
            String stringToHighlight) {
        // Returns null for null or empty text. Otherwise it returns a span, even when
        // stringToHighlight is not found.
        SpannableString xmlSpan = null;

        if(!TextUtils.isEmpty(text)) {
            xmlSpan = new SpannableString(text);

            updateHighlightedStringSpan(context, xmlSpan, highlightColor, text, stringToHighlight);
        }
        return xmlSpan;
    }

    /**
     * This method allows to update span - to highlight specific string.
     *
     * @param context context.
     * @param xmlSpan xmlSpan to update.
     * @param highlightColor color for highlight the string.
     * @param text text field which include the string.
     * @param stringToHighlight the string we want to highlight.
     */
    public static void updateHighlightedStringSpan(
            Context context,
            SpannableString xmlSpan,
            int highlightColor,
            String text,
            String stringToHighlight) {


        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(stringToHighlight)) {
            // Only the first occurrence is colored. highlightColor is passed to getColor, so it
            // must be a color resource id, not a color value.
            int startToHighlight = text.indexOf(stringToHighlight);

            if (startToHighlight != -1) {
                // xmlSpan must wrap the same text, or the indices found in text will not line up.
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
                xmlSpan.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(highlightColor)),
                        startToHighlight,
                        startToHighlight + stringToHighlight.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }


    /**
     * Returns a SpannableString object which allows you to change the
     * size of a specific text range.
     *
     * @param text text field which includes the text you want to change it's size.
     * @param textToReduceSize text you want to change it's size.
     * @param sizeAsRatio the ratio to change the text size, a float number.
     * @return SpannableString.
     */
    public static SpannableString resizeTextSpan(String text,
                                                 String textToReduceSize,
                                                 float sizeAsRatio) {
        // Returns null if either string is empty. If the target is not found, the span is returned
        // without styling. Only the first occurrence is resized, and a ratio of 0.5 halves its
        // size.
        SpannableString xmlSpan = null;

        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(textToReduceSize)) {
            xmlSpan = new SpannableString(text);
            int start = text.indexOf(textToReduceSize);

            if (start != -1) {
                xmlSpan.setSpan(
                        new RelativeSizeSpan(sizeAsRatio),
                        start,
                        start + textToReduceSize.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return xmlSpan;
    }

    /**
     * Returns true if the text includes only numbers.
     *
     * @param text text to check.
     * @return boolean
     */
    public static boolean isTextContainOnlyNumbers(String text){
        // The whole string must be ASCII digits, so an empty string, signs and decimal points all
        // give false.
        if(text.matches("[0-9]+")){
            return true;
        }
        return false;
    }
}
