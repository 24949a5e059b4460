/*
 * Supplies extra manager classes; BLManager appends them to its list and tolerates a null result.
 */
package com.renlatec.old.mypermissions.core;

import com.renlatec.old.mypermissions.ui.BaseManager;

import java.util.List;

public interface FlavorManager
{
	List<Class<? extends BaseManager>> getFlavorManagers();
}
