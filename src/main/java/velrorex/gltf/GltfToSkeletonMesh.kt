/*
 * Turns the glTF primitives of one mesh into a SkeletonMesh. It first builds the shared vertex
 * list and joint list, then an instruction stream whose triangles point into that vertex list. The
 * private helpers decide joint counts and compare floats within a tolerance of 0.001.
 */
package velrorex.gltf

import velrorex.dat.SkeletonMesh
import velrorex.datresource.JointReference
import velrorex.datresource.SkeletonMeshInstructions
import velrorex.datresource.TextureName
import velrorex.math.Vector3f
import kotlin.math.abs

/**
 * A vertex counts as single-jointed when either of its weights is exactly zero, whichever slot
 * holds it.
 */
private fun isSingleJointed(vertex: GltfVertex) =
    vertex.j0.weight == 0f || vertex.j1.weight == 0f

/**
 * Returns the joint with the nonzero weight. If j0's weight is 0, j1 is returned, even when j1's
 * weight is also 0.
 */
private fun getSingleJoint(vertex: GltfVertex) =
    when (vertex.j0.weight) {
        0f -> vertex.j1
        else -> vertex.j0
    }

/**
 * Points closer than 0.001 count as equal. Because of the tolerance, this equality is not
 * transitive.
 */
private fun fEquals(a: Vector3f, b: Vector3f): Boolean {
    return Vector3f.distance(a, b) < 0.001f
}

private fun fEquals(a: Float, b: Float): Boolean {
    return abs(a - b) < 0.001f
}

/**
 * Highlights are enabled only for a positive power, so a power of 0 or below turns them off.
 */
private fun MeshExtras.toMaterialInstruction(): SkeletonMeshInstructions.MaterialInstruction {
    return SkeletonMeshInstructions.MaterialInstruction(
        displayType = displayType,
        ambientMultiplier = ambientMultiplier,
        specularHighlightPower = specularPower,
        specularHighlightEnabled = specularPower > 0f
    )
}

/**
 * Builds one skeleton mesh from its glTF primitives. Model-space vertices go back into joint space through the
 * skin's inverse bind matrices, each joint's part scaled by its weight (the export sums `joint * (p, weight)`).
 * Equal vertices are shared. The mirrored copy of a mirrored mesh is left out: the mesh gets the mirrored flag, and
 * its joint references and joint list the mirrored joints and axes of [MeshExtras.mirrors].
 */
class GltfToSkeletonMesh(val config: GltfToSkeletonMeshConfig) {

    private val gltfData = config.gltfData
    /**
     * Maps a skeleton joint to its mirror joint and axis, read from every primitive, mirrored ones
     * included. When keys repeat, the later primitive wins.
     */
    private val mirrors = config.gltfMeshPrimitives.flatMap { it.extras.mirrors.toList() }.toMap()

    fun convert(): SkeletonMesh {
        // Mirrored copies give no geometry, but they still count toward the mirrored flag and the
        // mirror map.
        val primitives = config.gltfMeshPrimitives.filter { !it.extras.mirrored }
        // Keeps the first of each group of near-equal vertices, a quadratic scan. Single-jointed
        // vertices then go before double-jointed ones, so [double A, single B] becomes [B, A].
        val (singles, doubles) = primitives
            .flatMap { it.primitive.vertices }
            .fold(mutableListOf<GltfVertex>()) { distinct, v -> distinct.apply { if (none { sameVertex(it, v) }) add(v) } }
            .partition { isSingleJointed(it) }
        val vertices = singles + doubles
        // Adds mirror targets so that toVertex's indexOf always finds them. Sorted ascending,
        // without duplicates.
        val jointList = vertices.flatMap { jointsOf(it) }.map { gltfData.skeletonIndexLookup[it.index] }
            .let { joints -> joints + joints.mapNotNull { mirrors[it]?.first } }.distinct().sorted()

        val instructions = mutableListOf<SkeletonMeshInstructions>()
        // Both states start as null, so the first primitive always emits a material instruction.
        // After that, one is emitted only when the values change.
        var material: Triple<Int, Float, Float>? = null
        var texture: TextureName? = null
        for (entry in primitives) {
            val extras = entry.extras
            val materialValues = Triple(extras.displayType, extras.ambientMultiplier, extras.specularPower)
            if (material != materialValues) {
                material = materialValues
                instructions += extras.toMaterialInstruction()
            }

            val primitive = entry.primitive
            val textureName = primitive.material?.let { gltfData.materialRenameStrategy.toTextureName(it) }
            // A primitive without a texture name keeps the previous texture active instead of
            // clearing it.
            if (textureName != null && textureName != texture) {
                texture = textureName
                instructions += SkeletonMeshInstructions.TextureInstruction(textureName)
            }

            // Maps each local vertex to the first near-equal entry in the shared list.
            val index = primitive.vertices.map { v -> vertices.indexOfFirst { sameVertex(it, v) } }
            // The first vertex's uv decides the instruction type for the whole primitive. An empty
            // primitive is treated as untextured.
            instructions += if (primitive.vertices.firstOrNull()?.uv == null) {
                SkeletonMeshInstructions.UntexturedTriMeshInstruction(primitive.indices.map { index[it] })
            } else {
                // Destructuring needs full triangles, so an index count that is not a multiple of
                // 3 fails here.
                SkeletonMeshInstructions.TriMeshInstruction(primitive.indices.chunked(3).map { (a, b, c) ->
                    SkeletonMeshInstructions.TriMeshEntry(index[a], index[b], index[c], primitive.vertices[a].uv!!, primitive.vertices[b].uv!!, primitive.vertices[c].uv!!)
                })
            }
        }
        instructions += SkeletonMeshInstructions.EndInstruction

        return SkeletonMesh(
            config.datId,
            SkeletonMesh.FlagHeader(config.occludeType, config.gltfMeshPrimitives.any { it.extras.mirrored }),
            SkeletonMesh.JointList(jointList),
            vertices.map { toVertex(it, jointList) },
            instructions
        )
    }

    private fun jointsOf(vertex: GltfVertex) =
        if (isSingleJointed(vertex)) listOf(getSingleJoint(vertex)) else listOf(vertex.j0, vertex.j1)

    /**
     * Joints are compared by position in the list, so vertices whose joints are swapped are not
     * equal.
     */
    private fun sameVertex(a: GltfVertex, b: GltfVertex): Boolean {
        if (isSingleJointed(a) != isSingleJointed(b) || !fEquals(a.position, b.position) || !fEquals(a.normal, b.normal)) return false
        val (ja, jb) = jointsOf(a) to jointsOf(b)
        return ja.indices.all { ja[it].index == jb[it].index && fEquals(ja[it].weight, jb[it].weight) }
    }

    /**
     * Only the position is scaled by weight. With no mirror, the reference points to the joint
     * itself, with axis 0.
     */
    private fun toVertex(vertex: GltfVertex, jointList: List<Int>): SkeletonMesh.Vertex {
        return SkeletonMesh.Vertex(jointsOf(vertex).map { joint ->
            val inverseBind = gltfData.inverseBindingMatrices[joint.index]
            val skeletonJoint = gltfData.skeletonIndexLookup[joint.index]
            val reference = jointList.indexOf(skeletonJoint)
            val mirror = mirrors[skeletonJoint]
            SkeletonMesh.VertexJoint(
                JointReference(reference, mirror?.let { jointList.indexOf(it.first) } ?: reference, mirror?.second ?: 0),
                inverseBind.transform(vertex.position, 1f) * joint.weight,
                inverseBind.transform(vertex.normal, 0f),
                joint.weight
            )
        })
    }
}
