package no.fennerel.ocmc.onboarding

/**
 * What the user has entered so far in the registration flow; every field is unset until its screen
 * stores it.
 */
class User {
    var phoneNumber: PhoneNumber? = null
    var promoCode: String? = null
    var nationalIdNumber: NationalIdentityNumber? = null
    var simCardNumber: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var emailAddress: EmailAddress? = null
    var language: Language? = null
    var portingDate: PortingDate? = null
}
