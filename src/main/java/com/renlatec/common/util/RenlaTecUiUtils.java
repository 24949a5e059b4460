package com.renlatec.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.renlatec.common.R;
import com.renlatec.common.resource.ColorModel;
import com.renlatec.common.ui.dialogs.RenlaTecBaseDialogFragment;
import com.renlatec.common.ui.views.Dashboard.DashboardCardElement;
import com.renlatec.common.ui.views.Dashboard.DashboardElement;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.log.MPRLog;

import java.util.ArrayList;

/**
 * A class that holds various useful small tools for UI purposes.
 */
public class RenlaTecUiUtils {

    private static final String TAG = "RenlaTecUiUtils";

    /**
     * Walks down the ContextWrapper chain, since a view's context can be a wrapper (such as a
     * themed context) around the activity. Returns null when the chain ends at a non-wrapper
     * context before any AppCompatActivity is reached.
     */
    public static AppCompatActivity getActivityFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static RenlaTecToolbar getRenlaTecToolbar(AppCompatActivity activity) {
        // Returns null when the activity's current layout has no view with this id.
        return activity.findViewById(R.id.renlatec_toolbar);
    }

    /**
     * A method for that contains icon+text+onClick layout, for re-use in different layouts.
     * @param wrapper is a view that contains the icon+text+onClick elements.
     * @param resIconID is the resource id of the icon drawable.
     * @param resTextID is the resource id of the relevant text string.
     * @param onClickListener is a method for the onClick element.
     */
    public static void setupIconTextPair(ViewGroup wrapper,
                                         int resIconID,
                                         int resTextID,
                                         View.OnClickListener onClickListener) {
        String text = wrapper.getContext().getString(resTextID);
        setupIconTextPair(wrapper, resIconID, text, onClickListener);
    }

    /**
     * A method for that contains icon+text+onClick layout, for re-use in different layouts.
     * @param wrapper is a view that contains the icon+text+onClick elements.
     * @param resIconID is the resource id of the icon drawable.
     * @param text is text string to show.
     * @param onClickListener is a method for the onClick element.
     */
    public static void setupIconTextPair(ViewGroup wrapper,
                                         int resIconID,
                                         CharSequence text,
                                         View.OnClickListener onClickListener) {
        // The wrapper must contain views with the ids iv_icon and tv_text. The click listener goes
        // on the whole wrapper, not on the icon or text alone.
        ImageView ivIcon = wrapper.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(resIconID);
        TextView tvText = wrapper.findViewById(R.id.tv_text);
        tvText.setText(text);
        wrapper.setOnClickListener(onClickListener);
    }

    public static void setupStatus(ViewGroup wrapper, CharSequence text, ColorModel color) {
        // The wrapper must contain tv_status and iv_bell. Showing a status always hides the bell,
        // so the two never appear together.
        TextView tvStatus = wrapper.findViewById(R.id.tv_status);
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(text);
        tvStatus.setTextColor(color.getColorValue(wrapper.getContext()));
        wrapper.findViewById(R.id.iv_bell).setVisibility(View.GONE);
    }

    /**
     * Shows a dialog fragment with the given tag.
     */
    public static void showDialogWithTransition(FragmentActivity activity, DialogFragment dialogFragment, String tag) {
        MPRLog.d(TAG, "showDialogWithTransition() called with: activity = [" + activity + "], dialogFragment = [" + dialogFragment + "], tag = [" + tag + "]");
        // The same tag is what dismissDialogFragment and isDialogFragmentExist look the dialog up
        // by.
        dialogFragment.show(activity.getSupportFragmentManager(), tag);
    }

    /**
     * Shows a dialog fragment with an open transition.
     * @param activity activity that the dialog is fragment of.
     */
    public static void showDialogWithTransition(FragmentActivity activity, RenlaTecBaseDialogFragment dialogFragment) {
        // The open transition is set on this transaction, so it applies only if the dialog is
        // shown through it.
        FragmentTransaction transaction = createDialogTransaction(activity);
        dialogFragment.show(transaction);
    }

    /**
     * Creates transaction with dialog transition.
     */
    public static FragmentTransaction createDialogTransaction(FragmentActivity activity) {
        return activity.getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }

    /**
     * Dismisses a currently showing dialog, if exists.
     */
    public static void dismissDialogFragment(FragmentActivity activity, String tag) {
        // The cast throws ClassCastException if a fragment under this tag is not a DialogFragment.
        // No fragment with the tag is a quiet no-op.
        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    /**
     * Checks whether a dialog fragment with the given tag exists.
     */
    public static boolean isDialogFragmentExist(FragmentActivity activity, String tag) {
        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag);
        // True whenever the manager holds a fragment with this tag. Like dismissDialogFragment,
        // the cast throws if that fragment is not a DialogFragment.
        return dialogFragment != null;
    }

