package velrorex.dat.dattable

import velrorex.dat.ByteReader
import velrorex.dat.DatFile
import velrorex.dat.RomPath
import velrorex.dat.readBytes

object StringTableLoader {

    /**
     * Loads and parses a string table resource.
     * @param resourceName Relative path to DAT resource.
     * @param bitMask Bit mask passed to [StringTableParser.read].
     */
    fun load(resourceName: String, bitMask: Byte = 0x00): StringTable {
        val path = RomPath.fromString(resourceName)
        val resourceBytes = DatFile.romFile(path).readBytes()
        // The whole resource is read into memory before parsing; bitMask goes to
        // StringTableParser.read unchanged, and its meaning lies there.
        val blocks = StringTableParser.read(ByteReader(resourceBytes), bitMask)
        return StringTable(blocks)
    }
}
