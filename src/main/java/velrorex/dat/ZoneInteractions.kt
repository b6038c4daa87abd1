/*
 * Holds a section's parsed zone interactions together with its original bytes, which serialize
 * returns unchanged.
 */
package velrorex.dat

import velrorex.datresource.ZoneInteraction

class ZoneInteractions(
    override val datId: DatId,
    val interactions: List<ZoneInteraction>,

    private val raw: ByteArray
) : DatResource {

    override val sectionType = SectionType.S36_ZoneInteractions

    override fun serialize() = raw
}
