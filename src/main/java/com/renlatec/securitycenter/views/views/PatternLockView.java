package com.renlatec.securitycenter.views.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 pattern lock: the user draws a path through the dots with one finger. Listeners hear
 * the start, each added dot, the finished pattern and its clearing.
 */
public class PatternLockView extends View {

    public static final int DOT_COUNT = 3;

    /** View modes of setViewMode. */
    public static final int CORRECT = 0;
    public static final int AUTO_DRAW = 1;
    public static final int WRONG = 2;

    private static final int COLOR_DOT = Color.parseColor("#9E9E9E");
    private static final int COLOR_PATH = Color.parseColor("#1E88E5");
    private static final int COLOR_CORRECT = Color.parseColor("#43A047");
    private static final int COLOR_WRONG = Color.parseColor("#E53935");

    private final List<PatternLockViewListener> mListeners = new ArrayList<>();
    private final ArrayList<Dot> mPattern = new ArrayList<>();
    private final boolean[][] mSelected = new boolean[DOT_COUNT][DOT_COUNT];
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean mInputEnabled = true;
    private boolean mPatternVisible = true;
    private boolean mInProgress = false;
    private int mViewMode = CORRECT;
    private float mTouchX;
    private float mTouchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    public interface PatternLockViewListener {
        void onStarted();

        void onProgress(List<Dot> progressPattern);

        void onComplete(List<Dot> pattern);

        void onCleared();
    }

    /** One dot of the grid. */
    public static class Dot {
        private final int mRow;
        private final int mColumn;

        public Dot(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }

        /** 0..8, row by row. */
        public int getId() {
            return mRow * DOT_COUNT + mColumn;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).mRow == mRow && ((Dot) o).mColumn == mColumn;
        }

        @Override
        public int hashCode() {
            return getId();
        }

        @Override
        public String toString() {
            return "(" + mRow + "," + mColumn + ")";
        }
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        mListeners.add(listener);
    }

    /** The dots' ids in drawing order, one digit each ("0148" ...). */
    public String patternToString(List<Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Dot dot : pattern) {
            builder.append(dot.getId());
        }
        return builder.toString();
    }

    public List<Dot> getPattern() {
        return new ArrayList<>(mPattern);
    }

    public void setInputEnabled(boolean inputEnabled) {
        mInputEnabled = inputEnabled;
    }

    public void setPatternVisible(boolean visible) {
        mPatternVisible = visible;
        invalidate();
    }

    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        for (boolean[] row : mSelected) {
            java.util.Arrays.fill(row, false);
        }
        mViewMode = CORRECT;
        mInProgress = false;
        invalidate();
        for (PatternLockViewListener listener : mListeners) {
            listener.onCleared();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                mInProgress = true;
                for (PatternLockViewListener listener : mListeners) {
                    listener.onStarted();
                }
                addDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addDotAt(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mInProgress) {
                    addDotAt(event.getX(), event.getY());
                    mInProgress = false;
                    invalidate();
                    if (!mPattern.isEmpty()) {
                        List<Dot> pattern = getPattern();
                        for (PatternLockViewListener listener : mListeners) {
                            listener.onComplete(pattern);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** Selects the dot under (x, y), and a dot passed over on the straight line from the last one. */
    private void addDotAt(float x, float y) {
        mTouchX = x;
        mTouchY = y;
        float radius = Math.min(cellWidth(), cellHeight()) * 0.4f;
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                if (!mSelected[row][column] && Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
                    if (!mPattern.isEmpty()) {
                        Dot last = mPattern.get(mPattern.size() - 1);
                        int dr = row - last.getRow();
                        int dc = column - last.getColumn();
                        if (dr % 2 == 0 && dc % 2 == 0 && !mSelected[last.getRow() + dr / 2][last.getColumn() + dc / 2]) {
                            select(last.getRow() + dr / 2, last.getColumn() + dc / 2);
                        }
                    }
                    select(row, column);
                }
            }
        }
        invalidate();
    }

    private void select(int row, int column) {
        mSelected[row][column] = true;
        mPattern.add(new Dot(row, column));
        List<Dot> progress = getPattern();
        for (PatternLockViewListener listener : mListeners) {
            listener.onProgress(progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int stateColor = mViewMode == WRONG ? COLOR_WRONG : (mInProgress ? COLOR_PATH : COLOR_CORRECT);
        boolean showPath = mPatternVisible || mViewMode == WRONG;
        float dotRadius = Math.min(cellWidth(), cellHeight()) * 0.1f;
        mPathPaint.setStrokeWidth(dotRadius);
        mPathPaint.setColor(stateColor);
        if (showPath) {
            for (int i = 1; i < mPattern.size(); i++) {
                Dot a = mPattern.get(i - 1);
                Dot b = mPattern.get(i);
                canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), mPathPaint);
            }
            if (mInProgress && !mPattern.isEmpty()) {
                Dot last = mPattern.get(mPattern.size() - 1);
                canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mTouchX, mTouchY, mPathPaint);
            }
        }
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                mDotPaint.setColor(showPath && mSelected[row][column] ? stateColor : COLOR_DOT);
                canvas.drawCircle(centerX(column), centerY(row), dotRadius, mDotPaint);
            }
        }
    }
}
