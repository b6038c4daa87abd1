/*
 * Exports item, NPC and player-animation models to glTF, then reads the written files back with
 * jgltf's GltfModelReader to check joints, meshes, materials, images, animations and vertex
 * positions. Each test calls TestInstall.use() first, runs an exporter's apply(), then reads the
 * file from a hard-coded output path. A change to the exporters' folder or file naming therefore
 * breaks the read helper and exportItem, not only the asserts. The positions and joints helpers
 * flatten jgltf accessors into plain Kotlin lists, so expectations compare by value.
 */
package velrorex.gltf

import de.javagl.jgltf.model.AccessorFloatData
import de.javagl.jgltf.model.AccessorShortData
import de.javagl.jgltf.model.GltfModel
import de.javagl.jgltf.model.MeshModel
import de.javagl.jgltf.model.io.GltfModelReader
import de.javagl.jgltf.model.v2.MaterialModelV2
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import velrorex.TestInstall
import velrorex.dat.DatId
import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
import velrorex.misc.WeaponJointMapping
import velrorex.misc.WeaponType
import velrorex.tools.ItemModelGltfExporter
import velrorex.tools.ModelGltfExporterConfig
import velrorex.tools.NpcModelGltfExporter
import velrorex.tools.PlayerAnimationExport
import velrorex.tools.PlayerAnimationExportConfig
import java.io.File

class GltfExportTest {

    /**
     * Paths are relative to output/ in the working directory, the folder every test here expects
     * the exporters to write to.
     */
    private fun read(path: String): GltfModel = GltfModelReader().read(File("output/$path").toPath())

    /**
     * Always exports Mithra; the folder name is built from the slot's toString and the model
     * string, e.g. Body and "0" give Gltf-Mithra-Body-0, and the config must keep the file name
     * model.gltf for the read to find it.
     */
    private fun exportItem(slot: ItemModelSlot, model: String, config: ModelGltfExporterConfig): GltfModel {
        ItemModelGltfExporter(RaceGenderConfig.Mithra, slot, model, config).apply()
        return read("Gltf-Mithra-$slot-$model/model.gltf")
    }

    /**
     * Turns the primitive's POSITION accessor (primitive 0 by default) into one [x, y, z] list per
     * vertex, in buffer order; the cast throws if positions are not float data.
     */
    private fun MeshModel.positions(primitive: Int = 0): List<List<Float>> {
        val data = meshPrimitiveModels[primitive].attributes.getValue("POSITION").accessorData as AccessorFloatData
        return List(data.numElements) { i -> List(3) { data.get(i, it) } }
    }

    /**
     * single() throws unless the model has exactly one skin, so every use also checks that one
     * skeleton was exported.
     */
    private fun GltfModel.joints() = skinModels.single().joints.map { it.name }

    @Test
    fun exportsItemModel() {
        TestInstall.use()
        val model = exportItem(ItemModelSlot.Body, "0", ModelGltfExporterConfig())

        // Joints are named joint-<index>, and 0..0x56 means 87 joints, none of them filtered with
        // the default config.
        assertEquals((0..0x56).map { "joint-$it" }, model.joints()) // up to Mithra's Sub sword joint
        val mesh = model.meshModels.single()
        // MeshExtras is compared by equality after deserializing the mesh's extras, so every
        // field, the two floats included, must round-trip exactly.
        assertEquals(MeshExtras(DatId("body"), 1, 1, 1f, 20f), MeshExtras.deserialize(mesh))
        val primitive = mesh.meshPrimitiveModels.first()
        // Three indices in the first primitive means it holds exactly one triangle.
        assertEquals(3, primitive.indices.count)
        val image = (primitive.materialModel as MaterialModelV2).baseColorTexture.imageModel
        assertEquals("mithra Body.png", image.name)
        // The image name keeps its space, the uri percent-encodes it as %20, and the file on disk
        // is written under the unencoded name.
        assertEquals("mithra%20Body.png", image.uri)
        assertEquals(true, File("output/Gltf-Mithra-Body-0/mithra Body.png").exists())
        // Both jmp animations are exported by default and named after their DatIds.
        assertEquals(listOf("jmp0", "jmp1"), model.animationModels.map { it.name })
        // Flip Y turns the root 180 degrees about z: joint 1 (+x) ends up at -x
        assertArrayEquals(floatArrayOf(0f, 0f, 1f, 0f), model.nodeModels.first { it.name == "joint-0" }.rotation)
        // glTF rotations are x, y, z, w, so (0, 0, 1, 0) above is a half turn about z; the first
        // vertex's x of -1.5 is the negation of the +1.5 that filtersJointsWithoutFlip sees
        // unflipped.
        assertEquals(-1.5f, mesh.positions()[0][0], 1e-5f)
    }

    @Test
    fun exportsWeaponOnAnotherRacesJoint() {
        TestInstall.use()
        ItemModelGltfExporter(RaceGenderConfig.Galka, ItemModelSlot.Main, "256").apply()
        val model = read("Gltf-Galka-Main-256/model.gltf")

        // JOINTS_0 holds up to four joint indices per vertex as short data; only column 0, the
        // first joint, is read here.
        val joints = model.meshModels.single().meshPrimitiveModels.first().attributes.getValue("JOINTS_0").accessorData as AccessorShortData
        val weaponJoint = WeaponJointMapping.get(RaceGenderConfig.Galka, WeaponType.Sword).mainJoint
        // Mapping each vertex's first joint index through joints() and collapsing to a set
        // requires all vertices to use one joint only: Galka's main sword joint from
        // WeaponJointMapping.
        assertEquals(setOf("joint-$weaponJoint"), List(joints.numElements) { model.joints()[joints.get(it, 0).toInt()] }.toSet())

        // Mithra's animations move joint 1 only: with Filter Joints keeping the weapon's joints, none of them is exported
        assertEquals(0, exportItem(ItemModelSlot.Main, "256", ModelGltfExporterConfig(filterJoints = true)).animationModels.size)
    }

