/*
 * Pops up a one-item Delete menu when a workspace tree row is right-clicked; only presses act, and
 * the other mouse callbacks do nothing.
 */
package velrorex.gui

import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import velrorex.dat.RomPath
import velrorex.resource.WorkspaceManager

internal class WorkspaceMouseListener(val tree: JTree) : MouseListener {
    override fun mouseClicked(e: MouseEvent?) {}

    override fun mousePressed(e: MouseEvent?) {
        if (e == null) return
        // Presses outside every row give no path and open no menu.
        val selPath = tree.getPathForLocation(e.x, e.y) ?: return
        if (SwingUtilities.isRightMouseButton(e)) {
            val node = selPath.lastPathComponent as DefaultMutableTreeNode
            // The path is parsed when the button is pressed, so Delete removes the row that was
            // clicked.
            val path = RomPath.fromString(node.userObject as String)
            val menu = JPopupMenu()
            val deleteItem = JMenuItem("Delete").apply {
                addActionListener {
                    // The reload follows the delete so the tree reflects the removal.
                    WorkspaceManager.delete(path)
                    WorkspaceGui.reload()
                }
            }
            menu.add(deleteItem)
            menu.show(e.component, e.x, e.y)
        }
    }

    override fun mouseReleased(e: MouseEvent?) {}
    override fun mouseEntered(e: MouseEvent?) {}
    override fun mouseExited(e: MouseEvent?) {}
}
