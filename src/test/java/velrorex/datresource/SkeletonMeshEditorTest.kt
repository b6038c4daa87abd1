/*
 * Checks two editing paths on skeleton meshes from the sample install. Changes made through the
 * mesh editor's Swing controls must survive a save. Copying a Hume male sub weapon must write a
 * mesh for every other race, with the same occlusion type but bound to that race's sub joint.
 */
package velrorex.datresource

import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JSpinner
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import velrorex.TestInstall
import velrorex.dat.DatFile
import velrorex.dat.DatTree
import velrorex.dat.EquipmentModelTable
import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
import velrorex.datresource.SkeletonMeshInstructions.MaterialInstruction
import velrorex.datresource.SkeletonMeshInstructions.TextureInstruction
import velrorex.gui.DatNode
import velrorex.gui.resource.ResourceGuiContext
import velrorex.gui.resource.SkeletonMeshGui
import velrorex.misc.WeaponCopier
import velrorex.misc.WeaponJointMapping
import velrorex.misc.WeaponType
import velrorex.resource.WorkspaceManager
import velrorex.gui.all

class SkeletonMeshEditorTest {
    @Test
    fun skeletonMeshEditorChangesAreKeptOnSave() {
        TestInstall.use()
        val workspace = WorkspaceManager.fetchOrCreate("ROM/4/127.DAT")
        val mesh = workspace.root.getSkeletonMeshes().single()
        // The editor needs a node inside a JTree, so a root node and a mesh node are built by hand
        // to mirror the workspace.
        val rootNode = DefaultMutableTreeNode(DatNode(workspace.root, null))
        val meshNode = DefaultMutableTreeNode(DatNode(mesh, rootNode.userObject as DatNode)).also { rootNode.add(it) }

        val controls = SkeletonMeshGui.make(mesh, ResourceGuiContext(JTree(rootNode), meshNode, workspace)).all()
        // The four spinners are taken by position, in this order: occlusion, display type, ambient
        // and specular power.
        val (occlusion, displayType, ambient, power) = controls.filterIsInstance<JSpinner>()
        occlusion.value = 7
        displayType.value = 5
        ambient.value = 0.5
        power.value = 12.0
        controls.filterIsInstance<JCheckBox>().single().doClick(0)
        // Texture names are padded to 16 characters, and the trailing spaces are part of the name
        // that must match.
        controls.filterIsInstance<JComboBox<*>>().single().selectedItem = TextureName("sample dxt1     ")

        workspace.saveAndImport()
        val saved = DatTree.parse(DatFile.romFile(workspace.romPath)).getSkeletonMeshes().single()
        // Occlusion is stored in the flag header; the other values are in the single material
        // instruction.
        assertEquals(7, saved.flagHeader.occlusionType)
        val material = saved.instructions.filterIsInstance<MaterialInstruction>().single()
        assertEquals(listOf(5, 0.5f, 12f, true),
            listOf(material.displayType, material.ambientMultiplier, material.specularHighlightPower, material.specularHighlightEnabled))
        assertEquals(TextureName("sample dxt1     "), saved.instructions.filterIsInstance<TextureInstruction>().single().textureName)
    }

    @Test
    fun weaponCopyPutsTheMeshOnEachRacesOwnJoint() {
        TestInstall.use()
        val workspace = WorkspaceManager.fetchOrCreate(EquipmentModelTable.getItemModelPath(RaceGenderConfig.HumeM, ItemModelSlot.Sub, 0x100))
        // Occlusion type 9 is set before copying, to check that it carries into every copy.
        workspace.root.getSkeletonMeshesRecursive().single().flagHeader.occlusionType = 9
        val lookup = EquipmentModelTable.pathToModelId(workspace.romPath)!!

        // The source race, slot and model id come from a reverse lookup of the workspace's path.
        val written = WeaponCopier.copy(lookup.raceGender, lookup.itemModelSlot, lookup.modelId, workspace.root)

        val others = RaceGenderConfig.entries - RaceGenderConfig.HumeM
        // Paths must come back in RaceGenderConfig order without HumeM, which the zip below relies
        // on.
        assertEquals(others.map { EquipmentModelTable.getItemModelPath(it, ItemModelSlot.Sub, 0x100) }, written)
        for ((race, path) in others.zip(written)) {
            val mesh = DatTree.parse(DatFile.romFile(path)).getSkeletonMeshesRecursive().single()
            assertEquals(9, mesh.flagHeader.occlusionType)
            // Each copy's joint list holds only the race's sword sub joint from
            // WeaponJointMapping.
            assertEquals(listOf(WeaponJointMapping.get(race, WeaponType.Sword).subJoint), mesh.jointList.jointIndices)
        }
    }
}
