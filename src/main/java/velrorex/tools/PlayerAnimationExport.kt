/*
 * Exports a race-gender's skeleton, the animations matching a configured id, and six equipment
 * slots' meshes and textures to a glTF file, with a JSON metadata file beside it. apply feeds the
 * instance's single GltfExporter in a fixed order: first the skeleton, then the animations and the
 * meshes bound to it, then the output. PlayerAnimationImport builds the same directory name and
 * reads both files back.
 */
package velrorex.tools

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import velrorex.dat.DatId
import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
import velrorex.dat.fetchOrDefaultRaceGenderRoot
import velrorex.datresource.getOnlySkeleton
import velrorex.datresource.getSkeletonAnimationsRecursive
import velrorex.datresource.getSkeletonMeshes
import velrorex.datresource.textures
import velrorex.gltf.AnimationExtras
import velrorex.gltf.AnimationExtrasGroup
import velrorex.gltf.GltfExporter
import velrorex.misc.Log
import velrorex.resource.TempFile
import velrorex.resource.WorkspaceManager
import velrorex.resource.fetchOrDefault

class PlayerAnimationExport(val config: PlayerAnimationExportConfig) {
    private val exporter = GltfExporter()
    /**
     * Built from the race's string form and the id's first three characters, so Mithra with "jmp?"
     * gives GltfAnim-Mithra-jmp. An id shorter than three characters makes substring throw.
     */
    private val path = "GltfAnim-" + config.race + "-" + config.animationId.id.substring(0, 3)

    fun apply() {
        val raceGenderRoot = WorkspaceManager.fetchOrDefaultRaceGenderRoot(config.race)
        val skeleton = raceGenderRoot.getOnlySkeleton()
        exporter.addSkeleton(skeleton)

        // An empty animationPath means the race-gender root itself holds the animations.
        val animationDirectory = if (config.animationPath.isEmpty()) {
            raceGenderRoot
        } else {
            WorkspaceManager.fetchOrDefault(config.animationPath)
        }

        val animations = animationDirectory.getSkeletonAnimationsRecursive()
            .filter { it.datId.parameterizedMatch(config.animationId) }
        // Fails before anything is written, so an id matching nothing leaves no empty export.
        if (animations.isEmpty()) {
            throw IllegalStateException("No animations found!")
        }
        Log.info("Found matching animations: " + animations.map { it.datId })
        animations.forEach { exporter.addSkeletonAnimation(skeleton, it) }

        // Face uses faceModelId and the other five slots use itemModelId; each slot's meshes are
        // attached to the same skeleton.
        getModelSlots().forEach { (slot, id) ->
            val item = WorkspaceManager.fetchOrDefault(config.race, slot, id)
            item.textures.forEach { exporter.addTexture(it) }
            item.getSkeletonMeshes().forEach { exporter.addMeshModel(skeleton, it) }
        }

        val outputFile = TempFile.makeFile("$path/${config.animFileName}")
        exporter.output(outputFile)

        val extras = TempFile.makeFile("$path/metadata.json")
        // Stores each animation's id and key-frame duration, which the import decodes and passes
        // to GltfAnimationImporter.
        val animationExtras = AnimationExtrasGroup(animations.map { AnimationExtras(it.datId, it.keyFrameDuration) })
        extras.writeText(Json.encodeToString(animationExtras))

        Log.info("Complete!")
    }

    private fun getModelSlots(): Map<ItemModelSlot, Int> =
        mapOf(
            ItemModelSlot.Face to config.faceModelId,
            ItemModelSlot.Head to config.itemModelId,
            ItemModelSlot.Body to config.itemModelId,
            ItemModelSlot.Hands to config.itemModelId,
            ItemModelSlot.Legs to config.itemModelId,
            ItemModelSlot.Feet to config.itemModelId,
        )
}

fun main() {
    val config = PlayerAnimationExportConfig(
        race = RaceGenderConfig.Mithra,
        itemModelId = 0,
        faceModelId = 0,
        animationPath = "",
        animationId = DatId("jmp?"),
        animFileName = "anim.gltf",
    )
    PlayerAnimationExport(config).apply()
}
