/*
 * Draws a shield image clipped to a horizontal band whose top edge rises as progress grows, so
 * only the filled part of the image shows. V4_ShieldProgress supplies a vertical scale factor
 * through setScaleFactor during its own measure pass. draw combines that factor with the heights
 * of two decoded shield bitmaps to inset the band at top and bottom. setProgress stores the values
 * and invalidates, so draw recomputes the clip.
 */
package com.renlatec.old.mypermissions.v4.customViews.imageProgress;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.old.mypermissions.utils.ProgressAnimator;

public class V4_ProgressImage extends ImageView implements ProgressAnimator.Progressable {
	private Bitmap fgBitmap;
	private Bitmap fgBitmap2;

	private int measuredHeight = -1;
	private int measuredWidth;
	private int max = 100;

	private int progress = 100;
	private Rect dst = new Rect();
	private Rect src = new Rect();

	/**
	 * Stays 0 until setScaleFactor is called, which makes the margin in draw 0.
	 */
	private float scaleFactorX;
	private float scaleFactorY;

	public V4_ProgressImage(final Context context) {
		super(context);
	}

	public V4_ProgressImage(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public V4_ProgressImage(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public V4_ProgressImage(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			final Bundle bundle = (Bundle) state;
			// These keys match those written by V4_ShieldProgress.onSaveInstanceState. A state
			// that is not a Bundle goes to the superclass unchanged.
			progress = bundle.getInt("Progress");
			max = bundle.getInt("Max");
			state = bundle.getParcelable("instanceState");
		}
		super.onRestoreInstanceState(state);
	}

	private void init(final AttributeSet attrs) {

		// Both bitmaps are decoded only so draw can compare their heights.
		fgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.v4_shield__large_red_);
		fgBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.v4_shield__large_red);

		setWillNotDraw(false);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
	}

	@Override
	public void setProgress(final int secondaryProgress, final int progress, final int max) {
		this.progress = progress;
		this.max = max;
		invalidate();
	}

	@Override
	public void draw(final Canvas canvas) {
		// 0 at full progress and 1 at none; progress 40 of 100 gives 0.6.
		final float fraction = 1 - this.progress * 1f / this.max;

		// vertical margin between the two shield bitmaps, scaled to the view
		final int margin = (int) ((fgBitmap2.getHeight() - fgBitmap.getHeight()) / 2 * scaleFactorY);
		final int indicatorAndMarginBottom = measuredHeight - margin;
		// Heights 420 and 400 halve to 10, because integer division happens before scaling, and 10
		// times scale 1.5 gives a margin of 15. With height 300 and fraction 0.6 the band runs
		// from 15 + 180 = 195 down to 300 - 15 = 285. At zero progress the top passes the bottom
		// and the clip is empty.
		final int indicatorAndMarginTop = (int) (margin + measuredHeight * fraction);

		Log.d("WTF", scaleFactorY + ", " + indicatorAndMarginTop + " ==> " + indicatorAndMarginBottom);
		// only draw the part of the image below the current progress level
		dst.set(0, indicatorAndMarginTop, measuredWidth, indicatorAndMarginBottom);
		// The clip is set before super.draw, so the whole ImageView rendering, background
		// included, is limited to the band.
		canvas.clipRect(dst);

		super.draw(canvas);
	}


	@Override
	public void setMax(final int max) {
		// Does not invalidate, so the new max takes effect only at the next draw.
		this.max = max;
	}

	@Override
	public int getProgress() {
		return this.progress;
	}


	/**
	 * V4_ShieldProgress.onMeasure calls this with the ratio of the background's size to the
	 * bitmap's size. draw reads only the Y factor.
	 */
	public void setScaleFactor(final float scaleX, final float scaleY) {
		this.scaleFactorX = scaleX;
		this.scaleFactorY = scaleY;
	}
}
