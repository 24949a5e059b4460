/*
 * Asks for a star rating and routes the OK press by its value. Up to 3.5 stars starts feedback
 * through V4_RuntimeManager, and anything above opens the app's own store page. The rating is also
 * reported as a screen path.
 */
package com.renlatec.old.mypermissions.v4.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.UtilsManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.ui.BaseDialogRenderer;

/**
 * asking user to rate the application in the play store
 */
@SuppressWarnings("SameParameterValue")
public class DialogRendererV4_Rate extends BaseDialogRenderer {

    /**
     * The boundary is inclusive on the feedback side: 3.5 sends feedback and 4.0 opens the store.
     */
    private static float maxRatingFeedback = 3.5f;
    private RatingBar ratingBar;

    protected DialogRendererV4_Rate() {
        super(R.layout.v4_dialog__rate, V4_DialogsIds.Rate.ordinal(), "/v4/PM/Rate");
    }

    @Override
    protected void renderImpl(Bundle savedInstanceState) {
        // Each display starts at zero stars out of five.
        ratingBar.setRating(0);
        //the OK action depends on the rating:
        //1. rating <= 3.5 sends feedback
        //2. rating > 3.5 opens the application in the play store
        ratingBar.setNumStars(5);
    }

    @Override
    protected void extractViews(View rootView) {
        ratingBar = (RatingBar) rootView.findViewById(R.id.RatingBar_Rate);
        rootView.findViewById(R.id.ButtonDialog_OK).setOnClickListener(this);
        rootView.findViewById(R.id.ButtonDialog_Cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.ButtonDialog_OK) {
            final Activity activity = dialogFragment.getActivity();
            float rate = ratingBar.getRating();

            if (rate <= maxRatingFeedback) {//sending feedback
                getManager(V4_RuntimeManager.class).sendFeedback();
            } else {//open the application store
                getManager(UtilsManager.class).openApplicationInPlayStore(activity, activity.getPackageName());
            }
            // The rating is truncated to one decimal: 3.75 becomes 37.5, is cast to 37 and is
            // divided back to 3.7, giving /v4/Menu/Rate/3.7.
            sendView(String.format( "/v4/Menu/Rate/%s", "" + ((int)(rate * (float) 10)/(float)10)));
        } else if (view.getId() == R.id.ButtonDialog_Cancel) {
            // Only cancel dismisses explicitly in this method.
            dismissDialog(/*Rate*/ R.id.ButtonDialog_Cancel);
        }

    }
}
