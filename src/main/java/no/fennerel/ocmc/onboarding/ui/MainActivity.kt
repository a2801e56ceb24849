/*
 * Hosts the onboarding navigation graph, wires the toolbar to the nav controller and picks the
 * start destination from launch extras. A destination listener sets the help link visibility and
 * toolbar title for each screen. The help link opens a SIM-specific or a general help modal
 * depending on the current destination. Launch extras for phone number, promo code and offer
 * errors are copied into the InputViewModel. Through ProgressIndicatorShowable it shows or hides
 * the progress bar.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavArgument
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI

import java.util.HashMap

import no.fennerel.ocmc.onboarding.PhoneNumber
import no.fennerel.ocmc.onboarding.R
import no.fennerel.ocmc.onboarding.help.ModalBuilder

class MainActivity : AppCompatActivity(), ProgressIndicatorShowable {

    // region Protected Properties

    protected lateinit var viewModel: InputViewModel

    // endregion

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        NavigationUI.setupActionBarWithNavController(this,
            NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.navHostFragment)!!))
        // A missing extra reads as false, so the graph's default start destination stays unless a
        // flag is set; isPromo wins when both are true.
        val loginDirectly = intent?.extras?.getBoolean("loginDirectly") == true
        val isPromo = intent?.extras?.getBoolean("isPromo") == true
        val navController = NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.navHostFragment)!!)
        if (isPromo) {
            val graph = navController.graph
            graph.startDestination = R.id.promoScreen
            // The promo start destination gets an isRequired argument defaulting to true.
            val argument = NavArgument.Builder().setDefaultValue(true).build()

            graph.addArgument("isRequired", argument)
            // Assigning the graph back is what applies the changed start destination and argument.
            navController.graph = graph

        } else if (loginDirectly) {
            val graph = navController.graph
            graph.startDestination = R.id.sign_in_method_screen_destination
            navController.graph = graph
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when(destination.id) {
                R.id.sim_number_screen_destination -> {
                    findViewById<TextView>(R.id.helpLink).visibility = View.VISIBLE
                    findViewById<Toolbar>(R.id.toolbar).title = ""
                }
                R.id.register_screen_destination -> {
                    findViewById<TextView>(R.id.helpLink).visibility = View.VISIBLE
                    findViewById<Toolbar>(R.id.toolbar).title = ""
                    // Only the register screen sets the close icon here; other destinations keep
                    // whatever up indicator is currently shown.
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    supportActionBar?.setDisplayShowHomeEnabled(true)
                    supportActionBar?.setHomeAsUpIndicator(R.drawable.close)
                }
                R.id.input_verification_screen_destination -> {
                    findViewById<TextView>(R.id.helpLink).visibility = View.GONE
                    findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.confirm_fields_title)
                }
                else -> {
                    findViewById<TextView>(R.id.helpLink).visibility = View.GONE
                    findViewById<Toolbar>(R.id.toolbar).title = ""
                }
            }
        }

        findViewById<TextView>(R.id.helpLink).setOnClickListener {
            val destination = navController.currentDestination
            // currentDestination can be null before any destination is set; the general help modal
            // is then shown.
            if (destination != null && destination.id == R.id.sim_number_screen_destination) {
                ModalBuilder.showSIMHelpModal(this)
            } else {
                ModalBuilder.showHelpModal(this)
            }
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.close)
        // ViewModelProviders scopes the InputViewModel to this activity, so it outlives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(InputViewModel::class.java)
        intent?.extras?.getString("phoneNumber")?.let {
            viewModel.user.phoneNumber = PhoneNumber(it)
        }
        intent?.extras?.getString("promoCode")?.let {
            viewModel.user.promoCode = it
        }
        // The offerErrors bundle is flattened into a String-to-String map, one entry per key, each
        // read with getString.
        intent?.extras?.getBundle("offerErrors")?.let { incomingOfferErrors ->
            val offerErrors = HashMap<String, String>()
            incomingOfferErrors.keySet().forEach {
                offerErrors[it] = incomingOfferErrors.getString(it)
            }
            viewModel.offerErrors = offerErrors
        }
    }

    // endregion

    // region ProgressIndicatorShowable

    override fun showProgressIndicator(shouldShow: Boolean) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        findViewById<ProgressBar>(R.id.progressBar).visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    // endregion
}
