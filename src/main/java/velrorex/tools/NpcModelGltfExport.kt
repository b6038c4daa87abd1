/*
 * Runs the NPC model glTF export for the hex id 1F.
 */
package velrorex.tools

fun main() {
  NpcModelGltfExporter("1F", ModelGltfExporterConfig(true)).apply()
}
