/*
 * An activity that shows one card (title, body text, logo image and a start button) built from
 * string and drawable resource ids passed as int intent extras. onCreate reads the extras and
 * resolves the three strings, and only then does initCardView build the screen, starting with the
 * toolbar. The caller learns how the card was left from the result code: the start button sets
 * RESULT_CODE_START_BUTTON_CLICKED, and any back path sets RESULT_CODE_BACK_BUTTON_CLICKED. If the
 * text, title or button-label id is missing, the activity finishes at once without setting a
 * result.
 */
package com.renlatec.common.ui.views.welcome_cards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatec.common.R;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.ui.views.RenlaTecToolbar;

public class RenlaTecWelcomeCardStackView extends RenlaTecBaseActivity {

    public static final int REQUEST_CODE_SHOW_WELCOME_CARD = 8888;

    public static final int RESULT_CODE_START_BUTTON_CLICKED = 100;
    public static final int RESULT_CODE_BACK_BUTTON_CLICKED = 200;

    /**
     * Every extra below is an int resource id, and 0 means the extra was not supplied.
     */
    public static final String EXTRA_CARD_TEXTS_RES_ID = "card_text_res_id";

    public static final String EXTRA_CARD_TITLE_RES_ID = "card_title_res_id";

    public static final String EXTRA_CARD_START_BUTTON_LABEL_RES_ID = "cards_start_button_label_res_id";

    public static final String EXTRA_CARD_LOGO_RES_ID = "card_logo_res_id";

    /**
     * Optional: when it is 0, initToolbar falls back to R.drawable.ic_logo_teal.
     */
    public static final String EXTRA_CARD_TOOLBAR_LOGO_RES_ID = "card_toolbar_logo_res_id";

    private String mCardTitle;

    private String mCardText;

    private int mCardLogoResourceID;

    private int mCardToolbarLogoResID;

    private String mButtonLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renlatec_welcome_card_view);


        // 0 is the default for an absent extra because Android never assigns 0 as a valid resource
        // id.
        int cardTextResID = getIntent().getIntExtra(EXTRA_CARD_TEXTS_RES_ID, 0);
        int cardTitleResID = getIntent().getIntExtra(EXTRA_CARD_TITLE_RES_ID, 0);
        int cardStartButtonLabel = getIntent().getIntExtra(EXTRA_CARD_START_BUTTON_LABEL_RES_ID, 0);
        mCardLogoResourceID = getIntent().getIntExtra(EXTRA_CARD_LOGO_RES_ID, 0);
        mCardToolbarLogoResID = getIntent().getIntExtra(EXTRA_CARD_TOOLBAR_LOGO_RES_ID, 0);

        // All three text ids are required, while both logo ids are optional. Without them finish()
        // runs with no setResult, so the caller receives the platform default RESULT_CANCELED.
        if (cardTextResID != 0 && cardTitleResID != 0 && cardStartButtonLabel != 0) {
            mCardTitle = getString(cardTitleResID);
            mCardText = getString(cardTextResID);
            mButtonLabel = getString(cardStartButtonLabel);

            initCardView();
        } else {
            finish();
        }
    }

    private void initCardView() {
        initToolbar();
        // A resource that resolves to an empty string leaves the layout's own text in place
        // instead of blanking the view.
        if (!TextUtils.isEmpty(mCardTitle)) {
            ((TextView) findViewById(R.id.title)).setText(mCardTitle);
        }

        ((ImageView) findViewById(R.id.image)).setImageResource(mCardLogoResourceID);

        if (!TextUtils.isEmpty(mCardText)) {
            ((TextView) findViewById(R.id.text)).setText(mCardText);
        }

        Button startButton = (Button) findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish() so that it is delivered to the caller's
                // onActivityResult.
                setResult(RESULT_CODE_START_BUTTON_CLICKED);
                finish();
            }
        });

        if (!TextUtils.isEmpty(mButtonLabel)) {
            startButton.setText(mButtonLabel);
        }
    }

    private void initToolbar() {
        RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
        toolbar.setBackIcon(R.drawable.ic_back_toolbar_transparent);
        // The title is cleared so the toolbar shows only its icons, and the card title lives in
        // the body instead.
        toolbar.setTitle("");

        View.OnClickListener onLogoClickListener = RenlaTecToolbar.getGlobalLogoOnClickListener();
        // The right icon uses the caller's toolbar logo if one was given, and otherwise the
        // default teal logo, with the global logo click handler either way.
        if (mCardToolbarLogoResID == 0) {
            toolbar.setCustomIconRight(R.drawable.ic_logo_teal, onLogoClickListener);
        } else {
            toolbar.setCustomIconRight(mCardToolbarLogoResID, onLogoClickListener);
        }

        toolbar.setCustomIconLeft2(R.drawable.ic_menu_white, RenlaTecToolbar.getGlobalMenuOnClickListener());


        setSupportActionBar(toolbar);

        // The overlay over the back icon is routed through onBackPressed, so this tap also reports
        // RESULT_CODE_BACK_BUTTON_CLICKED.
        findViewById(R.id.toolbarBackBtnOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.toolbarRenlaTecLogoOverlay).setOnClickListener(RenlaTecToolbar.getGlobalLogoOnClickListener());
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed(), which finishes the activity and
        // fixes the result that is returned.
        setResult(RESULT_CODE_BACK_BUTTON_CLICKED);
        super.onBackPressed();
    }
}
