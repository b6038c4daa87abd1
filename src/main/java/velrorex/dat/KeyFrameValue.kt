/*
 * Wraps a list of keyframe entries as a DAT resource in the particle keyframe data section.
 */
package velrorex.dat

import velrorex.datresource.KeyFrameEntry
import velrorex.datresource.KeyFrameValueSerializer

data class KeyFrameValue(
    override val datId: DatId,
    var entries: List<KeyFrameEntry>
) : DatResource {
    override val sectionType = SectionType.S19_ParticleKeyFrameData
    /**
     * Encodes whatever list entries holds at call time, since it can be replaced.
     */
    override fun serialize() = KeyFrameValueSerializer.serialize(datId, entries)
}
