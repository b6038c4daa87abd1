/*
 * Runs the MogBlade mod's main against the test install and checks the item DATs it writes for
 * every race, then checks separately how OBJ text becomes triangle entries. For each race, the
 * Main and Sub DATs of item model 0x10C are read back and must hold two meshes and one texture.
 * Each mesh must be bound to that race's sword joint for the slot.
 */
package velrorex.mods

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import velrorex.TestInstall
import velrorex.dat.DatFile
import velrorex.dat.DatTree
import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
import velrorex.dat.Texture
import velrorex.dat.getChildrenRecursive
import velrorex.dat.readBytes
import velrorex.datresource.SkeletonMeshInstructions.TextureInstruction
import velrorex.datresource.SkeletonMeshInstructions.TriMeshInstruction
import velrorex.datresource.getSkeletonMeshesRecursive
import velrorex.math.Vector2f
import velrorex.misc.WeaponJointMapping
import velrorex.misc.WeaponType
import velrorex.resource.ObjData
import velrorex.resource.toTriMeshInstruction

class MogBladeTest {
    @Test
    fun `puts the MogBlade meshes and texture in every race's Main and Sub DAT`() {
        TestInstall.use()
        // main is the package's entry point, called with no arguments.
        main()
        for (race in RaceGenderConfig.entries) {
            val joints = WeaponJointMapping.get(race, WeaponType.Sword)
            // Main pairs with the main sword joint and id wep0, Sub with the sub joint and id
            // wep1.
            for ((slot, joint, id) in listOf(Triple(ItemModelSlot.Main, joints.mainJoint, "wep0"), Triple(ItemModelSlot.Sub, joints.subJoint, "wep1"))) {
                val root = DatTree.parse(DatFile.itemModel(race, slot, 0x10C).readBytes())
                val meshes = root.getSkeletonMeshesRecursive()
                // The meshes come in a fixed order, holding 2 triangles and then 1.
                assertEquals(listOf(2, 1), meshes.map { it.instructions.filterIsInstance<TriMeshInstruction>().single().numTriangles })
                meshes.forEach {
                    assertEquals(id, it.datId.id)
                    assertEquals(listOf(joint), it.jointList.jointIndices)
                    assertEquals("mogblade diffuse", it.instructions.filterIsInstance<TextureInstruction>().single().textureName.value)
                }
                assertEquals(listOf("mogblade diffuse"), root.getChildrenRecursive(Texture::class).map { it.header.name.value })
            }
        }
    }

    @Test
    fun `OBJ faces become triangle entries with their uvs, polygons as fans`() {
        // One quad face with vertex/uv/normal indices; OBJ indices start at 1, so vertices 1 2 3 4
        // become 0 1 2 3.
        val obj = ObjData.parse("v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nvt 0 0\nvt 1 0.25\nvn 0 0 1\nf 1/1/1 2/2/1 3/1/1 4/2/1\n")
        val entries = obj.toTriMeshInstruction().entries
        // The quad is split into a fan from its first vertex: (0, 1, 2) and (0, 2, 3).
        assertEquals(listOf(listOf(0, 1, 2), listOf(0, 2, 3)), entries.map { listOf(it.p0, it.p1, it.p2) })
        // The second triangle uses vt 1, 1, 2, and each v becomes 1 - v: (0, 0) gives (0, 1), and
        // (1, 0.25) gives (1, 0.75).
        assertEquals(listOf(Vector2f(0f, 1f), Vector2f(0f, 1f), Vector2f(1f, 0.75f)), listOf(entries[1].uv0, entries[1].uv1, entries[1].uv2))
    }
}
