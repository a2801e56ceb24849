/*
 * Shows the detail screen for one usage counter, chosen by the counterCategory extra and an
 * optional countryCode extra. When the view model's grouped usage for that pair arrives,
 * configureDetailCard fills in the title, the remaining amount, the expiry display and the price
 * texts, and it wires the buy button and the price-info link. Expiry appears either as one panel
 * or, when several packages apply, as a list of ExpirationRenderModel rows. On each resume the
 * price views and the disc image slide up from below with staggered delays.
 */
package no.mellalin.mxlib.details

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import no.mellalin.mxlib.R
import no.mellalin.mxlib.StringUtil
import no.mellalin.mxlib.models.DataType
import no.mellalin.mxlib.models.UsageGroupedV2
import no.mellalin.mxlib.productselection.ProductSelectionActivity
import no.mellalin.mxlib.utils.I18nUtil
import no.mellalin.mxlib.utils.TimeUtil
import no.fennerel.ocmc.mycall.UrlOpenerFactory
import no.fennerel.ocmc.mycall.models.CounterUnit
import no.fennerel.ocmc.mycall.terms.MyCallConfig

class DataDetailsActivity : DetailsActivity() {
    private lateinit var viewModel: DataDetailsViewModel

    override val layoutResId: Int
        get() { return R.layout.dashboard_detail_view }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(DataDetailsViewModel::class.java)

        // Without a counterCategory extra, onCreate returns before observing anything, so the
        // screen keeps its bare layout; countryCode may be null.
        val counterCategory = intent?.extras?.getString("counterCategory") ?: return
        val countryCode = intent?.extras?.getString("countryCode")

