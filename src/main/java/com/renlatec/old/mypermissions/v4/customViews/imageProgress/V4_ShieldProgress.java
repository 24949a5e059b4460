/*
 * Builds a shield progress widget from an inflated layout holding a background image, a clipped
 * progress image, an indicator readout and a service icon. setProgress stores the values and
 * passes them on to both the indicator and the progress image. onMeasure derives the
 * background-to-bitmap scale the progress image needs to place its clip band. Progress and max are
 * saved into a Bundle that nests the superclass state, and restored from it.
 */
package com.renlatec.old.mypermissions.v4.customViews.imageProgress;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.utils.ProgressAnimator;

public class V4_ShieldProgress extends FrameLayout implements ProgressAnimator.Progressable {
	private Bitmap bgImage;

	private V4_Indicator indicator;
	private V4_ProgressImage progressImage;
	private ImageView serviceIcon;
	private ImageView background;
	private Bitmap fgBitmap;

	private int max = 100;
	private int progress = 100;
	private int shieldWidth = -1;


	public V4_ShieldProgress(final Context context) {
		super(context);
	}

	public V4_ShieldProgress(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public V4_ShieldProgress(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public V4_ShieldProgress(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			final Bundle bundle = (Bundle) state;
			progress = bundle.getInt("Progress");
			max = bundle.getInt("Max");
			// The nested superclass state is unwrapped before being handed on. Only this view's
			// fields are set, so the children show restored values after the next setProgress.
			state = bundle.getParcelable("instanceState");
		}
		super.onRestoreInstanceState(state);
	}

	public final void setService(final ServiceType service) {
		if (service == null) {
			// A null service clears the icon.
			serviceIcon.setImageBitmap(null);
		} else {
			serviceIcon.setImageResource(service.getServiceIcon());
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		// The superclass state is nested under its own key so restore can unwrap it.
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putInt("Progress", this.progress);
		bundle.putInt("Max", this.max);
		return bundle;
	}

	private void init(final AttributeSet attrs) {
		inflate(getContext(), R.layout.v4_cv__image_progress_bar_new_not_working, this);

		// Children are looked up by id right after inflating, so the layout must contain views
		// with these ids and matching types or the casts fail.
		indicator = (V4_Indicator) findViewById(R.id.Indicator);
		progressImage = (V4_ProgressImage) findViewById(R.id.ImageProgress);
		serviceIcon = (ImageView) findViewById(R.id.Icon_Service);
		background = (ImageView) findViewById(R.id.Background);

		bgImage = BitmapFactory.decodeResource(getResources(), R.drawable.v4_shield__large_green);

		final Theme theme = getContext().getTheme();
		final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.V4_ShieldProgress, 0, 0);

		final boolean showIndicator = a.getBoolean(R.styleable.V4_ShieldProgress_showIndicator, true);
		a.recycle();
		// Hides the indicator child as a whole; V4_Indicator also applies the same attribute to
		// its own parts.
		indicator.setVisibility(showIndicator ? VISIBLE : GONE);

		setWillNotDraw(false);

		// The red bitmap is decoded only to give the reference size for the scale factors in
		// onMeasure.
		fgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.v4_shield__large_red_);
	}


	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Ratio of the background's measured size to the bitmap's pixel size: a 300 px wide
		// background over a 200 px bitmap gives 1.5.
		final float scalefactorx = (float) background.getMeasuredWidth() / (float) fgBitmap.getWidth();


		final float scalefactory = (float) background.getMeasuredHeight() / (float) fgBitmap.getHeight();


		// Updated on every measure pass, so the progress image's clip margin follows the current
		// size.
		progressImage.setScaleFactor(scalefactorx, scalefactory);
	}

	@Override
	public void setProgress(final int secondaryProgress, final int progress, final int max) {
		this.progress = progress;
		this.max = max;

		// Both children receive the same values, so the readout and the fill stay in step.
		indicator.setProgress(secondaryProgress, progress, max);
		progressImage.setProgress(secondaryProgress, progress, max);

		invalidate();
	}


	@Override
	public void setMax(final int max) {
		// Stores the limit only; neither child is told until the next setProgress.
		this.max = max;
	}

	@Override
	public int getProgress() {
		return this.progress;
	}


}
