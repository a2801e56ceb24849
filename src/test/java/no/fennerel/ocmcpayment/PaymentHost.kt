package no.fennerel.ocmcpayment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import backend.StandInTest
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.util.TokenStoreType
import no.fennerel.ocmcpayment.ui.cardpayment.CardPaymentScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * What the payment tests share: a screen of the app's to start from, signing in, waiting for the
 * stand-in's replies, finding views by text, and the browser part of the card page.
 */
@Config(qualifiers = "w360dp-h800dp")
abstract class PaymentHost : StandInTest() {

    /** A plain screen of the app's, as the dashboard or the profile would be. */
    protected val caller: AppCompatActivity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    protected fun signIn(number: String = "40000001", password: String = "sommer2024") {
        runBlocking { Network.auth.loginWithPassword(number, password, TokenStoreType.MEMORY) }
    }

    /** The activity the caller started for result with [requestCode], created as Android would. */
    protected fun <T : Activity> started(type: Class<T>, requestCode: Int): Pair<T, Intent> {
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(requestCode, started.requestCode)
        assertEquals(type.name, started.intent.component?.className)
        return Robolectric.buildActivity(type, started.intent).setup().get() to started.intent
    }

    /** Runs the main looper (and its clock) until [done] holds, as replies arrive from the stand-in. */
    protected fun waitUntil(what: String, screen: Activity? = null, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
        fail("Timed out waiting for $what; on screen: ${screen?.window?.decorView?.texts()}")
    }

    protected fun View.texts(): List<String> = when (this) {
        is TextView -> if (isShown) listOf(text.toString()) else emptyList()
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    protected fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    protected fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    protected fun Activity.click(text: String) {
        val view = window.decorView.withText(text) ?: throw AssertionError("No \"$text\" on screen: ${window.decorView.texts()}")
        // a row's click listener sits on the row around its text
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    /** The user presses back on a screen that finishes with it, and Android destroys the screen. */
    protected fun ActivityController<out Activity>.leave() {
        get().onBackPressed()
        assertTrue(get().isFinishing)
        pause().stop().destroy()
    }

    protected val NewPaymentActivity.screen: Fragment
        get() = supportFragmentManager.findFragmentById(R.id.paymentNavHostFragment)!!.childFragmentManager.fragments.last()

    /**
     * The web view's part on a phone: it posts the card data to the terminal page, and the page's
     * redirect to the app's return address reaches the page's WebViewClient.
     */
    protected fun NewPaymentActivity.browseTerminal() {
        val page = screen as CardPaymentScreen
        val card = page.cardData!!
        val connection = URL(card.url).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { out -> out.write(card.rawData.keys.joinToString("&") { "$it=${card.rawData[it]}" }.toByteArray()) }
        val returnAddress = connection.getHeaderField("Location")
        connection.disconnect()
        val webView = page.requireView().findViewById<WebView>(R.id.webView)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, returnAddress)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
