/*
 * Shared intent extra key, set to true when the app is relaunched from its root.
 */
package com.renlatec.common.util

object IntentExtras {
	const val EXTRA_NO_DELAY = "EXTRA_NO_DELAY"
}
