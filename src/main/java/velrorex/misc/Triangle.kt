/*
 * Collision triangle with three corners, a normal and terrain data, which can be mapped into a
 * collision object's space. The normal goes through the inverse-transpose matrix, and the corner
 * order is reversed when needed so the winding agrees with the mapped normal.
 */
package velrorex.misc

import velrorex.datresource.ZoneDefinitionData
import velrorex.math.Matrix3f
import velrorex.math.Matrix4f
import velrorex.math.Vector3f

class Triangle(
    val t0: Vector3f,
    val t1: Vector3f,
    val t2: Vector3f,
    val normal: Vector3f,
    val material: ZoneDefinitionData.TriFlags,
    val type: ZoneDefinitionData.TerrainType,
    val obj: ZoneDefinitionData.CollisionObject? = null
) {
    /**
     * Holds its own copies of the corners, filled in by the init block below.
     */
    val vertices = arrayOf(Vector3f(), Vector3f(), Vector3f())

    init {
        vertices[0].copyFrom(t0)
        vertices[1].copyFrom(t1)
        vertices[2].copyFrom(t2)
    }

    fun transform(
        obj: ZoneDefinitionData.CollisionObject,
        transform: Matrix4f,
        invTransposeTransform: Matrix3f
    ): Triangle {
        val rt0 = transform.transform(t0, 1f)
        val rt1 = transform.transform(t1, 1f)
        val rt2 = transform.transform(t2, 1f)
        val rNormal = invTransposeTransform.transform(normal).normalizeInPlace()
        val crossNormal = (rt0 - rt1).cross(rt1 - rt2).normalizeInPlace()
        // A positive dot product means the edge cross product and the mapped normal agree. A
        // transform such as a mirroring scale flips this, so the corners are reversed. A dot of
        // exactly zero also takes the reversed order.
        val windingCheck = crossNormal.dot(rNormal)

        val v = if (windingCheck > 0.0f) listOf(rt0, rt1, rt2) else listOf(rt2, rt1, rt0)
        return Triangle(v[0], v[1], v[2], rNormal, material, type, obj)
    }
}
