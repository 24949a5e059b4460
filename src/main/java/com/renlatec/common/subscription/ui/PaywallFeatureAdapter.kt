/*
 * Shows a list of paywall features in a RecyclerView, one row per item, with every row inflated
 * from the layout id the caller passes in. onCreateViewHolder inflates a row and wraps it in a
 * ViewHolder, and onBindViewHolder copies the item's title and description at that position into
 * the row's two text views.
 */
package com.renlatec.common.subscription.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renlatec.common.R
import com.renlatec.common.subscription.model.PaywallFeatureUI

class PaywallFeatureAdapter(
        val featureList: List<PaywallFeatureUI>,
        val rowLayoutId: Int
) : RecyclerView.Adapter<PaywallFeatureAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
    ): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Passing the parent with attachToRoot false resolves the row's layout params against the
        // RecyclerView but leaves attaching the row to the RecyclerView.
        val view = layoutInflater.inflate(rowLayoutId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder) {
            ViewHolder(itemView).onBindView(featureList[position])
        }
    }

    /**
     * An empty featureList gives zero rows, so nothing is bound.
     */
    override fun getItemCount(): Int {
        return featureList.size
    }

    /**
     * Any layout given as rowLayoutId must contain views with the ids featureTitle and
     * featureDesc, because both are looked up when the holder is constructed.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.featureTitle)
        var desc: TextView = view.findViewById(R.id.featureDesc)

        fun onBindView(item: PaywallFeatureUI) {
            title.text = item.title
            desc.text = item.description
        }
    }
}
