/*
 * Builds the form for importing a glTF file into one item model slot: race, slot, model ID, file
 * name and a full-width import button. On click, the inputs are read on the event thread, the
 * button is disabled and ItemModelGltfImporter runs on the common ForkJoin pool. Errors become a
 * dialog and a log entry, and the button is enabled again on the event thread afterwards.
 */
package velrorex.gui

import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JButton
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
import velrorex.tools.ItemModelGltfImporter
import velrorex.tools.ModelGltfImporterConfig

object ItemModelImportGui {
    /**
     * Preferred size that keeps the text fields from shrinking to the width of their text.
     */
    private val inputSize = Dimension(120, 20)
    fun makePanel(textPane: JTextPane): JComponent {
        val layout = GridBagLayout()
        val gbc = GridBagConstraints()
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
        fileNameBox.text = "model.gltf"
        formPanel.add(fileNameBox, gbc)

        gbc.gridx = 0
        gbc.gridy = gbc.gridy++
        gbc.gridwidth = 2
        // Spare space goes to this last row, so the rows above stay packed at the top-left.
        gbc.weightx = 1.0
        gbc.weighty = 1.0
        gbc.fill = GridBagConstraints.HORIZONTAL
        val importButton = JButton("Import from file")
        formPanel.add(importButton, gbc)
        importButton.addActionListener {
            // The log pane is cleared, so it shows only this import's output.
            textPane.text = ""
            val race = raceBox.selectedItem as RaceGenderConfig
            val slot = slotBox.selectedItem as ItemModelSlot
            val model = modelBox.text
            val config = ModelGltfImporterConfig(fileNameBox.text)
            // The button stays disabled until the pool task finishes, so imports never overlap.
            importButton.isEnabled = false
            ForkJoinPool.commonPool().submit {
                try {
                    executeImport(race, slot, model, config)
                } finally {
                    SwingUtilities.invokeLater { importButton.isEnabled = true }
                }
            }
        }
        return formPanel
    }

    /**
     * Any Exception from the importer ends here as a dialog and a log line with its stack trace.
     */
    private fun executeImport(race: RaceGenderConfig, slot: ItemModelSlot, model: String, config: ModelGltfImporterConfig) {
        try {
            ItemModelGltfImporter(race, slot, model, config).apply()
        } catch (e: Exception) {
            showError(e.message)
            Log.error("An error occurred: ${e.message}", e)
        }
    }
}
