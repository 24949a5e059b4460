/*
 * Lists strings as rows of a popup list dialog. The row at the given selection index gets the
 * positive highlight color and bold font; all other rows get the foreground color and regular
 * font. Taps report the row's adapter position to a listener, and the adapter itself never changes
 * the selection. The divider under the last row is hidden.
 */
package com.renlatec.common.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.R;
import com.renlatec.common.resource.ColorModel;
import com.renlatec.common.util.log.MPRLog;

import java.util.List;

public class RenlaTecListDialogAdapter extends RecyclerView.Adapter<RenlaTecListDialogAdapter.ViewHolder> {
    private static final String TAG = "RenlaTecListDialogAdapter"; //$NON-NLS-1$

    private List<String> mDataset;
    private Listener mListener;
    private int mCurrentSelection;

    public RenlaTecListDialogAdapter(List<String> dataset, Listener listener, int currentSelection) {
        MPRLog.d(TAG, "RenlaTecListDialogAdapter() called with: dataset = [" + dataset + "]"
                + ", listener = [" + listener + "]");

        mDataset = dataset;
        mListener = listener;
        // A selection outside 0 to size-1, such as -1, highlights no row.
        mCurrentSelection = currentSelection;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.renlatec_popup_list_dialog_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Context ctx = holder.mRoot.getContext();
        String text = mDataset.get(position);

        holder.mTvText.setText(text);

        ColorModel colorModel;
        int fontId;
        // Color and font are set in both branches because holders are recycled, so a row once
        // bound as selected must be reset when it is reused.
        if (position == mCurrentSelection) {
            colorModel = new ColorModel(ColorModel.Type.THEME_ATTR, R.attr.MPTheme_HighlightColor_Positive);
            fontId = R.font.renlatec_font_bold;
        } else {
            colorModel = new ColorModel(ColorModel.Type.THEME_ATTR, R.attr.MPTheme_ForegroundColor);
            fontId = R.font.renlatec_font_regular;
        }

        holder.mTvText.setTextColor(colorModel.getColorValue(ctx));
        holder.mTvText.setTypeface(ResourcesCompat.getFont(ctx, fontId));

        // The divider is likewise set either way; only the row at index size-1 hides it.
        if (position == getItemCount() - 1) {
            holder.mDivider.setVisibility(View.GONE);
        } else {
            holder.mDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mRoot;
        public TextView mTvText;
        public View mDivider;

        public ViewHolder(View itemView) {
            super(itemView);

            mRoot = itemView;
            mTvText = (TextView) itemView.findViewById(R.id.tv_text);
            mDivider = itemView.findViewById(R.id.divider);

            mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // getAdapterPosition can be NO_POSITION (-1) if the item was removed or a
                        // layout is pending; the listener receives the value as is.
                        mListener.onItemClicked(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface Listener {
        void onItemClicked(int position);
    }
}
