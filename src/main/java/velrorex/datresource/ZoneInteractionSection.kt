/*
 * Parses a zone interaction section from raw bytes into ZoneInteractions. It reads the section
 * header, checks the tag, and follows a stored offset to the entry table. Each fixed-size record
 * is then decoded in order into a ZoneInteraction with elevator bounds and a terrain type. The
 * original byte array is kept alongside the parsed entries.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.SectionHeader
import velrorex.dat.ZoneInteractions

object ZoneInteractionSection {

    fun read(data: ByteArray): ZoneInteractions {
        val byteReader = ByteReader(data)

        val sectionHeader = SectionHeader.read(byteReader)
        // Fails with IllegalStateException when the 4-character tag does not begin with "RID".
        check(byteReader.nextString(4).startsWith("RID"))
        byteReader.next32()
        byteReader.position += 8
        val dataOffset = byteReader.next32()

        // Offset is relative to the end of the section header
        byteReader.position = 16 + dataOffset
        val numEntries = byteReader.next32()
        byteReader.expectZero32()
        byteReader.expectZero32()
        byteReader.expectZero32()

        // A count of zero yields an empty list.
        val interactions = (0 until numEntries).map {
            val position = byteReader.nextVector3f()
            val orientation = byteReader.nextVector3f()
            val size = byteReader.nextVector3f()
            val sourceEventId = byteReader.nextDatId()
            val destEventId = byteReader.nextDatId().toNullIfZero()
            val param = byteReader.next32()
            val terrainFlags = byteReader.next16()
            val mapId = byteReader.next16()
            // Signed 16-bit offsets in 1/256 units, so a raw -512 gives position.y - 2.0.
            val bottomPosition = position.y + byteReader.next16Signed() / 256.0f
            val topPosition = position.y + byteReader.next16Signed() / 256.0f
            byteReader.next32()
            byteReader.next32()

            // Bits 4 to 7 of the flags hold the terrain index; for example, 0x0035 gives 3.
            val terrainTypeIndex = terrainFlags.shr(4) and 0xf
            // Yields null when no TerrainType has this index.
            val terrainType = ZoneDefinitionData.TerrainType.entries.firstOrNull { it.index == terrainTypeIndex }
            val settings = ElevatorSettings(bottomPosition, topPosition)

            ZoneInteraction(
                position,
                orientation,
                size,
                sourceEventId,
                destEventId,
                param,
                settings,
                terrainType,
                mapId
            )
        }

        return ZoneInteractions(sectionHeader.sectionId, interactions, data)
    }
}
