package velrorex.dat

import velrorex.datresource.effectroutine.Effect
import velrorex.datresource.effectroutine.OnCompleteEffect
import velrorex.datresource.effectroutine.OnInitializeEffect

/**
 * Effect routine DAT resource (0x07). After the header: the on-initialize effects, the effects and the
 * on-complete effects, each list ending with its opcode-0 entry (kept in the list); zeros pad to 16 bytes.
 */
class EffectRoutine(
    override val datId: DatId,
    val onInitializeEffects: List<OnInitializeEffect>,
    val effects: List<Effect>,
    val onCompleteEffects: List<OnCompleteEffect>
) : DatResource {
    override val sectionType = SectionType.S07_EffectRoutine

    override fun serialize(): ByteArray {
        // 0x10 is the section header; e.g. lists totalling 0x34 bytes give 0x44, padded to 0x50.
        val size = 0x10 + onInitializeEffects.sumOf { it.sizeInBytes() } + effects.sumOf { it.sizeInBytes() } +
                onCompleteEffects.sumOf { it.sizeInBytes() }
        val out = ByteReader(ByteArray(size.padTo16()))
        // The header records the padded size, so the trailing zeros count as part of the section.
        SectionHeader(datId, sectionType, out.bytes.size).write(out)
        onInitializeEffects.forEach { it.write(out) }
        effects.forEach { it.write(out) }
        onCompleteEffects.forEach { it.write(out) }
        return out.bytes
    }
}
