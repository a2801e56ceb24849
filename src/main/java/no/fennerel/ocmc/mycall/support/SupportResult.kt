package no.fennerel.ocmc.mycall.support

import no.fennerel.ocmc.mycall.terms.Page

// Top level object containing both FAQ and categories
class SupportResult (val topics: List<FAQTopic>, val categories: List<Page>)
