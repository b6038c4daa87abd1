/*
 * Turns every glTF animation in the loaded model into a SkeletonAnimation for the given skeleton,
 * in the model's order. Each animation takes its id and key frame duration from the extras entry
 * matched by name. Each channel finds its skeleton joint through the target node's JointExtras
 * index, and its samples are written into that joint's key frame list. Translations are stored as
 * offsets from the joint's rest translation, rotations are combined with the inverse rest
 * rotation, and scales are copied as they are.
 */
package velrorex.gltf

import de.javagl.jgltf.model.AccessorFloatData
import de.javagl.jgltf.model.AnimationModel
import velrorex.dat.Skeleton
import velrorex.dat.SkeletonAnimation
import velrorex.datresource.SkeletonAnimationData
import velrorex.datresource.SkeletonAnimationData.KeyFrame
import velrorex.datresource.SkeletonData
import velrorex.math.Quaternion
import velrorex.math.Vector3f
import velrorex.misc.Log

class GltfAnimationImporter(
	val gltfData: GltfData,
	val skeleton: Skeleton,
	val extrasGroup: AnimationExtrasGroup
) {

	operator fun invoke(): List<SkeletonAnimation> {
		return gltfData.model.animationModels
			.map {
				invoke(it)
			}
	}

	private operator fun invoke(animationModel: AnimationModel): SkeletonAnimation {
		// The first extras entry whose datId id appears anywhere in the animation name wins, so
		// overlapping ids resolve by list order; with no match, import fails.
		val metadata = extrasGroup.extras
			.filter {
				animationModel.name.contains(it.datId.id)
			}
			.firstOrNull()
			?: error("Failed to resolve metadata for ${animationModel.name}")
		
		Log.info("Import animation with name ${animationModel.name}")
		Log.debug(metadata.toString())

		// Keyed by skeleton joint index so that translation, rotation and scale channels for one
		// joint fill the same KeyFrame objects, frame i holding all three.
		val jointKeyFrames = hashMapOf<Int, MutableList<KeyFrame>>()
		animationModel.channels.forEach { channel ->
			val nodeModel = channel.nodeModel
			val jointExtras = JointExtras.deserialize(nodeModel)
			val skeletonJointIndex = jointExtras.index
			val joint = skeleton.joints[skeletonJointIndex]

			val keyframes = jointKeyFrames.getOrPut(skeletonJointIndex) { mutableListOf() }
			// Other channel paths are skipped, but the joint still gets a list, possibly empty.
			when (channel.path) {
				"translation" -> copyToTranslation(channelToVec3(channel), joint, keyframes)
				"rotation" -> copyToRotation(channelToQuat(channel), joint, keyframes)
				"scale" -> copyToScale(channelToVec3(channel), keyframes)
			}
		}

		// The frame count is the longest joint list; an animation with no channels makes maxOf
		// throw.
		val maxFrames = jointKeyFrames.values.maxOf { it.size }
		val keyFrames = jointKeyFrames.mapValues { 
			SkeletonAnimationData.KeyFrames(it.value) 
		}
		return SkeletonAnimation(
			metadata.datId,
			maxFrames,
			metadata.keyFrameDuration,
			keyFrames
		)
	}

	private fun copyToTranslation(
		animData: List<Vector3f>,
		joint: SkeletonData.Joint,
		kfs: MutableList<KeyFrame>
	) {
		// The list grows on demand, so if translation has 10 samples and rotation 4, frames 4 to 9
		// keep a default rotation.
		for (i in animData.indices) {
			if (i >= kfs.size) {
				kfs.add(KeyFrame())
			}

			val kf = kfs[i]
			kf.translation.copyFrom(animData[i].minus(joint.translation))
		}
	}

	private fun copyToRotation(
		animData: List<Quaternion>,
		joint: SkeletonData.Joint,
		kfs: MutableList<KeyFrame>
	) {
		for (i in animData.indices) {
			if (i >= kfs.size) {
				kfs.add(KeyFrame())
			}

			val kf = kfs[i]
			kf.rotation = Quaternion.multiplyAndStore(
				animData[i], 
				joint.rotation.invertRotation(), 
				Quaternion()
			)
		}
	}

	private fun copyToScale(
		animData: List<Vector3f>,
		kfs: MutableList<KeyFrame>
	) {
		for (i in animData.indices) {
			if (i >= kfs.size) {
				kfs.add(KeyFrame())
			}

			val kf = kfs[i]
			kf.scale.copyFrom(animData[i])
		}
	}

	private fun channelToVec3(channel: AnimationModel.Channel): List<Vector3f> {
		val sampler = channel.sampler
		val output = sampler.output
		val accessorData = output.accessorData as AccessorFloatData
		val keys = mutableListOf<Vector3f>()
		// One vector per output element from components 0 to 2; the sampler's input times are not
		// read, and a non-float accessor fails the cast above.
		repeat(accessorData.numElements) {
			keys.add(Vector3f(
				accessorData.get(it, 0),
				accessorData.get(it, 1),
				accessorData.get(it, 2)
			))
		}
		return keys
	}

	private fun channelToQuat(channel: AnimationModel.Channel): List<Quaternion> {
		val sampler = channel.sampler
		val output = sampler.output
		val accessorData = output.accessorData as AccessorFloatData
		val keys = mutableListOf<Quaternion>()
		repeat(accessorData.numElements) {
			keys.add(Quaternion(
				accessorData.get(it, 0),
				accessorData.get(it, 1),
				accessorData.get(it, 2),
				accessorData.get(it, 3)
			))
		}
		return keys
	}

}
