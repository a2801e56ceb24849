/*
 * Pairs a geocoded Address with the MarkerType that MapScreen turns into a pin icon.
 */
package no.fennerel.ocmc.onboarding.help

import android.location.Address

class AddressWrapper(val address: Address, val markerType: MarkerType)
