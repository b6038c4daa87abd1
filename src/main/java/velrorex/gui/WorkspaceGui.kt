/*
 * Builds a Swing browser for workspaces. The left tree lists the ROM paths found under the
 * "workspaces" folder. Picking one opens that workspace's resource tree and an editor for the
 * selected resource, and keeps both for later picks. The scan turns folder and file names into
 * RomPath values and passes them to WorkspaceManager, whose root Directory is mirrored into
 * DatNode tree nodes. Selecting a tree node drives childManagerPanel, which builds the editor and
 * its revert, restore and remove buttons. The loadedWorkspaces map is state shared by these
 * methods, and reload empties it along with the right-hand panes.
 */
package velrorex.gui

import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.io.File
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTree
import javax.swing.Timer
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeSelectionModel
import velrorex.Environment
import velrorex.dat.DatFile
import velrorex.dat.DatTree
import velrorex.dat.Directory
import velrorex.dat.NpcTable
import velrorex.dat.RomPath
import velrorex.dat.SectionType
import velrorex.dat.delete
import velrorex.dat.getChild
import velrorex.dat.replace
import velrorex.datresource.getSubDirectory
import velrorex.gui.resource.ResourceGui
import velrorex.gui.resource.ResourceGuiContext
import velrorex.resource.WorkspaceManager

object WorkspaceGui {

    /**
     * Outer split: the left side holds the workspace list panel and the right side holds
     * workspaceContainer.
     */
    private val container = JSplitPane(JSplitPane.HORIZONTAL_SPLIT)
    /**
     * Inner split: the left side holds the selected workspace's tree panel and the right side a
     * scroll pane around its resource panel. Both sides are null after reload.
     */
    private val workspaceContainer = JSplitPane(JSplitPane.HORIZONTAL_SPLIT)

    /**
     * One wrapper per RomPath. Selecting a path a second time reuses its built tree and its
     * in-memory edits instead of fetching again. Only reload clears the map.
     */
    private val loadedWorkspaces = HashMap<RomPath, WorkspaceWrapper>()

    fun getPanel(): JComponent {
        container.leftComponent = makeTree()
        container.rightComponent = workspaceContainer

        // Fires every 1000 ms and is never stopped. It lays out and repaints whatever component is
        // on the right at that moment. Each call to getPanel starts one more of these timers.
        Timer(1000) {
            container.rightComponent.revalidate()
            container.rightComponent.repaint()
        }.start()

        return container
    }

    /**
     * Lays out the list panel: Create and Reload on the first row, and the scrollable workspace
     * tree below them.
     */
    private fun makeTree(): JComponent {
        val root = DefaultMutableTreeNode("Workspaces")
        for (romPath in fetchRomPaths())
            // Each node stores the string from toPath, and the selection listener parses it back
            // with RomPath.fromString.
            root.add(DefaultMutableTreeNode(romPath.toPath()))

        val tree = JTree(root)
        tree.font = getMonospaceFont()
        tree.selectionModel.selectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION

        tree.addMouseListener(WorkspaceMouseListener(tree))

        tree.addTreeSelectionListener {
            val node = it.path.lastPathComponent as DefaultMutableTreeNode
            // Selecting the "Workspaces" root does nothing, so only the path nodes open a
            // workspace.
            if (node.isRoot) return@addTreeSelectionListener

            val romPath = RomPath.fromString(node.userObject as String)
            populateWorkspaceContainer(romPath)
        }

        val panel = JPanel(GridBagLayout())
        val gbc = GridBagConstraints()

        val reloadButton = JButton("Reload")
        reloadButton.addActionListener { reload() }

        val addButton = JButton("Create").apply {
            addActionListener { promptPath() }
        }
        // Both buttons go on row 0. Create keeps the default gridx and Reload is placed at gridx
        // 1.
        gbc.gridy = 0
        panel.add(addButton, gbc)
        gbc.gridx = 1
        panel.add(reloadButton, gbc)

        gbc.gridx = 0
        // The tree sits on row 1 and spans both button columns. A weighty of 1.0 with BOTH fill
        // gives it all the spare height.
        gbc.gridy++
        gbc.weighty = 1.0
        gbc.gridwidth = 2
        gbc.fill = GridBagConstraints.BOTH
        panel.add(JScrollPane(tree), gbc)

        return panel
    }

