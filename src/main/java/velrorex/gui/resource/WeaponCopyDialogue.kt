/*
 * Asks for confirmation in a modal dialog, then copies the looked-up weapon model to the other
 * race/gender combinations through WeaponCopier and reports the result. The lookup result supplies
 * race/gender, item model slot and model id, and the directory is passed along with them. Whether
 * the copy succeeds or fails, the dialog closes and the workspace reloads afterwards.
 */
package velrorex.gui.resource

import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import velrorex.dat.Directory
import velrorex.dat.LookupResult
import velrorex.gui.WorkspaceGui
import velrorex.misc.WeaponCopier

internal object WeaponCopyDialogue {
  fun copy(directory: Directory, lookupResult: LookupResult, requester: Component) {
    val dialog = JDialog().apply {
      title = "Copy Weapon"
      isModal = true
    }

    val form = JPanel(GridBagLayout())
    dialog.add(form)

    var gbc = GridBagConstraints().apply {
      fill = GridBagConstraints.BOTH
      insets = Insets(8, 8, 8, 8)
    }

    gbc.gridy = 0
    gbc.gridx = 0
    form.add(JLabel("This will attempt to copy the weapon to the other race/genders. Proceed?"), gbc)

    gbc.gridy++
    gbc.weighty = 1.0

    val copyButton = JButton("Perform Copy").also {
      form.add(it, gbc)
    }

    copyButton.addActionListener {
      try {
        val output = WeaponCopier.copy(
          lookupResult.raceGender,
          lookupResult.itemModelSlot,
          lookupResult.modelId,
          directory,
        )
        // Lists each written file on its own line.
        JOptionPane.showMessageDialog(
          null,
          "Copy success! Wrote to:\n${output.joinToString("\n") { file -> file.toPath() }}"
        )
      } catch (e: Exception) {
        JOptionPane.showMessageDialog(null, "Failed: ${e.message}")
      }

      // This runs after both outcomes, so the workspace reloads even when the copy failed.
      dialog.dispose()
      WorkspaceGui.reload()
    }

    dialog.pack()
    dialog.setLocationRelativeTo(requester)
    // Because the dialog is modal, this call blocks until the button handler disposes it or the
    // user closes the window.
    dialog.isVisible = true
  }
}
