/*
 * Shows the user's saved payment cards in a RecyclerView and lets the user delete or add them.
 * onCreate sets up the toolbar, layout manager and LoadingView before the first getCards call.
 * Every successful fetch builds a fresh CardListAdapter from the returned data, so the list is
 * refreshed by replacing the adapter. The activity passes itself as the CardListAdapterListener,
 * so row taps come back here. Deletion needs a confirmation dialog before deleteCard runs, and
 * errors from either service call are shown in the errorView.
 */
package no.fennerel.ocmcpayment.ui.paymentmethods

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import no.fennerel.ocmcpayment.OCMCPayment
import no.fennerel.ocmcpayment.R
import no.fennerel.ocmcpayment.network.ResponseResult
import no.fennerel.ocmcpayment.paymentservice.Card
import no.fennerel.ocmcpayment.paymentservice.CardServiceFactory
import no.fennerel.ocmcpayment.util.StatusTexts

class CardListActivity: AppCompatActivity(), CardListAdapterListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_list)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        setupRecyclerView()
        // Starts the loading state before the request; the lambda passed in reruns getCards.
        findViewById<LoadingView>(R.id.errorView).startLoading(ErrorViewStyle.WHITE, { getCards() })
        getCards()
    }

    private fun getCards() {
        val cardService = CardServiceFactory.cardService
        cardService.getCards { response ->
            if (response is ResponseResult.Success) {
                findViewById<LoadingView>(R.id.errorView).complete()
                // Replaces any previous adapter; the activity is passed both as the listener for
                // row taps and as the context used for string lookups.
                findViewById<RecyclerView>(R.id.cardsRecyclerView).adapter = CardListAdapter(response.data, this, this)
            }

            if (response is ResponseResult.Failure) {
                // On failure the adapter is not touched, so an already shown list stays, and the
                // StatusTexts message goes to the same LoadingView.
                findViewById<LoadingView>(R.id.errorView).completeWithError(StatusTexts.textFor(response.error))
            }
        }
    }

    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.cardsRecyclerView).layoutManager = linearLayoutManager
    }


    override fun tapAddCard(isRecurring: Boolean) {
        OCMCPayment.startAddCard(isRecurring, this, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 2 triggers a reload; cancelled results and other
        // request codes leave the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            // card added
            getCards()
        }
    }

    override fun tapDeleteCard(card: Card) {
        // Only the negative button calls deleteCard; the neutral button just dismisses the dialog,
        // so nothing is sent without confirmation.
        MaterialAlertDialogBuilder(this, R.style.DefaultAlertDialog)
            .setTitle(getString(R.string.alert_delete_card_title))
            .setMessage(getString(R.string.alert_delete_card_message))
            .setNeutralButton(getString(R.string.cancel_txt)) { dialog, which ->
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.alert_delete_card_ok))
            { dialogInterface: DialogInterface, i: Int ->
                deleteCard(card)
            }
            .show()
    }

    private fun deleteCard(card: Card) {
        // The progress group covers the request and is hidden on both success and failure; the
        // card is identified by its ticket, and success reloads the whole list instead of removing
        // one row.
        findViewById<Group>(R.id.progressGroup).visibility = View.VISIBLE
        val cardService = CardServiceFactory.cardService
        cardService.deleteCard(card.ticket) { response ->
            if (response is ResponseResult.Success) {
                findViewById<Group>(R.id.progressGroup).visibility = View.GONE
                getCards()
            }

            if (response is ResponseResult.Failure) {
                findViewById<Group>(R.id.progressGroup).visibility = View.GONE
                findViewById<LoadingView>(R.id.errorView).completeWithError(StatusTexts.textFor(response.error))
            }
        }
    }
}
