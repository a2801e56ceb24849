/*
 * Holds the data behind a detail screen: a Counter received over EventBus, and Usage rows read
 * from ObjectBox and grouped for display. The ViewModel registers with the bus when built and
 * unregisters when cleared. getBalance and getGroup share one live query over all Usage rows,
 * built by whichever runs first, and each wraps it in its own mapping. titleForCounterCategory
 * turns a category code into a screen title.
 */
package no.mellalin.mxlib.details

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import io.objectbox.android.ObjectBoxLiveData

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

import no.mellalin.mxlib.Events
import no.mellalin.mxlib.R
import no.mellalin.mxlib.models.Counter
import no.mellalin.mxlib.models.UsageGroupedV2
import no.mellalin.mxlib.services.UserService
import no.mellalin.mxlib.utils.I18nUtil
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.Usage

open class DetailsViewModel : ViewModel() {
    /**
     * Stays null until either a payload arrives or getCounter is called.
     */
    private var counter: MutableLiveData<Counter>? = null
    private var usageList: ObjectBoxLiveData<Usage>? = null

    init {
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, which setting value on MutableLiveData directly requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCounterPayloadReceived(event: Events.Payload<Counter>) {
        Timber.i("onCounterPayloadReceived.type: %s", event.payload?.javaClass ?: "unknown")

        // Only the first payload is stored, also into the empty holder getCounter may have made
        // before it arrived; later payloads leave it unchanged.
        if (counter?.value == null) {
            Timber.d("initalizing counter with expiryDate: %s", event.payload?.expiryDate)
            counter = (counter ?: MutableLiveData<Counter>()).apply { value = event.payload }
        }
    }

    /**
     * Called before any payload, this hands out an empty holder that the payload handler later
     * fills, so observers still receive the counter.
     */
    fun getCounter(): LiveData<Counter> {
        if (counter == null) {
            Timber.e("Counter has not been set")
            counter = MutableLiveData()
        }
        return counter!!
    }


    fun getBalance(): LiveData<UsageGroupedV2> {
        if (usageList == null) {
            // No conditions, so the query covers every Usage row in the box.
            val balanceQuery =
                ObjectBox.boxStore.boxFor(Usage::class.java)
                    .query()
                    .build()

            usageList = ObjectBoxLiveData(balanceQuery)
        }

        // Each call returns a new mapping that regroups every row whenever the box changes.
        // The result is null when no group is named SALDO.
        return Transformations.map(usageList!!) {
            val usageToGroupedList = UserService().usageToGroupedList(it)

            val list = mutableListOf<UsageGroupedV2>()
            for (usageGroupedV2 in usageToGroupedList) {

                if (usageGroupedV2.counterName == "SALDO") {
                    list.add(usageGroupedV2)
                }
            }

            list.firstOrNull()
        }
    }

    /**
     * Picks the first group of the given category; with a country code it must also match
     * productCountryCode, so category MORO with code SE yields the MORO group for SE, or null if
     * there is none.
     */
    fun getGroup(
        counterCategory: String,
        countryCode: String?
    ): LiveData<UsageGroupedV2> {
        if (usageList == null) {
            val query =
                ObjectBox.boxStore.boxFor(Usage::class.java)
                    .query()
                    .build()

            usageList = ObjectBoxLiveData(query)
        }

        return Transformations.map(usageList!!) {
            val usageToGroupedList = UserService().usageToGroupedList(it)

            val filtered = usageToGroupedList.filter {
                it.category == counterCategory
            }

            if (countryCode == null) {
                return@map filtered.firstOrNull()
            } else {
                return@map filtered.firstOrNull { it.productCountryCode == countryCode }
            }
        }
    }


    /**
     * Only MORO uses countryCode, and a MORO without a code falls back to the minutes title.
     * Because countryCode has a default ahead of context, callers leaving it out must pass context
     * by name.
     */
    fun titleForCounterCategory(category: String, countryCode: String? = null, context: Context) =
        when (category) {
            "MO" -> context.getString(R.string.norway_name)
            "GPRS" -> context.getString(R.string.title_data)
            "SMSMMS" -> context.getString(R.string.sms_mms_title)
            "MORO" -> countryCode?.let {
                context.getString(R.string.title_call_intl, I18nUtil.countryNameForCountryCode(it))
            } ?: context.getString(R.string.minutes_title)
            else -> context.getString(R.string.unknown_usage_title)
        }
}
