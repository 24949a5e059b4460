/*
 * Adds thumbnail creation for a PhotoItem to VaultListListener's click callbacks.
 */
package com.renlatec.myvault.listeners;

import com.renlatec.myvault.models.PhotoItem;

public interface PhotoGalleryOnClickListener extends VaultListListener {

    void createThumbnail(PhotoItem photoItem);
}
