package velrorex.gltf

import kotlinx.serialization.Serializable
import velrorex.dat.DatId

/** What an exported animation needs to be imported back: its id and key frame duration. */
@Serializable
data class AnimationExtras(val datId: DatId, val keyFrameDuration: Float)
