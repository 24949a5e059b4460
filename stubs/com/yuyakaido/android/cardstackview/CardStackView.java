/*
 * Stand-in for card-stack-view's com.yuyakaido.android.cardstackview.CardStackView (the library is
 * not served by any registry here). A RecyclerView whose top card follows the finger and is swiped
 * away when dragged past a third of the view's width or height in an allowed direction.
 */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CardStackView extends RecyclerView {

    private float downX;
    private float downY;
    private boolean dragging;

    public CardStackView(Context context) {
        super(context);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CardStackLayoutManager manager() {
        return getLayoutManager() instanceof CardStackLayoutManager ? (CardStackLayoutManager) getLayoutManager() : null;
    }

    private View topView(CardStackLayoutManager manager) {
        return manager.findViewByPosition(manager.getTopPosition());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            dragging = false;
        }
        return manager() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        CardStackLayoutManager manager = manager();
        if (manager == null) {
            return super.onTouchEvent(e);
        }
        View top = topView(manager);
        float dx = e.getX() - downX;
        float dy = e.getY() - downY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (top != null) {
                    dragging = true;
                    top.setTranslationX(dx);
                    top.setTranslationY(dy);
                    top.setRotation(dx / Math.max(1, getWidth()) * 20f);
                    if (manager.getListener() != null) {
                        manager.getListener().onCardDragging(direction(dx, dy), ratio(dx, dy));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (top != null && dragging) {
                    Direction direction = direction(dx, dy);
                    if (ratio(dx, dy) >= 1f / 3 && manager.getDirections().contains(direction)
                            && e.getActionMasked() == MotionEvent.ACTION_UP) {
                        manager.swipeTop(direction);
                    } else {
                        top.setTranslationX(0);
                        top.setTranslationY(0);
                        top.setRotation(0);
                        if (manager.getListener() != null) {
                            manager.getListener().onCardCanceled();
                        }
                    }
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private static Direction direction(float dx, float dy) {
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? Direction.Left : Direction.Right;
        }
        return dy < 0 ? Direction.Top : Direction.Bottom;
    }

    private float ratio(float dx, float dy) {
        if (Math.abs(dx) >= Math.abs(dy)) {
            return Math.abs(dx) / Math.max(1, getWidth());
        }
        return Math.abs(dy) / Math.max(1, getHeight());
    }
}
