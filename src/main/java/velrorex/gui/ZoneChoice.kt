/*
 * Pairs a zone id with the label a combo box shows.
 */
package velrorex.gui

import velrorex.dat.ZoneId

internal data class ZoneChoice(val display: String, val id: ZoneId) {
    override fun toString(): String {
        return display
    }
}
