/*
 * Rounded, elevated search field that shows an animated clear button only while it holds text.
 * Each constructor inflates the same layout into this RelativeLayout; a TextWatcher toggles the
 * button as the text empties or fills, and tapping the button clears the text.
 * isClearButtonVisible tracks the intended state so the show and hide animations, which cancel
 * each other, leave the button in the right visibility.
 */
package com.renlatec.common.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.renlatec.common.R;

public class RenlaTecSearchView extends RelativeLayout {

    private ImageView clearButtonImage;
    private EditText searchEditText;
    private boolean isClearButtonVisible;

    /**
     * Each constructor calls initView, so the view is fully built whichever path the inflater or
     * code takes.
     */
    public RenlaTecSearchView(Context context) {
        super(context);
        initView(context, null);
    }

    public RenlaTecSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RenlaTecSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        // Inflated without a parent, so layout params on the layout's root are dropped; addView
        // below attaches it with this layout's defaults.
        View searchLayout =
                inflate(context, R.layout.renlatec_search_layout, null);

        searchEditText = searchLayout.findViewById(R.id.et_toolbar_search);
        clearButtonImage = searchLayout.findViewById(R.id.iv_clear_text);
        clearButtonImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher with empty text, which hides the button
                // as well.
                searchEditText.getText().clear();
                hideClearButton();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nothing needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any empty text hides the button; non-empty text shows it only when it is not
                // already showing, so each keystroke doesn't replay the slide-in.
                if (s.length() == 0) {
                    hideClearButton();
                } else if (!isClearButtonVisible) {
                    showClearButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //nothing needed
            }
        });

        addView(searchLayout);

        setBackground(ContextCompat.getDrawable(context, R.drawable.renlatec_round_search_bar_background));
        // Elevation is 3dp converted to pixels, e.g. 6px at density 2.0.
        setElevation(convertDpToPixels(getContext(), 3));
    }

    private float convertDpToPixels(Context context, float dp) {
        DisplayMetrics displayMetrics =
                context.getResources().getDisplayMetrics();
        // dp times density: 3dp at density 2.75 gives 8.25px.
        float px = dp * displayMetrics.density;
        return px;
    }

    private void showClearButton() {
        // The flag is set when the slide-in starts and cleared when the slide-out starts.
        isClearButtonVisible = true;
        clearButtonImage.setVisibility(VISIBLE);
        ObjectAnimator showClearButton =
                ObjectAnimator.ofFloat(clearButtonImage, "translationX", 100, 0);
        showClearButton.setDuration(100);
        // Auto-cancel stops any running animator on the same property of this button when this one
        // starts, so a quick hide then show don't overlap.
        showClearButton.setAutoCancel(true);
        showClearButton.start();
    }

    private void hideClearButton() {
        isClearButtonVisible = false;
        ObjectAnimator hideClearButton =
                ObjectAnimator.ofFloat(clearButtonImage, "translationX", 0, 100);
        hideClearButton.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled slide-out still reaches onAnimationEnd; if a slide-in began
                // meanwhile the flag is true and the button must stay visible.
                if (!isClearButtonVisible) {
                    clearButtonImage.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        hideClearButton.setDuration(100);
        hideClearButton.setAutoCancel(true);
        hideClearButton.start();
    }
}
