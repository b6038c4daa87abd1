/*
 * Pairs a zone mesh's parsed name, flags and meshes with its raw section bytes.
 */
package velrorex.dat

import velrorex.datresource.ZoneMeshData
import velrorex.datresource.ZoneMeshName

class ZoneMesh internal constructor(
    override val datId: DatId,
    val name: ZoneMeshName,
    val flags: ZoneMeshData.Flags,
    val meshes: List<ZoneMeshData.Mesh>,

    private val raw: ByteArray
) : DatResource {

    override val sectionType = SectionType.S2E_ZoneMesh

    /**
     * Returns the stored bytes, not a re-encoding of the fields.
     */
    override fun serialize() = raw
}
