/*
 * Errors thrown by PhoneNumberStatusHelper.check; Unavailable carries the unmatched NAVI_STATUS.
 */
package no.fennerel.ocmc.onboarding.orderflow.util

sealed class PhoneNumberError : Throwable() {
    class PermanentFailure : PhoneNumberError()

    class Inactive : PhoneNumberError()

    data class Unavailable(val naviStatus: String) : PhoneNumberError()

    class ActiveNotPrepaidNotPostpaid : PhoneNumberError()
}
