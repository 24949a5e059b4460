package com.aldefen.core.models

/**
 * class that we use to notify view that contains Vpn Loader View layout
 * attributes :
 * [state] : if you need to show loader set it [LoaderState.SHOW]. if you need to
 * hide call it [LoaderState.HIDE]
 * [msg] : Message that indicates what is loading
 * for example "CHECKING IP.."
 */
class VpnLoader {

    /**
     * Both fields are mutable because VpnLoaderManager changes one shared instance and posts it
     * again. The defaults are NONE and an empty message.
     */
    var state: LoaderState = LoaderState.NONE
    var msg: String = ""

    enum class LoaderState {
        /**
         * default state
         */
        NONE,
        /**
         * showLoader view
         */
        SHOW,
        /**
         * hideLoader view
         */
        HIDE,

        /**
         * cancelLoader
         */

        CANCEL
    }

}
