package velrorex.datresource

import velrorex.math.Vector2f

sealed interface SkeletonMeshInstructions {

    class MaterialInstruction(
        var displayType: Int,
        var ambientMultiplier: Float,
        var specularHighlightPower: Float,
        var specularHighlightEnabled: Boolean,
    ) : SkeletonMeshInstructions

    class TextureInstruction(var textureName: TextureName) : SkeletonMeshInstructions

    /** One triangle: vertex indices and their uvs. */
    class TriMeshEntry(val p0: Int, val p1: Int, val p2: Int, val uv0: Vector2f, val uv1: Vector2f, val uv2: Vector2f)

    class TriMeshInstruction(val entries: List<TriMeshEntry>) : SkeletonMeshInstructions {
        val numTriangles get() = entries.size
    }

    /** A strip: triangle i is indices[i], indices[i + 1], indices[i + 2]; uvs[i] belongs to indices[i]. */
    class TriStripInstruction(val indices: List<Int>, val uvs: List<Vector2f>) : SkeletonMeshInstructions {
        /**
         * n indices give n - 2 triangles; e.g. 5 indices make 3.
         */
        val numTriangles get() = indices.size - 2
    }

    /** Three vertex indices per triangle. */
    class UntexturedTriMeshInstruction(val indices: List<Int>) : SkeletonMeshInstructions {
        /**
         * Integer division drops indices beyond a multiple of three.
         */
        val numTriangles get() = indices.size / 3
    }

    /**
     * The reader stops here and keeps it as the last element, so it is written back.
     */
    object EndInstruction : SkeletonMeshInstructions
}
