/*
 * Reads a zone definition by passing the raw bytes to ZoneSectionInstance.
 */
package velrorex.datresource

import velrorex.dat.ZoneDefinition

object ZoneDefinitionSection {
    fun read(data: ByteArray): ZoneDefinition = ZoneSectionInstance(data).read()
}
