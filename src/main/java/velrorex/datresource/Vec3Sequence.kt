/*
 * Holds parallel float arrays for x, y and z and sums their allocatedSize.
 */
package velrorex.datresource

internal class Vec3Sequence(
    val x: FloatArray,
    val y: FloatArray,
    val z: FloatArray
) {
    fun allocatedSize() = x.allocatedSize() + y.allocatedSize() + z.allocatedSize()
}
