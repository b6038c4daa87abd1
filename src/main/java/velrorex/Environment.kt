/*
 * Loads the bundled properties resource once, on the object's first use, and fills four settings
 * that can be reassigned later; a missing resource leaves only system properties to supply them.
 */
package velrorex

import java.util.Properties

/** Settings from velrorex.properties; each can be overridden by the system property velrorex.<name>. */
object Environment {
    private val properties = Properties().apply {
        Environment::class.java.getResourceAsStream("/velrorex.properties")?.use { load(it) }
    }

    /**
     * Throws when neither source has the name, which makes initializing the whole object fail.
     */
    private fun setting(name: String): String =
        System.getProperty("velrorex.$name") ?: properties.getProperty(name) ?: error("Missing setting $name")

    var ffxiDir: String = setting("ffxiDir")
    var importDestinationDir: String = setting("importDestinationDir")
    var readFromWorkspace: Boolean = setting("readFromWorkspace").toBoolean()
    var exportPng: Boolean = setting("exportPng").toBoolean()
}
