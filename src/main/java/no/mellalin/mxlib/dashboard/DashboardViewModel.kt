/*
 * Builds the dashboard's cart and counter data. Top-level extensions style the navigation bar and
 * capitalize names. DashboardViewModel turns ShoppingCartService contents into a CartViewModel,
 * with real items first and then "add" rows for missing types. It maps an ObjectBox Usage query
 * into counter cards. It registers on EventBus when created and unregisters in onCleared. A cart
 * update event sets cartState to expanded and re-emits the cart, and the fragment's observer then
 * moves the sheet. A completed cart purchase stores the products, tracks them, clears the cart and
 * invalidates the top-up cache.
 */
package no.mellalin.mxlib.dashboard

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.objectbox.android.ObjectBoxLiveData
import no.mellalin.mclib.main.cardinfo.Event
import no.mellalin.mclib.main.cardinfo.PurchaseType
import no.mellalin.mxlib.EventId
import no.mellalin.mxlib.Events
import no.mellalin.mxlib.R
import no.mellalin.mxlib.StringUtil
import no.mellalin.mxlib.cart.CartItemAddViewModel
import no.mellalin.mxlib.cart.CartItemPresentable
import no.mellalin.mxlib.cart.CartItemViewModel
import no.mellalin.mxlib.models.Counter
import no.mellalin.mxlib.models.DashboardInfo
import no.mellalin.mxlib.models.DataType
import no.mellalin.mxlib.models.EmptyCounter
import no.mellalin.mxlib.models.ProductDuration
import no.mellalin.mxlib.models.RegisterCounter
import no.mellalin.mxlib.services.ProductService
import no.mellalin.mxlib.services.ShoppingCartProduct
import no.mellalin.mxlib.services.ShoppingCartService
import no.mellalin.mxlib.services.StorageSyncV3
import no.mellalin.mxlib.services.TrackerFactory
import no.mellalin.mxlib.services.UserService
import no.mellalin.mxlib.utils.DiscountFormatter
import no.mellalin.mxlib.utils.I18nUtil
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.Product
import no.fennerel.ocmc.mycall.models.Usage
import no.fennerel.ocmc.network.storage.NetworkStorage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.Storage
import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Splits on single spaces only and uppercases the first letter of each word, so "new york" becomes
 * "New York".
 */
fun String.capitalizeWords(): String = split(" ").map { it.capitalize() }.joinToString(" ")

fun Activity.applyLightNavigationBarIfNeeded() {
    // Only API 26 (O) and newer apply the flags. Older versions are left unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val decorView: View = window.decorView
        // A window flag: it goes to the window, and the bar flag is added to the view's other flags.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (isNightModeOn()) {
            // Both the night and the day branch OR in the light navigation bar flag, keeping the
            // other flags.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
    }
}

fun Activity.applyDarkNavigationBarIfNeeded() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val decorView: View = window.decorView
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (isNightModeOn()) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            // In day mode the inverted mask clears only the light navigation bar bit. In night
            // mode that bit is set instead.
            decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }
    }
}

fun View.applyFullscreenNavigation() {
    // ORs in the layout flags, so any flags already set are kept.
    systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
}

/**
 * Masking keeps only the night-mode bits. Undefined and unknown values count as day.
 */
private fun Activity.isNightModeOn(): Boolean = when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
    Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> false
    Configuration.UI_MODE_NIGHT_YES -> true
    else -> false
}


class DashboardViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created on the first getCounters call and reused afterwards.
     */
    private var usageList: ObjectBoxLiveData<Usage>? = null
    val cart: MutableLiveData<CartViewModel> = MutableLiveData()

    var isEditing: Boolean = false
    /**
     * Runs before the init block fills cart, so isCartEmpty sees a null value and returns true.
     * cartState therefore starts as STATE_HIDDEN, and the fragment's cart observer moves it to
     * collapsed when items exist.
     */
    var cartState: Int = if (isCartEmpty()) BottomSheetBehavior.STATE_HIDDEN else BottomSheetBehavior.STATE_COLLAPSED
    var shouldAutoExpand = false

    init {
        // The cart is filled before the EventBus registration, so an early event finds it set.
        cart.value = transformToViewModel()

        // Registration must be matched by the unregister in onCleared.
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so refreshDataIfNecessary may set cart.value directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShoppingCartUpdated(event: Events.ShoppingCartUpdated) {
        // Set before the new cart emission, so the fragment observer takes its expanded branch.
        cartState = BottomSheetBehavior.STATE_EXPANDED
        refreshDataIfNecessary()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccessfulPurchase(event: Event.PurchaseCompleted) {
        when (event.purchase.type) {
            PurchaseType.mixitCart -> {
                // "N/A" is the transaction id when the purchase has none.
                persistCartAndClear(event.purchase.transactionId ?: "N/A")
            }
            PurchaseType.balance -> {
                println("The balance was updated with: ${event.purchase.sumOfPurchase}")
                UserService().storeBalance(event.purchase.sumOfPurchase.toDouble())
            }
            else -> {

            }
        }
    }

    /**
     * Storing and tracking both read the cart before completePurchase runs, so they see the
     * purchased items.
     */
    fun persistCartAndClear(transactionId: String) {
        // Persist cart first
        UserService().storeProducts(ShoppingCartService().getShoppingCartProducts)
        val tracker = TrackerFactory.tracker(getApplication())
        tracker.trackPurchase(ShoppingCartService().getShoppingCartProducts, transactionId)
        // Complete Purchase and clear cart
        ShoppingCartService().completePurchase()

        // Invalidate topup cache
        ProductService().invalidateTopupCache()
    }

    /**
     * Uses setValue, so it must be called on the main thread. It also turns edit mode off.
     */
    fun refreshDataIfNecessary() {
        shouldAutoExpand = true
        isEditing = false
        cart.value = transformToViewModel()
    }

    /**
     * Called from the IO dispatcher, so the rebuilt cart is published with postValue.
     */
    suspend fun resyncCartIfNeeded() {
        syncProductsAndCart()
        cart.postValue(transformToViewModel())
    }

    private suspend fun syncProductsAndCart() {
        val response = ProductService().getTopupProductsSuspend()
        // Merges the general data products, every country's products (dropping countries whose
        // list is null) and the Norway products into one list.
        val countryProducts = response?.let { topupData ->
            topupData.data + topupData.countries.mapNotNull { country ->
                country.products
            }.flatten() + topupData.norway
        }

        // Rebuilds every cart entry from freshly fetched top-up data, matched by id and optionId.
        ShoppingCartService().replace(products = ShoppingCartService().getShoppingCartProducts.mapNotNull {
            var correctDuration: ProductDuration? = null
            // The predicate records the matching duration as a side effect, so the selected
            // product and correctDuration belong together.
            val correctProduct = countryProducts!!.first { next ->
                correctDuration = next.durations.firstOrNull { duration -> duration.id == it.id && duration.optionId == it.optionId }
                correctDuration != null
            }
            correctDuration?.let { duration -> ShoppingCartProduct.fromTopupProduct(correctProduct, duration) }
        })
    }

    private fun transformToViewModel(): CartViewModel {
        val cartItems = ShoppingCartService().getShoppingCartProducts

        // Real items come first and add rows follow. getDataTypeFromPosition depends on this
        // order.
        val items = cartItems.map { transformToCartItemViewModel(it) }
        val addItems = generateAddViewModels(missingTypesInCart())

        val allItems: MutableList<CartItemPresentable> = mutableListOf()
        allItems.addAll(items)
        allItems.addAll(addItems)

        return CartViewModel(
                totalAmountDisplayString = StringUtil.formatMoney(cartItems.sumOf { it.userPrice }),
                collapsedTitleDisplayString = collapsedDisplayString(cartItems.size),
                    itemViewModels = allItems.toMutableList()
        )
    }

    fun products(): List<Product> {
        return ShoppingCartService().getShoppingCartProducts.map {
            // Each cart entry becomes a data top-up Product through ProductTransformer.
            ProductTransformer.fromCartItem(it)
        }
    }

    /**
     * Example: a cart holding only Data yields [Norway, MinutesTo("GENERIC")]. An empty cart
     * yields all three types in this order.
     */
    private fun missingTypesInCart(): List<DataType> {
        val cartItems = ShoppingCartService().getShoppingCartProducts
        val types: List<String> = cartItems.map { it.productType.rawValue }

        return mutableListOf<DataType>().apply {
            if (!types.contains(DataType.Data().rawValue)) {
                add(DataType.Data())
            }
            if (!types.contains(DataType.Norway().rawValue) && !hasUsageInNorway) {
                add(DataType.Norway())
            }
            // Any raw value containing "MIN-" counts as minutes, whatever its country.
            if (types.none { it.contains("MIN-") }) {
                add(DataType.MinutesTo("GENERIC"))
            }
        }
    }

    fun startEditing(isEditing: Boolean) {
        this.isEditing = isEditing
        // Re-emits the cart so the observer repopulates the list with the new editing flag.
        cart.value = transformToViewModel()
    }

    private fun generateAddViewModels(types: List<DataType>): List<CartItemAddViewModel> {
        return types.map {
            CartItemAddViewModel((when (it) {
                is DataType.Data -> getApplication<Application>().getString(R.string.shopping_cart_add_data)
                is DataType.Norway -> getApplication<Application>().getString(R.string.shopping_cart_add_other)
                is DataType.MinutesTo -> getApplication<Application>().getString(R.string.shopping_cart_add_package)
                else -> "N/A"
            }))
        }
    }

    fun isCartEmpty() : Boolean {
        // A null cart value counts as empty, whatever the service holds.
        return cart.value?.let {
            ShoppingCartService().getShoppingCartProducts.isEmpty()
        } ?: kotlin.run {
            true
        }
    }

    fun removeAt(position: Int) {
        // The position indexes the service's list directly, so it must be a real item position,
        // not an add row.
        val item = ShoppingCartService().getShoppingCartProducts[position]
        ShoppingCartService().removeFromCart(item)
    }

    private fun collapsedDisplayString(itemCount: Int): String {
        // Example: 1 item uses the singular string, while 0 or 3 use the plural string with the
        // count.
        return if (itemCount == 1) {
            getApplication<Application>().getString(R.string.shopping_cart_contains_single)
        } else {
            getApplication<Application>().getString(R.string.shopping_cart_contains_multiple, itemCount)
        }
    }

    fun getDashboardInfo(): String {
        val items = ShoppingCartService().getShoppingCartProducts.size
        // 0 items gives the empty text, 1 the singular text and 2 or more the plural text.
        return when {
            items == 1 -> {
                getApplication<Application>().getString(R.string.usage_shoppingcart_single, items)
            }
            items > 0 -> {
                getApplication<Application>().getString(R.string.usage_shoppingcart_multiple, items)
            }
            else -> {
                getApplication<Application>().getString(R.string.usage_shoppingcart_empty)
            }
        }
    }

    private fun transformToCartItemViewModel(cartItem: ShoppingCartProduct): CartItemViewModel {
        return CartItemViewModel(
                titleDisplayString = when (cartItem.productType) {
                    is DataType.Norway -> getApplication<Application>().getString(R.string.norway_product_selection)
                    is DataType.Data -> "Data"
                    is DataType.MinutesTo -> I18nUtil.countryNameForCountryCode(cartItem.productType.countryCode) + " " + getApplication<Application>().getString(R.string.shopping_cart_minutes)
                    else -> "N/A"
                },

                amount = if (cartItem.isUnlimited) getApplication<Application>().getString(
                        R.string.unlimited
                ).toUpperCase() else when (cartItem.productType) {
                    is DataType.Data -> when {
                        cartItem.amount < 1000 -> "${cartItem.amount}"
                        else -> "${(cartItem.amount/1000)}"
                    }
                    else -> cartItem.amount.toString()
                },
                unit = when (cartItem.productType) {
                    is DataType.Norway -> ""
                    is DataType.MinutesTo -> getApplication<Application>().getString(R.string.minutes_plural)
                    is DataType.Data -> {
                        // These conditions mirror the amount branch, so the number and its unit
                        // always agree.
                        when {
                            cartItem.amount < 1000 -> getApplication<Application>().getString(R.string.mb_plural)
                            else -> getApplication<Application>().getString(R.string.gb_singular)
                        }
                    }
                    else -> "N/A"
                },

                additionalInfo = when (cartItem.productType) {
                    is DataType.Norway -> {
                        // Norway items list minutes, SMS and MMS as extra text, and every other
                        // type has none.
                        getApplication<Application>().getString(R.string.minutes_plural).capitalize() + ", " + getApplication<Application>().getString(
                                R.string.sms
                        ) + " & " +
                        getApplication<Application>().getString(R.string.mms)
                    }
                    else -> null
                },

                daysLeftDisplayString = "${cartItem.numberOfDays} ${getApplication<Application>().getString(
                        when (cartItem.numberOfDays) {
                            1 -> R.string.day_text
                            else -> R.string.days_text
                        }
                )}",
                priceDisplayString = StringUtil.formatMoney(cartItem.userPrice),
                drawableId = when (cartItem.productType) {
                    is DataType.Norway -> R.drawable.ic_phone_chatting
                    is DataType.Data -> R.drawable.ic_phone_action_data_transfer_1
                    is DataType.MinutesTo -> R.drawable.ic_network_user
                    else -> -1
                },
                discountDisplayString = discountDisplayString(cartItem)
        )
    }


    val isAllItemsInCartFree: Boolean
    get() = ShoppingCartService().getShoppingCartProducts.map { it.userPrice }.sum() == 0

    private fun discountDisplayString(cartItem: ShoppingCartProduct) : String? {
        return DiscountFormatter.discountDisplayString(cartItem.userPrice, cartItem.normalPrice, getApplication<Application>())
    }

    private val hasUsageInNorway: Boolean
        get() {
            return false
        }

    fun getDataTypeFromPosition(position: Int): DataType {
        val items = ShoppingCartService().getShoppingCartProducts
        // A null cart value or list leads to the Data fallback.
        return  when (val vm = cart.value?.itemViewModels?.get(position)) {
                is CartItemAddViewModel -> {
                    // Add rows follow the real items. Example: with 2 items, position 3 is missing
                    // type index 1.
                    missingTypesInCart()[position - items.size]
                }
                is CartItemViewModel -> {
                    items[position].productType
                }
                else -> DataType.Data()
            }
    }

    /**
     * The live query is built once, but each call returns a new mapped LiveData.
     */
    fun getCounters(): LiveData<List<Counter>> {
        if (usageList == null) {
            val usageBox = ObjectBox.boxStore.boxFor(Usage::class.java)
            usageList = ObjectBoxLiveData(usageBox.query().build())
        }

        return Transformations.map(usageList!!) { usages ->
            val usageArray = UserService().usageToGroupedList(usages)
            val counters: ArrayList<Counter> = arrayListOf()
            // The name is lowercased and then capitalized per word, so "ANNA" becomes "Anna".
            val firstName = Storage.userInfo.firstName?.toLowerCase()?.capitalizeWords() ?: ""
            val token = NetworkStorage.token
            counters.add(
                    DashboardInfo(
                            R.layout.customview_dashboard_info,
                            firstName,
                            !StorageSyncV3.initialSyncComplete && usageArray.isEmpty() && token?.isUserToken() ?: false
                    )
            )
            for (usageStub in usageArray) {
                val counter = Counter.createFrom(usageStub)
                // Null or invalid counters are dropped.
                if (counter?.isValid() == true) {
                    counter.eventId = EventId.createId()
                    counters.add(counter)
                }
            }
            // The empty "get what you need" card is always added after the usage counters.
            counters.add(EmptyCounter(R.string.get_what_you_need))
            // Only a non-user token adds the sign-up card. With no token at all, none is added.
            if (token?.isUserToken() == false) {
                counters.add(RegisterCounter(R.string.sign_up_text))
            }
            counters
        }
    }
}
