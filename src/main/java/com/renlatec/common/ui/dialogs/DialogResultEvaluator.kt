/*
 * Maps a raw DialogResult to the typed value DialogConditionalFlow emits.
 */
package com.renlatec.common.ui.dialogs

fun interface DialogResultEvaluator<T> {
  fun evaluate(dialogResult: DialogResult): T
}
