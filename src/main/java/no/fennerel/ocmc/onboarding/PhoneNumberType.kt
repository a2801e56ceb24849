/*
 * Closed set of phone number states for exhaustive when matching; only PortingPending carries
 * data, an optional activation date.
 */
package no.fennerel.ocmc.onboarding

import java.util.Date

sealed class PhoneNumberType {
    class NewNumber: PhoneNumberType()
    class NotActivated: PhoneNumberType()
    class Porting: PhoneNumberType()
    class PortingPending(val activeFrom: Date?) : PhoneNumberType()
    class MyCallPrepaid: PhoneNumberType()
    class MyCallPostpaid: PhoneNumberType()
    class Mixit: PhoneNumberType()
}
