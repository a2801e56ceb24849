/*
 * Backs a screen where the user picks a top-up product and then one of its durations, and adds
 * that choice to the shopping cart or replaces the cart entry being edited. fetchTopupProducts
 * loads the list for the view model's DataType into products, matches any cart entry of that type,
 * and publishes product rows through topupProducts; failures go to errorException.
 * selectProductAtPosition and selectDurationAtPosition store indexes into products and its
 * durations and rebuild durationViewModelsForSelectedProduct. The display getters and
 * addProductToCart read those indexes, so several of them need a product, and some a duration, to
 * be selected first. Unlimited-usage expiry from UserService sets the day count in the buy-again
 * alert and which durations carry extra info.
 */
package no.mellalin.mxlib.productselection

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import no.mellalin.mxlib.R
import no.mellalin.mxlib.StringUtil
import no.mellalin.mxlib.models.DataType
import no.mellalin.mxlib.models.ProductDuration
import no.mellalin.mxlib.models.TopupProduct
import no.mellalin.mxlib.services.ProductService
import no.mellalin.mxlib.services.ShoppingCartProduct
import no.mellalin.mxlib.services.ShoppingCartService
import no.mellalin.mxlib.services.TrackerFactory
import no.mellalin.mxlib.services.UserService
import no.mellalin.mxlib.utils.I18nUtil
import no.fennerel.ocmc.mycall.MCDateHelper
import no.fennerel.ocmc.mycall.models.CounterUnit

/**
 * editingProduct is non-null while an existing cart entry is being changed; refresh can also set
 * it from the cart after loading, which moves the screen into editing mode.
 */
