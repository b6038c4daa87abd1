/*
 * Wraps a zone mesh name, and check rejects any string that is not exactly 16 characters long.
 */
package velrorex.datresource

@JvmInline
value class ZoneMeshName(val value: String) {
    init {
        check(value.length == 16) { "Zone mesh names must be 16 characters in length, was: [$value] (${value.length} chars)" }
    }

    override fun toString(): String = value

    companion object {
        val blank = ZoneMeshName("                ")
    }
}
