package velrorex.datresource

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Test

class ZoneDecryptTest {

    /** A 16-byte section header, then the body: bytes 0-2 length, 3 version, [keyAt] key. */
    private fun block(length: Int, version: Int, keyAt: Int, key: Int, count: Int = 0) = ByteArray(16 + length).also {
        it[16] = length.toByte()
        it[19] = version.toByte()
        it[20] = count.toByte()
        it[16 + keyAt] = key.toByte()
    }

    @Test
    fun decryptsZoneMeshStream() {
        // Key 0xF0 xor 0xF0 = 0: the stream starts 00 0C 14 51
        val body = ZoneDecrypt.decryptZoneMesh(block(12, 5, 5, 0xF0)).copyOfRange(24, 28)
        assertArrayEquals(byteArrayOf(0x00, 0x0C, 0x14, 0x51), body)
    }

    @Test
    fun decryptsZoneDefinitionBlocksAndNames() {
        // Key 0: the 16-byte block at 8 stays, the ones at 24 and 40 are inverted; the object name at 0x20 is masked with 0x55
        val body = ZoneDecrypt.decryptZoneDefinition(block(64, 0x1B, 7, 0xFF, 1)).drop(16).drop(8).map { it.toInt() and 0xFF }
        val expected = List(16) { 0 } + List(8) { 0xFF } + List(16) { 0xAA } + List(8) { 0xFF } + List(8) { 0 }
        assertArrayEquals(expected.toIntArray(), body.toIntArray())
    }
}
