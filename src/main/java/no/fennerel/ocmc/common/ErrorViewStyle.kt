/*
 * Three constants, RED, BLUE and WHITE, with no data or behavior.
 */
package no.fennerel.ocmc.common

enum class ErrorViewStyle {
    RED, BLUE, WHITE
}
