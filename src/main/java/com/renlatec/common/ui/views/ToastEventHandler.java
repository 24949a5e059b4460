/*
 * Shows a toast for each StringModel it receives, resolving the text through the handler's
 * resource provider and context.
 */
package com.renlatec.common.ui.views;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.renlatec.common.arch.EventHandler;
import com.renlatec.common.resource.StringModel;

/**
 * Implementation of toast message event handler.
 */
public class ToastEventHandler extends EventHandler<StringModel> {

    /**
     * Long by default; setToastLength replaces it with any int, which is passed straight to
     * Toast.makeText.
     */
    private int mToastLength = Toast.LENGTH_LONG;

    public ToastEventHandler(LifecycleOwner instance, Context context) {
        super(instance, context);
    }

    public void setToastLength(int length) {
        mToastLength = length;
    }

    @Override
    public void handleData(StringModel stringModel) {
        Toast.makeText(getContext(), stringModel.loadString(getResourceProvider()), mToastLength)
                .show();
    }
}
