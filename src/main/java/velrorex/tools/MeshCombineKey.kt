package velrorex.tools

import velrorex.dat.DatId

private data class MeshCombineKey(val datId: DatId, val occludeType: Int)
