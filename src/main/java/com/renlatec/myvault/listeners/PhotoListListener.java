/*
 * Adds thumbnail decryption for a PhotoItem to VaultListListener's click callbacks.
 */
package com.renlatec.myvault.listeners;

import com.renlatec.myvault.models.PhotoItem;

public interface PhotoListListener extends VaultListListener {

    void decryptThumbnail(PhotoItem photoItem);
}
