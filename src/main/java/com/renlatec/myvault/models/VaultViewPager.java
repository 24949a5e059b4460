package com.renlatec.myvault.models;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The full-screen photo pager. A zoomable photo inside a ViewPager can make the pager's touch
 * handling throw IllegalArgumentException (pointer index out of range) during a pinch; such an
 * event is dropped instead of crashing the screen.
 */
public class VaultViewPager extends ViewPager {

    public VaultViewPager(Context context) {
        super(context);
    }

    public VaultViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