    /**
     * Walks workspaces/<version folder>/<number>/<number>.DAT, creating the root folder if it is
     * absent, and returns every match sorted.
     */
    private fun fetchRomPaths(): List<RomPath> {
        val output = ArrayList<RomPath>()

        val fileRoot = File("workspaces")
        if (!fileRoot.exists())
            fileRoot.mkdir()

        val versionFolders = fileRoot.listFiles()?.filter { it.isDirectory } ?: emptyList()
        for (versionFolder in versionFolders) {
            // The version is the last character of the folder name read as a digit. For example,
            // "ROM3" gives 3, while "ROM" falls back to 1.
            val version = versionFolder.name.last().digitToIntOrNull() ?: 1

            val folders = versionFolder.listFiles()?.filter { it.isDirectory } ?: emptyList()
            for (folder in folders) {
                // Subfolders whose names are not whole numbers are skipped.
                val folderName = folder.name.toIntOrNull() ?: continue

                // The extension check is case-sensitive, so "127.DAT" is listed and "127.dat" is
                // not.
                val files = folder.listFiles()?.filter { it.extension == "DAT" } ?: emptyList()
                for (file in files) {
                    // For example, workspaces/ROM2/4/127.DAT becomes RomPath(2, 4, 127).
                    val fileName = file.nameWithoutExtension.toIntOrNull() ?: continue

                    val romPath = RomPath(version, folderName, fileName)
                    output.add(romPath)
                }
            }
        }

        output.sortWith { a, b -> compare(a, b) }
        return output
    }

    /**
     * Orders by version, then folder, then file. For example, (1, 10, 0) sorts before (2, 0, 0).
     */
    private fun compare(a: RomPath, b: RomPath): Int {
        if (a.version != b.version)
            return a.version.compareTo(b.version)

        if (a.folder != b.folder)
            return a.folder.compareTo(b.folder)

        return a.file.compareTo(b.file)
    }

    /**
     * The getOrPut builder runs only the first time a path is selected, so the tree and save
     * button are added to a wrapper's treePanel just once. The right side gets a new JScrollPane
     * on every selection.
     */
    private fun populateWorkspaceContainer(romPath: RomPath) {
        val workspaceWrapper = loadedWorkspaces.getOrPut(romPath) {
            WorkspaceWrapper(WorkspaceManager.fetchOrCreate(romPath))
                .also { populateWorkspaceContainer(romPath, it) }
        }

        val treePanel = workspaceWrapper.treePanel
        val resourcePanel = workspaceWrapper.resourcePanel

        workspaceContainer.leftComponent = treePanel
        workspaceContainer.rightComponent = JScrollPane(resourcePanel)
    }

    private fun populateWorkspaceContainer(romPath: RomPath, workspaceWrapper: WorkspaceWrapper) {
        val workspaceRoot = workspaceWrapper.workspace.root

        // The root DatNode has no parent; append records a parent for every node below it.
        val treeRoot = DefaultMutableTreeNode(DatNode(workspaceRoot, null))
        append(workspaceRoot, treeRoot)

        val tree = JTree(treeRoot)
        tree.cellRenderer = CellRenderer()
        tree.font = getMonospaceFont()
        tree.selectionModel.selectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION
        workspaceWrapper.treePanel.add(JScrollPane(tree), BorderLayout.BEFORE_LINE_BEGINS)

        // Every selection empties the shared resourcePanel and rebuilds its buttons and editor for
        // the chosen node.
        tree.addTreeSelectionListener {
            val treeNode = it.path.lastPathComponent as DefaultMutableTreeNode
            val datNode = treeNode.userObject as DatNode

            workspaceWrapper.resourcePanel.removeAll()
            childManagerPanel(workspaceWrapper, tree, treeNode, datNode, romPath)
            workspaceWrapper.resourcePanel.revalidate()
            workspaceWrapper.resourcePanel.repaint()
        }

        val saveButton = JButton("Save & Publish Workspace").apply {
            toolTipText = "Saves changes to the workspace file, and writes to the import destination:\n" +
                    Environment.importDestinationDir + "/" + romPath.toPath()
        }
        workspaceWrapper.treePanel.add(saveButton, BorderLayout.BEFORE_FIRST_LINE)
        saveButton.addActionListener {
            // If saveAndImport throws, the listener stops here, so onSave is not run and no
            // success dialog appears.
            workspaceWrapper.workspace.saveAndImport()

            onSave(treeRoot)
            JOptionPane.showMessageDialog(null, "Successfully saved.")
        }
    }

