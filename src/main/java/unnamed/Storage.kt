/*
 * Wraps an ObjectBox store with generic reified helpers that save, read, query and clear the box
 * of an entity class. Each helper opens the box on demand from ObjectBox.boxStore. save empties
 * the box before it stores, while saveNoDelete adds or updates by id. Single-value reads take the
 * first stored row. Top-up products are stored apart from their components, which are linked back
 * through a stored parent id and reattached on load.
 */
package unnamed

import io.objectbox.Box
import io.objectbox.Property
import io.objectbox.android.ObjectBoxLiveData
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.ProductComponent
import no.fennerel.ocmc.mycall.models.ProductComponent_
import no.fennerel.ocmc.mycall.models.SimInfo
import no.fennerel.ocmc.mycall.models.TopUpProduct
import no.fennerel.ocmc.mycall.models.TopUpProductV2
import no.fennerel.ocmc.mycall.models.Usage
import no.fennerel.ocmc.mycall.models.UserInfo
import timber.log.Timber

object Storage {
    //Saving Single Objects to DB
    inline fun <reified T> saveNoDelete(item: T) {
        val box = ObjectBox.boxStore.boxFor(T::class.java)
        // put returns the id the object was stored under, and that id is logged.
        val result = box.put(item)
        Timber.d("Saving object of type %s with ID: %d", T::class.java.simpleName, result)
    }

    inline fun <reified T> save(item: T) {
        val box = ObjectBox.boxStore.boxFor(T::class.java)
        // Emptying the box first leaves only this object, so get() then returns it. removeAll and
        // put are separate calls and do not run in one transaction.
        box.removeAll()
        val result = box.put(item)
        Timber.d("Saving object of type %s with ID: %d", T::class.java.simpleName, result)
    }

    //Saving lists
    inline fun <reified T> save(items: List<T>) {
        val box = ObjectBox.boxStore.boxFor(T::class.java)
        box.removeAll()
        box.put(items)
        Timber.d("Saving list of %d objects of type %s", items.size, T::class.java.simpleName)
    }

    //Getting single objects(Single values)
    inline fun <reified T> get(): T? {
        val box = ObjectBox.boxStore.boxFor(T::class.java)
        // This returns null on an empty box; with several rows it returns whichever comes first in
        // box.all.
        return box.all.getOrNull(0)
    }

    //Get all objects of a type from DB
    inline fun <reified T> getAll(): List<T> {
        val box = ObjectBox.boxStore.boxFor(T::class.java)
        return box.all
    }

    inline fun <reified T> findFirst(property: Property<T>, value: Long): T? {
        val box = ObjectBox.boxStore.boxFor(T::class.java)
        // A new query is built on every call, and it returns the first object whose long property
        // equals value, or null.
        return box.query().equal(property, value).build().findFirst()
    }

    inline fun <reified T> getAllLiveData(): ObjectBoxLiveData<T> {
        val box = ObjectBox.boxStore.boxFor(T::class.java)
        // The query has no conditions, so the live data covers every object of the type and
        // updates when the box changes.
        return ObjectBoxLiveData(box.query().build())
    }

    //Removing DB Data
    inline fun <reified T> removeAll() {
        val box = ObjectBox.boxStore.boxFor(T::class.java)
        box.removeAll()
    }

    inline fun <reified T> getBox(): Box<T> {
        return ObjectBox.boxStore.boxFor(T::class.java)
    }

    fun saveTopupProducts(products: List<TopUpProductV2>) {
        val topupProductBox = ObjectBox.boxStore.boxFor(TopUpProductV2::class.java)
        val optionsBox = ObjectBox.boxStore.boxFor(ProductComponent::class.java)
        // Both boxes are cleared and refilled in one transaction. Each product is put first so its
        // returned id can be written into its components' dbTopupProductId before they are stored.
        ObjectBox.boxStore.runInTx {
            topupProductBox.removeAll()
            optionsBox.removeAll()
            products.forEach {  topUpProductV2 ->
                val id = topupProductBox.put(topUpProductV2)
                topUpProductV2.components.forEach { options ->
                    options.dbTopupProductId = id
                }
                optionsBox.put(topUpProductV2.components)
            }
        }
    }

    fun getAllTopupProducts(): List<TopUpProductV2> {
        val topupProductBox = ObjectBox.boxStore.boxFor(TopUpProductV2::class.java)
        val optionsBox = ObjectBox.boxStore.boxFor(ProductComponent::class.java)

        val products = topupProductBox.all

        // Products are read before the transaction. Inside it, each product's components are
        // queried by that product's id and attached with assign.
        ObjectBox.boxStore.runInTx {
            products.forEach {  topupProduct ->
                val options = optionsBox.query().equal(ProductComponent_.dbTopupProductId, topupProduct.id).build().find()
                topupProduct.assign(options)
            }
        }
        return products
    }

    val userInfo: UserInfo get() {
        val userBox = ObjectBox.boxStore.boxFor(UserInfo::class.java)
        // When no user is stored, a new UserInfo() is returned instead of null.
        return userBox.all.getOrNull(0) ?: UserInfo()
    }

    val userId: String get() {
        val userBox = ObjectBox.boxStore.boxFor(UserInfo::class.java)
        // This gives an empty string when no user is stored.
        return userBox.all.getOrNull(0)?.userId() ?: ""
    }

    fun clearAllData() {
        // Five entity boxes are cleared in one asynchronous transaction, so the method returns
        // before the data is gone. The callback passes any error to Timber.w.
        ObjectBox.boxStore.runInTxAsync({
            ObjectBox.boxStore.boxFor(SimInfo::class.java).removeAll()
            ObjectBox.boxStore.boxFor(UserInfo::class.java).removeAll()
            ObjectBox.boxStore.boxFor(TopUpProduct::class.java).removeAll()
            ObjectBox.boxStore.boxFor(TopUpProductV2::class.java).removeAll()
            ObjectBox.boxStore.boxFor(Usage::class.java).removeAll()
        }) { _, error ->
            Timber.w(error)
        }
    }
}
