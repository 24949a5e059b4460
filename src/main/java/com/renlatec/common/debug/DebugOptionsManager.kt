/*
 * Keeps a process-wide, ordered list of debug options that other code appends to and
 * DebugOptionsActivity reads.
 */
package com.renlatec.common.debug

import com.renlatec.common.util.log.MPRLog

object DebugOptionsManager {

  const val TAG = "DebugOptions"
  private val debugOptionList: MutableList<DebugOption> = mutableListOf()
  val debugOptions: List<DebugOption>
    get() = debugOptionList

  /**
   * Runs once, on first use of the object, so the common entries come before anything added
   * afterwards.
   */
  init {
    // setup common debug options
    CommonDebugOptions.setup()
  }

  fun addDebugOption(debugOption: DebugOption) {
    MPRLog.d(TAG, "addDebugOption() called with: debugOption = $debugOption")
    debugOptionList.add(debugOption)
  }

}
