/*
 * Plain mutable records for a parsed environment section: a sky dome built from colored slices,
 * separate light setups for models and terrain, and fields kept without a known meaning.
 */
package velrorex.datresource

import velrorex.dat.ByteColor

object EnvironmentData {
    data class SkyBox(
        var radius: Float,
        var slices: MutableList<SkyBoxSlice>,
        var spokes: Int
    )

    data class SkyBoxSlice(
        var color: ByteColor,
        var elevation: Float
    )

    data class EnvironmentLighting(
        var modelLighting: LightConfig,
        var terrainLighting: LightConfig,
        var indoors: Boolean
    )

    data class LightConfig(
        var sunLightColor: ByteColor,
        var moonLightColor: ByteColor,
        var ambientColor: ByteColor,
        var fogColor: ByteColor,
        var fogEnd: Float,
        var fogStart: Float,
        var diffuseMultiplier: Float
    )

    /**
     * Defaults give zero integers and an all-zero color when built with no arguments.
     */
    data class Unknowns(
        var unk0: Int = 0,
        var unk1: Int = 0,
        var unk2: Int = 0,
        var unkColor: ByteColor = ByteColor(0, 0, 0, 0)
    )
}
