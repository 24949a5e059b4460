package com.aldefen.core.models;

import com.aldefen.core.utils.VpnConstants;

/**
 * A card of the VPN card list: its look (resource ids) and the door it opens.
 */
public class VpnCard {

    private final VpnConstants.CardType mCardType;
    private final int mBackgroundColorResID;
    private final int mGradientResID;
    private final int mImageResID;
    private final int mTitleResID;
    private final int mContentResID;

    public VpnCard(VpnConstants.CardType cardType, int backgroundColorResID, int gradientResID,
                   int imageResID, int titleResID, int contentResID) {
        mCardType = cardType;
        mBackgroundColorResID = backgroundColorResID;
        mGradientResID = gradientResID;
        mImageResID = imageResID;
        mTitleResID = titleResID;
        mContentResID = contentResID;
    }

    public VpnConstants.CardType getCardType() {
        return mCardType;
    }

    public int getBackgroundColorResID() {
        return mBackgroundColorResID;
    }

    public int getGradientResID() {
        return mGradientResID;
    }

    public int getImageResID() {
        return mImageResID;
    }

    public int getTitleResID() {
        return mTitleResID;
    }

    public int getContentResID() {
        return mContentResID;
    }
}
