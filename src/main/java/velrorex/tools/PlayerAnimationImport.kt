/*
 * Reads back the files PlayerAnimationExport writes for the same race and animation id. The glTF
 * file and metadata are converted against the race-gender skeleton into animations. These replace
 * existing animations in a workspace, which is then saved. Every imported animation must find an
 * existing one to replace, or nothing is saved.
 */
package velrorex.tools

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import velrorex.dat.DatId
import velrorex.dat.RaceGenderConfig
import velrorex.dat.fetchOrCreateRaceGenderRoot
import velrorex.dat.replaceRecursive
import velrorex.datresource.getOnlySkeleton
import velrorex.gltf.AnimationExtrasGroup
import velrorex.gltf.GltfAnimationImporter
import velrorex.gltf.GltfImporter
import velrorex.misc.Log
import velrorex.resource.TempFile
import velrorex.resource.WorkspaceManager

class PlayerAnimationImport(val config: PlayerAnimationImportConfig) {
    private val path = "GltfAnim-" + config.race + "-" + config.animationId.id.substring(0, 3)

    fun apply() {
        // Read first because GltfAnimationImporter needs these extras; a missing or malformed file
        // stops the import here.
        val extras = TempFile.makeFile("$path/metadata.json")
            .readLines()
            .joinToString("\n")
            .let { Json.decodeFromString<AnimationExtrasGroup>(it) }

        val raceGenderWorkspace = WorkspaceManager.fetchOrCreateRaceGenderRoot(config.race)
        val raceGenderRoot = raceGenderWorkspace.root
        val skeleton = raceGenderRoot.getOnlySkeleton()

        val animations = TempFile.getFile("$path/${config.animFileName}")
            .let { GltfImporter.get(it) }
            .let { GltfAnimationImporter(it, skeleton, extras).invoke() }

        val animationWorkspace =
            if (config.animationPath.isEmpty()) {
                raceGenderWorkspace
            } else {
                WorkspaceManager.fetchOrCreate(config.animationPath)
            }

        val animationRoot = animationWorkspace.root
        // Returns the animations it could not place. The throw comes before saveAndImport, so any
        // unmatched animation leaves the workspace unsaved.
        val remaining = animationRoot.replaceRecursive(animations)
        if (remaining.isNotEmpty()) {
            throw IllegalStateException("Failed to locate existing animations to replace! $remaining")
        }

        animationWorkspace.saveAndImport()
        Log.info("Complete!")
    }
}

fun main() {
    val config = PlayerAnimationImportConfig(
        race = RaceGenderConfig.Mithra,
        animationPath = "",
        animationId = DatId("jmp?"),
        animFileName = "anim.gltf",
    )
    PlayerAnimationImport(config).apply()
}
