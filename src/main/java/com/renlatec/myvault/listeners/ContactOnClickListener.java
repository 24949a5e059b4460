/*
 * Callbacks for copying a contact's text and for tapping a VaultField.
 */
package com.renlatec.myvault.listeners;

import com.renlatec.myvault.models.VaultField;

public interface ContactOnClickListener {

  void onCopyBtnClicked(String name, String copyText);

  void onClick(VaultField field);
}
