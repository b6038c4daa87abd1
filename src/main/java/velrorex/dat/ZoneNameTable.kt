/*
 * Looks up zone names by id in a string table that is loaded lazily on first use.
 */
package velrorex.dat

import velrorex.dat.dattable.StringTable
import velrorex.dat.dattable.StringTableLoader

object ZoneNameTable {

    private val zoneNameTable: StringTable by lazy {
        StringTableLoader.load("ROM/165/84.DAT", 0xFF.toByte())
    }

    val allFirst: List<String>
        get() = zoneNameTable.allFirst

    /**
     * An id outside the table yields an empty string.
     */
    fun getFirst(zoneId: Int): String = zoneNameTable.first(zoneId)
}
