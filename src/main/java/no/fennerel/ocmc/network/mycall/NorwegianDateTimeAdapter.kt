package no.fennerel.ocmc.network.mycall

import java.util.Locale
import no.fennerel.ocmc.network.util.PatternDateAdapter

/** Moshi adapter for the MyCall backend's dates: "dd.MM.yyyy HH:mm:ss", or a date alone. */
class NorwegianDateTimeAdapter : PatternDateAdapter(listOf("dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy"), Locale("no", "NO"))
