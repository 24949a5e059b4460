/*
 * Lists paywall products as clickable rows, each showing a title and an optional description. One
 * row, chosen by primaryItemIndex (0 by default, null for none), gets a filled red style with
 * white text; the others get a white fill with a red outline. Taps are reported to PaywallListener
 * by row position. mProducts, and for clicks mPaywallListener, must be set before use, since both
 * are read with !!.
 */
package com.renlatec.common.ui.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renlatec.common.R

class RenlaTecOldPaywallProductAdapter : RecyclerView.Adapter<RenlaTecOldPaywallProductAdapter.ViewHolder> {
    /**
     * With the no-argument constructor this stays null, so it must be assigned before the adapter
     * is attached; getItemCount and onBindViewHolder both read it with !!.
     */
    var mProducts: List<Item>? = null
    var primaryItemIndex: Int? = 0 /* primary item index */
    var mPaywallListener: PaywallListener? = null

    constructor()

    constructor(items: List<Item>, listener: PaywallListener) {
        mProducts = items
        mPaywallListener = listener
    }

    interface PaywallListener {
        fun onProductClicked(index: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.renlatec_old_paywall_product_row, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindView(mProducts!![position], position)
    }

    override fun getItemCount(): Int = mProducts!!.size

    /**
     * An inner class, so that binding and clicks can read the adapter's primaryItemIndex and
     * mPaywallListener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var rootView: View
        var container: View
        var planTitleAndPrice: TextView
        var planDesc: TextView

        lateinit var currentItem: Item

        init {
            rootView = itemView
            container = itemView.findViewById(R.id.container)
            planTitleAndPrice = itemView.findViewById(R.id.planTitleAndPrice)
            planDesc = itemView.findViewById(R.id.planDesc)

            itemView.setOnClickListener(this)
        }

        fun onBindView(item: Item, index: Int) {
            currentItem = item

            // primary color 설정
            if (primaryItemIndex == null || primaryItemIndex != index) {
                container.setBackgroundResource(R.drawable.renlatec_round_rect_button_white_fill_red_stroke)

                val textColor = ContextCompat.getColor(rootView.context, R.color.renlatec_red_2)
                planTitleAndPrice.setTextColor(textColor)

                val descTextColor = ContextCompat.getColor(rootView.context, R.color.renlatec_gray_2)
                planDesc.setTextColor(descTextColor)
            } else {
                container.setBackgroundResource(R.drawable.renlatec_round_rect_button_red_2_fill_bg)

                val textColor = ContextCompat.getColor(rootView.context, R.color.renlatec_white)
                planTitleAndPrice.setTextColor(textColor)
                planDesc.setTextColor(textColor)
            }

            planTitleAndPrice.text = currentItem.title

            // An empty desc hides the line with GONE so it takes no space. A non-empty desc sets
            // VISIBLE again, in case the recycled view was hidden.
            if (!TextUtils.isEmpty(currentItem.desc)) {
                planDesc.text = currentItem.desc
                planDesc.visibility = View.VISIBLE
            } else {
                planDesc.visibility = View.GONE
            }
        }

        override fun onClick(v: View) {
            // Passes the holder's position at click time, not the index it was given at bind time.
            mPaywallListener!!.onProductClicked(adapterPosition)
        }
    }

    class Item {
        var title: String = ""
        var desc: String = ""
    }
}
