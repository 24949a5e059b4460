/*
 * Stand-in for card-stack-view's com.yuyakaido.android.cardstackview.CardStackLayoutManager (the
 * library is not served by any registry here). Only the members the app calls: a stack of cards,
 * the top card in front and up to two cards peeking out under it; the top card is swiped away by
 * CardStackView.
 */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    private static final int VISIBLE_COUNT = 3;

    private final CardStackListener listener;
    private StackFrom stackFrom = StackFrom.None;
    private List<Direction> directions = Direction.FREEDOM;
    private int topPosition;
    private int appearedPosition = RecyclerView.NO_POSITION;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    List<Direction> getDirections() {
        return directions;
    }

    int getTopPosition() {
        return topPosition;
    }

    CardStackListener getListener() {
        return listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void scrollToPosition(int position) {
        topPosition = position;
        requestLayout();
    }

    /** Moves to the next card after the top one was swiped to the given side. */
    void swipeTop(Direction direction) {
        View top = findViewByPosition(topPosition);
        topPosition++;
        if (listener != null) {
            listener.onCardSwiped(direction);
            listener.onCardDisappeared(top, topPosition - 1);
        }
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        if (count == 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int last = Math.min(count, topPosition + VISIBLE_COUNT) - 1;
        // The bottom-most card is added first so the top card is drawn last, in front.
        for (int position = last; position >= topPosition; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int depth = position - topPosition;
            int offset = depth * Math.round(8 * view.getResources().getDisplayMetrics().density);
            if (stackFrom == StackFrom.Top) {
                offset = -offset;
            } else if (stackFrom == StackFrom.None) {
                offset = 0;
            }
            float scale = 1f - depth * 0.02f;
            layoutDecoratedWithMargins(view, getPaddingLeft(), getPaddingTop() + offset,
                    getPaddingLeft() + width, getPaddingTop() + offset + height);
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setRotation(0);
        }
        // The position after the last card is reported too (with no view) once the last card is
        // swiped away or scrolled past.
        if (topPosition <= count && appearedPosition != topPosition) {
            appearedPosition = topPosition;
            if (listener != null) {
                listener.onCardAppeared(findViewByPosition(topPosition), topPosition);
            }
        }
    }
}
