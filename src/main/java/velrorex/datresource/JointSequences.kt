package velrorex.datresource

internal class JointSequences(
    val translation: Vec3Sequence,
    val rotation: QuatSequence,
    val scale: Vec3Sequence
) {
    /** In the written order: rotation x y z w, translation x y z, scale x y z. */
    fun toList() = listOf(rotation.x, rotation.y, rotation.z, rotation.w,
        translation.x, translation.y, translation.z, scale.x, scale.y, scale.z)

    /** The joint's 84-byte entry plus its allocated sequences. */
    fun neededSize() = 84 + translation.allocatedSize() + rotation.allocatedSize() + scale.allocatedSize()

    /**
     * The longest of the ten component arrays sets the frame count.
     */
    fun numFrames() = toList().maxOf { it.size }
}
