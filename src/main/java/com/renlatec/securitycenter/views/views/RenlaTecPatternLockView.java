/*
 * Pattern lock entry. It inflates a PatternLockView, sizes its width from a circle dimension, and
 * publishes the pattern string as soon as a drawing completes, with no confirm button. The result,
 * enable state, reset, success and failure displays and pattern visibility all delegate to the
 * inner view.
 */
package com.renlatec.securitycenter.views.views;

import android.content.Context;
import android.view.ViewGroup;

import com.renlatec.securitycenter.R;

import java.util.List;

public class RenlaTecPatternLockView extends BaseLockView {

    /**
     * Scale applied to the circle-width dimension to get the pattern view's width. For example, a
     * 40px dimension gives (int)(40 × 5.72) = (int)228.8 = 228px.
     */
    private static final float SIZE_MULTIPLIER = 5.72f;

    private PatternLockView mPatternLockView;

    public RenlaTecPatternLockView(Context context) {
        super(context);
        init();
    }

    @Override
    public String getCurrentLockResult() {
        // Converts the pattern currently held by the view, using the same conversion as the
        // onComplete callback.
        return mPatternLockView.patternToString(mPatternLockView.getPattern());
    }

    @Override
    public void setEnabled(boolean enabled) {
        mPatternLockView.setInputEnabled(enabled);
    }

    @Override
    public void reset() {
        mPatternLockView.clearPattern();
    }

    @Override
    public void displaySuccess() {
        // correct view mode
        mPatternLockView.setViewMode(0);
    }

    @Override
    public void displayFailure() {
        // wrong view mode
        mPatternLockView.setViewMode(2);
    }

    @Override
    public String getInitialStatus() {
        return getContext().getString(R.string.securitycenter_lockscreen_status_initial_pattern);
    }

    @Override
    public String getWrongStatus() {
        return getContext().getString(R.string.securitycenter_lockscreen_status_wrong_pattern);
    }

    public void setPatternVisible(boolean visible) {
        mPatternLockView.setPatternVisible(visible);
    }

    private void init() {
        inflate(getContext(), R.layout.securitycenter_pattern_layout, this);

        setupPatternView();
    }

    private void setupPatternView() {
        mPatternLockView = findViewById(R.id.pattern_lock_view);
        // Only completion matters here. Start, progress and clear events are ignored.
        mPatternLockView.addPatternLockListener(new PatternLockView.PatternLockViewListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                String result = mPatternLockView.patternToString(pattern);
                // Each finished drawing is published immediately. Listeners decide whether it is
                // correct.
                publishLockResult(result);
            }

            @Override
            public void onCleared() {
            }
        });

        // getDimension returns pixels as a float, already scaled for the screen density.
        float width = getResources().getDimension(R.dimen.pattern_lock_circle_width);
        // Only the width is replaced. The height keeps whatever the layout declared.
        ViewGroup.LayoutParams params = mPatternLockView.getLayoutParams();
        params.width = (int) (width * SIZE_MULTIPLIER);
        mPatternLockView.setLayoutParams(params);
    }

}
