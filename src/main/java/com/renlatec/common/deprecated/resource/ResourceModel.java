package com.renlatec.common.deprecated.resource;

import com.renlatec.common.resource.ResourceProvider;

/**
 * Something that resolves its text or values from a ResourceProvider.
 */
public interface ResourceModel {
    void loadResources(ResourceProvider provider);
}
