/*
 * Builds the center view of the accessibility tutorial dialog. It inflates the layout, fills the
 * app-name label and colors the app name inside the tutorial title with the theme's positive
 * highlight color.
 */
package com.renlatec.myapplock.views;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlatec.common.resource.ColorModel;
import com.renlatec.common.ui.ViewFactory;
import com.renlatec.myapplock.R;

public class AccessibilityTutorialCenterViewFactory implements ViewFactory {
    private static final String APP_NAME_HIGHLIGHTED_WORD = "RenlaTec";

    private static final ColorModel HIGHTLIGHTED_COLOR = new ColorModel(ColorModel.Type.THEME_ATTR,
            R.attr.MPTheme_HighlightColor_Positive);

    @Override
    public View createView(Context context, Bundle arguments) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the dialog that receives this view decides its layout
        // params.
        View view = inflater.inflate(R.layout.applock_tutorial_dialog_center, null);

        TextView textViewCenterTitle = view.findViewById(R.id.center_title);
        TextView textViewAppName = view.findViewById(R.id.tvAppName);
        textViewAppName.setText(APP_NAME_HIGHLIGHTED_WORD);

        String centerTitle = context.getString(R.string.applock_title_accessibility_tutorial);
        // Only the first occurrence is colored, and the title string must contain the word; for
        // "Enable RenlaTec", start is 7 and end is 7 + 8 = 15.
        int startPos = centerTitle.indexOf(APP_NAME_HIGHLIGHTED_WORD);
        int endPos = startPos + APP_NAME_HIGHLIGHTED_WORD.length();
        // The color is a theme attribute, so it is resolved against the inflated view's context
        // and follows the current theme.
        int color = HIGHTLIGHTED_COLOR.getColorValue(view.getContext());

        SpannableString spannableString = new SpannableString(centerTitle);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(colorSpan, startPos, endPos, 0);

        textViewCenterTitle.setText(spannableString);

        return view;
    }
}
