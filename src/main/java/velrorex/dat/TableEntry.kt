package velrorex.dat

private data class TableEntry(val tableOffset: Int, val entryCount: Int)
