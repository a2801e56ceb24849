/*
 * Fetches topup products in viewModelScope and reports the outcome through two LiveData fields,
 * and turns stored Usage records into a formatted balance string.
 */
package no.mellalin.mxlib.purchase

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope

import io.objectbox.android.ObjectBoxLiveData
import io.objectbox.kotlin.boxFor

import kotlinx.coroutines.launch

import no.mellalin.mxlib.StringUtil
import no.mellalin.mxlib.services.ProductService
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.Usage

class PurchaseViewModel(application: Application) : AndroidViewModel(application) {

    val productsFetched = MutableLiveData<Boolean>()
    val errorException = MutableLiveData<Throwable>()

    private var usageList: ObjectBoxLiveData<Usage>? = null


    /**
     * viewModelScope runs on the main dispatcher, so setting value directly is allowed; any
     * Throwable lands in errorException instead of crashing.
     */
    fun fetchTopupProducts() {
        viewModelScope.launch {
            try {
                ProductService().getTopupProductsSuspend()
                productsFetched.value = true
            } catch (e: Throwable) {
                errorException.value = e
            }
        }
    }

    /**
     * One query LiveData over all Usage rows is created lazily and reused, but each call wraps it
     * in a new mapped LiveData.
     */
    fun remainingBalanceDisplayString(): LiveData<String> {
        if (usageList == null) {
            val box = ObjectBox.boxStore.boxFor<Usage>()
            usageList = ObjectBoxLiveData(box.query().build())
        }

        // Sums amountRemaining over SALDO counters, skipping nulls: amounts 50, 25 and null give
        // 75 before formatting.
        return Transformations.map(usageList!!) { usages ->
            usages.asSequence().filter { it.counterName == "SALDO" }
                .mapNotNull { it.amountRemaining }
                .sum()
                .let { StringUtil.formatBalance(it) }
        }
    }
}
