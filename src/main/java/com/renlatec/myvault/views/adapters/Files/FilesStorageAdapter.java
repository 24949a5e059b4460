/*
 * Lists file-system entries for choosing files, with one row type that shows the entry's name and
 * a folder or file icon. A single list serves as both the current and the original items, so no
 * filtered view exists here. Each bind builds a java.io.File from the item's original path and
 * asks the file system whether it is a directory. The answer picks the icon, the icon size and
 * whether the expand-folder view is shown.
 */
package com.renlatec.myvault.views.adapters.Files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.VaultListListener;
import com.renlatec.myvault.models.FileItem;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.views.adapters.VaultBaseViewHolder;
import com.renlatec.myvault.views.adapters.VaultOneTypeListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesStorageAdapter extends VaultOneTypeListAdapter<FileItem,FilesStorageAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The only item list; onBindViewHolder reads it and both item getters return it, so current
     * and original items are always the same here.
     */
    private List<FileItem> mFiles;
    private VaultListListener mListener;

    public FilesStorageAdapter(Context context, List<FileItem> files, VaultListListener listener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mFiles = files;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.files_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With a null list nothing is bound, and both item getters then report an empty list.
        if (mFiles != null){
            holder.onBindView(mFiles.get(position), position, mFiles.size(), isSelectionViewVisible());
        }
    }

    @Override
    protected List<FileItem> getCurrentItemsImpl() {
        return mFiles == null ? new ArrayList<>() : mFiles;
    }

    @Override
    protected List<FileItem> getOriginalItemsImpl() {
        return mFiles == null ? new ArrayList<>() : mFiles;
    }

    class ViewHolder extends VaultBaseViewHolder {

        TextView fileName;
        ImageView icon;
        View expandFolder;

        public ViewHolder(View itemView) {
            super(itemView, mListener);

            fileName = itemView.findViewById(R.id.fileName);
            icon = itemView.findViewById(R.id.icon);
            // View shown only for directory rows, so the user can see which entries can be opened
            // further.
            expandFolder = itemView.findViewById(R.id.expandFolder);
        }

        @Override
        public void onBindView(VaultListItem item, int itemPosition, int itemsCount, boolean selectionViewVisible) {
            super.onBindView(item, itemPosition, itemsCount, selectionViewVisible);

            FileItem fileItem = (FileItem) item;

            // The row shows the last segment of the original path, so "/storage/Docs/a.txt" is
            // shown as "a.txt"; the stored file name field is not used here.
            File file = new File(fileItem.getFileEntity().getOriginalPath());
            fileName.setText(file.getName());

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) icon.getLayoutParams();

            // isDirectory queries the file system at bind time and returns false for a path that
            // does not exist, so such an entry is drawn as a file.
            if(file.isDirectory()){
                icon.setImageResource(R.drawable.ic_folder);
                // Folder icon is 20dp wide by 17dp tall; the params are edited in place and
                // getDimension pixel values are truncated to int.
                layoutParams.width=(int) mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_20dp);
                layoutParams.height=(int) mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_17dp);

                expandFolder.setVisibility(View.VISIBLE);
            }else{
                // Files get the 14dp by 18dp icon and the expand view is hidden. Both branches set
                // every property because a recycled holder may have shown the other kind of entry.
                icon.setImageResource(R.drawable.ic_file);
                layoutParams.width=(int) mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_14dp);
                layoutParams.height=(int) mContext.getResources().getDimension(R.dimen.renlatec_scalable_size_18dp);

                expandFolder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateList(List<? extends FileItem> itemsList) {

    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
