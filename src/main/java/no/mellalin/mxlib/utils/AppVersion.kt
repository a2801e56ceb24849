package no.mellalin.mxlib.utils

import com.squareup.moshi.Json

/**
 * One element of the app-version status reply; [status] is an [AppVersionCode] code (0 to 3).
 */
class AppVersion(@Json(name = "STATUS") val status: Int)
