package no.mellalin.mxlib

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.junit.Assume.assumeTrue

private val objectBoxServed = System.getProperty("os.arch") in setOf("amd64", "x86_64")

/** Skips a test that needs the object store where ObjectBox's JVM native library can't load. */
fun assumeObjectBox() = assumeTrue("ObjectBox's JVM native library is served for x86_64 Linux only", objectBoxServed)

/**
 * The manifest's Application as the test host runs it (robolectric.properties): the same start, but on a machine
 * where ObjectBox's JVM native library is not served (it is for x86_64 Linux only), the store stays closed instead
 * of failing every test, and the tests that need it skip through assumeObjectBox(). The manifest's content providers are
 * created first, as Android creates them.
 */
class TestMyCallApplication : MyCallApplication() {
    override fun onCreate() {
        // As Android does before the Application's onCreate (Robolectric does not): the manifest's content providers
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            (Class.forName(it.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(this, it)
        }
        try {
            super.onCreate()
        } catch (e: LinkageError) {
            if (objectBoxServed) throw e
        }
    }
}
