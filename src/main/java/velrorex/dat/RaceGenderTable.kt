package velrorex.dat

private data class RaceGenderTable(val entries: Map<ItemModelSlot, List<TableEntry>>)
