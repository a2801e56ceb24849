/*
 * Shows the remaining balance as formatted money, with buttons for top-up, voucher, product
 * purchase and the web price list. The balance comes from LiveData in BalanceDetailsViewModel,
 * which is observed for the activity's lifetime. Both top-up buttons open ContainerActivity and
 * differ only in the destinationFragment extra they pass. The product button opens
 * PurchaseActivity directly. Each resume replays the slide-up animation on the price-info group
 * and the disc image.
 */
package no.mellalin.mxlib.details

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import no.mellalin.mxlib.R
import no.mellalin.mxlib.StringUtil
import no.mellalin.mxlib.profile.ContainerActivity
import no.mellalin.mxlib.purchase.PurchaseActivity
import no.fennerel.ocmc.mycall.UrlOpenerFactory
import no.fennerel.ocmc.mycall.terms.MyCallConfig

class BalanceDetailsActivity : DetailsActivity() {
    private lateinit var viewModel: BalanceDetailsViewModel
    override val layoutResId: Int
        get() {return R.layout.detail_balance_view}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(BalanceDetailsViewModel::class.java)

        // Null balances are skipped, so the text views keep their layout text until a value
        // arrives.
        viewModel.getBalance().observe(this, Observer { balance ->
            balance ?: return@Observer
            findViewById<TextView>(R.id.counterAmountTextView).text =
                    StringUtil.formatMoneySimple(balance.amountRemaining)

            // The label is the fixed "KR " prefix followed by the localized left-text string.
            findViewById<TextView>(R.id.counterLeftTextView).text =
                    "KR " + getString(R.string.unit_left_text_time)
        })

        findViewById<Button>(R.id.topUpButton).setOnClickListener {
            startFragment("refillBalance")
        }

        findViewById<Button>(R.id.activateTopUpButton).setOnClickListener {
            startFragment("voucher")
        }

        findViewById<Button>(R.id.buyProductsButton).setOnClickListener {
            startActivity(Intent(this, PurchaseActivity::class.java))
        }

        findViewById<ConstraintLayout>(R.id.priceInfoOutsideEuViewGroup)
            .setOnClickListener {
                // Appends "priser/" directly to the web base URL, with no separator added.
                UrlOpenerFactory.opener.openUrl(MyCallConfig.webUrl() + "priser/", this)
            }
    }

    override fun onResume() {
        super.onResume()
        val groupView = findViewById<ConstraintLayout>(R.id.priceInfoOutsideEuViewGroup)
        // Both views share the 0.4 delay, so they rise together, and this repeats on every resume.
        Animation.animateViewFromBottom(groupView, 0.4)
        val img = findViewById<ImageView>(R.id.discs)
        Animation.animateViewFromBottom(img, 0.4)
    }

    /**
     * Wraps the destination name in the "destinationFragment" extra, for example "voucher", before
     * starting ContainerActivity.
     */
    private fun startFragment(destinationFragment:String)
    {
        val containerIntent = Intent(this, ContainerActivity::class.java)
        containerIntent.putExtra("destinationFragment", destinationFragment)
        startActivity(containerIntent)
    }
}
