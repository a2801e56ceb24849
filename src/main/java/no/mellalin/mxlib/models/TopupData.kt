/*
 * Groups the country list with the data, Norway and balance top-up product lists.
 */
package no.mellalin.mxlib.models

import no.fennerel.ocmc.mycall.models.TopUpProductV2

class TopupData(val countries: List<Country>, val data: List<TopupProduct>, val norway: List<TopupProduct>, val balance: List<TopUpProductV2>)
