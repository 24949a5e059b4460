/*
 * Plays a scan animation made of a rotating globe, an endlessly scrolling background, the user's
 * photo and a progress bar that fills over ANIM_SCAN_DURATION. onViewCreated builds the views and,
 * after the apps list first lays out, calls scan. scan is empty here, so nothing further happens
 * unless a subclass reports apps through OnAppsScannedListener. handleOnAppsScanned then starts a
 * horizontal icon strip, swaps the scanning label for a cycling list of scan steps, drives the
 * progress bar and schedules onScanFinished. The scrolling lists use adapters that report
 * Integer.MAX_VALUE items, moved by ScrollAnimation a fixed number of pixels per frame.
 */
package com.renlatec.old.mypermissions.v4.ui.scanDevice;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.managers.PicassoManager;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.v4.customViews.FontableTextView;
import com.renlatec.old.mypermissions.v4.customViews.V4_ScanProgressBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragmentV4_ScanAnim extends BaseFragment {

    /**
     * Milliseconds per full turn of the globe.
     */
    private static final int GLOBE_ROTATE_DURATION = 6000;
    /**
     * Milliseconds from the apps result to onScanFinished; also the time the progress bar takes to
     * go from 0 to 1.
     */
    private static final int ANIM_SCAN_DURATION = 10000;
    /**
     * Pixels per animation frame. On screens under 800 pixels tall these are divided by integers,
     * 2 or 3, so 10/3 gives 3.
     */
    private static final int BG_SCROLL_SPEED = 10;
    private static final int APPS_SCROLL_SPEED = 10;
    private static final int SCAN_STEPS_SCROLL_SPEED = 5;

    public static FragmentV4_ScanAnim newInstance() {
        FragmentV4_ScanAnim fragment = new FragmentV4_ScanAnim();
        return fragment;
    }

    public FragmentV4_ScanAnim() {
        super(R.layout.v4_fragment__scan_anim, "/v4/PM/ScanNow");
    }

    private ObjectAnimator globeAnimator;

    @Override
    public void onDestroyView() {
        // The globe animator repeats forever, so it is cancelled here to stop it animating a view
        // that is being torn down.
        if (globeAnimator != null) {
            globeAnimator.cancel();
            globeAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Shows again the activity toolbar that onViewCreated hid.
        baseActivity.findViewById(R.id.app_toolbar).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        getActivity().findViewById(R.id.app_toolbar).setVisibility(View.GONE);
        // Globe size is 90% of screen width, computed before layout so the listener can use it;
        // 1080 pixels gives 972.
        final int globeSize = (int) (Tools.getScreenSize(getContext()).x * 0.9);
        final View globe = view.findViewById(R.id.globe);
        globe.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                globe.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) globe.getLayoutParams();
                params.width = globeSize;
                params.height = globeSize;
                // A negative top margin of 55% of the size pushes over half the globe above its
                // container. For 972 it is -534, because the cast truncates toward zero.
                params.setMargins(0, (int) (-globeSize * 0.55), 0, 0);
                globe.setLayoutParams(params);
            }
        });
        // Only an end value is given, so rotation goes from the current value to 360 degrees at a
        // constant rate and restarts forever.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(globe, "rotation", 360f);
        objectAnimator.setDuration(GLOBE_ROTATE_DURATION);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.start();
        globeAnimator = objectAnimator;
        RecyclerView bg = (RecyclerView)view.findViewById(R.id.bg);
        bg.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        bg.setLayoutManager(layoutManager);
        BgAdapter bgAdapter = new BgAdapter();
        bg.setAdapter(bgAdapter);

        // Below 800 pixels of screen height the background scrolls 5 pixels per frame instead of
        // 10.
        int bgSpeed = Tools.getScreenSize(getApplicationContext()).y < 800 ? BG_SCROLL_SPEED / 2 : BG_SCROLL_SPEED;
        ScrollAnimation bgAnim = new ScrollAnimation(bg, 0, bgSpeed);
        bg.startAnimation(bgAnim);
        userImage = (ImageView) view.findViewById(R.id.user_image);
        // Null makes setUserPhoto load the placeholder drawable.
        setUserPhoto(null);
        scanningApps = view.findViewById(R.id.scanning_apps);
        final RecyclerView apps = (RecyclerView)view.findViewById(R.id.apps);
        apps.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                apps.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) apps.getLayoutParams();
                // The apps strip is 15% of screen height; 1920 gives 288.
                params.height = (int)(Tools.getScreenSize(getApplicationContext()).y * 0.15f);
                apps.setLayoutParams(params);
                // The scan is started from inside this one-time layout callback, so it runs once
                // per view creation.
                scan(new OnAppsScannedListener() {
                    @Override
                    public void onAppsScanned(List<String> apps) {
                        handleOnAppsScanned(apps);
                    }
                });
            }
        });
        progressBar = (V4_ScanProgressBar) view.findViewById(R.id.progress);
        scanSteps = (RecyclerView)view.findViewById(R.id.scan_steps);
        scanSteps.setHasFixedSize(true);
        scanSteps.setLayoutManager(new LinearLayoutManager(getActivity()));
        scanSteps.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 30 dp above and below each step row.
                outRect.top = Tools.dpToPx(getResources(), 30);
                outRect.bottom = outRect.top;
            }
        });
        scanSteps.setAdapter(new StepsAdapter(getContext()));
        // Starts near the end of the practically endless list, because the negative-y scroll in
        // handleOnAppsScanned moves toward lower positions.
        scanSteps.scrollToPosition(Integer.MAX_VALUE - 1);
        // Hidden until app results arrive.
        scanSteps.setVisibility(View.INVISIBLE);

        View touchBlocker = view.findViewById(R.id.touch_blocker);
        // Setting even a null listener makes the view clickable, so it takes taps instead of
        // letting them reach views beneath.
        touchBlocker.setOnClickListener(null);

        if (Tools.getScreenSize(getApplicationContext()).y < 800)
            fitUIForSmallScreen(view);
    }

    /**
     * An empty or null URL loads the placeholder drawable directly. Either way, the placeholder
     * shows while loading and the result is rounded with a 13 dp radius.
     */
    protected void setUserPhoto(String url) {
        int radius = Tools.dpToPx(getResources(), 13);
        (TextUtils.isEmpty(url) ? Picasso.with(getApplicationContext()).load(R.drawable.user_placeholder) :
                Picasso.with(getApplicationContext()).load(url))
                .placeholder(R.drawable.user_placeholder)
                .transform(new PicassoManager.RoundedTransformation(radius, 0)).into(userImage);
    }

    /**
     * Applies its changes after the user frame's next layout; progressBar and scanningApps are
     * already assigned by then, since this is called at the end of onViewCreated.
     */
    private void fitUIForSmallScreen(View view) {
        final int screenY = Tools.getScreenSize(getApplicationContext()).y;
        final View userFrame = view.findViewById(R.id.user_image_frame);
        userFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                userFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                RelativeLayout.LayoutParams paramsUserFrame = (RelativeLayout.LayoutParams) userFrame.getLayoutParams();
                // Makes the frame a square of 25% of screen height; a 780-pixel screen gives 195.
                paramsUserFrame.height = (int) (screenY * 0.25);
                paramsUserFrame.width = paramsUserFrame.height;
                paramsUserFrame.setMargins(0, 0, 0, 0);
                userFrame.setLayoutParams(paramsUserFrame);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                params.setMargins(0, Tools.dpToPx(getResources(), 5), 0, 0);
                progressBar.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) scanningApps.getLayoutParams();
                params.setMargins(0, 0, 0, Tools.dpToPx(getResources(), 10));
                scanningApps.setLayoutParams(params);
            }
        });
    }

    /**
     * Start time in milliseconds; 0 means progress updates have not begun.
     */
    private long scanStart;
    private V4_ScanProgressBar progressBar;

    /**
     * Repeats every 10 ms on the UI handler, setting the bar to elapsed time divided by
     * ANIM_SCAN_DURATION, capped at 1. For example, 2500 ms elapsed gives 0.25.
     */
    private void updateFakeProgress() {
        if (0 == scanStart)
            scanStart = System.currentTimeMillis();

        float progress = (System.currentTimeMillis() - scanStart) / (float)ANIM_SCAN_DURATION;
        if (progress > 1)
            progress = 1;
        progressBar.setProgress(progress);
        // Stops once the bar is full or the view is gone.
        if (progress >= 1 || getView() == null)
            return;
        getUI_Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateFakeProgress();
            }
        }, 10);
    }

    private View scanningApps;
    private RecyclerView scanSteps;

    public interface OnAppsScannedListener {
        void onAppsScanned(List<String> apps);
    }

    /**
     * Results can arrive after the view or activity is gone; in that case nothing is touched.
     */
    private void handleOnAppsScanned(List<String> apps) {
        if (getView() == null || getActivity() == null)
            return;

        // An empty list leaves the icon strip unset, which also keeps AppsAdapter from taking a
        // position modulo zero.
        if (!apps.isEmpty()) {
            RecyclerView appsList = (RecyclerView)getView().findViewById(R.id.apps);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.HORIZONTAL);
            appsList.setLayoutManager(layoutManager);
            appsList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = Tools.dpToPx(getResources(), 10);
                    outRect.right = outRect.left;
                    outRect.top = Tools.dpToPx(getResources(), 10);
                    outRect.bottom = outRect.top;
                }
            });
            appsList.setHasFixedSize(true);
            // Icons are square cells of 85% of the strip's current height; 288 gives 244.
            AppsAdapter appsAdapter = new AppsAdapter(getApplicationContext(), apps, (int) (appsList.getHeight() * 0.85));

            appsList.setAdapter(appsAdapter);

            // Scrolls horizontally only, at 3 pixels per frame on small screens and 10 otherwise.
            int speed = Tools.getScreenSize(getApplicationContext()).y < 800 ? APPS_SCROLL_SPEED / 3 : APPS_SCROLL_SPEED;
            ScrollAnimation appsAnim = new ScrollAnimation(appsList, speed, 0);
            appsList.startAnimation(appsAnim);
        }

        // Replaces the scanning label with the step list.
        scanningApps.setVisibility(View.GONE);
        scanSteps.setVisibility(View.VISIBLE);
        // 5/2 gives 2 on small screens; the negated value scrolls toward lower positions, away
        // from the end where the list was placed.
        int scrollMultiplier = Tools.getScreenSize(getApplicationContext()).y < 800 ? SCAN_STEPS_SCROLL_SPEED / 2 : SCAN_STEPS_SCROLL_SPEED;
        ScrollAnimation scanStepsAnim = new ScrollAnimation(scanSteps, 0, -scrollMultiplier);
        scanSteps.startAnimation(scanStepsAnim);
        // Fires when ANIM_SCAN_DURATION has passed, about when the progress bar started on the
        // next line reaches 1.
        getUI_Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onScanFinished();
            }
        }, ANIM_SCAN_DURATION);
        updateFakeProgress();
    }

    /**
     * Hook run when the timed animation ends; empty here.
     */
    protected void onScanFinished() {

    }

    // Subclasses perform the actual scan and report the found apps to the listener
    protected void scan(OnAppsScannedListener listener) {
    }

    /**
     * Supplies Integer.MAX_VALUE identical full-width rows of the background image, so the list
     * can scroll practically without end. Binding has nothing to change because every row is the
     * same.
     */
    private static class BgAdapter extends RecyclerView.Adapter<BgAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setImageResource(R.drawable.bg_data_animation);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            return new ViewHolder(image);
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(ImageView view) {
                super(view);
            }
        }
    }

    /**
     * Cycles through the icon list by taking position modulo its size, in square cells of
     * cellHeight pixels.
     */
    private static class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

        private List<String> apps;
        private Context context;
        private int cellHeight;

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView image;

            public ViewHolder(ImageView view) {
                super(view);
                image = view;
            }
        }

        public AppsAdapter(Context context, List<String> apps, int cellHeight) {
            this.context = context;
            this.apps = apps;
            this.cellHeight = cellHeight;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setLayoutParams(new ViewGroup.LayoutParams(cellHeight, cellHeight));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            return new ViewHolder(image);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int index = position % apps.size();
            String icon = apps.get(index);
            // Entries that do not start with http, in any letter case, get an app-icon: prefix
            // before being passed to Picasso.
            if (!icon.toLowerCase().startsWith("http"))
                icon = "app-icon:" + icon;

            Tools.dpToPx(context.getResources(), 13);
            Context applicationContext = context.getApplicationContext();
            Picasso.with(applicationContext).load(icon).into(holder.image);
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Cycles through five fixed scan steps over Integer.MAX_VALUE positions. Each step is centered
     * white text with its icon drawn above it.
     */
    private static class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.ViewHolder> {

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public TextView text;

            public ViewHolder(TextView view) {
                super(view);
                text = view;
            }
        }

        private class Step {
            String text;
            int image;

            public Step(String text, int image) {
                this.text = text;
                this.image = image;
            }
        }

        private List<Step> steps;

        public StepsAdapter(Context context) {
            steps = new ArrayList<>();
            steps.add(new Step(context.getString(R.string.V4_Scan_YourLocation), R.drawable.animation_location_ic));
            steps.add(new Step(context.getString(R.string.V4_Scan_YourEmails), R.drawable.animation_email_ic));
            steps.add(new Step(context.getString(R.string.V4_Scan_YourCamera), R.drawable.animation_camera_ic));
            steps.add(new Step(context.getString(R.string.V4_Scan_YourContacts), R.drawable.animation_contact_ic));
            steps.add(new Step(context.getString(R.string.V4_Scan_YourPhotos), R.drawable.animation_image_ic));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FontableTextView view = new FontableTextView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            // Uses 12 sp text on screens under 800 pixels tall and 25 sp otherwise.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, Tools.getScreenSize(parent.getContext()).y < 800 ? 12 : 25);
            view.setTextColor(Color.WHITE);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Position 12 shows step 12 % 5 = 2, the camera step.
            int index = position % steps.size();
            Step step = steps.get(index);
            holder.text.setText(step.text);
            holder.text.setCompoundDrawablesWithIntrinsicBounds(0, step.image, 0, 0);
            // Positions Integer.MAX_VALUE - 2 and - 1 stay invisible. Visibility is set on every
            // bind because holders are recycled across positions.
            holder.text.setVisibility(position >= Integer.MAX_VALUE - 2 ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

    }

    /**
     * Scrolls the view by a fixed pixel step on each animation frame, ignoring interpolatedTime,
     * so the pace follows the frame rate. The 2000 ms duration with infinite repeats keeps it
     * running indefinitely.
     */
    private class ScrollAnimation extends Animation {

        private ViewGroup view;
        private int speedX;
        private int speedY;

        public ScrollAnimation(ViewGroup view, int speedX, int speedY) {
            this.view = view;
            this.speedX = speedX;
            this.speedY = speedY;
            setDuration(2000);
            setRepeatCount(INFINITE);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            view.scrollBy(speedX, speedY);
        }
    }

    /**
     * Target for setUserPhoto; assigned in onViewCreated just before the first call.
     */
    private ImageView userImage;
}
