/*
 * Builds one glTF material per distinct ZoneMaterialKey and caches it, so equal keys share one
 * instance and the exporter's root gets each material once. Sidedness and alpha mode come from the
 * key's flags, and textures come from the exporter's lookups.
 */
package velrorex.gltf

import de.javagl.jgltf.model.v2.MaterialModelV2
import velrorex.datresource.toBumpMapName

internal class ZoneMaterialDeduplicator(val context: GltfExporter) {
    private val created = mutableMapOf<ZoneMaterialKey, MaterialModelV2>()

    fun getOrCreate(materialKey: ZoneMaterialKey) = created.getOrPut(materialKey) {
        makeMaterial(materialKey)
    }

    private fun makeMaterial(materialKey: ZoneMaterialKey): MaterialModelV2 {
        val result = MaterialModelV2()
        result.name = "$materialKey"

        result.isDoubleSided = !materialKey.backFaceCullEnabled

        // Cut-off wins when both alpha flags are set, and the 0.375 cutoff is set only in MASK
        // mode.
        result.alphaMode = when {
            materialKey.alphaCutOffEnabled -> {
                result.alphaCutoff = 0.375f
                MaterialModelV2.AlphaMode.MASK
            }
            materialKey.alphaBlendEnabled -> MaterialModelV2.AlphaMode.BLEND
            else -> MaterialModelV2.AlphaMode.OPAQUE
        }


        val textureModel = context.textures[materialKey.textureName]?.baseColorTexture
        if (textureModel != null) {
            result.baseColorTexture = textureModel
        }
        // The normal map is looked up under the bump-map name derived from the same texture name.
        val normalTextureModel = context.normalTextures[materialKey.textureName.value.toBumpMapName()]
        if (normalTextureModel != null) {
            result.normalTexture = normalTextureModel
        }

        context.root.addMaterialModel(result)

        return result
    }
}
