/*
 * Pairs a VPN connection level with a message; the level is reachable only through getLevel and
 * setLevel.
 */
package com.aldefen.core.models

class VpnStatus(private var level: VpnConnectionLevel, var message: String) {

    enum class VpnConnectionLevel {
        NOT_CONNECTED, CONNECTING, CONNECTED, AUTH_FAILED
    }

    fun getLevel(): VpnConnectionLevel {
        return level
    }

    fun setLevel(level: VpnConnectionLevel) {
        this.level = level
    }
}
