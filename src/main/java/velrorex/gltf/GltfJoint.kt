/*
 * Pairs a joint index with a float weight for skinning.
 */
package velrorex.gltf

class GltfJoint(val index: Int, val weight: Float)
