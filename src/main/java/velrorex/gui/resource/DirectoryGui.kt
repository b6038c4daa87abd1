/*
 * Builds the editor panel for a Directory: a button that adds a texture resource and, on the
 * workspace root only, an equipment-model section. An added resource goes into the Directory first
 * and then into the Swing tree model at the same index, so the tree keeps the same order as
 * children.
 */
package velrorex.gui.resource

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import velrorex.dat.DatResource
import velrorex.dat.Directory
import velrorex.dat.EquipmentModelTable
import velrorex.dat.ItemModelSlot
import velrorex.dat.addChild
import velrorex.gui.DatNode
import velrorex.gui.displayName

object DirectoryGui {
    fun make(directory: Directory, context: ResourceGuiContext): JComponent {
        val panel = JPanel()

        val addTexture = JButton("Add Texture")
        addTexture.addActionListener {
            TextureDialogue.addNew(addTexture) { resource -> addCallback(context, directory, resource) }
        }
        panel.add(addTexture)

        val weaponTool = weaponCopyTool(context, directory)
        if (weaponTool != null) panel.add(weaponTool)

        return panel
    }

    /**
     * Returns an error message when a child already has the same datId and sectionType pair, and
     * otherwise returns null after adding the child to both the directory and the tree.
     */
    private fun addCallback(context: ResourceGuiContext, directory: Directory, resource: DatResource): String? {
        if (directory.children.any { c -> c.datId == resource.datId && c.sectionType == resource.sectionType }) {
            return "[${directory.datId}] already contains a ${resource.sectionType.displayName()} named ${resource.datId}"
        }

        val child = directory.addChild(resource)
        // The index is read after addChild, so the tree node lands wherever addChild placed the
        // child in children.
        val index = directory.children.indexOf(child)

        val newNode = DatNode(child, (context.node.userObject as DatNode), true)

        val swingNode = DefaultMutableTreeNode(newNode)
        val model = (context.tree.model as DefaultTreeModel)
        model.insertNodeInto(swingNode, context.node, index)
        context.tree.repaint()
        context.tree.revalidate()
        return null
    }

    private fun weaponCopyTool(context: ResourceGuiContext, directory: Directory): JComponent? {
        // Returns null, so make adds nothing, unless this is the workspace root and its ROM path
        // maps to an equipment model.
        if (directory != context.workspace.root) return null

        val model = EquipmentModelTable.pathToModelId(context.workspace.romPath) ?: return null

        val subPanel = JPanel(GridBagLayout())

        val gbc = GridBagConstraints()
        gbc.anchor = GridBagConstraints.WEST
        gbc.weightx = 1.0

        gbc.gridx = 0; gbc.gridy = 0
        subPanel.add(JLabel(
            "Equipment Model (race: ${model.raceGender.name}, slot: ${model.itemModelSlot}, model: ${model.modelId})"
        ), gbc)

        // The description label is on row 0. The copy button goes on row 1, and only Main and Sub
        // slots get it.
        gbc.gridy++
        val slot = model.itemModelSlot
        if (slot != ItemModelSlot.Main && slot != ItemModelSlot.Sub) return subPanel

        val button = JButton("Copy to other races")
        subPanel.add(button, gbc)
        button.addActionListener { WeaponCopyDialogue.copy(directory, model, button) }
        return subPanel
    }
}
