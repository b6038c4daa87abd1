/*
 * Gives zone collision mesh export a single entry point that hands the work to
 * CollisionMeshCombiningConverter and returns its result, which may be null.
 */
package velrorex.gltf

import de.javagl.jgltf.model.impl.DefaultMeshModel
import velrorex.dat.ZoneDefinition
import velrorex.tools.ZoneGltfExportConfig

object GltfCollisionMeshConverter {

	fun toMeshModel(
		context: GltfExporter, 
		zoneDefinition: ZoneDefinition, 
		config: ZoneGltfExportConfig
	): DefaultMeshModel? {
		return CollisionMeshCombiningConverter(context, zoneDefinition, config).toMeshModel()
	}

}