    @Test
    fun filtersJointsWithoutFlip() {
        TestInstall.use()
        val model = exportItem(ItemModelSlot.Body, "0", ModelGltfExporterConfig(includeAnimations = false, flipY = false, filterJoints = true))

        // With filterJoints only some joints remain, here 0, 1, 2, 3 and 5, and the names keep
        // their original indices, so joint-4 is missing rather than renumbered.
        assertEquals(listOf(0, 1, 2, 3, 5).map { "joint-$it" }, model.joints())
        assertEquals(0, model.animationModels.size)
        // Without flipY the first vertex stays at +1.5 on x.
        assertEquals(listOf(1.5f, 0f, 0f), model.meshModels.single().positions()[0])
        // the vertex shared by joints 1 and 2 (half each): (0, .5, 0) + .5 * (1, 0, 0) plus (0, -.5, 0) + .5 * (1, 1, 0)
        assertEquals(listOf(1f, 0.5f, 0f), model.meshModels.single().positions()[2])
    }

    @Test
    fun exportsMirroredCopy() {
        TestInstall.use()
        val model = exportItem(ItemModelSlot.Hands, "0", ModelGltfExporterConfig(flipY = false))

        // Destructuring takes the first two meshes; the order matters, since the original must
        // come first and the mirrored copy second.
        val (mesh, mirrored) = model.meshModels
        assertEquals(listOf(false, true), model.meshModels.map { MeshExtras.deserialize(it).mirrored })
        // joints 3 and 5 in place of 1 and 2, x negated, winding reversed
        assertEquals(mesh.positions().map { listOf(-it[0], it[1], it[2]) }.reversed(), mirrored.positions())
    }

    @Test
    fun turnsStripsIntoTriangles() {
        TestInstall.use()
        val mesh = exportItem(ItemModelSlot.Face, "0", ModelGltfExporterConfig(flipY = false)).meshModels.single()

        // strip 0 1 2 2: its even triangle turned around (1 0 2), the degenerate one dropped
        assertEquals(3, mesh.meshPrimitiveModels[1].indices.count)
        // Vertex 0 of primitive 1 equals vertex 1 of primitive 0, consistent with the kept
        // triangle now starting at the strip's second vertex (1 0 2).
        assertEquals(mesh.positions()[1], mesh.positions(1)[0])
    }

    @Test
    fun exportsNpcModelAsGlb() {
        TestInstall.use()
        // The second argument names the output file; with the .glb extension the reader below
        // takes the binary container.
        NpcModelGltfExporter("1F", ModelGltfExporterConfig(true, "model.glb")).apply()
        // The folder name uses the NPC id in lower case, 1f, though the exporter was given 1F.
        val model = read("Gltf-NPC-1f/model.glb")

        // The folder must hold model.glb and nothing else: no separate .bin or .png, so buffer and
        // image are embedded in the binary file.
        assertEquals(listOf("model.glb"), File("output/Gltf-NPC-1f").list()!!.toList())
        assertEquals(6, model.joints().size)
        assertEquals("npc 1F", model.materialModels.single().name)
        assertEquals("npc 1F.png", model.imageModels.single().name)
        assertEquals(3, model.meshModels.single().meshPrimitiveModels.first().indices.count)
        val animation = model.animationModels.single()
        assertEquals("idl0", animation.name)
        // Every channel of the one animation targets joint-1 and no other node.
        assertEquals(setOf("joint-1"), animation.channels.map { it.nodeModel.name }.toSet())
    }

    @Test
    fun exportsPlayerAnimations() {
        TestInstall.use()
        // The id jmp? picks up both jmp0 and jmp1, as the names below show, and the folder name
        // drops the ?, giving GltfAnim-Mithra-jmp.
        PlayerAnimationExport(PlayerAnimationExportConfig(RaceGenderConfig.Mithra, 0, 0, "", DatId("jmp?"), "anim.gltf")).apply()
        val model = read("GltfAnim-Mithra-jmp/anim.gltf")

        assertEquals(listOf("jmp0", "jmp1"), model.animationModels.map { it.name })
        assertEquals(7, model.meshModels.size) // six slots, Hands mirrored
        // Key frame durations are written to metadata.json beside the glTF, not into it; each
        // animation carries 0.5.
        val extras = Json.decodeFromString<AnimationExtrasGroup>(File("output/GltfAnim-Mithra-jmp/metadata.json").readText())
        assertEquals(listOf(AnimationExtras(DatId("jmp0"), 0.5f), AnimationExtras(DatId("jmp1"), 0.5f)), extras.extras)
        // frame 1 of joint 1: translation (1, 0, 0) + (0, 1, 0)
        val translation = model.animationModels[0].channels.first { it.path == "translation" }.sampler.output.accessorData as AccessorFloatData
        // The sampler output is read per key frame, so get(1, it) yields frame 1's x, y and z;
        // frame 0 is not checked.
        assertEquals(listOf(1f, 1f, 0f), List(3) { translation.get(1, it) })
    }
}
