/*
 * Hosts the promo navigation. onCreate sets the layout and toolbar, inflates the promo graph into
 * the NavHostFragment's controller, ties the action bar to navigation and sends toolbar navigation
 * taps to onBackPressed.
 */
package no.mellalin.mxlib.promo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import no.mellalin.mxlib.R

class PromoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promo)
        setSupportActionBar(findViewById(R.id.toolbar))

        val navController = NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.navHostMain)!!)
        val inflater = navController.navInflater
        val navGraph = inflater.inflate(R.navigation.nav_graph_promo)
        navController.graph = navGraph


        // This looks up the controller again from the same navHostMain fragment, so both
        // references act on one controller.
        NavigationUI.setupActionBarWithNavController(this, NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.navHostMain)!!))

        // Toolbar navigation taps go through onBackPressed, so they pop the back stack like the
        // system Back button instead of calling navigateUp.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // Only purchaseListHistoryScreen changes the action bar here. Other destinations keep
        // whatever the NavigationUI setup applied.
        val listener = NavController.OnDestinationChangedListener { _: NavController, destination: NavDestination, _: Bundle? ->
            when (destination.id) {
                R.id.purchaseListHistoryScreen -> {
                    val showBackButtonOnThisScreen = true
                    supportActionBar?.setDisplayHomeAsUpEnabled(showBackButtonOnThisScreen)
                    supportActionBar?.setDisplayShowHomeEnabled(showBackButtonOnThisScreen)
                }
            }
        }
        navController.addOnDestinationChangedListener(listener)

        // These run after the navigation setup, so the first screen shows the Up arrow. Later
        // destination changes may reset it.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }


}
