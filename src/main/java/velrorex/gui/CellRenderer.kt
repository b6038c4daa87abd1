/*
 * Renders workspace tree rows with the default Swing renderer and then turns the text green for
 * rows whose DatNode is flagged as added.
 */
package velrorex.gui

import java.awt.Color
import java.awt.Component
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeCellRenderer

/** Shows resources added since the last save in green. */
class CellRenderer : DefaultTreeCellRenderer() {
    override fun getTreeCellRendererComponent(
        tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean
    ): Component {
        // Must run first: it sets this row's text and colours, which the green foreground then
        // overrides.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus)
        // Nodes of another class or with another user object give null and keep the default
        // colour.
        val datNode = (value as? DefaultMutableTreeNode)?.userObject as? DatNode
        if (datNode?.added == true) foreground = Color(0, 128, 0)
        return this
    }
}
