/*
 * Hosts the purchase history navigation graph and sets up the toolbar as the action bar. The graph
 * is inflated in code rather than attached by the layout, so that a "title" argument can be added
 * before the controller receives it. The up arrow is then tied to the controller, and toolbar
 * navigation clicks are turned into back presses.
 */
package no.mellalin.mxlib.purchasehistory

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavArgument
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI

import no.mellalin.mxlib.R

class PurchaseHistoryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_history)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val navController =
            NavHostFragment.findNavController(
                supportFragmentManager.findFragmentById(R.id.navHostMain)!!
            )
        // The argument must be added before assigning the graph, because assigning it navigates to
        // the start destination.
        navController.navInflater.inflate(R.navigation.nav_graph_purchase_history).also {
            val title = getString(R.string.purchase_history_row_title)
            it.addArgument("title", NavArgument.Builder().setDefaultValue(title).build())
            navController.graph = it
        }
        NavigationUI.setupActionBarWithNavController(
            this, NavHostFragment.findNavController(
                supportFragmentManager.findFragmentById(R.id.navHostMain)!!
            )
        )
        // The toolbar's navigation icon now acts as a plain back press rather than the action
        // bar's home item.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // NavigationUI hides the up arrow on top-level destinations; this turns it back on for the
        // list screen so the back-press handler stays reachable there.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.purchaseListHistoryScreen)  {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setDisplayShowHomeEnabled(true)
            }
        }

        // This is set again after the listeners are wired, so the arrow shows for whichever
        // destination is current at start.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }
}
