/*
 * Writes on-initialize entries using a one-word header that packs the opcode and length. EndEffect
 * emits only that word, while NotImplementedRoutine follows it with raw body bytes.
 */
package velrorex.datresource.effectroutine

import velrorex.dat.ByteReader

object OnInitializeEffects {
    object EndEffect: OnInitializeEffect {
        override fun write(byteReader: ByteReader) {
            write(byteReader, 0, sizeInBytes())
        }

        override fun sizeInBytes() = 4
    }

    class NotImplementedRoutine(val opCode: Int, val body: ByteArray):OnInitializeEffect{
        override fun write(byteReader: ByteReader) {
            // The size includes the 4-byte header, so an 8-byte body is recorded as 3 words.
            write(byteReader,opCode, sizeInBytes())
            byteReader.write(body)
        }
        override fun sizeInBytes() = 4 + body.size
    }
}

// Header: opcode plus the size in 32-bit words shifted left by 8.
private fun write(byteReader: ByteReader, opCode: Int, size: Int) {
    // Any remainder from the integer division is dropped, and the opcode must stay below 0x100 to
    // avoid overlapping the size.
    val sizeInDWords = size / 4
    byteReader.write32(opCode + (sizeInDWords shl 8))
}
