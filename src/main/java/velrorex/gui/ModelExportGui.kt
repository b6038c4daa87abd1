/*
 * Builds the export tab: a horizontal split with player, NPC and zone export sub-tabs on the left
 * and one object-wide log pane on the right. The log pane receives output only while this split is
 * the owner's selected tab.
 */
package velrorex.gui

import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTabbedPane

object ModelExportGui {

    private val textPane = makeTextPane()

    private val itemModelExportGui by lazy{ ItemModelExportGui.makePanel(textPane) }

    private val npcModelExportGui by lazy{ NpcModelExportGui.makePanel(textPane) }

    private val zoneModelExportGui by lazy{ ZoneModelExportGui.makePanel(textPane) }
    fun makePanel(owner: JTabbedPane): JComponent {
        val split = JSplitPane(JSplitPane.HORIZONTAL_SPLIT)
        logListener.register {
            if (owner.selectedComponent == split) textPane else null
        }
        val tabbedPane = JTabbedPane()

        tabbedPane.add("Player Model", itemModelExportGui)
        tabbedPane.add("NPC Model", npcModelExportGui)
        tabbedPane.add("Zone", JPanel())
        // The zone panel is built the first time tab 2 is selected, replacing the empty
        // placeholder; later selections reuse the same lazy instance.
        tabbedPane.addChangeListener{
            if (tabbedPane.selectedIndex == 2) {
                tabbedPane.setComponentAt(2,zoneModelExportGui)
            }
        }

        split.add(tabbedPane)
        split.add(JScrollPane(textPane))

        return split
    }
}
