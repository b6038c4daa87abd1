/*
 * Reads the glTF under output/Gltf-<race>-<slot>-<version>/ for one item model, converts it on the
 * way in, and writes its meshes, textures and, if configured, skeleton into the item model's
 * workspace, which is then saved and imported. The folder name is built the same way the exporter
 * builds it.
 */
package velrorex.tools

import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
import velrorex.file.FileConversionHelper
import velrorex.file.FileConversionOptions
import velrorex.gltf.GltfImporter
import velrorex.misc.Log
import velrorex.resource.TempFile
import velrorex.resource.WorkspaceManager
import velrorex.resource.fetchOrCreate

/** Imports output/Gltf-<race>-<slot>-<version>/<file name> (as [ItemModelGltfExporter] writes it) into the item model's DAT. */
class ItemModelGltfImporter(
    val raceGenderConfig: RaceGenderConfig,
    val itemModelSlot: ItemModelSlot,
    val version: String,
    val config: ModelGltfImporterConfig = ModelGltfImporterConfig()
) {
    fun apply() {
        // fetchOrCreate, not fetchOrDefault, because the import needs a workspace to write into.
        // The version is a decimal string, so a hex id such as "1A" throws NumberFormatException
        // here.
        val workspace = WorkspaceManager.fetchOrCreate(raceGenderConfig, itemModelSlot, version.toInt())

        val inputFile = TempFile.getFile("Gltf-$raceGenderConfig-$itemModelSlot-$version/${config.modelFileName}")
        // The import-animations flag goes to the conversion step, which runs before GltfImporter
        // reads the file.
        val gltfFile = FileConversionHelper.convertOnImport(inputFile, FileConversionOptions(config.importAnimations))

        ModelGltfImporter(workspace.root, GltfImporter.get(gltfFile), config).import()
        // Runs only after import() has changed workspace.root; if it ran earlier, the unchanged
        // DAT would be saved.
        workspace.saveAndImport()

        Log.info("Complete!")
    }
}
