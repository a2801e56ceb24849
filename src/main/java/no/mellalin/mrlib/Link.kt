package no.mellalin.mrlib

/**
 * The optional link of a banner message. Remote config names its text "label"; the banner's
 * button shows it as [title].
 */
class Link(val url: String, val label: String?) {
    val title: String?
        get() = label
}
