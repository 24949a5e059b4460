/*
 * Base for dashboard entries, holding a view type code that subclasses set.
 */
package com.renlatec.common.ui.views.Dashboard

open class DashboardElement {

     companion object {
          const val VIEW_TYPE_NORMAL = 0
          const val VIEW_TYPE_FOOTER = 1
     }

     protected var type = 0
}
