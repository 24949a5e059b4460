/*
 * Shows notes in a RecyclerView, one row per note, with its title plus a time and date taken from
 * either the creation or the last-update timestamp. Searching works like the file list. The
 * unfiltered source list is kept apart from the displayed list, getFilter builds the title
 * matches, and publishResults swaps them in. updateList reapplies the stored query to new data.
 * The sort-option preference is read on every bind to pick which timestamp a row shows. The date
 * text is replaced by localized words for today and yesterday.
 */
package com.renlatec.myvault.views.adapters.Notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renlatec.common.util.TimeUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultListListener;
import com.renlatec.myvault.models.NoteItem;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;
import com.renlatec.myvault.utils.NoteUtils;
import com.renlatec.myvault.views.adapters.VaultBaseViewHolder;
import com.renlatec.myvault.views.adapters.VaultOneTypeListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoteListAdapter extends VaultOneTypeListAdapter<NoteItem, NoteListAdapter.ViewHolder> implements Filterable {
    private Context mContext;
    private List<NoteItem> mNoteList;
    /**
     * Unfiltered source that every filter pass reads; mNoteList is either this same object or a
     * filtered copy.
     */
    private List<NoteItem> mOriginalNoteList;
    private VaultListListener mListener;
    private LayoutInflater mInflater;
    /**
     * Lowercased last non-empty query, or "" with no active search; updateList reuses it.
     */
    private String mCurrentFilter = "";

    public NoteListAdapter(Context context, List<NoteItem> noteList, VaultListListener listener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mOriginalNoteList = noteList;
        this.mNoteList = noteList;
        this.mListener = listener;
    }

    @Override
    public void updateList(List<? extends NoteItem> itemsList) {
        mOriginalNoteList = (List<NoteItem>) itemsList;
        // Replaces only the source; the rows change once the filter publishes the matches against
        // the stored query.
        getFilter().filter(mCurrentFilter);
    }

    @Override
    protected List<NoteItem> getCurrentItemsImpl() {
        return mNoteList == null ? new ArrayList<>() : mNoteList;
    }

    @Override
    protected List<NoteItem> getOriginalItemsImpl() {
        return mOriginalNoteList == null ? new ArrayList<>() : mOriginalNoteList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.notes_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mNoteList != null) {
            holder.onBindView(mNoteList.get(position), position, mNoteList.size(), isSelectionViewVisible());
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                List<NoteItem> filteredNotes = new ArrayList<>();

                // An empty query publishes the source list object itself and clears the stored
                // query.
                if (constraint.length() == 0) {
                    filteredNotes = mOriginalNoteList;
                    mCurrentFilter = "";
                } else {
                    mCurrentFilter = constraint.toString().toLowerCase();

                    for (NoteItem noteItem : mOriginalNoteList) {

                        // Every note whose lowercased title contains the query is kept, in source
                        // order. Unlike the file filter, there is no item-type check, no exclusion
                        // of pinned items and no duplicate check. Example: query "Shop" matches a
                        // note titled "Shopping list".
                        if (noteItem.getNoteEntity().getTitle().toLowerCase().contains(mCurrentFilter)) {

                            filteredNotes.add(noteItem);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredNotes;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Swaps in the filtered list and redraws all rows, since the set of matches can
                // change anywhere.
                mNoteList = (List<NoteItem>) results.values;

                notifyDataSetChanged();
            }
        };
    }

    private long getTimestampBySortOption(NoteEntity noteEntity) {

        // The preference is read on each call, so a changed sort option takes effect on the next
        // bind without rebuilding the adapter.
        NoteUtils.SortOption sortOption = VaultPrefs.getInstance().NOTES_SORT_OPTION.get();

        switch (sortOption) {
            // LAST_CREATED shows the creation timestamp; every other option falls through to the
            // last-update timestamp.
            case LAST_CREATED:
                return noteEntity.getTimestamp();
            default:
                return noteEntity.getUpdateTimestamp();
        }
    }

    private String getDate(NoteEntity noteEntity, long timestamp) {

        // A day string is built here and compared as text, so two timestamps count as the same day
        // when their day, month and year match in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String date = simpleDateFormat.format(timestamp);

        try {
            String currentDate = simpleDateFormat.format(new Date());

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Calendar.add rolls the month and year over as needed, so on the first of a month
            // this gives the last day of the previous month.
            calendar.add(Calendar.DATE, -1);
            String prevDate = simpleDateFormat.format(calendar.getTime());

            // A timestamp from today or yesterday is shown as the localized word; older dates keep
            // the day.month.year text.
            if (date.equals(currentDate)) {
                date = mContext.getString(R.string.myvault_notes_display_date_today);
            } else if (date.equals(prevDate)) {
                date = mContext.getString(R.string.myvault_notes_display_date_yesterday);
            }

        } catch (Exception e) {
            // On any exception the error is logged and the plain formatted date is returned, so
            // the row still shows a date.
            MPRLog.e("MyVault", "NoteListAdapter: getDate(): ", e);
        }

        return date;
    }

    class ViewHolder extends VaultBaseViewHolder {

        TextView title;
        TextView date;
        TextView time;

        public ViewHolder(View itemView) {
            super(itemView, mListener);

            title = itemView.findViewById(R.id.noteTitle);
            date = itemView.findViewById(R.id.noteDate);
            time = itemView.findViewById(R.id.noteTime);
        }

        @Override
        public void onBindView(VaultListItem item, int itemPosition, int itemsCount, boolean selectionViewVisible) {
            super.onBindView(item, itemPosition, itemsCount, selectionViewVisible);

            NoteEntity noteEntity = ((NoteItem) item).getNoteEntity();

            title.setText(noteEntity.getTitle());

            // The same timestamp is used for both the time and the date text, so they always
            // describe one moment.
            long timestamp = getTimestampBySortOption(noteEntity);
            // The time text is produced by passing the pattern "HH:mm" to
            // TimeUtils.getFormattedDate.
            time.setText(TimeUtils.getFormattedDate(timestamp, "HH:mm"));

            String storedDate = getDate(noteEntity, timestamp);
            date.setText(storedDate);
        }
    }
}
