package velrorex.dat

/** Particle generator DAT resource (0x05), kept as its raw section bytes. */
class ParticleGenerator(
    override val datId: DatId,
    private val raw: ByteArray
) : DatResource {
    override val sectionType = SectionType.S05_ParticleGenerator

    /**
     * The stored bytes go out as read, header included; datId doesn't alter them.
     */
    override fun serialize() = raw
}
