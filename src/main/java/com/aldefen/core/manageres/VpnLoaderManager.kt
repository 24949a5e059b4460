package com.aldefen.core.manageres

import androidx.lifecycle.MutableLiveData
import com.aldefen.core.models.VpnLoader

/**
 * Manages Vpn Loader View
 * this manager works like a helper.
 * Usage : just start using loader livedata in visible view
 * if this view is visible. from any part of code call showLoader
 * and hideLoader.
 */
object VpnLoaderManager {
    val loaderLiveData: MutableLiveData<VpnLoader> = MutableLiveData()

    /**
     * showLoader and notify view that it should change its loader view layout
     * @see VpnLoader
     */
    fun showLoader(msg: String) {
        // One VpnLoader instance is reused and mutated, so observers holding it see the change.
        var data = loaderLiveData.value
        if (data == null) {
            data = VpnLoader()
        }

        data.state = VpnLoader.LoaderState.SHOW
        data.msg = msg

        // Setting value requires the main thread, so showLoader must be called there.
        loaderLiveData.value = data

    }

    /**
     * notify view that it should change its loader view layout
     * @see VpnLoader
     */
    fun hideLoader() {
        var data = loaderLiveData.value
        // Nothing happens if showLoader was never called.
        data?.let { loader ->
            loader.state = VpnLoader.LoaderState.HIDE
            // postValue can be called from any thread and is delivered later on the main thread.
            loaderLiveData.postValue(loader)
        }
    }
}
