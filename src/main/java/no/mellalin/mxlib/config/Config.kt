package no.mellalin.mxlib.config

object Config {
	fun getLanguageId(deviceLanguage: String): String {
		//The API defines Norwegian as having ID="2" and English to have ID= "1" so we map that here
		if (Config.deviceLanguageNorwegian == deviceLanguage) {
			return Config.apiLanguageIdNorwegian
		} else if (Config.deviceLanguagePolish == deviceLanguage)
		{
			return Config.apiLanguageIdPolish
		}
		// Any device language other than "nb" or "pl" falls back to the English API language ID.
		return Config.apiLanguageIdEnglish
	}

	/** The API (and, unless mx.authBaseURL is set, token service) base URL; the system property mx.baseURL replaces it, e.g. for a stand-in server. */
	val baseURL: String get() = System.getProperty("mx.baseURL") ?: "https://api.mxapp.example/"
	val clientId: String = "YOUR_CLIENT_ID"
	@JvmField val channel: String = "MXAPP"
	var deviceLanguageEnglish: String = "en";
	var deviceLanguageNorwegian: String = "nb";
	var deviceLanguagePolish: String = "pl";
	var apiLanguageIdEnglish: String = "1";
	var apiLanguageIdNorwegian: String = "2";
	var apiLanguageIdPolish: String = "3";
	/**
	 * Zone name used to interpret dates sent by the server.
	 */
	var timeZoneOfDatesFromServer: String = "Europe/Oslo" ;

}
