/*
 * Serializes a skeleton by giving it to a fresh SkeletonSerializerInstance and returning that
 * instance's bytes.
 */
package velrorex.datresource

import velrorex.dat.Skeleton

object SkeletonSerializer {
    fun serialize(skeleton: Skeleton): ByteArray {
        val serializer = SkeletonSerializerInstance(skeleton)
        return serializer.convert()
    }
}
