/*
 * Stand-in for card-stack-view's com.yuyakaido.android.cardstackview.CardStackListener (the
 * library is not served by any registry here). Only the members the app calls.
 */
package com.yuyakaido.android.cardstackview;

import android.view.View;

public interface CardStackListener {
    void onCardDragging(Direction direction, float ratio);

    void onCardSwiped(Direction direction);

    void onCardRewound();

    void onCardCanceled();

    void onCardAppeared(View view, int position);

    void onCardDisappeared(View view, int position);
}
