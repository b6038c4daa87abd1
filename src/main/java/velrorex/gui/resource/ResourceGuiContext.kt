/*
 * Groups the tree, selected node and workspace that resource editors receive.
 */
package velrorex.gui.resource

import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import velrorex.resource.Workspace

class ResourceGuiContext(
        val tree: JTree,
        val node: DefaultMutableTreeNode,
        val workspace: Workspace)
