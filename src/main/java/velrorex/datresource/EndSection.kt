/*
 * Serializes an End section: a 16-byte buffer holding only a section header with the given id.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.SectionHeader
import velrorex.dat.SectionType

object EndSection {

    fun serialize(datId: DatId): ByteArray =
            ByteReader(ByteArray(0x10))
                    .apply {
                        SectionHeader(datId, SectionType.S00_End, 16).write(this)
                    }
                    .bytes
}
