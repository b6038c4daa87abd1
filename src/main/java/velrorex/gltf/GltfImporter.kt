/*
 * Reads a glTF file with the jgltf model reader and turns it into GltfData. Each mesh becomes a
 * GltfMesh whose primitives are rebuilt vertex by vertex from the POSITION, NORMAL, TEXCOORD_0,
 * JOINTS_0 and WEIGHTS_0 accessors, with its extras read back through MeshExtras. Only the first
 * skin is used: its joints give the skeleton index lookup and the inverse bind matrices. Accessor
 * values of any supported component type pass through one private get helper that returns floats.
 */
package velrorex.gltf

import de.javagl.jgltf.model.AccessorByteData
import de.javagl.jgltf.model.AccessorFloatData
import de.javagl.jgltf.model.AccessorIntData
import de.javagl.jgltf.model.AccessorModel
import de.javagl.jgltf.model.AccessorShortData
import de.javagl.jgltf.model.MeshPrimitiveModel
import de.javagl.jgltf.model.io.GltfModelReader
import de.javagl.jgltf.model.v2.MaterialModelV2
import java.io.File
import velrorex.math.Matrix4f
import velrorex.math.Vector2f
import velrorex.math.Vector3f

object GltfImporter {

    fun get(file: File): GltfData {
        val model = GltfModelReader().read(file.toPath())
        // With no skin, joints is empty, so both joint lists below come out empty and skin!! is
        // never evaluated.
        val skin = model.skinModels.firstOrNull()
        val joints = skin?.joints ?: emptyList()

        // A mesh without a name gets "", and extras missing from the file keep MeshExtras'
        // defaults.
        val meshes = model.meshModels.map { mesh ->
            GltfMesh(mesh.name ?: "", mesh.meshPrimitiveModels.map { toPrimitive(it) }, MeshExtras.deserialize(mesh))
        }

        // Both joint lists follow the skin's joint order: entry k holds the index from joint k's
        // extras and joint k's inverse bind matrix.
        return GltfData(
            file = file,
            model = model,
            meshes = meshes,
            skeletonIndexLookup = joints.map { JointExtras.deserialize(it).index },
            inverseBindingMatrices = joints.indices.map { Matrix4f(skin!!.getInverseBindMatrix(it, null)) },
            materialRenameStrategy = GltfMaterialRenameStrategies.pickStrategy(model)
        )
    }

    private fun toPrimitive(primitive: MeshPrimitiveModel): GltfMeshPrimitive {
        val attributes = primitive.attributes
        // A primitive without POSITION stops the whole import with an IllegalStateException.
        val positions = attributes["POSITION"] ?: error("Primitive without POSITION")
        val normals = attributes["NORMAL"]
        val uvs = attributes["TEXCOORD_0"]
        val joints = attributes["JOINTS_0"]
        val weights = attributes["WEIGHTS_0"]

        // Without JOINTS_0 every joint reads as 0, and without WEIGHTS_0 slot 0 gets weight 1 and
        // the others 0, so such a vertex is bound fully to joint 0.
        val vertices = (0 until positions.count).map { i ->
            // Keep the two most influential joints, with weights scaled back to a sum of 1
            val influences = (0 until 4)
                .map { c -> Pair(joints?.get(i, c)?.toInt() ?: 0, weights?.get(i, c) ?: if (c == 0) 1f else 0f) }
                .sortedWith(LimitJointInfluenceComparator())
                .take(2)
            // Example: kept weights 0.6 and 0.2 give a total of 0.8, so they are stored as 0.75
            // and 0.25.
            val total = influences.sumOf { it.second.toDouble() }.toFloat()

            GltfVertex(
                position = positions.vec3(i),
                normal = normals?.vec3(i) ?: Vector3f(),
                j0 = GltfJoint(influences[0].first, influences[0].second / total),
                j1 = GltfJoint(influences[1].first, influences[1].second / total),
                uv = uvs?.let { Vector2f(it.get(i, 0), it.get(i, 1)) }
            )
        }

        // Without an index accessor the primitive is read as non-indexed, and the indices become
        // 0, 1, 2, … with one per vertex in order.
        val indices = primitive.indices
            ?.let { accessor -> (0 until accessor.count).map { accessor.get(it, 0).toInt() } }
            ?: vertices.indices.toList()

        // The texture name is null for a material that is not a MaterialModelV2 or that has no
        // base color texture.
        val material = primitive.materialModel?.let {
            GltfMeshMaterial(it.name, (it as? MaterialModelV2)?.baseColorTexture?.imageModel?.name)
        }

        return GltfMeshPrimitive(vertices, indices, material)
    }

    /**
     * Reads components 0, 1 and 2 of element i as x, y and z.
     */
    private fun AccessorModel.vec3(i: Int) = Vector3f(get(i, 0), get(i, 1), get(i, 2))

    // Integer components are read as they are, unless the accessor is normalized
    private fun AccessorModel.get(element: Int, component: Int): Float {
        // Example: a normalized unsigned short of 65535 gives 1.0 and one of 32768 gives about
        // 0.5, while int data is converted as it is even when normalized.
        return when (val data = accessorData) {
            is AccessorFloatData -> data.get(element, component)
            is AccessorByteData -> data.getInt(element, component) / if (isNormalized) 255f else 1f
            is AccessorShortData -> data.getInt(element, component) / if (isNormalized) 65535f else 1f
            is AccessorIntData -> data.get(element, component).toFloat()
            else -> error("Unsupported accessor data: ${data::class.simpleName}")
        }
    }

}
