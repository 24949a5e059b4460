/*
 * Callback delivering imported albums in insertion order, keyed by Long values.
 */
package com.renlatec.myvault.listeners;

import com.renlatec.myvault.models.Album;

import java.util.LinkedHashMap;

public interface ImportPhoneAlbumsListener {
  void onImportSuccess(LinkedHashMap<Long, Album> photoEntities);
}
