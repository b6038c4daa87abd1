/*
 * Builds a Swing row of 0–255 spinners that edit a ByteColor in place, plus a small swatch painted
 * from that color. Each spinner listener writes its channel straight into binding and then
 * repaints the swatch, so the swatch always shows the current binding.
 */
package velrorex.gui.resource

import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel
import velrorex.dat.ByteColor

private val inputSize = Dimension(60, 18)

class ColorInput(val binding: ByteColor, val alpha: Boolean) {
    // Overrides paint without calling super, so the "Hello" text is never drawn and only a 32x16
    // fill in the bound color shows.
    private val preview = object : JLabel("Hello") {
        override fun paint(g: Graphics?) {
            g?.color = binding.awt()
            g?.fillRect(0, 0, 32, 16)
        }
    }

    fun getComponent(): JComponent {
        val panel = JPanel()

        val r = JSpinner(SpinnerNumberModel(binding.r, 0, 255, 1))
        r.value = binding.r
        r.addChangeListener { binding.r = r.value as Int; syncPreview() }
        r.preferredSize = inputSize

        val g = JSpinner(SpinnerNumberModel(binding.g, 0, 255, 1))
        g.value = binding.g
        g.addChangeListener { binding.g = g.value as Int; syncPreview() }
        g.preferredSize = inputSize

        val b = JSpinner(SpinnerNumberModel(binding.b, 0, 255, 1))
        b.value = binding.b
        b.addChangeListener { binding.b = b.value as Int; syncPreview() }
        b.preferredSize = inputSize

        // The alpha spinner is always built but is only added to the panel when alpha is true.
        val a = JSpinner(SpinnerNumberModel(binding.a, 0, 255, 1))
        a.value = binding.a
        a.addChangeListener { binding.a = a.value as Int; syncPreview() }
        a.preferredSize = inputSize

        panel.add(preview)
        panel.add(r)
        panel.add(g)
        panel.add(b)
        if (alpha) panel.add(a)

        return panel
    }

    private fun syncPreview() {
        preview.repaint()
    }
}

/**
 * Color's int constructor throws for any channel outside 0..255, and the spinner bounds keep edits
 * inside that range.
 */
fun ByteColor.awt(): Color {
    return Color(r, g, b, a)
}
