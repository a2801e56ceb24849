package no.fennerel.ocmcpayment

import android.app.Activity
import android.content.DialogInterface
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.CardTerminal
import backend.PaymentEndpoints
import backend.StubServer
import no.fennerel.ocmcpayment.ui.paymentmethods.CardListActivity
import no.fennerel.ocmcpayment.ui.cardpayment.CardPaymentScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CardListTest : PaymentHost() {

    /** As the profile's card row opens it; gives the list once the stored cards are shown. */
    private fun cardList(): CardListActivity {
        signIn()
        OCMCPayment.startShowCardList(caller, null)
        val intent = shadowOf(caller).nextStartedActivity
        val cards = Robolectric.buildActivity(CardListActivity::class.java, intent).setup().get()
        waitUntil("the cards", cards) { cards.findViewById<RecyclerView>(R.id.cardsRecyclerView).childCount > 0 }
        return cards
    }

    @Test
    fun addsACardThroughTheCardPage() {
        CardTerminal.approve()
        val cards = cardList()
        assertTrue(cards.window.decorView.texts().contains("Mastercard 5678, 11/27"))

        cards.click(cards.getString(R.string.card_add_title))
        val started = shadowOf(cards).nextStartedActivityForResult
        assertEquals(2, started.requestCode)
        val payment = Robolectric.buildActivity(NewPaymentActivity::class.java, started.intent).setup().get()
        waitUntil("the card page", payment) { (payment.screen as? CardPaymentScreen)?.view != null }
        payment.browseTerminal()
        waitUntil("the stored card", payment) { payment.findViewById<android.view.View>(R.id.paymentReminderTextView)?.isShown == true }
        assertTrue(payment.window.decorView.texts().contains(payment.getString(R.string.card_is_stored)))
        payment.findViewById<Button>(R.id.close).performClick()

        shadowOf(cards).receiveResult(started.intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
        waitUntil("the new card in the list", cards) { cards.window.decorView.texts().contains("VISA 4242, 12/28") }
        assertEquals(Activity.RESULT_OK, shadowOf(payment).resultCode)
    }

    @Test
    fun deletesACardTheUserConfirms() {
        val cards = cardList()

        cards.findViewById<ImageButton>(R.id.moreButton).performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        menu.performItemClick(null, 0, 0)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        waitUntil("the card gone") { !cards.window.decorView.texts().contains("Mastercard 5678, 11/27") }
        assertTrue(PaymentEndpoints.cards(StubServer.state, "40000001").isEmpty())
        assertTrue(cards.window.decorView.texts().contains(cards.getString(R.string.card_add_title)))
    }
}
