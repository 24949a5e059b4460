/*
 * Converts between Bundles and maps. A Bundle becomes a new HashMap of its entries, and a string
 * map becomes a Bundle of string values.
 */
package com.renlatec.common.util

import android.os.Bundle

object BundleUtils {

    @JvmStatic
    fun bundleToMap(bundle: Bundle?): Map<String, Any?> {
        val keyValueMap = HashMap<String, Any?>()
        // A null bundle yields an empty map, not null.
        bundle?.let { bundle ->
            bundle.keySet().forEach { key ->
                keyValueMap[key] = bundle.get(key)
            }
        }
        return keyValueMap
    }

    @JvmStatic
    fun stringMapToBundle(map: MutableMap<String, String>): Bundle {
        val bundle = Bundle()
        for (key in map.keys) {
            bundle.putString(key, map[key])
        }
        return bundle
    }


}
