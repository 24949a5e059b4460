/*
 * Shows a single welcome card with the app's package icon, an image, a title and a text. It
 * reports how the user left through a result code: 100 when the start button finishes the screen
 * and 200 on back press. A caller must start it for a result to read that choice.
 */
package com.renlatec.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatec.R;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.util.PackageUtils;

public class RenlaTecOnBoardingCardsStackView extends RenlaTecBaseActivity {

    public static final int RESULT_CODE_START_BUTTON_CLICKED = 100;
    public static final int RESULT_CODE_BACK_BUTTON_CLICKED = 200;
    private TextView mStartBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renlatec_onboarding_welcome_card_view);
        initCardsView();
    }

    private void initCardsView() {
        ImageView logo = findViewById(R.id.renlatecIcon);
        Drawable packageIcon = PackageUtils.getPackageIcon();
        // With no package icon available, the logo keeps whatever the layout defines.
        if (packageIcon != null) {
            logo.setImageDrawable(packageIcon);
        }

        mStartBtn = findViewById(R.id.startBtn);
        mStartBtn.setOnClickListener(view -> {
            setResult(RESULT_CODE_START_BUTTON_CLICKED);
            finish();
        });

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_renlatec_welcome_cards_welcome);

        TextView title = findViewById(R.id.title);
        title.setText(R.string.renlatec_onboarding_welcome_cards_welcome_title);

        TextView text = findViewById(R.id.text);
        text.setText(getString(R.string.renlatec_onboarding_welcome_cards_welcome_text));
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives 200 instead of the default result.
        setResult(RESULT_CODE_BACK_BUTTON_CLICKED);
        super.onBackPressed();
    }

}
