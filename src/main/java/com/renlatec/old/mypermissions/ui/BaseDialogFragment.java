/*
 * Shows a full-screen dialog whose content comes from a BaseDialogRenderer subclass named in the
 * fragment arguments. The constructors store the renderer class name and a data bundle;
 * onViewCreated loads that class by name, creates it, links it back to this fragment, builds its
 * view inside DialogWrapper, and renders the bundle. A finger release on the background counts as
 * back, which asks the renderer to cancel. animateOut fades the dialog out, pops it from the back
 * stack, and then has the renderer report the pressed button.
 */
package com.renlatec.old.mypermissions.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.exceptions.MustNeverHappenException;
import com.renlatec.common.mypermissions.core.interfaces.AnimationListenerImpl;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.consts.IntentKeys;

public class BaseDialogFragment extends BaseFragment implements IntentKeys
{
	protected CardView           dialogCard;
	private  BaseDialogRenderer dialogRenderer;
	
	public BaseDialogFragment()
	{
		super(R.layout.base_fragment_dialog, null);
	}
	
	public BaseDialogFragment(Class<? extends BaseDialogRenderer> r)
	{
		this(r, new Bundle());
	}
	
	public BaseDialogFragment(Class<? extends BaseDialogRenderer> r, Bundle bundle)
	{
		super(R.layout.base_fragment_dialog, null);
		final Bundle bun = new Bundle();
		// Stored as a name so it fits in the arguments Bundle; onViewCreated loads the class again
		// by this name.
		bun.putString("KEY_RendererType", r.getName());
		bun.putBundle("KEY_DialogDataBundle", bundle);
		setArguments(bun);
	}
	
	@Override
	protected void onViewCreated(View rootView)
	{
		super.onViewCreated(rootView);
		
		dialogCard = rootView.findViewById(R.id.DialogCard);
		final Bundle arguments = getArguments();
		final String rendererClassName = arguments.getString("KEY_RendererType");
		final Bundle bundle = arguments.getBundle("KEY_DialogDataBundle");
		try
		{
			// Loaded through this fragment's class loader; a missing class is treated as
			// impossible and rethrown unchecked.
			dialogRenderer = (BaseDialogRenderer) Tools.createNewInstance(getClass().getClassLoader()
			                                               .loadClass(rendererClassName));
		} catch (ClassNotFoundException e)
		{
			throw new MustNeverHappenException("NO CLASS??", e);
		}
		// Must be linked before rendering, because the renderer dismisses itself through this
		// fragment.
		dialogRenderer.setDialogFragment(BaseDialogFragment.this);
		final LayoutInflater layoutInflater = getLayoutInflater(null);
		
		ViewGroup dialogWrapper = rootView.findViewById(R.id.DialogWrapper);
		dialogWrapper.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// only define click listener to stop propagation.
			}
		});
		// Order matters: the view exists before the bundle is set, and render reads that bundle.
		dialogRenderer._createView(dialogWrapper, layoutInflater);
		dialogRenderer.setItem(bundle);
		dialogRenderer.render();
		
		// Consumes every touch on the background and treats a release as back; touches on the
		// clickable wrapper never reach this listener.
		rootView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					onBackPressed();
				}
				return true;
			}
		});
		final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.v4_fade_in);
		// Fixed at 300 ms whatever the animation resource sets.
		animation.setDuration(300);
		rootView.startAnimation(animation);
		if (dialogRenderer.screenName != null)
		{
			// Screen views are reported only for renderers that have a screen name.
			sendView(dialogRenderer.screenName);
		}
	}
	
	public void animateOut(final int buttonId)
	{
		final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.v4_fade_out);
		animation.setAnimationListener(new AnimationListenerImpl()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The dialog is popped before listeners hear of the button, so they see it already
				// removed.
				baseActivity.getSupportFragmentManager().popBackStackImmediate();
				dialogRenderer.dispatchButtonEvent(buttonId);
			}
		});
		animation.setDuration(300);
		getRootView().startAnimation(animation);
	}
	
	@Override
	protected boolean onBackPressed()
	{
		// Reports back as handled even when the renderer refuses to cancel, so a non-cancellable
		// dialog also swallows back.
		dialogRenderer.cancelDialog();
		return true;
	}
	
	public void setBackgroundColor(int color)
	{
		dialogCard.setCardBackgroundColor(color);
	}
	
	public void setElevation(float v)
	{
		dialogCard.setCardElevation(v);
	}
	
	public void fullScreen()
	{
		// Fills the parent with no margins and no elevation, so the card covers the whole screen
		// flat.
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		dialogCard.setLayoutParams(layoutParams);
		dialogCard.setUseCompatPadding(true);
		dialogCard.setCardElevation(0);
		dialogCard.setMaxCardElevation(0);
	}
	
	public interface OnDialogButtonClickListener
	{
		/**
		 * dialogType carries the renderer's dialog id; buttonID is the clicked view id, or -1 for
		 * a cancel.
		 */
		void onDialogButtonClicked(int dialogType, int buttonID);
	}
}
