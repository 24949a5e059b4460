/*
 * Callback delivering the imported PhotoEntity objects after a successful import.
 */
package com.renlatec.myvault.listeners;

import com.renlatec.myvault.roomDB.Entity.PhotoEntity;

import java.util.ArrayList;

public interface ImportGalleryListener {
  void onImportSuccess(ArrayList<PhotoEntity> photoEntities);
}
