/*
 * Animates a scan line that bounces up and down over the view's normal image, clipped to a
 * shield-shaped bitmap and centred in the view. On the first frame, draw builds the scaled mask
 * and an offscreen overlay bitmap. Every frame it moves the line by the elapsed time, paints the
 * line into the overlay, keeps only the shield area using DST_IN, and draws the overlay. It then
 * posts another invalidate, so the animation redraws for as long as the view is drawn.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mypermissions.core.R;

public class ScanNowShield extends ImageView{

    private Bitmap line, lineOverlay, mask;
    private Canvas lineOverlayCanvas;
    private float lineY;
    private Paint paint;
    private PorterDuffXfermode filter;
    private int direction;
    private long lastDraw;

    public ScanNowShield(Context context) {
        super(context);
        init();
    }

    public ScanNowShield(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanNowShield(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ScanNowShield(Context context, AttributeSet attrs, int defStyleAttributes, int defStyleResource) {
        super(context, attrs, defStyleAttributes, defStyleResource);
        init();
    }

    private void init() {
        line = BitmapFactory.decodeResource(getResources(), R.drawable.scan_white_shape);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        filter = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        direction = 1;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A zero lastDraw marks the first frame; sizes are read here because getWidth and
        // getHeight are only known after layout. The mask is 66% of the view, e.g. 300x300 becomes
        // 198x198.
        if(lastDraw == 0) {
            lastDraw = System.currentTimeMillis();
            mask = BitmapFactory.decodeResource(getResources(), R.drawable.shield_green_blank);
            mask = Bitmap.createScaledBitmap(mask, (int) (getWidth()*0.66), (int) (getHeight()*0.66), true);
            lineOverlay = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            lineOverlayCanvas = new Canvas(lineOverlay);
        }

        // The line moves at half the view height per second, e.g. a 400px view and a 16ms frame
        // give 0.016 * 200 = 3.2px.
        float elapsed = (System.currentTimeMillis() - lastDraw)/1000f;
        lastDraw = System.currentTimeMillis();

        lineY = lineY + (direction * elapsed * (getHeight()/2));
        // The direction flips only after the line has passed 90% of the height or gone below 0, so
        // it can overshoot by one frame's step.
        if(direction > 0 && lineY > getHeight() * 0.9) direction = -1;
        else if(direction < 0 && lineY < 0) direction = 1;

        // Clearing the overlay each frame stops earlier line positions from leaving a trail.
        lineOverlay.eraseColor(Color.TRANSPARENT);
        lineOverlayCanvas.drawBitmap(line, 0, lineY, paint);

        // DST_IN keeps overlay pixels only where the mask is opaque. Resetting the xfermode
        // afterwards lets the final draw use the shared paint normally.
        paint.setXfermode(filter);
        lineOverlayCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);

        canvas.drawBitmap(lineOverlay, getWidth()/2 - lineOverlay.getWidth()/2, getHeight()/2 - lineOverlay.getHeight()/2, paint);
        postInvalidate();
    }

}
