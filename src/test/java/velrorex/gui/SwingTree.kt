package velrorex.gui

import java.awt.Component
import java.awt.Container

/** Every component under this one, depth first. */
internal fun Container.all(): List<Component> = components.flatMap { listOf(it) + ((it as? Container)?.all() ?: emptyList()) }
