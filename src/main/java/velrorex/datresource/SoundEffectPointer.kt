/*
 * Builds a 32-byte sound effect pointer section: a header, a fixed tag string, a zero byte, the
 * sound id and a zero word, with any remaining bytes left zero.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.SectionHeader
import velrorex.dat.SectionType

object SoundEffectPointer {
    fun make(datId: String, soundId: Int): ByteArray {
        val arr = ByteArray(32)
        val br = ByteReader(arr)
        val header = SectionHeader(DatId(datId), SectionType.S3D_SoundEffectPointer, arr.size)
        header.write(br)
        br.write("SeSep  ")
        br.write8(0)
        br.write32(soundId)
        br.write32(0)
        return arr
    }
}
