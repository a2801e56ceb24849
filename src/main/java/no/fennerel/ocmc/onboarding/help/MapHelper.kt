/*
 * Gives the great-circle distance between two latitude/longitude points by the haversine formula,
 * in miles because the radius used is 3958.75. MapScreen ranks stores with it, so only the
 * ordering matters there.
 */
package no.fennerel.ocmc.onboarding.help

object MapHelper {
    fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val earthRadius = 3958.75
        val latDiff = Math.toRadians(lat2 - lat1)
        var lngDiff = Math.toRadians(lng2 - lng1)
        val a = Math.pow(Math.sin(latDiff / 2), 2.0) +
                Math.pow(Math.sin(lngDiff / 2), 2.0) *
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
        val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
        return (earthRadius * c)
    }
}
