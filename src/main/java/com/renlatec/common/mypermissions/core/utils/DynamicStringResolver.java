package com.renlatec.common.mypermissions.core.utils;

/**
 * Used to dynamically resolve a string (or a string from a string resource) that might be changed during the app
 * runtime.
 *
 */
public interface DynamicStringResolver {

	String resolveString();

}
