package velrorex.gltf

import kotlinx.serialization.Serializable

/** The metadata file written beside exported player animations. */
@Serializable
data class AnimationExtrasGroup(val extras: List<AnimationExtras>)
