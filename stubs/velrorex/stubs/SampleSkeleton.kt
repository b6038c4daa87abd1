package velrorex.stubs

import velrorex.dat.DatId
import velrorex.dat.Directory
import velrorex.dat.EquipmentModelTable
import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
import velrorex.dat.SkeletonMesh
import velrorex.dat.addChild
import velrorex.datresource.JointReference
import velrorex.datresource.SkeletonMeshInstructions.*
import velrorex.datresource.TextureName
import velrorex.datresource.getSubDirectory
import velrorex.math.Vector2f
import velrorex.math.Vector3f
import velrorex.misc.WeaponJointMapping
import velrorex.misc.WeaponType

/**
 * Sample skeleton data for the stand-in game install (see SampleInstall.kt): a textured skeleton mesh in
 * ROM/4/127.DAT, and the sword meshes "wep0"/"wep1" of weapon 0x100 on each race's own main/sub joint.
 */
fun SampleInstall.addSkeletonSamples() {
    editorDat().addChild(sampleSkeletonMesh(DatId("mesh"), listOf(0, 1)))
    for (race in RaceGenderConfig.entries) {
        val joints = WeaponJointMapping.get(race, WeaponType.Sword)
        for ((slot, id, joint) in listOf(Triple(ItemModelSlot.Main, "wep0", joints.mainJoint), Triple(ItemModelSlot.Sub, "wep1", joints.subJoint))) {
            dat(EquipmentModelTable.getItemModelIndex(race, slot, 0x100)).getSubDirectory(DatId(id))
                .addChild(sampleSkeletonMesh(DatId(id), listOf(joint)))
        }
    }
}

/** One triangle on the first joint of [joints] (a second joint, if any, shares the third vertex); textured by "sample texture  ". */
fun sampleSkeletonMesh(datId: DatId, joints: List<Int>, textureName: TextureName = TextureName("sample texture  ")): SkeletonMesh {
    fun joint(index: Int, x: Float, y: Float, weight: Float = 1f) =
        SkeletonMesh.VertexJoint(JointReference(index, index, 0), Vector3f(x, y, 0f), Vector3f(0f, 0f, -1f), weight)
    val last = if (joints.size > 1) listOf(joint(0, 0f, 1f, 0.5f), joint(1, 0f, 0.5f, 0.5f)) else listOf(joint(0, 0f, 1f))
    val vertices = listOf(listOf(joint(0, 0f, 0f)), listOf(joint(0, 1f, 0f)), last).map { SkeletonMesh.Vertex(it) }
    val triangle = TriMeshEntry(0, 1, 2, Vector2f(0f, 0f), Vector2f(1f, 0f), Vector2f(0f, 1f))
    val instructions = listOf(MaterialInstruction(0, 1f, 0f, false), TextureInstruction(textureName), TriMeshInstruction(listOf(triangle)), EndInstruction)
    return SkeletonMesh(datId, SkeletonMesh.FlagHeader(0, false), SkeletonMesh.JointList(joints), vertices, instructions)
}
