/*
 * Builds raw sections by hand, reads them and writes them back. The tests check that the bytes
 * match exactly and that chosen fields are read from the expected offsets.
 */
package velrorex.datresource

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.SectionHeader
import velrorex.dat.SectionType
import velrorex.datresource.effectroutine.EffectRoutineSection
import velrorex.datresource.effectroutine.Effects
import velrorex.datresource.effectroutine.OnInitializeEffects

class EffectsSectionTest {
    /**
     * Allocates the whole section and writes a 16-byte header carrying the given size. The body
     * lambda then fills in the rest, starting right after the header.
     */
    private fun section(type: SectionType, size: Int, body: ByteReader.() -> Unit) =
        ByteReader(ByteArray(size)).apply { SectionHeader(DatId("test"), type, size).write(this); body() }.bytes

    @Test
    fun environmentReadThenWriteGivesSameBytes() {
        val bytes = section(SectionType.S2F_Environment, 0xC0) {
            (0x10 until 0xC0).forEach { bytes[it] = it.toByte() }
            listOf(0x10 to 1, 0x14 to 0, 0x18 to 0, 0x38 to 0, 0x58 to 0, 0x74 to 0, 0xBC to 0)
                .forEach { (at, value) -> position = at; write32(value) }
        }
        val environment = EnvironmentSection.read(bytes)
        // 0x6F6E is the fill's bytes 0x6E and 0x6F read as a little-endian 16-bit value, which
        // places spokes at offset 0x6E.
        assertEquals(0x6F6E, environment.skyBox.spokes)
        assertArrayEquals(bytes, environment.serialize())
    }

    @Test
    fun effectRoutineKeepsUnknownOpcodesAndUnexpectedValues() {
        val bytes = section(SectionType.S07_EffectRoutine, 0x60) {
            // The body mixes words the reader knows with words it has no type for; these must come
            // back as NotImplementedRoutine entries with their raw content.
            write32(0x212); write32(0x04030201); write32(0x100)
            write32(0x201); write16(5); write16(0)
            write32(0x402); write16(1); write16(30); write(DatId("gen0")); write32(0)
            write32(0x34C); write16(2); write16(3); write32(-1)
            write32(0x42D); write16(4); write16(6); write(DatId("gen0")); write32(7)
            write32(0x200); write16(9); write16(0)
            write32(0x100)
        }
        val routine = EffectRoutineSection.read(bytes)
        // The first list holds one unknown entry and then the end; the second holds a start, the
        // generator, two unknowns and an end. The final byte comparison shows unknown entries keep
        // every byte.
        assertEquals(listOf(OnInitializeEffects.NotImplementedRoutine::class, OnInitializeEffects.EndEffect::class),
            routine.onInitializeEffects.map { it::class })
        assertEquals(listOf(Effects.StartRoutine::class, Effects.ParticleGenRoutine::class, Effects.NotImplementedRoutine::class,
            Effects.NotImplementedRoutine::class, Effects.EndRoutine::class), routine.effects.map { it::class })
        assertArrayEquals(bytes, routine.serialize())
    }
}
