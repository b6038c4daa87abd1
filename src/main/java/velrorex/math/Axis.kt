/*
 * Names the three coordinate axes X, Y and Z.
 */
package velrorex.math

enum class Axis { X, Y, Z }
