/*
 * Compound view that shows a risk icon and a label, both tinted with the colour of a RiskLevel.
 * init inflates the layout into itself and hides both label views. It then reads XML attributes
 * that choose the icon orientation, text style, label position, label size, an optional label
 * colour and an optional initial risk level. setRiskLevel applies a level using these stored
 * choices, so it relies on init having read an attribute set. The label view and text style are
 * only assigned from such a set.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.consts.RiskLevel;

public class RiskLevelView extends RelativeLayout {

    //region Enums
    private enum RiskLevelOrientation{
        /**
         * This constant has no drawable, so with it setRiskLevel keeps whatever image the layout
         * gave the icon.
         */
        None(0),

        Horizontal(R.drawable.v4_ic_general__risk_horizontal),
        Vertical(R.drawable.v4_ic_general__risk_vertical),
        /**
         * Uses the horizontal drawable, which setRiskLevel then flips vertically.
         */
        HorizontalInverted(R.drawable.v4_ic_general__risk_horizontal);


        int drawableRes;
        private RiskLevelOrientation(int drawableRes){
            this.drawableRes = drawableRes;
        }

        public int getDrawable(){
            return drawableRes;
        }
    }

    /**
     * Each constant supplies the label text for a risk level: an empty string, the full label or
     * the short label.
     */
    private enum TextStyle {
        None {
            @Override
            protected String getText(RiskLevel riskLevel, Context context) {

                return context.getString(R.string.V4_Text__EmptyString);
            }
        },
        Regular {
            @Override
            protected String getText(RiskLevel riskLevel, Context context) {
                return context.getString(riskLevel.riskLabel);
            }
        },
        Short {
            @Override
            protected String getText(RiskLevel riskLevel, Context context) {
                return context.getString(riskLevel.riskLabelShort);
            }
        };

        protected abstract String getText(RiskLevel riskLevel, Context context);
    }

    /**
     * None and Bottom both place the label below the icon; only Right uses the side label.
     */
    private enum RiskLevelTextGravity{
        None,Right,Bottom;
    }
    //endregion

    //region UI Elements
    private ImageView riskLevelIcon;
    private TextView riskLabel;
    //endregion

    //region Members
    private RiskLevel riskLevel;
    private RiskLevelOrientation riskLevelOrientation = RiskLevelOrientation.None;
    private TextStyle textStyle;
    /**
     * Optional override for the label colour. The default of 0 means the risk colour is used, so a
     * fully transparent colour cannot be chosen.
     */
    private int riskLabelTextColor;
    //endregion

    //region Constructors
    public RiskLevelView(Context context) {
        super(context);

        init(context, null);
    }
    public RiskLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }
    public RiskLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }
    public RiskLevelView(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs);
    }
    //endregion

    //region Methods
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.v4_cv__risk_score, this, true);
        riskLevelIcon = (ImageView) findViewById(R.id.Icon_AppRisk);
        // Both label views start hidden, and the one picked by the gravity attribute is shown
        // again further down.
        findViewById(R.id.AppRiskLabelBottom).setVisibility(View.GONE);
        findViewById(R.id.AppRiskLabelRight).setVisibility(View.GONE);

        if (attrs == null) {
            return;
        }

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RiskLevelView, 0, 0);
        try {
            // A value of -1 keeps the layout's text size. Any other value goes through
            // Tools.spToPx and is set as a pixel size.
            int riskScoreDimension = a.getInteger(R.styleable.RiskLevelView_riskScoreSize, -1);

            int riskOrientationInt = a.getInteger(R.styleable.RiskLevelView_orientation, RiskLevelOrientation.None.ordinal());
            // The integer attribute is used directly as an ordinal into the enum, and the same
            // applies to text style and gravity below.
            riskLevelOrientation = RiskLevelOrientation.values()[riskOrientationInt];

            // Regular is the default, so the full label appears unless the attribute says
            // otherwise.
            int textStyleInt = a.getInteger(R.styleable.RiskLevelView_textStyle, TextStyle.Regular.ordinal());
            textStyle = TextStyle.values()[textStyleInt];
            riskLabelTextColor = a.getColor(R.styleable.RiskLevelView_labelTextColor,0);

            int riskTextGravityInt = a.getInteger(R.styleable.RiskLevelView_textGravity, RiskLevelTextGravity.Bottom.ordinal());
            RiskLevelTextGravity riskLevelTextGravity = RiskLevelTextGravity.values()[riskTextGravityInt];
            switch(riskLevelTextGravity){
                case None:
                case Bottom:
                    riskLabel = (TextView) findViewById(R.id.AppRiskLabelBottom);
                    break;
                case Right:
                    riskLabel = (TextView) findViewById(R.id.AppRiskLabelRight);
                    break;
            }

            riskLabel.setVisibility(View.VISIBLE);

            // the label exists only once the gravity picked it
            if(riskScoreDimension!=-1){
                riskLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.spToPx(getResources(), riskScoreDimension));
            }

            // A value of -1 means there is no initial level. Any other value is a RiskLevel
            // ordinal and is applied at once, after the label has been chosen and sized.
            int riskLevelInt = a.getInt(R.styleable.RiskLevelView_riskLevel, -1);
            if(riskLevelInt!=-1){
                riskLevel = RiskLevel.values()[riskLevelInt];
                setRiskLevel(riskLevel);
            }
        } finally {
            a.recycle();
        }
    }

    public void setRiskLevel(RiskLevel riskLevel) {

        // This text is overwritten further down by the text style, so the styled text is what
        // stays on screen.
        riskLabel.setText(riskLevel.riskLabel);

        // One colour tints both the icon and the label unless a custom label colour is set below.
        int color = getResources().getColor(riskLevel.riskColor);

        riskLevelIcon.setColorFilter(color);
        riskLabel.setTextColor(color);

        if(riskLevelOrientation!=RiskLevelOrientation.None){
            riskLevelIcon.setImageResource(riskLevelOrientation.getDrawable());

            // Resetting the scale to 1 for orientations that are not inverted undoes an earlier
            // flip.
            riskLevelIcon.setScaleY(riskLevelOrientation==RiskLevelOrientation.HorizontalInverted ? -1 : 1);
        }

        String text = textStyle.getText(riskLevel, getContext());

        riskLabel.setText(text);

        // An empty style hides the label; the other styles do not make it visible again here.
        if(textStyle==TextStyle.None){
            riskLabel.setVisibility(View.GONE);
        }

        // The custom colour is applied last so it overrides the risk colour set above.
        if (0 != riskLabelTextColor) {
            riskLabel.setTextColor(riskLabelTextColor);
        }
    }
    //endregion
}
