/*
 * Adapts a list of VpnCard models into RecyclerView card rows. Each row takes its background,
 * gradient, image, title and body from the card's resource ids, and tapping a row reports that
 * card's type to the listener. The list is kept by reference, so changes to it appear only after
 * the caller notifies the adapter. A null list renders as zero rows.
 */
package com.aldefen.core.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.aldefen.core.R;
import com.aldefen.core.listeners.VpnCardClickListener;
import com.aldefen.core.models.VpnCard;
import com.aldefen.core.utils.VpnConstants;

import java.util.List;

public class VpnCardAdapter extends RecyclerView.Adapter<VpnCardAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<VpnCard> mCards;
    private VpnCardClickListener mListener;
    private Context mContext;

    // data is passed into the constructor
    public VpnCardAdapter(Context context, List<VpnCard> cards, VpnCardClickListener listener) {
        // Stored as given, not copied.
        mCards = cards;
        mInflater = LayoutInflater.from(context);
        mListener = listener;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.aldefen_cardview, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mCards != null) {
            // Positions come from getItemCount, so get(position) stays in range as long as the
            // list is not changed without notifying the adapter.
            holder.onBindView(mCards.get(position));
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return (mCards != null) ? mCards.size() : 0;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout container;
        TextView title;
        TextView content;
        ImageView image;
        View gradient;
        /**
         * Reset on every bind, so a recycled holder reports the card it currently shows.
         */
        VpnCard card;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target, and the holder serves as its own listener.
            itemView.setOnClickListener(this);
            container = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            image = itemView.findViewById(R.id.image);
            gradient = itemView.findViewById(R.id.gradient);
        }

        public void onBindView(@NonNull VpnCard card) {
            this.card = card;

            // All five values are resource ids. setBackgroundResource accepts either a color or a
            // drawable resource.
            container.setBackgroundResource(card.getBackgroundColorResID());
            gradient.setBackgroundResource(card.getGradientResID());
            image.setImageResource(card.getImageResID());
            title.setText(card.getTitleResID());
            content.setText(card.getContentResID());
        }

        @Override
        public void onClick(View view) {
            // With a null listener, taps are ignored.
            if (mListener != null) {
                VpnConstants.CardType cardType = card.getCardType();
                mListener.onCardClicked(cardType);
            }
        }

    }

}
