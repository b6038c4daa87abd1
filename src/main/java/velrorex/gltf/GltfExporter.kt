package velrorex.gltf

import de.javagl.jgltf.model.AnimationModel
import de.javagl.jgltf.model.TextureModel
import de.javagl.jgltf.model.impl.DefaultAnimationModel
import de.javagl.jgltf.model.impl.DefaultGltfModel
import de.javagl.jgltf.model.impl.DefaultImageModel
import de.javagl.jgltf.model.impl.DefaultMeshModel
import de.javagl.jgltf.model.impl.DefaultNodeModel
import de.javagl.jgltf.model.impl.DefaultSceneModel
import de.javagl.jgltf.model.impl.DefaultSkinModel
import de.javagl.jgltf.model.impl.DefaultTextureModel
import de.javagl.jgltf.model.io.GltfModelWriter
import de.javagl.jgltf.model.v2.MaterialModelV2
import java.io.File
import java.net.URI
import java.nio.ByteBuffer
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import velrorex.dat.Skeleton
import velrorex.dat.SkeletonAnimation
import velrorex.dat.SkeletonMesh
import velrorex.dat.Texture
import velrorex.datresource.BumpMapName
import velrorex.datresource.SkeletonMeshInstructions
import velrorex.datresource.TextureName
import velrorex.math.Quaternion
import velrorex.resource.TextureIO
import velrorex.resource.TextureOutput

/**
 * Builds one glTF model: a skeleton (nodes named "joint-<index>" with [JointExtras], one skin), skeleton meshes
 * (see [addMeshModel]), textures (an image file beside the .gltf, one material each) and animations.
 */
class GltfExporter {
    val root = DefaultGltfModel()
    val sceneModel = DefaultSceneModel()
    val allocator = GltfAllocator()
    val textures = HashMap<TextureName, MaterialModelV2>()
    val normalTextures = HashMap<BumpMapName, TextureModel>()

    private val skin = DefaultSkinModel()
    private val jointNodes = HashMap<Int, DefaultNodeModel>()
    /**
     * Maps a skeleton joint index to its position in the skin. Insertion order matches
     * skin.addJoint and the order of the inverse bind matrices.
     */
    private val jointToSkinIndex = LinkedHashMap<Int, Int>()

    init {
        root.addSceneModel(sceneModel)
    }

    /** Adds the skeleton's joints (only those in [filter], if given) as nodes and as the joints of the skin. */
    fun addSkeleton(skeleton: Skeleton, filter: Set<Int>? = null) {
        val matrices = skeleton.jointMatrices()
        skeleton.joints.forEachIndexed { index, joint ->
            if (filter != null && index !in filter) return@forEachIndexed
            val node = DefaultNodeModel()
            node.name = "joint-$index"
            node.extras = JointExtras(index).serialize()
            node.translation = floatArrayOf(joint.translation.x, joint.translation.y, joint.translation.z)
            node.rotation = joint.rotation.let { floatArrayOf(it.x, it.y, it.z, it.w) }
            // Null for a root joint, or for one whose parent was filtered out or not yet added;
            // such nodes go to the scene root.
            val parent = joint.parentIndex?.let { jointNodes[it] }
            if (parent == null) sceneModel.addNode(node) else parent.addChild(node)
            root.addNodeModel(node)
            jointNodes[index] = node
            // Skin indices run 0, 1, 2... in the order joints are added.
            jointToSkinIndex[index] = jointToSkinIndex.size
            skin.addJoint(node)
        }
        // One inverse bind matrix per skin joint, in skin order.
        skin.setInverseBindMatrices(allocator.allocateMat4(jointToSkinIndex.keys.map { matrices[it].invert().m }))
        root.addSkinModel(skin)
    }

