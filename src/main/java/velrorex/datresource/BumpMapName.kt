/*
 * Wraps a bump map name that must be exactly 16 characters, checked on construction; blank is
 * sixteen spaces.
 */
package velrorex.datresource

@JvmInline
value class BumpMapName(val value: String) {
    init {
        check(value.length == 16) { "BumpMap names must be 16 characters in length, was: [$value] (${value.length} chars)" }
    }

    companion object {
        val blank = BumpMapName("                ")
    }
}
