/*
 * Builds a Swing editor for a SkeletonMesh: a block of header values first, then a heading and a
 * sub-panel for each instruction in order. Editable controls write straight back into the mesh or
 * instruction objects from their listeners, so every edit changes the model at once with no
 * separate apply step. Values without a control are shown as read-only labels. The texture panel
 * also needs the ResourceGuiContext, because it fills its choices from the tree that holds the
 * edited node.
 */
package velrorex.gui.resource

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets

import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel
import javax.swing.tree.DefaultMutableTreeNode

import velrorex.dat.Directory
import velrorex.dat.SkeletonMesh
import velrorex.datresource.SkeletonMeshInstructions
import velrorex.datresource.TextureName
import velrorex.datresource.texturesRecursive
import velrorex.gui.DatNode

object SkeletonMeshGui {

	/**
	 * One GridBagConstraints lays out every row, and gridy is bumped before each heading and each
	 * panel, so each instruction takes two rows; for example, the misc panel sits at row 0, the
	 * first instruction's heading at row 1, its panel at row 2 and the next heading at row 3.
	 */
	fun make(resource: SkeletonMesh, context: ResourceGuiContext): JComponent {

		val panel = JPanel(GridBagLayout())
		val gbc = GridBagConstraints().apply {
			anchor = GridBagConstraints.WEST
			insets = Insets(4, 4, 0, 0)
			gridy = 0
		}

		panel.add(makeMiscPanel(resource), gbc)

		for (instruction in resource.instructions) {
			gbc.gridy++
			panel.add(JLabel("<html><h3>${instruction::class.simpleName}</h3><html>"), gbc)

			// Used as an expression, this when must cover every instruction type, so a new type
			// needs a branch here and a matching overload below.
			val component = when (instruction) {
				is SkeletonMeshInstructions.MaterialInstruction -> makeInstructionPanel(instruction)
				is SkeletonMeshInstructions.TextureInstruction -> makeInstructionPanel(instruction, context)
				is SkeletonMeshInstructions.TriMeshInstruction -> makeInstructionPanel(instruction)
				is SkeletonMeshInstructions.TriStripInstruction -> makeInstructionPanel(instruction)
				is SkeletonMeshInstructions.UntexturedTriMeshInstruction -> makeInstructionPanel(instruction)
				// The break leaves the for loop, so the End heading added just above is shown with
				// no panel, and any instruction after it is not shown.
				SkeletonMeshInstructions.EndInstruction -> break
			}

			gbc.gridy++
			panel.add(component, gbc)
		}

		return panel
	}

	/**
	 * Only the occlusion type can be edited, within 0 to 255; the joint list and the vertex counts
	 * are shown as labels.
	 */
	private fun makeMiscPanel(resource: SkeletonMesh): JComponent {

		val panel = JPanel(GridBagLayout())
		val gbc = GridBagConstraints().apply {
			anchor = GridBagConstraints.WEST
			insets = Insets(0, 0, 4, 8)
			gridy = 0
			gridx = 0
		}

		panel.add(JLabel("Occlusion Type:"), gbc)
		gbc.gridx++

		val occlusionType = JSpinner(SpinnerNumberModel(resource.flagHeader.occlusionType, 0, 255, 1))
		panel.add(occlusionType)
		occlusionType.addChangeListener {
			// The model is built from Int start and bounds, so its value stays an Int and this
			// cast holds.
			resource.flagHeader.occlusionType = occlusionType.value as Int
		}

		// Each row resets gridx to the label column 0, and the value then goes in column 1.
		gbc.gridy++
		gbc.gridx = 0

		panel.add(JLabel("Joint List:"), gbc)
		gbc.gridx++

		panel.add(JLabel(resource.jointList.jointIndices.toString()), gbc)

		gbc.gridy++
		gbc.gridx = 0

		panel.add(JLabel("Single Joint Vertices:"), gbc)
		gbc.gridx++

		panel.add(JLabel(resource.vertexCountSection.singleJointedVertices.toString()), gbc)

		gbc.gridy++
		gbc.gridx = 0

		panel.add(JLabel("Double Joint Vertices:"), gbc)
		gbc.gridx++

		panel.add(JLabel(resource.vertexCountSection.doubleJointedVertices.toString()), gbc)

		return panel
	}

