package velrorex.gltf

import velrorex.datresource.TextureName

/**
Identifies a zone material by its texture and render state flags.
*/
internal data class ZoneMaterialKey(
    val backFaceCullEnabled: Boolean,
    val alphaCutOffEnabled: Boolean,
    val alphaBlendEnabled: Boolean,

    val textureName: TextureName,
){
    override fun toString(): String {
        return "[${textureName.name}]:${listOf(
            backFaceCullEnabled,
            alphaCutOffEnabled,
            alphaBlendEnabled,
        ).joinToString(""){ it.num() }}"
    }
    private fun Boolean.num() = if (this) "1" else "0"
}
