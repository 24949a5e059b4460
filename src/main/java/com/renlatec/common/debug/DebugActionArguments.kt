/*
 * Carries the activity that a debug action runs in, so the action can show dialogs from it.
 */
package com.renlatec.common.debug

import androidx.appcompat.app.AppCompatActivity

class DebugActionArguments(var activity: AppCompatActivity) {

}
