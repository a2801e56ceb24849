/*
 * Merges a list of Usage records into one group by summing amounts, taking the widest expiry span
 * and reading labels from the first entry.
 */
package no.mellalin.mxlib.models

import java.util.Date

import no.fennerel.ocmc.mycall.models.Usage

class UsageGroupedV2(
    val usageList: List<Usage>
){
    /**
     * Read once from the first usage on first access, while the other properties recompute on each
     * read.
     */
    val productCountryCode: String? by lazy{
        usageList.firstOrNull()?.productCountryCode
    }

    val category : String
        get() = usageList.firstOrNull()?.counterCategory ?: "N/A"

    val amountTotalIncludingRollover: Double
        get() = usageList.mapNotNull(Usage::amountTotalIncludingRollover).sum()

    val amountUsed: Double
        get() = usageList.mapNotNull(Usage::amountUsed).sum()

    val amountRollover: Double
        get() = usageList.mapNotNull(Usage::amountRollover).sum()

    /**
     * Largest expiry among entries, so 30 and 90 give 90, and 0 when no entry has one.
     */
    val minutesUntilExpiry: Int
        get() = usageList.mapNotNull(Usage::minutesUntilExpiry).maxOrNull() ?: 0

    /**
     * Smallest instead, so 30 and 90 give 30.
     */
    val firstMinutesUntilExpiry: Int
        get() = usageList.mapNotNull(Usage::minutesUntilExpiry).minOrNull() ?: 0

    val amountRemaining: Double
        get() = usageList.mapNotNull(Usage::amountRemaining).sum()

    val unit: String
        get() = usageList.firstOrNull()?.counterUnit ?: "N/A"

    /**
     * True unless some entry's unlimited equals 0, so an empty list counts as unlimited.
     */
    val unlimited: Boolean
        get() = !usageList.map(Usage::unlimited).contains(0)

    val description: String?
        get() = usageList.firstOrNull()?.description

    val expiresAt : Date?
        get() = usageList.mapNotNull { it.expiryDate }.maxOrNull()

    val addedAt : Date?
        get() = usageList.mapNotNull { it.addedDate }.minOrNull()

    /**
     * A missing or non-numeric counterType becomes 0.
     */
    val counterType: Int
        get() = usageList.firstOrNull()?.counterType?.toIntOrNull() ?: 0

    val counterName : String
        get() = usageList.firstOrNull()?.counterName ?: "N/A"

}
