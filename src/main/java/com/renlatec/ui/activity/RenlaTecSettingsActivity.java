/*
 * Hosts RenlaTecSettingsFragment in a side menu on a transparent activity theme. The menu slides
 * in on creation and slides out on the close button, a tap on the main view, or back. The activity
 * finishes only when the slide-out animation ends. The slide direction flips for right-to-left
 * layouts.
 */
package com.renlatec.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlatec.R;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.common.ui.util.RtlUtils;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.PackageUtils;
import com.renlatec.ui.fragment.RenlaTecSettingsFragment;

public class RenlaTecSettingsActivity extends RenlaTecBaseActivity {

    private ConstraintLayout mSideMenuContainer;
    private int mSideMenuWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the inflated layout uses the transparent
        // activity theme.
        setTheme(ThemeUtils.getThemedResourceRef(this, R.attr.MPTheme_ActivityTheme_Transparent));
        setContentView(R.layout.renlatec_settings_activity);

        mSideMenuContainer = findViewById(R.id.sideMenuContainer);
        // Menu width is the screen width minus the container's right margin, read from its layout
        // parameters rather than a measured size. Example: a 1080 px screen with a 120 px right
        // margin gives 960.
        mSideMenuWidth = calculateSideMenuWidth();
        slideInMenu();

        ImageView closeBtn = findViewById(R.id.xBtn);
        closeBtn.setOnClickListener(view -> slideOutMenu());

        View mainView = findViewById(R.id.mainView);
        mainView.setOnClickListener(view -> slideOutMenu());

        ImageView logo = findViewById(R.id.renlatecIcon);
        Drawable packageIcon = PackageUtils.getPackageIcon();
        if (packageIcon != null) {
            logo.setImageDrawable(packageIcon);
        }

        // The fragment is added only on first creation. On recreation the fragment manager
        // restores it, so no duplicate is added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new RenlaTecSettingsFragment())
                    .commit();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void slideInMenu() {
        // In left-to-right layouts the menu starts one width off the left edge, and in
        // right-to-left layouts one width off the right edge. It then animates translationX to 0
        // over 500 ms.
        int start = RtlUtils.isRtl(this) ? mSideMenuWidth : -mSideMenuWidth;
        int finalPosition = 0;
        ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(mSideMenuContainer, "translationX", start, finalPosition)
                .setDuration(500);
        slideInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideInAnimator.start();
    }

    private void slideOutMenu() {
        int start = 0;
        // Reverses the slide-in, moving the menu off the same edge it came from. The activity
        // finishes in onAnimationEnd.
        int finalPosition = RtlUtils.isRtl(this) ? mSideMenuWidth : -mSideMenuWidth;
        ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(mSideMenuContainer, "translationX", start, finalPosition)
                .setDuration(500);
        slideInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideInAnimator.start();
    }

    private int calculateSideMenuWidth() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mSideMenuContainer.getLayoutParams();
        return RenlaTecUiUtils.getScreenWidth(this) - params.rightMargin;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen immediately. The activity ends only
        // after the slide-out animation completes.
        slideOutMenu();
    }
}
