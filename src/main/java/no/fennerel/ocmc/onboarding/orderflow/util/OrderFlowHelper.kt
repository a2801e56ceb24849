/*
 * Builds purchase-order requests for a new number or a port from a User, and validates a user
 * before ordering or before registering a start package. The two create methods share the private
 * customer, phone and payment builders. These builders turn missing fields into empty strings, so
 * they do no checking of their own. The validate methods check the same fields and throw
 * IllegalStateException with a message on the first failure. Checks run in a fixed order: presence
 * of every field, then the porting date where needed, then blankness, then the format rules in
 * InputValidation.
 */
package no.fennerel.ocmc.onboarding.orderflow.util

import no.fennerel.ocmc.common.DateHelper
import no.fennerel.ocmc.onboarding.Language
import no.fennerel.ocmc.onboarding.User
import no.fennerel.ocmc.onboarding.orderflow.Request

object OrderFlowHelper {

    /**
     * Missing names, email or national id become empty strings, so a request can be built even
     * from an unvalidated user.
     */
    private fun customerFromUser(user: User): Request.Customer {
        return Request.Customer(
            user.firstName ?: "",
            user.lastName ?: "",
            user.emailAddress?.value ?: "",
            user.nationalIdNumber?.value ?: ""
        )
    }

    /**
     * The second argument is "NEW" for a new number and "PORTING" otherwise; portDate is passed
     * through unchanged.
     */
    private fun phoneFromUser(user: User, isNewNumber: Boolean, portDate: String): Request.Phone {
        return Request.Phone(
            user.phoneNumber?.value ?: "",
            if (isNewNumber) "NEW" else "PORTING",
            portDate)
    }

    /**
     * The payment type is always "PREPAID"; only the new-number order sets the second field to
     * "MAIL", and porting passes null.
     */
    private fun payment(useInvoiceType: Boolean): Request.Payment {
        return Request.Payment(
            "PREPAID",
            if (useInvoiceType ) "MAIL" else null
        )
    }

    /**
     * Throws NullPointerException if the user has no phone number, because of the !! in the
     * product list.
     */
    fun createPurchaseOrderNewNumber(user: User, sessionId: String, clientIp: String): Request.CreatePurchaseOrder {
        // A new number takes no date from the user, so the order uses the date
        // PortingDateHelper.firstAvailableDate returns, formatted by DateHelper.
        val date = PortingDateHelper.firstAvailableDate()
        val formattedDate =  DateHelper.formattedDateString(date)
        val products = listOf(
            Request.Product.newNumberProduct(user.phoneNumber!!.value),
            Request.Product.mixitProduct()
        )
        return Request.CreatePurchaseOrder(
            "NEW",
            clientIp,
            sessionId,
            customerFromUser(user), phoneFromUser(user, true, formattedDate),
            payment(true), products, "NOK", "49", user.promoCode
            )
    }

    /**
     * Porting uses the user's porting date string as given, or an empty string if there is none.
     * The order holds only the mixit product, and passes "0" where the new-number order passes
     * "49".
     */
    fun createPurchaseOrderPorting(user: User, sessionId: String, clientIp: String): Request.CreatePurchaseOrder {
        val portDate = user.portingDate?.value ?: ""

        val phone = phoneFromUser(user, false, portDate)
        val payment = payment(false)
        val products = listOf(Request.Product.mixitProduct())
        return Request.CreatePurchaseOrder("NEW", clientIp, sessionId, customerFromUser(user), phone, payment, products, "NOK", "0", user.promoCode)
    }

    /**
     * Maps a language name to a 2 char code, defaulting to "NO".
     */
    fun transformLanguageToLangCode(language: Language?): String {
        // A null language or a null code gives "NO". Matching is on language names written in
        // several languages, so "Polsk" gives "PL", while an unlisted name such as "Deutsch" falls
        // back to "NO".
        val languageCode = language?.languageCode ?: return "NO"
        return when(languageCode) {
            "Norsk", "Norwegian", "Norweski" -> "NO"
            "Engelsk", "English", "język angielski" -> "EN"
            "Polish", "Polski", "Polsk" -> "PL"
            else -> "NO"
        }
    }

