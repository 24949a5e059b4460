package com.renlatec.common.mypermissions.core.interfaces;

import java.util.Random;

/**
 * Defines a source of randomness.
 *
 */
public interface RandomSupport {

	/**
	 * A direct source of randomness
	 */
	Random Random = new Random();

}
