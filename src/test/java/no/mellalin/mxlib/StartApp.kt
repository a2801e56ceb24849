package no.mellalin.mxlib

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.StubServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The start command (see README): starts the stand-in server, points the base-URL setting at it,
 * then lets Robolectric start the app as Android would: the manifest's Application, then the
 * manifest's launcher activity. It prints the texts on screen and saves a screenshot under target/.
 * Run it with `mvn -B test -Dtest=StartApp`; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "nb-w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val server = StubServer.start()
        System.setProperty("mx.baseURL", server)
        println("Stand-in backend: $server")

        // First access creates the manifest's Application (MyCallApplication)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().visible().get()

        // the splash, the remote-config fetch (offline: its defaults) and the version check
        val looper = shadowOf(Looper.getMainLooper())
        repeat(40) {
            looper.idleFor(Duration.ofMillis(100))
            Thread.sleep(25)
        }

        println("Application: ${app.javaClass.name}; launcher: ${launcher.name}; on screen: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  $it") }

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() && view.alpha > 0f })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
