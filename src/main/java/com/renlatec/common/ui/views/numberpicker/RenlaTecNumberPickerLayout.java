/*
 * Wraps a number picker in an inflated layout that adds up and down arrows, each scrolling the
 * picker by one step. Every constructor calls initView, which inflates the layout into this view,
 * finds the picker and wires both arrows; getNumberPicker hands the picker to callers to
 * configure.
 */
package com.renlatec.common.ui.views.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlatec.common.R;

public class RenlaTecNumberPickerLayout extends ConstraintLayout {

    private RenlaTecNumberPicker mPicker;

    public RenlaTecNumberPickerLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public RenlaTecNumberPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RenlaTecNumberPickerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public RenlaTecNumberPicker getNumberPicker() {
        return mPicker;
    }

    private void initView(Context context, AttributeSet attrs) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated children to this layout, so v is this view
        // and the lookups below search its new children.
        View v = inflater.inflate(R.layout.renlatec_number_picker_layout, this);

        mPicker = v.findViewById(R.id.number_picker);
        // The up arrow scrolls with false and the down arrow with true, each by one step.
        v.findViewById(R.id.arrow_up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPicker.smoothScroll(false, 1);
            }
        });

        v.findViewById(R.id.arrow_down).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPicker.smoothScroll(true, 1);
            }
        });
    }
}
