/*
 * Base for the content shown in a BaseDialogFragment. render takes the cancellable flag and dialog
 * id from the bundle, then hands off to renderImpl in the subclass. Views that use this renderer
 * as their click listener dismiss the dialog with their own id. Dismissal runs through the
 * fragment's fade-out, which then calls dispatchButtonEvent so every OnDialogButtonClickListener
 * gets the dialog id and the button id.
 */
package com.renlatec.old.mypermissions.ui;

import android.os.Bundle;
import android.view.View;

import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public abstract class BaseDialogRenderer extends GenericRecylerAdapter.ItemRenderer<Bundle> implements IntentKeys, View.OnClickListener
{
	final String screenName;
	protected       BaseDialogFragment dialogFragment;
	private         int     dialogId  = -1;
	/**
	 * Null means not set; a value from setCancellable wins over the bundle flag, which render
	 * reads only while this is null.
	 */
	private         Boolean cancellable;
	protected BaseDialogRenderer(final int layoutId, final String screenName)
	{
		super(layoutId);
		this.screenName = screenName;
	}
	
	protected BaseDialogRenderer(final int layoutId, final int dialogId, final String screenName)
	{
		this(layoutId, screenName);
		this.dialogId = dialogId;
	}
	public void setCancellable(boolean cancellable)
	{
		this.cancellable = cancellable;
	}
	
	@Override
	protected final void render(Bundle item)
	{
		if (cancellable == null)
		{
			cancellable = item.getBoolean("Key_GeneralDialog_Cancellable", false);
		}
		// The bundle value, when present, replaces any id given to the constructor.
		dialogId = item.getInt("Key_GeneralDialog_Type", dialogId);
		Tools.MUST_NEVER_HAPPEN(-1, dialogId, "dialog Id was not set");
		renderImpl(item);
	}
	
	protected abstract void renderImpl(final Bundle item);
	@Override
	public void onClick(View v)
	{
		// The clicked view's id becomes the button id that listeners receive.
		dismissDialog(v.getId());
	}
	protected final void dispatchButtonEvent(final int buttonId)
	{
		dispatchEvent(BaseDialogFragment.OnDialogButtonClickListener.class, new Processor<BaseDialogFragment.OnDialogButtonClickListener>()
		{
			@Override
			public void process(BaseDialogFragment.OnDialogButtonClickListener listener)
			{
				listener.onDialogButtonClicked(dialogId, buttonId);
			}
		});
	}
	@Override
	protected boolean addToParent()
	{
		return true;
	}
	public boolean cancelDialog()
	{
		if (!cancellable)
		{
			return false;
		}
		// A cancel dismisses with button id -1, so listeners see -1 when the dialog was cancelled.
		dismissDialog(-1);
		return true;
	}
	
	protected final void dismissDialog(int buttonId)
	{
		// The button event is sent only after the fade-out ends, through the fragment's animation
		// listener.
		dialogFragment.animateOut(buttonId);
	}
	public void setDialogFragment(BaseDialogFragment dialogFragment)
	{
		this.dialogFragment = dialogFragment;
	}
	
	public BaseDialogFragment getDialogFragment()
	{
		return dialogFragment;
	}
}
