/*
 * Encodes an animation's per-joint key frames into one padded section byte array. convert reduces
 * each joint to ten float tracks via convertJoint, collapsing near-constant tracks to one value
 * and dropping joints whose translation, scale and rotation x/y/z tracks are constant at 0, 1 and
 * 0. It then writes a header, a fixed-size table entry per joint, and the varying track data after
 * the table. Two writers over br.bytes do this: one advances through the table, the other through
 * the data area, and writeSequence returns each track's position as a 4-byte index counted from
 * byte 26.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.SectionHeader
import velrorex.dat.SectionType
import velrorex.dat.SkeletonAnimation
import velrorex.dat.padTo16
import kotlin.math.abs

internal class SkeletonAnimationSerializerInstance(val animation: SkeletonAnimation) {

    fun convert(): ByteArray {
        val jointSequences = HashMap<Int, JointSequences>()
        for ((jointIndex, keyFrames) in animation.jointKeyFrames) {
            // Joints rejected by convertJoint are absent from the map, so they get no table entry
            // and are not counted.
            val convertedKeyFrameSequences = convertJoint(keyFrames) ?: continue
            jointSequences[jointIndex] = convertedKeyFrameSequences
        }
        val jointSizes = jointSequences.values.sumBy { it.neededSize() }
        val frames = jointSequences.values.map { it.numFrames() }.distinct().sorted()
        if (frames.size > 2) {
            throw IllegalStateException("Must have equal number of key-frames for all joints")
        }
        // If every joint was rejected, frames is empty and last() throws NoSuchElementException.
        val numFrames = frames.last()
        val totalSize = (
            26       // Header size
            + jointSizes
        ).padTo16()
        val br = ByteReader(ByteArray(totalSize))
        val header = SectionHeader(animation.datId, SectionType.S2B_SkeletonAnimation, totalSize);
        header.write(br);
        br.write16(0)
        br.write16(jointSequences.size)
        br.write16(numFrames)
        br.writeFloat(animation.keyFrameDuration)
        
        // Each table entry is 84 bytes: a 4-byte joint index plus ten 4-byte offsets and ten
        // 4-byte constants; track data starts right after the last entry.
        val allocationOffset = br.position + jointSequences.size * 84
        val allocationWriter = ByteReader(br.bytes)
        allocationWriter.position = allocationOffset
        // Joints are written in HashMap iteration order, not sorted by index.
        for ((joint, jointSequence) in jointSequences) {
            writeJoint(joint, jointSequence, br, allocationWriter)
        }
        return br.bytes
    }

    fun convertJoint(keyFrames: SkeletonAnimationData.KeyFrames): JointSequences? {
        val kf = keyFrames.keyFrames
        val tX = maybeCompact(kf.map { it.translation.x }.toFloatArray())
        val tY = maybeCompact(kf.map { it.translation.y }.toFloatArray())
        val tZ = maybeCompact(kf.map { it.translation.z }.toFloatArray())

        val rX = maybeCompact(kf.map { it.rotation.x }.toFloatArray())
        val rY = maybeCompact(kf.map { it.rotation.y }.toFloatArray())
        val rZ = maybeCompact(kf.map { it.rotation.z }.toFloatArray())
        val rW = maybeCompact(kf.map { it.rotation.w }.toFloatArray())

        val sX = maybeCompact(kf.map { it.scale.x }.toFloatArray())
        val sY = maybeCompact(kf.map { it.scale.y }.toFloatArray())
        val sZ = maybeCompact(kf.map { it.scale.z }.toFloatArray())

        val sequences = JointSequences(
            Vec3Sequence(tX, tY, tZ), 
            QuatSequence(rX, rY, rZ, rW), 
            Vec3Sequence(sX, sY, sZ)
        )
        return if (shouldReject(sequences)) null else sequences
    }

    /**
     * Tracks whose spread is under 0.0001 shrink to their first value, e.g. [1.0, 1.00005] becomes
     * [1.0].
     */
    private fun maybeCompact(f: FloatArray): FloatArray {
        val delta = abs(f.max() - f.min())
        val shouldCompress = delta < 0.0001f
        return if (shouldCompress) floatArrayOf(f[0]) else f
    }

    private fun writeJoint(joint: Int, jointSequences: JointSequences, jointWriter: ByteReader, allocationWriter: ByteReader) {
        jointWriter.write32(joint)
        val sequences = jointSequences.toList()
            
        // The list's first four arrays, then the next three, then the rest each go out as one
        // group.
        val rotations = sequences.take(4)
        writeJointSequences(rotations, jointWriter, allocationWriter)

        val translations = sequences.drop(4).take(3)
        writeJointSequences(translations, jointWriter, allocationWriter)

        val scales = sequences.drop(7)
        writeJointSequences(scales, jointWriter, allocationWriter)
    }

    /**
     * Per group, all offsets come first, then all constants; a constant track writes offset 0 with
     * its value, a varying one writes its offset with 0f.
     */
    private fun writeJointSequences(sequences: List<FloatArray>, jointWriter: ByteReader, allocationWriter: ByteReader) {
        for (sequence in sequences) {
            if (sequence.isConstant) {
                jointWriter.write32(0)
            } else {
                jointWriter.write32(writeSequence(sequence, allocationWriter))
            }
        }
        for (sequence in sequences) {
            if (sequence.isConstant) {
                jointWriter.writeFloat(sequence[0])
            } else {
                jointWriter.writeFloat(0f)
            }
        }
    }

    private fun writeSequence(arr: FloatArray, allocationWriter: ByteReader): Int {
        val basePosition = allocationWriter.position
        allocationWriter.write(arr)
        // Example: data at byte 194 gives (194 - 26) / 4 = 42.
        return (basePosition - 26) /* header */ / 4
    }

    /**
     * Only one-element tracks can match, so a joint with any varying translation, scale or
     * rotation x/y/z track is kept.
     */
    private fun shouldReject(sequences: JointSequences): Boolean {
        return sequences.translation.x.canReject(0f) &&
                sequences.translation.y.canReject(0f) &&
                sequences.translation.z.canReject(0f) &&
                sequences.scale.x.canReject(1f) &&
                sequences.scale.y.canReject(1f) &&
                sequences.scale.z.canReject(1f) &&
                sequences.rotation.x.canReject(0f) &&
                sequences.rotation.y.canReject(0f) &&
                sequences.rotation.z.canReject(0f)
    }
}
