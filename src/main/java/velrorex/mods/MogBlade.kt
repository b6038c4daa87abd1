package velrorex.mods

import velrorex.tools.RestoreFromBackup

private val texturePath =  "MogBlade/diffuse.dds"
private val shinyObjPath = "MogBlade/shiny.obj"
private val matteObjPath = "MogBlade/matte.obj"

private val particleTexturePath = "MogBlade/particle.dds"
private val particleObjPath = "MogBlade/particle.obj"

private const val destinationModelId = 0x10C

fun main() {
    RestoreFromBackup.runMainSub(destinationModelId)
    MogBlade()
}
