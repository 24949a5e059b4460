/*
 * Callbacks for deleting at an adapter position, text edits, and keyboard done.
 */
package com.renlatec.myvault.listeners;

public interface VaultItemClickListener {

  void onDeleteBtnClicked(int adapterPosition);

  void afterTextChanged();

  void onKeyboardActionDone();
}