	/**
	 * Gives the four material fields their own controls, each limited to its range: display type 0
	 * to 7, ambient multiplier 0.0 to 2.0 in steps of 0.01, and specular power 0 to 255.
	 */
	private fun makeInstructionPanel(instruction: SkeletonMeshInstructions.MaterialInstruction): JComponent {

		val panel = JPanel(GridBagLayout())
		val gbc = GridBagConstraints().apply {
			anchor = GridBagConstraints.WEST
			insets = Insets(0, 0, 4, 8)
			gridy = 0
			gridx = 0
		}

		panel.add(JLabel("Display Type:"), gbc)
		gbc.gridx++

		val displayType = JSpinner(SpinnerNumberModel(instruction.displayType, 0, 7, 1))
		panel.add(displayType, gbc)
		displayType.addChangeListener {
			instruction.displayType = displayType.value as Int
		}

		gbc.gridy++
		gbc.gridx = 0

		panel.add(JLabel("Ambient Light Multiplier:"), gbc)
		gbc.gridx++

		val ambientMultiplier = JSpinner(SpinnerNumberModel(instruction.ambientMultiplier.toDouble(), 0.0, 2.0, 0.01))
		ambientMultiplier.addChangeListener {
			// The spinner works in Double, so the Float field is widened for the model and
			// narrowed again here; for example, 1.25f shows as 1.25 and is stored back as 1.25f.
			instruction.ambientMultiplier = (ambientMultiplier.value as Double).toFloat()
		}
		panel.add(ambientMultiplier, gbc)

		gbc.gridy++
		gbc.gridx = 0

		panel.add(JLabel("Specular Enabled:"), gbc)
		gbc.gridx++

		val specularEnabled = JCheckBox()
		// The box takes its initial state from the instruction, and the action listener then
		// copies each user toggle back.
		specularEnabled.isSelected = instruction.specularHighlightEnabled
		specularEnabled.addActionListener {
			instruction.specularHighlightEnabled = specularEnabled.isSelected
		}
		panel.add(specularEnabled, gbc)

		gbc.gridy++
		gbc.gridx = 0

		panel.add(JLabel("Specular Power:"), gbc)
		gbc.gridx++

		val specularPower = JSpinner(SpinnerNumberModel(instruction.specularHighlightPower.toDouble(), 0.0, 255.0, 1.0))
		specularPower.addChangeListener {
			instruction.specularHighlightPower = (specularPower.value as Double).toFloat()
		}
		panel.add(specularPower, gbc)

		return panel
	}

	private fun makeInstructionPanel(
			instruction: SkeletonMeshInstructions.TextureInstruction,
			context: ResourceGuiContext
	): JComponent {

		val panel = JPanel(GridBagLayout())
		val gbc = GridBagConstraints().apply {
			anchor = GridBagConstraints.WEST
			insets = Insets(0, 0, 4, 8)
			gridy = 0
			gridx = 0
		}

		panel.add(JLabel("Name: "), gbc)
		gbc.gridx++

		// Offer every texture found under the root directory of the tree
		val root = context.node.root as DefaultMutableTreeNode
		// These casts expect the tree root to be a DefaultMutableTreeNode whose DatNode holds a
		// Directory; any other shape throws ClassCastException while the panel is being built.
		val rootNode = root.userObject as DatNode
		val resource = rootNode.resource as Directory

		// The list holds the header name of every texture found anywhere under the root, so a name
		// used by two textures is listed twice.
		val textures = resource.texturesRecursive.map { it.header.name }

		val box = JComboBox(textures.toTypedArray())
		// If no listed name equals the instruction's name, the box keeps its default selection,
		// and the instruction is left as it is until the user picks an entry.
		box.selectedItem = instruction.textureName
		box.addActionListener { instruction.textureName = box.selectedItem as TextureName }
		panel.add(box, gbc)

		return panel
	}

	/**
	 * All three triangle instruction types share one read-only panel that shows their
	 * numTriangles.
	 */
	private fun makeInstructionPanel(instruction: SkeletonMeshInstructions.TriMeshInstruction): JComponent {
		return makeTrianglePanel(instruction.numTriangles)
	}

	private fun makeInstructionPanel(instruction: SkeletonMeshInstructions.TriStripInstruction): JComponent {
		return makeTrianglePanel(instruction.numTriangles)
	}

	private fun makeInstructionPanel(instruction: SkeletonMeshInstructions.UntexturedTriMeshInstruction): JComponent {
		return makeTrianglePanel(instruction.numTriangles)
	}

	private fun makeTrianglePanel(triangles: Int): JComponent {

		val panel = JPanel(GridBagLayout())
		val gbc = GridBagConstraints().apply {
			anchor = GridBagConstraints.WEST
			insets = Insets(0, 0, 4, 8)
			gridy = 0
			gridx = 0
		}

		panel.add(JLabel("Triangle Count:"), gbc)
		gbc.gridx++

		panel.add(JLabel(triangles.toString()), gbc)

		return panel
	}
}
