/*
 * Activity base whose onResume only delegates to BaseActivity and adds nothing.
 */
package com.renlatec.old.mypermissions.core;

import com.renlatec.old.mypermissions.ui.BaseActivity;

public class MPBaseActivity extends BaseActivity
{
	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
