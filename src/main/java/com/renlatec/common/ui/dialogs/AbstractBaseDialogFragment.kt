package com.renlatec.common.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.createViewModelLazy
import com.renlatec.common.threading.UiHandler

/**
 * This class enhances DialogFragment with some useful features
 */
abstract class AbstractBaseDialogFragment(args: Bundle = Bundle()) : DialogFragment() {
  companion object {
    /**
     * This argument stored the dialog tag [String]. It is needed for result matching.
     */
    const val ARG_DIALOG_TAG = "ARG_DIALOG_TAG"

    /**
     * This argument stored the result's arguments [Bundle] which are returned to the listener or the
     * [ViewModel] by the implementation of this class if the result event is published.
     */
    const val ARG_RESULT_ARGUMENTS = "ARG_RESULT_ARGUMENTS"

    /**
     * This argument stored a boolen value indicating if this [DialogFragment] must run in
     * portrait mode only.
     */
    const val ARG_FORCE_PORTRAIT = "ARG_FORCE_PORTRAIT"

    private const val TAG = "AbstractBaseDialogFragment"
  }

  // PRIVATE STATE VARIABLES
  /**
   * The dialog listener provided by the parent component.
   */
  protected var listener: RenlaTecDialogListener = DummyDialogListener

  /**
   * The activity-scoped [RenlaTecDialogViewModel] instance for this [DialogFragment].
   */
  private val viewModelLazy =
      createViewModelLazy(
          RenlaTecDialogViewModel::class,
          { requireActivity().viewModelStore },
          { requireActivity().defaultViewModelProviderFactory })

  /**
   * Holds the activity orientation from before portrait was forced, so onDismiss can restore it.
   * It is not saved in state, so after recreation it is -1 again.
   */
  private var previousRequestedOrientation = -1

  protected val viewModel: RenlaTecDialogViewModel by viewModelLazy

  /**
   * Kept in the arguments rather than a field so it survives fragment recreation. It must be set
   * before attach to take effect.
   */
  var forcePortrait: Boolean
    get() = requireArguments().getBoolean(ARG_FORCE_PORTRAIT)
    set(value) = requireArguments().putBoolean(ARG_FORCE_PORTRAIT, value)

  init {
    // Arguments are assigned at construction so requireArguments() in the setters never throws,
    // even before the dialog is shown.
    arguments = args
  }

  /**
   * This method sets extra result arguments that will be used upon dialog result.
   *
   * @param resultArgs The [Bundle] instance containing the optional arguments that will be
   * available to this [DialogFragment]'s results.
   */
  fun setResultArgs(resultArgs: Bundle) {
    // Replaces any bundle set earlier. Its keys are merged into every result and cancel payload.
    requireArguments().putBundle(ARG_RESULT_ARGUMENTS, resultArgs)
  }

  /**
   * This method sets a custom dialog tag.
   *
   * @param tag The [String] containing the dialog tag.
   */
  fun setDialogTag(tag: String) {
    requireArguments().putString(ARG_DIALOG_TAG, tag)
  }

  /**
   * This method returns the dialog tag from the arguments.
   *
   * @return The dialog tag as [String].
   */
  fun getDialogTagArgument(): String {
    // Falls back to an empty tag, so the show overloads then register the fragment under "".
    return requireArguments().getString(ARG_DIALOG_TAG) ?: ""
  }

  /**
   * This method opens the dialog using the internal tag.
   *
   * @param transaction The [FragmentTransaction] instance.
   */
  fun show(transaction: FragmentTransaction) {
    // The fragment tag becomes the dialog tag, which is what results report through tag.
    this.show(transaction, getDialogTagArgument())
  }

  /**
   * This method opens the dialog using the internal tag.
   *
   * @param manager The [FragmentManager] instance.
   */
  fun show(manager: FragmentManager) {
    this.show(manager, getDialogTagArgument())
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)

    try {
      // If the cast fails, the current listener (initially DummyDialogListener) is kept, so later
      // callbacks do nothing.
      listener = context as RenlaTecDialogListener
    } catch (e: ClassCastException) {
      Log.w(
          TAG,
          "${context.javaClass} does not implement RenlaTecDialogListener - listener is not set"
      )
    }

    // Enforce portrait orientation
    if (forcePortrait) {
      val activity = requireActivity()
      // Save before overriding. Reading it afterwards would return portrait.
      previousRequestedOrientation = activity.requestedOrientation
      activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
  }

  /**
   * Used to reset the screen orientation if needed.
   *
   * @param dialog the reference to the [DialogInterface] that was dismissed.
   */
  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)

    // Read from the arguments again, so this restores only if the flag still matches its value at
    // attach time.
    if (forcePortrait) {
      val activity = requireActivity()
      activity.requestedOrientation = previousRequestedOrientation
    }
  }

  override fun onCancel(dialog: DialogInterface) {
    // Call super
    super.onCancel(dialog)

    // Notify about the dialog cancelled
    returnDialogCancelled()
  }

  /**
   * This convenience method can be used in implementing classes if someone wants to close the
   * dialog and notify listeners about it.
   */
  protected fun dismissAndNotifyListener() {
    // dismiss() does not trigger onCancel, so the cancel is reported explicitly, once.
    dismiss()
    returnDialogCancelled()
  }

  /**
   * This method handles the dialog result. Implementations dismiss the dialog and notify the
   * result LiveData's [ViewModel] (and possibly the listener). Default behavior allows for
   * optional data, but subclasses can override and declare other results.
   *
   * @param buttonIndex The [Int] value of the button clicked by user. Used for switch
   * logic where possible.
   * @param extraData The optional [Bundle] containing the dialog result data.
   */
  protected open fun returnDialogResult(buttonIndex: Int, extraData: Bundle = Bundle()) {
    // Add extra result arguments
    addResultArguments(extraData)

    // Dismiss first
    dismiss()

    // Return the result through the LiveData
    val tag = tag ?: ""
    // Reported as OK whatever the button. The index tells buttons apart.
    viewModel.postDialogResult(
        DialogResult(tag, DialogResultType.OK, buttonIndex, extraData)
    )

    // Notify the listener if set
    val dialogTag = tag
    // Posted, so the listener runs after dismissal has started. It receives extraData with the
    // result arguments already merged in.
    UiHandler.get().post {
      listener?.run { onDialogResult(dialogTag, buttonIndex, extraData) }
    }
  }

  /**
   * This method handles the scenario where the dialog is cancelled. Implementations will notify
   * the dialog result [ViewModel] and the listener.
   *
   * @param extraData The optional [Bundle] containing the dialog result data.
   */
  protected open fun returnDialogCancelled(extraData: Bundle = Bundle()) {
    // Add extra result arguments
    addResultArguments(extraData)

    val tag = tag ?: ""
    // This result carries no extraData. Only the listener receives it.
    viewModel.postDialogResult(DialogResult(tag, DialogResultType.CANCELLED))

    // Notify the listener if set
    val dialogTag = tag
    UiHandler.get().post { listener?.run { onDialogCancel(dialogTag, extraData) } }
  }

  private fun addResultArguments(target: Bundle) {
    val resultArgs = requireArguments().getBundle(ARG_RESULT_ARGUMENTS) ?: Bundle()
    // putAll overwrites, so result arguments win. For example, extraData {a=1} with result args
    // {a=2} gives a=2.
    target.putAll(resultArgs)
  }

  protected fun returnDialogResult(buttonIndex: Int) {
    return returnDialogResult(buttonIndex, Bundle())
  }
}
