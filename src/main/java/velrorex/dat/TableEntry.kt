/*
 * Pairs a table offset with an entry count, visible only within this module.
 */
package velrorex.dat

internal data class TableEntry(val tableOffset: Int, val entryCount: Int)
