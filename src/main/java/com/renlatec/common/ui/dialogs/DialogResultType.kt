/*
 * Distinguishes a button result from a cancel or notified dismissal.
 */
package com.renlatec.common.ui.dialogs

enum class DialogResultType {
  OK,
  CANCELLED
}
