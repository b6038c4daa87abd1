package velrorex.resource

/**
 * Index triple that picks out one vertex's position, normal and uv entries.
 */
class VertexIndex(
    // Index of position data in the model's vertex buffer
    val p: Int,

    // Index of the normal data in the model's vertex buffer
    val n: Int,

    // Index of the texture uv data in the model's vertex buffer
    val u: Int
)
