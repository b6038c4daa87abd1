package velrorex.dat

import velrorex.Environment
import java.io.File

/**
 * The game folder's file tables: ROM version n (1 = `ROM`) has VTABLE.DAT/FTABLE.DAT at the top (n = 1) or
 * `ROMn/VTABLEn.DAT`/`ROMn/FTABLEn.DAT`. Per file-table index, VTABLE holds one byte (n when the file is in
 * that version) and FTABLE a 16-bit value, folder shl 7 or file.
 */
object FileTables {
    private class Table(val version: Int, val vTable: VTable, val fTable: ByteReader) {
        /**
         * Two bytes per index; e.g. index 10 reads bytes 20 and 21.
         */
        fun pathValue(index: Int) = fTable.apply { position = index * 2 }.next16()
        /**
         * Example: value 0x0105 gives folder 2, file 5.
         */
        fun romPath(index: Int) = pathValue(index).let { RomPath(version, it shr 7, it and 0x7F) }
    }

    /**
     * Every call reads the tables from disk; versions are probed upward and stop at the first
     * missing VTABLE.
     */
    private fun tables(): List<Table> = generateSequence(1) { it + 1 }
        .map { version ->
            val prefix = if (version == 1) "" else "ROM$version/"
            val suffix = if (version == 1) "" else "$version"
            val vTable = File(Environment.ffxiDir, "${prefix}VTABLE$suffix.DAT")
            val fTable = File(Environment.ffxiDir, "${prefix}FTABLE$suffix.DAT")
            if (!vTable.exists()) null
            else Table(version, VTable(version, ByteReader(vTable.readBytes())), ByteReader(fTable.readBytes()))
        }
        .takeWhile { it != null }
        .filterNotNull()
        .toList()

    /**
     * The lowest version holding the file wins; null when none does.
     */
    fun get(index: Int): RomPath? =
        tables().firstOrNull { index < it.vTable.maxIndex() && it.vTable.hasFile(index) }?.romPath(index)

    fun getRequired(index: Int): RomPath = checkNotNull(get(index)) { "No file at file table index $index" }

    /**
     * Searches only the table of the path's own version; throws when it's absent or no index
     * matches.
     */
    fun reverseLookUp(romPath: RomPath): Int {
        val value = (romPath.folder shl 7) or romPath.file
        val table = tables().firstOrNull { it.version == romPath.version }
        return table?.let { t -> (0 until t.vTable.maxIndex()).firstOrNull { t.vTable.hasFile(it) && t.pathValue(it) == value } }
            ?: throw IllegalStateException("$romPath isn't in the file tables")
    }
}
