/*
 * A mutable 3D float vector. The operators return new vectors, while copyFrom and normalizeInPlace
 * change this one and return it for chaining.
 */
package velrorex.math

import kotlin.math.sqrt

data class Vector3f(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f) {
    companion object {
        fun distance(a: Vector3f, b: Vector3f): Float = (a - b).magnitude()
    }

    fun copyFrom(other: Vector3f): Vector3f {
        x = other.x
        y = other.y
        z = other.z
        return this
    }

    operator fun plus(other: Vector3f) = Vector3f(x + other.x, y + other.y, z + other.z)

    operator fun minus(other: Vector3f) = Vector3f(x - other.x, y - other.y, z - other.z)

    operator fun times(value: Float) = Vector3f(x * value, y * value, z * value)

    fun dot(other: Vector3f): Float = x * other.x + y * other.y + z * other.z

    /**
     * Right-handed: (1,0,0) cross (0,1,0) gives (0,0,1).
     */
    fun cross(other: Vector3f) = Vector3f(
        y * other.z - z * other.y,
        z * other.x - x * other.z,
        x * other.y - y * other.x
    )

    fun magnitudeSquare(): Float = dot(this)

    fun magnitude(): Float = sqrt(magnitudeSquare())

    /**
     * A zero-length vector divides by zero here, so all three components become NaN.
     */
    fun normalizeInPlace(): Vector3f {
        val magnitude = magnitude()
        x /= magnitude
        y /= magnitude
        z /= magnitude
        return this
    }
}
