/*
 * A ContentResolver bound to a context whose two provider-acquisition hooks, regular and unstable,
 * both throw AbstractMethodError whenever they are called.
 */
package com.renlatec.old.mypermissions.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;

public class MyPermissionContentResolver extends ContentResolver
{
	public MyPermissionContentResolver(Context context)
	{
		super(context);
	}

	protected IContentProvider acquireProvider(Context context, String name)
	{
		throw new AbstractMethodError();
	}

	protected IContentProvider acquireUnstableProvider(Context context, String name)
	{
		throw new AbstractMethodError();
	}
}
