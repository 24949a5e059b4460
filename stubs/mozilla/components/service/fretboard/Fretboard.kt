/*
 * Stand-in for mozilla.components.service.fretboard.Fretboard (android-components
 * service-fretboard), which no registry here serves. Only the members the app calls.
 */
package mozilla.components.service.fretboard

import android.content.Context

/** Loads the stored experiments and tells which of them are active for this client. */
class Fretboard(
    private val source: ExperimentSource,
    private val storage: ExperimentStorage,
    private val valuesProvider: ValuesProvider = ValuesProvider()
) {
    @Volatile
    private var experiments: List<Experiment> = emptyList()

    /** Reads the experiments kept in storage (no network). */
    fun loadExperiments() {
        experiments = storage.retrieve()
    }

    fun getActiveExperiments(context: Context): List<Experiment> {
        val clientId = valuesProvider.getClientId(context)
        return experiments.filter { it.isActiveFor(clientId) }
    }
}
