package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mypermissions.core.R;

/**
 * Display a switch, toggle states after click.
 * Call toggleState() to programmatically toggle state.
 */
public class SwitchView extends RelativeLayout implements View.OnClickListener {
    private int knobColor_Checked;
    private int trackColor_Checked;
    private int knobColor_Unchecked;
    private int trackColor_Unchecked;

    private View.OnClickListener onClickListener;
    private boolean checked;
    private ImageView trackImageView;
    private ImageView knobImageView;
    private OnSwitchCheckChangedListener switchListener;

    public SwitchView(Context context) {
        super(context);
        // inflate switch layout
        init();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate switch layout
        init();
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // inflate switch layout
        init();
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttributes, int defStyleResource) {
        super(context, attrs, defStyleAttributes, defStyleResource);
        // inflate switch layout
        init();
    }

    private void init() {
        // inflate layout and find track and knob views
        LayoutInflater.from(getContext()).inflate(R.layout.v4_cv__switch, this, true);
        trackImageView = (ImageView) findViewById(R.id.SwitchTrack_ImageView);
        knobImageView = (ImageView) findViewById(R.id.SwitchKnob_ImageView);

        // colors for track and knob
        knobColor_Checked = getContext().getResources().getColor(R.color.V4_Red);
        trackColor_Checked = getContext().getResources().getColor(R.color.V4_RedTrack);
        knobColor_Unchecked = getContext().getResources().getColor(R.color.V4_GrayTrack);
        trackColor_Unchecked = getContext().getResources().getColor(R.color.V4_GrayLight);

        // set click override
        super.setOnClickListener(this);

        // default state
        setChecked(false);
    }

    /**
     * Stores the caller's listener instead of replacing the view's own. The switch therefore
     * always toggles first, and the stored listener is called from onClick.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // register on click listener
        this.onClickListener = onClickListener;
    }

    /**
     * Updates the state and visuals without calling any listener; only a click notifies. The
     * method is final because init calls it during construction.
     */
    public final void setChecked(boolean checked) {
        this.checked = checked;
        render();
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * Colors the knob and track and moves the knob to the track edge that matches the state.
     */
    private void render() {
        knobImageView.setColorFilter(checked ? knobColor_Checked : knobColor_Unchecked);

        /* align the knob in the track */
        RelativeLayout.LayoutParams lp = (LayoutParams) knobImageView.getLayoutParams();
        // remove the previous alignment rule
        // checked - knob aligned to the RIGHT edge of track
        // unchecked - knob aligned to the LEFT edge of track
        lp.addRule(checked ? RelativeLayout.ALIGN_LEFT : RelativeLayout.ALIGN_RIGHT, 0);
        // add the new alignment rule
        int trackId = (checked ? RelativeLayout.ALIGN_RIGHT : RelativeLayout.ALIGN_LEFT);
        // The opposite rule is cleared first because RelativeLayout keeps rules until they are set
        // to 0. Otherwise the knob would be aligned to both edges.
        lp.addRule(trackId, R.id.SwitchTrack_ImageView);

        // Passing the changed params back through the parent applies the new alignment.
        ViewGroup row = (ViewGroup) knobImageView.getParent();
        row.updateViewLayout(knobImageView, lp);

        // attach color to track
        trackImageView.setColorFilter(checked ? trackColor_Checked : trackColor_Unchecked);
    }

    public final void toggleState() {
        this.setChecked(!checked);
    }

    public void setOnSwitchCheckListener(OnSwitchCheckChangedListener switchCheckListener) {
        this.switchListener = switchCheckListener;
    }

    /**
     * Handles touch directly. ACTION_DOWN returns true so the view gets the rest of the gesture.
     * ACTION_UP falls through to that return after calling onClick.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch(action) {
            case MotionEvent.ACTION_UP:
                onClick(this);
            case MotionEvent.ACTION_DOWN:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Toggle first so both listeners see the new state.
     */
    @Override
    public void onClick(View v) {
        toggleState();

        // on click redirect
        if (onClickListener != null) {
            onClickListener.onClick(this);
        }

        // checked change listener
        if (switchListener != null) {
            switchListener.onSwitchStateChanged(this);
        }
    }

    /**
     * Checked change listener
     */
    interface OnSwitchCheckChangedListener {
        void onSwitchStateChanged(SwitchView view);
    }
}
