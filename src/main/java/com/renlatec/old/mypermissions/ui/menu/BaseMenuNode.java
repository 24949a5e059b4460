package com.renlatec.old.mypermissions.ui.menu;

/**
 * An entry of a menu list, identified by its id.
 */
public abstract class BaseMenuNode {

	private final int id;

	protected BaseMenuNode(int id) {
		this.id = id;
	}

	public final int getId() {
		return id;
	}
}
