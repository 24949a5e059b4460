/*
 * Single no-argument callback fired when export's done button is pressed.
 */
package com.renlatec.myvault.listeners;

public interface ExportDataClickListener {
  void onDoneBtnClicked();
}
