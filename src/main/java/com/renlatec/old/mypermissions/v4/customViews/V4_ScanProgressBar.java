/*
 * Draws a horizontal progress bar over the view's image. The full bounds are filled with a red
 * rounded rectangle as the track, then a white rounded rectangle covers the left part in
 * proportion to progress. setProgress stores the fraction and requests a redraw, and onDraw reads
 * it on the next frame.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Tools;

public class V4_ScanProgressBar extends ImageView {

    /**
     * progress is a fraction of the view width, normally 0..1; radius is a 10dp corner radius
     * converted to pixels once in init.
     */
    private float radius, progress;
    private Paint paint;
    private RectF rect;

    public V4_ScanProgressBar(Context context) {
        super(context);
        init();
    }

    public V4_ScanProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public V4_ScanProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public V4_ScanProgressBar(Context context, AttributeSet attrs, int defStyleAttributes, int defStyleResource) {
        super(context, attrs, defStyleAttributes, defStyleResource);
        init();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate lets callers update progress from threads other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.red));
        rect.left = 0;
        rect.top = 0;
        rect.right = getWidth();
        rect.bottom = getHeight();
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The same rect is reused to avoid allocating during draw. E.g. width 400 and progress
        // 0.25 give a white bar from 0 to 100px.
        rect.right = getWidth() * progress;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    private void init() {
        radius = Tools.dpToPx(getResources(), 10);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
    }
}
