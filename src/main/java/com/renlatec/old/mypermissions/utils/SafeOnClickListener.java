package com.renlatec.old.mypermissions.utils;

import android.view.View;

public abstract class SafeOnClickListener implements View.OnClickListener{

    private long clickTime;
    private static final long CLICK_DELAY = 1000;

    @Override
    public final void onClick(View view) {
        if(System.currentTimeMillis() - clickTime <= CLICK_DELAY)
            return;

        clickTime = System.currentTimeMillis();
        handleClick(view);
    }

    protected abstract void handleClick(View view);
}
