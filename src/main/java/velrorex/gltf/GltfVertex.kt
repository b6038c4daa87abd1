package velrorex.gltf

import velrorex.dat.ByteColor
import velrorex.math.Vector2f
import velrorex.math.Vector3f

/**
 * Up to two weighted joints. A zero weight means that joint slot is unused. uv and color default
 * to null.
 */
class GltfVertex(
    val position: Vector3f,
    val normal: Vector3f,
    val j0: GltfJoint,
    val j1: GltfJoint,
    val uv: Vector2f? = null,
    val color: ByteColor? = null
)