    /**
     * Adds [mesh] as glTF meshes, one per distinct [MeshExtras] (material values; the mirrored copies apart), each on
     * its own skinned node, with a primitive per triangle instruction (strips made triangles).
     * Textured primitives use the material of their texture, if it was added. A mirrored mesh's extras carry its mirrors.
     */
    fun addMeshModel(skeleton: Skeleton, mesh: SkeletonMesh, referenceOnly: Boolean = false) {
        val joints = mesh.jointList.jointIndices
        val mirrors = if (!mesh.flagHeader.mirrored) emptyMap() else mesh.vertices.flatMap { it.joints }
            .associate { joints[it.reference.index] to (joints[it.reference.mirroredIndex] to it.reference.mirrorAxis) }
        var extras = MeshExtras(mesh.datId, mesh.flagHeader.occlusionType, referenceOnly = referenceOnly, mirrors = mirrors)
        var textureName: TextureName? = null
        val groups = LinkedHashMap<MeshExtras, DefaultMeshModel>()
        for (instruction in mesh.instructions) {
            val primitives = when (instruction) {
                is SkeletonMeshInstructions.MaterialInstruction -> {
                    // Affects only later primitives, which then land in a different group.
                    extras = extras.copy(
                        displayType = instruction.displayType,
                        ambientMultiplier = instruction.ambientMultiplier,
                        specularPower = if (instruction.specularHighlightEnabled) instruction.specularHighlightPower else 0f
                    )
                    continue
                }
                is SkeletonMeshInstructions.TextureInstruction -> { textureName = instruction.textureName; continue }
                is SkeletonMeshInstructions.TriMeshInstruction ->
                    GltfConverter.toGltfPrimitives(skeleton, mesh, instruction, jointToSkinIndex)
                is SkeletonMeshInstructions.TriStripInstruction ->
                    GltfConverter.toGltfPrimitives(skeleton, mesh, instruction.toTriMesh(), jointToSkinIndex)
                is SkeletonMeshInstructions.UntexturedTriMeshInstruction ->
                    GltfConverter.toGltfPrimitives(skeleton, mesh, instruction, jointToSkinIndex)
                // Instructions after the end instruction are ignored.
                SkeletonMeshInstructions.EndInstruction -> break
            }
            // Untextured primitives ignore the current texture; a texture never added gives no
            // material.
            val material = textureName?.takeIf { instruction !is SkeletonMeshInstructions.UntexturedTriMeshInstruction }?.let { textures[it] }
            // The primitive at index 1 is the mirrored copy; its key differs, so it goes in a
            // separate mesh.
            primitives.forEachIndexed { copy, primitive ->
                val key = extras.copy(mirrored = copy == 1)
                // The index is taken before insertion, so meshes are numbered 0, 1, 2...
                val meshModel = groups.getOrPut(key) { addMeshNode(key, groups.size) }
                val model = primitive.toModel(PrimitiveMode.TRIANGLES, allocator)
                material?.let { model.materialModel = it }
                meshModel.addMeshPrimitiveModel(model)
            }
        }
    }

    fun addTexture(texture: Texture, materialConfig: MaterialConfig = MaterialConfig()) =
        addTexture(texture.header.name, TextureIO.serialize(texture), materialConfig)

    /** Adds a material of the texture's name using its image (see [addImage]). */
    fun addTexture(name: TextureName, output: TextureOutput, materialConfig: MaterialConfig = MaterialConfig()) {
        val material = MaterialModelV2()
        // Trailing padding is removed; the trimmed name also names the image file.
        material.name = name.value.trimEnd()
        material.baseColorTexture = addImage(material.name, output)
        material.metallicFactor = 0f
        material.roughnessFactor = materialConfig.roughnessFactor
        root.addMaterialModel(material)
        textures[name] = material
    }

    /** Adds the image (written beside the .gltf as "<name>.<extension>") and a texture using it. */
    fun addImage(name: String, output: TextureOutput): TextureModel {
        val image = DefaultImageModel()
        image.name = "$name.${output.extension}"
        // The path-only URI percent-encodes illegal characters, e.g. "a b.png" becomes
        // "a%20b.png".
        image.uri = URI(null, null, image.name, null).rawPath
        image.mimeType = output.mimeType
        image.imageData = ByteBuffer.wrap(output.data)
        val texture = DefaultTextureModel()
        texture.setImageModel(image)
        root.addImageModel(image)
        root.addTextureModel(texture)
        return texture
    }

