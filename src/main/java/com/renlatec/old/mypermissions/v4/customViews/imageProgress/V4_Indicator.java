/*
 * Shows a protection-score readout. It inflates a layout holding an indicator line and a score
 * label, shows or hides both according to the showIndicator attribute, and writes the progress
 * value into the label. V4_ShieldProgress forwards each of its setProgress calls here. The first
 * measure pass replays the stored progress, so the label is filled once the view has a size.
 */
package com.renlatec.old.mypermissions.v4.customViews.imageProgress;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.utils.ProgressAnimator;

public class V4_Indicator extends RelativeLayout implements ProgressAnimator.Progressable {
	private Paint paint;
	private ImageView indicatorImage;
	private View protectionScoreWrapper;
	private TextView protectionScoreValue;

	private int marginTop = 0;
	private int marginLeft;
	/**
	 * -1 means no measure pass has happened yet. onMeasure replaces it with the real height, so
	 * the block there runs only on the first pass.
	 */
	private int measuredHeight = -1;
	private int measuredWidth;
	private int max = 100;
	private int progress = 100;


	public V4_Indicator(final Context context) {
		super(context);
		init(null);
	}

	public V4_Indicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public V4_Indicator(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public V4_Indicator(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	private void init(final AttributeSet attrs) {
		paint = new Paint(Color.WHITE);
		final ColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		paint.setColorFilter(filter);

		inflate(getContext(), R.layout.v4_progress__indicator, this);

		indicatorImage = (ImageView) findViewById(R.id.IndicatorLine);
		protectionScoreWrapper = findViewById(R.id.ProtectionScoreWrapper);
		protectionScoreValue = (TextView) findViewById(R.id.ProtectionScoreValue);

		final Theme theme = getContext().getTheme();
		// Reads the same V4_ShieldProgress styleable as the shield views. A missing attribute
		// leaves showIndicator at its default of true.
		final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.V4_ShieldProgress, 0, 0);
		final boolean showIndicator = a.getBoolean(R.styleable.V4_ShieldProgress_showIndicator, true);
		// The TypedArray is handed back here and must not be read after this call.
		a.recycle();

		protectionScoreWrapper.setVisibility(showIndicator ? VISIBLE : GONE);
		indicatorImage.setVisibility(showIndicator ? VISIBLE : GONE);

		// ViewGroups skip their own drawing by default, and this call turns that drawing back on.
		setWillNotDraw(false);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (measuredHeight == -1) {
			measuredHeight = getMeasuredHeight();
			measuredWidth = getMeasuredWidth();
			setProgress(0, progress, max);
		}
	}

	@Override
	public void setProgress(final int secondaryProgress, final int progress, final int max) {
		this.progress = progress;
		this.max = max;

		// Shows the raw progress rather than a percentage of max: progress 50 with max 200 shows
		// "50".
		protectionScoreValue.setText("" + progress);
	}

	@Override
	public void setMax(final int max) {
		// Only stores the limit. The label keeps its text until the next setProgress.
		this.max = max;
	}

	@Override
	public int getProgress() {
		return this.progress;
	}
}
