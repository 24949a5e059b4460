package com.renlatec.common.mypermissions.core.interfaces;

/**
 * A more specialized refinement of {@link ActivityLifecycleListener} that also provides callbacks for fragments
 * life-cycle events to models.
 *
 */
public interface FragmentLifecycleListener extends ActivityLifecycleListener {

    /**
     * Fragment view callbacks, in addition to the inherited activity callbacks.
     */
    void onViewCreated();

    void onViewDestroyed();

}
