/*
 * Feeds a RecyclerView from a list of dashboard elements, and each element's type picks its row:
 * type 0 is a card, any other type a footer. getItemViewType reads the type, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder casts the element to the class that holder
 * expects. The list is shared with the caller and changed in place by the footer methods, which
 * notify the RecyclerView of each change.
 */
package com.renlatec.common.ui.views.Dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.R;

import java.util.List;

public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Inner rather than static, so that binding can read the adapter's mCardHeight.
     */
    public class DashboardCardViewHolder extends RecyclerView.ViewHolder  {

        public CardView mCardView;
        public TextView mTvTitle;
        public TextView mTvContent;
        public View mBackground;
        public ImageView mImage;
        public View mGradient;

        public DashboardCardViewHolder(View v) {
            super(v);

            mCardView = (CardView) v;
            mTvTitle = v.findViewById(R.id.card_title);
            mTvContent = v.findViewById(R.id.card_content);
            mBackground = v.findViewById(R.id.card_background);
            mGradient = v.findViewById(R.id.card_gradient);
            mImage = v.findViewById(R.id.card_image);
        }

        /**
         * Each bind overwrites every view and the click listener, so a recycled holder keeps none
         * of the previous element's text, image or action; both the card and its image are forced
         * to mCardHeight.
         */
        public void onBindView(DashboardCardElement element) {
            mCardView.getLayoutParams().height = mCardHeight;
            mTvTitle.setText(element.getTitle());
            mTvContent.setText(element.getContent());
            mBackground.setBackgroundResource(element.getBackgroundColorResID());
            mGradient.setBackground(element.getGradient());
            mImage.setImageDrawable(element.getImage());
            mImage.getLayoutParams().height = mCardHeight;
            mCardView.setOnClickListener((v) -> element.getAction().run());
        }
    }

    public class DashboardFooterViewHolder extends RecyclerView.ViewHolder  {

        View container;

        public DashboardFooterViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.footerContainer);
        }

        /**
         * The footer's height comes from its element, while all cards share mCardHeight.
         */
        public void onBindView(DashboardFooterElement element) {
            container.getLayoutParams().height = element.getContainerHeight();
        }
    }

    private List<DashboardElement> mDataSet;
    /**
     * Height given to every card and its image when bound.
     */
    private int mCardHeight;

    public DashboardAdapter(List<DashboardElement> dataSet, int cardHeight) {
        mDataSet = dataSet;
        mCardHeight = cardHeight;
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 0 is a card, anything else a footer
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.renlatec_dashboard_card_layout, parent, false);
            return new DashboardCardViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.renlatec_dashboard_footer_layout, parent, false);
        return new DashboardFooterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        var element = mDataSet.get(position);
        // The holder's class was chosen by getItemViewType for this same position, so a type 0
        // element must be a DashboardCardElement and any other a DashboardFooterElement, or the
        // cast throws ClassCastException.
        if (holder instanceof DashboardCardViewHolder)
            ((DashboardCardViewHolder)holder).onBindView((DashboardCardElement) element);
        else
            ((DashboardFooterViewHolder)holder).onBindView((DashboardFooterElement) element);
    }

    // Return the type of the element from the dataset at this position.
    @Override
    public int getItemViewType(int position) {

        // A missing list or a position past the end falls back to 0, the card type.
        return (mDataSet == null || position >= mDataSet.size()) ? 0 : mDataSet.get(position).getType();
    }

    // Return the size of the dataset.
    @Override
    public int getItemCount()
    {
        return mDataSet.size();
    }

    public void addFooterElement(DashboardFooterElement footerElement)
    {
        if (mDataSet != null) {
            // Appends at index size; with 3 elements the footer lands at index 3, and position 3
            // is notified.
            mDataSet.add(mDataSet.size(), footerElement);
            notifyItemInserted(mDataSet.isEmpty() ? 0 : mDataSet.size() - 1);
        }
    }

    public void removeFooterElement()
    {
        if (mDataSet != null && !mDataSet.isEmpty()) {
            int pos = mDataSet.size() - 1;
            // Only remove the last element if it is a footer (type 1)
            if (mDataSet.get(pos).getType() == 1) {
                mDataSet.remove(pos);
                notifyItemRemoved(pos);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever elements before it are
        // added or removed.
        return position;
    }
}
