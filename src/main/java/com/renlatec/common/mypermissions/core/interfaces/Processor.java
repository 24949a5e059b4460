package com.renlatec.common.mypermissions.core.interfaces;

/**
 * A processor of objects of a certain type
 * 
 * @param <T>
 *            Type of objects to process
 */
public interface Processor<T> {

	/**
	 * Acts on the given object; nothing is returned, so results are side effects.
	 */
	void process(T processedT);

}
