package no.fennerel.ocmc.mycall.models

import io.objectbox.BoxStore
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

    // The relation to the owning product
    @JvmField var product: ToOne<TopUpProductV2> = ToOne(this, ProductComponent_.product)

    // Set by the generated cursor, as ObjectBox's build plugin would add it
    @JvmField @Transient var __boxStore: BoxStore? = null
}
