/*
 * Callbacks for copying a password along with its title, and for revealing it.
 */
package com.renlatec.myvault.listeners;

public interface PasswordListener {

  void onCopyBtnClicked(String password, String title);

  void onRevealPassword();
}
