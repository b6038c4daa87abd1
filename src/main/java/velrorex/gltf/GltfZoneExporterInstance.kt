package velrorex.gltf

import de.javagl.jgltf.model.impl.DefaultMeshModel
import de.javagl.jgltf.model.impl.DefaultNodeModel
import velrorex.dat.Directory
import velrorex.dat.Texture
import velrorex.dat.ZoneDefinition
import velrorex.dat.ZoneMesh
import velrorex.dat.getChildrenRecursive
import velrorex.datresource.TextureName
import velrorex.datresource.ZoneDefinitionData
import velrorex.datresource.ZoneMeshName
import velrorex.datresource.texturesRecursive
import velrorex.math.Matrix4f
import velrorex.resource.TextureIO
import velrorex.tools.ZoneGltfExportConfig

/**
 * A single zone exporter instance.
 *
 * This zone instance can be exported as a node at any position inside of a glTF model.
 */
class GltfZoneExporterInstance(
    val context: GltfExporter,
    val zoneDefinition: ZoneDefinition,
    val directory: Directory,
    val config: ZoneGltfExportConfig
) {

    private val sceneNode: DefaultNodeModel = DefaultNodeModel()

    /** Contains all zone materials that have been exported for this zone only. */
    private val materialDeduplicator: ZoneMaterialDeduplicator = ZoneMaterialDeduplicator(this.context)
    /** Tracks the mesh models that already have been added to the scene model. */
    private val addedZoneMeshes: HashMap<ZoneMeshName, DefaultMeshModel> = hashMapOf()

    /** Caches all textures. Used for quick lookup. */
    private val textures: Map<TextureName, Texture> = directory.texturesRecursive.associateBy { it.header.name }

    /** Caches all meshes. Used for quick lookup. */
    private val meshes: Map<ZoneMeshName, ZoneMesh> = directory.getChildrenRecursive(ZoneMesh::class).associateBy { it.name }

    init {
        if (this.config.flipY) {
            // Rotate the scene by 180 degrees around the x axis to flip it.
            this.sceneNode.matrix = Matrix4f().rotateXInPlace(Math.PI.toFloat()).m
        }
    }

    /**
     * Adds this zone to the scene model.
     *
     * @return the root node that was added to the scene model.
     */
    fun addToScene(): DefaultNodeModel {
        // The zone node is registered before any object nodes are attached as its children.
        this.context.root.addNodeModel(this.sceneNode)
        this.context.sceneModel.addNode(this.sceneNode)

        for (zoneObject in this.zoneDefinition.objects) {
            // With sub areas enabled, objects linked to a sub area are left out of this zone's
            // node.
            if (this.config.subAreas && zoneObject.subAreaLink != null) {
                continue // do not add objects that belong to a sub area
            }
            // A high level of detail mesh wins over the object's own mesh; objects whose mesh is
            // not in the directory are skipped.
            val objectMesh = this.checkForHighLoD(zoneObject) ?: this.meshes[zoneObject.id] ?: continue
            // A zone mesh without sub meshes would yield a mesh model with no primitives, so it is
            // skipped.
            if (objectMesh.meshes.isEmpty()) continue

            this.exportObjectTextures(objectMesh)
            this.addObjectToScene(this.context, zoneObject, objectMesh)
        }

        return this.sceneNode
    }

    /**
     * Checks whether there is a high level of detail version of
     * the zone mesh object.
     */
    private fun checkForHighLoD(zoneObject: ZoneDefinitionData.ZoneObject): ZoneMesh? {
        val name = zoneObject.id.value.trimEnd()

        if (!name.endsWith("_l") && !name.endsWith("_m")) return null
        // Names are compared with their space padding, so the suffix is swapped on the trimmed
        // name and padded back to 16 characters, e.g. "tree_m" becomes "tree_h" followed by ten
        // spaces.
        val highDefName = ZoneMeshName(name.dropLast(2).plus("_h").padEnd(16, ' '))
        return this.meshes[highDefName]
    }

    /**
     * Exports the [ZoneMesh] textures (if they do not already exist in the context).
     */
    private fun exportObjectTextures(zoneMesh: ZoneMesh) {
        for (mesh in zoneMesh.meshes) {
            // Meshes naming a texture absent from this directory export no image.
            val texture = this.textures[mesh.textureName] ?: continue
            // Textures live in the shared context, so one already exported by another mesh or zone
            // is not serialized again.
            if (this.context.textures.containsKey(mesh.textureName)) {
                continue
            }

            val output = TextureIO.serialize(texture)
            this.context.addTexture(texture.header.name, output)
        }
    }

    /**
     * Adds a single zone object to the scene model.
     */
    private fun addObjectToScene(context: GltfExporter, zoneObject: ZoneDefinitionData.ZoneObject, zoneMesh: ZoneMesh) {
        val node = DefaultNodeModel()
        node.name = zoneObject.index.toString()
        // The call order of the in-place operations fixes how position, rotation and scale are
        // composed; reordering them changes where objects end up.
        node.matrix = Matrix4f()
            .translateInPlace(zoneObject.position)
            .rotateZYXInPlace(zoneObject.rotation)
            .scaleInPlace(zoneObject.scale)
            .m
        val model = this.addZoneMesh(zoneMesh)

        node.addMeshModel(model)
        this.sceneNode.addChild(node)
        context.root.addNodeModel(node)
    }

    /**
     * Adds a zone mesh to the scene data model.
     *
     * A zone mesh is composed of one or multiple low-level meshes and their materials.
     */
    private fun addZoneMesh(zoneMesh: ZoneMesh): DefaultMeshModel {
        // Each zone mesh is converted and added to the root once per instance, so objects sharing
        // a mesh reuse the same model.
        return this.addedZoneMeshes.getOrPut(zoneMesh.name) {
            val model = GltfZoneMeshExporter(this.context, zoneMesh, this.materialDeduplicator).convert()
            this.context.root.addMeshModel(model)
            return@getOrPut model
        }
    }

}
