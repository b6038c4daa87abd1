/*
 * Pairs an info definition with raw bytes as a DAT resource in the info section.
 */
package velrorex.dat

import velrorex.datresource.InfoDefinition

class Info(
    override val datId: DatId,
    val infoDefinition: InfoDefinition,
    private val raw: ByteArray
) : DatResource {
    override val sectionType = SectionType.S45_Info

    /**
     * Hands back the constructor's byte array as is; infoDefinition plays no part in
     * serialization.
     */
    override fun serialize(): ByteArray = raw
}
