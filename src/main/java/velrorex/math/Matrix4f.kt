/*
 * Column-major 4x4 matrix math: product, in-place translate, scale and rotate, point and direction
 * transform, inverse, and normal matrix. Each in-place operation post-multiplies this matrix and
 * writes the result back into m. So M.translateInPlace(t).rotateInPlace(q) gives M*T*R, which
 * rotates a point before translating it.
 */
package velrorex.math

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/** A 4x4 matrix, column-major (element at row r, column c is m[c * 4 + r]) as glTF's node.matrix. */
class Matrix4f(val m: FloatArray = floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f)) {

    operator fun times(other: Matrix4f): Matrix4f {
        val r = FloatArray(16)
        // Entry (row, c) of the result is the sum over k of this[row, k] * other[k, c], so the
        // result is this * other.
        for (c in 0..3) for (row in 0..3) for (k in 0..3) r[c * 4 + row] += m[k * 4 + row] * other.m[c * 4 + k]
        return Matrix4f(r)
    }

    private fun multiplyInPlace(other: Matrix4f): Matrix4f {
        (this * other).m.copyInto(m)
        return this
    }

    fun translateInPlace(v: Vector3f) = multiplyInPlace(Matrix4f().also { it.m[12] = v.x; it.m[13] = v.y; it.m[14] = v.z })

    fun scaleInPlace(v: Vector3f) = multiplyInPlace(Matrix4f().also { it.m[0] = v.x; it.m[5] = v.y; it.m[10] = v.z })

    /** Rotation by [angle] in the plane from axis i towards axis j. */
    private fun rotateInPlace(angle: Float, i: Int, j: Int): Matrix4f {
        val r = Matrix4f()
        // For i = 1 and j = 2, column 1 becomes (0, cos, sin), so a positive angle turns +Y
        // towards +Z.
        r.m[i * 4 + i] = cos(angle)
        r.m[i * 4 + j] = sin(angle)
        r.m[j * 4 + i] = -sin(angle)
        r.m[j * 4 + j] = cos(angle)
        return multiplyInPlace(r)
    }

    fun rotateXInPlace(angle: Float) = rotateInPlace(angle, 1, 2)

    /** this * Rz(v.z) * Ry(v.y) * Rx(v.x): a point is turned about X first, then Y, then Z. */
    fun rotateZYXInPlace(v: Vector3f) = rotateInPlace(v.z, 0, 1).rotateInPlace(v.y, 2, 0).rotateInPlace(v.x, 1, 2)

    fun rotateInPlace(q: Quaternion): Matrix4f {
        val (x, y, z, w) = q
        // The columns of the rotation matrix for q; q must have unit length, or the result also
        // scales.
        return multiplyInPlace(Matrix4f(floatArrayOf(
            1 - 2 * (y * y + z * z), 2 * (x * y + w * z), 2 * (x * z - w * y), 0f,
            2 * (x * y - w * z), 1 - 2 * (x * x + z * z), 2 * (y * z + w * x), 0f,
            2 * (x * z + w * y), 2 * (y * z - w * x), 1 - 2 * (x * x + y * y), 0f,
            0f, 0f, 0f, 1f
        )))
    }

    /**
     * With w = 1 a point is moved by the translation in m[12..14]; with w = 0 a direction ignores
     * it. The fourth row is dropped, so there is no perspective divide.
     */
    fun transform(v: Vector3f, w: Float) = Vector3f(
        m[0] * v.x + m[4] * v.y + m[8] * v.z + m[12] * w,
        m[1] * v.x + m[5] * v.y + m[9] * v.z + m[13] * w,
        m[2] * v.x + m[6] * v.y + m[10] * v.z + m[14] * w
    )

    /** Gauss-Jordan elimination with partial pivoting. */
    fun invert(): Matrix4f {
        // Works on a copy, so m is unchanged; r starts as the identity and receives the same row
        // operations, ending as the inverse.
        val a = m.copyOf()
        val r = Matrix4f().m
        for (c in 0..3) {
            // Picks the row at or below c with the largest absolute value in column c. For a
            // singular matrix d is 0, and the result holds infinite or NaN values rather than
            // throwing.
            val p = (c..3).maxBy { abs(a[c * 4 + it]) }
            for (k in 0..3) {
                // Swaps rows c and p in both matrices.
                a[k * 4 + c] = a[k * 4 + p].also { a[k * 4 + p] = a[k * 4 + c] }
                r[k * 4 + c] = r[k * 4 + p].also { r[k * 4 + p] = r[k * 4 + c] }
            }
            val d = a[c * 4 + c]
            // Scales the pivot row so its pivot becomes 1.
            for (k in 0..3) { a[k * 4 + c] /= d; r[k * 4 + c] /= d }
            for (row in 0..3) {
                if (row == c) continue
                val f = a[c * 4 + row]
                // Clears column c in every other row.
                for (k in 0..3) { a[k * 4 + row] -= f * a[k * 4 + c]; r[k * 4 + row] -= f * r[k * 4 + c] }
            }
        }
        return Matrix4f(r)
    }

    /** The inverse-transpose of the upper 3x3, which carries normals. */
    fun toNormalMatrix(): Matrix3f {
        val i = invert().m
        // Elements 0, 4 and 8 are row 0 of the inverse and become column 0 here, so the result is
        // the transpose of the inverse's upper 3x3.
        return Matrix3f(floatArrayOf(i[0], i[4], i[8], i[1], i[5], i[9], i[2], i[6], i[10]))
    }
}
