/*
 * Callback that writes values taken from a dependency into a data object in place.
 */
package com.renlatec.common.deprecated.arch;

public interface DependencyInjector<DependantType, DependencyType> {
    void inject(DependantType data, DependencyType dependency);
}
