/*
 * Shows a stack of swipeable text cards described by resource ids in the launching intent, then
 * tells the caller how the user left. onCreate reads the text array, title, logo and button label
 * ids and finishes at once if a required id is missing. initCardsView then builds the adapter, the
 * card layout manager and the position label. The start button fades in when the card at the
 * position equal to the text count appears; pressing it returns
 * RESULT_CODE_START_BUTTON_CLICKED_OR_CARDS_ENDED, and back returns
 * RESULT_CODE_BACK_BUTTON_CLICKED. EXTRA_SCROLL_TO_LAST_CARD jumps straight to that position.
 */
package com.renlatec.myvault.views.activities.ExportData;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.ui.adapters.RenlaTecCardsAdapter;
import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.myvault.R;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.StackFrom;

public class VaultExportDataCardsStackView extends RenlaTecBaseActivity {

  /**
   * The caller matches these two result codes in its onActivityResult to start the export or close
   * itself.
   */
  public static final int RESULT_CODE_START_BUTTON_CLICKED_OR_CARDS_ENDED = 100;
  public static final int RESULT_CODE_BACK_BUTTON_CLICKED = 200;
  public static final String EXTRA_CARDS_TEXTS_ARRAY_RES_ID = "cards_texts_res_id";
  public static final String EXTRA_CARDS_TITLE_RES_ID = "cards_title_res_id";
  public static final String EXTRA_CARDS_LOGO_RES_ID = "cards_logo_res_id";
  public static final String EXTRA_CARDS_START_BUTTON_LABEL_RES_ID = "cards_start_button_label_res_id";
  public static final String EXTRA_SCROLL_TO_LAST_CARD = "scroll_to_last_card";

  private String mCardsTitle;
  private String mButtonLabel;
  private int mCardsLogo;
  private String[] mCardsText;

  private RenlaTecCardsAdapter mCardsAdapter;
  private CardStackLayoutManager mCardsManager;
  private CardStackView mCardsStackView;
  private TextView mExportBtn;
  private boolean mScrollToLastCard;
  private View mStartBtnOverlay;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.export_data_cards_view);

    Intent i = getIntent();
    int cardsPointsResId = i.getIntExtra(EXTRA_CARDS_TEXTS_ARRAY_RES_ID, 0);
    int cardsTitleResId = i.getIntExtra(EXTRA_CARDS_TITLE_RES_ID, 0);
    int startButtonLabelResId = i.getIntExtra(EXTRA_CARDS_START_BUTTON_LABEL_RES_ID, 0);
    mScrollToLastCard = i.getBooleanExtra(EXTRA_SCROLL_TO_LAST_CARD, false);

    // 0 is the default for a missing extra, so it marks a required resource as absent. The logo id
    // is not checked and may stay 0.
    if (cardsPointsResId == 0 || cardsTitleResId == 0 || startButtonLabelResId == 0) {
      finish();
    } else {
      mCardsText = getResources().getStringArray(cardsPointsResId);
      mCardsTitle = getString(cardsTitleResId);
      mCardsLogo = getIntent().getIntExtra(EXTRA_CARDS_LOGO_RES_ID, 0);
      mButtonLabel = getString(startButtonLabelResId);
      initCardsView();
    }
  }

  private void initCardsView() {
    initToolbar();
    mExportBtn = findViewById(R.id.exportBtn);
    mExportBtn.setOnClickListener(v -> {
      setResult(RESULT_CODE_START_BUTTON_CLICKED_OR_CARDS_ENDED);
      finish();
    });
    TextView lastCardPosition = findViewById(R.id.lastCardPosition);
    // The label counts one more card than there are texts. With 3 texts it reads "4 of 4".
    String lastCardPositionNumber = String.format("%d", mCardsText.length + 1);
    String numberOfCards = " of ".concat(String.format("%d", mCardsText.length + 1));
    int color = ThemeUtils.getThemedColorValue(this, R.attr.MPTheme_HighlightColor_Negative);

    SpannableString spannableTitle = new SpannableString(lastCardPositionNumber + numberOfCards);
    // Only the first character is colored, so with 10 or more cards only the leading digit of the
    // number is highlighted.
    spannableTitle.setSpan(new ForegroundColorSpan(color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    lastCardPosition.setText(spannableTitle);
    mCardsAdapter = new RenlaTecCardsAdapter(this, mCardsLogo, mCardsText, true);
    mCardsStackView = findViewById(R.id.card_view);
    mCardsManager = new CardStackLayoutManager(this, new CardStackListener() {
      @Override
      public void onCardDragging(Direction direction, float ratio) {
      }

      @Override
      public void onCardSwiped(Direction direction) {
      }

      @Override
      public void onCardRewound() {
      }

      @Override
      public void onCardCanceled() {
      }

      @Override
      public void onCardAppeared(View view, int position) {
        // The position equal to the text count is the one the label counts as the final card.
        // Reaching it reveals the start button.
        if (position == mCardsText.length) {
          fadeInExportBtn();
        }
      }

      @Override
      public void onCardDisappeared(View view, int position) {
      }
    });
    // Cards stack from the bottom and can be swiped in any direction.
    mCardsManager.setStackFrom(StackFrom.Bottom);
    mCardsManager.setDirections(Direction.FREEDOM);
    mCardsStackView.setLayoutManager(mCardsManager);
    mCardsStackView.setAdapter(mCardsAdapter);
    if (mScrollToLastCard) {
      // Jumps to the same position that onCardAppeared treats as the end.
      mCardsManager.scrollToPosition(mCardsText.length);
    }
  }

  private void initToolbar() {
    RenlaTecToolbar renlatecToolbar = findViewById(com.renlatec.common.R.id.renlatec_toolbar);
    renlatecToolbar.setBackIcon(com.renlatec.common.R.drawable.ic_back_toolbar_transparent);
    renlatecToolbar.setTitle("");
    this.setSupportActionBar(renlatecToolbar);
    // The overlay goes through onBackPressed, so tapping the toolbar back button also sets the
    // back result code.
    findViewById(com.renlatec.common.R.id.toolbarBackBtnOverlay).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  private void fadeInExportBtn() {
    Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
    fadeInAnimation.setDuration(250L);
    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // The button becomes visible when the animation starts, so it fades in from alpha 0 to 1
        // over 250 ms rather than appearing before the fade.
        mExportBtn.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    AnimationSet animationSet = new AnimationSet(true);
    animationSet.addAnimation(fadeInAnimation);
    mExportBtn.startAnimation(animationSet);
  }

  @Override
  public void onBackPressed() {
    // The result is set before super.onBackPressed finishes the activity, so the caller receives
    // the back code.
    setResult(RESULT_CODE_BACK_BUTTON_CLICKED);
    super.onBackPressed();
  }

}
