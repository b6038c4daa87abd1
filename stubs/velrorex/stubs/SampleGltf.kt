package velrorex.stubs

import velrorex.dat.DatId
import velrorex.dat.Directory
import velrorex.dat.EquipmentModelTable
import velrorex.dat.ItemModelSlot
import velrorex.dat.NpcTable
import velrorex.dat.PcModel
import velrorex.dat.RaceGenderConfig
import velrorex.dat.Skeleton
import velrorex.dat.SkeletonAnimation
import velrorex.dat.SkeletonMesh
import velrorex.dat.Texture
import velrorex.dat.addChild
import velrorex.datresource.JointReference
import velrorex.datresource.SkeletonAnimationData
import velrorex.datresource.SkeletonData
import velrorex.datresource.SkeletonMeshInstructions.*
import velrorex.datresource.TextureData
import velrorex.datresource.TextureName
import velrorex.math.Quaternion
import velrorex.math.Vector2f
import velrorex.math.Vector3f
import velrorex.misc.WeaponJointMapping
import velrorex.misc.WeaponType

/**
 * Every race's base DAT (a skeleton; Mithra's with animations jmp0 and jmp1), Mithra's model 0 of Face to Feet (a mesh and
 * a texture each; the Hands mesh is mirrored, the Face mesh has a strip), and NPC 1F (skeleton, mesh, texture, animation idl0).
 * Skeleton: 0 root, 1 at +x and 3 at -x (children of 0), 2 above 1, 5 above 3, 4 in front of 0 (used by no mesh); a race's
 * skeleton goes on with joints behind 0, up to the Main and Sub joints of its sample swords.
 */
fun SampleInstall.addGltfSamples() {
    for (race in RaceGenderConfig.entries) {
        val weaponJoints = WeaponJointMapping.get(race, WeaponType.Sword)
        dat(PcModel.getRaceGenderIndex(race)).addChild(sampleSkeleton(maxOf(weaponJoints.mainJoint, weaponJoints.subJoint) + 1))
    }
    dat(PcModel.getRaceGenderIndex(RaceGenderConfig.Mithra)).apply {
        addChild(sampleAnimation("jmp0"))
        addChild(sampleAnimation("jmp1"))
    }
    val slots = listOf(ItemModelSlot.Face, ItemModelSlot.Head, ItemModelSlot.Body, ItemModelSlot.Hands, ItemModelSlot.Legs, ItemModelSlot.Feet)
    for (slot in slots) {
        dat(EquipmentModelTable.getItemModelIndex(RaceGenderConfig.Mithra, slot, 0)).addModel(
            slot.name.take(4).lowercase(), "mithra ${slot.name}".padEnd(16),
            mirrored = slot == ItemModelSlot.Hands, strip = slot == ItemModelSlot.Face
        )
    }
    dat(NpcTable.getNpcModelIndex(0x1F)).apply {
        addChild(sampleSkeleton())
        addModel("npc1", "npc 1F          ", mirrored = false, strip = false)
        addChild(sampleAnimation("idl0"))
    }
}

private fun sampleSkeleton(jointCount: Int = 6) = Skeleton(
    DatId("skel"),
    listOf(
        SkeletonData.Joint(Quaternion(), Vector3f(), null),
        SkeletonData.Joint(Quaternion(), Vector3f(1f, 0f, 0f), 0),
        SkeletonData.Joint(Quaternion(), Vector3f(0f, 1f, 0f), 1),
        SkeletonData.Joint(Quaternion(), Vector3f(-1f, 0f, 0f), 0),
        SkeletonData.Joint(Quaternion(), Vector3f(0f, 0f, 1f), 0),
        SkeletonData.Joint(Quaternion(), Vector3f(0f, 1f, 0f), 3),
    ) + List(jointCount - 6) { SkeletonData.Joint(Quaternion(), Vector3f(0f, 0f, -1f), 0) },
    emptyList(), emptyList(), ByteArray(4) { 0xCD.toByte() } // the 0xCDCDCDCD filler ends the (empty) bounding box list
)

private fun sampleAnimation(id: String) = SkeletonAnimation(DatId(id), 2, 0.5f, mapOf(
    1 to SkeletonAnimationData.KeyFrames(List(2) {
        SkeletonAnimationData.KeyFrame(Quaternion(0f, 0.6f * it, 0f, 0.8f + 0.2f * (1 - it)), Vector3f(0f, it.toFloat(), 0f))
    })
))

/**
 * A mesh on the joint list [1, 2, 3, 5] (the mirrored copy uses joints 3 and 5 in place of 1 and 2, mirrored on x):
 * two single-jointed vertices and one shared half and half, one textured triangle (and, with [strip], a strip of one and a degenerate).
 */
private fun Directory.addModel(meshId: String, textureName: String, mirrored: Boolean, strip: Boolean) {
    val name = TextureName(textureName)
    addChild(Texture(DatId("tex0"), TextureData.TextureHeader(name, 2, 2, 1, 32, 0),
        TextureData.ColorTexture(null, ByteArray(16) { (it * 16).toByte() })))
    val normal = Vector3f(0f, 0f, 1f)
    fun joint(index: Int, position: Vector3f, weight: Float = 1f) =
        SkeletonMesh.VertexJoint(JointReference(index, index + 2, 1), position, normal, weight)
    val vertices = listOf(
        SkeletonMesh.Vertex(listOf(joint(0, Vector3f(0.5f, 0f, 0f)))),
        SkeletonMesh.Vertex(listOf(joint(1, Vector3f(0f, 0.5f, 0f)))),
        SkeletonMesh.Vertex(listOf(joint(0, Vector3f(0f, 0.5f, 0f), 0.5f), joint(1, Vector3f(0f, -0.5f, 0f), 0.5f))),
    )
    val triangles = listOf(
        MaterialInstruction(1, 1f, 20f, true),
        TextureInstruction(name),
        TriMeshInstruction(listOf(TriMeshEntry(0, 1, 2, Vector2f(0f, 0f), Vector2f(1f, 0f), Vector2f(0f, 1f)))),
    ) + if (strip) listOf(TriStripInstruction(listOf(0, 1, 2, 2), List(4) { Vector2f(0f, 0f) })) else emptyList()
    addChild(SkeletonMesh(DatId(meshId), SkeletonMesh.FlagHeader(1, mirrored), SkeletonMesh.JointList(listOf(1, 2, 3, 5)),
        vertices, triangles + EndInstruction))
}
