package no.fennerel.ocmc.mycall.support

import no.fennerel.ocmc.mycall.terms.Page

/**
 * Read-only FAQ category holding a title, its Page list and a sort index.
 */
class FAQCategory

constructor(
	internal val title: String,
	internal val pages: List<Page>,
	internal val sortIndex: Int
)
