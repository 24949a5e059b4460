/*
 * Binds one row of a vault list. Taps and long presses on the row go to the listener, with the
 * row's item and adapter position. A divider shows on every row but the last, and a checkbox shows
 * only while the selection view is on. The checkbox never changes by itself: any toggle is undone
 * and turned into a row click, so the listener decides the selection and a later bind shows it.
 */
package com.renlatec.myvault.views.adapters

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.renlatec.myvault.R
import com.renlatec.myvault.listeners.VaultListListener
import com.renlatec.myvault.models.VaultListItem

open class VaultBaseViewHolder(itemView: View, listener : VaultListListener) : RecyclerView.ViewHolder(itemView) {

    var listener: VaultListListener? = null
    var item: VaultListItem? = null
    var itemsCount = 0
    var selectionViewVisible = false
    var checkBox: AppCompatCheckBox? = itemView.findViewById(R.id.checkbox)
    var line: View? = itemView.findViewById(R.id.line)

    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            // adapterPosition is read at click time, so it reflects moves since binding; it can be
            // RecyclerView.NO_POSITION while the row is being removed.
            this@VaultBaseViewHolder.listener?.onClick(item, adapterPosition)
        }
    }

    private val longClickListener: View.OnLongClickListener = object : View.OnLongClickListener {
        override fun onLongClick(view: View?): Boolean {
            this@VaultBaseViewHolder.listener?.onLongClick(item, adapterPosition)
            // Returning true consumes the long press, so no ordinary click follows it.
            return true
        }
    }

    init {
        itemView.setOnClickListener(clickListener)
        itemView.setOnLongClickListener(longClickListener)
        this.listener = listener
        checkBox?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                buttonView!!.isChecked = !checked // keep the status unchanged before click.
                itemView.callOnClick()
            }
        })
    }

    open fun onBindView(item: VaultListItem, itemPosition: Int, itemsCount: Int, selectionViewVisible: Boolean) {
        this.item = item
        this.itemsCount = itemsCount
        this.selectionViewVisible = selectionViewVisible
        // With itemsCount 3, position 2 hides the divider while positions 0 and 1 show it.
        if (itemPosition == itemsCount - 1)
            line?.visibility = View.GONE
        else
            line?.visibility = View.VISIBLE

        if (selectionViewVisible) {
            checkBox?.visibility = View.VISIBLE
            // The listener is cleared first so that setting isChecked from the item does not fire
            // a row click.
            checkBox?.setOnCheckedChangeListener(null)
            checkBox?.isChecked = item.isSelected
            checkBox?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, checked: Boolean) {
                    // Reverting the box means it only shows a new state once onBindView sets it
                    // from item.isSelected.
                    buttonView.isChecked = !checked // keep the status unchanged before click.
                    itemView.callOnClick()
                }
            })
        } else {
            checkBox?.visibility = View.GONE
        }
    }
}
