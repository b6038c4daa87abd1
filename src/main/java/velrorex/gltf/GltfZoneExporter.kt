package velrorex.gltf

import de.javagl.jgltf.model.impl.DefaultNodeModel
import velrorex.dat.Directory
import velrorex.dat.ZoneDefinition
import velrorex.tools.ZoneGltfExportConfig

/**
 * Passes the context, zone definition, directory and config unchanged to a new
 * GltfZoneExporterInstance on each call, and returns the scene node that instance builds.
 */
object GltfZoneExporter {
    fun addToScene(
        context: GltfExporter,
        zoneDefinition: ZoneDefinition,
        directory: Directory,
        config: ZoneGltfExportConfig
    ): DefaultNodeModel {
        return GltfZoneExporterInstance(context, zoneDefinition, directory, config).addToScene()
    }
}
