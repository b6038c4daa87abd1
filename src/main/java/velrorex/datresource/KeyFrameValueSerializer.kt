/*
 * Writes key-frame entries as a 0x19 section: the header, then a progress float and a value float
 * per entry; for example, 3 entries need 16 + 24 = 40 bytes before padTo16.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.SectionHeader
import velrorex.dat.SectionType
import velrorex.dat.padTo16

object KeyFrameValueSerializer {
    fun serialize(datId: DatId, entries: List<KeyFrameEntry>): ByteArray {
        val size = (16 + entries.size * 8).padTo16()
        val br = ByteReader(ByteArray(size))
        SectionHeader(datId, SectionType.S19_ParticleKeyFrameData, size).write(br)
        entries.forEach {
            br.writeFloat(it.progress)
            br.writeFloat(it.value)
        }
        return br.bytes
    }
}
