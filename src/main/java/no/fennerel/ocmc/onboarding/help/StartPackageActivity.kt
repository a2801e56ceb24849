/*
 * Hosts the help navigation graph, with the toolbar serving as the action bar. onCreate inflates
 * the graph, adds default title and showSSNDetails arguments to it, and installs it on the nav
 * host's controller. It then links the action bar to that controller. The close icon and the up
 * button are set directly, and they are set again by a destination listener whenever
 * startPackageScreen becomes current.
 */
package no.fennerel.ocmc.onboarding.help

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavArgument
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import no.fennerel.ocmc.onboarding.R

class StartPackageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_package)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val controller = NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.navHostFragment)!!)
        val inflater = controller.navInflater
        val graph = inflater.inflate(R.navigation.help_navigation)

        // These defaults, "" and false, cover the two keys that StartPackageScreenArgs.fromBundle
        // requires.
        val titleArgument = NavArgument.Builder().setDefaultValue("").build()
        val showSSNDetails = NavArgument.Builder().setDefaultValue(false).build()

        graph.addArgument("title", titleArgument)
        graph.addArgument("showSSNDetails", showSSNDetails)

        // Assigning the graph navigates to its start destination, so the arguments must be added
        // before this line.
        controller.graph = graph

        NavigationUI.setupActionBarWithNavController(this, NavHostFragment.findNavController(supportFragmentManager.findFragmentById(R.id.navHostFragment)!!))
        // A tap on the toolbar's navigation icon calls onBackPressed rather than navigateUp, so
        // the close icon pops the back stack or finishes the activity.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{
            onBackPressed()
        }

        // This listener is added after setupActionBarWithNavController, so on startPackageScreen
        // it runs after NavigationUI's own listener and reapplies the close icon and the up
        // button.
        controller.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.startPackageScreen -> {
                    findViewById<Toolbar>(R.id.toolbar).title = ""
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    supportActionBar?.setDisplayShowHomeEnabled(true)
                    supportActionBar?.setHomeAsUpIndicator(R.drawable.close)
                }
            }
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.close)
    }
}
