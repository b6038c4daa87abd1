package velrorex.dat.dattable

data class StringTableBlock(val entries: List<StringTableEntry>) {

    /**
     * Returns the first string, or an empty string if the block has no entries.
     */
    fun first() = getString(0).orEmpty()

    /**
     * Null when index is out of range; callers wanting a string use getStringOrBlank.
     */
    fun getString(index: Int) = entries.getOrNull(index)?.string

    fun getStringOrBlank(index: Int) = getString(index).orEmpty()

    operator fun get(index: Int) = getStringOrBlank(index)
}
