package com.renlatec.common.mypermissions.core.interfaces;

/**
 * An abstract super-class for any model that wishes to receive life-cycle callbacks. By default implements methods are
 * NO-OPs.
 *
 */
public abstract class FragmentLifecycleListenerImpl extends ActivityLifecycleListenerImpl implements
        FragmentLifecycleListener {


    /**
     * Empty by default; subclasses override only the view callbacks they need.
     */
    @Override
    public void onViewCreated() {

    }

    @Override
    public void onViewDestroyed() {

    }
}
