/*
 * Stand-in for mozilla.components.service.fretboard.Experiment (android-components
 * service-fretboard), which no registry here serves.
 */
package mozilla.components.service.fretboard

import java.util.zip.CRC32

/**
 * An experiment that runs for the clients whose bucket (0-99, from their client id) lies in
 * [minBucket, maxBucket).
 */
data class Experiment(val id: String, val name: String, val minBucket: Int, val maxBucket: Int) {

    fun isActiveFor(clientId: String): Boolean {
        val crc = CRC32()
        crc.update(clientId.toByteArray())
        val bucket = (crc.value % 100).toInt()
        return bucket >= minBucket && bucket < maxBucket
    }
}
