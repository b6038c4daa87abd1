/*
 * Holds a normal map: its dimensions plus one packed RGB int per pixel.
 */
package velrorex.datresource

object BumpMapData {

    class NormalMap(
            val width: Int,
            val height: Int,
            val data: IntArray
    )
}