class ProductSelectionViewModel(application: Application,
                                 val dataType : DataType,
                                 var editingProduct: ShoppingCartProduct? = null) : AndroidViewModel(application) {

    val topupProducts = MutableLiveData<List<ProductViewHolderViewModel>>()
    val errorException = MutableLiveData<Throwable>()
    /**
     * Replaced as a whole on each successful fetch; every index held by this class points into
     * this list and the durations of its elements.
     */
    private var products: ArrayList<TopupProduct> = ArrayList()
    /**
     * Rebuilt on every product or duration selection so that the selected flags follow
     * selectedDurationIndex.
     */
    val durationViewModelsForSelectedProduct = MutableLiveData<List<DurationViewHolderViewModel>>()
    private val shoppingCartService = ShoppingCartService()

    val alertMessageDisplayString : String
        get() {
            // The singular text is used only for exactly one day, so 0 days (no unlimited usage,
            // or an unreadable date) takes the plural.
            val daysText = getApplication<Application>().getString(if (daysLeftForSameProduct() == 1) R.string.day_text else R.string.days_text)
            return formattedString(daysText)
        }

    fun formattedString(daysText : String) : String {
        // Each branch fills the day count and the given day text into a message picked by type;
        // MinutesTo also inserts the country name, and Balance has no message.
        this.dataType.let { dataType ->
            when (dataType) {
                is DataType.Norway -> return getApplication<Application>().getString(R.string.alert_buy_again_message, daysLeftForSameProduct().toString(), daysText)
                is DataType.Data -> return getApplication<Application>().getString(R.string.alert_buy_again_message_data, daysLeftForSameProduct().toString(), daysText)
                is DataType.MinutesTo -> {
                    val countryCode = dataType.countryCode
                    val country = I18nUtil.countryNameForCountryCode(countryCode)
                    return getApplication<Application>().getString(R.string.alert_buy_again_message_country, country, daysLeftForSameProduct().toString(), daysText)
                }
                is DataType.Balance -> return "N/A"
            }
        }
    }

    val shouldShowAddAlert : Boolean
        get() {
            // The alert shows only when the user already has unlimited usage of this type and the
            // screen is adding rather than editing.
            return UserService().hasUnlimitedUsageOfType(dataType) && !isEditing()
        }

    private fun unlimitedUsageExpire() : String? {
        // A new UserService is created on each call; the expiry is read only when unlimited usage
        // of the type is present.
        val service = UserService()
        if (service.hasUnlimitedUsageOfType(dataType)) {
            return service.usageExpiresAtForType(dataType)
        }
        return null
    }

    /**
     * Returns 0 when there is no unlimited usage or the expiry string cannot be parsed as a
     * server-time-zone date; otherwise it returns the helper's day count converted to Int.
     */
    private fun daysLeftForSameProduct() : Int {
        val expire = unlimitedUsageExpire()
        expire?.let {
            MCDateHelper.asDateWithServerTimeZone(it)?.let { date->
                return MCDateHelper.daysLeftFromDate(date).toInt()
            }
        }
        return 0
    }

    fun isEditing() = editingProduct != null

    val shortTitleDisplayString : String
        get() {
            val application = getApplication<Application>()
            val title : String
            // With a single product only Norway gets a short title; every other type returns an
            // empty string.
            if (hasOnlyOneProduct) {
                title = when (dataType) {
                    is DataType.Norway -> application.getString(R.string.product_selection_title_norway_short)
                    else -> return ""
                }
                return title
            }
            when (dataType) {
                is DataType.Norway -> title = application.getString(R.string.product_selection_title_norway_short)
                is DataType.MinutesTo -> {
                    val countryCode = dataType.countryCode
                    val country = I18nUtil.countryNameForCountryCode(countryCode)
                    // The country name is appended after the minutes title, separated by one
                    // space.
                    title = application.getString(R.string.product_selection_title_minutes_short)+" "+country
                }
                is DataType.Data -> title = application.getString(R.string.extra_products_buy_data)
                is DataType.Balance -> return "N/A"
            }
            return title
        }

    fun addProductToCart() {
        // Both indexes must be set before this call; a null index throws here.
        val product = products[selectedProductIndex!!]
        val duration = product.durations[selectedDurationIndex!!]
        val cartProduct = ShoppingCartProduct.fromTopupProduct(product, duration)
        val editProduct = editingProduct
        // On update the new entry takes the edited entry's uuid and createdAt, so it replaces that
        // cart item instead of adding a second one; no add-to-cart tracking happens on this path.
        if (isEditing() && editProduct != null) {
            shoppingCartService.updateCart(cartProduct.updated(editProduct.uuid, editProduct.createdAt))
        }
        else {
            // Add product to shopping cart
            shoppingCartService.addToCart(cartProduct)
            TrackerFactory.tracker(getApplication()).trackAddToCart(cartProduct)
        }
    }

    fun fetchTopupProducts() {
        // Runs in viewModelScope, which dispatches on the main thread, so the LiveData values
        // below can be set directly; the job is cancelled when the view model is cleared.
        viewModelScope.launch {
            try {
                // Fetch topup products from server
                val productService = ProductService()
                // Any Throwable from the request or from the steps after it is caught below and
                // posted to errorException instead of topupProducts.
                val topupProductList = productService.getTopupProductsSuspend()
                this@ProductSelectionViewModel.dataType.let { dataType ->
                    when (dataType) {
                        is DataType.Norway -> {
                            products = ArrayList(topupProductList.norway)
                        }
                        is DataType.Data -> {
                            products = ArrayList(topupProductList.data)
                        }
                        is DataType.MinutesTo -> {
                            val countryCode = dataType.countryCode
                            val country = topupProductList.countries.firstOrNull {
                                it.countryCode == countryCode
                            }
                            // A country code with no match in the response gives an empty product
                            // list rather than an error.
                            products = ArrayList(country?.products ?: ArrayList())
                        }
                        is DataType.Balance -> {}
                    }
                }
                // Refresh selection index
                refresh()
                // refresh runs first so that the selected flags in the new rows reflect the
                // product matched from the cart.
                topupProducts.value = transformToViewModels(products)
            } catch (exception: Throwable) {
                errorException.value = exception
            }
        }
    }

    private fun refresh() {
        // When the cart already holds a product of this type, editingProduct is replaced by that
        // entry and the match runs again, so the screen edits the existing item.
        if (editingProduct != null) {
            findCorrespondingIndexesInCart()
        }
        if (shoppingCartService.hasProductTypeInCart(dataType)) {
            editingProduct = productInCart
            findCorrespondingIndexesInCart()
        }
    }

    fun findCorrespondingIndexesInCart() {
        // Matching uses both id and optionId of a duration; when the cart has no product of this
        // type, no selection changes.
        val product = shoppingCartService.productOfType(dataType)
        products.forEachIndexed { productIndex, topupProduct->
            topupProduct.durations.forEachIndexed {durationIndex, productDuration ->
                if (product == null) {
                    return@forEachIndexed
                }
                if (productDuration.id == product.id && productDuration.optionId == product.optionId) {
                    // Product must be selected before duration because selectProductAtPosition
                    // clears selectedDurationIndex; each match also rebuilds the duration rows and
                    // sends tracking events.
                    selectProductAtPosition(productIndex)
                    selectDurationAtPosition(durationIndex)
                }
            }
        }
    }

    val productInCart : ShoppingCartProduct?
        get() {
            // The data type comes from the first loaded product, not from the view model's
            // dataType, so this is null while products is empty.
            val topupProduct = products.firstOrNull()
            val dataType = topupProduct?.dataType
            dataType?.let {
                return shoppingCartService.productOfType(it)
            }
            return null
        }

    val singleViewTitle : String
        get() {
            // Builds the header for the single-product view from the first product; MinutesTo and
            // Data add the unlimited label after a space only when that product is unlimited.
            val product = products.firstOrNull() ?: return "N/A"
            val app = getApplication<Application>()
            var title = "N/A"
            when (dataType) {
                is DataType.MinutesTo -> {
                    title = I18nUtil.countryNameForCountryCode(dataType.countryCode)
                    val unlimited = app.getString(R.string.unlimited)
                    if (product.isUnlimited) {
                        title = "$title $unlimited"
                    }
                }
                is DataType.Norway -> title = app.getString(R.string.product_selection_title_norway_unlimited)
                is DataType.Data -> {
                    title = app.getString(R.string.get_data)
                    val unlimited = app.getString(R.string.unlimited)
                    if (product.isUnlimited) {
                        title = "$title $unlimited"
                    }
                }
                else -> Unit
            }
            return title
        }

    val singleViewSubtitle : String
        get() {
            val product = products.firstOrNull() ?: return "N/A"
            val app = getApplication<Application>()
            var subtitle = "N/A"
            when (dataType) {
                is DataType.MinutesTo -> {
                    subtitle = if (product.isUnlimited) {
                        // Unlimited products show just the capitalized unit name, without an
                        // amount.
                        prettyNamePlural(product.unit).capitalize()
                    } else {
                        StringUtil.formatMinutes(product.amount)+" "+prettyNamePlural(product.unit)
                    }
                }
                is DataType.Norway -> subtitle = app.getString(R.string.callminutes_sms_mms)
                is DataType.Data -> {
                    subtitle = if (product.isUnlimited) {
                        prettyNamePlural(product.unit).capitalize()
                    } else {
                        // The amount is divided by 1000 before formatting, so an amount of 5000
                        // passes 5 to StringUtil.formattedData.
                        StringUtil.formattedData(product.amount / 1000)+" "+prettyNamePlural(product.unit)
                    }
                }
                else -> Unit
            }
            return subtitle
        }

    val singleViewOriginalTitle : String?
        get() {
            val app = getApplication<Application>()
            // Returns "N/A" with no products, null when no original amount applies, or the
            // original-amount text.
            val product = products.firstOrNull() ?: return "N/A"
            val presentable = ProductPresentable(product, app)
            var originalTitle : String? = null
            when (dataType) {
                is DataType.Norway -> {
                    val callMinutesString = app.getString(R.string.callminutes_sms_mms)
                    product.originalAmount?.let {
                        // For Norway the original amount is cut to a whole number, so 1000.0
                        // becomes "1000" before the call-minutes text.
                        originalTitle = "${it.toInt()} $callMinutesString"
                    }
                }
                else -> {
                    // For other types an original title is shown only when the current amount
                    // differs from the original amount.
                    if (product.amount != product.originalAmount) {
                        originalTitle = presentable.getOriginalNameDisplayString()
                    }
                }
            }
            return originalTitle
        }

    val hasOnlyOneProduct : Boolean
        get() = products.size == 1

    fun isProductUnlimited() : Boolean {
        // Requires a selected product; a null index throws.
        val index = selectedProductIndex!!
        return products[index].isUnlimited
    }

    private fun transformToViewModels(products: List<TopupProduct>) : List<ProductViewHolderViewModel> {
        val viewModels = ArrayList<ProductViewHolderViewModel>(products.size)
        products.forEachIndexed { index, product->
            val presentable = ProductPresentable(product, getApplication<Application>())
            // A discount counts when the user price is below the normal price, as in tracking.
            val discountAvailable = product.durations.filter {
                it.userPrice < it.normalPrice
            }.any()
            val nameDisplayString = presentable.getNameDisplayString()
            val originalNameDisplayString = presentable.getOriginalNameDisplayString()
            val priceDisplayString = presentable.getPriceDisplayString()
            val subtitleDisplayString = presentable.getSubtitleDisplayString()
            // At most one row is marked selected, the one at selectedProductIndex.
            val selected = selectedProductIndex == index
            val productViewModel = ProductViewHolderViewModel (
                    nameDisplayString,
                    originalNameDisplayString,
                    priceDisplayString,
                    subtitleDisplayString,
                    selected,
                    discountAvailable
            )
            viewModels.add(productViewModel)
        }
        return viewModels
    }

    val durationPickerTitle : String
        get() {
            // Joins the day counts of the selected product's durations: for days 7, 14 and 30,
            // index 0 is followed by a comma, index 1 by the "or" text and index 2 by nothing,
            // giving "<choose> 7, 14 <or> 30 <days> ". A single duration gets no separator.
            val index = selectedProductIndex!!
            val product = products[index]
            val durations = product.durations.map {
                it.numberOfDays
            }.toList()
            var result = getApplication<Application>().getString(R.string.choose_text)+" "
            // The lambda's index shadows the product index above and counts positions within
            // durations.
            durations.mapIndexed {index, duration->
                result += duration.toString()
                if (index < durations.size - 2) {
                    result += ", "
                }
                else if (index == durations.size - 2) {
                    result += " ${getApplication<Application>().getString(R.string.or_text)} "
                }
            }
            result += " "+getApplication<Application>().getString(R.string.days_text) +" "
            return result
        }

    val durationPickerSubtitle : String
        get() {
            val sb = StringBuilder().append(getApplication<Application>().getString(R.string.duration_picker_shorter_duration_info)).append(' ')
            // The unit comes from the first product, not the selected one; with no products the
            // unit name falls back to "N/A".
            val product = products.firstOrNull()
            sb.append(prettyNameSingular(product?.unit))
            return sb.toString()
        }


    /**
     * Maps a counter unit to its display text, with "N/A" for null or any other unit.
     */
    private fun prettyNameSingular(counterUnit : CounterUnit?) : String {
        val app = getApplication<Application>()
        when (counterUnit) {
            CounterUnit.MIN -> return app.getString(R.string.minutes_singular)
            CounterUnit.GB -> return app.getString(R.string.gb_singular)
            CounterUnit.MB -> return app.getString(R.string.gb_singular)
            else -> return "N/A"
        }
    }

    private fun prettyNamePlural(counterUnit : CounterUnit?): String {
        val app = getApplication<Application>()
        when (counterUnit) {
            CounterUnit.MIN -> return app.getString(R.string.minutes_plural)
            CounterUnit.GB -> return app.getString(R.string.gb_singular)
            CounterUnit.MB -> return app.getString(R.string.gb_singular)
            else -> return "N/A"
        }
    }

    private fun selectedDuration() : ProductDuration? {
        // Returns a duration only when both a product and a duration index are set.
        val pIndex = selectedProductIndex
        pIndex?.let {
            val dIndex = selectedDurationIndex
            dIndex?.let {
                return products[pIndex].durations[dIndex]
            }
        }
        return null
    }

    val totalToPayDisplayString : String
        get() {
            // Formats the selected duration's user price after the to-pay label, or "N/A" with no
            // duration selected.
            val duration = selectedDuration() ?: return "N/A"
            return getApplication<Application>().getString(R.string.duration_picker_to_pay)+ " " +StringUtil.formatMoney(
                    duration.userPrice
            )
        }

    val totalToPayCampaignDisplayString : String?
        get() {
            val duration = selectedDuration() ?: return null
            // The normal price is shown next to the campaign price; null with no duration
            // selected.
            return StringUtil.formatMoney(duration.normalPrice)
        }

    fun isCampaignPrice() : Boolean {
        // False when no duration is selected.
        return selectedDuration()?.isOnCampaign ?: false
    }

    val hasProductDiscount : Boolean
        get() = products[selectedProductIndex!!].durations.map {
            it.isOnCampaign
        }.asSequence().any {
            it
        }

    fun selectProductAtPosition(position: Int) {
        selectedProductIndex = position
        // Changing product clears the duration choice, since the old index refers to another
        // product's durations.
        selectedDurationIndex = null
        durationViewModelsForSelectedProduct.value = generateDurationViewModels(products[position])

        trackSelectedProduct()
    }

    private fun trackSelectedProduct() {
        // Sends one view-item event per duration plus a promotion impression for each discounted
        // one: three durations with one discounted give four events.
        val product = products[selectedProductIndex!!]
        product.durations.forEach {
            val cartProduct = ShoppingCartProduct.fromTopupProduct(product, it)
            TrackerFactory.tracker(getApplication<Application>()).trackViewItem(cartProduct)
            if (it.userPrice < it.normalPrice) {
                TrackerFactory.tracker(getApplication<Application>()).trackPromotionImpression(cartProduct)
            }
        }
    }

    val selectedProduct : TopupProduct?
        get() {
            val sProductIndex = selectedProductIndex
            return sProductIndex?.let {
                products[it]
            }
        }

    /**
     * Unlike selectProductAtPosition, this keeps selectedDurationIndex, which then refers to the
     * same position in the new product's durations.
     */
    fun selectProductAtPositionKeepDurationIndex(position: Int) {
        selectedProductIndex = position
        durationViewModelsForSelectedProduct.value = generateDurationViewModels(products[position])
        trackSelectedProduct()
    }

    fun selectDurationAtPosition(position: Int) {
        selectedDurationIndex = position
        // Requires a selected product; the rows are rebuilt so the new duration shows as selected.
        durationViewModelsForSelectedProduct.value = generateDurationViewModels(products[selectedProductIndex!!])
        val selectedDuration = selectedDuration()
        if (selectedDuration != null && (selectedProduct != null)) {
            // A promotion-selection event is sent only when the chosen duration's user price is
            // below its normal price.
            if (selectedDuration.userPrice < selectedDuration.normalPrice) {
                selectedProduct?.let {
                    // Track product selection due to promotion
                    val cartProduct = ShoppingCartProduct.fromTopupProduct(it, selectedDuration)
                    TrackerFactory.tracker(getApplication<Application>()).trackPromotionSelection(cartProduct)
                }
            }
        }
    }

    private fun generateDurationViewModels(product: TopupProduct)
            : List<DurationViewHolderViewModel> {
        val viewModels = ArrayList<DurationViewHolderViewModel>(product.durations.size)
        product.durations.forEachIndexed {index, duration->
            val presentable = DurationPresentable(product, duration, getApplication<Application>())
            // Extra info is flagged when the duration is longer than the remaining unlimited days:
            // with 7 days left, durations of 7 and 30 days give false and true; with no unlimited
            // usage the count is 0, so every duration with a positive day count is flagged.
            val hasAddInfo = duration.numberOfDays > daysLeftForSameProduct()
            val durationDisplayString = presentable.getDurationDisplayString()
            val priceDisplayString = presentable.getPriceDisplayString()
            val discountPriceDisplayString = presentable.getDiscountPriceDisplayString()
            val pricePrUnitDisplayString = presentable.getPricePrUnitDisplayString()
            val pricePrUnitInfoDisplayString = presentable.getPricePrUnitInfoDisplayString()
            val selected = selectedDurationIndex == index
            val isUnlimited = product.isUnlimited
            val isOnCampaign = duration.isOnCampaign
            val validityDisplayString = presentable.getValidityDisplayString()

            val viewModel = DurationViewHolderViewModel(
                    durationDisplayString,
                    priceDisplayString,
                    discountPriceDisplayString,
                    pricePrUnitDisplayString,
                    pricePrUnitInfoDisplayString,
                    selected,
                    isUnlimited,
                    isOnCampaign,
                    hasAddInfo,
                    validityDisplayString
            )
            viewModels.add(viewModel)
        }
        return viewModels
    }

    /**
     * Index into products; set only through the select methods, which also rebuild the duration
     * rows and track the choice.
     */
    var selectedProductIndex : Int? = null
        private set

    /**
     * Index into the selected product's durations; assigning it directly does not rebuild
     * durationViewModelsForSelectedProduct.
     */
    var selectedDurationIndex : Int? = null
}
