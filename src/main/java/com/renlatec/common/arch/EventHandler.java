/*
 * Base class for view-side consumers of LiveData: it registers observers on the given lifecycle
 * owner and sends every value into the subclass's handleData. Event wrappers are unwrapped with
 * Event.handle, so a value already consumed (handle returns null) is not delivered again, for
 * example when the observer is registered anew. A resource provider is built from the context at
 * construction for subclasses.
 */
package com.renlatec.common.arch;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.renlatec.common.resource.DefaultResourceProvider;
import com.renlatec.common.resource.ResourceProvider;

public abstract class EventHandler<T> {
    private LifecycleOwner mLifecycleOwner;
    private Context mContext;
    private ResourceProvider mResourceProvider;

    public EventHandler(LifecycleOwner lifecycleOwner, Context context) {
        mContext = context;
        mLifecycleOwner = lifecycleOwner;

        mResourceProvider = new DefaultResourceProvider(mContext);
    }

    public void observeEvent(LiveData<Event<T>> event) {
        event.observe(mLifecycleOwner, new Observer<Event<T>>() {
            @Override
            public void onChanged(Event<T> intEvent) {
                handleEvent(intEvent);
            }
        });
    }

    public void observeData(LiveData<T> data) {
        data.observe(mLifecycleOwner, new Observer<T>() {
            @Override
            public void onChanged(T intData) {
                // Raw values pass straight through without the once-only check, so null and
                // repeated values also reach handleData.
                handleData(intData);
            }
        });
    }

    public void handleEvent(Event<T> event) {
        //event needs to exist
        if(event == null)
            return;

        //handle event
        T data = event.handle();

        //if data is null event was already handled
        if(data != null) {
            handleData(data);
        }
    }

    abstract public void handleData(T data);

    protected ResourceProvider getResourceProvider() {
        return mResourceProvider;
    }

    protected Context getContext() {
        return mContext;
    }
}
