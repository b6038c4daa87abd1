@file:JvmName("StringTableKt")

package velrorex.dat.dattable

operator fun StringTableBlock?.get(index: Int) = this?.getStringOrBlank(index) ?: ""