        // Null emissions are ignored, and each non-null value reconfigures the whole card.
        viewModel.getGroup(counterCategory, countryCode).observe(this, Observer {
            usage ->
            usage ?: return@Observer
            configureDetailCard(counterCategory, countryCode, usage)
            configureMessageBubbles(countryCode)
        })
    }



    /**
     * Passes the type's rawValue, not the DataType object, in the "type" extra.
     */
    private fun startProductSelectionActivity(type: DataType) {
        val intent = Intent(this, ProductSelectionActivity::class.java)
        intent.putExtra("type", type.rawValue)
        startActivity(intent)
    }

    /**
     * Only "GPRS" and "MORO" keep a visible buy button. For "MORO", a click does nothing when
     * countryCode is null.
     */
    private fun configureDetailCard(counterCategory: String, countryCode: String?, usageGrouped: UsageGroupedV2) {
        if (counterCategory == "GPRS") {
            findViewById<Button>(R.id.buyButton).setText(R.string.top_up_button_text_data)
        } else if (counterCategory == "MORO") {
            findViewById<Button>(R.id.buyButton).setText(R.string.top_up_button_text_international_minutes)
        } else {
            findViewById<Button>(R.id.buyButton).visibility = View.GONE
        }

        findViewById<Button>(R.id.buyButton).setOnClickListener {
            if (counterCategory == "GPRS") {
                startProductSelectionActivity(DataType.Data())
            } else if (counterCategory == "MORO") {
                countryCode?.let {
                    startProductSelectionActivity(DataType.MinutesTo(countryCode))
                }
            }
        }

        val title = viewModel.titleForCounterCategory(counterCategory, countryCode, this)
        findViewById<TextView>(R.id.topTitleTextView).text = title
        findViewById<TextView>(R.id.counterTypeTextView).text = title

        // Unlimited counters show fixed text at 50 sp instead of an amount and unit.
        if (usageGrouped.unlimited) {
            findViewById<TextView>(R.id.counterAmountTextView).textSize = 50f
            findViewById<TextView>(R.id.counterAmountTextView).text = getString(R.string.unlimited)
            findViewById<TextView>(R.id.counterLeftTextView).text = getString(R.string.callminutes_sms_mms)
        } else {
            findViewById<TextView>(R.id.counterAmountTextView).text =
                StringUtil.formattedDataWithCommaForShortValue(usageGrouped.amountRemaining)
            val counterUnit = CounterUnit.raw(usageGrouped.unit)
            findViewById<TextView>(R.id.counterLeftTextView).text =
                getString(R.string.unit_left_text, counterUnit.prettyText())
        }

        // hasMultiPackages is true only when there are several usage entries and the number of
        // "MO" entries is not exactly one. For example, three entries with one "MO" give false,
        // three with none give true, and a single entry always gives false.
        val usage = usageGrouped.usageList.filter { it.counterCategory == "MO" }
        val hasMultiPackages = usage.size != 1 && usageGrouped.usageList.size > 1

        // The EU price text shows for the "MO" category or for multiple packages, and is hidden
        // otherwise.
        if (counterCategory == "MO") {
            findViewById<TextView>(R.id.euPriceInfo).visibility = View.VISIBLE
        } else if (hasMultiPackages) {
            findViewById<TextView>(R.id.euPriceInfo).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.euPriceInfo).visibility = View.GONE
        }
        // Counts
        findViewById<TextView>(R.id.packagesAmountTextView).visibility =
            if (hasMultiPackages) View.VISIBLE else View.GONE
        // The package count text is always set but is visible only for multiple packages.
        findViewById<TextView>(R.id.packagesAmountTextView).text =
            getString(R.string.packages_text, usageGrouped.usageList.size.toString())

        // Expiration
        findViewById<View>(R.id.singleExpirationPanel).visibility =
            if (hasMultiPackages) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.expirationRecyclerView).visibility =
            if (hasMultiPackages) View.VISIBLE else View.GONE

        // For multiple packages the list background follows firstMinutesUntilExpiry. The single
        // panel instead uses minutesUntilExpiry for its text, background, clock icon and colour.
        if (hasMultiPackages) {
            val expirations = usageGrouped.usageList.map { usage -> ExpirationRenderModel(usage, this) }
            findViewById<RecyclerView>(R.id.expirationRecyclerView).adapter =
                ExpirationPanelAdapter(expirations)
            findViewById<RecyclerView>(R.id.expirationRecyclerView).layoutManager = LinearLayoutManager(this)
            val background = if (TimeUtil.willExpireSoon(usageGrouped.firstMinutesUntilExpiry)) R.drawable.counter_bottom_background_pink else R.drawable.counter_bottom_background
            findViewById<RecyclerView>(R.id.expirationRecyclerView).background =
                getDrawable(background)
        } else {
            findViewById<TextView>(R.id.counterTimeLeft).text =
                TimeUtil.formatAsUnitLeft(usageGrouped.minutesUntilExpiry, this)
            val background = if (TimeUtil.willExpireSoon(usageGrouped.minutesUntilExpiry)) R.drawable.counter_bottom_background_pink else R.drawable.counter_bottom_background
            findViewById<View>(R.id.singleExpirationPanel).background =
                getDrawable(background)
            findViewById<ImageView>(R.id.counterClockView).setImageDrawable(
                getDrawable(counterClockForMinutesLeft(usageGrouped.minutesUntilExpiry)))

            val textColor = ContextCompat.getColor(this,
            if (TimeUtil.willExpireSoon(usageGrouped.minutesUntilExpiry)) {
                R.color.rubine
            } else {
                R.color.textOnSurface
            })

            findViewById<TextView>(R.id.counterTimeLeft).setTextColor(textColor)

            // The rubine tint is applied to the clock only when expiry is soon.
            if (TimeUtil.willExpireSoon(usageGrouped.minutesUntilExpiry)) {
                findViewById<ImageView>(R.id.counterClockView).setColorFilter(
                    ContextCompat.getColor(this, R.color.rubine),
                PorterDuff.Mode.SRC_IN)
            }
        }

        findViewById<ConstraintLayout>(R.id.priceInfoOutsideEuViewGroup)
            .setOnClickListener {
                // A null country code, or a looked-up name equal to the code ignoring case, opens
                // the general abroad price page.
                if (countryCode == null) {
                    UrlOpenerFactory.opener.openUrl(MyCallConfig.webUrl() + "mobilpriser/i-utlandet", this)
                } else {
                    val countryName: String = I18nUtil.countryNameForCountryCode(countryCode).toLowerCase()
                    if (countryName == countryCode.toLowerCase()) {
                        UrlOpenerFactory.opener.openUrl(MyCallConfig.webUrl() + "mobilpriser/i-utlandet", this)
                    } else {
                        // The replacements apply only to countryName, since the method calls bind
                        // before "+". For example, "new zealand" becomes "call-from-new-zealand",
                        // and each æ, ø or å becomes "--".
                        val urlPath = "mobilpriser/i-utlandet/call-from-" + countryName
                            .replace(" ", "-")
                            .replace("æ", "--")
                            .replace("ø", "--")
                            .replace("å", "--")
                        UrlOpenerFactory.opener.openUrl(MyCallConfig.webUrl() + urlPath, this)
                    }
                }
            }

        // The two price texts follow the same category split as the buy button, with every other
        // category getting the roam-like-home texts.
        if (counterCategory == "GPRS") {
            findViewById<TextView>(R.id.euPriceInfo).text = getString(R.string.detailed_usage_data_1)
            findViewById<TextView>(R.id.priceInfoOutsideEu).text = getString(R.string.detailed_usage_data_2)
        } else if (counterCategory == "MORO") {
            findViewById<TextView>(R.id.euPriceInfo).text = getString(R.string.detailed_usage_international_1)
            findViewById<TextView>(R.id.priceInfoOutsideEu).text = getString(R.string.detailed_usage_internatioanl_2)
        } else {
            findViewById<TextView>(R.id.euPriceInfo).text = getString(R.string.detailed_usage_roam_like_home_info_1)
            findViewById<TextView>(R.id.priceInfoOutsideEu).text = getString(R.string.detailed_usage_roam_like_home_info_3)
        }
    }

    /**
     * The order of checks matters: a soon expiry gives the nine o'clock icon, otherwise under 15
     * days gives six, and anything later gives three.
     */
    private fun counterClockForMinutesLeft(minutesLeft: Int): Int {
        return when {
            TimeUtil.willExpireSoon(minutesLeft) -> {
                R.drawable.ic_time_clock_nine
            }
            TimeUtil.willExpireBefore15Days(minutesLeft) -> {
                R.drawable.ic_time_clock_six
            }
            else -> {
                R.drawable.ic_time_clock_three
            }
        }
    }

    /**
     * The EU text rises first at 0.4, then the price group and discs together at 0.6.
     */
    override fun onResume() {
        super.onResume()
        Animation.animateViewFromBottom(
            findViewById<TextView>(R.id.euPriceInfo),
            0.4
        )
        Animation.animateViewFromBottom(
            findViewById<ConstraintLayout>(R.id.priceInfoOutsideEuViewGroup),
            0.6
        )
        Animation.animateViewFromBottom(
            findViewById<ImageView>(R.id.discs),
            0.6
        )

    }

    private fun configureMessageBubbles(countryCode: String?) {
        countryCode ?: return
        val countryName: String = I18nUtil.countryNameForCountryCode(countryCode)
    }
}
