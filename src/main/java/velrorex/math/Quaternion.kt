package velrorex.math

/**
 * Its fields are mutable and part of equals and hashCode, so mutating an instance changes its
 * hash.
 */
data class Quaternion(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f, var w: Float = 1f) {
    companion object {
        /** Stores the Hamilton product [a] * [b] (apply [b], then [a]) in [out]; [out] may be [a] or [b]. */
        fun multiplyAndStore(a: Quaternion, b: Quaternion, out: Quaternion): Quaternion {
            // All four results are computed before out is written, which is what lets out be a or
            // b.
            val x = a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y
            val y = a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x
            val z = a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w
            val w = a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z
            out.x = x
            out.y = y
            out.z = z
            out.w = w
            return out
        }
    }

    fun copyFrom(other: Quaternion): Quaternion {
        x = other.x
        y = other.y
        z = other.z
        w = other.w
        return this
    }

    /** The inverse of a unit (rotation) quaternion: its conjugate. */
    fun invertRotation() = Quaternion(-x, -y, -z, w)
}
