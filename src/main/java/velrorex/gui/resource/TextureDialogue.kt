/*
 * Shows a modal dialog for building a texture resource from an image file, a 4-character DAT ID
 * and a 16-character texture name. Pressing Add checks all three inputs and marks each bad one in
 * red. When all are valid, it deserializes the file through TextureIO and passes the result to
 * addCallback. A null reply closes the dialog, while a returned string is shown as an error and
 * the dialog stays open for another try.
 */
package velrorex.gui.resource

import java.awt.Color
import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.io.File

import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JFileChooser
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JTextField

import velrorex.dat.DatId
import velrorex.dat.DatResource
import velrorex.datresource.TextureName
import velrorex.resource.TextureIO

internal object TextureDialogue {

	/**
	 * addCallback returns null to accept the texture or an error message to reject it; because the
	 * dialog is modal, this call blocks until the dialog closes.
	 */
	fun addNew(requester: Component, addCallback: (DatResource) -> String?) {

		val dialog = JDialog()
		dialog.title = "Add Texture"
		dialog.isModal = true

		var form = JPanel(GridBagLayout())
		dialog.add(form)

		val gbc = GridBagConstraints().apply {
			fill = GridBagConstraints.BOTH
			insets = Insets(8, 8, 8, 8)
			gridy = 0
			gridx = 0
		}

		// Moves to the next row and back to the label column.
		fun nextLine() {
			gbc.gridy++
			gbc.gridx = 0
		}

		form.add(JLabel("DAT ID:"), gbc)
		gbc.gridx = 1
		val datIdInput = JTextField().apply { toolTipText = "The 4-character resource ID" }
		form.add(datIdInput, gbc)

		nextLine()

		form.add(JLabel("Texture Name:"), gbc)
		gbc.gridx = 1
		val textureInput = JTextField().apply { toolTipText = "The 16-character reference name" }
		form.add(textureInput, gbc)

		nextLine()

		form.add(JLabel("Image:"), gbc)
		gbc.gridx = 1
		// gbc is reused, so this weight also applies to every later component.
		gbc.weightx = 1.0

		// Set only after the chooser is approved, and read when Add is pressed.
		var currentFile: File? = null

		val imageButton = JButton("...").apply {
			toolTipText = ".PNG or DXT1/DXT3 .DDS files"
		}
		form.add(imageButton, gbc)

		imageButton.addActionListener {
			chooser.fileSelectionMode = JFileChooser.FILES_ONLY
			if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
				imageButton.text = chooser.selectedFile.name
				currentFile = chooser.selectedFile
			}
		}

		nextLine()
		// The Add button spans both the label and the input column.
		gbc.gridwidth = 2
		gbc.weighty = 1.0

		val addButton = JButton("Add")
		form.add(addButton, gbc)

		addButton.addActionListener {

			val file: File?
			var invalid = false

			// Copying into a local val lets the compiler smart-cast file, which it cannot do for
			// the captured var currentFile.
			file = currentFile
			if (file == null) {
				invalid = true
				imageButton.background = Color(180, 60, 0)
			} else {
				imageButton.background = null
			}

			// Every check runs even after one fails, so all bad fields are marked in one pass;
			// only the length is checked, so "ab" fails and "abcd" passes.
			if (datIdInput.text.length != 4) {
				invalid = true
				datIdInput.background = Color(180, 60, 0)
			} else {
				datIdInput.background = null
			}

			if (textureInput.text.length != 16) {
				invalid = true
				textureInput.background = Color(180, 60, 0)
			} else {
				textureInput.background = null
			}

			if (file != null && !invalid) {
				val id = DatId(datIdInput.text)
				val texture = try {
					TextureIO.deserialize(file, id, TextureName(textureInput.text))
				} catch (e: Exception) {
					// On a failed read the error is shown and the listener returns, leaving the
					// dialog open.
					JOptionPane.showMessageDialog(null, "Failed: ${e.message}")
					return@addActionListener
				}
				val errString = addCallback(texture)
				if (errString == null) {
					dialog.dispose()
				} else {
					JOptionPane.showMessageDialog(null, errString)
				}
			}
		}

		dialog.pack()
		dialog.setLocationRelativeTo(requester)
		// With the dialog modal, this call blocks until the dialog is disposed or closed.
		dialog.isVisible = true
	}
}
