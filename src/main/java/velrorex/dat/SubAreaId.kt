/*
 * An inline wrapper that keeps sub-area numbers apart from zone numbers.
 */
package velrorex.dat

@JvmInline
value class SubAreaId(val id: Int)
