@file:JvmName("TextureSectionKt")

package velrorex.datresource

import velrorex.dat.Directory
import velrorex.dat.Texture
import velrorex.dat.getChildren
import velrorex.dat.getChildrenRecursive

val Directory.textures get() = getChildren(Texture::class)
val Directory.texturesRecursive get() = getChildrenRecursive(Texture::class)
