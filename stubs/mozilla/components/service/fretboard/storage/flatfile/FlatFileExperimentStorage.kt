/*
 * Stand-in for mozilla.components.service.fretboard.storage.flatfile.FlatFileExperimentStorage
 * (android-components service-fretboard), which no registry here serves.
 */
package mozilla.components.service.fretboard.storage.flatfile

import mozilla.components.service.fretboard.Experiment
import mozilla.components.service.fretboard.ExperimentStorage
import org.json.JSONObject
import java.io.File

/**
 * Experiments kept in a JSON file:
 * {"experiments":[{"id":..,"name":..,"match":{"buckets":{"min":0,"max":50}}}]}.
 * A missing file holds no experiments.
 */
class FlatFileExperimentStorage(private val file: File) : ExperimentStorage {

    override fun retrieve(): List<Experiment> {
        if (!file.exists()) return emptyList()
        val array = JSONObject(file.readText()).optJSONArray("experiments") ?: return emptyList()
        return (0 until array.length()).map { i ->
            val item = array.getJSONObject(i)
            val buckets = item.optJSONObject("match")?.optJSONObject("buckets")
            Experiment(item.getString("id"), item.optString("name", item.getString("id")),
                buckets?.optInt("min", 0) ?: 0, buckets?.optInt("max", 100) ?: 100)
        }
    }
}
