/*
 * Serializes timed effect-routine entries to a ByteReader, each as a fixed header followed by
 * type-specific fields. Every nested class implements Effect by calling the file-private
 * five-argument write helper first, then appending its own fields. That header packs the opcode
 * with the entry's total length in 32-bit words, so each class's sizeInBytes must equal the bytes
 * its write emits. NotImplementedRoutine carries an arbitrary opcode and raw body, and computes
 * its size from that body.
 */
package velrorex.datresource.effectroutine

import velrorex.dat.ByteReader
import velrorex.dat.DatId

object Effects {
    class EndRoutine(override var delay: Int = 0): Effect{
        override fun write(byteReader: ByteReader) {
            // The five-argument call resolves to the file-private helper below, not to this
            // member. An 8-byte entry is only the header, so duration is always written as 0.
            write(byteReader, 0, 8, delay,  0)
        }

        override fun sizeInBytes() = 8
    }

    class StartRoutine(override var delay: Int): Effect{
        override fun write(byteReader: ByteReader) {
            write(byteReader,1, 8, delay,  0)

        }

        override fun sizeInBytes() = 8

    }

    class ParticleGenRoutine(override var delay: Int, var duration: Int, var refId: DatId): Effect {
        override fun write(byteReader: ByteReader) {
            // With a size of 0x10 (4 words) the first header word is 2 + (4 shl 8) = 0x402. The
            // reference and one zero word fill the rest of the entry.
            write(byteReader, 2, 0x10, delay, duration)
            byteReader.write(refId)
            byteReader.write32(0x00000000)
        }

        /**
         * Must match what write emits, because the header stores this value as a word count.
         */
        override fun sizeInBytes() = 0x10
    }

    class LinkedEffectRoutine(override var delay: Int, var duration: Int, var refId: DatId): Effect {
        override fun write(byteReader: ByteReader) {
            write(byteReader, 3, 0x10, delay, duration)
            byteReader.write(refId)
            byteReader.write32(0x00000000)
        }

        override fun sizeInBytes() = 0x10
    }

    class SkeletonAnimationRoutine(override var delay: Int, var duration: Int, var refId: DatId,
        var unk1: Float,
        var unk2: Float,
        var transitionInTime: Int,
        var transitionOutTime: Int,
        var maxLoops: Int,
        var unk3: Int,
        var unk4: Int): Effect
    {
        override fun write(byteReader: ByteReader) {
            // 0x28 bytes is 10 words, so the first header word is 5 + 0x0A00 = 0xA05.
            write(byteReader, 5, 0x28, delay, duration)
            byteReader.write(refId)
            byteReader.write32(0x00000000) // unk
            byteReader.writeFloat(unk1)
            byteReader.writeFloat(unk2)
            // The two transition times go into 16-bit slots with a zero 16-bit slot between them,
            // and maxLoops shares a 32-bit span with transitionOutTime.
            byteReader.write16(transitionInTime)
            byteReader.write16(0)
            byteReader.write16(transitionOutTime)
            byteReader.write16(maxLoops)
            byteReader.write32(unk3)
            byteReader.write32(unk4)
        }

        override fun sizeInBytes() = 0x28
    }

    class ParticleDampenRoutine(override var delay: Int, var duration: Int, var refId: DatId): Effect {
        override fun write(byteReader: ByteReader) {
            write(byteReader, 30, 0x10, delay, duration)
            byteReader.write(refId)
            byteReader.write32(0x00000000)
        }

        override fun sizeInBytes() = 0x10
    }

    class StopGeneratorRoutine(override var delay: Int, var duration: Int, var refId: DatId): Effect {
        override fun write(byteReader: ByteReader) {
            write(byteReader, 45, 0x10, delay, duration)
            byteReader.write(refId)
            byteReader.write32(0x00000000) // unknown
        }

        override fun sizeInBytes() = 0x10
    }

    class TransitionParticleEffect(override var delay: Int, var duration: Int, var stopEffect: DatId, var startEffect: DatId): Effect {
        override fun write(byteReader: ByteReader) {
            // Writes stopEffect before startEffect, each followed by a zero word, and ends with
            // one more zero word.
            write(byteReader, 63, 0x1c, delay, duration)
            byteReader.write(stopEffect)
            byteReader.write32(0x00000000) // unknown
            byteReader.write(startEffect)
            byteReader.write32(0x00000000) // unknown
            byteReader.write32(0x00000000) // unknown
        }

        override fun sizeInBytes() = 0x1C
    }

    class StartLoopRoutine(override var delay: Int,
                           var refId: DatId): Effect{
        override fun write(byteReader: ByteReader) {
            // Delay is kept but duration is fixed at 0, as in EndLoopRoutine and
            // ToggleModelVisibility.
            write(byteReader, 0x73, 0x14, delay, 0)
            byteReader.write(refId)
            byteReader.write32(0x00000000) // unknown
            byteReader.write32(0x00000000) // unknown
        }

        override fun sizeInBytes() = 0x14

    }

    class EndLoopRoutine(override var delay: Int,
                         var refId: DatId): Effect{
        override fun write(byteReader: ByteReader) {
            write(byteReader,0x85, 0x10, delay,  0)
            byteReader.write(refId)
            byteReader.write32(0x00000000) // unknown
        }

        override fun sizeInBytes() = 0x10

    }

    class ToggleModelVisibility(override var delay: Int,
                         var visible: Boolean,
                         var slot: Int,
                         var unk: Int): Effect{
        override fun write(byteReader: ByteReader) {
            write(byteReader,0xA3, 0x10, delay,  0)
            // The flag is inverted on write: visible = true writes 0, and false writes 1.
            byteReader.write32(if(visible) 0 else 1)
            byteReader.write16(slot)
            byteReader.write16(unk)
        }
        override fun sizeInBytes() = 0x10

    }

    class NotImplementedRoutine(override var delay: Int,  var duration: Int, val opCode: Int, val body: ByteArray): Effect{
        override fun write(byteReader: ByteReader) {
            // The size comes from the body's length, so the header tracks whatever raw bytes are
            // kept. For example, a 12-byte body gives 20 bytes, or 5 words.
            write(byteReader,opCode, sizeInBytes(), delay,  duration)
            byteReader.write(body)
        }
        override fun sizeInBytes() = 8 + body.size
    }
}

// Routine header: opcode plus the size in 32-bit words shifted left by 8, then delay and duration.
private fun write(byteReader: ByteReader, opCode: Int, size: Int, delay: Int, duration: Int) {
    // Integer division drops any remainder, so the count is exact only for multiples of 4. Opcodes
    // below 0x100 keep clear of the size bits; for example, 0xA3 with 16 bytes gives 0x4A3.
    val sizeInDWords = size / 4
    byteReader.write32(opCode + (sizeInDWords shl 8))
    byteReader.write16(delay)
    byteReader.write16(duration)
}
