/*
 * Builds a dialog content view from a Bundle of layout, image and text arguments. The layout is
 * required and an IllegalArgumentException is thrown when it is absent or 0. The image view is
 * optional and is hidden when no image is given. The four title and content views must exist in
 * the layout, while the confirmed text view is optional; any missing string argument shows as an
 * empty text.
 */
package com.renlatec.myvault.views.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatec.common.ui.ViewFactory;
import com.renlatec.myvault.R;

public class VaultExpandedDialogFactory implements ViewFactory {
    public static final String ARG_LAYOUT_RESOURCE = "layoutResource";
    public static final String ARG_IMAGE_RESOURCE = "imageResource";
    public static final String ARG_TITLE1_TEXT = "title1Text";
    public static final String ARG_CONTENT1_TEXT = "content1Text";
    public static final String ARG_TITLE2_TEXT = "title2Text";
    public static final String ARG_CONTENT2_TEXT = "content2Text";
    public static final String ARG_CONFIRMED_CONTENT = "confirmedContentText";
    @Override
    public View createView(Context appContext, Bundle args) {
        // A default of 0 marks an absent layout, which the check below rejects before inflating.
        int layoutResource = args.getInt(ARG_LAYOUT_RESOURCE, 0);
        final int imageResource = args.getInt(ARG_IMAGE_RESOURCE, 0);
        final String title1Text = args.getString(ARG_TITLE1_TEXT, "");
        final String content1Text = args.getString(ARG_CONTENT1_TEXT, "");
        final String title2Text = args.getString(ARG_TITLE2_TEXT, "");
        final String content2Text = args.getString(ARG_CONTENT2_TEXT, "");
        final String confirmedContentText = args.getString(ARG_CONFIRMED_CONTENT, "");

        if (layoutResource == 0) {
            throw new IllegalArgumentException("You must provide a valid ARG_LAYOUT_RESOURCE");
        }
        final View layout = LayoutInflater.from(appContext).inflate(layoutResource, null);
        // Not every layout has an image view, hence the null check; a missing image id hides the
        // view instead of leaving it blank.
        ImageView imageView = layout.findViewById(R.id.image);
        if (imageView != null) {
            if (imageResource != 0) { //ensure there is a valid image resource id here
                imageView.setImageResource(imageResource);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        ((TextView)layout.findViewById(R.id.title1)).setText(title1Text);
        ((TextView)layout.findViewById(R.id.content1)).setText(content1Text);
        ((TextView)layout.findViewById(R.id.title2)).setText(title2Text);
        ((TextView)layout.findViewById(R.id.content2)).setText(content2Text);
        // Only some layouts carry a confirmed text view, so it is filled only when found.
        TextView confirmedTextContent = layout.findViewById(R.id.confirmed_content);
        if (confirmedTextContent != null) {
            confirmedTextContent.setText(confirmedContentText);
        }
        return layout;
    }
}
