package velrorex.resource

import velrorex.math.Vector2f
import velrorex.math.Vector3f

/** An OBJ file's positions, normals, uvs and triangles; face indices are 0-based, polygons split into fans. */
class ObjData(val positions: List<Vector3f>, val normals: List<Vector3f>, val uvs: List<Vector2f>, val faces: List<Face>) {
    class Face(val indices: List<VertexIndex>)

    companion object {
        /** Reads `v`, `vn`, `vt` and `f p/u/n` lines; a uv's v is flipped to the DAT's top-down origin. */
        fun parse(text: String): ObjData {
            val positions = ArrayList<Vector3f>()
            val normals = ArrayList<Vector3f>()
            val uvs = ArrayList<Vector2f>()
            val faces = ArrayList<Face>()
            for (line in text.lines()) {
                // A blank line splits to a single empty token, which matches no case and is
                // skipped; comment lines and unlisted keywords fall through the same way.
                val parts = line.trim().split(Regex("\\s+"))
                val values = parts.drop(1)
                when (parts[0]) {
                    "v" -> positions += Vector3f(values[0].toFloat(), values[1].toFloat(), values[2].toFloat())
                    "vn" -> normals += Vector3f(values[0].toFloat(), values[1].toFloat(), values[2].toFloat())
                    "vt" -> uvs += Vector2f(values[0].toFloat(), 1f - values[1].toFloat())
                    "f" -> {
                        // Every face token needs all three of `p/u/n`: `1//3` fails on the empty
                        // uv, and `1` has too few parts. OBJ's 1-based indices become 0-based, and
                        // VertexIndex takes them as position, normal, uv.
                        val vertices = values.map { value ->
                            val (p, u, n) = value.split("/").map { it.toInt() - 1 }
                            VertexIndex(p, n, u)
                        }
                        // Fan split from the first vertex: a quad a b c d gives (a, b, c) and (a,
                        // c, d). A face with fewer than three vertices adds nothing.
                        for (i in 1 until vertices.size - 1) faces += Face(listOf(vertices[0], vertices[i], vertices[i + 1]))
                    }
                }
            }
            return ObjData(positions, normals, uvs, faces)
        }
    }
}
