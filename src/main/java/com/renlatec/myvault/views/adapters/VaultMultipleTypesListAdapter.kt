/*
 * Selection rules for adapters that mix row types. The view type is the item's type, and
 * select-all touches only rows whose type is 1. Item ids are simply positions.
 */
package com.renlatec.myvault.views.adapters

import androidx.recyclerview.widget.RecyclerView
import com.renlatec.myvault.models.VaultListItem

abstract class VaultMultipleTypesListAdapter<T: VaultListItem, VH : RecyclerView.ViewHolder> : VaultBaseAdapter<T, VH>() {

    override fun getItemViewType(position: Int): Int {
        return if(currentItems != null && position < currentItems.size) currentItems[position].type else position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun setSelectionForCurrentItems(selected: Boolean) {
        for (item in currentItems) {
            if (item.type == 1)
                item.isSelected = selected
        }
        notifyDataSetChanged()
    }

    private fun getItemsCount(): Int {
        return currentItems.count { it.type == 1 }
    }

    override fun getSelectAllAddedAmount(): Int {
        // Selected rows of every type are subtracted; for example, four type-1 rows with one
        // selected gives 3.
        return getItemsCount() - currentItems.count { it.isSelected }
    }
}
