/*
 * Round-trips models and animations through glTF. Each test exports from the test install, edits
 * the written glTF, image or metadata, imports back with a glTF importer, then parses the
 * resulting DAT to check vertices, joints, textures and key frames. edit reads a model with jgltf,
 * lets the test change accessor values in place and writes the single buffer back to its .bin
 * file, so buffer edits survive but JSON edits made through the model do not. Export must run
 * before edit and import, because both read the exported files.
 */
package velrorex.gltf

import de.javagl.jgltf.model.AccessorFloatData
import de.javagl.jgltf.model.AccessorShortData
import de.javagl.jgltf.model.GltfModel
import de.javagl.jgltf.model.io.GltfModelReader
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import velrorex.TestInstall
import velrorex.dat.*
import velrorex.datresource.SkeletonMeshInstructions.TextureInstruction
import velrorex.datresource.TextureName
import velrorex.datresource.getSkeletonAnimationsRecursive
import velrorex.datresource.getSkeletonMeshesRecursive
import velrorex.math.Vector3f
import velrorex.tools.*

class GltfImportTest {
    // The folder ItemModelGltfExporter writes for Mithra's Body model 0, shared by the body tests.
    private val body = "output/Gltf-Mithra-Body-0"

    // Changes the accessor data in the buffer and writes the buffer back
    private fun edit(path: String, change: GltfModel.() -> Unit) {
        val model = GltfModelReader().read(File(path).toPath())
        model.change()
        val buffer = model.bufferModels.single()
        // Writes to the file named by the buffer's uri next to the glTF; duplicate().rewind()
        // writes from position 0 without moving the model's own buffer position, and single()
        // throws if the model has more than one buffer.
        File(File(path).parentFile, buffer.uri).outputStream().use { it.channel.write(buffer.bufferData.duplicate().rewind()) }
    }

    // Always the first primitive of the first mesh.
    private fun GltfModel.attribute(name: String) = meshModels[0].meshPrimitiveModels[0].attributes.getValue(name)
    private fun GltfModel.positions() = attribute("POSITION").accessorData as AccessorFloatData
    // The first translation channel of the first animation; its output holds x, y, z per key
    // frame.
    private fun GltfModel.keyFrames() = animationModels[0].channels.first { it.path == "translation" }.sampler.output.accessorData as AccessorFloatData

    // Parses the ROM file at the given path, so it sees what an importer wrote back.
    private fun dat(path: RomPath) = DatTree.parse(DatFile.romFile(path))
    private fun dat(index: Int) = dat(FileTables.getRequired(index))
    private fun bodyDat() = dat(RomPath.fromItemModel(RaceGenderConfig.Mithra, ItemModelSlot.Body, 0))

    // Imports from the same folder and model that exportBody writes, with the default importer
    // config.
    private fun importBody() = ItemModelGltfImporter(RaceGenderConfig.Mithra, ItemModelSlot.Body, "0", ModelGltfImporterConfig()).apply()

    private fun exportBody() {
        TestInstall.use()
        ItemModelGltfExporter(RaceGenderConfig.Mithra, ItemModelSlot.Body, "0").apply()
    }

    @Test
    fun importsItemModel() {
        exportBody()
        // Flip Y turns the model about z: -x in the glTF is +x at the joint
        edit("$body/model.gltf") { positions().set(0, 0, positions().get(0, 0) - 0.25f) }
        // Replaces the exported texture with a blank 4x4 image, so the import must take the new
        // width, expected as 4 below.
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", File("$body/mithra Body.png"))
        importBody()

        val root = bodyDat()
        val mesh = root.getSkeletonMeshesRecursive().single()
        assertEquals(DatId("body"), mesh.datId)
        assertEquals(listOf(1, 2), mesh.jointList.jointIndices)
        assertEquals(2 to 1, mesh.vertexCountSection.let { it.singleJointedVertices to it.doubleJointedVertices })
        assertVector(Vector3f(0.75f, 0f, 0f), mesh.vertices[0].joints[0].position)
        val texture = root.getChildrenRecursive(Texture::class).single()
        // tex0 keeps its id while its width follows the replacement image.
        assertEquals(DatId("tex0") to 4, texture.datId to texture.header.width)
    }

