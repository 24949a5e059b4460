/*
 * Wraps one system overlay window. The constructor inflates a layout and prepares window
 * parameters for a fixed rectangle, show adds the view to the WindowManager and hide removes it.
 * Touches that land outside the window are reported to an optional listener, and subclasses can
 * adjust the inflated view through onViewInflated.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class FloatingWindow {
    public interface OnTouchOutsideListener{
        void onTouchOutside(FloatingWindow fw);
    }
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private View view;
    private OnTouchOutsideListener onTouchOutsideListener;

    public FloatingWindow(Context context,int x,int y,int width, int height, int viewLayoutId) {
        this.windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);

        // The fill-parent size given here is replaced by the explicit width and height set below.
        windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);



        windowParams.alpha = 1.0f;
        // The window is not focusable and not touch-modal, so keys and touches outside the
        // rectangle go to the windows beneath. Watching outside touches makes the system send
        // ACTION_OUTSIDE events to this view.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        windowParams.width = width;
        windowParams.height = height;
        windowParams.format = PixelFormat.OPAQUE;
        windowParams.token = null;
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner.
        windowParams.gravity=Gravity.TOP|Gravity.LEFT;
        windowParams.x = x;
        windowParams.y = y;
        // This later assignment is the one in effect, so the window supports transparency.
        windowParams.format=PixelFormat.TRANSLUCENT;

        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(viewLayoutId, null);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("testii",v.hashCode()+" - "+event.getAction()+", "+event.getX()+", "+event.getY());
                if(MotionEvent.ACTION_OUTSIDE==event.getAction()){
                    if(onTouchOutsideListener!=null){
                        onTouchOutsideListener.onTouchOutside(FloatingWindow.this);
                    }
                }
                // Returning false never consumes the event, so the inflated view's own touch
                // handling still runs.
                return false;
            }
        });
        // This hook runs inside the constructor, so in a subclass it executes before that
        // subclass's own field initialisers and constructor body.
        onViewInflated(view);
    }

    public int getX(){
        return windowParams.x;
    }

    public int getY(){
        return windowParams.y;
    }

    public int getWidth(){
        return windowParams.width;
    }

    public int getHeight(){
        return windowParams.height;
    }

    public void show(){
        this.windowManager.addView(view, windowParams);
    }

    public void hide(){
        if(view!=null) {
            try {
                // Any exception is swallowed, such as one from removing a view that was never
                // added, so calling hide before show or twice in a row does not throw.
                this.windowManager.removeView(view);
            } catch ( Exception e) {

            }
        }
    }


    public void setOnTouchOutsideListener(OnTouchOutsideListener onTouchOutsideListener) {
        this.onTouchOutsideListener = onTouchOutsideListener;
    }

    protected void onViewInflated(View view){

    }
}
