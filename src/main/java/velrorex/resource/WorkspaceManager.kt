package velrorex.resource

import java.io.File

import velrorex.Environment
import velrorex.dat.DatFile
import velrorex.dat.DatTree
import velrorex.dat.Directory
import velrorex.dat.FileTables
import velrorex.dat.RomPath
import velrorex.dat.restoreFromBackup
import velrorex.misc.Log
import velrorex.misc.LogColor

object WorkspaceManager {
    /**
     * Fetch the workspace for the file table index, or defaults to the dat file
     * if the workspace doesn't exist
     */
    fun fetchOrDefault(fileTableIndex: Int): Directory {
        val romPath = FileTables.getRequired(fileTableIndex)
        return fetchOrDefault(romPath)
    }

    /**
     * Fetch the workspace for the given path, or defaults to the dat file
     * if the workspace doesn't exist
     */
    fun fetchOrDefault(path: String): Directory {
        val romPath = RomPath.fromString(path)
        return fetchOrDefault(romPath)
    }

    fun fetchOrDefault(romPath: RomPath): Directory {
        // The workspace is only consulted when this flag is set. Otherwise the rom file is parsed
        // even if a workspace exists.
        if (Environment.readFromWorkspace) {
            val workspace = fetch(romPath)
            if (workspace != null) {
                return workspace.root
            }
        }

        val romFile = DatFile.romFile(romPath)
        // The restore runs before parsing, so the tree comes from the restored file rather than
        // from its last import.
        romFile.restoreFromBackup()
        return DatTree.parse(romFile)
    }

    /**
     * Fetch the workspace for the file table index, or creates a new one
     * from the rom file if it doesn't exist
     */
    fun fetchOrCreate(fileTableIndex: Int): Workspace {
        val romPath = FileTables.getRequired(fileTableIndex)
        return fetchOrCreate(romPath)
    }

    /**
     * Fetch the workspace for the given path, or creates a new one from the
     * rom file if it doesn't exist
     */
    fun fetchOrCreate(romPath: String): Workspace {
        return fetchOrCreate(RomPath.fromString(romPath))
    }

    fun fetchOrCreate(romPath: RomPath): Workspace {
        // An existing workspace always wins. A new one is created only when no file is present.
        return fetch(romPath) ?: createNew(romPath)
    }

    fun delete(romPath: RomPath) {
        // Does nothing when no workspace file exists.
        val workspaceFile = getWorkspaceFile(romPath) ?: return
        workspaceFile.delete()
    }

    private fun createNew(romPath: RomPath): Workspace {
        val romFile = DatFile.romFile(romPath)
        romFile.restoreFromBackup()
        val root = DatTree.parse(romFile)
        val workspaceFile = toWorkspaceFile(romPath)

        val workspace = Workspace(root, workspaceFile, romPath)

        Log.info("Creating new workspace: ${workspaceFile.absolutePath}", LogColor.Blue)
        // The tree is written at once, so the next fetch finds this workspace instead of creating
        // another.
        workspaceFile.writeBytes(root.serialize())
        return workspace
    }

    fun fetch(romPath: RomPath): Workspace? {
        val workspaceFile = getWorkspaceFile(romPath) ?: return null
        Log.info("Reading from workspace: ${workspaceFile.absolutePath}")
        val root = DatTree.parse(workspaceFile.readBytes())
        return Workspace(root, workspaceFile, romPath)
    }

    private fun getWorkspaceFile(romPath: RomPath): File? {
        // The path is relative to the working directory, under workspaces/.
        val workspaceFile = File("workspaces/${romPath.toPath()}")
        if (!workspaceFile.exists()) {
            return null
        }
        return workspaceFile
    }

    private fun toWorkspaceFile(romPath: RomPath): File {
        val workspaceFile = File("workspaces/${romPath.toPath()}")
        // Missing directories are created. createNewFile leaves an existing file in place.
        workspaceFile.parentFile.mkdirs()
        workspaceFile.createNewFile()
        return workspaceFile
    }
}
