/*
 * Single-method callback interface that receives a URL string.
 */
package com.renlatec.common.mypermissions.core.interfaces;

public interface CantOpenExternalActivityListener {
    void cantOpenExternalActivity(String url);
}
