/*
 * Shows logbook entries in a RecyclerView list. Each row gets an app icon, a readable date and
 * time, and a thumbnail decoded from the file for the entry's timestamp. The thumbnail border
 * colour and a status icon depend on whether the lock attempt succeeded. The row divider is hidden
 * on the last row. setList swaps in a new list and rebinds every row, and a row click passes its
 * adapter position to the listener set through setClickListener.
 */
package com.renlatec.logbook.views.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.renlatec.common.ui.listeners.OnItemClickListener;
import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.logbook.model.LogbookEntry;
import com.renlatec.logbook.util.LogbookUtils;
import com.renlatec.securitycenter.R;

import java.io.File;
import java.util.List;

public class LogbookEntriesAdapter extends RecyclerView.Adapter<LogbookEntriesAdapter.EntryViewHolder> {

    private static final String TAG = "LogbookEntriesAdapter";

    /**
     * Held by reference and null until setList is called; getItemCount treats null as an empty
     * list.
     */
    private List<LogbookEntry> mEntryList;

    private OnItemClickListener mClickListener;

    /**
     * A full refresh is needed because the divider depends on which row is last, so changing the
     * size can change rows that are already bound.
     */
    public void setList(List<LogbookEntry> list) {
        mEntryList = list;
        notifyDataSetChanged();
    }

    public void setClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public class EntryViewHolder extends RecyclerView.ViewHolder {
        public View mRoot;
        public CircularImageView mIvThumb;
        public TextView mTvTime;
        public ImageView mIvLockAttempt;
        public ImageView mIvAppIcon;
        public View mDivider;

        public EntryViewHolder(View root) {
            super(root);
            mRoot = root;
            mIvThumb = (CircularImageView) root.findViewById(R.id.iv_thumb);
            mTvTime = (TextView) root.findViewById(R.id.tv_time);
            mIvLockAttempt = (ImageView) root.findViewById(R.id.iv_lock_attempt);
            mIvAppIcon = (ImageView) root.findViewById(R.id.iv_app_icon);
            mDivider = root.findViewById(R.id.divider);

            // mClickListener is read at click time, so a listener set after the rows exist still
            // gets the clicks; getAdapterPosition can return RecyclerView.NO_POSITION (-1) while
            // an item is being removed.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mClickListener) {
                        mClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout params resolve.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.logbook_entry_list_row, parent, false);
        EntryViewHolder viewHolder = new EntryViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        LogbookEntry entry = mEntryList.get(position);
        Context context = holder.mRoot.getContext();

        // entry.app is filled only by updateAllEntriesAppPackageDetails; an entry added since has none.
        holder.mIvAppIcon.setImageDrawable(entry.app == null ? null : entry.app.getAppIcon());

        holder.mTvTime.setText(LogbookUtils.getDateTimeDescription(context, entry.lockAttemptInfo.timestamp));

        File file = LogbookUtils.getFileForTimestamp(entry.lockAttemptInfo.timestamp, false);
        // decodeFile returns null when the file is missing or unreadable, which leaves the
        // thumbnail empty rather than showing a recycled image.
        holder.mIvThumb.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

        // The attribute is resolved against the row's theme, so the border colour follows the
        // current theme.
        int colorAttr = entry.lockAttemptInfo.success ? R.attr.MPTheme_HighlightColor_Positive :
                R.attr.MPTheme_HighlightColor_Negative;
        holder.mIvThumb.setBorderColor(ThemeUtils.getThemedColorValue(context, colorAttr));

        holder.mIvLockAttempt.setImageResource(entry.lockAttemptInfo.success ?
                R.drawable.renlatec_ic_positive : R.drawable.renlatec_ic_negative);

        // With 5 entries, position 4 hides the divider and positions 0 to 3 show it; the else
        // branch is needed because recycled holders keep their old visibility.
        if (position == getItemCount() - 1) {
            holder.mDivider.setVisibility(View.GONE);
        } else {
            holder.mDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return (mEntryList == null) ? 0 : mEntryList.size();
    }
}
