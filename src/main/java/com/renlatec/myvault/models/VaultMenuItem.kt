/*
 * Mutable pair of icon and text resource IDs for one menu entry.
 */
package com.renlatec.myvault.models

class VaultMenuItem(var iconResID: Int,
                      var textResID: Int) {
}
