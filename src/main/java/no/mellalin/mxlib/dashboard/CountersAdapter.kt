/*
 * Renders a list of Counter items in a RecyclerView laid out as a staggered grid, and picks one of
 * five holder classes for each item. Each item's viewType integer comes back from getItemViewType.
 * onCreateViewHolder maps it through CounterViewType.from to choose a layout, and onBindViewHolder
 * maps it again to tag clicks. onBindViewHolder then dispatches on the holder's class to that
 * holder's bind method. Clicks go to CountersAdapterListener, and skeleton placeholders read the
 * shared StorageSyncV3.initialSyncComplete flag at bind time.
 */
package no.mellalin.mxlib.dashboard

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import no.mellalin.mxlib.R
import no.mellalin.mxlib.StringUtil
import no.mellalin.mxlib.models.CallIntlCounter
import no.mellalin.mxlib.models.Counter
import no.mellalin.mxlib.models.CounterViewType
import no.mellalin.mxlib.models.DashboardInfo
import no.mellalin.mxlib.services.StorageSyncV3
import no.mellalin.mxlib.utils.I18nUtil
import no.mellalin.mxlib.utils.TimeUtil
import no.fennerel.ocmc.mycall.models.Usage

/**
 * Adapter positions index dataset directly, so the list must not change without notifying the
 * adapter. userFirstname feeds only the info header.
 */