    /**
     * Depth-first copy of the directory into tree nodes, where each child DatNode is given its
     * enclosing DatNode.
     */
    private fun append(directory: Directory, node: DefaultMutableTreeNode) {
        val parentNode = node.userObject as DatNode

        for (child in directory.children) {
            val childNode = DefaultMutableTreeNode(DatNode(child, parentNode))
            node.add(childNode)

            if (child is Directory)
                append(child, childNode)
        }
    }

    /**
     * Pre-order walk: a node's onSave runs before its children's.
     */
    private fun onSave(node: DefaultMutableTreeNode) {
        val datNode = node.userObject as DatNode
        datNode.onSave()

        for (child in node.children())
            onSave(child as DefaultMutableTreeNode)
    }

    private fun childManagerPanel(
        workspaceWrapper: WorkspaceWrapper,
        tree: JTree,
        treeNode: DefaultMutableTreeNode,
        node: DatNode,
        romPath: RomPath
    ) {
        val panel = workspaceWrapper.resourcePanel

        val buttonPanel = JPanel(FlowLayout(FlowLayout.LEFT))
        // Directories get the editor but no button row. Their buttons are still built and wired,
        // just never shown.
        if (node.resource !is Directory)
            panel.add(buttonPanel, BorderLayout.BEFORE_FIRST_LINE)

        val restoreWsButton = JButton("Revert changes")
        buttonPanel.add(restoreWsButton)
        restoreWsButton.toolTipText = "Reverts current changes to [${node.resource.datId}]"

        val restoreRemoteButton = JButton("Restore from FFXI")
        buttonPanel.add(restoreRemoteButton)
        restoreRemoteButton.toolTipText = "Overwrites [${node.resource.datId}] " +
                "with the original resource from ${Environment.ffxiDir}/${romPath.toPath()}"

        val deleteButton = JButton("Remove resource")
        buttonPanel.add(deleteButton)
        deleteButton.toolTipText = "Removes [${node.resource.datId}]."

        val resourceContext = ResourceGuiContext(tree, treeNode, workspaceWrapper.workspace)
        // Declared var because replaceLocal swaps in a new editor for the same slot.
        var resourcePanel = ResourceGui.make(node.resource, resourceContext)
        panel.add(resourcePanel, BorderLayout.BEFORE_LINE_BEGINS)

        // Swaps the node's resource for the matching one under newRoot and rebuilds its editor
        fun replaceLocal(newRoot: Directory) {
            // Snapshot of the current bytes, compared below with the replacement's bytes.
            val currentState = node.resource.serialize()

            // Drops the first element of path() and descends newRoot by the datId of each
            // remaining element.
            val path = node.path().drop(1)

            var newResourceDir = newRoot
            for (part in path)
                newResourceDir = newResourceDir.getSubDirectory(part.datId)

            // A failed lookup of any kind becomes a dialog, and the swap is abandoned.
            val newResource = try {
                newResourceDir.getChild(node.resource::class, node.resource.datId)
            } catch (e: Exception) {
                JOptionPane.showMessageDialog(null, "Unable to find single matching resource")
                return
            }

            // Byte-identical content means there is nothing to swap, so the directory and the
            // editor stay as they are.
            if (currentState.contentEquals(newResource.serialize())) {
                JOptionPane.showMessageDialog(null, "${node.resource.datId} has no changes.")
                return
            }

            // When parentDir is null, only node.resource is replaced and no directory is updated.
            node.parentDir?.run { replace(newResource) }

            node.resource = newResource

            // The old editor is removed and a new one is built for the new resource in the same
            // layout position.
            panel.remove(resourcePanel)
            resourcePanel = ResourceGui.make(node.resource, resourceContext)
            panel.add(resourcePanel, BorderLayout.BEFORE_LINE_BEGINS)

            panel.revalidate()
            panel.repaint()
        }

        restoreRemoteButton.addActionListener {
            // The ROM file is parsed again on every click.
            replaceLocal(DatTree.parse(DatFile.romFile(romPath)))
        }

        //replace local resource gui with one from the workspace
        restoreWsButton.addActionListener {
            // If fetch yields null, the click does nothing.
            val workspace = WorkspaceManager.fetch(romPath) ?: return@addActionListener
            replaceLocal(workspace.root)
        }

        deleteButton.addActionListener {
            val result = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete [${node.resource.datId}]?")
            if (result != JOptionPane.YES_OPTION) return@addActionListener

            // Removing through the model lets the JTree update at once. The resource is then
            // deleted from its parent directory and the editor is cleared.
            val model = tree.model as DefaultTreeModel
            model.removeNodeFromParent(treeNode)

            node.parentDir?.run { delete(node.resource) }

            panel.removeAll()
            panel.revalidate()
            panel.repaint()
        }
    }

