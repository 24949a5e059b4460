/*
 * Shows product plans as radio-button rows with a title, description, price amount and currency,
 * and tracks one selected row. Tapping a different row moves the selection, redraws all rows and
 * tells the listener; tapping the selected row does nothing. Setting the selection from code
 * redraws the rows but does not notify the listener. The last row's divider is hidden unless
 * setShowDividerForLastItem(true) is called.
 */
package com.renlatec.common.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.R;
import com.renlatec.common.util.log.MPRLog;

import java.util.List;

public class RenlaTecOldPaywallProductRadioAdapter
        extends RecyclerView.Adapter<RenlaTecOldPaywallProductRadioAdapter.ViewHolder> {
    private static final String TAG = "RenlaTecPaywallProductRadioAdapter"; //$NON-NLS-1$

    private List<Item> mDataset;
    private Listener mListener;
    /**
     * Starts at 0, so the first row shows as selected until set otherwise.
     */
    private int mCurrentSelection;
    private boolean mShowDividerForLastItem;

    public RenlaTecOldPaywallProductRadioAdapter(List<Item> dataset, Listener listener) {
        MPRLog.d(TAG, "RenlaTecPaywallProductRadioAdapter() called with: dataset = [" + dataset + "]"
                + ", listener = [" + listener + "]");

        mDataset = dataset;
        mListener = listener;

        mShowDividerForLastItem = false;
    }

    public void setCurrentSelection(int index) {
        MPRLog.d(TAG, "setCurrentSelection() called with: index = [" + index + "]");

        mCurrentSelection = index;
        // notifyDataSetChanged rebinds every row, so the radio state moves to the new index; an
        // index outside the list leaves no row selected.
        notifyDataSetChanged();
    }

    public int getCurrentSelection() {
        return mCurrentSelection;
    }

    public void setShowDividerForLastItem(boolean value) {
        MPRLog.d(TAG, "setShowDividerForLastItem() called with: value = [" + value + "]");

        mShowDividerForLastItem = value;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.renlatec_old_paywall_radio_product_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Item item = mDataset.get(position);
        holder.mTvTitle.setText(item.title);
        holder.mTvDesc.setText(item.desc);
        holder.mTvPriceAmount.setText(item.priceAmount);
        holder.mTvPriceCurrency.setText(item.priceCurrency);
        holder.mBtnRadio.setSelected(position == mCurrentSelection);

        // A new click listener is attached on each bind. It reads the position from the holder at
        // click time rather than using the bound position, which may be stale after changes.
        holder.mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();

                if (mCurrentSelection != position) {
                    mCurrentSelection = position;
                    // A full refresh is needed because the previously selected row must also be
                    // rebound to clear its radio.
                    notifyDataSetChanged();
                    // The listener is called without a null check, so one must be supplied when
                    // the adapter is created.
                    mListener.onSelectionChanged(position);
                }
            }
        });

        // With the flag off, only the last row hides its divider; every other row shows it, and so
        // does the last row when the flag is on.
        if (!mShowDividerForLastItem && position == getItemCount() - 1) {
            holder.mDivider.setVisibility(View.GONE);
        } else {
            holder.mDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mRoot;
        public TextView mTvTitle;
        public TextView mTvDesc;
        public TextView mTvPriceAmount;
        public TextView mTvPriceCurrency;
        public ImageView mBtnRadio;
        public View mDivider;

        public ViewHolder(View view) {
            super(view);

            mRoot = view.findViewById(R.id.root);
            mTvTitle = (TextView) view.findViewById(R.id.tvPlanTitle);
            mTvDesc = (TextView) view.findViewById(R.id.tvPlanDesc);
            mTvPriceAmount = (TextView) view.findViewById(R.id.tvPriceAmount);
            mTvPriceCurrency = (TextView) view.findViewById(R.id.tvPriceCurrency);
            mBtnRadio = (ImageView) view.findViewById(R.id.radiobutton);
            mDivider = view.findViewById(R.id.horizontalSeparator);
        }
    }

    public interface Listener {
        void onSelectionChanged(int index);
    }

    /**
     * Holds display strings only; each is set as is on its text view when the row is bound.
     */
    public static class Item {
        public String title;
        public String desc;
        public String priceAmount;
        public String priceCurrency;
    }
}
