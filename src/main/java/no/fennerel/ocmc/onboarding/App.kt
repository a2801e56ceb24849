/*
 * Application subclass whose onCreate only calls the superclass, adding no startup work.
 */
package no.fennerel.ocmc.onboarding

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
