/*
 * Shows the voucher success screen: a title and message from the launching intent's extras, a
 * check animation, and a close button that finishes it. RESULT_OK is set before anything else, so
 * the caller sees OK however the activity ends.
 */
package no.fennerel.ocmc.mycall.voucher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView

import no.fennerel.ocmc.mycall.R
import no.fennerel.ocmc.mycall.applyFullscreenNavigation

class VoucherSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(Activity.RESULT_OK, Intent())
        configureUI()
        findViewById<Button>(R.id.close).setOnClickListener {
            this@VoucherSuccessActivity.finish()
        }
        // Plays only the first half of the animation, progress 0 to 0.5.
        findViewById<LottieAnimationView>(R.id.checkAnimationView).setMinAndMaxProgress(0.0f, 0.5f)
        findViewById<LottieAnimationView>(R.id.checkAnimationView).playAnimation()
        window.decorView.applyFullscreenNavigation()
    }

    private fun configureUI() {
        intent?.extras?.let {
            // Both extras are required; if either is missing, configureUI returns and neither text
            // view is changed.
            val title = it.getString("receiptTitle") ?: return
            val message = it.getString("productSubtitle") ?: return

            findViewById<TextView>(R.id.paymentCompletedTextView).text = title
            findViewById<TextView>(R.id.paymentReminderTextView).text = message
        }
    }

    override fun setLayout() {
        setContentView(R.layout.activity_voucher_success)
    }
}