    @Test
    fun keepsTextureWithoutImageFile() {
        exportBody()
        // With the image file gone the importer keeps the existing texture, so the width stays at
        // the exported 2 instead of taking a new image's size.
        File("$body/mithra Body.png").delete()
        importBody()
        assertEquals(2, bodyDat().getChildrenRecursive(Texture::class).single().header.width)
    }

    @Test
    fun namesTexturesAfterMaterials() {
        exportBody()
        // A plain text replace renames every occurrence of mithra Body in the JSON, material and
        // image names included; the copied PNG gives the renamed image a file to load.
        File("$body/model.gltf").let { it.writeText(it.readText().replace("mithra Body", "new texture")) }
        File("$body/mithra Body.png").copyTo(File("$body/new texture.png"))
        importBody()

        val root = bodyDat()
        // Texture names are fixed at 16 characters and padded with spaces: "new texture" is 11
        // characters plus 5 spaces.
        val name = TextureName("new texture     ")
        assertEquals(name, root.getSkeletonMeshesRecursive().single().instructions.filterIsInstance<TextureInstruction>().single().textureName)
        // The original texture stays, and the new one is added after it, in that order.
        assertEquals(listOf(TextureName("mithra Body     "), name), root.getChildrenRecursive(Texture::class).map { it.header.name })
    }

    @Test
    fun limitsJointsAndSplitsSingleFromDoubleJointed() {
        exportBody()
        // The flat lists fill four columns per vertex, so entry i goes to vertex 1 + i / 4, column
        // i % 4; e.g. i = 5 is vertex 2, column 1.
        edit("$body/model.gltf") {
            val joints = attribute("JOINTS_0").accessorData as AccessorShortData
            val weights = attribute("WEIGHTS_0").accessorData as AccessorFloatData
            // vertex 1 shared by joints 2 and 1; vertex 2 on joints 1, 2 and 3
            listOf(2, 1, 0, 0, 1, 2, 3, 0).forEachIndexed { i, j -> joints.set(1 + i / 4, i % 4, j.toShort()) }
            listOf(0.5f, 0.5f, 0f, 0f, 0.2f, 0.5f, 0.3f, 0f).forEachIndexed { i, w -> weights.set(1 + i / 4, i % 4, w) }
        }
        // Reads the edited file into the importer's data model, where vertices already carry their
        // chosen joints.
        val data = GltfImporter.get(File("$body/model.gltf"))
        val vertex = data.meshes[0].primitives[0].vertices[2]
        // Vertex 2 keeps its two heaviest joints and renormalizes them: 0.5 and 0.3 over their sum
        // 0.8 give 0.625 and 0.375, and the 0.2 on joint 1 is dropped.
        assertEquals(listOf(2 to 0.625f, 3 to 0.375f), listOf(vertex.j0, vertex.j1).map { it.index to it.weight })

        val entries = data.meshes[0].primitives.map { GltfSkeletonMeshEntry(data.meshes[0].extras, it) }
        // Builds one entry per primitive, each with the mesh's extras, and converts them straight
        // to a skeleton mesh without going through the file importer.
        val mesh = GltfToSkeletonMeshConverter.convert(GltfToSkeletonMeshConfig(DatId("body"), entries, data, 1))
        // Vertex 0 stays on one joint while vertices 1 and 2 now use two each: 1 single-jointed
        // and 2 double-jointed.
        assertEquals(1 to 2, mesh.vertexCountSection.let { it.singleJointedVertices to it.doubleJointedVertices })
        // Joint 3 enters the joint list only through vertex 2's second joint.
        assertEquals(listOf(1, 2, 3), mesh.jointList.jointIndices)
    }

    @Test
    fun importsMirroredMeshOnce() {
        TestInstall.use()
        val hands = RomPath.fromItemModel(RaceGenderConfig.Mithra, ItemModelSlot.Hands, 0)
        // Captures the fields a mirrored round trip could alter: the mirrored flag, the joint list
        // and each vertex's joint references.
        fun mesh() = dat(hands).getSkeletonMeshesRecursive().single().let { mesh ->
            listOf(mesh.flagHeader.mirrored, mesh.jointList.jointIndices, mesh.vertices.map { v -> v.joints.map { it.reference } })
        }
        val original = mesh()
        ItemModelGltfExporter(RaceGenderConfig.Mithra, ItemModelSlot.Hands, "0").apply()
        ItemModelGltfImporter(RaceGenderConfig.Mithra, ItemModelSlot.Hands, "0", ModelGltfImporterConfig()).apply()
        // Export writes a mirrored second mesh, as exportsMirroredCopy shows; single() in mesh()
        // plus equality show that the import yields one mesh matching the original.
        assertEquals(original, mesh())
    }

