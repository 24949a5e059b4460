/*
 * Renders an account row: an account picture with a small service badge, or for an Android entry
 * the service icon in place of a picture. It is highlighted when it matches the current service
 * filter. render loads the picture through PicassoManager and reads the filter from
 * V4_RuntimeManager. It then builds a rounded selection frame and a circular badge background
 * whose colors depend on that match.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu.accounts;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ImageView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.common.mypermissions.core.utils.ViewTools;
import com.renlatec.old.mypermissions.managers.PicassoManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.customViews.CroppedImage;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;

public class RendererV4_Account extends GenericRecylerAdapter.ItemRenderer<DB_Account> {
    private CroppedImage accountIcon;
    private ImageView serviceIcon;
    private ImageView serviceAsAccountIcon;

    private ImageView selectionStateFrame;

    protected RendererV4_Account() {
        super(R.layout.v4_renderer__account_to_service);
    }

    @Override
    protected void extractViews(View rootView) {
        this.accountIcon = (CroppedImage) rootView.findViewById(R.id.Icon_Account);
        this.serviceIcon = (ImageView) rootView.findViewById(R.id.Icon_Service);
        this.serviceAsAccountIcon = (ImageView) rootView.findViewById(R.id.Icon_ServiceAsAccount);
        this.selectionStateFrame = (ImageView) rootView.findViewById(R.id.Icon_SelectionState);
    }

    @Override
    protected void render(DB_Account item) {
        // Only a present and valid icon is fetched, and the placeholder also shows while it loads;
        // otherwise the placeholder is set directly.
        if (item.getIcon() != null && item.getIcon().isValid()){
        	PicassoManager picassoManager = getManager(PicassoManager.class);
            picassoManager.loadImage(item.getIcon(), accountIcon, R.drawable.v4_ic_account_placeholder);
        }
        else{
            accountIcon.setImageResource(R.drawable.v4_ic_account_placeholder);
        }

        // Android entries hide the picture, but INVISIBLE keeps its space in the layout.
        accountIcon.setVisibility(item.getService() == ServiceType.Android ? View.INVISIBLE : View.VISIBLE);

		// With no filter every account counts as selected; e.g. a null filter gives a white stroke
		// and red badge for every row, while a filter on another service gives a gray stroke and a
		// white badge.
		boolean isSelected = getManager(V4_RuntimeManager.class).getFilterService() == item.getService() ||
				getManager(V4_RuntimeManager.class).getFilterService() == null;

        int frameStrokeColor = getColor(isSelected ? R.color.V4_White : R.color.V4_Gray);
        int serviceFrameBackgroundColor = getColor(isSelected ? R.color.V4_Red : R.color.V4_White);

        GradientDrawable grad = new GradientDrawable();
        grad.setShape(GradientDrawable.RECTANGLE);

        int radius = accountIcon.getRadius();
        // GradientDrawable takes an x and a y radius for each of the four corners, so the
        // picture's radius is repeated eight times.
        grad.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});

        // The stroke is 1 dp converted to pixels, in the stroke color chosen above.
        grad.setStroke(Tools.dpToPx(getResources(), 1), frameStrokeColor);
		selectionStateFrame.setImageDrawable(grad);
        
        // If the account is actually a service, we need to set as a service as account.
        serviceAsAccountIcon.setVisibility(item.getService() != ServiceType.Android ? View.GONE : View.VISIBLE);
        // Android entries show the service icon in place of the picture, tinted with the stroke
        // color; other services show it only as the badge.
        serviceAsAccountIcon.setColorFilter(frameStrokeColor);

        serviceIcon.setVisibility(item.getService() == ServiceType.Android ? View.GONE : View.VISIBLE);
        serviceAsAccountIcon.setImageResource(item.getService().getServiceIcon());
        serviceIcon.setImageResource(item.getService().getServiceIcon());
        serviceIcon.setColorFilter(serviceFrameBackgroundColor);


        // A filled circle in the stroke color becomes the badge background, so a selected badge is
        // a red-tinted icon on white and an unselected one a white-tinted icon on gray.
        ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape());
        circleDrawable.getPaint().setColor(frameStrokeColor);
        circleDrawable.getPaint().setStyle(Paint.Style.FILL);
        circleDrawable.getPaint().setAntiAlias(true);



        grad.setStroke(Tools.dpToPx(getResources(), 1), frameStrokeColor);
        ViewTools.setBackgroundDrawable(serviceIcon, circleDrawable);

    }
}
