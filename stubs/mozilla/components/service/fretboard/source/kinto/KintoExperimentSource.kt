/*
 * Stand-in for mozilla.components.service.fretboard.source.kinto.KintoExperimentSource
 * (android-components service-fretboard), which no registry here serves. The app only builds
 * one; experiments are never fetched from it, so no call leaves the machine.
 */
package mozilla.components.service.fretboard.source.kinto

import mozilla.components.lib.fetch.httpurlconnection.HttpURLConnectionClient
import mozilla.components.service.fretboard.ExperimentSource

/** The Kinto collection that experiments would be synced from. */
class KintoExperimentSource(
    val baseUrl: String,
    val bucketName: String,
    val collectionName: String,
    val client: HttpURLConnectionClient
) : ExperimentSource
