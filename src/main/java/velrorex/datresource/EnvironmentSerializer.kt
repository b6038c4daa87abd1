/*
 * Builds an environment section in a fixed 0xC0-byte buffer. It writes the header, an indoors
 * flag, model then terrain light configs, then clear color, draw distance and sky-box spoke count,
 * then the sky-box radius and slices. Writes run sequentially, so the field order here is the
 * layout; zero words fill reserved slots, and bytes never written stay zero.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.Environment
import velrorex.dat.SectionHeader
import velrorex.dat.SectionType
import velrorex.datresource.EnvironmentData.LightConfig

/** Writes what EnvironmentSection reads: 0x10 header + 0xB0 body. */
object EnvironmentSerializer {
    fun serialize(environment: Environment): ByteArray {
        // The buffer does not grow with the slice count, so the slices must fit the space left
        // after the fixed fields.
        val out = ByteReader(ByteArray(0xC0))
        SectionHeader(environment.datId, SectionType.S2F_Environment, 0xC0).write(out)

        val lighting = environment.environmentLighting
        out.write32(if (lighting.indoors) 1 else 0)
        out.write32(0)
        out.write32(0)

        out.writeLightConfig(lighting.modelLighting)
        out.write32(0)

        out.writeLightConfig(lighting.terrainLighting)
        out.write32(0)

        out.write(environment.clearColor)
        out.write32(environment.unknowns.unk0)
        out.write32(environment.unknowns.unk1)
        out.writeFloat(environment.drawDistance)
        out.write16(environment.unknowns.unk2)
        out.write16(environment.skyBox.spokes)
        out.write(environment.unknowns.unkColor)
        out.write32(0)

        out.writeFloat(environment.skyBox.radius)
        // All slice colors come before all slice elevations; they are not interleaved per slice.
        environment.skyBox.slices.forEach { out.write(it.color) }
        environment.skyBox.slices.forEach { out.writeFloat(it.elevation) }

        out.write32(0)
        return out.bytes
    }

    private fun ByteReader.writeLightConfig(config: LightConfig) {
        write(config.sunLightColor)
        write(config.moonLightColor)
        write(config.ambientColor)
        write(config.fogColor)
        // fogEnd precedes fogStart in the layout.
        writeFloat(config.fogEnd)
        writeFloat(config.fogStart)
        writeFloat(config.diffuseMultiplier)
    }
}
