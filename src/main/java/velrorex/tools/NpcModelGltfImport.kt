/*
 * Runs the NPC model glTF import for the hex id 1F with the default options.
 */
package velrorex.tools

fun main() {
  NpcModelGltfImporter("1F").apply()
}
