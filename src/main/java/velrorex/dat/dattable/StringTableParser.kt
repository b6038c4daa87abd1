package velrorex.dat.dattable

import velrorex.dat.ByteReader

/**
 * Reads a "d_msg" string table: a 0x40-byte header (u32 table-of-contents size at 0x18, fixed block size at 0x1C,
 * block count at 0x24), then the body, every byte XOR [bitMask]: the table of contents (u32 offset, u32 size per block,
 * offsets from the data start) when its size is not zero, then the blocks. A block holds u32 string count, then
 * u32 offset (from the block start) and u32 flag per string; each string is NUL-terminated Shift-JIS.
 */
object StringTableParser {
    fun read(byteReader: ByteReader, bitMask: Byte): List<StringTableBlock> {
        byteReader.position = 0x18
        val tocSize = byteReader.next32()
        val blockSize = byteReader.next32()
        // The word at 0x20 is not used.
        byteReader.next32()
        val count = byteReader.next32()
        // Decodes a copy of the body; the given reader's bytes stay unchanged.
        val body = ByteReader(byteReader.bytes.copyOfRange(0x40, byteReader.bytes.size).apply {
            indices.forEach { this[it] = (this[it].toInt() xor bitMask.toInt()).toByte() }
        })
        // Without a table of contents, blocks sit at multiples of blockSize; otherwise each
        // entry's size word is skipped.
        val blockOffsets = (0 until count).map { if (tocSize == 0) blockSize * it else body.next32().also { body.next32() } }
        // Offsets count from the data start, which follows the table of contents, hence tocSize is
        // added.
        return blockOffsets.map { readBlock(body, tocSize + it) }
    }

    private fun readBlock(body: ByteReader, start: Int): StringTableBlock {
        body.position = start
        val stringCount = body.next32()
        val heads = (0 until stringCount).map { body.next32() to body.next32() }
        return StringTableBlock(heads.map { (offset, flag) ->
            val from = start + offset
            // A string with no zero byte before the end throws NoSuchElementException.
            val end = (from until body.bytes.size).first { body.bytes[it].toInt() == 0 }
            StringTableEntry(flag, String(body.bytes, from, end - from, charset("Shift_JIS")))
        })
    }
}
