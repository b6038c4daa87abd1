/*
 * A mutable RGBA color with integer channels, plus scaling and averaging helpers.
 */
package velrorex.dat

import kotlin.math.roundToInt

data class ByteColor(var r: Int, var g: Int, var b: Int, var a: Int) {
    constructor(other: ByteColor) : this(other.r, other.g, other.b, other.a)

    fun multiplyInPlace(factor: Float) = apply {
        // Rounds to nearest and caps at 255, e.g. 200 times 1.5 is 300, stored as 255.
        r = (r*factor).roundToInt().coerceAtMost(255)
        g = (g*factor).roundToInt().coerceAtMost(255)
        b = (b*factor).roundToInt().coerceAtMost(255)
        a = (a*factor).roundToInt().coerceAtMost(255)
    }

    companion object {
        /**
         * One shared mutable instance; copy it before changing it in place.
         */
        val half = ByteColor(128, 128, 128, 128)

        fun average(colors: List<ByteColor>): ByteColor {
            // Integer division truncates; an empty list throws ArithmeticException.
            val r = colors.sumBy { it.r } / colors.size
            val g = colors.sumBy { it.g } / colors.size
            val b = colors.sumBy { it.b } / colors.size
            val a = colors.sumBy { it.a } / colors.size
            return ByteColor(r, g, b, a)
        }
    }
}
