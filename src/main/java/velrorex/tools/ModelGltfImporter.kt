/*
 * Puts a parsed glTF into an existing DAT directory in three steps. First, an optional skeleton
 * swap keeps the old skeleton's id, joint references and bounding boxes but takes the glTF's
 * joints. Second, every skeleton mesh is rebuilt from the glTF's primitives that are not
 * reference-only. Third, the textures named by those primitives' materials are refreshed. The mesh
 * directory is looked up before the old meshes are deleted. A texture that already exists is
 * changed in place, a missing one is added, and one with no image file is left alone with a
 * warning.
 */
package velrorex.tools

import velrorex.dat.DatId
import velrorex.dat.Directory
import velrorex.dat.SectionType
import velrorex.dat.Skeleton
import velrorex.dat.Texture
import velrorex.dat.addChild
import velrorex.dat.deleteRecursive
import velrorex.dat.getChildrenRecursive
import velrorex.dat.replaceRecursive
import velrorex.datresource.getOnlySkeleton
import velrorex.datresource.getSkeletonMeshDirectory
import velrorex.gltf.GltfData
import velrorex.gltf.GltfSkeletonImporter
import velrorex.gltf.GltfSkeletonMeshEntry
import velrorex.gltf.GltfToSkeletonMeshConfig
import velrorex.gltf.GltfToSkeletonMeshConverter
import velrorex.gltf.resolveEmbeddedTexture
import velrorex.gltf.resolveTextureFile
import velrorex.misc.Log
import velrorex.resource.TextureIO

/**
 * Replaces the skeleton meshes of [directory] with the glTF's meshes (those not exported for reference only), one
 * skeleton mesh per id and occlusion type, and the textures they name with the image files beside the glTF (or, for a
 * GLB, its embedded images). New meshes and textures go where the old meshes were (see [getSkeletonMeshDirectory]).
 */
class ModelGltfImporter(
    val directory: Directory,
    val gltfData: GltfData,
    val config: ModelGltfImporterConfig = ModelGltfImporterConfig()
) {
    fun import() {
        if (config.importSkeleton) {
            val skeleton = directory.getOnlySkeleton()
            val joints = GltfSkeletonImporter.getJoints(gltfData.model)
            // Only the joints come from the glTF; every other skeleton field is copied from the
            // old one.
            directory.replaceRecursive(listOf(
                Skeleton(skeleton.datId, joints, skeleton.jointReferences, skeleton.boundingBoxes, skeleton.boundingBoxesRaw)
            ))
        }

        // Primitives that share a dat id and occlusion type become one skeleton mesh. For example,
        // two glTF meshes that carry the same id and occlusion 2 give a single mesh holding all
        // their primitives.
        val entries = gltfData.meshes
            .filter { !it.extras.referenceOnly }
            .flatMap { mesh -> mesh.primitives.map { GltfSkeletonMeshEntry(mesh.extras, it) } }
            .groupBy { MeshCombineKey(it.extras.datId, it.extras.occlusionType) }

        // Looked up before the delete below, while the old meshes still mark where the new ones
        // belong.
        val meshDirectory = directory.getSkeletonMeshDirectory()
        // Removes every existing skeleton mesh in the tree, so a mesh the glTF no longer has is
        // gone after the import.
        directory.deleteRecursive(SectionType.S2A_SkeletonMesh)
        entries.forEach { (key, primitives) ->
            val config = GltfToSkeletonMeshConfig(key.datId, primitives, gltfData, key.occludeType)
            meshDirectory.addChild(GltfToSkeletonMeshConverter.convert(config))
        }

        // Names come only from imported primitives and are deduplicated, so a texture shared by
        // several meshes is read once. A primitive without a material adds no name.
        val textureNames = entries.values.flatten()
            .mapNotNull { it.primitive.material }
            .map { gltfData.materialRenameStrategy.toTextureName(it) }
            .distinct()

        val textures = directory.getChildrenRecursive(Texture::class)
        for (textureName in textureNames) {
            // Texture names are padded, so trailing spaces are cut before a file is searched for.
            // An image file beside the glTF is tried first; the embedded image is used only if
            // that lookup gives null.
            val file = resolveTextureFile(gltfData.file, textureName.value.trimEnd())
                ?: resolveEmbeddedTexture(gltfData.model, textureName.value.trimEnd())
            if (file == null) {
                Log.warn("No image file found for texture [$textureName]; keeping the texture as it is.")
                continue
            }
            Log.info("Importing texture [$textureName] from ${file.name}")
            // A new texture is added with DatId.zero. An existing texture keeps its own id and
            // takes only the new header and body.
            val texture = TextureIO.deserialize(file, DatId.zero, textureName)
            // Matches on the full padded name, trailing spaces included.
            val existing = textures.firstOrNull { it.header.name == textureName }
            if (existing == null) {
                meshDirectory.addChild(texture)
            } else {
                existing.header = texture.header
                existing.body = texture.body
            }
        }
    }
}
