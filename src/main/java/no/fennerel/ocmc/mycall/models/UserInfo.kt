package no.fennerel.ocmc.mycall.models

import com.squareup.moshi.Json
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * The subscriber's own details, from getUserinfo; upper-case JSON keys as the backend's other
 * models use. Field names are the ObjectBox property names.
 */
@Entity
class UserInfo(
    @Id var id: Long = 0,
    @Json(name = "SUBSCRIBERID") var subscriberId: String = "",
    @Json(name = "FIRSTNAME") var firstName: String? = null,
    @Json(name = "LASTNAME") var lastName: String? = null,
    @Json(name = "EMAIL") var email: String? = null,
    @Json(name = "CELLPHONE") var cellPhone: String? = null,
    @Json(name = "ADDRESS") var address: String? = null,
    @Json(name = "CITY") var city: String? = null,
    @Json(name = "ZIPCODE") var zipCode: String? = null,
    @Json(name = "PAYMENTMETHOD") var paymentMethod: String? = null,
    @Json(name = "BIRTHDAY") var birthday: String? = null,
    var timestamp: Long = 0
) {
    /** The user's id towards the backend: the phone number. */
    fun userId(): String = cellPhone ?: ""
}
