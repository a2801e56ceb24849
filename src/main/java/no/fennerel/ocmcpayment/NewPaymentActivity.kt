package no.fennerel.ocmcpayment

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI

/**
 * Hosts the payment graph: payment methods, card page, pre-receipt and receipt. What to pay for
 * comes from NewPaymentConfigurator, not from the intent. The toolbar shows each destination's
 * title argument.
 */
class NewPaymentActivity : AppCompatActivity() {

    private val navController: NavController
        get() = NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.paymentNavHostFragment)!!)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_payment)
        setSupportActionBar(findViewById(R.id.toolbar))
        NavigationUI.setupActionBarWithNavController(this, navController)
    }

    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    /**
     * Called once the payment methods are shown.
     */
    fun updateTitle() {
        supportActionBar?.title = getString(R.string.choose_payment_method)
    }
}
