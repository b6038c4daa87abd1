package velrorex.tools

import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
import velrorex.dat.fetchOrDefaultRaceGenderRoot
import velrorex.misc.Log
import velrorex.resource.TempFile
import velrorex.resource.WorkspaceManager
import velrorex.resource.fetchOrDefault

/**
 * Exports the race's item model [version] (decimal model id) of [itemModelSlot] with the race's skeleton and
 * animations to output/Gltf-<race>-<slot>-<version>/<file name>. With [ModelGltfExporterConfig.referenceSlots],
 * model 0 of the race's other body slots (Face to Feet) goes along for reference.
 */
class ItemModelGltfExporter(
    val raceGenderConfig: RaceGenderConfig,
    val itemModelSlot: ItemModelSlot,
    val version: String,
    val config: ModelGltfExporterConfig = ModelGltfExporterConfig()
) {
    fun apply() {
        val skeletonDirectory = WorkspaceManager.fetchOrDefaultRaceGenderRoot(raceGenderConfig)
        // [version] is read as a decimal integer, so a non-numeric string throws here.
        val meshDirectory = WorkspaceManager.fetchOrDefault(raceGenderConfig, itemModelSlot, version.toInt())

        val referenceMeshes = if (config.referenceSlots) {
            // The exported slot is filtered out so it is not written a second time as a reference.
            // Each reference always uses model 0 of its slot.
            referenceSlots.filter { it != itemModelSlot }.map { WorkspaceManager.fetchOrDefault(raceGenderConfig, it, 0) }
        } else {
            emptyList()
        }

        // ItemModelGltfImporter reads from this same relative path, so the two formats must stay
        // in step.
        val outputFile = TempFile.makeFile("Gltf-$raceGenderConfig-$itemModelSlot-$version/${config.modelFileName}")
        ModelGltfExporter(skeletonDirectory, meshDirectory, referenceMeshes, config).export(outputFile)

        Log.info("Complete!")
    }

    /**
     * Read only inside [apply], after construction, so declaring it below the method is fine.
     */
    private val referenceSlots = listOf(
        ItemModelSlot.Face, ItemModelSlot.Head, ItemModelSlot.Body, ItemModelSlot.Hands, ItemModelSlot.Legs, ItemModelSlot.Feet
    )
}
