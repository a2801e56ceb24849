package no.mellalin.mxlib

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.FirebaseApp
import no.mellalin.mxlib.config.Config
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.NetworkConfiguration

open class MyCallApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // The default Firebase app from the google_* string resources (on a phone its init provider
        // has already made it, and this returns that one).
        FirebaseApp.initializeApp(this)
        // Forces the light theme whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        configureNetwork()

        // getContext() returns null until this line has run.
        context = applicationContext

        // Runs after the network is configured, so the order of setup is network first, then
        // storage.
        ObjectBox.build(this)
    }

    private fun configureNetwork() {
        val config = NetworkConfiguration.myCall(Config.baseURL,
            Config.clientId,
            null,
            "MX",
            BuildConfig.VERSION_NAME,
            this)
        Network.configure(config)
    }

    companion object {

        private var context: Context? = null

        fun getContext(): Context? {
            return context
        }
    }
}
