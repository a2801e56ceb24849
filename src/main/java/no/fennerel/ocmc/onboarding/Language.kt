/*
 * Maps a language name, written in Norwegian or English, to the string resource that displays it;
 * any other name, empty included, falls back to English, so textResId never returns null.
 */
package no.fennerel.ocmc.onboarding

class Language(val languageCode: String) {
    val textResId: Int?
        get() {
            return when(languageCode){
                "Engelsk" -> R.string.english
                "Norsk" -> R.string.norwegian
                "Polsk" -> R.string.polish
                "English" -> R.string.english
                "Norwegian" -> R.string.norwegian
                "Polish" -> R.string.polish
                else -> R.string.english
            }
        }
}
