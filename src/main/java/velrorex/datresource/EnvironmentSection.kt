/*
 * Decodes one environment section from raw bytes into an Environment, reading each field in stored
 * order through a single ByteReader cursor. The private light reader runs twice, for models then
 * terrain, and the eight sky colors and eight elevations are paired by index into dome slices.
 */
package velrorex.datresource

import velrorex.dat.ByteReader
import velrorex.dat.Environment
import velrorex.dat.SectionHeader
import velrorex.datresource.EnvironmentData.EnvironmentLighting
import velrorex.datresource.EnvironmentData.LightConfig
import velrorex.datresource.EnvironmentData.SkyBox
import velrorex.datresource.EnvironmentData.SkyBoxSlice
import velrorex.datresource.EnvironmentData.Unknowns

object EnvironmentSection {
    fun read(data: ByteArray): Environment {
        val reader = ByteReader(data)

        val sectionHeader = SectionHeader.read(reader)

        // Only the value 1 counts as indoors; any other value, zero included, reads as outdoors.
        val indoors = (reader.next32() == 1)
        reader.expectZero32()
        reader.expectZero32()

        val modelLighting = reader.readLightConfig()
        reader.expectZero32()

        val terrainLighting = reader.readLightConfig()
        reader.expectZero32()

        val skyColor = reader.nextRGBA()
        val unk0 = reader.next32()
        val unk1 = reader.next32()
        val drawDistance = reader.nextFloat()
        val unk2 = reader.next16()
        val spokes = reader.next16()
        val unkcolor = reader.nextRGBA()
        reader.expectZero32()

        val domeRadius = reader.nextFloat()
        val colors = (0 until 8).map { reader.nextRGBA() }
        // Colors are stored as one block before the elevations, so slice i takes colors[i] and
        // elevations[i], and zip yields exactly eight slices.
        val elevations = (0 until 8).map { reader.nextFloat() }

        val skySlices = colors.zip(elevations).map { (color, elev) ->
            SkyBoxSlice(
                color,
                elev
            )
        }.toMutableList()
        val skybox = SkyBox(domeRadius, skySlices, spokes)

        reader.expectZero32()

        val environmentLighting = EnvironmentLighting(modelLighting, terrainLighting, indoors)
        val unknowns = Unknowns(unk0, unk1, unk2, unkcolor)
        return Environment(sectionHeader.sectionId, skybox, environmentLighting, drawDistance, skyColor, unknowns)
    }

    /**
     * Reads four colors then three floats; fog end precedes fog start in the byte layout, so
     * reordering these arguments would swap the two values.
     */
    private fun ByteReader.readLightConfig(): LightConfig {
        return LightConfig(
            sunLightColor = nextRGBA(),
            moonLightColor = nextRGBA(),
            ambientColor = nextRGBA(),
            fogColor = nextRGBA(),
            fogEnd = nextFloat(),
            fogStart = nextFloat(),
            diffuseMultiplier = nextFloat()
        )
    }
}
