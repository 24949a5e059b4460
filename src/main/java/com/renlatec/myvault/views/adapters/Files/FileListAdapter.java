/*
 * Shows vault files in a RecyclerView as a mix of header rows and file rows, with a search filter
 * over file names. The adapter keeps two lists: the unfiltered source given to the constructor or
 * to updateList, and the filtered list that rows are bound from. Every change of source or query
 * goes through getFilter(). performFiltering builds the new list and publishResults swaps it in
 * and refreshes all rows. While a query is active, the result holds only unpinned file rows whose
 * name matches, so header rows are dropped until the query is cleared.
 */
package com.renlatec.myvault.views.adapters.Files;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultListListener;
import com.renlatec.myvault.models.FileItem;
import com.renlatec.myvault.models.HeaderItem;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.views.adapters.VaultBaseViewHolder;
import com.renlatec.myvault.views.adapters.VaultMultipleTypesListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends VaultMultipleTypesListAdapter<VaultListItem, RecyclerView.ViewHolder> implements Filterable {
    private Context mContext;
    /**
     * List that rows are actually bound from; publishResults replaces it, so it is either the
     * source list itself or a filtered copy of it.
     */
    private List<VaultListItem> mFileList;
    /**
     * Unfiltered source list; every filter pass reads from it, so updateList only needs to replace
     * this reference.
     */
    private List<VaultListItem> mOriginalFileList;
    private VaultListListener mListener;
    private LayoutInflater mInflater;

    /**
     * Lowercased text of the last non-empty query, or "" when no query is active; updateList
     * passes it back to the filter so a new source keeps the user's search.
     */
    private String mCurrentFilter = "";

    public FileListAdapter(Context context, List<VaultListItem> files, VaultListListener listener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mFileList = files;
        // Both fields start as the same list object, so before any filter runs the displayed and
        // source items are identical.
        this.mOriginalFileList = files;
        this.mListener = listener;
    }

    @Override
    public void updateList(List<? extends VaultListItem> itemsList) {
        // Only the source is swapped here; the displayed list changes when the filter publishes.
        // With mCurrentFilter at "" that means the whole new list, otherwise the matches within
        // it.
        mOriginalFileList = (List<VaultListItem>) itemsList;
        getFilter().filter(mCurrentFilter);
    }

    @Override
    protected List<VaultListItem> getCurrentItemsImpl() {
        // A null list becomes a fresh empty list, so callers of the base class get an empty list
        // instead of null.
        return mFileList == null ? new ArrayList<>() : mFileList;
    }

    @Override
    protected List<VaultListItem> getOriginalItemsImpl() {
        // Same null handling as for the current items, applied to the unfiltered source.
        return mOriginalFileList == null ? new ArrayList<>() : mOriginalFileList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 0 is a header row, anything else is a file row
        if (viewType == 0) {
            View view = mInflater.inflate(R.layout.vault_row_header, parent, false);
            return new HeaderViewHolder(view);
        }

        // Every view type other than 0 gets a file row, so getItemViewType must report 0 for
        // HeaderItem and 1 for FileItem or the casts in onBindViewHolder fail.
        View view = mInflater.inflate(R.layout.files_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mFileList != null) {
            int viewType = getItemViewType(position);
            // Only types 0 and 1 are bound; a row of any other type is left as inflated.
            switch (viewType) {
                case 0:
                    HeaderItem headerItem = (HeaderItem) mFileList.get(position);
                    ((HeaderViewHolder) holder).onBindView(headerItem);
                    break;
                case 1:
                    FileItem fileItem = (FileItem) mFileList.get(position);
                    ((ViewHolder) holder).onBindView(fileItem, position, mFileList.size(), isSelectionViewVisible());
                    break;
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                List<VaultListItem> filteredFiles = new ArrayList<>();

                // An empty query publishes the source list object itself, header rows included,
                // and clears the stored query.
                if (constraint.length() == 0) {
                    filteredFiles = mOriginalFileList;
                    mCurrentFilter = "";
                } else {
                    // Lowercasing the query once lets it be compared with lowercased file names,
                    // so matching ignores case.
                    mCurrentFilter = constraint.toString().toLowerCase();

                    for (VaultListItem item : mOriginalFileList) {
                        // Type 1 marks file rows, so headers and any other item types never appear
                        // in search results.
                        if (item.getType() == 1) {

                            FileItem fileItem = (FileItem) item;
                            // Pinned files are left out even when they match. Example: query "Rep"
                            // becomes "rep", and an unpinned "Report.pdf" lowercases to
                            // "report.pdf", which contains "rep", so it is kept.
                            if (!fileItem.isPinned() && fileItem.getFileEntity().getFileName().toLowerCase().contains(mCurrentFilter)) {
                                // contains() compares with equals, so a file that occurs twice in
                                // the source shows up once in the results.
                                if (!filteredFiles.contains(fileItem)) {
                                    filteredFiles.add(fileItem);
                                }
                            }
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredFiles;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Runs after performFiltering and swaps in the new list, then redraws every row
                // because the old and new lists can differ anywhere.
                mFileList = (List<VaultListItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;
        HeaderItem item;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
        }

        public void onBindView(HeaderItem item) {
            this.item = item;

            if (!TextUtils.isEmpty(item.getTitle())) {
                title.setText(item.getTitle());
            }

            // An icon resource of 0 means the header has no icon; visibility is set in both
            // branches because a reused holder may still show the icon of an earlier header.
            if (item.getIconRes() != 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(item.getIconRes());
            } else {
                icon.setVisibility(View.GONE);
            }
        }
    }

    class ViewHolder extends VaultBaseViewHolder {

        TextView fileName;
        ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView, mListener);

            fileName = itemView.findViewById(R.id.fileName);
            icon = itemView.findViewById(R.id.icon);
        }

        public void onBindView(VaultListItem item, int position, int size, boolean selectionViewVisible) {
            // The base holder is bound first with the position, list size and selection state; the
            // file-specific views are then filled in on top.
            super.onBindView(item, position, size, selectionViewVisible);
            FileItem fileItem = (FileItem) item;

            if (!TextUtils.isEmpty(fileItem.getFileEntity().getFileName())) {
                fileName.setText(fileItem.getFileEntity().getFileName());
            }

            // The layout params object is edited in place to size the file icon to 14dp wide by
            // 18dp tall; getDimension gives pixels as a float and the cast drops the fraction.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) icon.getLayoutParams();

            icon.setImageResource(R.drawable.ic_file);
            layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_14dp);
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_18dp);
        }
    }
}
