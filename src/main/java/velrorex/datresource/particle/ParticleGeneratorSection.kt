/*
 * Reads only the section header for its id and keeps the section's bytes unparsed.
 */
package velrorex.datresource.particle

import velrorex.dat.ByteReader
import velrorex.dat.ParticleGenerator
import velrorex.dat.SectionHeader

object ParticleGeneratorSection {
    fun read(data: ByteArray): ParticleGenerator {
        val sectionHeader = SectionHeader.read(ByteReader(data))
        return ParticleGenerator(sectionHeader.sectionId, data)
    }
}
