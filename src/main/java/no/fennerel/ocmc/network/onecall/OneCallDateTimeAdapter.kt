package no.fennerel.ocmc.network.onecall

import java.util.Locale
import no.fennerel.ocmc.network.util.PatternDateAdapter

/** Moshi adapter for the OneCall backend's ISO-8601 dates ("yyyy-MM-dd'T'HH:mm:ss", or a date alone). */
class OneCallDateTimeAdapter : PatternDateAdapter(listOf("yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"), Locale.US)
