/*
 * Shows a full-screen notice whose subtitle is picked again on each resume from the launching
 * intent's isMaintenance extra.
 */
package no.fennerel.ocmc.mycall.appversion

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import no.fennerel.ocmc.mycall.R

class NewVersionActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_version)
    }

    override fun onResume() {
        super.onResume()
        // If the extra is missing it counts as true, so the maintenance text shows unless the
        // caller passes false.
        if (intent.getBooleanExtra("isMaintenance", true)) {
            findViewById<TextView>(R.id.subTitleTextView).text =
                getString(R.string.maintenance_message)

        } else {
            findViewById<TextView>(R.id.subTitleTextView).text =
                getString(R.string.new_version_message)
        }
    }

    /**
     * Back moves the task to the background instead of finishing, so this notice stays on top.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }
}
