/*
 * Parses an effect routine section into three lists: initialize entries, timed effects and
 * completion entries, each ending with an entry of opcode 0. Every entry starts with a 32-bit word
 * whose low byte is the opcode and whose upper 24 bits are the entry length in 4-byte units.
 * readList steps from entry to entry by that length, so a decoder that reads fewer bytes does not
 * shift the next entry. A known effect is kept only when writing it back reproduces its original
 * bytes; otherwise it keeps its raw body.
 */
package velrorex.datresource.effectroutine

import velrorex.dat.ByteReader
import velrorex.dat.EffectRoutine
import velrorex.dat.SectionHeader
import velrorex.datresource.effectroutine.Effects.EndLoopRoutine
import velrorex.datresource.effectroutine.Effects.EndRoutine
import velrorex.datresource.effectroutine.Effects.LinkedEffectRoutine
import velrorex.datresource.effectroutine.Effects.NotImplementedRoutine
import velrorex.datresource.effectroutine.Effects.ParticleDampenRoutine
import velrorex.datresource.effectroutine.Effects.ParticleGenRoutine
import velrorex.datresource.effectroutine.Effects.SkeletonAnimationRoutine
import velrorex.datresource.effectroutine.Effects.StartLoopRoutine
import velrorex.datresource.effectroutine.Effects.StartRoutine
import velrorex.datresource.effectroutine.Effects.StopGeneratorRoutine
import velrorex.datresource.effectroutine.Effects.ToggleModelVisibility
import velrorex.datresource.effectroutine.Effects.TransitionParticleEffect

/** Reads the layout that [EffectRoutine.serialize] writes. */
object EffectRoutineSection {
    fun read(data: ByteArray): EffectRoutine {
        val reader = ByteReader(data)
        val header = SectionHeader.read(reader)

        // Initialize and completion entries have a 4-byte header, the opcode word alone, so their
        // terminator is opcode 0 with an empty body.
        val onInitialize = reader.readList(4) { op, body ->
            if (body.isEmpty() && op == 0) OnInitializeEffects.EndEffect else OnInitializeEffects.NotImplementedRoutine(op, body)
        }
        // Effect entries have an 8-byte header, the opcode word plus a 16-bit delay and duration,
        // which readEffect reads itself.
        val effects = reader.readList(8) { op, body -> reader.readEffect(op, body) }
        val onComplete = reader.readList(4) { op, body ->
            if (body.isEmpty() && op == 0) OnCompleteEffects.EndEffect else OnCompleteEffects.NotImplementedRoutine(op, body)
        }
        // Anything after the completion terminator must be zero padding, or check throws
        // IllegalStateException.
        check(reader.remaining().all { it == 0.toByte() }) { "Unread data after the routine" }

        return EffectRoutine(header.sectionId, onInitialize, effects, onComplete)
    }

    private fun ByteReader.nextOpCode(): OpCode {
        val word = next32()
        // Example: the word 0x00000302 gives opcode 0x02 and a size of 3 * 4 = 12 bytes.
        return OpCode(word and 0xFF, (word ushr 8) * 4)
    }

    // Reads entries up to and including the one with opcode 0; [body] is the entry after its header.
    private fun <T> ByteReader.readList(headerSize: Int, read: (Int, ByteArray) -> T): List<T> {
        val entries = ArrayList<T>()
        do {
            val start = position
            val op = nextOpCode()
            val body = subArray(op.opCodeSize - headerSize, start + headerSize)
            entries += read(op.opCode, body)
            // Moves to the entry's declared end, however many bytes the callback read.
            position = start + op.opCodeSize
        } while (op.opCode != 0)
        return entries
    }

    // At the entry's delay; an opcode whose class would not write back the same bytes stays NotImplementedRoutine.
    private fun ByteReader.readEffect(opCode: Int, body: ByteArray): Effect {
        // readList has already read the 4-byte opcode word, so the entry starts 4 bytes back.
        val start = position - 4
        val delay = next16()
        val duration = next16()
        val effect = when (opCode) {
            0x00 -> EndRoutine(delay)
            0x01 -> StartRoutine(delay)
            0x02 -> ParticleGenRoutine(delay, duration, nextDatId())
            0x03 -> LinkedEffectRoutine(delay, duration, nextDatId())
            0x05 -> SkeletonAnimationRoutine(delay, duration, nextDatId().also { next32() },
                unk1 = nextFloat(), unk2 = nextFloat(), transitionInTime = next16().also { next16() },
                transitionOutTime = next16(), maxLoops = next16(), unk3 = next32(), unk4 = next32())
            0x1E -> ParticleDampenRoutine(delay, duration, nextDatId())
            0x2D -> StopGeneratorRoutine(delay, duration, nextDatId())
            0x3F -> TransitionParticleEffect(delay, duration, nextDatId().also { next32() }, nextDatId())
            0x73 -> StartLoopRoutine(delay, nextDatId())
            0x85 -> EndLoopRoutine(delay, nextDatId())
            0xA3 -> ToggleModelVisibility(delay, next32() == 0, next16(), next16())
            else -> null
        }
        // The original entry bytes are the 8-byte header plus the body, taken from start.
        val original = subArray(8 + body.size, start)
        // The candidate is written into a buffer of its own sizeInBytes. An unknown opcode, or any
        // difference in length or content, falls back to NotImplementedRoutine.
        return effect?.takeIf { original contentEquals ByteReader(ByteArray(it.sizeInBytes())).also { out -> it.write(out) }.bytes }
            ?: NotImplementedRoutine(delay, duration, opCode, body)
    }
}
