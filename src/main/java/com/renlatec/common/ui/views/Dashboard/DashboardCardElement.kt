/*
 * Holds the data for one normal dashboard card: title and content text, a background colour
 * resource ID, a gradient and an image drawable, and a Runnable for the card's action.
 */
package com.renlatec.common.ui.views.Dashboard

import android.graphics.drawable.Drawable

class DashboardCardElement : DashboardElement {

    var gradient: Drawable
    var image : Drawable
    var title : String
    var content : String
    var backgroundColorResID: Int
    var action: Runnable

    constructor(title : String,
                content : String,
                backgroundColorResID: Int,
                gradient: Drawable,
                image: Drawable, action: Runnable
    ) {
        // Sets the inherited protected type, so this element is tagged as a normal card and not a
        // footer.
        this.type = DashboardElement.VIEW_TYPE_NORMAL;
        this.title =title;
        this.content =content;
        this.backgroundColorResID =backgroundColorResID;
        this.gradient =gradient;
        this.image =image;
        this.action =action;
    }
}
