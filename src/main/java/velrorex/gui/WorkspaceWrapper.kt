/*
 * Bundles a workspace with its own tree and resource panels, each created empty with BorderLayout.
 */
package velrorex.gui

import java.awt.BorderLayout
import javax.swing.JPanel
import velrorex.resource.Workspace

internal data class WorkspaceWrapper(
    val workspace: Workspace,
    val treePanel: JPanel = JPanel(BorderLayout()),
    val resourcePanel: JPanel = JPanel(BorderLayout()),
)
