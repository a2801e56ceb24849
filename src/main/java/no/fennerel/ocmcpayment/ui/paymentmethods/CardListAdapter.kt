/*
 * Turns a CardWrapper into a flat list of row models (headers, cards, add-card rows, footers) and
 * shows each one with a matching view holder. The list is built once in the constructor, with one
 * section when the wrapper's version is 1 and two sections otherwise, so a refresh needs a new
 * adapter. getItemViewType maps each model class to an integer code that onCreateViewHolder uses
 * to pick the layout, and onBindViewHolder then fills the row. Taps on card and add rows go back
 * through CardListAdapterListener.
 */
package no.fennerel.ocmcpayment.ui.paymentmethods

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import no.fennerel.ocmcpayment.R
import no.fennerel.ocmcpayment.paymentservice.Card
import no.fennerel.ocmcpayment.paymentservice.CardWrapper

class CardListAdapter(
    private val cardWrapper: CardWrapper,
    val listener: CardListAdapterListener,
    val context: Context) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Built during construction; cards is a getter with no backing field, so generate can read it
     * even though it is declared below.
     */
    private val presentables: List<CellPresentable> = generate()
    private val cards: List<Card> get() = cardWrapper.cards

    private fun generate(): List<CellPresentable> {
        return if(cardWrapper.version == 1) {
            generateOldVersion()
        } else {
            generateSCA()
        }
    }

    private fun generateOldVersion(): List<CellPresentable> {
        val renderModels = mutableListOf<CellPresentable>()

        val sections = listOf(
            CardSection(
                context.getString(R.string.card_payment_alternatives_title_old).toUpperCase(),
                context.getString(R.string.card_footer_text_old),
                cards)
        )

        // map is used only for its side effects on renderModels. Example: two cards give a header,
        // two card rows, an add row titled card_replace_card and the footer, five rows; no cards
        // give three rows, with card_add_title.
        sections.map {
            it.title?.let {
                renderModels.add(CardHeaderRenderModel(it))
            }

            renderModels.addAll(it.cards.map { CardRenderModel(it) })

            val addTitleRes = if (it.cards.size > 0) {R.string.card_replace_card} else {R.string.card_add_title}

            // In this layout the add row is always flagged recurring.
            renderModels.add(CardAddRenderModel(context.getString(addTitleRes), true))

            it.footer?.let { CardFooterRenderModel(it) }?.let(renderModels::add)
        }

        return renderModels
    }

    private fun generateSCA(): List<CellPresentable> {
        val renderModels = mutableListOf<CellPresentable>()

        // Section 0 holds the non-recurring cards and section 1 the recurring ones.
        val recurringCards = cards.filter { it.isRecurring }
        val nonRecurringCards = cards.filter { !it.isRecurring }

        val sections = listOf(
            CardSection(
                context.getString(R.string.card_payment_alternatives_title).toUpperCase(),
                context.getString(R.string.card_footer_text),
                nonRecurringCards),
            CardSection(
                context.getString(R.string.card_monthly_subscription_card).toUpperCase(),
                context.getString(R.string.card_no_recurring_cards_info),
                recurringCards)
        )


        sections.mapIndexed { index, it ->
            it.title?.let {
                renderModels.add(CardHeaderRenderModel(it))
            }

            renderModels.addAll(it.cards.map { CardRenderModel(it)})

            // Only section 1 can switch to the replace title, and only its add row is flagged
            // recurring. Example: one card of each kind gives header, card, add (card_add_title,
            // not recurring), footer, then header, card, add (card_replace_card, recurring),
            // footer, eight rows.
            val addTitleRes = if (index == 1 && it.cards.size > 0) {R.string.card_replace_card} else {R.string.card_add_title}

            renderModels.add(CardAddRenderModel(context.getString(addTitleRes), index == 1))

            it.footer?.let { CardFooterRenderModel(it) }?.let(renderModels::add)
        }

        return renderModels
    }

    override fun getItemCount(): Int = presentables.size

    /**
     * Codes 0 to 3 must match the branches in onCreateViewHolder; -1 covers any other
     * CellPresentable.
     */
    override fun getItemViewType(position: Int): Int {
        val model = presentables[position]

        return when (model) {
            is CardHeaderRenderModel -> 0
            is CardRenderModel -> 1
            is CardFooterRenderModel -> 2
            is CardAddRenderModel -> 3
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            0 -> {
                CardHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_header_row, parent, false))
            }
            1 -> {
                CardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_row, parent, false),
                    parent.context, listener)
            }
            2 -> {
                CardFooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_footer_row, parent, false))
            }
            else -> {
                // Reached for code 3 and for any other code, including -1, so an unknown model
                // still gets an add-card row.
                CardAddViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_add_row, parent, false), listener)
            }

        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The safe casts leave a holder of the wrong type unbound instead of throwing.
        when (val model = presentables[position]) {
            is CardHeaderRenderModel -> (viewHolder as? CardHeaderViewHolder)?.bind(model)
            is CardRenderModel -> (viewHolder as? CardViewHolder)?.bind(model.card)
            is CardFooterRenderModel -> (viewHolder as? CardFooterViewHolder)?.bind(model)
            is CardAddRenderModel -> (viewHolder as? CardAddViewHolder)?.bind(model)
        }
    }

    class CardViewHolder(view: View, val context: Context, val listener: CardListAdapterListener): RecyclerView.ViewHolder(view) {
        /**
         * Listeners are set again on every bind, so a recycled row acts on the card it now shows.
         */
        fun bind(card: Card) {
            val textView = itemView.findViewById<TextView>(R.id.textView)
            textView.text = card.title

            itemView.findViewById<ImageButton>(R.id.moreButton).setOnClickListener {
                showPopup(it, card, context)
            }

            itemView.setOnClickListener {
                showPopup(itemView.findViewById<ImageButton>(R.id.moreButton), card, context)
            }
        }

        private fun showPopup(view: View, card: Card, context: Context) {
            val popup = PopupMenu(context, view)
            // The popup has a single item, so any item click means remove; returning true marks
            // the click as handled.
            popup.setOnMenuItemClickListener {
                listener.tapDeleteCard(card)
                true
            }
            popup.menu.add(context.getString(R.string.carddetail_remove_card))
            popup.show()
        }
    }

    class CardHeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun bind(header: CardHeaderRenderModel) {
            val textView = itemView.findViewById<TextView>(R.id.textView)
            textView.text = header.title
        }
    }

    class CardFooterViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun bind(footer: CardFooterRenderModel) {
            val textView = itemView.findViewById<TextView>(R.id.textView)
            textView.text = footer.title
        }
    }

    class CardAddViewHolder(view: View, val listener: CardListAdapterListener): RecyclerView.ViewHolder(view) {
        fun bind(renderModel: CardAddRenderModel) {
            val textView = itemView.findViewById<TextView>(R.id.textView)
            textView.text = renderModel.title

            // Passes on the section's recurring flag, so the listener knows which kind of card to
            // add.
            itemView.setOnClickListener {
                listener.tapAddCard(renderModel.isRecurring)
            }
        }
    }
}
