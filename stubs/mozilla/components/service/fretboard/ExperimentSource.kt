/*
 * Stand-in for mozilla.components.service.fretboard.ExperimentSource (android-components
 * service-fretboard), which no registry here serves.
 */
package mozilla.components.service.fretboard

/** Where experiments come from; the app only loads them from storage, never from a source. */
interface ExperimentSource
