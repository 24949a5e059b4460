/*
 * Binds paywall products into single-choice rows on top of BaseRadioAdapter, which owns the
 * selection and the click handling. Each ProductItem adds a price and an optional savings text to
 * the title and description of RadioItemModel. During binding, the enabled and selected states go
 * onto the radio icon, the texts and the inner container, so the layout's drawables can style
 * them. Selected rows draw their text at full opacity.
 */
package com.renlatec.common.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.renlatec.common.R
import com.renlatec.common.resource.StringModel
import com.renlatec.common.ui.model.RadioItemModel
import com.renlatec.common.ui.views.apply

class RenlaTecPaywallProductRadioAdapter @JvmOverloads constructor(dataset:List<ProductItem>,
                            listener: BaseRadioAdapter.RadioListener = BaseRadioAdapter.RadioListener {}) :
    BaseRadioAdapter<RenlaTecPaywallProductRadioAdapter.ProductItem, RenlaTecPaywallProductRadioAdapter.ViewHolder>(dataset, listener) {


    // id defaults to null, and selection compares ids, so items that must be told apart need
    // distinct ids.
    class ProductItem @JvmOverloads constructor(id: Any? = null,
        title:StringModel=StringModel(""),
        description: StringModel =StringModel(""),
        var priceText: StringModel=StringModel(""),
        var savingsText: StringModel?=null):
        RadioItemModel(id, title, description)

    // Each lookup uses !!, so inflating a layout that lacks any of these ids fails when the holder
    // is created rather than at bind time.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)!!
        val tvDesc = itemView.findViewById<TextView>(R.id.tvDesc)!!
        val tvSaving = itemView.findViewById<TextView>(R.id.tvSaving)!!
        val tvPrice = itemView.findViewById<TextView>(R.id.tvPrice)!!
        val btnRadio= itemView.findViewById<ImageView>(R.id.btnRadio)!!
        val innerContainer= itemView.findViewById<View>(R.id.innerContainer)!!
        val badgeGroup=itemView.findViewById<View>(R.id.savingBadgeGroup)!!
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.renlatec_new_paywall_product, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItemAt(position)
        holder.tvTitle.apply(item.title)
        holder.tvDesc.apply(item.description)
        holder.tvPrice.apply(item.priceText)
        // Checked after apply has filled the description, so an empty description hides the view.
        holder.tvDesc.isVisible = holder.tvDesc.text.isNotEmpty()
        // The badge is shown only for enabled items that have savings text. Otherwise it is made
        // invisible rather than gone, so it keeps its layout space.
        if (item.savingsText!=null && item.isEnabled) {
            holder.tvSaving.apply(item.savingsText)
            holder.badgeGroup.isVisible = true
        } else
            holder.badgeGroup.isInvisible = true

        //enable, selected
        holder.btnRadio.isEnabled = item.isEnabled
        holder.tvTitle.isEnabled = item.isEnabled
        holder.tvDesc.isEnabled = item.isEnabled
        val isSelected = isItemSelected(item)
        holder.btnRadio.isSelected = isSelected
        // A disabled item also marks the container selected, giving it the same container state as
        // the chosen row.
        holder.innerContainer.isSelected = isSelected || !item.isEnabled
        // Selected rows draw the title, price and description at alpha 1.0, and all other rows at
        // 0.8.
        val textAlpha = if (isSelected) ALPHA_SELECTED else ALPHA_UNSELECTED
        setOf(holder.tvTitle,holder.tvPrice,holder.tvDesc).forEach {
            it.alpha=textAlpha
        }

        //click
        val itemView = holder.itemView
        // Reattached on every bind, so each click uses the position of the row as it is currently
        // bound.
        setRadioClickListener(itemView, position)

    }

    companion object {
        private const val TAG = "RenlaTecPaywallProductRadioAdapter"

        private const val ALPHA_SELECTED = 1f
        private const val ALPHA_UNSELECTED = 0.8f

    }



}
