package no.mellalin.mxlib

import org.junit.Assume.assumeTrue

private val objectBoxServed = System.getProperty("os.arch") in setOf("amd64", "x86_64")

/** Skips a test that needs the object store where ObjectBox's JVM native library can't load. */
fun assumeObjectBox() = assumeTrue("ObjectBox's JVM native library is served for x86_64 Linux only", objectBoxServed)

/**
 * The manifest's Application as the test host runs it (robolectric.properties): the same start, but on a machine
 * where ObjectBox's JVM native library is not served (it is for x86_64 Linux only), the store stays closed instead
 * of failing every test, and the tests that need it skip through assumeObjectBox().
 */
class TestMyCallApplication : MyCallApplication() {
    override fun onCreate() {
        try {
            super.onCreate()
        } catch (e: LinkageError) {
            if (objectBoxServed) throw e
        }
    }
}
