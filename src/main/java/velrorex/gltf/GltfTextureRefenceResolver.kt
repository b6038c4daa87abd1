package velrorex.gltf

private val validExtensions = listOf("dds", "png")
