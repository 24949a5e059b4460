/*
 * Draws one service row in the picker: the service icon and a title built from a string resource
 * around the service's display name. The name is set in bold Lato and the rest of the title in
 * regular Lato. Each row fades in.
 */
package com.renlatec.old.mypermissions.v4.ui.servicePicker;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.FontsManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.customViews.CustomTypefaceSpan;

public class RendererV4_ServicePicker extends GenericRecylerAdapter.ItemRenderer<ServiceType>	{

	public TextView serviceName;
	public ImageView serviceIcon;
	/**
	 * Loaded once per renderer and reused each time a row is animated.
	 */
	private Animation animation;

	protected RendererV4_ServicePicker()
		{
		super(R.layout.v4_sp_renderer__service_picker);
		}

	@Override
	protected void extractViews(View mainView)
		{
		serviceName = (TextView)mainView.findViewById(R.id.Label_ServiceName);
		serviceIcon = (ImageView)mainView.findViewById(R.id.Icon_Service);
		}
	@Override
	protected void applyAnimation(View view)	{
		// The start offset is fixed on the first load from myPosition at that time, e.g. position
		// 4 gives (1 + 1) * 50 = 100 ms.
		if (animation == null) {
			animation = AnimationUtils.loadAnimation(getApplication(), R.anim.v4_fade_in);
			animation.setDuration(200);
			// Stagger the fade-in by the item's position.
			animation.setStartOffset((myPosition % 3 +
								  				   myPosition / 3) * 50);
			}
		view.startAnimation(animation);
		}
	@Override
	protected void render(ServiceType item)
		{
		serviceIcon.setImageResource(item.getServiceIcon());
		String serviceName = item.getDisplayName();
		// Most services use the profile wording, while the google, dropbox and yahoo keys switch
		// to the account wording.
		int resId = R.string.V4_Protect_My_Profile;
		if (item.getKey().equals("google") ||
				item.getKey().equals("dropbox") ||
				item.getKey().equals("yahoo"))
			{
			resId = R.string.V4_Protect_My_Account;
			}
		String serviceTitle =  getString(resId, serviceName);
		serviceTitle = String.format(serviceTitle);
		// Finds the name inside the finished title so only it is bolded, e.g. a name of length 8
		// at index 11 gives a bold span from 11 to 19.
		int start = serviceTitle.indexOf(serviceName);
		int end = start + serviceName.length();

		FontsManager fm = getManager(FontsManager.class);
		Typeface lato = fm.getFont(FontsManager.LatoFonts.LatoReg);
		Typeface latoBold = fm.getFont(FontsManager.LatoFonts.LatoBol);
		SpannableStringBuilder title = new SpannableStringBuilder(serviceTitle);
		// Three adjacent spans cover the title: regular before the name, bold on it, and regular
		// after it.
		title.setSpan(new CustomTypefaceSpan("", lato), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		title.setSpan(new CustomTypefaceSpan("", latoBold), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		title.setSpan(new CustomTypefaceSpan("", lato), end, serviceTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.serviceName.setText(title);
		}

   }
