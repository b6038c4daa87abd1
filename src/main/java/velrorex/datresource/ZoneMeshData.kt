/*
 * Plain holders that ZoneMeshSection fills while parsing: section flags, meshes with texture,
 * vertices, indices and render switches, vertices carrying an optional blend target, and bounding
 * boxes stored as two corner points.
 */
package velrorex.datresource

import velrorex.dat.ByteColor
import velrorex.math.Vector2f
import velrorex.math.Vector3f

object ZoneMeshData {
    enum class MeshType {
        TriMesh,
        TriStrip
    }

    class Flags(val meshType: MeshType, val vertexBlendEnabled: Boolean)

    class Mesh(
        var textureName: TextureName,
        var vertices: List<Vertex>,
        var indices: List<Int>,
        var backFaceCullEnabled: Boolean,
        val alphaBlendEnabled: Boolean,
    )

    class Vertex(
        val p0: Vector3f,
        val p1: Vector3f,   // Blend target if vertex blending enabled, otherwise zero.
        val normal: Vector3f,
        val color: ByteColor,
        val texCoord: Vector2f
    )

    class BoundingBox(
        val p0: Vector3f,
        val p1: Vector3f,
    )
}
