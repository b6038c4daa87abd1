/*
 * Pairs a DatId with an occlude type as a value-equal data key.
 */
package velrorex.tools

import velrorex.dat.DatId

internal data class MeshCombineKey(val datId: DatId, val occludeType: Int)
