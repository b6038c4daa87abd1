/*
 * Turns zone and sub-area numbers into file-table indexes, switching to a second base above a
 * threshold, and returns the ROM path that FileTables holds at that index.
 */
package velrorex.dat

object ZoneIdToResourceId {
  fun getMainAreaResourcePath(zoneId: ZoneId): RomPath? {
    val fileTableIndex = if (zoneId.id < 256)
      /* Zones below 256 start at file table index 100. */
      100 + zoneId.id
    else
      /* Zones from 256 onward start at file table index 83891. */
      83891 + (zoneId.id - 256)
    return FileTables.get(fileTableIndex)
  }

  fun getSubAreaResourcePath(subAreaId: SubAreaId): RomPath {
    val fileTableOffset = if (subAreaId.id < 625) 100 else 83191
    val fileTableIndex = fileTableOffset + subAreaId.id
    // A missing entry throws IllegalStateException here, while the zone lookups return null.
    return checkNotNull(FileTables.get(fileTableIndex)) { "No such sub-area: $fileTableIndex" }
  }

  fun getBumpMapResourcePath(zoneId: ZoneId): RomPath? {
    if (zoneId.id == 283) {
      // Zone 283 has no bump map resource
      return null
    }

    // Zone 300 gives 84435 + 300 = 84735; unlike the main-area lookup, 256 is not subtracted.
    val fileTableOffset = if (zoneId.id < 256) 39831 else 84435
    val fileTableIndex = fileTableOffset + zoneId.id
    return FileTables.get(fileTableIndex)
  }

  fun getBumpMapResourcePath(subAreaId: SubAreaId): RomPath? {
    // Sub-areas 625 and above have no bump map.
    return if (subAreaId.id < 625) {
      val fileTableOffset = 39831
      val fileTableIndex = fileTableOffset + subAreaId.id
      FileTables.get(fileTableIndex)
    } else {
      null
    }
  }
}
