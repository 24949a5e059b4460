/*
 * Hands out servers one at a time from the queue built by GetServersPingTimeTask, so a caller can
 * retry with the next candidate after a failure. init sets the server list and drops any queue or
 * ping in flight. The first findOptimalServer call starts one background ping, and each later call
 * polls one more server until the queue is empty. Shared state is guarded by the object lock.
 */
package com.aldefen.core.manageres

import com.aldefen.core.models.VpnIPGeoInfo
import com.aldefen.core.models.VpnServerDetails
import com.aldefen.core.tasks.GetServersPingTimeTask
import com.aldefen.core.tasks.VpnFutureTask
import java.util.PriorityQueue
import java.util.concurrent.Executors

object FindOptimalServerRetryHandler {
    private var serverList: ArrayList<VpnServerDetails>? = null
    private var vpnGeoLocation: VpnIPGeoInfo? = null
    private var serverListSortedByPing: PriorityQueue<VpnServerDetails>? = null
    private var getServersPingTask: VpnFutureTask? = null
    /**
     * Incremented by init, cancelPingTask and each new ping. A callback applies its result only if
     * the value it captured still matches; for example, a ping started at 2 is ignored after a
     * cancel moves this to 3.
     */
    private var pingGeneration = 0

    var listener: FindOptimalServerRetryListener? = null

    @Synchronized
    fun init(serverList: ArrayList<VpnServerDetails>?, vpnGeoLocation: VpnIPGeoInfo?) {
        this.vpnGeoLocation = vpnGeoLocation
        this.serverList = serverList
        // Dropping the old queue and ping makes the next findOptimalServer ping the new list.
        serverListSortedByPing = null
        getServersPingTask?.cancelTask()
        getServersPingTask = null
        pingGeneration++
    }

    @Synchronized
    fun findOptimalServer(listener: FindOptimalServerRetryListener) {
        // Stored before any early return, so a ping already running reports to the most recent
        // caller.
        this.listener = listener

        if (serverList == null || serverList?.isEmpty() == true) {
            noOptimalServerFound()
            return
        }

        if (serverListSortedByPing == null) {
            // A ping is already in flight, and its callback will serve this request.
            if (getServersPingTask != null) return
            val generation = ++pingGeneration
            getServersPingTask = VpnFutureTask(GetServersPingTimeTask(serverList, vpnGeoLocation) {
                // The callback runs on a pool thread, so it takes the same lock as the
                // @Synchronized methods.
                synchronized(FindOptimalServerRetryHandler) {
                    if (generation == pingGeneration) {
                        getServersPingTask = null
                        serverListSortedByPing = it
                        pollOptimalServerAndNotifyListener()
                    }
                }
            })
            Executors.newCachedThreadPool().execute(getServersPingTask)
            return
        }

        if (serverListSortedByPing?.isEmpty() == false) {
            pollOptimalServerAndNotifyListener()
        } else {
            noOptimalServerFound()
        }
    }

    @Synchronized
    fun cancelPingTask() {
        getServersPingTask?.cancelTask()
        getServersPingTask = null
        pingGeneration++
    }

    private fun noOptimalServerFound() {
        // Clearing the queue means the next findOptimalServer call pings the list again.
        serverListSortedByPing = null
        listener?.noOptimalServerFound()
    }

    internal fun pollOptimalServerAndNotifyListener() {
        if (serverListSortedByPing == null || serverListSortedByPing?.isEmpty() == true) {
            listener?.noOptimalServerFound()
            return
        }
        val server = serverListSortedByPing?.poll()
        listener?.let {
            it.successfullyFindOptimalServer(server!!)
        }
    }

    interface FindOptimalServerRetryListener {
        fun successfullyFindOptimalServer(optimalServer: VpnServerDetails)
        fun noOptimalServerFound()
    }
}
