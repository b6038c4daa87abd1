package velrorex.datresource

import velrorex.dat.BumpMap
import velrorex.dat.ByteReader
import velrorex.dat.SectionHeader

object BumpMapSection {

    fun read(data: ByteArray): BumpMap {
        val bytes = ByteReader(data)
        val sectionHeader = SectionHeader.read(bytes)
        bytes.next32() // unknown
        val width = bytes.next16()
        val height = bytes.next16()
        bytes.expectZero32() // unknown
        bytes.expectZero32() // unknown
        val name = BumpMapName(bytes.nextString(16))
        val heightMap = bytes.subArray(width * height)
        return BumpMap(sectionHeader.sectionId, name, width, height, heightMap, data)
    }
}
