/*
 * Inflates a layout chosen by the caller for the center of a dialog, then fills its image, title,
 * content and optional confirmed-content views from an argument Bundle. The layout must contain
 * center_imageview, center_title and center_content; confirmed_content may be absent.
 */
package com.renlatec.common.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatec.common.R;
import com.renlatec.common.ui.ViewFactory;

public class RenlaTecDialogCenterViewFactory implements ViewFactory {
	public static final String ARG_LAYOUT_RESOURCE = "centerLayoutResource";
	public static final String ARG_IMAGE_RESOURCE = "centerImageResource";
	public static final String ARG_TITLE_TEXT = "centerTitleText";
	public static final String ARG_CONTENT_TEXT = "centerContentText";
	public static final String ARG_CONFIRMED_CONTENT = "centerConfirmedContentText";

	@Override
	public View createView(Context context, Bundle args) {
		int layoutResource = args.getInt(ARG_LAYOUT_RESOURCE, 0);
		int imageResource = args.getInt(ARG_IMAGE_RESOURCE, 0);
		String titleText = args.getString(ARG_TITLE_TEXT, "");
		String contentText = args.getString(ARG_CONTENT_TEXT, "");
		String confirmedContent = args.getString(ARG_CONFIRMED_CONTENT, "");

		// A layout resource is required, since 0 is never a valid resource id.
		if (layoutResource == 0) {
			throw new IllegalArgumentException("You must provide a valid ARG_LAYOUT_RESOURCE");
		}

		// With no parent, the root's layout_ attributes from the XML are dropped.
		View v = LayoutInflater.from(context).inflate(layoutResource, null);

		ImageView imageView = v.findViewById(R.id.center_imageview);
		// An image id of 0 means no image, so the view is hidden.
		if (imageResource != 0) {
			imageView.setImageResource(imageResource);
		} else {
			imageView.setVisibility(View.GONE);
		}
		TextView tvTitle = v.findViewById(R.id.center_title);
		tvTitle.setText(titleText);

		TextView tvContent = v.findViewById(R.id.center_content);
		tvContent.setText(contentText);

		TextView tvConfirmed = v.findViewById(R.id.confirmed_content);
		// Optional view: layouts without it are accepted.
		if (tvConfirmed != null) {
			tvConfirmed.setText(confirmedContent);
		}

		return v;
	}
}
