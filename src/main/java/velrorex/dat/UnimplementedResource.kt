/*
 * Keeps an unparsed section's bytes and returns that same array when serialized.
 */
package velrorex.dat

class UnimplementedResource(
  override val datId: DatId,
  override val sectionType: SectionType,
  val raw: ByteArray
) : DatResource {
  override fun serialize() = raw
}
