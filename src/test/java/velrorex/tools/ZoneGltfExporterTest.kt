/*
 * Exports a sample zone to glTF and checks the scene node by node: which object meshes appear,
 * their transforms, their base color and normal textures, collision geometry in world space and
 * triangle-strip indices. A second test checks the zone name table. The positions helper returns a
 * set of points, so vertex order and duplicates are ignored.
 */
package velrorex.tools

import de.javagl.jgltf.model.AccessorFloatData
import de.javagl.jgltf.model.AccessorIntData
import de.javagl.jgltf.model.MeshPrimitiveModel
import de.javagl.jgltf.model.io.GltfModelReader
import de.javagl.jgltf.model.v2.MaterialModelV2
import java.io.File
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import velrorex.TestInstall
import velrorex.dat.BumpMap
import velrorex.dat.DatId
import velrorex.dat.ZoneNameTable
import velrorex.datresource.BumpMapName
import velrorex.datresource.toNormalMap
import velrorex.math.Matrix4f
import velrorex.stubs.sampleZone
import velrorex.stubs.sampleZoneNames
import velrorex.stubs.sampleZoneObjects

class ZoneGltfExporterTest {

    private fun MeshPrimitiveModel.positions(): Set<List<Float>> {
        val data = attributes.getValue("POSITION").accessorData as AccessorFloatData
        return List(data.numElements) { i -> List(3) { data.get(i, it) } }.toSet()
    }

    @Test
    fun exportsZoneWithSubAreaCollisionAndNormalMaps() {
        TestInstall.use()
        // The same 1.5 passed to the export config here is passed to toNormalMap below.
        ZoneGltfExporter(sampleZone, ZoneGltfExportConfig("scene.gltf", true, true, true, true, 1.5f)).apply()
        val model = GltfModelReader().read(File("output/Gltf-Zone-1/scene.gltf").toPath())
        // Mesh names are fixed width, so trailing spaces are trimmed before keying by name;
        // single() requires one mesh per node.
        val meshes = model.nodeModels.filter { it.meshModels.isNotEmpty() }.associate { it.meshModels.single().name.trimEnd() to it }

        // The third object links to the sub-area, whose own object takes its place
        assertEquals(setOf("sample_box", "sample_strip", "sample_sub", "collision"), meshes.keys)
        val box = sampleZoneObjects[0]
        // The node matrix must equal translate, then rotateZYX, then scale from the object's own
        // fields, the composition MathTest checks.
        val expected = Matrix4f().translateInPlace(box.position).rotateZYXInPlace(box.rotation).scaleInPlace(box.scale).m
        assertArrayEquals(expected, meshes.getValue("sample_box").matrix, 1e-6f)

        val material = meshes.getValue("sample_box").meshModels[0].meshPrimitiveModels[0].materialModel as MaterialModelV2
        // Image names keep the space-padded texture name and add .png.
        assertEquals("zone    sample01.png", material.baseColorTexture.imageModel.name)
        assertEquals("bump    sample01.png", material.normalTexture.imageModel.name)
        // Heights are unsigned: a rise to 200 on the right tilts the normal to +x (red above 128)
        val rise = BumpMap(DatId("bump"), BumpMapName.blank, 3, 1, byteArrayOf(0, 0, 200.toByte()), ByteArray(0)).toNormalMap(1.5f)
        // Pixel 1 is the middle of the three heights; shifting right by 16 reads the red channel,
        // 252 here.
        assertEquals(252, rise.data[1] shr 16)

        // Collision triangles are placed in world space by their transform (z + 5)
        val collision = meshes.getValue("collision").meshModels[0].meshPrimitiveModels[0]
        // As a set, only the four corner points are checked, not triangle count or order.
        assertEquals(setOf(listOf(0f, 0f, 5f), listOf(1f, 0f, 5f), listOf(1f, 0f, 6f), listOf(0f, 0f, 6f)), collision.positions())

        // Strip 0 1 2 3 3: the even triangle turned around, the degenerate one dropped
        val indices = meshes.getValue("sample_strip").meshModels[0].meshPrimitiveModels[0].indices.accessorData as AccessorIntData
        // From 0 1 2 3 3: (0 1 2) becomes (1 0 2), (1 2 3) stays, and (2 3 3) is dropped.
        assertEquals(listOf(1, 0, 2, 1, 2, 3), List(indices.numElements) { indices.get(it) })
    }

    @Test
    fun listsZoneNames() {
        TestInstall.use()
        // The table read from the test install must match sampleZoneNames entry for entry.
        assertEquals(sampleZoneNames, ZoneNameTable.allFirst)
    }
}
