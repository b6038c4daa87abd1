/*
 * Swaps the sword meshes and texture of one model for two OBJ parts that share one texture. main
 * restores the model from backup and then builds MogBlade, whose init block does all the work. For
 * every race it edits a Main and then a Sub workspace: the old skeleton meshes and textures are
 * removed, the new texture and a shiny and a matte mesh are added, and the workspace is saved and
 * imported.
 */
package velrorex.mods

import velrorex.dat.DatId
import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
import velrorex.dat.SectionType
import velrorex.dat.SkeletonMesh
import velrorex.dat.addChild
import velrorex.dat.deleteRecursive
import velrorex.datresource.JointReference
import velrorex.datresource.SkeletonMeshInstructions
import velrorex.datresource.TextureName
import velrorex.datresource.getSkeletonMeshDirectory
import velrorex.misc.WeaponJointMapping
import velrorex.misc.WeaponType
import velrorex.resource.ObjData
import velrorex.resource.TempFile
import velrorex.resource.TextureIO
import velrorex.resource.WorkspaceManager
import velrorex.resource.fetchOrCreate
import velrorex.resource.toTriMeshInstruction
import velrorex.tools.RestoreFromBackup

private val texturePath =  "MogBlade/diffuse.dds"
private val shinyObjPath = "MogBlade/shiny.obj"
private val matteObjPath = "MogBlade/matte.obj"

private val particleTexturePath = "MogBlade/particle.dds"
private val particleObjPath = "MogBlade/particle.obj"

private const val destinationModelId = 0x10C

fun main() {
    // This runs before MogBlade(), because the constructor makes and saves every edit at once.
    RestoreFromBackup.runMainSub(destinationModelId)
    MogBlade()
}

/**
 * Puts the MogBlade, a sword of a shiny and a matte part (OBJ files read from `output/`, see [TempFile]) sharing one
 * diffuse texture, in place of model [destinationModelId]'s weapon meshes and textures, for every race, Main and Sub.
 */
class MogBlade {
    private val textureName = TextureName("mogblade diffuse")
    /**
     * Both OBJ files are read and parsed once, at construction, and then reused for every race and
     * slot.
     */
    private val shiny = ObjData.parse(TempFile.getFile(shinyObjPath).readText())
    private val matte = ObjData.parse(TempFile.getFile(matteObjPath).readText())

    init {
        for (race in RaceGenderConfig.entries) {
            val joints = WeaponJointMapping.get(race, WeaponType.Sword)
            // Main takes the sword's main joint with mainHand true, and Sub takes the sub joint
            // with false. makeMesh later uses mainHand to choose the mesh id.
            apply(WeaponModContext(race, joints.mainJoint, true, ItemModelSlot.Main))
            apply(WeaponModContext(race, joints.subJoint, false, ItemModelSlot.Sub))
        }
    }

    private fun apply(context: WeaponModContext) {
        val workspace = WorkspaceManager.fetchOrCreate(context.race, context.itemModelSlot, destinationModelId)
        val root = workspace.root
        // The new texture and meshes go where the old meshes were
        val weaponDirectory = root.getSkeletonMeshDirectory()
        root.deleteRecursive(SectionType.S2A_SkeletonMesh)
        root.deleteRecursive(SectionType.S20_Texture)
        weaponDirectory.addChild(TextureIO.deserialize(TempFile.getFile(texturePath), DatId("mogb"), textureName))
        // Both meshes name the same texture. A specular power of 50 turns the specular flag on,
        // and 0 leaves the matte part without it.
        weaponDirectory.addChild(makeMesh(shiny, context, specularPower = 50f))
        weaponDirectory.addChild(makeMesh(matte, context, specularPower = 0f))
        workspace.saveAndImport()
    }

    /** One single-jointed vertex per OBJ position (with the normal a face gives it), on [WeaponModContext.joint]. */
    private fun makeMesh(obj: ObjData, context: WeaponModContext, specularPower: Float): SkeletonMesh {
        // This maps each position index to a normal index taken from the face corners. If a
        // position is listed with several normals, the last one read is kept. getValue below
        // throws for a position that no face uses.
        val normalIndices = obj.faces.flatMap { it.indices }.associate { it.p to it.n }
        val vertices = obj.positions.indices.map { p ->
            val joint = SkeletonMesh.VertexJoint(JointReference(0, 0, 0), obj.positions[p], obj.normals[normalIndices.getValue(p)])
            SkeletonMesh.Vertex(listOf(joint))
        }
        // The last argument is true only when specularPower is above zero, so 50f gives true and
        // 0f gives false.
        val material = SkeletonMeshInstructions.MaterialInstruction(0, 1f, specularPower, specularPower > 0f)
        val instructions = listOf(material, SkeletonMeshInstructions.TextureInstruction(textureName), obj.toTriMeshInstruction(), SkeletonMeshInstructions.EndInstruction)
        // Main-hand meshes get the id wep0 and sub-hand meshes get wep1. The joint list holds only
        // the context's joint.
        return SkeletonMesh(DatId(if (context.mainHand) "wep0" else "wep1"), SkeletonMesh.FlagHeader(0, false),
            SkeletonMesh.JointList(listOf(context.joint)), vertices, instructions)
    }
}
