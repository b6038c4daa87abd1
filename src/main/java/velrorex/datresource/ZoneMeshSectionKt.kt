@file:JvmName("ZoneMeshSectionKt")

package velrorex.datresource

import velrorex.dat.ZoneMesh

fun ZoneMesh.alphaCutoff(): Boolean = name.value.startsWith("_")
