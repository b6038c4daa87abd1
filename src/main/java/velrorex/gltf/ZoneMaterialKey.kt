/*
 * Decides which zone materials are shared, since data-class equality over all five fields drives
 * the material cache.
 */
package velrorex.gltf

import velrorex.dat.ByteColor
import velrorex.datresource.TextureName

/**
Identifies a zone material by its texture and render state flags.
*/
internal data class ZoneMaterialKey(
    val backFaceCullEnabled: Boolean,
    val alphaCutOffEnabled: Boolean,
    val alphaBlendEnabled: Boolean,

    val textureName: TextureName,
    val color: ByteColor?,
){
    /**
     * Gives, for example, "[name]:101" for culling on, cut-off off and blend on, and omits color.
     */
    override fun toString(): String {
        return "[${textureName.value}]:${listOf(
            backFaceCullEnabled,
            alphaCutOffEnabled,
            alphaBlendEnabled,
        ).joinToString(""){ it.num() }}"
    }
    private fun Boolean.num() = if (this) "1" else "0"
}
