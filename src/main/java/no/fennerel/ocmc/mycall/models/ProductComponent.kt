package no.fennerel.ocmc.mycall.models

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

@Entity()
class ProductComponent(
    @Id var id: Long = 0) {
    /**
     * Holds -1 until a product id is assigned.
     */
    var dbTopupProductId: Long = -1
    var counterType: String = ""
    var amount: Int = 0
    var unit: String = ""
    var unlimited: String = ""

    // Initialized by ObjectBox for the relation to the owning product
    lateinit var product: ToOne<TopUpProductV2>
}
