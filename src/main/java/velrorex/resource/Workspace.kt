package velrorex.resource

import java.io.File

import velrorex.dat.DatFile
import velrorex.dat.Directory
import velrorex.dat.RomPath
import velrorex.dat.writeBytes
import velrorex.misc.Log

class Workspace(
    var root: Directory,
    val workspaceFile: File,
    val romPath: RomPath
) {
    fun saveAndImport() {
        val data = root.serialize()

        Log.info("Writing to workspace: ${workspaceFile.absolutePath}")
        workspaceFile.writeBytes(data)

        val romFile = DatFile.romFile(romPath)
        romFile.writeBytes(data)
    }
}
