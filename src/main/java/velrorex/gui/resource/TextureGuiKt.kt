@file:JvmName("TextureGuiKt")

package velrorex.gui.resource

import javax.swing.JFileChooser
import velrorex.dat.Texture
import velrorex.datresource.TextureData.ColorTexture
import velrorex.datresource.TextureData.CompressedTexture
import velrorex.datresource.TextureData.PaletteTexture
import velrorex.datresource.TextureData.UnimplementedTexture

internal fun describeType(texture: Texture): String {
  return when (val body = texture.body) {
    is CompressedTexture -> "Compressed ${body.code}"
    is PaletteTexture -> "Palette"
    is ColorTexture -> "Color"
    is UnimplementedTexture -> "Unimplemented"
  }
}

internal val chooser = JFileChooser()
