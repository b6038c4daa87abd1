/*
 * Builds the form for exporting one item model to glTF. The form is a two-column grid of labels
 * and inputs for race, slot, model ID, file name and four options, with a full-width export
 * button. On click, every input is read on the event thread into a ModelGltfExporterConfig, the
 * button is disabled and ItemModelGltfExporter runs on the common ForkJoin pool. A failure ends as
 * an error dialog plus a log entry. The button is enabled again on the event thread whether the
 * export succeeds or fails.
 */
package velrorex.gui

import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.JTextPane
import javax.swing.SwingUtilities
import java.util.concurrent.ForkJoinPool
import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
import velrorex.misc.Log
import velrorex.tools.ItemModelGltfExporter
import velrorex.tools.ModelGltfExporterConfig

object ItemModelExportGui {
    /**
     * Preferred size shared by the text fields, which would otherwise be only as wide as their
     * text.
     */
    private val inputSize = Dimension(120, 20)
    fun makePanel(textPane: JTextPane): JComponent {
        val layout = GridBagLayout()
        val gbc = GridBagConstraints()
        // Components sit at the top-left of their cells; the insets leave 10 pixels above and to
        // the left and 16 to the right.
        gbc.anchor = GridBagConstraints.NORTHWEST
        gbc.insets = Insets(10, 10, 0, 16)
        val formPanel = JPanel(layout)
        gbc.gridx = 0

        // gridy keeps its RELATIVE value, so each row is placed below the previous one
        gbc.gridy = gbc.gridy++
        formPanel.add(JLabel("Race:"), gbc)
        gbc.gridx = 1
        val raceBox = JComboBox(RaceGenderConfig.entries.toTypedArray())
        formPanel.add(raceBox, gbc)

        gbc.gridx = 0
        gbc.gridy = gbc.gridy++
        formPanel.add(JLabel("Slot:"), gbc)
        gbc.gridx = 1
        val slotBox = JComboBox(ItemModelSlot.entries.toTypedArray())
        formPanel.add(slotBox, gbc)

        gbc.gridx = 0
        gbc.gridy = gbc.gridy++
        val modelLabel = JLabel("<html>&#9432;Model:</html>")
        modelLabel.toolTipText = "The item's model ID in decimal (ex: 0)"
        formPanel.add(modelLabel, gbc)
        gbc.gridx = 1
        val modelBox = JTextField()
        modelBox.preferredSize = inputSize
        formPanel.add(modelBox, gbc)

        gbc.gridx = 0
        gbc.gridy = gbc.gridy++
        val fileNameLabel = JLabel("<html>&#9432;File name:</html>")
        fileNameLabel.toolTipText = formatDescription
        formPanel.add(fileNameLabel, gbc)
        gbc.gridx = 1
        val fileNameBox = JTextField()
        fileNameBox.preferredSize = inputSize
        // Default file name; the label's tooltip describes the accepted extensions.
        fileNameBox.text = "model.gltf"
        formPanel.add(fileNameBox, gbc)

        gbc.gridx = 0
        gbc.gridy = gbc.gridy++
        formPanel.add(JLabel("Animations:"), gbc)
        gbc.gridx = 1
        val exportAnimations = JCheckBox()
        formPanel.add(exportAnimations, gbc)

        gbc.gridx = 0
        gbc.gridy = gbc.gridy++
        val flipYLabel = JLabel("<html>&#9432;Flip Y:</html>")
        flipYLabel.toolTipText = "FFXI uses -Y as the Up-Axis.\nWhen checked, will rotate the model so that it's upright in Blender."
        formPanel.add(flipYLabel, gbc)
        gbc.gridx = 1
        val flipY = JCheckBox()
        // Flip Y starts checked, while the other options start unchecked.
        flipY.isSelected = true
        formPanel.add(flipY, gbc)

        gbc.gridx = 0
        gbc.gridy = gbc.gridy++
        val referenceLabel = JLabel("<html>&#9432;Reference Slots:</html>")
        referenceLabel.toolTipText = "When checked, the race's other slots (model 0) are exported too, for reference only."
        formPanel.add(referenceLabel, gbc)
        gbc.gridx = 1
        val referenceSlots = JCheckBox()
        formPanel.add(referenceSlots, gbc)

        gbc.gridx = 0
        gbc.gridy = gbc.gridy++
        val filterLabel = JLabel("<html>&#9432;Filter Joints:</html>")
        filterLabel.toolTipText = "When checked, only the joints that the meshes use (and their parents) are exported."
        formPanel.add(filterLabel, gbc)
        gbc.gridx = 1
        val filterJoints = JCheckBox()
        formPanel.add(filterJoints, gbc)

        gbc.gridx = 0
        gbc.gridy = gbc.gridy++
        gbc.gridwidth = 2
        // Giving the last row all the spare width and height keeps the form rows packed at the
        // top-left, and HORIZONTAL fill stretches the button across both columns.
        gbc.weightx = 1.0
        gbc.weighty = 1.0
        gbc.fill = GridBagConstraints.HORIZONTAL
        val exportButton = JButton("Export to file")
        formPanel.add(exportButton, gbc)
        exportButton.addActionListener {
            // Clears the log pane, so it shows only this run's output.
            textPane.text = ""
            // The casts hold because both combo boxes are filled only with enum entries and start
            // with the first one selected.
            val race = raceBox.selectedItem as RaceGenderConfig
            val slot = slotBox.selectedItem as ItemModelSlot
            // The model ID is passed on as raw text; nothing here checks that it is a number.
            val model = modelBox.text
            // The arguments are positional: animations, file name, flip Y, reference slots, filter
            // joints.
            val config = ModelGltfExporterConfig(
                exportAnimations.isSelected,
                fileNameBox.text,
                flipY.isSelected,
                referenceSlots.isSelected,
                filterJoints.isSelected
            )
            // Disabling the button first keeps a second export from starting while this one runs.
            exportButton.isEnabled = false
            ForkJoinPool.commonPool().submit {
                try {
                    executeExport(race, slot, model, config)
                } finally {
                    // Swing components are updated on the event thread, so the button is enabled
                    // again through invokeLater even after a failed export.
                    SwingUtilities.invokeLater { exportButton.isEnabled = true }
                }
            }
        }
        return formPanel
    }

    /**
     * Catches every Exception so a failure becomes a dialog and a log line; showError itself posts
     * to the event thread.
     */
    private fun executeExport(race: RaceGenderConfig, slot: ItemModelSlot, model: String, config: ModelGltfExporterConfig) {
        try {
            ItemModelGltfExporter(race, slot, model, config).apply()
        } catch (e: Exception) {
            showError(e.message)
            Log.error("An error occurred: ${e.message}", e)
        }
    }
}
