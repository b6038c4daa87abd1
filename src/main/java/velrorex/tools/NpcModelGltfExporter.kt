/*
 * Exports an NPC model to a glTF file in temporary storage. The id is resolved to a model number
 * and mapped to a file table index, and the workspace root is both the skeleton source and the
 * mesh source.
 */
package velrorex.tools

import velrorex.dat.NpcTable
import velrorex.dat.RomPath
import velrorex.misc.Log
import velrorex.resource.TempFile
import velrorex.resource.WorkspaceManager

class NpcModelGltfExporter(
  val id: String,
  val config: ModelGltfExporterConfig,
) {
  fun apply() {
    val npcModelId = lookup(id)
    val fileTableIndex = NpcTable.getNpcModelIndex(npcModelId)
    val workspaceRoot = WorkspaceManager.fetchOrDefault(fileTableIndex)

    // The folder name uses the model number in lowercase hex, the same layout the importer reads
    // from.
    val outputFilePath = TempFile.makeFile("Gltf-NPC-${npcModelId.toString(16)}/${config.modelFileName}")

    ModelGltfExporter(
      skeletonDirectory = workspaceRoot,
      meshDirectory = workspaceRoot,
      referenceMeshes = emptyList(),
      config = config
    ).export(outputFilePath)

    Log.info("Complete!")
  }

  companion object {

    /**
     * A hex id parses directly, so "1F" gives 31. Otherwise the id is read as a ROM path and
     * reverse-looked-up, and only that route writes the debug log.
     */
    fun lookup(id: String): Int = id.toIntOrNull(16)
      ?: RomPath.fromString(id)
        .let { NpcTable.reverseLookUp(it) }
        .also { Log.debug("Resolved $id to NPC Model ${it.toString(16)}") }

  }
}
