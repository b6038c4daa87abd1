package velrorex.datresource

/**
 * The game's zone mesh (MMB) and zone definition (MZB) XOR streams, applied after the 16-byte section header.
 * The game seeds each stream from a 256-byte key table indexed by the header's key byte; that table is not known
 * here, so the key byte (xor 0xF0 / 0xFF) seeds the stream itself. Each stream is its own inverse, so the same
 * functions encrypt.
 */
object ZoneDecrypt {
    private const val headerSize = 16

    /** Bytes 0-2: length, byte 3: version (encrypted from 5), byte 5: key; the XOR stream covers bytes 8 to length. */
    fun decryptZoneMesh(data: ByteArray): ByteArray {
        val p = data.copyOf()
        if (p[headerSize + 3].u() < 5) return p
        var key = p[headerSize + 5].u() xor 0xF0
        var counter = 0
        for (i in headerSize + 8 until headerSize + length(p)) {
            val x = ((key and 0xFF) shl 8) or (key and 0xFF)
            key += ++counter
            p[i] = (p[i].u() xor (x shr (key and 7))).toByte()
            key += ++counter
        }
        return p
    }

    /**
     * Bytes 0-2: length, byte 3: version (encrypted from 0x1B), bytes 4-6: object count, byte 7: key; blocks of 16-23
     * bytes from byte 8 on are inverted when the key's low bit is set, and each object's 16-byte name at 0x20 + 0x64 * i
     * is masked with 0x55.
     */
    fun decryptZoneDefinition(data: ByteArray): ByteArray {
        val p = data.copyOf()
        if (p[headerSize + 3].u() < 0x1B) return p
        val length = length(p)
        var key = p[headerSize + 7].u() xor 0xFF
        var counter = 0
        var pos = 8
        while (pos < length) {
            val blockLength = ((key shr 4) and 7) + 16
            if (key and 1 != 0 && pos + blockLength < length) {
                for (i in pos until pos + blockLength) p[headerSize + i] = (p[headerSize + i].u() xor 0xFF).toByte()
            }
            key += ++counter
            pos += blockLength
        }
        val objectCount = p[headerSize + 4].u() or (p[headerSize + 5].u() shl 8) or (p[headerSize + 6].u() shl 16)
        for (o in 0 until objectCount) {
            for (i in 0 until 16) {
                val at = headerSize + 0x20 + 0x64 * o + i
                p[at] = (p[at].u() xor 0x55).toByte()
            }
        }
        return p
    }

    private fun length(p: ByteArray) = p[headerSize].u() or (p[headerSize + 1].u() shl 8) or (p[headerSize + 2].u() shl 16)

    private fun Byte.u() = toInt() and 0xFF
}
