/*
 * Entry point: sends System.out to logListener, so every printed line reaches the log panes, then
 * builds a 1280x800 window with Workspaces, Export and Import tabs on the event thread.
 */
package velrorex.gui

import java.awt.Dimension
import javax.swing.JFrame
import javax.swing.JTabbedPane
import javax.swing.SwingUtilities

fun main() {
    System.setOut(logListener)
    SwingUtilities.invokeLater {
        val tabs = JTabbedPane()
        tabs.add("Workspaces", WorkspaceGui.getPanel())
        tabs.add("Export", ModelExportGui.makePanel(tabs))
        tabs.add("Import", ModelImportGui.makePanel(tabs))
        JFrame("velrorex").apply {
            defaultCloseOperation = JFrame.EXIT_ON_CLOSE
            contentPane.add(tabs)
            size = Dimension(1280, 800)
            isVisible = true
        }
    }
}
