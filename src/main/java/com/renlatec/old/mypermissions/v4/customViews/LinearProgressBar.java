/*
 * Progress bar whose progress drawable is one of two styles, red or green, chosen by the mpStyle
 * attribute. Red is the default.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import com.mypermissions.core.R;

public class LinearProgressBar extends V4_ProgressBar {

    //region Enums
    enum ProgressStyles {
        /**
         * Each constant holds the drawable for its fill. The attribute value is read as the
         * ordinal, so 0 selects Red and 1 selects Green.
         */
        Red(R.drawable.style_linear_progrress_bar_fill_red),
        Green(R.drawable.style_linear_progrress_bar_fill_green);

        int progressDrawable;

        ProgressStyles(int progressDrawable) {
            this.progressDrawable = progressDrawable;
        }
    }
    //endregion

    //region Constructors
    public LinearProgressBar(Context context) {
        super(context);

        init(context, null);
    }

    public LinearProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public LinearProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    //endregion

    //region Methods
    public void init(Context context,AttributeSet attrs){

        // Red is kept when no attributes are given, as with the context-only constructor.
        ProgressStyles progressStyle = ProgressStyles.Red;


        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LinearProgressBar, 0, 0);

            // A missing attribute falls back to Red's ordinal, which is 0.
            int progressStyleInt = a.getInteger(R.styleable.LinearProgressBar_mpStyle, ProgressStyles.Red.ordinal());
            a.recycle();


            progressStyle = ProgressStyles.values()[progressStyleInt];

        }

        // On API 21 exactly, the theme-aware getDrawable overload is used; every other level takes
        // the single-argument form.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            setProgressDrawable(context.getResources().getDrawable(progressStyle.progressDrawable,context.getTheme()));
        } else {
            setProgressDrawable(context.getResources().getDrawable(progressStyle.progressDrawable));
        }

    }
    //endregion
}
