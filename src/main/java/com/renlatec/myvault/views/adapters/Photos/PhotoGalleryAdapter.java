/*
 * Shows vault photos and videos as a grid of square thumbnails, mImageSize pixels wide, loaded
 * through a Glide RequestManager built for that size. Each item is cast to PhotoItem at bind. Its
 * thumbnail state decides whether the cell shows decrypted bytes, an error icon, or nothing while
 * the listener is asked to create the thumbnail. Selection display comes from the base holder and
 * isSelectionViewVisible. The list is kept as given, so current and original items are the same
 * list.
 */
package com.renlatec.myvault.views.adapters.Photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.bumptech.glide.RequestManager;
import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.PhotoGalleryOnClickListener;
import com.renlatec.myvault.models.PhotoItem;
import com.renlatec.myvault.models.Thumbnail;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.views.adapters.VaultBaseViewHolder;
import com.renlatec.myvault.views.adapters.VaultOneTypeListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoGalleryAdapter extends VaultOneTypeListAdapter<VaultListItem, PhotoGalleryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<VaultListItem> mPhotos;
    private PhotoGalleryOnClickListener mListener;
    /**
     * Rebuilt by initGlide whenever the size changes, so loads match the current cell size.
     */
    private RequestManager mGlideRequestManager;
    private int mImageSize;
    private Context mContext;

    // data is passed into the constructor
    public PhotoGalleryAdapter(Context context, List<VaultListItem> photos, int imageSize, PhotoGalleryOnClickListener listener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mPhotos = photos;
        this.mImageSize = imageSize;
        this.mListener = listener;
        // initGlide passes mContext to the helper, so mContext must be assigned before this call.
        initGlide(imageSize);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.gallery_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view holder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (mPhotos != null) {
            // Every item must be a PhotoItem, or this cast throws ClassCastException.
            viewHolder.onBindView((PhotoItem) mPhotos.get(position), position, mPhotos.size(), isSelectionViewVisible());
        }
    }

    @Override
    protected List<VaultListItem> getCurrentItemsImpl() {
        // On a null list a fresh empty list is returned and not kept, so changes made to it are
        // not seen by the adapter.
        return mPhotos == null ? new ArrayList<VaultListItem>() : mPhotos;
    }

    public void updateList(List<VaultListItem> newList, int imagesSizes) {
        this.mImageSize = imagesSizes;
        // The size and request manager are updated before updateList, so the rebind triggered by
        // notifyDataSetChanged already uses the new size.
        initGlide(imagesSizes);
        updateList(newList);
    }

    @Override
    public void updateList(List<? extends VaultListItem> newList) {
        // This is an unchecked cast. The list is kept as given, not copied, and every row is
        // rebound.
        mPhotos = (List<VaultListItem>) newList;
        notifyDataSetChanged();
    }

    @Override
    protected List<VaultListItem> getOriginalItemsImpl() {
        return mPhotos == null ? new ArrayList<VaultListItem>() : mPhotos;
    }

    // stores and recycles views as the view holder is scrolled
    class ViewHolder extends VaultBaseViewHolder {
        ImageView imageView;
        ImageView videoIcon;
        Group selectedPhotoView;
        PhotoItem photoItem;

        public ViewHolder(View itemView) {
            super(itemView, mListener);
            imageView = itemView.findViewById(R.id.image);
            // Each image is a square of mImageSize pixels, set when the holder is created and
            // again on bind if the size has changed.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(mImageSize, mImageSize);
            imageView.setLayoutParams(params);

            videoIcon = itemView.findViewById(R.id.videoIcon);
            selectedPhotoView = itemView.findViewById(R.id.selectedViewGroup);
        }

        @Override
        public void onBindView(VaultListItem item, int itemPosition, int itemsCount, boolean selectionViewVisible) {
            super.onBindView(item, itemPosition, itemsCount, selectionViewVisible);

            this.photoItem = (PhotoItem) item;
            // Records on the item the position it is bound at.
            photoItem.setCurrentPosition(itemPosition);
            PhotoEntity photoEntity = photoItem.getPhotoEntity();
            Thumbnail thumbnail = photoItem.getThumbnail();

            // A recycled holder may still carry the size it was created with. For example, after a
            // change from 200 to 300 pixels, a 200x200 cell gets new 300x300 params.
            if (imageView.getLayoutParams() == null || imageView.getLayoutParams().width != mImageSize
                    || imageView.getLayoutParams().height != mImageSize) {
                imageView.setLayoutParams(new ConstraintLayout.LayoutParams(mImageSize, mImageSize));
            }

            // Cancels any pending load into this recycled view, so an earlier item's thumbnail
            // cannot appear in it.
            mGlideRequestManager.clear(imageView);

            switch (thumbnail.getThumbnailCreationState()) {
                case WAITTING_FOR_CREATION:
                    // The cell stays blank until creation finishes, and the listener is asked to
                    // create the thumbnail on every bind in this state.
                    imageView.setImageDrawable(null);
                    if (mListener != null) {
                        mListener.createThumbnail(photoItem);
                    }
                    break;
                case CREATED:
                    mGlideRequestManager.load(thumbnail.getDecryptFileBytes()).into(imageView);
                    break;
                case ERROR:
                    imageView.setImageResource(R.drawable.ic_thumbnail_error);
                    break;
            }

            // The video icon shows only for VIDEO items.
            PhotoEntity.MediaType mediaType = photoEntity.getMediaType();
            switch (mediaType) {
                case IMAGE:
                    videoIcon.setVisibility(View.GONE);
                    break;
                case VIDEO:
                    videoIcon.setVisibility(View.VISIBLE);
                    break;
            }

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
