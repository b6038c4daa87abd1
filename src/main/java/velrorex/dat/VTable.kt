package velrorex.dat

/**
 * A file belongs to this vtable when the vtable's byte at the file's index equals [vtableIndex].
 */
internal class VTable(
  private val vtableIndex: Int,
  private val byteReader: ByteReader
) {
  fun hasFile(fileId: Int): Boolean {
    // toByte keeps only the low 8 bits of vtableIndex; fileId must be below maxIndex.
    return byteReader.bytes[fileId] == vtableIndex.toByte()
  }

  fun maxIndex() = byteReader.bytes.size
}
