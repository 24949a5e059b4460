package com.renlatec.old.mypermissions.utils;

import android.os.Handler;
import android.os.Looper;

import com.renlatec.common.mypermissions.core.interfaces.FragmentLifecycleListenerImpl;

public class ProgressAnimator extends FragmentLifecycleListenerImpl implements Runnable {
    public interface Progressable {
        public void setProgress(int level, int value, int max);

        public int getProgress();

        public void setMax(int max);
    }

    public interface OnProgressChangedListener {
        public void onProgressChanged(Progressable progressable);
    }

    private static final long FramesDelayInterval = 20;

    private OnProgressChangedListener listener;
    private Progressable progressable;

    private final boolean relativeToMax;

    private boolean repeat;
    private int initValue;
    private int endValue;
    private int progress;
    private int factor;
    private long startAt;
    private int progressLevel;
    private int interval;
    private int max;

    private long delays;

    private long pausedAt = -1;

    private boolean stop;

    final Handler handler;

    public ProgressAnimator() {
        this(false);
    }

    public ProgressAnimator(Progressable progressable) {
        this(progressable, false);
    }

    public ProgressAnimator(boolean relativeToMax) {
        super();
        this.relativeToMax = relativeToMax;
        handler = new Handler(Looper.getMainLooper());
    }

    public ProgressAnimator(Progressable progressable, boolean relativeToMax) {
        this(relativeToMax);
        this.progressable = progressable;
    }

    public void setProgressable(final Progressable progressable) {
        this.progressable = progressable;
    }

    public final void repeat(final boolean repeat) {
        this.repeat = repeat;
    }

    public void setListener(final OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public final void animate(final int max, final int from,
                              final int to, final int byInterval, final int level) {
        this.stop = false;
        this.delays = 0;
        this.pausedAt = -1;
        this.interval = byInterval;
        this.max = max;
        endValue = to;
        progressLevel = level;

        // -1 continues from the current progress
        if(from != -1) {
            progress = from;
            initValue = from;
        } else {
            initValue = progress;
        }

        factor = initValue < to ? 1 : -1;
        startAt = System.currentTimeMillis();
        runNextFrame();
    }

    private void runNextFrame() {
        handler.postDelayed(this, FramesDelayInterval);
    }

    @Override
    public void run() {
        if(!stop && max != 0) {
            if(pausedAt != -1) {
                delays += System.currentTimeMillis() - pausedAt;
                pausedAt = -1;
            }

            progressable.setMax(this.max);
            progressable.setProgress(progressLevel, progress, max);

            if(this.listener != null) {
                listener.onProgressChanged(progressable);
            }

            if(progress != endValue) {
                final int sectionValue = relativeToMax ? max * factor : endValue - initValue;
                progress = (int) (initValue + sectionValue * ((float) (System.currentTimeMillis() - startAt - delays) / (interval)));

                if (factor == -1 && progress < endValue || factor == 1
                        && progress > endValue) {
                    progress = endValue;
                }

                runNextFrame();
            } else if(repeat) {
                animate(max, endValue, initValue, interval, progressLevel);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        stop = false;
        runNextFrame();
    }

    @Override
    public void onPause() {
        super.onPause();

        pausedAt = System.currentTimeMillis();
        stop = true;
    }

}
