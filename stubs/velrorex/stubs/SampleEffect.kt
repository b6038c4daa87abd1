/*
 * Adds one environment, with an eight-slice sky box, and one effect routine, which starts and
 * later stops particle generator "gen0", to the editors' sample DAT.
 */
package velrorex.stubs

import velrorex.dat.ByteColor
import velrorex.dat.DatId
import velrorex.dat.EffectRoutine
import velrorex.dat.Environment
import velrorex.dat.addChild
import velrorex.datresource.EnvironmentData
import velrorex.datresource.effectroutine.Effects
import velrorex.datresource.effectroutine.OnCompleteEffects
import velrorex.datresource.effectroutine.OnInitializeEffects

/** Sample environment, mesh and effect data for the stand-in game install (see SampleInstall.kt). */
fun SampleInstall.addEffectSamples() {
    editorDat().apply {
        addChild(sampleEnvironment())
        addChild(sampleEffectRoutine())
    }
}

private fun sampleEnvironment(): Environment {
    fun light(fogEnd: Float) = EnvironmentData.LightConfig(
        ByteColor(200, 180, 160, 128), ByteColor(60, 60, 120, 128), ByteColor(90, 90, 90, 128),
        ByteColor(150, 160, 170, 128), fogEnd, 20f, 1.0f
    )
    val slices = (0 until 8).map { EnvironmentData.SkyBoxSlice(ByteColor(20 * it, 40, 200, 128), it / 7f) }
    return Environment(
        DatId("env0"),
        EnvironmentData.SkyBox(500f, slices.toMutableList(), 16),
        EnvironmentData.EnvironmentLighting(light(300f), light(250f), false),
        400f,
        ByteColor(100, 120, 140, 255),
        EnvironmentData.Unknowns(1, 2, 3, ByteColor(4, 5, 6, 7))
    )
}

private fun sampleEffectRoutine() = EffectRoutine(
    DatId("rt00"),
    listOf(OnInitializeEffects.EndEffect),
    listOf(
        Effects.StartRoutine(0),
        Effects.ParticleGenRoutine(2, 30, DatId("gen0")),
        Effects.ToggleModelVisibility(5, false, 1, 0),
        Effects.NotImplementedRoutine(6, 10, 0x4C, byteArrayOf(1, 2, 3, 4)),
        Effects.StopGeneratorRoutine(40, 0, DatId("gen0")),
        Effects.EndRoutine(45)
    ),
    listOf(OnCompleteEffects.EndEffect)
)
