package velrorex.dat

/**
 * An 8-byte header before every raw slice of data.
 *
 * Conceptually, each section header might be considered to be part of the file structure; but it is represented here
 * as part of the logic for each data type. As each piece of data is loaded, the ByteReader skips past its header; and
 * as each piece of data is saved, its header is included.
 */
data class SectionHeader(
    val sectionId: DatId,
    val sectionType: SectionType,
    val sectionSize: Int
) {

    fun write(byteReader: ByteReader) {
        byteReader.write(sectionId)

        val typeBits = sectionType.code //0-127
        val sizeIn16ByteUnits = byteReader.bytes.size / 0x10 //size of the written data in 16-byte units
        val sizeBits = sizeIn16ByteUnits shl 7

        // The type goes in the low 7 bits and the size in 16-byte units goes above it. For
        // example, type 0x29 with 0x40 bytes gives 0x29 + (4 shl 7) = 0x229.
        val header = typeBits + sizeBits
        byteReader.write32(header)
        byteReader.align0x10()
    }

    override fun toString(): String = sectionId.toString()

    companion object {
        fun read(byteReader: ByteReader): SectionHeader {
            // Layout is a 4-character id, then the 32-bit type/size word, then padding to a
            // 16-byte boundary.
            val sectionId = DatId(byteReader.nextString(4))
            val headerWord = byteReader.next32()
            val sectionType = SectionType.fromCode(headerWord and 0b1111111)
            // Bits 7–26 hold the size in 16-byte units. Scaling back to bytes means sizes are
            // always multiples of 0x10.
            val sectionSize = (headerWord shr 7 and 0b11111111111111111111) * 0x10
            byteReader.align0x10()
            return SectionHeader(sectionId, sectionType, sectionSize)
        }
    }
}
