/*
 * Locates game data files by relative path and moves bytes between them: reads come from the game
 * install directory, writes go to a separate import destination with a one-time backup, and
 * restore copies that backup back.
 */
package velrorex.dat

import velrorex.Environment
import java.io.File

class DatFile private constructor(val path: String) {
    companion object {
        fun itemModel(raceGenderConfig: RaceGenderConfig, itemModelSlot: ItemModelSlot, itemModelId: Int) =
                romFile(RomPath.fromItemModel(raceGenderConfig, itemModelSlot, itemModelId))
        fun romFile(romPath: RomPath) = DatFile(romPath.toPath())
    }
}

private val DatFile.destination get() = File(Environment.importDestinationDir, path)
private val DatFile.backup get() = File(Environment.importDestinationDir, "$path.bak")

fun DatFile.readBytes(): ByteArray = File(Environment.ffxiDir, path).readBytes()

/** Writes to the import destination; the file found there first is kept once as `<path>.bak`. */
fun DatFile.writeBytes(bytes: ByteArray) {
    // The backup is taken before writing, and never replaced later, so it keeps the file first
    // found there.
    if (destination.exists() && !backup.exists()) destination.copyTo(backup)
    destination.parentFile.mkdirs()
    destination.writeBytes(bytes)
}

fun DatFile.restoreFromBackup() {
    // Without a backup nothing changes; the backup stays for later restores.
    if (backup.exists()) backup.copyTo(destination, overwrite = true)
}
