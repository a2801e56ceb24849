/*
 * Hands out a new ChromeUrlOpener on every read of opener or call to getOpener.
 */
package no.fennerel.ocmc.mycall

object UrlOpenerFactory {
    val opener: UrlOpener
        @JvmName("newOpener") get() {
                return ChromeUrlOpener()
        }

    fun getOpener(): UrlOpener = opener
}