    /**
     * Adds the animation, named by its id, for the exported joints: key frame i at time i * keyFrameDuration,
     * translation = joint translation + key frame translation, rotation = key frame rotation * joint rotation.
     */
    fun addSkeletonAnimation(skeleton: Skeleton, animation: SkeletonAnimation) {
        val model = DefaultAnimationModel()
        model.name = animation.datId.id
        // One time accessor is shared by every channel, e.g. 4 frames at 0.5 give 0, 0.5, 1, 1.5.
        val times = allocator.allocateFloats(List(animation.numFrames) { it * animation.keyFrameDuration })
        for ((jointIndex, keyFrames) in animation.jointKeyFrames) {
            // Joints that were not exported are skipped.
            val node = jointNodes[jointIndex] ?: continue
            val joint = skeleton.joints[jointIndex]
            val frames = keyFrames.keyFrames
            val outputs = mapOf(
                "translation" to allocator.allocateVec3(frames.map { joint.translation + it.translation }),
                "rotation" to allocator.allocateQuaternions(frames.map { Quaternion.multiplyAndStore(it.rotation, joint.rotation, Quaternion()) }),
                "scale" to allocator.allocateVec3(frames.map { it.scale }),
            )
            outputs.forEach { (path, output) ->
                val sampler = DefaultAnimationModel.DefaultSampler(times, AnimationModel.Interpolation.LINEAR, output)
                model.addChannel(DefaultAnimationModel.DefaultChannel(sampler, node, path))
            }
        }
        // glTF needs a channel: an animation of none of the exported joints is left out
        if (model.channels.isNotEmpty()) root.addAnimationModel(model)
    }

    /** Writes a binary glTF for a .glb file, else the .gltf, its buffer ("<name>.bin") and images into the file's folder. */
    fun output(file: File) {
        // The buffer is built before either write; a .glb embeds it, and its images are not moved.
        allocator.build(root, "${file.nameWithoutExtension}.bin")
        if (file.extension == "glb") return GltfModelWriter().writeBinary(root, file)
        GltfModelWriter().write(root, file)
        // jgltf names an image's file by its URI as it is (percent-encoded): give the file its plain name
        val directory = file.absoluteFile.parentFile
        root.imageModels.forEach {
            // Moves the percent-encoded file name to the plain name, e.g. "a%20b.png" to "a
            // b.png".
            Files.move(File(directory, it.uri).toPath(), File(directory, it.name).toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    private fun addMeshNode(extras: MeshExtras, index: Int): DefaultMeshModel {
        val meshModel = DefaultMeshModel()
        // Names take the form "<id>-<index>", with "-mirrored" appended for mirrored copies.
        meshModel.name = "${extras.datId.id}-$index" + if (extras.mirrored) "-mirrored" else ""
        meshModel.extras = extras.serialize()
        val node = DefaultNodeModel()
        node.name = meshModel.name
        node.addMeshModel(meshModel)
        // Every mesh node uses the one shared skin.
        node.setSkinModel(skin)
        root.addMeshModel(meshModel)
        root.addNodeModel(node)
        sceneModel.addNode(node)
        return meshModel
    }

    /** Strip triangle i is (i, i + 1, i + 2), even ones turned around as in the zone exporter; degenerate ones dropped. */
    private fun SkeletonMeshInstructions.TriStripInstruction.toTriMesh() = SkeletonMeshInstructions.TriMeshInstruction(
        (0 until numTriangles)
            .map { i -> if (i % 2 == 0) listOf(i + 1, i, i + 2) else listOf(i, i + 1, i + 2) }
            .filter { corners -> corners.map { indices[it] }.distinct().size == 3 }
            .map { (a, b, c) -> SkeletonMeshInstructions.TriMeshEntry(indices[a], indices[b], indices[c], uvs[a], uvs[b], uvs[c]) }
    )
}
