/*
 * Image view that clips its drawing to a rounded rectangle the size of the view, with the corner
 * radius taken from the radius XML attribute. Each way of setting an image also records a Bitmap
 * of it. Bitmaps are recorded directly, resources are decoded first, and drawables are converted
 * when no bitmap is held yet.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.ImageTools;

public class CroppedImage extends ImageView {

    //region Members
    private int radius;

    private Bitmap bitmap;
    //endregion

    //region Constructor
    public CroppedImage(Context context) {
        // This constructor skips init, so no attributes are read and the radius stays 0, which
        // gives square corners.
        super(context);
    } //CroppedImage

    public CroppedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    } //CroppedImage

    public CroppedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    } //CroppedImage


    public CroppedImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }//CroppedImage

    //endregion

    //region Overrides
    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CroppedImage);
        try {
            // getDimensionPixelSize converts the attribute's unit to whole pixels, and a missing
            // attribute gives 0, which means square corners.
            radius = a.getDimensionPixelSize(R.styleable.CroppedImage_radius, 0);
        } finally {
            a.recycle();
        }
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    } //setImageBitmap

    @Override
    public void setImageDrawable(Drawable drawable) {

        // A drawable is converted only when no bitmap is held, so a bitmap recorded earlier is
        // kept even when a different drawable is set.
        if (bitmap == null) {
            bitmap = ImageTools.drawableToBitmap(drawable);
        }

        super.setImageDrawable(drawable);
    } //setImageDrawable

    @Override
    public void setImageResource(int resId) {

        // Decoding here and routing through setImageBitmap makes the recorded bitmap and the
        // displayed one the same object.
        Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), resId);

        setImageBitmap(bm);
    } //setImageResource

    @Override
    public void draw(Canvas canvas) {
        Path clippingPath = new Path();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        float offsetLeft = 0;
        float offsetTop = 0;
        // With both offsets at zero the rectangle spans the full measured size. For example, a 200
        // by 100 px view with radius 16 has each corner rounded by 16 px.
        clippingPath.addRoundRect(new RectF(offsetLeft, offsetTop,
                        width - offsetLeft,
                        height - offsetTop),
                radius, radius, Path.Direction.CW);
        try {
            // A canvas that rejects path clipping throws here; the exception is printed and the
            // view is then drawn unclipped.
            canvas.clipPath(clippingPath);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        super.draw(canvas);
    } //draw
    //endregion


}