    private fun importNpc(importAnimations: Boolean): Pair<Vector3f, Vector3f> {
        TestInstall.use()
        NpcModelGltfExporter("1F", ModelGltfExporterConfig(true)).apply()
        edit("output/Gltf-NPC-1f/model.gltf") {
            // Sets vertex 0's y to 0.5 and frame 1's translation y to 2.
            positions().set(0, 1, 0.5f)
            keyFrames().set(1, 1, 2f)
        }
        // importAnimations decides whether the edited key frame reaches the DAT; the mesh edit is
        // imported either way.
        NpcModelGltfImporter("1F", ModelGltfImporterConfig(importAnimations = importAnimations)).apply()

        // 0x1F is the same NPC id that was passed as "1F" to the exporter and importer.
        val root = dat(NpcTable.getNpcModelIndex(0x1F))
        val animation = root.getSkeletonAnimationsRecursive().single()
        // Returns the first vertex's position at its first joint, and joint 1's translation at
        // frame 1.
        return root.getSkeletonMeshesRecursive().single().vertices[0].joints[0].position to
            animation.jointKeyFrames.getValue(1).keyFrames[1].translation
    }

    @Test
    fun importsNpcModelWithAnimations() {
        val (position, translation) = importNpc(true)
        // The edited y of 0.5 comes back negated as -0.5, in line with the half turn about z that
        // negates both x and y.
        assertVector(Vector3f(0.5f, -0.5f, 0f), position)
        // The key frame's y of 2 is imported as is.
        assertVector(Vector3f(0f, 2f, 0f), translation)
    }

    @Test
    fun importsNpcModelWithoutAnimations() {
        val (position, translation) = importNpc(false)
        assertVector(Vector3f(0.5f, -0.5f, 0f), position)
        // With animations off, frame 1 keeps its y of 1 although the glTF now holds 2.
        assertVector(Vector3f(0f, 1f, 0f), translation)
    }

    // The folder PlayerAnimationExport writes for Mithra's jmp? animations.
    private val animationPath = "output/GltfAnim-Mithra-jmp"

    private fun exportAnimations() {
        TestInstall.use()
        PlayerAnimationExport(PlayerAnimationExportConfig(RaceGenderConfig.Mithra, 0, 0, "", DatId("jmp?"), "anim.gltf")).apply()
    }

    // Reads back from the same folder and anim.gltf that exportAnimations writes.
    private fun importAnimations() =
        PlayerAnimationImport(PlayerAnimationImportConfig(RaceGenderConfig.Mithra, "", DatId("jmp?"), "anim.gltf")).apply()

    @Test
    fun importsPlayerAnimations() {
        exportAnimations()
        // Sets the y of frame 1 in the first animation, jmp0, to 3.
        edit("$animationPath/anim.gltf") { keyFrames().set(1, 1, 3f) }
        importAnimations()

        // The animations are read back from the race's own DAT, found through
        // PcModel.getRaceGenderIndex.
        val animation = dat(PcModel.getRaceGenderIndex(RaceGenderConfig.Mithra))
            .getSkeletonAnimationsRecursive().first { it.datId == DatId("jmp0") }
        assertVector(Vector3f(0f, 3f, 0f), animation.jointKeyFrames.getValue(1).keyFrames[1].translation)
    }

    @Test
    fun failsOnAnimationWithoutMetadata() {
        exportAnimations()
        // Overwrites the metadata with an entry for jmp1 only, so jmp0 has no key frame duration
        // to resolve.
        File("$animationPath/metadata.json").writeText("""{"extras":[{"datId":{"id":"jmp1"},"keyFrameDuration":0.5}]}""")
        val error = assertThrows<IllegalStateException> { importAnimations() }
        // The message names the animation whose metadata is missing.
        assertEquals("Failed to resolve metadata for jmp0", error.message)
    }

    // Compares by distance within 1e-4 and prints both vectors on failure.
    private fun assertVector(expected: Vector3f, actual: Vector3f) =
        assertEquals(0f, Vector3f.distance(expected, actual), 1e-4f, "$expected != $actual")
}
