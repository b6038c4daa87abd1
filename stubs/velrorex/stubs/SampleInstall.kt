package velrorex.stubs

import velrorex.Environment
import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.Directory
import velrorex.dat.EquipmentModelTable
import velrorex.dat.ItemModelSlot
import velrorex.dat.NpcTable
import velrorex.dat.RaceGenderConfig
import velrorex.dat.RomPath
import velrorex.dat.Texture
import velrorex.dat.addChild
import velrorex.datresource.TextureData
import velrorex.datresource.TextureName
import velrorex.datresource.addSubDirectory
import java.io.File

/**
 * Stand-in for the game's install folder, which can't be had: writes a small sample install with the project's
 * own writers. File-table index i lives at ROM version i / 0x10000 + 1, folder (i and 0xFFFF) shr 7, file i and 0x7F.
 */
class SampleInstall(val dir: File) {
    private val dats = sortedMapOf<Int, Directory>()
    private val files = mutableMapOf<String, ByteArray>()

    init {
        // The lookups (MainDll, FileTables) read the game folder; FFXiMain.dll is written now so they work while samples are added.
        dir.mkdirs()
        Environment.ffxiDir = dir.path
        val dll = ByteReader(ByteArray(RaceGenderConfig.entries.size * 4))
        RaceGenderConfig.entries.forEach { dll.write32(baseRaceIndex + it.ordinal) }
        File(dir, "FFXiMain.dll").writeBytes(dll.bytes)
    }

    fun dat(fileTableIndex: Int): Directory = dats.getOrPut(fileTableIndex) { Directory(DatId("root")) }

    /** ROM/4/127.DAT, the DAT that the editors' samples go in. */
    fun editorDat() = dat(index(RomPath.fromString("ROM/4/127.DAT")))

    fun addFile(relativePath: String, bytes: ByteArray) {
        files[relativePath] = bytes
    }

    fun write() {
        val size = dats.lastKey() + 1
        val versions = dats.keys.map { romPath(it).version }.toSet() + 1
        for (version in versions) {
            val vTable = ByteArray(size)
            val fTable = ByteReader(ByteArray(size * 2))
            for (index in dats.keys) {
                val path = romPath(index)
                if (path.version != version) continue
                vTable[index] = version.toByte()
                fTable.position = index * 2
                fTable.write16((path.folder shl 7) or path.file)
            }
            val prefix = if (version == 1) "" else "ROM$version/"
            val suffix = if (version == 1) "" else "$version"
            files["${prefix}VTABLE$suffix.DAT"] = vTable
            files["${prefix}FTABLE$suffix.DAT"] = fTable.bytes
        }
        dats.forEach { (index, root) -> files[romPath(index).toPath()] = root.serialize() }
        files.forEach { (path, bytes) -> File(dir, path).apply { parentFile.mkdirs() }.writeBytes(bytes) }
    }

    companion object {
        const val baseRaceIndex = 4500
        fun romPath(index: Int) = RomPath(index / 0x10000 + 1, (index and 0xFFFF) shr 7, index and 0x7F)
        fun index(romPath: RomPath) = (romPath.version - 1) * 0x10000 + (romPath.folder shl 7) + romPath.file
    }
}

/** ROM/4/127.DAT: a texture and a sub-directory; NPC 1F; the Main and Sub model of weapon 0x100 for every race. */
fun SampleInstall.addBaseSamples() {
    editorDat().apply {
        addChild(sampleTexture())
        addSubDirectory(DatId("sub0")).addChild(sampleTexture())
    }
    dat(NpcTable.getNpcModelIndex(0x1F)).addSubDirectory(DatId("npc0"))
    for (race in RaceGenderConfig.entries) {
        for ((slot, id) in listOf(ItemModelSlot.Main to "wep0", ItemModelSlot.Sub to "wep1")) {
            dat(EquipmentModelTable.getItemModelIndex(race, slot, 0x100)).addSubDirectory(DatId(id))
        }
    }
}

private fun sampleTexture() = Texture(
    DatId("tex0"),
    TextureData.TextureHeader(TextureName("sample texture  "), 2, 2, 1, 32, 0),
    TextureData.ColorTexture(null, ByteArray(16) { (it * 16).toByte() })
)

fun main(args: Array<String>) {
    SampleInstall(File(args.getOrElse(0) { "sample-install" })).apply {
        addBaseSamples()
        addTextureSamples()
        addSkeletonSamples()
        addEffectSamples()
        addGltfSamples()
        addZoneSamples()
        addMogBladeSamples()
        write()
    }
}
