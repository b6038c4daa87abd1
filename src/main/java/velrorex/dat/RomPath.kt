package velrorex.dat

import java.io.File

data class RomPath(val version: Int, val folder: Int, val file: Int) {
    fun versionString(): String = "ROM" + if (version == 1) "" else "$version"
    fun toPath(): String = "${versionString()}/${folder}/${file}.DAT"

    override fun toString(): String = toPath()

    companion object {
        // Reads the last three path parts: "ROM3/12/45.DAT" gives version 3, folder 12, file 45,
        // and "rom/7/9.DAT" gives version 1; a non-numeric part makes toInt throw.
        fun fromString(romPath: String) : RomPath {
            val romFile = File(romPath)
            val folderFile = romFile.parentFile
            val versionFile = folderFile.parentFile
            // The prefix match ignores case; a mismatch throws IllegalStateException.
            check(versionFile.name.take(3).lowercase() == "rom") { "ROM path should start with ROM ($romPath)" }
            val version = versionFile.name.drop(3).run {
                if (isBlank()) 1 else toInt()
            }
            val folder = folderFile.name.toInt()
            val file = romFile.nameWithoutExtension.toInt()
            return RomPath(version, folder, file)
        }

        fun fromItemModel(raceGenderConfig: RaceGenderConfig, itemModelSlot: ItemModelSlot, itemModelId: Int) : RomPath {
            return EquipmentModelTable.getItemModelPath(raceGenderConfig, itemModelSlot, itemModelId)
        }
    }
}
