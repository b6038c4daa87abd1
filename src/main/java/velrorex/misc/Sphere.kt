/*
 * Bounding sphere with helpers that build one around a box given by two corners and that test two
 * spheres for distance or overlap.
 */
package velrorex.misc

import velrorex.math.Vector3f
import kotlin.math.abs

class Sphere(val center: Vector3f, val radius: Float) {
    val radiusSq: Float = radius * radius

    companion object {
        fun fromExtents(bottomLeft: Vector3f, topRight: Vector3f): Sphere {
            val w = abs(topRight.x - bottomLeft.x)
            val h = abs(topRight.y - bottomLeft.y)
            val d = abs(topRight.z - bottomLeft.z)

            val center = Vector3f(bottomLeft.x + 0.5f * w, bottomLeft.y + 0.5f * h, bottomLeft.z + 0.5f * d)
            // The radius reaches the topRight corner, so the sphere encloses the whole box;
            // corners (0,0,0) and (2,2,0) give center (1,1,0) and radius √2.
            val radius = (topRight - center).magnitude()
            return Sphere(center, radius)
        }

        fun distance(a: Sphere, b: Sphere): Float = (a.center - b.center).magnitude()

        fun intersects(a: Sphere, b: Sphere): Boolean {
            // Squared lengths are compared, so no square root is needed; spheres that just touch
            // count as intersecting.
            val distance = (a.center - b.center).magnitudeSquare()
            val radius = a.radius + b.radius
            return distance <= radius * radius
        }
    }
}
