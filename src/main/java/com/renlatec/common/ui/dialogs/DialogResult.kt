/*
 * Holds one dialog outcome; cancellations keep button index 0 and null extras.
 */
package com.renlatec.common.ui.dialogs

import android.os.Bundle

data class DialogResult
@JvmOverloads constructor(
    val dialogTag: String,
    val type: DialogResultType,
    val buttonIndex: Int = 0,
    val extraData: Bundle? = null
)