    @Throws(IllegalStateException::class)
    fun validateRegisterStartpackage(user: User) {
        // Every required field is unwrapped first, so a null field throws before any blank or
        // format check runs.
        val phoneNumber = user.phoneNumber?.value ?: throw IllegalStateException("Phone number is missing")
        val firstName = user.firstName ?: throw IllegalStateException("Firstname is missing")
        val lastName = user.lastName ?: throw IllegalStateException("Last name is missing")
        val nationalId = user.nationalIdNumber?.value ?: throw IllegalStateException("National id number is missing")
        val email = user.emailAddress?.value ?: throw IllegalStateException("Email is missing")
        // The SIM card number is required only here, not in validateUserForNewNumberOrPort.
        val simCard = user.simCardNumber ?: throw IllegalStateException("Sim card is missing")

        // Checks for null as well as correct language code
        val langCode = user.language?.languageCode ?:  throw IllegalStateException("language is missing")
         if (!listOf("NO", "PL", "EN").contains(transformLanguageToLangCode(user.language)))
            throw IllegalStateException("$langCode is not valid")

        // Blank checks come after all the null checks, so a null field later in the list is
        // reported before an earlier field that is merely blank.
        if (phoneNumber.isBlank()) throw IllegalStateException("Phone number is missing")
        if (firstName.isBlank()) throw IllegalStateException("Firstname is missing")
        if (user.lastName.isBlank()) throw IllegalStateException("Last name is missing")
        if (user.nationalIdNumber?.value.isBlank()) throw IllegalStateException("National id number is missing")
        if (user.emailAddress?.value.isBlank()) throw IllegalStateException("Email is missing")


        // A phone number must be exactly 8 characters. A name must start with a letter or an
        // apostrophe and be 2 to 26 letters, apostrophes, spaces or hyphens. The national id must
        // pass the 11-digit checksum in InputValidation.isValidSSN.
        if (!InputValidation.isPhoneNumberValid(phoneNumber)) throw IllegalStateException("Phone number is missing")
        if (!InputValidation.isValidPersonName(firstName) || firstName.length < 2) throw IllegalStateException("${firstName} is not a valid first name")
        if (!InputValidation.isValidPersonName(lastName) || lastName.length < 2) throw IllegalStateException("${lastName} is not a valid last name")
        if (!InputValidation.isValidSSN(nationalId)) throw IllegalStateException("${nationalId} is not a valid ssn")
        if (!InputValidation.isEmailValid(email)) throw IllegalStateException("${email} is not a valid email")
        // The SIM number is checked by length only and must be exactly 20 characters; its
        // characters are not checked.
        if (simCard.length != 20) throw IllegalStateException("${simCard} is not 20 chars")
    }

    /**
     * Validates a user before ordering a new number or porting an existing one.
     */
    @Throws(IllegalStateException::class)
    fun validateUserForNewNumberOrPort(user: User, isPorting: Boolean) {
        val phoneNumber = user.phoneNumber?.value ?: throw IllegalStateException("Phone number is missing")
        val firstName = user.firstName ?: throw IllegalStateException("Firstname is missing")
        val lastName = user.lastName ?: throw IllegalStateException("Last name is missing")
        val nationalId = user.nationalIdNumber?.value ?: throw IllegalStateException("National id number is missing")
        val email = user.emailAddress?.value ?: throw IllegalStateException("Email is missing")

        // The porting date is checked only when porting, and before the blank and format checks.
        // Once all fields are present, a bad date is therefore reported first.
        if (isPorting) {
            val portingDate = user.portingDate?.value ?: throw IllegalStateException("Porting date is missing")
            if (portingDate.isBlank()) throw IllegalStateException("Porting date is missing")

            // The date must parse strictly in DateHelper.norwegianStandardPattern, with lenient
            // parsing off, and must then pass PortingDateHelper.isDateValid. A parse failure also
            // counts as invalid.
            if (!InputValidation.isValidPortingDate(portingDate)) throw IllegalStateException("$portingDate is not a valid format or date")
        }

        if (phoneNumber.isBlank()) throw IllegalStateException("Phone number is missing")
        if (firstName.isBlank()) throw IllegalStateException("Firstname is missing")
        if (user.lastName.isBlank()) throw IllegalStateException("Last name is missing")
        if (user.nationalIdNumber?.value.isBlank()) throw IllegalStateException("National id number is missing")
        if (user.emailAddress?.value.isBlank()) throw IllegalStateException("Email is missing")


        if (!InputValidation.isPhoneNumberValid(phoneNumber)) throw IllegalStateException("$phoneNumber is not a valid phone number")
        if (!InputValidation.isValidPersonName(firstName) || firstName.length < 2) throw IllegalStateException("$firstName is not a valid first name")
        if (!InputValidation.isValidPersonName(lastName) || lastName.length < 2) throw IllegalStateException("$lastName is not a valid last name")
        if (!InputValidation.isValidSSN(nationalId)) throw IllegalStateException("$nationalId is not a valid ssn")
        if (!InputValidation.isEmailValid(email)) throw IllegalStateException("$email is not a valid email")


    }

    // A null value counts as blank.
    private fun String?.isBlank(): Boolean {
        // Returning true for null lets the chained ?.value calls treat a missing value as blank.
        if (this == null) return true
        // The cast makes the call resolve to the standard CharSequence.isBlank rather than this
        // String? extension, so the function does not call itself.
        return (this as CharSequence).isBlank()
    }
}
