/*
 * Maps integer codes 0 to 3 onto version states; from throws NoSuchElementException for any other
 * code.
 */
package no.mellalin.mxlib.utils

enum class AppVersionCode(val code: Int) {
    valid(0),
    suggestion(1),
    force(2),
    maintenance(3);

    companion object {
        fun from(findValue: Int): AppVersionCode = values().first { it.code == findValue }
    }
}
