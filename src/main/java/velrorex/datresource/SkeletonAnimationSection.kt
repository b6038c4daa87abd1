/*
 * Parses a skeleton animation: after the header come a discarded u16, the joint count, the frame
 * count and the key-frame duration, then one entry per joint. Each entry has the joint id and then
 * rotation, translation and scale sequence groups. readSequences expands each group into full
 * per-frame arrays, and these are joined into KeyFrame objects per frame index.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.SectionHeader
import velrorex.dat.SkeletonAnimation
import velrorex.math.Quaternion
import velrorex.math.Vector3f

/** Reads what [SkeletonAnimationSerializerInstance] writes. */
object SkeletonAnimationSection {
    fun read(data: ByteArray): SkeletonAnimation {
        val br = ByteReader(data)
        val header = SectionHeader.read(br)
        // Read and discarded.
        br.next16()
        val jointCount = br.next16()
        val numFrames = br.next16()
        val keyFrameDuration = br.nextFloat()

        // Insertion order keeps joints in file order; a repeated joint id overwrites its earlier
        // frames.
        val jointKeyFrames = LinkedHashMap<Int, SkeletonAnimationData.KeyFrames>()
        repeat(jointCount) {
            val joint = br.next32()
            val rotation = readSequences(br, 4, numFrames)
            val translation = readSequences(br, 3, numFrames)
            val scale = readSequences(br, 3, numFrames)
            jointKeyFrames[joint] = SkeletonAnimationData.KeyFrames(List(numFrames) { i ->
                SkeletonAnimationData.KeyFrame(
                    Quaternion(rotation[0][i], rotation[1][i], rotation[2][i], rotation[3][i]),
                    Vector3f(translation[0][i], translation[1][i], translation[2][i]),
                    Vector3f(scale[0][i], scale[1][i], scale[2][i]))
            })
        }
        return SkeletonAnimation(header.sectionId, numFrames, keyFrameDuration, jointKeyFrames)
    }

    // Offsets (in floats from byte 26) of 0 mark a constant, whose value follows the offsets
    private fun readSequences(br: ByteReader, count: Int, numFrames: Int): List<FloatArray> {
        // A group is count offsets followed by count constants, so the main cursor always advances
        // by 8 bytes per component.
        val offsets = List(count) { br.next32() }
        val constants = List(count) { br.nextFloat() }
        return List(count) { i ->
            if (offsets[i] == 0) {
                FloatArray(numFrames) { constants[i] }
            } else {
                // A separate reader keeps the main cursor after the constants. Example: offset 3
                // reads from byte 26 + 12 = 38; 26 is the 16-byte header plus the 10 bytes of
                // fields read first.
                val reader = ByteReader(br.bytes).apply { position = 26 + offsets[i] * 4 }
                FloatArray(numFrames) { reader.nextFloat() }
            }
        }
    }
}
