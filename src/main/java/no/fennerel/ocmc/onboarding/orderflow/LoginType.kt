/*
 * Login method passed to AuthFlow.login and stored in UserCredentials.
 */
package no.fennerel.ocmc.onboarding.orderflow

enum class LoginType {
    SMS_CODE, PASSWORD
}
