package com.renlatec.common.mypermissions.core.interfaces;

/**
 * A function that receives an input of a specific type and generates an output of another type.
 *
 * @param <From>
 *            Input type
 * @param <To>
 *            Output type
 */
public interface Function<From, To> {

	/**
	 * Processes the input, returning the output
	 * 
	 * @param from
	 *            The input to process
	 * @return The output
	 */
	To map(From from);

}
