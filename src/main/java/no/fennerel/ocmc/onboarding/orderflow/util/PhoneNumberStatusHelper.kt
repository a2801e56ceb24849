/*
 * Maps a prepaid-number validation response to a PhoneNumberType or throws a PhoneNumberError. The
 * flags are strings compared with "1". Branches are tried in a fixed order: IS_MYCALL_NUMBER
 * first, then ON_ORDER, then NAVI_STATUS, and later fields are ignored once an earlier branch
 * matches.
 */
package no.fennerel.ocmc.onboarding.orderflow.util

import no.fennerel.ocmc.onboarding.PhoneNumberType
import no.fennerel.ocmc.onboarding.orderflow.ResponseModel

object PhoneNumberStatusHelper {
    @Throws(PhoneNumberError::class)
    fun check(response: ResponseModel.ValidatePrepaidNumberResponse): PhoneNumberType = when {
        response.IS_MYCALL_NUMBER == "1" -> {
            when {
                response.IS_ACTIVE != "1" -> {
                    throw PhoneNumberError.Inactive()
                }
                // Prepaid is tested before postpaid, so a response with both IS_PREPAID and
                // IS_POSTPAID set to "1" gives MyCallPrepaid.
                response.IS_PREPAID == "1" -> {
                    PhoneNumberType.MyCallPrepaid()
                }
                response.IS_POSTPAID == "1" -> {
                    PhoneNumberType.MyCallPostpaid()
                }
                else -> throw PhoneNumberError.ActiveNotPrepaidNotPostpaid()
            }
        }
        response.ON_ORDER == "1" -> {
            when (response.ORDER_ERROR) {
                "1" -> {
                    throw PhoneNumberError.PermanentFailure()
                }
                else -> {
                    // Any ORDER_ERROR other than "1" counts as pending, and ACTIVATION is passed
                    // on unchanged.
                    PhoneNumberType.PortingPending(response.ACTIVATION)
                }
            }
        }
        response.NAVI_STATUS == "7" -> {
            PhoneNumberType.NotActivated()
        }
        response.NAVI_STATUS == "5" -> {
            PhoneNumberType.Porting()
        }
        // NAVI_STATUS "5" and "-1" both give Porting. Any other value is thrown as Unavailable
        // carrying that status.
        response.NAVI_STATUS == "-1" -> {
            PhoneNumberType.Porting()
        }
        else -> throw PhoneNumberError.Unavailable(response.NAVI_STATUS)
    }
}
