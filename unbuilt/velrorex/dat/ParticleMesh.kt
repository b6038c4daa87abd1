package velrorex.dat

import velrorex.datresource.ParticleMeshEntry
import velrorex.datresource.ParticleMeshSerializer

/**
 * Particle mesh DAT resource (0x1F), holding a list of particle mesh entries.
 */
data class ParticleMesh(
    override var datId: DatId,
    val entries: List<ParticleMeshEntry>,
) : DatResource {
    /**
     * Fixed type code 0x1F. Unlike Skeleton, datId is a var, so it can be reassigned after
     * construction.
     */
    override val sectionType = SectionType.S1F_ParticleMesh

    override fun serialize(): ByteArray {
        return ParticleMeshSerializer.serialize(this)
    }
}
