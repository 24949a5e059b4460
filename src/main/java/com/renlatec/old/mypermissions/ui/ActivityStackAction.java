/*
 * Action that is run against a BaseActivity.
 */
package com.renlatec.old.mypermissions.ui;

public interface ActivityStackAction {

	void execute(BaseActivity activity);

}
