package com.renlatec.common.mypermissions.core.interfaces;

/**
 * A service life-cycle callback interface.
 * <p>
 * Note that some of these callbacks are <u>not executed on the main thread</u>, so specific handling might be required.
 * 
 */
public interface ServiceLifecycleListener {

	/**
	 * Called before a service is about to be started. This method is
	 * executed on the thread that calls-to-start the service (i.e. not on
	 * the main thread) so specified concurrency measures might be necessary.
	 */
	void onServiceStarted();
	
	/**
	 * Called after a service is supposed to be fully created. This method is
	 * executed on the service’s initialization thread (i.e. not on the main
	 * thread) so specified concurrency measures might be necessary. Besides
	 * executing concurrency code, this method is also suitable to perform
	 * various initializations that consume a lot of system’s resources.
	 */
	void onServiceCreated();

	/**
	 * Called after the service was destructed. This method is executed on
	 * the service’s initialization thread (i.e. not on the main thread) so
	 * specified concurrency measures might be necessary.
	 */
	void onServiceDestroyed();
	
	/**
	 * Called after a service is supposed to be fully connected-to/bound-to .
	 * This method is executed on the service’s initialization thread (i.e.
	 * not on the main thread) so specified concurrency measures might be
	 * necessary.
	 */
	void onServiceConnected();
	
	/**
	 * Called after a service is just about to be fully disconnected-from/unbound.
	 * This method is executed on the service’s initialization thread (i.e.
	 * not on the main thread) so specified concurrency measures might be
	 * necessary.
	 */
	void onServiceDisconnected();
}
