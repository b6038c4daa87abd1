package velrorex.gltf

import de.javagl.jgltf.model.NodeModel
import velrorex.misc.Log

/**
 * Stores the joint's index and subsequent position.
 *
 * This is required since the node's name may have any given value. By storing
 * the position within a joint list we can always retrieve the inverse bind
 * transformation matrix.
 *
 * @property index the index of the joint.
 */
class JointExtras(val index: Int) {

    companion object {

        /**
         * Initialises this skeleton joint from the extras (or the name) of the specified [node].
         * Falls back to the root joint with a warning if the index cannot be determined.
         */
        fun deserialize(node: NodeModel): JointExtras {
            val data = node.extras as? Map<String, String>
            // The index in the extras wins; otherwise the text after the last "-" in the name is
            // parsed, e.g. "arm-7" gives 7.
            val index = data?.get("index")?.toIntOrNull() ?: fromName(node.name)

            // Nodes ending in "_end" map to the root even when an index was found.
            if (node.name.endsWith("_end")) {
                return JointExtras(0)
            } else if (index == null) {
                Log.warn("Failed to determine index of joint [${node.name}]. Mapping to root instead - this will likely cause misplaced vertices!")
                return JointExtras(0)
            }

            return JointExtras(index)
        }

        private fun fromName(name: String): Int? {
            return name.split("-").lastOrNull()?.toIntOrNull()
        }

    }

    /**
     * Serializes the extras to a data map.
     */
    fun serialize(): Map<String, String> {
        // Stored as text; deserialize parses it back with toIntOrNull.
        return mapOf(
            "index" to "${this.index}"
        )
    }

}
