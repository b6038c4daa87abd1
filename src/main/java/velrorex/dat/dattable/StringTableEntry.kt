/*
 * Pairs one string table text with an integer flag.
 */
package velrorex.dat.dattable

data class StringTableEntry(
    val flag: Int,
    val string: String
)
