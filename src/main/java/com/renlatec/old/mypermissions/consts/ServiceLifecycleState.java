/*
 * Names five service lifecycle events. Each constant's process calls the matching
 * ServiceLifecycleListener callback, so a stored state can be replayed to any listener without a
 * switch.
 */
package com.renlatec.old.mypermissions.consts;

import com.renlatec.common.mypermissions.core.interfaces.ServiceLifecycleListener;

public enum ServiceLifecycleState
{
	ServiceCreated
	{
		public void process(ServiceLifecycleListener listener)
		{
			listener.onServiceCreated();
		}
	},
	
	ServiceStarted
	{
		public void process(ServiceLifecycleListener listener)
		{
			listener.onServiceStarted();
		}
	},
	
	ServiceDestroyed
	{
		public void process(ServiceLifecycleListener listener)
		{
			listener.onServiceDestroyed();
		}
	},
	
	ServiceConnected
	{
		public void process(ServiceLifecycleListener listener)
		{
			listener.onServiceConnected();
		}
	},
	
	ServiceDisconnected
	{
		public void process(ServiceLifecycleListener listener)
		{
			listener.onServiceDisconnected();
		}
	};
	
	/**
	 * Because this is abstract, any new constant must supply its own process body.
	 */
	abstract public void process(ServiceLifecycleListener listener);
}
