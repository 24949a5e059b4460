/*
 * Select-all for adapters with one row type: every visible row is set at once. The count still to
 * add is rows shown minus rows already selected, for example 10 minus 4 gives 6.
 */
package com.renlatec.myvault.views.adapters

import androidx.recyclerview.widget.RecyclerView
import com.renlatec.myvault.models.VaultListItem

abstract class VaultOneTypeListAdapter<T: VaultListItem, VH: RecyclerView.ViewHolder> : VaultBaseAdapter<T, VH>() {
    override fun setSelectionForCurrentItems(selected: Boolean) {
        for (item in currentItems) {
            item.isSelected = selected
        }
        notifyDataSetChanged()
    }

    override fun getSelectAllAddedAmount(): Int {
        return itemCount - currentItems.count { it.isSelected }
    }
}
