/*
 * Pairs a ServiceType with a connected flag in a mutable holder; toString renders both on one
 * line.
 */
package com.renlatec.old.mypermissions.managers.services;

public class ServiceDescriptor {
	public ServiceType type;
	public boolean isConnected;

	public ServiceDescriptor(ServiceType type, boolean isConnected) {
		this.type = type;
		this.isConnected = isConnected;
	}

	@Override
	public String toString() {
		return "type: " + type + " isConnected: " + isConnected;
	}
}
