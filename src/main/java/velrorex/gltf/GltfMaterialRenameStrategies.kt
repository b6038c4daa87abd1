/*
 * Turns glTF materials into 16-character texture names: the base color image's file name without
 * extension, or else the material name, cut to 16 characters and padded with spaces. DropEnd keeps
 * the first 16 characters and DropStart keeps the last 16. pickStrategy returns the first of the
 * two that gives all materials distinct names.
 */
package velrorex.gltf

import de.javagl.jgltf.model.GltfModel
import de.javagl.jgltf.model.v2.MaterialModelV2
import java.io.File
import velrorex.datresource.TextureName

object GltfMaterialRenameStrategies {

    /**
     * DropEnd is tried first, and it is also returned when neither strategy gives every material a
     * distinct name.
     */
    private val strategies = listOf(DropEnd, DropStart)

    // Picks the first strategy that gives every material a distinct texture name
    fun pickStrategy(model: GltfModel): GltfMaterialRenameStrategy {
        // Materials that are not MaterialModelV2 get a null image name, so they fall back to the
        // material name.
        val materials = model.materialModels
            .map { GltfMeshMaterial(it.name, (it as? MaterialModelV2)?.baseColorTexture?.imageModel?.name) }
        return strategies.find { strategy ->
            materials.map { strategy.toTextureName(it) }.distinct().size == materials.size
        } ?: strategies.first()
    }

    private fun mapImageName(imageName: String?): String? {
        return if (imageName == null) {
            null
        } else {
            File(imageName).nameWithoutExtension
        }
    }

    private object DropStart : GltfMaterialRenameStrategy {

        override fun toTextureName(material: GltfMeshMaterial?): TextureName {
            if (material == null) return TextureName.blank
            return TextureName (
                (mapImageName(material.diffuseImageName)
                    ?: material.materialName
                    ?: return TextureName.blank)
                    .takeLast(16)
                    .padEnd(16, ' ')
            )
        }
    }

    private object DropEnd : GltfMaterialRenameStrategy {

        override fun toTextureName(material: GltfMeshMaterial?): TextureName {
            if (material == null) return TextureName.blank
            // If both names are null, the elvis chain returns blank; for example, "rock.png" gives
            // "rock" plus twelve spaces.
            return TextureName (
                (mapImageName(material.diffuseImageName)
                    ?: material.materialName
                    ?: return TextureName.blank)
                    .take(16)
                    .padEnd(16, ' ')
            )
        }
    }

}
