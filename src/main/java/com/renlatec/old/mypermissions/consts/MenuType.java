/*
 * Names the menu button options: Hamburger, NoHamburger, None and Back.
 */
package com.renlatec.old.mypermissions.consts;

public enum MenuType {
    Hamburger
    , NoHamburger
    , None
    , Back
}
