package com.renlatec.myvault.views.adapters

import android.widget.Filter
import androidx.recyclerview.widget.RecyclerView
import com.renlatec.myvault.models.VaultListItem

abstract class VaultBaseAdapter<T : VaultListItem, VH : RecyclerView.ViewHolder>() :
    RecyclerView.Adapter<VH>() {

    /**
     * The getter ignores the backing field and throws if getCurrentItemsImpl returns null, so
     * assigning this property has no effect on what is read.
     */
    var currentItems = listOf<T>()
        get() = getCurrentItemsImpl()!!
    var originalItems = listOf<T>()
        get() = getOriginalItemsImpl()!!
    var isSelectionViewVisible = false

    companion object {
        private val TAG = VaultBaseAdapter::class.java.simpleName
    }

    /**
     * Get filtered items
     */
    protected abstract fun getCurrentItemsImpl(): List<T>?

    /**
     * Get all the items
     */
    protected abstract fun getOriginalItemsImpl(): List<T>?

    /*** Base Overrides ***/

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemCount(): Int {
        return currentItems.size
    }

    /**
     * Every position gets its own view type, so views are never recycled between positions.
     */
    override fun getItemViewType(position: Int): Int = position

    /*** Adapter methods ***/

    fun setItemSelection(index: Int, selected: Boolean) {
        // Out-of-range indexes are ignored silently.
        if (index >= 0 && index < currentItems.size) {
            val item = currentItems[index]
            val selectionBefore = item.isSelected
            item.isSelected = selected
            // Rebinds only when the flag actually changes.
            if (selectionBefore != selected) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Get all selected items
     */
    open fun getAllSelectedItems(): ArrayList<T> =
        ArrayList(originalItems.filter { it.isSelected })

    /**
     * Get list of same field from all selected entities
     */
    fun <E> getAllSelectedEntities(getter: (T) -> E): List<E> =
        getAllSelectedItems().map { getter(it) }

    /**
     * Set all items unselected
     */
    fun clearAllSelection() {
        // Walks originalItems, so items hidden by the current filter are cleared too.
        originalItems.forEach {
            it.isSelected = false
        }
        notifyDataSetChanged()
    }

    /**
     * Get the item at current list
     */
    fun getItemAt(index: Int): T = currentItems[index]

    /**
     * Update all the data for all the items
     */
    abstract fun updateList(newList: List<T>)

    /**
     * Get filter object for current use case
     */
    abstract fun getFilter(): Filter

    /**
     * Set item selection apply for all the items
     */
    abstract fun setSelectionForCurrentItems(selected: Boolean)

    /**
     * Get the count of items which can be selected on all select option
     */
    abstract fun getSelectAllAddedAmount(): Int

    /**
     * Selection is cleared on every hide, so hiding and reshowing starts with nothing selected.
     */
    open fun hideSelectionView() {
        isSelectionViewVisible = false
        clearAllSelection()
        notifyDataSetChanged()
    }

    open fun showSelectionView() {
        // Skips the full rebind when the view is already visible.
        if (!isSelectionViewVisible) {
            isSelectionViewVisible = true
            notifyDataSetChanged()
        }
    }
}
