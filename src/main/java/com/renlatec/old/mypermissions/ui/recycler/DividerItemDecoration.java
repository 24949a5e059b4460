package com.renlatec.old.mypermissions.ui.recycler;

import android.content.Context;

/**
 * A divider between list rows; orientation 1 is vertical, as in LinearLayoutManager.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

	public DividerItemDecoration(Context context, int orientation) {
		super(context, orientation);
	}
}
