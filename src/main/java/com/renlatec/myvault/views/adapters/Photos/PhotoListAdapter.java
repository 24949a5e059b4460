/*
 * Shows vault photos and videos in a list where header rows separate groups of thumbnail cells.
 * View type 0 is a header and 1 is a photo cell. The type comes from getItemViewType of the base
 * adapter, and each item must be the matching class, PhotoHeaderItem or PhotoItem. Photo cells
 * load decrypted thumbnail bytes through a Glide RequestManager built for mImageSize, and ask the
 * listener to decrypt any thumbnails still waiting. The list is kept as given and serves as both
 * the current and the original items.
 */
package com.renlatec.myvault.views.adapters.Photos;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.PhotoListListener;
import com.renlatec.myvault.models.PhotoHeaderItem;
import com.renlatec.myvault.models.PhotoItem;
import com.renlatec.myvault.models.Thumbnail;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.views.adapters.VaultBaseViewHolder;
import com.renlatec.myvault.views.adapters.VaultMultipleTypesListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends VaultMultipleTypesListAdapter<VaultListItem, RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private List<VaultListItem> mPhotoList;
    private PhotoListListener mListener;
    private RequestManager mGlideRequestManager;
    private int mImageSize;
    private Context mContext;

    // data is passed into the constructor
    public PhotoListAdapter(AppCompatActivity context, List<VaultListItem> photos, int imageSize, PhotoListListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPhotoList = photos;
        mImageSize = imageSize;
        mListener = listener;
        // Does the same as initGlide; mContext is assigned first because it is passed to the
        // helper.
        mGlideRequestManager = VaultViewHelper.getInstance().initGlide(mContext, imageSize);
    }

    // inflates the row layout from xml when needed; view type 0 is a header row
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 gets a photo cell.
        if (viewType == 0) {
            View view = mInflater.inflate(R.layout.vault_row_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.gallery_row, parent, false);
            return new ViewHolder(view);
        }
    }

    // binds the data to the view holder; view type 0 is a header, 1 is a photo
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (mPhotoList != null) {
            // getItemViewType is not overridden here, so the type comes from the base adapter.
            int viewType = getItemViewType(position);
            // A type other than 0 or 1 binds nothing, leaving the holder as it was.
            switch (viewType) {
                case 0:
                    PhotoHeaderItem photoHeaderItem = (PhotoHeaderItem) mPhotoList.get(position);
                    ((HeaderViewHolder) viewHolder).onBindView(photoHeaderItem);
                    break;
                case 1:
                    PhotoItem photoItem = (PhotoItem) mPhotoList.get(position);
                    ((ViewHolder) viewHolder).onBindView(photoItem, position, mPhotoList.size(), isSelectionViewVisible());
                    break;
            }
        }
    }

    public void updateList(List<VaultListItem> newList, int imagesSizes) {
        this.mImageSize = imagesSizes;
        // The size and request manager change before updateList, so the rebind from
        // notifyDataSetChanged uses the new ones. Cells built earlier keep the size set in their
        // constructor.
        initGlide(imagesSizes);
        updateList(newList);
    }

    @Override
    public void updateList(List<? extends VaultListItem> newList) {
        // This is an unchecked cast. The list is kept as given, not copied, and every row is
        // rebound.
        mPhotoList = (List<VaultListItem>) newList;
        notifyDataSetChanged();
    }

    @Override
    protected List<VaultListItem> getCurrentItemsImpl() {
        // On a null list a new empty list is returned and not kept.
        return mPhotoList == null ? new ArrayList<VaultListItem>() : mPhotoList;
    }

    @Override
    protected List<VaultListItem> getOriginalItemsImpl() {
        // Returns the same list as getCurrentItemsImpl, so no separate original copy exists.
        return mPhotoList == null ? new ArrayList<VaultListItem>() : mPhotoList;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        PhotoHeaderItem item;
        TextView title;
        ImageView icon;
        /**
         * Holds the same view passed to the superclass, under the same name as the inherited
         * itemView field.
         */
        View itemView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
        }

        public void onBindView(PhotoHeaderItem item) {
            this.item = item;
            // A header whose decryption failed is hidden but still occupies its position in the
            // list.
            if (item.isDecryptionError()) {
                this.itemView.setVisibility(View.GONE);
            } else {
                this.itemView.setVisibility(View.VISIBLE);
                // An empty title leaves whatever text the view already shows; on a recycled
                // holder, that is the previous header's title.
                if(!TextUtils.isEmpty(item.getTitle())){
                    title.setText(item.getTitle());
                }

                // An icon resource of 0 means no icon, so the icon view is hidden.
                if (item.getIconRes() != 0) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(item.getIconRes());
                } else {
                    icon.setVisibility(View.GONE);
                }
            }


        }
    }

    // stores and recycles views as the view holder is scrolled
    class ViewHolder extends VaultBaseViewHolder {
        View itemView;
        ImageView imageView;
        ImageView videoIcon;
        Group selectedPhotoView;
        PhotoItem photoItem;

        public ViewHolder(View itemView) {
            super(itemView, mListener);
            this.itemView = itemView;
            imageView = itemView.findViewById(R.id.image);
            // Each cell is a square of mImageSize pixels, fixed when the holder is created.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(mImageSize, mImageSize);
            imageView.setLayoutParams(params);

            videoIcon = itemView.findViewById(R.id.videoIcon);
            selectedPhotoView = itemView.findViewById(R.id.selectedViewGroup);

        }

        @Override
        public void onBindView(VaultListItem item, int itemPosition, int itemsCount, boolean selectionViewVisible) {
            super.onBindView(item, itemPosition, itemsCount, selectionViewVisible);

            photoItem = (PhotoItem) item;
            // Records on the item the position it is bound at.
            photoItem.setCurrentPosition(itemPosition);
            Thumbnail thumbnail = photoItem.getThumbnail();

            switch (thumbnail.getThumbnailDecryptState()) {
                // The image is left untouched while the listener is asked to decrypt, and this
                // happens on every bind in this state.
                case WAITTING_FOR_DECRYPT:
                    if (mListener != null) {
                        mListener.decryptThumbnail(photoItem);
                    }
                    break;
                case DECRYPTED:
                    // The decrypted thumbnail bytes are handed straight to Glide.
                    mGlideRequestManager.load(thumbnail.getDecryptFileBytes()).into(imageView);
                    break;
                case ERROR:
                    imageView.setImageResource(R.drawable.ic_thumbnail_error);
                    break;
            }

            // The video icon shows only for VIDEO items.
            PhotoEntity.MediaType mediaType = photoItem.getPhotoEntity().getMediaType();
            switch (mediaType) {
                case IMAGE:
                    videoIcon.setVisibility(View.GONE);
                    break;
                case VIDEO:
                    videoIcon.setVisibility(View.VISIBLE);
                    break;
            }

            // The selection overlay follows the item's selected flag.
            if(photoItem.isSelected()){
                selectedPhotoView.setVisibility(View.VISIBLE);
            } else{
                selectedPhotoView.setVisibility(View.GONE);
            }
        }
    }

    private void initGlide(int imageSize) {
        mGlideRequestManager = VaultViewHelper.getInstance().initGlide(mContext, imageSize);
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
