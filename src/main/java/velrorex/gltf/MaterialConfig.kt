package velrorex.gltf

/** Material values given to the glTF material made for each exported texture. */
data class MaterialConfig(val roughnessFactor: Float = 1f)
