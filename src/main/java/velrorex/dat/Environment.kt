package velrorex.dat

import velrorex.datresource.EnvironmentData
import velrorex.datresource.EnvironmentSerializer

/** Environment DAT resource (0x2F): lighting, fog, draw distance and sky box of an area. */
class Environment(
    override val datId: DatId,
    val skyBox: EnvironmentData.SkyBox,
    val environmentLighting: EnvironmentData.EnvironmentLighting,
    var drawDistance: Float,
    val clearColor: ByteColor,
    val unknowns: EnvironmentData.Unknowns
) : DatResource {
    override val sectionType = SectionType.S2F_Environment

    /**
     * Writes a fixed 0xC0-byte section; EnvironmentSerializer holds the field order.
     */
    override fun serialize() = EnvironmentSerializer.serialize(this)
}
