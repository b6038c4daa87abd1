/*
 * Holds the importAnimations choice passed to conversion on import.
 */
package velrorex.file

class FileConversionOptions(val importAnimations: Boolean)
