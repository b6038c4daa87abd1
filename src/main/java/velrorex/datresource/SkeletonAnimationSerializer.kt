package velrorex.datresource

import velrorex.dat.SkeletonAnimation

object SkeletonAnimationSerializer {

    fun serialize(animation: SkeletonAnimation): ByteArray {
        val serializer = SkeletonAnimationSerializerInstance(animation)
        return serializer.convert()
    }

}
