/*
 * Footer dashboard entry that holds a container height and is tagged with the footer view type.
 */
package com.renlatec.common.ui.views.Dashboard

class DashboardFooterElement constructor(var containerHeight : Int) : DashboardElement() {
    init {
        this.type = DashboardElement.VIEW_TYPE_FOOTER;
    }
}
