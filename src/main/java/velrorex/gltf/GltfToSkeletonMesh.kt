package velrorex.gltf

import velrorex.datresource.SkeletonMeshInstructions
import velrorex.math.Vector3f
import kotlin.math.abs

private fun isSingleJointed(vertex: GltfVertex) =
    vertex.j0.weight == 0f || vertex.j1.weight == 0f

private fun getSingleJoint(vertex: GltfVertex) =
    when (vertex.j0.weight) {
        0f -> vertex.j1
        else -> vertex.j0
    }

private fun fEquals(a: Vector3f, b: Vector3f): Boolean {
    return Vector3f.distance(a, b) < 0.001f
}

private fun fEquals(a: Float, b: Float): Boolean {
    return abs(a - b) < 0.001f
}

private fun MeshExtras.toMaterialInstruction(): SkeletonMeshInstructions.MaterialInstruction {
    return SkeletonMeshInstructions.MaterialInstruction(
        displayType = displayType,
        ambientMultiplier = ambientMultiplier,
        specularPower = specularPower,
        useSpecularPower = specularPower > 0f
    )
}
