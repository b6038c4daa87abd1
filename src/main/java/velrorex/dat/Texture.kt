/*
 * Holds a texture resource whose id, header and body can be replaced, and serializes whatever
 * values they hold at that moment through TextureSerializer.
 */
package velrorex.dat

import velrorex.datresource.TextureData
import velrorex.datresource.TextureSerializer

class Texture(
  override var datId: DatId,
  var header: TextureData.TextureHeader,
  var body: TextureData.TextureBody
) : DatResource {
  override val sectionType: SectionType = SectionType.S20_Texture
  override fun serialize(): ByteArray = TextureSerializer.serialize(this)
}
