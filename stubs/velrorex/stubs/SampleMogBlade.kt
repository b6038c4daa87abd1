package velrorex.stubs

import java.io.File
import velrorex.dat.ByteReader
import velrorex.dat.DatId
import velrorex.dat.EquipmentModelTable
import velrorex.dat.ItemModelSlot
import velrorex.dat.RaceGenderConfig
import velrorex.dat.Texture
import velrorex.dat.addChild
import velrorex.datresource.TextureData
import velrorex.datresource.TextureName
import velrorex.datresource.addSubDirectory
import velrorex.misc.WeaponJointMapping
import velrorex.misc.WeaponType
import velrorex.resource.TextureToDds

/**
 * Model 0x10C's Main and Sub DATs for every race, laid out like weapon 0x100's: a "wep0"/"wep1" directory with an old
 * texture and a sword mesh on the race's joint. Also the mod's inputs, in the working directory's `output/`.
 */
fun SampleInstall.addMogBladeSamples() {
    val name = TextureName("old sword       ")
    for (race in RaceGenderConfig.entries) {
        val joints = WeaponJointMapping.get(race, WeaponType.Sword)
        for ((slot, id, joint) in listOf(Triple(ItemModelSlot.Main, "wep0", joints.mainJoint), Triple(ItemModelSlot.Sub, "wep1", joints.subJoint))) {
            dat(EquipmentModelTable.getItemModelIndex(race, slot, 0x10C)).addSubDirectory(DatId(id)).apply {
                addChild(Texture(DatId("tex0"), TextureData.TextureHeader(name, 2, 2, 1, 32, 0), TextureData.ColorTexture(null, ByteArray(16))))
                addChild(sampleSkeletonMesh(DatId(id), listOf(joint), name))
            }
        }
    }
    writeMogBladeInputs(File("output"))
}

/** The MogBlade inputs under [dir]/MogBlade: a 4x4 DXT1 diffuse texture, a blade quad (shiny) and a hilt triangle (matte). */
fun writeMogBladeInputs(dir: File) {
    val inputs = File(dir, "MogBlade").apply { mkdirs() }
    val block = ByteReader(ByteArray(8)).apply { write16(0xFFE0); write16(0x001F); write32(0) }.bytes
    val header = TextureData.TextureHeader(TextureName("mogblade diffuse"), 4, 4, 1, 32, 0)
    File(inputs, "diffuse.dds").writeBytes(TextureToDds.convert(Texture(DatId("mogb"), header, TextureData.CompressedTexture("DXT1", 8, block))))
    File(inputs, "shiny.obj").writeText(
        "v 0 0 0\nv 0.1 0 0\nv 0.1 1 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nvn 0 0 1\nf 1/1/1 2/2/1 3/3/1 4/4/1\n")
    File(inputs, "matte.obj").writeText("v -0.2 0 0\nv 0.2 0 0\nv 0 -0.3 0\nvt 0 0\nvt 1 0\nvt 0.5 1\nvn 0 0 -1\nf 1/1/1 2/2/1 3/3/1\n")
}
