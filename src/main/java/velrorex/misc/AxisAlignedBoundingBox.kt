/*
 * A box given by its minimum and maximum corners.
 */
package velrorex.misc

import velrorex.math.Vector3f

class AxisAlignedBoundingBox(val min: Vector3f, val max: Vector3f)
