package velrorex.gltf

/** glTF primitive modes (`mesh.primitive.mode`). */
enum class PrimitiveMode(val value: Int) {
    /**
     * 4 is glTF's own code for TRIANGLES, not an ordinal.
     */
    TRIANGLES(4),
}
