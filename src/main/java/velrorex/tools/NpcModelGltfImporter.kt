/*
 * Imports an edited glTF file back into an NPC model's workspace. It resolves the id the same way
 * the exporter does and reads from the same temporary path layout. It replaces the skeleton meshes
 * and, if asked, the animations, then saves the workspace.
 */
package velrorex.tools

import velrorex.dat.NpcTable
import velrorex.dat.SectionType
import velrorex.dat.deleteRecursive
import velrorex.dat.replaceRecursive
import velrorex.datresource.getOnlySkeleton
import velrorex.datresource.getSkeletonAnimationsRecursive
import velrorex.file.FileConversionHelper
import velrorex.file.FileConversionOptions
import velrorex.gltf.AnimationExtras
import velrorex.gltf.AnimationExtrasGroup
import velrorex.gltf.GltfAnimationImporter
import velrorex.gltf.GltfImporter
import velrorex.math.Quaternion
import velrorex.misc.Log
import velrorex.resource.TempFile
import velrorex.resource.WorkspaceManager

class NpcModelGltfImporter(val id: String, val config: ModelGltfImporterConfig = ModelGltfImporterConfig()) {
  fun apply() {
    val npcModelId = NpcModelGltfExporter.lookup(id)
    val fileTableIndex = NpcTable.getNpcModelIndex(npcModelId)
    val workspace = WorkspaceManager.fetchOrCreate(fileTableIndex)

    val root = workspace.root

    // Existing skeleton-mesh sections are removed before the glTF data is imported into the root.
    root.deleteRecursive(SectionType.S2A_SkeletonMesh)

    root.apply {
      // With the default config and id 1F, this reads Gltf-NPC-1f/model.gltf.
      val inputFile = TempFile.getFile("Gltf-NPC-${npcModelId.toString(16)}/${config.modelFileName}")
      val gltfFile = FileConversionHelper.convertOnImport(inputFile, FileConversionOptions(config.importAnimations))

      val gltfData = GltfImporter.get(gltfFile)
      ModelGltfImporter(this, gltfData).import()

      // With importAnimations off, the existing animations are left as they are.
      if (config.importAnimations) {
        val skeleton = root.getOnlySkeleton()

        // The datId and key frame duration of each existing animation are passed to the animation
        // importer along with the glTF data.
        val animations = root.getSkeletonAnimationsRecursive()
          .map { AnimationExtras(it.datId, it.keyFrameDuration) }
          .let { GltfAnimationImporter(gltfData, skeleton, AnimationExtrasGroup(it)) }
          .invoke()
          .also {
            check(it.isNotEmpty()) { "Import Animations was selected, but no animations were found." }
          }
          .onEach { animation ->
            // Reset the rotation of every key frame of joint 0
            animation.jointKeyFrames[0]?.keyFrames?.forEach { keyFrame ->
              keyFrame.rotation = Quaternion()
            }
          }

        // replaceRecursive returns the animations it could not place, and any such failure throws
        // here, before saveAndImport runs.
        val failedAnimations = root.replaceRecursive(animations)
        check(failedAnimations.isEmpty()) {
          "Failed to locate existing animations to replace! $failedAnimations"
        }
      }
    }

    workspace.saveAndImport()

    Log.info("Complete!")
  }
}
