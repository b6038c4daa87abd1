/*
 * Shows one texture as a Swing panel, with a scaled preview in the centre and, above it, a grid
 * holding the name, type and size, Replace and Export buttons, and preview zoom buttons. make
 * creates the outer panel and populatePanel fills it. Replace reads a file through TextureIO into
 * the same Texture object, then clears and rebuilds the whole panel so every label shows the new
 * header and body. Export writes TextureIO's serialized bytes into a chosen folder. Both actions
 * share one file chooser and set its selection mode before each dialog.
 */
package velrorex.gui.resource

import java.awt.BorderLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import java.io.File
import java.nio.file.Paths
import javax.swing.ImageIcon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JFileChooser
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.border.EmptyBorder
import velrorex.dat.Texture
import velrorex.datresource.TextureData.ColorTexture
import velrorex.datresource.TextureData.CompressedTexture
import velrorex.datresource.TextureData.PaletteTexture
import velrorex.datresource.TextureData.UnimplementedTexture
import velrorex.gui.getMonospaceFont
import velrorex.resource.TextureIO
import velrorex.resource.TextureToImage

object TextureGui {
  fun make(texture: Texture): JComponent {
    val panel = JPanel(BorderLayout()).apply {
      // The empty border leaves 8 pixels of margin on the left, right and bottom, and none on top.
      border = EmptyBorder(0, 8, 8, 8)
    }
    populatePanel(panel, texture)
    return panel
  }

  private fun populatePanel(panel: JPanel, texture: Texture) {
    // The label is created first so the zoom buttons further down can redraw into it; it starts at
    // scale 1.
    val imageContainer = JLabel().also {
      panel.add(it, BorderLayout.CENTER)
      populatePreview(it, texture)
    }

    JPanel(GridBagLayout()).also {
      panel.add(it, BorderLayout.NORTH)
      val gbc = GridBagConstraints().apply {
        anchor = GridBagConstraints.WEST
        insets = Insets(0, 0, 4, 8)
      }

      gbc.gridy = 0
      gbc.gridx = 0
      it.add(JLabel("Name:"), gbc)

      gbc.gridx = 1
      it.add(JLabel("[${texture.header.name}]").also { it.font = getMonospaceFont() }, gbc)

      gbc.gridy++
      gbc.gridx = 0
      it.add(JLabel("Type:"), gbc)

      gbc.gridx = 1
      it.add(JLabel(describeType(texture)).also { it.font = getMonospaceFont() }, gbc)

      gbc.gridy++
      gbc.gridx = 0
      it.add(JLabel("Size:"), gbc)

      gbc.gridx = 1
      it.add(JLabel("${texture.header.width} x ${texture.header.height}").also { it.font = getMonospaceFont() }, gbc)

      gbc.gridy++
      gbc.gridx = 0
      val imageSelect = JButton("Replace").also { select -> it.add(select, gbc) }
      // showOpenDialog is modal, so processFile has already run by the time removeAll executes;
      // the panel is rebuilt even when the dialog was cancelled or loading failed.
      imageSelect.addActionListener {
        openFileChooser { processFile(it, texture) }
        panel.removeAll()
        populatePanel(panel, texture)
      }

      gbc.gridx = 1
      val imageOutput = JButton("Export").also { output -> it.add(output, gbc) }
      imageOutput.addActionListener {
        openDirectoryChooser { outputFile(it, texture) }
      }

      gbc.gridy++
      gbc.gridx = 0
      it.add(JLabel("Preview:"), gbc)

      gbc.gridx = 1
      // This weight makes the column holding the values and zoom buttons take all spare horizontal
      // width, so the caption column keeps its preferred size.
      gbc.weightx = 1.0
      val buttonPanel = JPanel().also { buttonPanel -> it.add(buttonPanel, gbc) }
      val button1x = JButton("1x").also { buttonPanel.add(it) }
      button1x.addActionListener { populatePreview(imageContainer, texture, 1) }
      val button2x = JButton("2x").also { buttonPanel.add(it) }
      button2x.addActionListener { populatePreview(imageContainer, texture, 2) }
      val button4x = JButton("4x").also { buttonPanel.add(it) }
      button4x.addActionListener { populatePreview(imageContainer, texture, 4) }
      val button8x = JButton("8x").also { buttonPanel.add(it) }
      button8x.addActionListener { populatePreview(imageContainer, texture, 8) }
    }
  }

  /**
   * Converts the body with the TextureToImage overload for its subtype and multiplies both sides
   * by scale, so a 64 x 32 texture at 4x becomes 256 x 128. An UnimplementedTexture returns early
   * and leaves the label's current icon, which is none on the first build.
   */
  private fun populatePreview(label: JLabel, texture: Texture, scale: Int = 1) {
    val image = when (val body = texture.body) {
      is ColorTexture -> TextureToImage.toImage(texture, body)
      is PaletteTexture -> TextureToImage.toImage(texture, body)
      is CompressedTexture -> TextureToImage.toImage(texture, body)
      is UnimplementedTexture -> return
    }
    val scaled = image.getScaledInstance(image.width * scale, image.height * scale, 0)
    label.icon = ImageIcon(scaled)
  }

  /**
   * The file is parsed with the texture's current datId and name. Header and body are replaced
   * only after parsing succeeds, so a failure shows its message and leaves the texture unchanged.
   */
  private fun processFile(file: File, texture: Texture) {
    val newTexture = try {
      TextureIO.deserialize(file, texture.datId, texture.header.name)
    } catch (e: Exception) {
      JOptionPane.showMessageDialog(null,
          "An error occurred: ${e.message}")
      return
    }
    texture.header = newTexture.header
    texture.body = newTexture.body
  }

  /**
   * Anything that is not a directory is ignored without a message. The file name is the header
   * name plus the extension TextureIO reports; createNewFile does nothing if the file exists, and
   * writeBytes then overwrites it.
   */
  private fun outputFile(file: File, texture: Texture) {
    if (!file.isDirectory) return
    val output = TextureIO.serialize(texture)
    val textureFile = Paths.get(file.path, "${texture.header.name}.${output.extension}").toFile()
    textureFile.createNewFile()
    textureFile.writeBytes(output.data)
    JOptionPane.showMessageDialog(null, "Saved texture as ${textureFile.absolutePath}")
  }

  /**
   * Nothing is called when the dialog is cancelled or closed.
   */
  private fun openFileChooser(callback: (File) -> Unit) {
    chooser.fileSelectionMode = JFileChooser.FILES_ONLY
    if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
      val selectedFile = chooser.selectedFile
      callback(selectedFile)
    }
  }

  private fun openDirectoryChooser(callback: (File) -> Unit) {
    chooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
    if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
      val selectedFile = chooser.selectedFile
      callback(selectedFile)
    }
  }
}

/**
 * Builds the text for the Type row; the when covers all four body types, and compressed textures
 * also show their code.
 */
internal fun describeType(texture: Texture): String {
  return when (val body = texture.body) {
    is CompressedTexture -> "Compressed ${body.code}"
    is PaletteTexture -> "Palette"
    is ColorTexture -> "Color"
    is UnimplementedTexture -> "Unimplemented"
  }
}

/**
 * A single chooser instance is shared by Replace and Export, so it keeps the last folder between
 * dialogs.
 */
internal val chooser = JFileChooser()
