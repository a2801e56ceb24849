package no.fennerel.ocmc.mycall

object UrlOpenerFactory {
    val opener: UrlOpener
        get() {
                // Each access builds a new ChromeUrlOpener; nothing is cached.
                return ChromeUrlOpener()
        }
}
