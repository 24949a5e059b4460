/*
 * Click and long-click callbacks carrying the VaultListItem and its list position.
 */
package com.renlatec.myvault.listeners;

import com.renlatec.myvault.models.VaultListItem;

public interface VaultListListener {

  void onClick(VaultListItem vaultListItem, int position);

  void onLongClick(VaultListItem vaultListItem, int position);
}
