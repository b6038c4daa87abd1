/*
 * Workspace holds a parsed directory tree together with its workspace file and rom path.
 * saveAndImport serializes the current root once and writes the same bytes to the workspace file
 * and then to the rom file. The extension functions build a RomPath from the race/gender, slot and
 * model id, then forward to WorkspaceManager's path-based fetch methods.
 */
package velrorex.resource

import java.io.File

import velrorex.dat.DatFile
import velrorex.dat.Directory
import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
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

fun WorkspaceManager.fetchOrDefault(raceGenderConfig: RaceGenderConfig, itemModelSlot: ItemModelSlot, itemModelId: Int): Directory {
    val path = RomPath.fromItemModel(raceGenderConfig, itemModelSlot, itemModelId)
    return fetchOrDefault(path)
}

fun WorkspaceManager.fetchOrCreate(raceGenderConfig: RaceGenderConfig, itemModelSlot: ItemModelSlot, itemModelId: Int): Workspace {
    val path = RomPath.fromItemModel(raceGenderConfig, itemModelSlot, itemModelId)
    return fetchOrCreate(path)
}
