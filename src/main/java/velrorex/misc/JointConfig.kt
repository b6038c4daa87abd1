package velrorex.misc

/** The joints a weapon hangs from; -1 means none. */
data class JointConfig(val mainJoint: Int, val subJoint: Int)
