/*
 * Pairs a data object with an injector that fills it from a dependency on demand. getReadyData
 * runs the injector on the stored object and returns that same object.
 */
package com.renlatec.common.deprecated.arch;

public class DataWithDependency<DependantType, DependencyType> {

    protected DependantType mData;
    protected DependencyInjector mInjector;

    public DataWithDependency(
            DependantType data, DependencyInjector<DependantType, DependencyType> injector) {
        mData = data;
        mInjector = injector;
    }

    public void setInjector(DependencyInjector<DependantType, DependencyType> injector) {
        mInjector = injector;
    }

    public DependantType getReadyData(DependencyType dependency) {
        // The injector changes mData in place, and it runs again on every call.
        mInjector.inject(mData, dependency);
        return mData;
    }
}
