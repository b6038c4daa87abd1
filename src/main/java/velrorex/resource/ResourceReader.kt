package velrorex.resource

import java.io.InputStream

/**
 * Handles reading data from files included in the JAR
 */
object ResourceReader {
	/**
	 * Get the [InputStream] to a file in the resources folder
	 */
	fun getInputStream(name: String): InputStream {
		// The leading slash resolves the name from the classpath root. The caller must close the
		// returned stream.
		return object {}.javaClass.getResourceAsStream("/$name")
			?: error("No such resource: $name")
	}

	/**
	 * Read a file in the resources folder as lines
	 */
	fun readLines(name: String): List<String> {
		// use closes the stream even if reading throws. A missing resource gives null here and
		// ends in error().
		return object {}.javaClass.getResourceAsStream("/$name")?.use {
			it.bufferedReader().readLines()
		} ?: error("No such resource: $name")
	}

	/**
	 * Read a file in the resources folder as bytes
	 */
	fun readBytes(name: String): ByteArray {
		return object {}.javaClass.getResourceAsStream("/$name")?.use {
			it.readBytes()
		} ?: error("No such resource: $name")
	}
}
