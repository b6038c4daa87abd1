package velrorex.gltf

import de.javagl.jgltf.model.MeshModel
import velrorex.dat.DatId

/**
 * Stored (as strings, like [JointExtras]) in the extras of every exported glTF mesh: the skeleton mesh
 * its primitives came from, the material values in effect for them, whether they are the mirrored copy
 * of a mirrored skeleton mesh, whether the mesh was exported for reference only (another slot's model), and, for
 * a mirrored skeleton mesh, each joint's mirrored joint and mirror axis ("joint:mirrored:axis,...", skeleton indices).
 */
data class MeshExtras(
    val datId: DatId = DatId.zero,
    val occlusionType: Int = 0,
    val displayType: Int = 0,
    val ambientMultiplier: Float = 1f,
    val specularPower: Float = 0f,
    val mirrored: Boolean = false,
    val referenceOnly: Boolean = false,
    val mirrors: Map<Int, Pair<Int, Int>> = emptyMap(),
) {

    /**
     * Every value becomes a string; mirrors entries are joined as joint:mirror:axis, so {3 to (7
     * to 0), 5 to (6 to 2)} gives "3:7:0,5:6:2".
     */
    fun serialize(): Map<String, String> = mapOf(
        "datId" to datId.id,
        "occlusionType" to "$occlusionType",
        "displayType" to "$displayType",
        "ambientMultiplier" to "$ambientMultiplier",
        "specularPower" to "$specularPower",
        "mirrored" to "$mirrored",
        "referenceOnly" to "$referenceOnly",
        "mirrors" to mirrors.entries.joinToString(",") { (joint, mirror) -> "$joint:${mirror.first}:${mirror.second}" },
    )

    companion object {
        /** Reads the extras of [mesh]; missing values keep their defaults. */
        fun deserialize(mesh: MeshModel): MeshExtras {
            // Extras that are not a map give all defaults; values are turned to strings, so
            // numbers stored unquoted read the same.
            val data = (mesh.extras as? Map<*, *>)?.mapValues { it.value.toString() } ?: emptyMap()
            val default = MeshExtras()
            // The booleans are true only for the text "true", in any case. Empty mirrors text
            // gives an empty map, and an entry that is not three integers throws.
            return MeshExtras(
                datId = data["datId"]?.let { DatId(it) } ?: default.datId,
                occlusionType = data["occlusionType"]?.toIntOrNull() ?: default.occlusionType,
                displayType = data["displayType"]?.toIntOrNull() ?: default.displayType,
                ambientMultiplier = data["ambientMultiplier"]?.toFloatOrNull() ?: default.ambientMultiplier,
                specularPower = data["specularPower"]?.toFloatOrNull() ?: default.specularPower,
                mirrored = data["mirrored"].toBoolean(),
                referenceOnly = data["referenceOnly"].toBoolean(),
                mirrors = data["mirrors"]?.split(",")?.filter { it.isNotEmpty() }
                    ?.associate { entry -> entry.split(":").map { it.toInt() }.let { (joint, mirror, axis) -> joint to (mirror to axis) } }
                    ?: default.mirrors,
            )
        }
    }
}
