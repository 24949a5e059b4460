/*
 * Provides single-choice list behaviour for RecyclerView adapters whose items are RadioItemModel.
 * The selection is held as an item id in currentSelection. A subclass calls setRadioClickListener
 * while binding a row; a tap sets the id, and the setter redraws the list and notifies the
 * listener. Subclasses style each row in onBindViewHolder with isItemSelected and updateDivider.
 */
package com.renlatec.common.ui.adapters

import android.view.View

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.renlatec.common.ui.model.RadioItemModel
import com.renlatec.common.util.log.MPRLog

/**
 * BaseRadioAdapter
 * @param dataset items shown in the list
 * @param listener notified when the selection changes
 */
abstract class BaseRadioAdapter<T:RadioItemModel, VH : RecyclerView.ViewHolder>(
    var dataset: List<T>,
    var listener: RadioListener = RadioListener {}
) : RecyclerView.Adapter<VH>() {
    fun interface RadioListener {
        fun onSelectionChanged(id: Any?)
    }

    // Stores an item id, not a position. Assigning the value already held does nothing and fires
    // no callback. A new value redraws every row, so both the old and the new row update, and then
    // the listener is told. While it is null, any item whose id is null counts as selected.
    var currentSelection: Any? = null
        set(value) {
            MPRLog.d(TAG, "setCurrentSelection $field")
            if (field != value) {
                field = value
                notifyDataSetChanged() //update ui
                listener.onSelectionChanged(value)
            }
        }

    var showDividerForLastItem = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // The row is found with indexOf, so the item must be one held in dataset, matched by equals.
    fun setItemEnabled(item: T, enabled: Boolean) {
        item.isEnabled = enabled
        notifyItemChanged(dataset.indexOf(item))
    }

    override fun getItemCount(): Int {
        return dataset.count()
    }

    fun getItemAt(position: Int):T{
        return dataset[position]
    }
    fun isItemSelected(item:T):Boolean{
        return item.id ==currentSelection
    }
    // The position is captured at bind time, and the item is fetched from dataset only when the
    // view is clicked.
    protected fun setRadioClickListener(clickable:View, position:Int) {
        clickable.setOnClickListener {
            val item = getItemAt(position)
            currentSelection = item.id
        }
    }

    /**
     * Hides the divider of the last item unless showDividerForLastItem is set.
     */
    protected fun updateDivider(divider: View, position:Int) {
        divider.isVisible= showDividerForLastItem || position != itemCount-1
    }
    companion object {
        private  const val TAG = "BaseRadioAdapter"
    }
}
