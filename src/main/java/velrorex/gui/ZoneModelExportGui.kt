/*
 * Builds a form for exporting a zone as a glTF scene, with fields for zone, file name, axis flip,
 * sub-areas, collision and bump-map strength. Pressing Export gathers the inputs into a
 * ZoneGltfExportConfig and runs ZoneGltfExporter on the common ForkJoinPool, off the Swing event
 * thread. The button stays disabled while an export runs and is re-enabled on the event thread
 * afterwards. Failures go to showError and the log, and the caller's text pane is cleared before
 * each export.
 */
package velrorex.gui

import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.util.concurrent.ForkJoinPool
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.JTextField
import javax.swing.JTextPane
import javax.swing.SpinnerNumberModel
import javax.swing.JButton
import javax.swing.SwingUtilities
import velrorex.dat.ZoneId
import velrorex.dat.ZoneNameTable
import velrorex.misc.Log
import velrorex.tools.ZoneGltfExportConfig
import velrorex.tools.ZoneGltfExporter

object ZoneModelExportGui {
    fun makePanel(textPane: JTextPane): JComponent {
        val gbc = GridBagConstraints()
        gbc.anchor = GridBagConstraints.NORTHWEST
        gbc.insets = Insets(10, 10, 0, 16)
        val formPanel = JPanel(GridBagLayout())

        gbc.gridx = 0;
        formPanel.add(JLabel("Zone:"), gbc.also { it.gridy++.also { previous -> it.gridy = previous } })
        gbc.gridx = 1;
        // The choices are built once, when the panel is made, and the box shows each ZoneChoice's
        // display name.
        val idBox = JComboBox(getZoneChoices().toTypedArray())
        idBox.preferredSize = inputSize
        formPanel.add(idBox, gbc);

        gbc.gridx = 0;
        formPanel.add(JLabel("<html>&#9432;File name:</html>").also { it.toolTipText = formatDescription },
            gbc.also { it.gridy++.also { previous -> it.gridy = previous } })
        gbc.gridx = 1;
        val fileNameBox = JTextField()
        fileNameBox.preferredSize = inputSize
        fileNameBox.text = "scene.gltf"
        formPanel.add(fileNameBox, gbc);

        gbc.gridx = 0;
        formPanel.add(JLabel("<html>&#9432;Flip Y:</html>").also {
            it.toolTipText = "FFXI uses -Y as the Up-Axis.\n" +
                    "When checked, will rotate the model so that it's upright in Blender."
        }, gbc.also { it.gridy++.also { previous -> it.gridy = previous } })
        gbc.gridx = 1; val flipY = JCheckBox()
        flipY.isSelected = true
        formPanel.add(flipY, gbc);

        gbc.gridx = 0; formPanel.add(JLabel("Sub-Areas:"),
            gbc.also { it.gridy++.also { previous -> it.gridy = previous } })
        gbc.gridx = 1; val subAreas = JCheckBox()
        subAreas.isSelected = false
        formPanel.add(subAreas, gbc);

        gbc.gridx = 0; formPanel.add(JLabel("Collision:"),
            gbc.also { it.gridy++.also { previous -> it.gridy = previous } })
        gbc.gridx = 1; val collision = JCheckBox()
        collision.isSelected = false
        formPanel.add(collision, gbc);

        gbc.gridx = 0;
        formPanel.add(JLabel("<html>&#9432;Bump Maps:</html>").also {
            it.toolTipText = "Outputs bump-maps converted to normal maps. Set to 0 to disable.\n" +
                    "Increase the strength value to make the bumps \"deeper\"."
        }, gbc.also { it.gridy++.also { previous -> it.gridy = previous } })
        // Defaults to 1.5 and ranges from 0.0 to 2.5 in steps of 0.05; 0.0 turns bump maps off
        // below.
        gbc.gridx = 1; val bumpPower = JSpinner(SpinnerNumberModel(1.5, 0.0, 2.5, 0.05))
        formPanel.add(bumpPower, gbc);

        gbc.gridx = 0
        gbc.gridy++.also { gbc.gridy = it }
        gbc.gridwidth = 2
        gbc.weightx = 1.0
        gbc.weighty = 1.0
        gbc.fill = GridBagConstraints.HORIZONTAL
        val exportButton = JButton("Export to file")
        formPanel.add(exportButton, gbc)
        exportButton.addActionListener {
            textPane.text = ""
            val choice = idBox.selectedItem as ZoneChoice
            // A value that is not a Double falls back to 0.0, which disables bump maps; for
            // example, 1.5 gives the flag true and strength 1.5f, while 0.0 gives false and 0f.
            val bumpPowerValue = bumpPower.value as? Double ?: 0.0
            val cfg = ZoneGltfExportConfig(
                fileNameBox.text,
                flipY.isSelected,
                bumpPowerValue > 0.0,
                subAreas.isSelected,
                collision.isSelected,
                bumpPowerValue.toFloat(),
            )
            // Disabled before submitting so a second press cannot start a parallel export.
            exportButton.isEnabled = false
            ForkJoinPool.commonPool().submit {
                try {
                    executeExport(choice.id, cfg)
                } finally {
                    // Runs in finally, so the button is re-enabled even when the export throws;
                    // invokeLater keeps the Swing change on the event thread.
                    SwingUtilities.invokeLater { exportButton.isEnabled = true }
                }
            }
        }
        return formPanel
    }

    /**
     * Shared preferred size for the zone box and the file name field.
     */
    private val inputSize = Dimension(120, 20)

    private fun executeExport(id: ZoneId, config: ZoneGltfExportConfig) {
        try {
            // Exceptions are caught here, so they reach the user and the log instead of being lost
            // inside the pool task.
            ZoneGltfExporter(id, config).apply()
        } catch (e: Exception) {
            showError(e.message)
            Log.error("An error occurred: ${e.message}", e)
        }
    }

    private fun getZoneChoices(): List<ZoneChoice> {
        // Zone 0 and zones without a name are not offered
        return ZoneNameTable.allFirst.mapIndexed { i, value -> ZoneChoice(value, ZoneId(i)) }.sortedBy { it.display }
            .filter { it.id.id > 0 && it.display.isNotBlank() }
    }
}
