/*
 * Shows a row of service icons. Tapping an icon marks it selected and disabled, unselected icons
 * are dimmed, and the tap is reported to the VaultListListener. Selection and enabled state are
 * stored on the PasswordItem objects themselves. Both the click handler and
 * updateAllItemsExceptCurrent change those items and then rebind every row so the icons reflect
 * the new state.
 */
package com.renlatec.myvault.views.adapters.Passwords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultListListener;
import com.renlatec.myvault.models.PasswordItem;

import java.util.List;

/**
 * This object represents the "popular list" of password services.
 */
public class PasswordsPopularServicesAdapter extends RecyclerView.Adapter<PasswordsPopularServicesAdapter.ViewHolder> {
    private List<PasswordItem> mPasswordList;

    private LayoutInflater mInflater;
    private VaultListListener mListener;

    private Context mContext;
    //Start and end padding applied to each item, -1 keeps the layout's own padding
    private int mStartEndPadding;

    public PasswordsPopularServicesAdapter(Context context, List<PasswordItem> passwordList, int startEndPadding, VaultListListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPasswordList = passwordList;
        mStartEndPadding = startEndPadding;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.passwords_popular_service_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mPasswordList != null) {
            holder.onBindView(mPasswordList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return (mPasswordList != null) ? mPasswordList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void updateAllItemsExceptCurrent(@Nullable PasswordItem oldItem, boolean selectItem, boolean isEnabled) {
        //Set the selected and enabled flags on all services except the given one
        for(PasswordItem item : mPasswordList) {
            // Items are compared by reference, so only that exact object is skipped; a null
            // oldItem means every item is updated.
            if(oldItem != null && oldItem == item) {
                continue;
            }

            item.setEnabled(isEnabled);
            item.setSelected(selectItem);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the position it was
        // created for.
        return position;
    }

    // stores and recycles views
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;

        PasswordItem item;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            icon = itemView.findViewById(R.id.icon);
        }

        public void onBindView(PasswordItem item) {
            this.item = item;

            // Selected icons are fully opaque; unselected ones take the alpha read from the
            // dimension resource.
            float notSelectedIconAlpha = item.isSelected() ? 1f : RenlaTecUiUtils.getDimensionFloatValue(mContext, R.dimen.passwords_popular_services_not_selected_alpha);
            icon.setAlpha(notSelectedIconAlpha);

            icon.setImageResource(item.getIconResID());
            // A disabled row keeps its click listener, but Android does not perform clicks on a
            // disabled view, so a selected service cannot be tapped again until it is re-enabled.
            itemView.setEnabled(item.isEnabled());

            if(mStartEndPadding != -1) {
                // When a custom padding is given, the top and bottom padding are always set to 0.
                itemView.setPadding(mStartEndPadding, 0, mStartEndPadding, 0);
            }
        }

        @Override
        public void onClick(View view) {
            item.setSelected(true);
            item.setEnabled(false);

            // The position is read before the refresh and then passed to the listener together
            // with the item.
            int position = getAdapterPosition();
            notifyDataSetChanged();

            if (mListener != null) {
                mListener.onClick(item, position);
            }
        }
    }
}
