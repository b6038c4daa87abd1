/*
 * A column-major 3x3 matrix; transform multiplies it by a column vector.
 */
package velrorex.math

/** A 3x3 matrix, column-major. */
class Matrix3f(val m: FloatArray) {
    fun transform(v: Vector3f) = Vector3f(
        m[0] * v.x + m[3] * v.y + m[6] * v.z,
        m[1] * v.x + m[4] * v.y + m[7] * v.z,
        m[2] * v.x + m[5] * v.y + m[8] * v.z
    )
}
