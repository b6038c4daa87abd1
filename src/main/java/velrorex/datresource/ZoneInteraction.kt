/*
 * Immutable record of one zone interaction: placement box, source and optional destination ids,
 * parameter, elevator settings, terrain and map.
 */
package velrorex.datresource

import velrorex.dat.DatId
import velrorex.math.Vector3f

data class ZoneInteraction(
    val position: Vector3f,
    val orientation: Vector3f,
    val size: Vector3f,
    val sourceId: DatId,
    val destinationId: DatId?,
    val param: Int,
    val elevatorSettings: ElevatorSettings,
    val terrainType: ZoneDefinitionData.TerrainType?,
    val mapId: Int
)
