package velrorex.gui

import java.awt.Font
import javax.swing.JOptionPane
import javax.swing.JTextPane
import javax.swing.SwingUtilities

/** Receives everything printed to System.out and shows it in the log pane of the tab in front. */
val logListener = LogListener(System.out)

val formatDescription = "The file's name, in the model's folder under output/: glTF (.gltf) or binary glTF (.glb)."

fun getMonospaceFont() = Font(Font.MONOSPACED, Font.PLAIN, 12)

/**
 * Read-only: its text is set by code, not typed.
 */
fun makeTextPane() = JTextPane().apply { isEditable = false }

/** Shows the error on the event thread, as the callers run their work on a pool thread. */
fun showError(message: String?) = SwingUtilities.invokeLater {
    // A null message, as from an exception without one, shows "Unknown error".
    JOptionPane.showMessageDialog(null, message ?: "Unknown error", "Error", JOptionPane.ERROR_MESSAGE)
}
