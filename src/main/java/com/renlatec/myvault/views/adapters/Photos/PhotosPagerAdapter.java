/*
 * Gives a pager one fragment per vault item: an image fragment for images and a video fragment for
 * videos, each built from the item's stored path and cipher transformation. Only the current
 * page's fragment is resumed. Because getItemPosition reports every item as gone, all pages are
 * rebuilt after a data change. The item list is kept by reference.
 */
package com.renlatec.myvault.views.adapters.Photos;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renlatec.myvault.models.PhotoItem;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.views.activities.Photos.PhotosImageFragment;
import com.renlatec.myvault.views.activities.Photos.PhotosVideoFragment;

import java.util.List;

/**
 * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
 * one of the photo items (image or video).
 */
public class PhotosPagerAdapter extends FragmentStatePagerAdapter {

    private List<VaultListItem> items;

    public PhotosPagerAdapter(FragmentManager fm, List<VaultListItem> items) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // Every item must be a PhotoItem, or this cast throws.
        PhotoEntity photoEntity = ((PhotoItem) items.get(position)).getPhotoEntity();
        PhotoEntity.MediaType mediaType = photoEntity.getMediaType();
        String path = photoEntity.getPath();
        String cipher = photoEntity.getCipherTransformation();
        // A media type matched by neither case returns null.
        switch (mediaType) {
            case IMAGE:
                return PhotosImageFragment.getInstance(path, cipher);
            case VIDEO:
                return PhotosVideoFragment.getInstance(path, cipher);
        }

        return null;
    }

    @Override
    public int getCount() {
        // The list must not be null; its size is read on every call.
        return items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * Always reports items as no longer present, so every page is recreated
     * when the data set changes.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
