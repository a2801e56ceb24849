package no.mellalin.mxlib.dashboard

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.StubServer
import java.time.Duration
import no.fennerel.ocmcpayment.NewPaymentActivity
import no.mellalin.mxlib.AppStartTest
import no.mellalin.mxlib.R
import no.mellalin.mxlib.productselection.ProductSelectionActivity
import no.mellalin.mxlib.purchase.PurchaseActivity
import no.mellalin.mxlib.services.ShoppingCartService
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * What the dashboard area's tests share: a signed-in user on the dashboard, the screens it starts
 * (created as Android would), and finding and clicking views by their text.
 */
@Config(qualifiers = "nb-w360dp-h800dp")
abstract class DashboardHost : AppStartTest() {
    private val screens = mutableListOf<ActivityController<out Activity>>()

    /** The screens a test started end, so their view models leave the event bus. */
    @After
    fun closeScreens() {
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        ShoppingCartService().resetCart()
    }

    /** Creates [type] as Android would, from [intent]. */
    protected fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { screens += it }.setup().get()

    private fun controller(screen: Activity) = screens.first { it.get() === screen }

    /** [screens] go behind another screen: Android stops them until they show again ([back]). */
    protected fun behind(vararg screens: Activity) = screens.forEach { controller(it).pause().stop() }

    protected fun back(screen: Activity) {
        controller(screen).restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The dashboard as the start shows it, once its counters are on screen. */
    protected fun dashboard(): DashboardActivity {
        val dashboard = launch(DashboardActivity::class.java)
        waitUntil { dashboard.texts().any { it.startsWith("KR") } }
        return dashboard
    }

    /** The activity [from] started last, created as Android would. */
    protected fun <T : Activity> started(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return launch(type, intent)
    }

    /** The buy menu, from the dashboard's "buy what you need" button. */
    protected fun buyMenu(dashboard: DashboardActivity): PurchaseActivity {
        dashboard.click(dashboard.getString(R.string.get_what_you_need))
        return started(dashboard, PurchaseActivity::class.java)
    }

    /** The product selection that the buy menu's [entry] opens. */
    protected fun selection(dashboard: DashboardActivity, entry: Int): ProductSelectionActivity {
        val menu = buyMenu(dashboard)
        menu.click(menu.getString(entry))
        return started(menu, ProductSelectionActivity::class.java)
    }

    /** On the payment screen [from] opened: pays with [method] up to the receipt, closes it, and [from] gets its result. */
    protected fun payOnPaymentScreen(from: Activity, method: String) {
        val request = shadowOf(from).nextStartedActivityForResult
        assertEquals(NewPaymentActivity::class.java.name, request.intent.component?.className)
        val payment = launch(NewPaymentActivity::class.java, request.intent)
        waitUntil { payment.findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView)?.childCount ?: 0 > 0 }
        payment.click(method)
        payment.click(payment.getString(R.string.pay_title))
        waitUntil { payment.texts().any { it.startsWith("Ordrenummer") } }
        payment.findViewById<View>(R.id.close).performClick()
        shadowOf(from).receiveResult(request.intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
    }

    /** Adds to the stand-in's catalogue a copy of product [id] for each of [numbers], as [change] makes it. */
    protected fun copiesInTheCatalogue(id: String, numbers: IntRange, change: MutableMap<String, Any?>.(Int) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        val products = StubServer.state.section("catalogue")["products"] as MutableList<MutableMap<String, Any?>>
        val product = products.first { it["PRODUCT_ID"] == id }
        numbers.forEach { n -> products += HashMap(product).apply { change(n) } }
    }

    /** Runs the main looper until [text] is on [screen]. */
    protected fun waitFor(screen: Activity, text: String) = waitUntil { screen.texts().contains(text) }

    /**
     * On the product selection: picks [product] (when the screen lists several), then the duration
     * of [days] days, and adds it to the cart; the screen goes back to the dashboard.
     */
    protected fun addToCart(selection: ProductSelectionActivity, product: String?, days: String) {
        waitUntil { selection.findViewById<View>(R.id.durationModal).texts().isNotEmpty() || product != null && selection.texts().contains(product) }
        product?.let { selection.click(it) }
        waitFor(selection, days)
        selection.click(days)
        selection.click(selection.getString(R.string.add_to_cart_button_text))
        val back = shadowOf(selection).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, back.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, back.flags)
        // the sheet opens after its animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    protected fun Activity.texts(): List<String> = window.decorView.texts()

    protected fun View.texts(): List<String> = when {
        !isShown -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    protected fun View.withText(text: String): View? = when {
        !isShown -> null
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    /** Clicks the view showing [text], or the row around it that takes the click. */
    protected fun Activity.click(text: String) = window.decorView.click(text)

    protected fun View.click(text: String) {
        val view = withText(text) ?: throw AssertionError("No \"$text\" on screen: ${texts()}")
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        // the clock runs on, so what the click animates ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }
}
