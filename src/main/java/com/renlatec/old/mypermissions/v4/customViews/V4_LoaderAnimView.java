/*
 * Shows a looping loader by setting a frame-animation drawable as the view's background and
 * starting it. The start is posted to the view's message queue rather than run in the constructor,
 * so it happens after construction.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mypermissions.core.R;

public class V4_LoaderAnimView extends ImageView {

    public V4_LoaderAnimView(Context context) { super(context); init();}

    public V4_LoaderAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public V4_LoaderAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public V4_LoaderAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.v4_loader_with_shield);
        post(new Runnable() {
            @Override
            public void run() {
                // The cast requires the background resource to be an AnimationDrawable; any other
                // drawable type throws ClassCastException.
                AnimationDrawable animationDrawable = (AnimationDrawable) getBackground();
                animationDrawable.start();
            }
        });
    }
}
