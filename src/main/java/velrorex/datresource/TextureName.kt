/*
 * Wraps a texture name string and requires it to be exactly 16 characters, throwing otherwise.
 */
package velrorex.datresource

@JvmInline
value class TextureName(val value: String) {
    init {
        check(value.length == 16) {
            "Texture names must be 16 characters in length, was: [$value] (${value.length} chars)"
        }
    }

    override fun toString() = value

    companion object {
        /**
         * Sixteen spaces, so it passes the length check.
         */
        val blank = TextureName("                ")
    }
}
