/*
 * Builds one glTF output from a skeleton directory, a main mesh directory and any number of
 * reference mesh directories. export collects the joints that every mesh references and optionally
 * flips the skeleton's Y. It then adds the skeleton, then each directory's textures and meshes,
 * then animations, and writes the file. The single GltfExporter field holds all of this across
 * calls, and every mesh and animation is added against the same skeleton object.
 */
package velrorex.tools

import java.io.File

import velrorex.dat.Directory
import velrorex.dat.Skeleton
import velrorex.dat.SkeletonMesh
import velrorex.datresource.SkeletonMeshInstructions
import velrorex.datresource.TextureName
import velrorex.datresource.getCombinedSkeletonAnimations
import velrorex.datresource.getOnlySkeleton
import velrorex.datresource.getReferencedJoints
import velrorex.datresource.getSkeletonMeshesRecursive
import velrorex.datresource.texturesRecursive
import velrorex.datresource.flipY
import velrorex.gltf.GltfExporter
import velrorex.gltf.MaterialConfig
import velrorex.misc.Log

class ModelGltfExporter(
    val skeletonDirectory: Directory,
    val meshDirectory: Directory,
    val referenceMeshes: List<Directory>,
    val config: ModelGltfExporterConfig = ModelGltfExporterConfig()
) {

    private val gltfExporter = GltfExporter()

    fun export(outputFile: File) {

        // Reference meshes are included here so the joint set covers every mesh that gets
        // exported, not just the main one.
        val allMeshes = (referenceMeshes + meshDirectory).flatMap { it.getSkeletonMeshesRecursive() }
        val meshJoints = allMeshes.flatMap { getReferencedJoints(it) }.toSet()

        val skeleton = skeletonDirectory.getOnlySkeleton()

        // Flipping happens before the skeleton is added, so the meshes and animations added later
        // use the same flipped skeleton.
        if (config.flipY) skeleton.flipY()

        // Restrict the exported skeleton to joints that the meshes actually use
        val filter = if (config.filterJoints) skeleton.getReferencedJoints(meshJoints) else null
        gltfExporter.addSkeleton(skeleton, filter)

        // The main directory is added with referenceOnly false, and each reference directory is
        // added with true.
        addMesh(skeleton, meshDirectory, false)
        referenceMeshes.forEach { addMesh(skeleton, it, true) }

        if (config.includeAnimations) {
            skeletonDirectory.getCombinedSkeletonAnimations().forEach {
                gltfExporter.addSkeletonAnimation(skeleton, it)
            }
        }

        gltfExporter.output(outputFile)
    }

    /**
     * Adds only the textures that this directory's mesh instructions name, then adds each mesh.
     * Textures therefore go in before the meshes from the same directory.
     */
    private fun addMesh(skeleton: Skeleton, meshDirectory: Directory, referenceOnly: Boolean) {
        val skeletonMeshes = meshDirectory.getSkeletonMeshesRecursive()

        val referencedTextures = getReferencedTextures(skeletonMeshes).toSet()
        val textures = meshDirectory
            .texturesRecursive
            .filter { referencedTextures.contains(it.header.name) }

        // This one fixed roughness value is shared by every texture added from this directory.
        val materialConfig = MaterialConfig(roughnessFactor = 0.27058825f)

        textures.forEach { gltfExporter.addTexture(it, materialConfig = materialConfig) }

        skeletonMeshes.forEach {
            gltfExporter.addMeshModel(skeleton, it, referenceOnly)

            Log.debug("Vertex counts: ${it.vertexCountSection.singleJointedVertices}, ${it.vertexCountSection.doubleJointedVertices}")
        }
    }

    /**
     * Keeps names only from TextureInstruction entries, and distinct drops repeats. Meshes without
     * such instructions yield an empty list, so no textures get added.
     */
    private fun getReferencedTextures(skeletonMeshes: List<SkeletonMesh>): List<TextureName> {
        return skeletonMeshes.flatMap { it.instructions }
            .filterIsInstance<SkeletonMeshInstructions.TextureInstruction>()
            .map { it.textureName }
            .distinct()
    }
}