    private fun promptPath() {
        // A null result (the user cancelled) leaves without changes.
        val path = JOptionPane.showInputDialog(
                "Enter one of the following:\n" +
                "* The file path (ex: 'ROM/4/127.DAT')\n" +
                "* The NPC ID, in hex (ex: 'npc 1F')"
        ) ?: return
        try {
            // Input is lowercased first, so "NPC 1F" is accepted, and file paths reach
            // RomPath.fromString in lower case.
            path.lowercase().let {
                if (it.startsWith("npc")) {
                    // The last space-separated token is read as hex, so "npc 1F" gives 31.
                    // NpcTable maps that ID to the path that is opened.
                    val npcId = it.split(' ').last().toInt(0x10)
                    val fileTableIndex = NpcTable.getNpcModelIndex(npcId)

                    WorkspaceManager.fetchOrCreate(fileTableIndex)
                } else {
                    WorkspaceManager.fetchOrCreate(RomPath.fromString(it))
                }
            }
        } catch (e: Exception) {
            // Any failure, including a bad hex or path string, is reported, and the list is not
            // rebuilt.
            JOptionPane.showMessageDialog(null, "Failed: ${e.message}")
            return
        }

        // The list is rebuilt from a fresh disk scan so the new workspace can appear.
        container.leftComponent = makeTree()
    }

    fun reload() {
        // Dropping the cached wrappers discards the trees and editors built for them, so the next
        // selection fetches from WorkspaceManager again.
        loadedWorkspaces.clear()
        container.leftComponent = makeTree()

        workspaceContainer.leftComponent = null
        workspaceContainer.rightComponent = null
    }

}

/**
 * Maps each section type to the label shown in the GUI. Hex-named unknown types keep their code in
 * the label.
 */
fun SectionType.displayName(): String {
    return when (this) {
        SectionType.Unknown -> "Unknown"
        SectionType.S00_End -> "Directory End"
        SectionType.S01_Directory -> "Directory"
        SectionType.S04_Table -> "Table"
        SectionType.S05_ParticleGenerator -> "Particle Generator"
        SectionType.S06_Route -> "Route"
        SectionType.S07_EffectRoutine -> "Routine"
        SectionType.S19_ParticleKeyFrameData -> "Particle Key Frame"
        SectionType.S1C_ZoneDef -> "Zone Definition"
        SectionType.S1F_ParticleMesh -> "Particle Mesh (TriMesh)"
        SectionType.S20_Texture -> "Texture"
        SectionType.S21_SpriteSheetMesh -> "Particle Mesh (Sprite Sheet)"
        SectionType.S25_WeightedMesh -> "Particle Mesh (Weighted)"
        SectionType.S29_Skeleton -> "Skeleton"
        SectionType.S2A_SkeletonMesh -> "Skeleton Mesh"
        SectionType.S2B_SkeletonAnimation -> "Skeleton Animation"
        SectionType.S2E_ZoneMesh -> "Zone Mesh"
        SectionType.S2F_Environment -> "Environment Settings"
        SectionType.S30_UiMenu -> "Ui Menu"
        SectionType.S31_UiElementGroup -> "Ui Element Group"
        SectionType.S36_ZoneInteractions -> "Zone Interaction"
        SectionType.S3E_PointList -> "Point List"
        SectionType.S3D_SoundEffectPointer -> "Sound Effect Pointer"
        SectionType.S46_Unknown -> "Unknown 0x46"
        SectionType.S53_AbilityList -> "Ability List"
        SectionType.S49_SpellList -> "Spell List"
        SectionType.S45_Info -> "Misc. Info"
        SectionType.S4A_Path -> "Path"
        SectionType.S54_WeaponTrace -> "Weapon Trace"
        SectionType.S5E_Blur -> "Blur"
        SectionType.S5D_BumpMap -> "Bump Map"
        SectionType.S5F_Unknown -> "Unknown 0x5F"
    }
}
