/*
 * Immutable value grouping table entries into lists keyed by item model slot.
 */
package velrorex.dat

internal data class RaceGenderTable(val entries: Map<ItemModelSlot, List<TableEntry>>)
