/*
 * Login screen settings for organic and partner users, each in a first-time or returning variant.
 * Each holds a button color, four string resource ids for intro text and field hints, and two
 * visibility flags.
 */
package com.renlatec.old.mypermissions.managers.partner.models;

import com.mypermissions.core.R;

public enum LoginAccountModel {
    /**
     * The first-time and returning variants hold identical values; organic and partner differ only
     * in the two display flags.
     */
    OrganicLoginFirstTime(
            0xFF2B9D8E,
            R.string.V4_Hikari_LoginIntro,
            R.string.V4_Hikari_LoginIntroSubtitle,
            R.string.V4_Hikari_Organic_EmailAddress,
            R.string.v4_Text__Password,
            true,
            true
    ),
    OrganicLoginReturning(
            0xFF2B9D8E,
            R.string.V4_Hikari_LoginIntro,
            R.string.V4_Hikari_LoginIntroSubtitle,
            R.string.V4_Hikari_Organic_EmailAddress,
            R.string.v4_Text__Password,
            true,
            true
    ),
    /**
     * Partner logins hide both the subscribe button and the terms and conditions.
     */
    PartnerLoginFirstTime(
            0xFF2B9D8E,
            R.string.V4_Hikari_LoginIntro,
            R.string.V4_Hikari_LoginIntroSubtitle,
            R.string.V4_Hikari_Organic_EmailAddress,
            R.string.v4_Text__Password,
            false,
            false
    ),
    PartnerLoginReturning(
            0xFF2B9D8E,
            R.string.V4_Hikari_LoginIntro,
            R.string.V4_Hikari_LoginIntroSubtitle,
            R.string.V4_Hikari_Organic_EmailAddress,
            R.string.v4_Text__Password,
            false,
            false
    );

    /**
     * Color value as an int, the same for every constant.
     */
    public final int buttonColor;
    /**
     * Android string resource ids from R.string, not text.
     */
    public final int loginIntro;
    public final int loginIntroSubtitle;
    public final int emailHint;
    public final int passwordHint;
    /**
     * True for the two organic constants and false for the two partner ones.
     */
    public final boolean displaySubscribeButton;
    public final boolean displayTermsAndConditions;

    LoginAccountModel(int buttonColor, int loginIntro, int loginIntroSubtitle, int emailHint, int passwordHint, boolean displaySubscribeButton, boolean displayTermsAndConditions) {
        this.buttonColor = buttonColor;
        this.loginIntro = loginIntro;
        this.loginIntroSubtitle = loginIntroSubtitle;
        this.emailHint = emailHint;
        this.passwordHint = passwordHint;
        this.displaySubscribeButton = displaySubscribeButton;
        this.displayTermsAndConditions = displayTermsAndConditions;
    }
}
