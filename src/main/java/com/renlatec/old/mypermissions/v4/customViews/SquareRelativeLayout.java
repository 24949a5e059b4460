/*
 * Forces a RelativeLayout to be square and centres its first child. After the normal measure pass,
 * a Squaring strategy picks one side length from the measured width and height. That length is
 * applied to both dimensions, and the first child's margins are set to centre it. The strategy
 * comes from the "match" styled attribute, or MatchLarger when it is absent.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mypermissions.core.R;

public class SquareRelativeLayout extends RelativeLayout {
    /**
     * Each constructor sets MatchLarger before init, so code-created views and XML without the
     * attribute share the same default.
     */
    Squaring squaringType;

    /**
     * The attribute integer is used as an index into values(), so constant order is the mapping: 0
     * MatchWidth, 1 MatchHeight, 2 MatchSmaller, 3 MatchLarger.
     */
    private enum Squaring {
        MatchWidth {
            int match(int x, int y, SquareRelativeLayout view) { return x;}
        },
        MatchHeight {
            int match(int x, int y, SquareRelativeLayout view) { return y;}
        },
        MatchSmaller {
            // E.g. a 300x200 measure gives 200 here and 300 for MatchLarger.
            int match(int x, int y, SquareRelativeLayout view) { return (x < y) ? x : y; }
        },
        MatchLarger {
            int match(int x, int y, SquareRelativeLayout view) { return (x > y) ? x : y; }
        };

        abstract int match(int x, int y, SquareRelativeLayout view);

    }

    public SquareRelativeLayout(Context context) {
        super(context);
        squaringType = Squaring.MatchLarger;
        init(context, null);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        squaringType = Squaring.MatchLarger;
        init(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        squaringType = Squaring.MatchLarger;
        init(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttributes, int defStyleResource) {
        super(context, attrs, defStyleAttributes, defStyleResource);
        squaringType = Squaring.MatchLarger;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes (code constructor) the default strategy is kept.
        if(attrs == null) return;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SquareRelativeLayout, 0, 0);
        try {
            int type = a.getInteger(R.styleable.SquareRelativeLayout_match, Squaring.MatchLarger.ordinal());
            // An attribute value outside 0..3 throws ArrayIndexOutOfBoundsException.
            squaringType = Squaring.values()[type];
        } finally {
            a.recycle();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int length = squaringType.match(width, height, this);

        // Children were measured by super against the original specs, not against this square
        // size.
        setMeasuredDimension(length, length);

        //center the layout
        View child = getChildAt(0);
        // Expects at least one child whose params are RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
        // E.g. a 300px square with a 200px-tall child gives topMargin (300 - 200) / 2 = 50.
        lp.topMargin =  ( getMeasuredHeight() - child.getMeasuredHeight())/2 ;
        lp.leftMargin = ( getMeasuredWidth() - child.getMeasuredWidth())/2 ;
        updateViewLayout(child,lp);

        invalidate();
    }

}
