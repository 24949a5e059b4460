/*
 * Launch trampoline that reads optional username, password and URL extras, then either shows the
 * welcome cards or forwards straight to the Focus MainActivity. When the cards are shown, the
 * forward waits for onActivityResult, so the extras are kept in fields until then. After
 * forwarding it finishes itself.
 */
package com.garlavo.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.garlavo.views.BrowserWelcomeCards;

import org.mozilla.focus.activity.MainActivity;
import com.renlatec.common.ui.views.welcome_cards.RenlaTecWelcomeCardStackView;

/**
 * Entry point of the MyBrowser package.
 */
public class MyBrowserMainActivity extends AppCompatActivity {

    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_WEBURL = "weburl";

    private String username, password, weburl;

    private BrowserWelcomeCards mBrowserWelcomeCards = new BrowserWelcomeCards();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras leave these null; the URL is applied only when non-empty, while username
        // and password are passed on even when null.
        username = getIntent().getStringExtra(EXTRA_USERNAME);
        password = getIntent().getStringExtra(EXTRA_PASSWORD);
        weburl = getIntent().getStringExtra(EXTRA_WEBURL);

        // A false return means no cards were shown, so the browser opens at once; otherwise
        // launching waits for the card screen's result.
        if (!mBrowserWelcomeCards.showWelcomeCardsIfNeeded(this)) {
            launchMozillaBrowser();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the welcome cards screen
        if (requestCode == RenlaTecWelcomeCardStackView.REQUEST_CODE_SHOW_WELCOME_CARD) {
            // The start button ends the cards and opens the browser, and back closes without it. Any
            // other code leaves this activity open.
            if (resultCode == RenlaTecWelcomeCardStackView.RESULT_CODE_START_BUTTON_CLICKED) {
                mBrowserWelcomeCards.onWelcomeCardEnded();
                launchMozillaBrowser();
            } else if (resultCode == RenlaTecWelcomeCardStackView.RESULT_CODE_BACK_BUTTON_CLICKED) {
                finish();
            }
        }
    }

    /**
     * Loads the MainActivity from Mozilla Focus
     */
    private void launchMozillaBrowser() {
        Intent mozillaIntent = new Intent(this, MainActivity.class);
        // ACTION_VIEW with optional data lets the Focus activity open the given URL; without
        // weburl the intent carries no data.
        mozillaIntent.setAction(Intent.ACTION_VIEW);
        mozillaIntent.putExtra("add_to_homescreen", true);
        if (!TextUtils.isEmpty(weburl)) {
            mozillaIntent.setDataAndNormalize(Uri.parse(weburl));
        }
        mozillaIntent.putExtra(EXTRA_USERNAME, username);
        mozillaIntent.putExtra(EXTRA_PASSWORD, password);
        startActivity(mozillaIntent);
        // Finishing here keeps this trampoline out of the back stack, so pressing back in the
        // browser does not return to it.
        finish();
    }
}
