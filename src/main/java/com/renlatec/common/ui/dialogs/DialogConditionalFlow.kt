/*
 * Opens a dialog built by a factory under a fixed tag and turns its results into typed events.
 * getEvent observes the dialogResult of the activity-scoped RenlaTecDialogViewModel, keeps only
 * results whose tag matches dialogTag, maps them through resultEvaluator and posts them to
 * flowResult. Each getEvent call registers another observer on the activity.
 */
package com.renlatec.common.ui.dialogs

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renlatec.common.arch.Event
import com.renlatec.common.ui.FragmentFactory
import com.renlatec.common.util.RenlaTecUiUtils

private const val TAG = "DialogConditionalFlow"

open class DialogConditionalFlow<T>(
    dialogFactory: FragmentFactory<out AbstractBaseDialogFragment>,
    internal val dialogTag: String,
    internal val resultEvaluator: DialogResultEvaluator<T>,
    private val activity: FragmentActivity
) {
  private val dialogFactory = dialogFactory as FragmentFactory<AbstractBaseDialogFragment>
  /**
   * Starts with an empty Event, so observers receive a value before any dialog result arrives.
   */
  internal val flowResult = MutableLiveData<Event<T>>(Event())

  fun getEvent(): LiveData<Event<T>> {
    val model = ViewModelProviders.of(activity).get(RenlaTecDialogViewModel::class.java)
    model.dialogResult
        .observe(activity, Observer {
          Log.d(TAG, "getEvent: $it")
          it.handle { it2 ->
            if (dialogTag == it2.dialogTag) {
              // postValue hands the evaluated result to the main thread asynchronously.
              flowResult.postValue(Event(resultEvaluator.evaluate(it2)))
            }
          }
        })

    return flowResult
  }

  @androidx.annotation.CallSuper
  open fun show(args: Bundle = Bundle()) {
    // Create
    val dialog = dialogFactory.create(args)

    // Show
    RenlaTecUiUtils.showDialogWithTransition(activity, dialog, dialogTag)
  }
}
