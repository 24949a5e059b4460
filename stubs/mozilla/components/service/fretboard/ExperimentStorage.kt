/*
 * Stand-in for mozilla.components.service.fretboard.ExperimentStorage (android-components
 * service-fretboard), which no registry here serves.
 */
package mozilla.components.service.fretboard

/** Keeps the experiments between runs. */
interface ExperimentStorage {
    fun retrieve(): List<Experiment>
}