    /**
     * Adds a fragment to the fragment manager.
     * @param activity the activity that the fragment should to appear at.
     * @param containerId the container id.
     * @param fragment the fragment to add.
     */
    public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Lets the manager optimize the operations in this transaction as a group.
        transaction.setReorderingAllowed(true);
        transaction.add(containerId, fragment);
        // commit() is asynchronous, so the fragment is not attached yet when this method returns.
        transaction.commit();
    }

    /**
     * @return true if screen orientation is portrait, false otherwise.
     */
    public static boolean isScreenOrientationPortrait(AppCompatActivity activity) {
        // A null activity gives false, as do landscape and undefined orientations.
        return (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }


    /**
     * Shows a not-implemented toast.
     */
    public static void showNotImplementedToast(Context context) {
        Toast.makeText(context, "NOT IMPLEMENTED", Toast.LENGTH_LONG).show();
    }

    /**
     * This method converts dp unit to equivalent device specific value in pixels.
     * @param dp A value in dp (Device independent pixels).
     * @return result will be in pixels.
     */
    public static float convertDpToPixels(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The result is not rounded. For example, 16dp at density 2.75 gives 44.0px and 10dp gives
        // 27.5px.
        return dp * metrics.density;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static void setupActivityFadeTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void setupActivityFadeTransition(Activity activity, int animIn, int animOut) {
        activity.overridePendingTransition(animIn, animOut);
    }

    public static void setupActivityNullTransition(Activity activity) {
        // Passing 0 for both resources turns off the enter and exit animations.
        activity.overridePendingTransition(0, 0);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // Hides using the view's window token. It does nothing if the input method service is
        // unavailable.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        hideKeyboard(activity.getCurrentFocus());
    }

    public static void showKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // This toggles the keyboard, so calling it while the keyboard is already shown can hide
        // it.
        inputMethodManager.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    public static boolean isKeyboardOpen(Activity activity) {
        // True only when the activity has a focused view and the input method reports that it is
        // accepting text.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && inputMethodManager.isAcceptingText()) {
                return true;
            }
        }
        return false;
    }

    public static void rotatesTextView(TextView textView, float value, boolean isOnLeftSide) {
        if (textView != null) {
            // Keeps the magnitude but forces the sign: left side gives a non-negative rotation,
            // right side a non-positive one. For example, left with -15 gives 15, and right with
            // 15 gives -15.
            if (isOnLeftSide ? value < 0 : value > 0) {
                value *= -1;
            }
            textView.setRotation(value);
        }
    }

    public static float getDimensionFloatValue(Context context, int id){
        TypedValue outValue = new TypedValue();
        // Reads a resource stored in float format, following references. The resource must hold a
        // float value for getFloat to be meaningful.
        context.getResources().getValue(id, outValue, true);
        return outValue.getFloat();
    }

    /*
     * Returns the side menu width.
     *
     * @return side menu width.
     */
    public static int calculateSideMenuWidth(AppCompatActivity activity, View sideMenuLayout) {
        // The side menu must sit in a ConstraintLayout for this cast to work. Example: a 1080px
        // screen with a 48px right margin gives 1032.
        int separatorWidth = ((ConstraintLayout.LayoutParams)sideMenuLayout.getLayoutParams()).rightMargin;
        return getScreenWidth(activity) - separatorWidth;
    }

    /*
     * Returns the max height for dashboard cards in list.
     *
     * @param list of dashboard cards.
     */
    public static int calculateDashboardCardHeight(AppCompatActivity activity, ArrayList<DashboardElement> list) {
        // Returns the tallest measured card. Elements that are not cards are skipped, and an empty
        // list or one with no cards gives 0.
        int mHeight = 0;
        for (DashboardElement element : list) {
            if (element instanceof DashboardCardElement) {
                int height = getDashboardCardHeight(activity, (DashboardCardElement)element);
                if (height > mHeight) {
                    mHeight = height;
                }
            }
        }
        return mHeight;
    }

    private static int getDashboardCardHeight(AppCompatActivity activity, DashboardCardElement element) {
        // Each call inflates a fresh card with no parent, only to measure it, so this costs one
        // inflation per card.
        View view = activity.getLayoutInflater().inflate(R.layout.renlatec_dashboard_card_layout, null, false);
        TextView title = view.findViewById(R.id.card_title);
        TextView content = view.findViewById(R.id.card_content);
        ImageView cardImage = view.findViewById(R.id.card_image);

        title.setText(element.getTitle());
        content.setText(element.getContent());
        cardImage.setImageDrawable(element.getImage());

        // The margin is counted for both sides. The cast truncates before doubling, so 16.5px
        // becomes 16 and then 32.
        int base_dimen = (int) activity.getResources().getDimension(R.dimen.renlatec_screen_margin_sides)*2;

        // AT_MOST width makes the text wrap as it would inside the side margins, for example 1080
        // - 2*48 = 984px. UNSPECIFIED height lets the card grow to fit its content.
        view.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(activity) - base_dimen, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return view.getMeasuredHeight();
    }
}
