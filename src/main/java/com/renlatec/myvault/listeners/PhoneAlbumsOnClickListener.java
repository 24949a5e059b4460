/*
 * Single callback receiving the Album that the user clicked.
 */
package com.renlatec.myvault.listeners;

import com.renlatec.myvault.models.Album;

public interface PhoneAlbumsOnClickListener {

  void onClick(Album album);
}
