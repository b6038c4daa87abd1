/*
 * Holds a zone's parsed objects, collision data, culling tables and point-light links alongside
 * the section bytes they came from.
 */
package velrorex.dat

import velrorex.datresource.ZoneDefinitionData

/** A map's definition. */
class ZoneDefinition(
  override val datId: DatId,
  val objects: List<ZoneDefinitionData.ZoneObject>,
  val collisionGroups: List<ZoneDefinitionData.CollisionObjectGroup>,
  val collisionMap: ZoneDefinitionData.CollisionMap?,
  val cullingTables: List<Set<Int>>,
  val spaceTreeRoot: ZoneDefinitionData.SpacePartitioningNode?,
  val pointLightLinks: List<DatId>,
  private val raw: ByteArray
) : DatResource {
  override val sectionType = SectionType.S1C_ZoneDef
  /**
   * Returns the stored bytes, so the parsed fields are not re-encoded.
   */
  override fun serialize(): ByteArray = raw
}
