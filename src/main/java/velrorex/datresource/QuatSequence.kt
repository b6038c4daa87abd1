/*
 * The four component sequences of a rotation, whose allocated sizes are summed.
 */
package velrorex.datresource

internal class QuatSequence(
    val x: FloatArray,
    val y: FloatArray,
    val z: FloatArray,
    val w: FloatArray
) {
    fun allocatedSize() = x.allocatedSize() + y.allocatedSize() + z.allocatedSize() + w.allocatedSize()
}
