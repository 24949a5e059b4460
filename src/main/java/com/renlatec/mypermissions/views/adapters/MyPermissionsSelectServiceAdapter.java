/*
 * Shows services as clickable rows, each with the service icon, its display name and a connect or
 * disconnect label chosen from its isConnected flag. setServiceList replaces the list and
 * refreshes every row. A row click reports that row's adapter position to the ItemClickListener
 * when one is set.
 */
package com.renlatec.mypermissions.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.services.ServiceDescriptor;

import java.util.List;

public class MyPermissionsSelectServiceAdapter extends RecyclerView.Adapter<MyPermissionsSelectServiceAdapter.ServiceViewHolder> {

    private static final String TAG = "MyPermissionsSelectServiceAdapter";
    private List<ServiceDescriptor> mServiceList;
    private ItemClickListener mItemClickListener;


    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Set the list to display
     * @param serviceList The service list
     */
    public void setServiceList(List<ServiceDescriptor> serviceList) {
        // The list reference is stored and notifyDataSetChanged rebinds all rows, so no per-item
        // comparison is done.
        mServiceList = serviceList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View today = inflater.inflate(R.layout.permissions_select_service_row, parent, false);
        return new ServiceViewHolder(today);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        // Set the view
        ServiceDescriptor service = mServiceList.get(position);

        // Icon
        holder.mIvIcon.setImageResource(service.type.getServiceIcon());

        // Name
        holder.mTvName.setText(service.type.getDisplayName());

        // Action
        int actionRes = service.isConnected ? R.string.mypermissions_select_service_disconnect : R.string.mypermissions_select_service_connect;
        // A connected service shows the disconnect label and an unconnected one the connect label.
        holder.mTvAction.setText(actionRes);

        // Divider
        if (position == getItemCount() - 1) {
            // Only the last row hides its divider; with three services, position 2 hides it and
            // positions 0 and 1 show it.
            holder.mDivider.setVisibility(View.GONE);
        }
        else {
            // Set explicitly because a recycled holder may still be GONE from an earlier bind as
            // the last row.
            holder.mDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the adapter can be attached before
        // setServiceList.
        return mServiceList == null ? 0 : mServiceList.size();
    }

    /**
     * The index passed is the row's adapter position read at click time.
     */
    public interface ItemClickListener {
        /**
         * Notifies that the item on the provided index has clicked
         * @param index The clicked row index
         */
        public void onItemClick(int index);
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIvIcon;
        public TextView mTvName;
        public TextView mTvAction;
        public View mDivider;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(R.id.ivIcon);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvAction = itemView.findViewById(R.id.tvAction);
            mDivider = itemView.findViewById(R.id.divider);

            // Set the click listener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // getAdapterPosition is read when the click happens, so it reflects the
                        // row's current place in the list. The value is passed as is, including
                        // RecyclerView.NO_POSITION if the holder is no longer bound.
                        mItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