class CountersAdapter(
    private val dataset: List<Counter>,
    val userFirstname: String,
    val listener: CountersAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //MARK:- Helpers

    private fun inflateView(parent: ViewGroup, layoutResId: Int): View {
        // Passing parent with attachToRoot false gives the view layout params from the
        // RecyclerView's layout manager. The StaggeredGridLayoutManager.LayoutParams cast in
        // onBindViewHolder relies on those params.
        return LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
    }


    //MARK: - Overridden methods
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The Int received here is the value getItemViewType read from Counter.viewType.
        val viewType = CounterViewType.from(viewType)
        return when (viewType) {
            CounterViewType.INFO -> {
                InfoViewHolder(
                    inflateView(
                        parent,
                        R.layout.customview_dashboard_info
                    )
                )
            }

            CounterViewType.BALANCE -> {
                BalanceViewHolder(
                    inflateView(
                        parent,
                        R.layout.customview_balance_counter
                    )
                )
            }

            // Data, Norwegian call and international call counters share one layout and the
            // generic ViewHolder. They differ only in what bind writes.
            CounterViewType.DATA, CounterViewType.CALL_NORWAY, CounterViewType.CALL_INTL -> {
                ViewHolder(
                    inflateView(
                        parent,
                        R.layout.customview_data_counter
                    )
                )
            }

            // Purchase cells use the empty-counter layout and receive no item data.
            CounterViewType.PURCHASE -> {
                AddProductViewHolder(
                    inflateView(
                        parent,
                        R.layout.customview_empty_counter
                    )
                )
            }

            CounterViewType.REGISTER -> {
                RegisterViewHolder(
                    inflateView(
                        parent,
                        R.layout.customview_register_counter
                    )
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataset[position]
        // A matchParentWidth item spans every column of the staggered grid instead of taking a
        // single cell.
        if (item.matchParentWidth) {
            val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true
        }

        val viewType = CounterViewType.from(getItemViewType(position))
        // The lambda captures this position's item and viewType at bind time. A country code is
        // only sent for CallIntlCounter items, and every other item sends null.
        holder.itemView.setOnClickListener {
            var countryCode: String? = null
            if (item is CallIntlCounter) {
                countryCode = item.countryCode
            }
            listener.onClickCountersItem(viewType, countryCode)
        }

        // Dispatch goes by the holder's class, not by the item's type. Each holder therefore
        // receives the item exactly as stored.
        if (holder is InfoViewHolder) {
            // If the item is not a DashboardInfo, showSpinner falls back to false and the progress
            // bar is hidden.
            val info = item as? DashboardInfo
            val showSpinner = info?.showSpinner ?: false
            holder.bind(userFirstname, showSpinner)
        } else if (holder is BalanceViewHolder) {
            holder.bind(item)
        } else if (holder is AddProductViewHolder) {
            // Nothing to bind
        } else if (holder is RegisterViewHolder) {
            holder.bind(item)
        } else if (holder is ViewHolder) {
            holder.bind(item)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return dataset[position].viewType
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    //MARK:- ViewHolder
    inner class InfoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(userFirstname: String, showSpinner: Boolean) {
            // When the name is blank, the greeting keeps whatever text the layout or an earlier
            // bind put there.
            if (!userFirstname.isBlank()) {
                // The name is lowercased, then capitalizeWords is applied, and the result is
                // formatted into the friendly_hello_name string.
                view.findViewById<TextView>(R.id.dashboardGreeting).text = view.context.getString(R.string.friendly_hello_name, userFirstname.toLowerCase().capitalizeWords())
            }
            view.findViewById<ProgressBar>(R.id.progressBar).visibility = if (showSpinner) View.VISIBLE else View.GONE
        }
    }


    inner class RegisterViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(counter: Counter) {
            view.findViewById<TextView>(R.id.counterTitle).text = view.context.getString(counter.titleResId)
        }
    }

    inner class BalanceViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(counter: Counter) {
            view.findViewById<TextView>(R.id.counterTitle).text = view.context.getString(counter.titleResId)
            view.findViewById<TextView>(R.id.counterAmount).text = StringUtil.formatMoneySimple(counter.amount)
            // The literal "KR " is prepended to the localized text, and the whole label is
            // uppercased.
            view.findViewById<TextView>(R.id.counterInfo).text = ("KR " + view.context.getString(R.string.unit_left_text_time)).toUpperCase()
            // The skeleton overlay stays visible until the initial sync flag is set. The flag is
            // read only here, so the holder must be rebound to hide the overlay.
            view.findViewById<View>(R.id.counterAmountSkeletonView).visibility = if (StorageSyncV3.initialSyncComplete) View.GONE else View.VISIBLE
        }
    }

    inner class AddProductViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The title, amount and expiry panel are written first. Then the skeleton visibility is
         * set from the same sync flag that the balance cell uses.
         */
        fun bind(counter: Counter) {
            configureTitleForCounter(counter)
            configureAmountForCounter(counter)
            configureExpirationPanel(counter)
            view.findViewById<View>(R.id.counterAmountSkeletonView).visibility = if (StorageSyncV3.initialSyncComplete) View.GONE else View.VISIBLE
        }

        private fun configureTitleForCounter(counter: Counter) {
            var countryCode: String? = null
            if (counter is CallIntlCounter) {
                countryCode = counter.countryCode
            }
            if (countryCode != null) {
                // For international counters, titleResId is used as a format string that takes the
                // country name looked up from countryCode.
                view.findViewById<TextView>(R.id.counterTitle).text = view.context.getString(counter.titleResId, I18nUtil.countryNameForCountryCode(countryCode))
            } else {
                view.findViewById<TextView>(R.id.counterTitle).setText(counter.titleResId)
            }
        }

        private fun configureAmountForCounter(counter: Counter) {
            // Unlimited counters show the unlimited label at 24sp with the calls/SMS/MMS caption.
            // Limited counters show the formatted amount with a caption built from the unit.
            if (counter.unlimited) {
                view.findViewById<TextView>(R.id.counterAmount).setTextSize(24f)
                view.findViewById<TextView>(R.id.counterAmount).text = view.context.getString(R.string.unlimited)
                view.findViewById<TextView>(R.id.counterInfo).text = view.context.getString(R.string.callminutes_sms_mms).toUpperCase()
            } else {
                view.findViewById<TextView>(R.id.counterAmount).text = StringUtil.formattedDataWithCommaForShortValue(counter.amount)
                view.findViewById<TextView>(R.id.counterInfo).text = view.context.getString(R.string.unit_left_text, counter.unit.prettyText()).toUpperCase()
            }
        }

        private fun configureExpirationPanel(counter: Counter) {
            // A missing usageGrouped or usageList counts as zero usages.
            val usageGroupedCount: Int = counter.usageGrouped?.usageList?.size ?: 0

            // The grouped path runs only with two or more usages on a limited counter. All other
            // cases go to the single-counter path, which uses minutesLeft.
            if (usageGroupedCount > 1 && !counter.unlimited) {
                // The usage with the fewest minutes until expiry is picked, and a null expiry is
                // treated as 0. For example, with usages of 300, 90 and null minutes, the null one
                // is chosen.
                val firstExpireUsage = counter.usageGrouped?.usageList?.minByOrNull { it.minutesUntilExpiry ?: 0 }
                firstExpireUsage?.let {
                    configureExpirationForMultipleCounters(firstExpireUsage, counter)
                } ?: return
            } else {
                configureExpirationForSingleCounter(counter)
            }
        }

        private fun configureExpirationForMultipleCounters(firstExpireUsage: Usage, counter: Counter) {
            val builder = StringBuilder()
            // The text is the remaining amount with its unit, then the lowercased "expires in"
            // string, then the formatted time left.
            builder.append(StringUtil.formattedData(firstExpireUsage.amountRemaining) + " " + counter.unit.prettyText())
                .append(" ")
                .append(view.context.getString(R.string.expires_in).toLowerCase()).append(" ")
                .append(TimeUtil.formatAsUnitLeft(firstExpireUsage.minutesUntilExpiry ?: 0, view.context, false))
            view.findViewById<TextView>(R.id.counterTimeLeft).text = builder.toString()
            // Colours and the clock icon follow the earliest-expiring usage, not the counter's own
            // minutesLeft.
            configureTimeUI(firstExpireUsage.minutesUntilExpiry ?: 0)
        }

        private fun configureExpirationForSingleCounter(counter: Counter) {
            // When minutesLeft is null, neither the time text nor the panel styling is written.
            counter.minutesLeft?.let { minutesLeft ->
                view.findViewById<TextView>(R.id.counterTimeLeft).text = TimeUtil.formatAsUnitLeft(minutesLeft, view.context)
                configureTimeUI(minutesLeft)
            }
        }

        private fun configureTimeUI(minutesLeft: Int) {
            // The single willExpireSoon result picks both the pink panel background and the rubine
            // text colour.
            val willExpireSoon = TimeUtil.willExpireSoon(minutesLeft)
            val drawableId = if (willExpireSoon) R.drawable.counter_bottom_background_pink else R.drawable.counter_bottom_background
            // Both drawables are set on every bind, so a recycled holder always gets its
            // background and icon from the current minutesLeft.
            view.findViewById<View>(R.id.singleExpirationPanel).background = view.context.getDrawable(drawableId)
            view.findViewById<ImageView>(R.id.counterClockView).setImageDrawable(view.context.getDrawable(counterClockForMinutesLeft(minutesLeft)))

            val colorId = if (willExpireSoon) R.color.rubine else R.color.textOnSurface
            view.findViewById<TextView>(R.id.counterTimeLeft).setTextColor(ContextCompat.getColor(view.context, colorId))

            // The rubine tint is applied only when the counter is expiring soon, and cleared
            // otherwise, since the holder may have shown an expiring counter before.
            if (TimeUtil.willExpireSoon(minutesLeft)) {
                view.findViewById<ImageView>(R.id.counterClockView).setColorFilter(ContextCompat.getColor(view.context, R.color.rubine), PorterDuff.Mode.SRC_IN)
            } else {
                view.findViewById<ImageView>(R.id.counterClockView).clearColorFilter()
            }
        }

        @DrawableRes
        private fun counterClockForMinutesLeft(minutesLeft: Int): Int {
            // The checks run in order and the first match wins. A value that passes both checks
            // gets the nine-o'clock icon, and anything that fails both gets the three-o'clock
            // icon.
            return when {
                TimeUtil.willExpireSoon(minutesLeft)           -> R.drawable.ic_time_clock_nine
                TimeUtil.willExpireBefore15Days(minutesLeft)   -> R.drawable.ic_time_clock_six
                else                                                -> R.drawable.ic_time_clock_three
            }
        }
    }
}
