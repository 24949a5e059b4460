/*
 * Animates a counter toward a target on a Handler. Every 70 ms it steps by a random amount and
 * calls render after each step. Fragment lifecycle events start the animation when the view is
 * created and stop it when the view or fragment is destroyed, and stop does the same on demand. On
 * reaching the target it renders once more and calls onCompleted.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.os.Handler;

import com.renlatec.common.mypermissions.core.interfaces.FragmentLifecycleListenerImpl;

import java.util.Random;

public abstract class RunningNumbers extends FragmentLifecycleListenerImpl implements Runnable {
    //region Members
    private int appsCount;
    protected int counter;
    private Random random = new Random();
    private Handler uiHandler;

    private boolean stop;
    //endregion

    //region Constructor
    public RunningNumbers(Handler handler) {
        this.uiHandler = handler;
    }
    //endregion

    //region Overrides
    @Override
    public final void run() {
        // Removing pending runs first keeps at most one frame queued, even when onViewCreated
        // posts while a frame is already waiting.
        uiHandler.removeCallbacks(this);

        if (stop) {
            return;
        }


        // The direction is +1 when counting up and -1 when counting down. When the values are
        // equal, the diff check below ends the run before delta is used.
        int delta = appsCount > counter ? 1 : -1;
        int diff = appsCount - counter;

        if (diff == 0) {
            render(counter);

            onCompleted();

           return;
        }

        diff = diff * delta;

        // The step cap is a tenth of the remaining distance, held between 1 and 5. Going from 0 to
        // 100 allows jumps of 1 to 5, from 10 to 37 jumps of 1 to 2, and from 50 to 47 a jump of
        // 1.
        int limitInterval = diff / 10;

        if (limitInterval > 5) {
            limitInterval = 5;
        }

        if(limitInterval==0){
            limitInterval = 1;
        }

        // When the remaining distance is within the cap, the jump lands exactly on the target.
        // Otherwise the jump is at most the cap, which is less than the distance, so the counter
        // never overshoots.
        int randomJump = (diff > limitInterval ? random.nextInt(limitInterval) + 1 : diff) * delta;

        append(randomJump);

        render(counter);

        runNextFrame();
    }

    private boolean runNextFrame() {

        return uiHandler.postDelayed(this, 70);
    }
    //endregion

    //region Methods
    private final void append(int i) {
        counter += i;
    }

    public final void setTargetCount(int appsCount) {
        this.appsCount = appsCount;
    }

    public void setInitialCount(int counter) {
        this.counter = counter;
    }

    protected abstract void render(int counter);
    // endregion


    //region Event Bus
    @Override
    public void onViewCreated() {
        super.onViewCreated();

        this.stop = false;

        runNextFrame();
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();

        stop = true;
    }

    public final void stop() {
        this.stop = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.stop = true;
    }


    /**
     * Hook called once the counter equals the target; it does nothing by default.
     */
    protected void onCompleted() {

    }
    //endregion
}
