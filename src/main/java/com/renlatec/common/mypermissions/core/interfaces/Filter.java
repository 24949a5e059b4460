package com.renlatec.common.mypermissions.core.interfaces;

/**
 * An interface for filtering elements out of a collection.
 * 
 * @param <Type>
 *            The type of objects operated on by the filter
 */
public interface Filter<Type> {
	/**
	 * Checks whether a certain object is included in a filter's domain
	 * 
	 * @param objectToFilter
	 *            The object to be filtered for domain inclusion
	 * @return Indication whether this object is in the filter's domain
	 */
	@SuppressWarnings({ "SameReturnValue" })
	boolean filter(Type objectToFilter);
}
