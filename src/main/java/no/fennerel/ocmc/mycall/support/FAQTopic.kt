package no.fennerel.ocmc.mycall.support

/**
 * A popular FAQ topic: text is the label shown on its chip, url is "/" + the REAL_URL of the page it
 * opens.
 */
class FAQTopic(val text: String, val url: String)
