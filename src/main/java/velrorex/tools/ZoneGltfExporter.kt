/*
 * Builds one glTF scene for a zone. The main area's first zone definition forms the scene, the sub
 * areas linked from its objects are added beside it, and an optional collision node hangs under
 * the main scene node. Everything collects in one GltfExporter and is written once to
 * output/Gltf-Zone-<id>/. Normal maps from each area's bump-map DAT are registered on the
 * exporter, keyed by bump map name, before that area's geometry is added.
 */
package velrorex.tools

import de.javagl.jgltf.model.impl.DefaultNodeModel
import java.awt.image.BufferedImage
import velrorex.dat.BumpMap
import velrorex.dat.RomPath
import velrorex.dat.SubAreaId
import velrorex.dat.ZoneDefinition
import velrorex.dat.ZoneId
import velrorex.dat.ZoneIdToResourceId
import velrorex.dat.getChildrenRecursive
import velrorex.datresource.toNormalMap
import velrorex.gltf.GltfCollisionMeshConverter
import velrorex.gltf.GltfExporter
import velrorex.gltf.GltfZoneExporter
import velrorex.misc.Log
import velrorex.resource.TempFile
import velrorex.resource.TextureToImage
import velrorex.resource.WorkspaceManager

class ZoneGltfExporter(val zoneId: ZoneId, val config: ZoneGltfExportConfig) {
    /**
     * Shared by the main area, every sub area and the collision mesh, so they all end up in one
     * output file.
     */
    private val exporter = GltfExporter()

    fun apply() {
        // A zone without a main area resource fails here, with the zone id in the message.
        val path = checkNotNull(ZoneIdToResourceId.getMainAreaResourcePath(zoneId)) { "No such zone: ${zoneId.id}" }
        if (config.bumpMaps) addNormalMaps(ZoneIdToResourceId.getBumpMapResourcePath(zoneId))
        val root = WorkspaceManager.fetchOrDefault(path)
        // Only the first zone definition of the main area is used, and first() throws if the area
        // has none.
        val definition = root.getChildrenRecursive(ZoneDefinition::class).first()
        val sceneNode = GltfZoneExporter.addToScene(exporter, definition, root, config)

        if (config.subAreas) {
            // Each sub area is visited once, even when many objects link to it. Every zone
            // definition in a sub area's DAT is added, unlike in the main area.
            definition.objects.mapNotNull { it.subAreaLink }.distinct().map { SubAreaId(it) }.forEach { subAreaId ->
                if (config.bumpMaps) addNormalMaps(ZoneIdToResourceId.getBumpMapResourcePath(subAreaId))
                val subArea = WorkspaceManager.fetchOrDefault(ZoneIdToResourceId.getSubAreaResourcePath(subAreaId))
                subArea.getChildrenRecursive(ZoneDefinition::class).forEach {
                    GltfZoneExporter.addToScene(exporter, it, subArea, config)
                }
            }
        }

        if (config.collision) {
            // A null model means there is no collision mesh. Otherwise the node is attached to the
            // scene node, and both the node and its mesh are registered on the root.
            GltfCollisionMeshConverter.toMeshModel(exporter, definition, config)?.let { model ->
                val node = DefaultNodeModel()
                node.name = "collision"
                node.addMeshModel(model)
                sceneNode.addChild(node)
                exporter.root.addMeshModel(model)
                exporter.root.addNodeModel(node)
            }
        }

        exporter.output(TempFile.makeFile("Gltf-Zone-${zoneId.id}/${config.fileName}"))
        Log.info("Complete!")
    }

    /** Adds each bump map of the DAT as a PNG normal map named after it. */
    private fun addNormalMaps(path: RomPath?) {
        // A zone or sub area without a bump-map DAT adds no normal maps.
        path ?: return
        for (bumpMap in WorkspaceManager.fetchOrDefault(path).getChildrenRecursive(BumpMap::class)) {
            val normalMap = bumpMap.toNormalMap(config.bumpStrength)
            // TYPE_INT_RGB ignores any alpha bits in the packed pixels.
            val image = BufferedImage(normalMap.width, normalMap.height, BufferedImage.TYPE_INT_RGB)
            // Copies the packed pixels row by row, with a scan width equal to the image width.
            image.setRGB(0, 0, normalMap.width, normalMap.height, normalMap.data, 0, normalMap.width)
            // The map key keeps the padded name while the image name is trimmed. A later bump map
            // with the same name replaces the earlier entry in the map.
            exporter.normalTextures[bumpMap.name] = exporter.addImage(bumpMap.name.value.trimEnd(), TextureToImage.toOutput(image))
        }
    }
}
