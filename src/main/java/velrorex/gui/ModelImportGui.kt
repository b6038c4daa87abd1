/*
 * Builds the import tab as a split pane with player and NPC import forms beside a log pane created
 * per call, and registers that pane to receive output only while this split is selected in the
 * owner.
 */
package velrorex.gui

import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTabbedPane

object ModelImportGui {

    fun makePanel(owner: JTabbedPane): JComponent {
        val split = JSplitPane(JSplitPane.HORIZONTAL_SPLIT)
        val textPane = makeTextPane()
        logListener.register {
            if (owner.selectedComponent == split) textPane else null
        }
        val tabbedPane = JTabbedPane()

        tabbedPane.add("Player Model", ItemModelImportGui.makePanel(textPane))
        tabbedPane.add("NPC Model", NpcModelImportGui.makePanel(textPane))
        split.add(tabbedPane)
        split.add(JScrollPane(textPane))

        return split
    }

}
