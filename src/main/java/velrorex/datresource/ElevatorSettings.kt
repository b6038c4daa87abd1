/*
 * Holds an elevator's bottom and top positions as floats.
 */
package velrorex.datresource

data class ElevatorSettings(
        val bottomPosition: Float,
        val topPosition: Float
)
