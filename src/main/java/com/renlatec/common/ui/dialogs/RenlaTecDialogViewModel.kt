/*
 * Publishes a dialog's outcome through LiveData: postDialogResult wraps each result in a new
 * Event, and observers read it through the read-only dialogResult.
 */
package com.renlatec.common.ui.dialogs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renlatec.common.arch.Event

class RenlaTecDialogViewModel() : ViewModel() {
    val dialogResult: LiveData<Event<DialogResult>>
        get() {
            return mutableDialogResult
        }
    /**
     * Starts holding an empty Event rather than null, so new observers receive a value before any
     * result is posted.
     */
    private val mutableDialogResult: MutableLiveData<Event<DialogResult>> = MutableLiveData(Event())
    fun postDialogResult(newResult: DialogResult) {
        // postValue may be called from any thread; if several posts happen before the main thread
        // runs, only the last is delivered.
        mutableDialogResult.postValue(Event(newResult))
    }
}
