/*
 * Lists trusted Wi-Fi network names. Each row has a remove button that passes that row's name to
 * the listener, and the last row hides its divider. disableView and enableView flip one flag
 * shared by all rows and rebind every row. While the flag is set, each row's remove icon is greyed
 * through ColorUtils and its views are disabled; clearing the flag removes the filter and
 * re-enables them.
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
import com.aldefen.core.listeners.VpnTrustedNetworkClickedListener;
import com.aldefen.core.utils.ColorUtils;

import java.util.List;

public class VpnTrustedNetworksAdapter extends RecyclerView.Adapter<VpnTrustedNetworksAdapter.ViewHolder> {

    private List<String> mTrustedNetworksList;
    private LayoutInflater mInflater;
    private VpnTrustedNetworkClickedListener mListener;
    /**
     * Needed by ColorUtils.disableUI to grey the remove icon.
     */
    private Context mContext;

    // data is passed into the constructor
    public VpnTrustedNetworksAdapter(Context context, List<String> dataList, VpnTrustedNetworkClickedListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTrustedNetworksList = dataList;
        mListener = listener;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.aldefen_wifi_protection_trusted_network_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(@NonNull VpnTrustedNetworksAdapter.ViewHolder holder, int position) {
        if (mTrustedNetworksList != null) {
            holder.onBindView(mTrustedNetworksList.get(position), position);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return (mTrustedNetworksList != null) ? mTrustedNetworksList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Read on every bind, so a change takes effect through the notifyDataSetChanged calls in
     * disableView and enableView.
     */
    private boolean mDisableView = false;

    public void disableView() {
        mDisableView = true;
        // Rebinding all rows pushes the new flag into every visible row's colors and enabled
        // state.
        notifyDataSetChanged();
    }

    public void enableView() {
        mDisableView = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a recycled holder returns only to the same
        // position. The type is ignored when inflating.
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout removeBtn;
        TextView network;
        View line;
        /**
         * The click lambda reads this field at click time, so it reports the name from the
         * holder's latest bind.
         */
        String trustedNetwork;
        ImageView icRemove;
        TextView remove;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            network = itemView.findViewById(R.id.network);
            line = itemView.findViewById(R.id.line);
            removeBtn = itemView.findViewById(R.id.removeNetworkBtn);
            icRemove = itemView.findViewById(R.id.icRemove);
            remove = itemView.findViewById(R.id.remove);
        }

        public void onBindView(String trustedNetworkName, int pos) {
            trustedNetwork = trustedNetworkName;
            network.setText(trustedNetworkName);

            // A new click listener replaces the previous one on every bind.
            removeBtn.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onRemoveNetworkButtonClicked(trustedNetwork);
                }
            });

            // The check uses the bind position. Example: with 3 networks, only the row at position
            // 2 hides its line.
            if (pos == mTrustedNetworksList.size() - 1) {
                line.setVisibility(View.GONE); // The last line doesn't display
            } else {
                line.setVisibility(View.VISIBLE);
            }

            // Disabling applies a grey filter resolved through mContext. Enabling removes any
            // filter, so a row bound while enabled never keeps an old grey tint.
            if (mDisableView) {
                ColorUtils.disableUI(mContext, icRemove);
            } else {
                ColorUtils.removeColorFilter(icRemove);
            }

            // While disabled, removeBtn does not fire its click listener on touch, so no remove
            // request reaches the listener.
            icRemove.setEnabled(!mDisableView);
            network.setEnabled(!mDisableView);
            removeBtn.setEnabled(!mDisableView);
            remove.setEnabled(!mDisableView);
        }
    }
}
