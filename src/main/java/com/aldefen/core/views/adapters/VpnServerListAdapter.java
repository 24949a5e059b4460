/*
 * Adapts server locations into RecyclerView rows. Each row shows a flag and a location name, and
 * the row under the last entry has no divider. A tap reports only the row's adapter position, so
 * the listener must map that position back to its own list. The list is kept by reference and a
 * null list renders as zero rows.
 */
package com.aldefen.core.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldefen.core.R;
import com.aldefen.core.listeners.VpnServerClickListener;
import com.aldefen.core.models.VpnServerUIObject;

import java.util.List;

public class VpnServerListAdapter extends RecyclerView.Adapter<VpnServerListAdapter.ViewHolder> {

    /**
     * Stored as given, not copied; getItemCount and the divider check both read its current size.
     */
    private List<VpnServerUIObject> mLocationList;
    private LayoutInflater mInflater;
    private VpnServerClickListener mListener;

    // data is passed into the constructor
    public VpnServerListAdapter(Context context, List<VpnServerUIObject> dataList, VpnServerClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mLocationList = dataList;
        this.mListener = listener;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.aldefen_myp_server_list_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mLocationList != null) {
            holder.onBindView(mLocationList.get(position));
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return (mLocationList != null) ? mLocationList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Each position gets its own view type, so the recycled pool hands a holder back only to the
     * same position. onCreateViewHolder ignores the type and inflates the same row layout for
     * every position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View line;
        ImageView flag;
        TextView locationDisplayedName;
        VpnServerUIObject locationDetails;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            flag = itemView.findViewById(R.id.serverFlag);
            locationDisplayedName = itemView.findViewById(R.id.location);
            line = itemView.findViewById(R.id.line);
        }

        public void onBindView(VpnServerUIObject details) {
            locationDetails = details;
            flag.setImageResource(details.getFlagResID());
            String loc = locationDetails.getLocationName();
            // A null name leaves whatever text the row already has, such as the layout's default,
            // unchanged.
            if (loc != null) {
                locationDisplayedName.setText(loc);
            }

            // Only the last row hides its divider. Every other row shows it.
            if (getAdapterPosition() == mLocationList.size() - 1) {
                line.setVisibility(View.GONE); // The last line doesn't display
            } else {
                line.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the position
                // cannot be resolved, for example during a pending removal. That value is passed
                // on unchanged.
                int pos = getAdapterPosition();
                mListener.onItemClicked(pos);
            }
        }
    }
}
