/*
 * Immutable value pairing an index with its mirrored index and mirror axis; equality compares all
 * three.
 */
package velrorex.datresource

internal data class JointReference(
    val index: Int,
    val mirroredIndex: Int,
    val mirrorAxis: Int
)
