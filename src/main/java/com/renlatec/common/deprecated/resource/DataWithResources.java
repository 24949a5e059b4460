/*
 * Specializes DataWithDependency for a ResourceProvider. Subclasses list the ResourceModel objects
 * found inside their data, and getReadyData loads each of them with the given provider before
 * returning the data.
 */
package com.renlatec.common.deprecated.resource;

import com.renlatec.common.deprecated.arch.DataWithDependency;
import com.renlatec.common.deprecated.arch.DependencyInjector;
import com.renlatec.common.resource.ResourceProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class DataWithResources<T> extends DataWithDependency<
        T, ResourceProvider> {

    public DataWithResources(T data) {
        super(data, null);
        // Field initializers run after super() and before this line, so mResourceProviderInjector
        // is already set when it replaces the null passed up.
        mInjector = mResourceProviderInjector;
    }

    private DependencyInjector<T, ResourceProvider> mResourceProviderInjector = new DependencyInjector<T, ResourceProvider>() {
        @Override
        public void inject(T data, ResourceProvider provider) {
            List<Object> resourcesToLoad = new ArrayList<>();
            // This reads the outer mData rather than the data argument; the two are the same
            // object when called from getReadyData.
            addResourceModelsToLoad(mData, resourcesToLoad);

            // Unchecked cast: any collected element that does not implement ResourceModel fails
            // with a ClassCastException in this loop.
            for (ResourceModel m: (List<ResourceModel>) (List) resourcesToLoad) {
                m.loadResources(provider);
            }
        }
    };

    /**
     * Implementations append every ResourceModel held by data; if the list is left empty, nothing
     * is loaded.
     */
    protected abstract void addResourceModelsToLoad(T data, List<Object> resourceModels);
}
