/*
 * Describes one debug option entry: its kind, an optional preference or action, and a display
 * title. Each factory method fills only the field its kind needs and leaves the others null.
 * DebugOptionsActivity then picks a view for the entry from its type.
 */
package com.renlatec.common.debug

import com.f2prateek.rx.preferences2.Preference
import com.renlatec.common.arch.ArgumentRunnable
import com.renlatec.common.resource.StringModel

/**
 * class to support configuring debug options
 */

class DebugOption internal constructor(
  var type: Type = Type.ACTION,
  var preference: Preference<*>? = null,
  var action: ArgumentRunnable<DebugActionArguments>? = null,
  var displayTitle: StringModel = StringModel("")
) {

  enum class Type {
    ACTION, BOOLEAN, STRING, HEADER
  }

  /**
   * Used in debug logs. A missing preference or action prints as "null" here.
   */
  override fun toString(): String {
    return "${type.toString()} ${preference?.key()} ${action.toString()} ${displayTitle.toString()}"
  }

  companion object {

    @JvmStatic
    fun createAction(action: ArgumentRunnable<DebugActionArguments>, title: StringModel) =
      DebugOption(Type.ACTION, action = action, displayTitle = title)

    @JvmStatic
    fun createBoolean(preference: Preference<Boolean>, title: StringModel) =
      DebugOption(Type.BOOLEAN, preference = preference, displayTitle = title)

    @JvmStatic
    fun createString(preference: Preference<String>, title: StringModel) =
      DebugOption(Type.STRING, preference = preference, displayTitle = title)

    /**
     * Headers carry only a title, so preference and action stay null.
     */
    @JvmStatic
    fun createHeader(title: StringModel) =
      DebugOption(Type.HEADER, displayTitle = title)
  }

}
