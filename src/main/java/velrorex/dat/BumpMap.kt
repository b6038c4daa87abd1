/*
 * Holds a bump map's size and height bytes, and serializes by returning the raw bytes it was built
 * from.
 */
package velrorex.dat

import velrorex.datresource.BumpMapName

class BumpMap(
    override val datId: DatId,
    val name: BumpMapName,
    val width: Int,
    val height: Int,
    val heightMap: ByteArray,
    private val raw: ByteArray
) : DatResource {

    override val sectionType = SectionType.S5D_BumpMap

    override fun serialize() = raw
}
