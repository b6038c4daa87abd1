/*
 * An inline wrapper that keeps zone numbers apart from sub-area numbers.
 */
package velrorex.dat

@JvmInline
value class ZoneId(val id: Int)
