/*
 * Indexes string table blocks by position; an id out of range gives null or empty text.
 */
package velrorex.dat.dattable

class StringTable(
    private val names: List<StringTableBlock>
) {

    val all: List<StringTableBlock>
        get() = names

    val allFirst: List<String>
        get() = names.map { it.first() }

    fun first(id: Int) = get(id)?.first().orEmpty()

    operator fun get(id: Int): StringTableBlock? = names.getOrNull(id)
}

/**
 * A null block or a missing index yields an empty string.
 */
operator fun StringTableBlock?.get(index: Int) = this?.getStringOrBlank(index) ?: ""
