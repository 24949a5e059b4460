package com.renlatec.common.mypermissions.core.interfaces;

/**
 * Receives callbacks for Application life-cycle events.
 */
public interface ApplicationLifeCycleListener {

	/**
	 * Must be called after the {@code Application#onCreate()} method is invoked.
	 */
	void onApplicationCreated();

}
