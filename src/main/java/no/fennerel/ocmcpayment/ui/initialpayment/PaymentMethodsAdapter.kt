/*
 * Shows payment methods in a RecyclerView with a radio button on each row. While the selected
 * method is a new card, one extra switch row is added after the list. The listener owns the
 * selection: the adapter reads it on every bind and reports taps back through
 * onPaymentMethodSelected. The adapter itself keeps only the checked row and a flag that decides
 * whether the extra row exists. Every selection goes through selectViewHolder, which moves the
 * radio, updates the flag, notifies the listener and then inserts or removes the extra row.
 */
package no.fennerel.ocmcpayment.ui.initialpayment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import no.fennerel.ocmcpayment.R
import no.fennerel.ocmcpayment.models.CardType
import no.fennerel.ocmcpayment.models.PaymentMethod
import no.fennerel.ocmcpayment.models.PaymentMethodType

class PaymentMethodsAdapter(
  private val paymentMethods: List<PaymentMethod>,
  val listener: PaymentMethodListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * This is taken from the parent in onCreateViewHolder and passed into every bind. It stays null
   * until the first view holder is created.
   */
  private var context: Context? = null

  /**
   * This is the last row whose radio was checked, kept so that selecting another row can uncheck
   * it. Recycling can hand this holder to another position, which is why onBindViewHolder also
   * resets radios.
   */
  private var currentSelectedVH: ViewHolder? = null
  /**
   * Seeded once from the listener; afterwards only selectViewHolder updates it.
   */
  private var isNewCardSelected: Boolean = listener.selectedPaymentMethod()?.type == PaymentMethodType.NEW_CARD

  /**
   * For example, three methods with a new card selected give 4 rows: positions 0 to 2 are methods
   * and position 3 is the switch row.
   */
  override fun getItemCount(): Int {
    return paymentMethods.size + if (isNewCardSelected) 1 else 0
  }

  /**
   * Given getItemCount, the only position past the end of the list is the single extra row, which
   * gets view type 1. Every method row gets view type 0.
   */
  override fun getItemViewType(position: Int): Int {

    // The extra row after the payment methods is the expanded "save card" row
    if (paymentMethods.getOrNull(position) == null) {
      return 1
    }

    return 0
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    context = parent.context

    if (viewType == 1) {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.payment_method_row_expanded, parent, false)

      return ExpandedViewHolder(view)
    }

    val view =
      LayoutInflater.from(parent.context).inflate(R.layout.payment_method_row, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val method = paymentMethods.getOrNull(position)

    when (holder) {
      is ExpandedViewHolder -> {
        holder.bind(context, listener.isSaveForLaterForced(),
          onSaveCardChecked = { isChecked ->
            listener.onPaymentMethodSaveForLater(isChecked)
          },
          onInfoTapped = {
            listener.onPaymentMethodSaveForLaterInfoTapped()
          }
        )

        val switchButton = holder.itemView.findViewById<SwitchMaterial>(R.id.switchButton)
        // When saving is forced, the switch shows checked whatever the stored choice is.
        switchButton.isChecked =
          listener.isPaymentMethodSavedForLater() || listener.isSaveForLaterForced()
      }
      is ViewHolder -> {
        if (method != null) {
          // The click lambda captures the position from this bind, so selectViewHolder looks the
          // method up at that index.
          holder.bind(method, context, onClick = {
            selectViewHolder(holder, position)
          })

          // Re-applies the listener's selection on every bind, and clears a recycled row's radio,
          // so the radio state survives view recycling. Matching uses equals.
          if (listener.selectedPaymentMethod() == method) {
            // Selecting during a bind also calls onPaymentMethodSelected again with the same
            // method, and it may insert or remove the extra row.
            selectViewHolder(holder, position)
          } else {
            holder.updateSelection(false)
          }
        }
      }
    }
  }

  private fun selectViewHolder(viewHolder: ViewHolder, position: Int) {
    currentSelectedVH?.updateSelection(false)
    viewHolder.updateSelection(true)
    currentSelectedVH = viewHolder

    val method = paymentMethods.getOrNull(position)
    if (method != null) {
      // The old flag must be read before the update because itemCount depends on it.
      val oldIsNewCardLayoutOpen = isNewCardSelected
      isNewCardSelected = method.type == PaymentMethodType.NEW_CARD

      // The listener is told about the selection before the extra row is inserted or removed.
      listener.onPaymentMethodSelected(method)


      if (!oldIsNewCardLayoutOpen && isNewCardSelected) {
        println("Called")
        // For example, with three methods, itemCount has already grown to 4, so the new row is at
        // position 3.
        notifyItemInserted(itemCount - 1)
      } else if (oldIsNewCardLayoutOpen && !isNewCardSelected) {
        println("Called two")
        // With the flag now false, itemCount has shrunk back to the number of methods, which
        // equals the old position of the extra row (3 for three methods).
        notifyItemRemoved(itemCount)
      }
    }
  }

  /**
   * Binds the save-card row. When saving is forced, the switch is checked and disabled and the
   * info button is shown. Otherwise the info button is hidden, the switch is enabled and each
   * toggle is forwarded.
   */
  class ExpandedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(
      context: Context?,
      forceSaveCard: Boolean,
      onSaveCardChecked: (checked: Boolean) -> Unit,
      onInfoTapped: () -> Unit
    ) {
      itemView.findViewById<TextView>(R.id.textView)
        .text = context?.getString(R.string.store_card_for_later)


      if (forceSaveCard) {
        itemView.findViewById<SwitchMaterial>(R.id.switchButton).isChecked = true
        itemView.findViewById<SwitchMaterial>(R.id.switchButton).isEnabled = false
        itemView.findViewById<TextView>(R.id.storeCardInfoButton).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.storeCardInfoButton).setOnClickListener {
          onInfoTapped()
        }
      } else {
        itemView.findViewById<TextView>(R.id.storeCardInfoButton).visibility = View.GONE
        itemView.findViewById<SwitchMaterial>(R.id.switchButton).isEnabled = true
        itemView.findViewById<SwitchMaterial>(R.id.switchButton)
          .setOnCheckedChangeListener { compoundButton, _ ->
            onSaveCardChecked(compoundButton.isChecked)
          }
      }
    }
  }

  class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * A when expression without an else branch must cover every PaymentMethodType value, so adding
     * a new enum value needs a branch here. A saved card with a null card type, or with a name
     * exactly "VISA", gets the Visa mark; any other card type gets the Mastercard mark.
     */
    private fun imageFromPaymentMethodType(type: PaymentMethodType, cardType: CardType?): Int {
      return when (type) {
        PaymentMethodType.NEW_CARD -> {
          R.drawable.ic_new_card_paymark
        }
        PaymentMethodType.SAVED_CARD -> {
          if (cardType == null) {
            R.drawable.ic_visa_paymark
          } else if (cardType.name == "VISA") {
            R.drawable.ic_visa_paymark
          } else {
            R.drawable.ic_mastercard_paymark
          }

        }
        PaymentMethodType.VIPPS -> {
          R.drawable.ic_vipps_paymark
        }
        PaymentMethodType.BALANCE -> {
          R.drawable.ic_balance
        }
        PaymentMethodType.UNKNOWN -> {
          R.drawable.plus_alt
        }
      }
    }

    /**
     * The title is looked up as a string resource name, and the subtitle is shown as given. The
     * disabled label is hidden on every bind.
     */
    fun bind(paymentMethod: PaymentMethod, context: Context?, onClick: () -> Unit) {
      val src = imageFromPaymentMethodType(
        paymentMethod.type,
        cardType = paymentMethod.cardType
      )
      itemView.findViewById<TextView>(R.id.titleTextView)
        .text = getStringResourceByName(paymentMethod.title, context)
      itemView.findViewById<TextView>(R.id.rightDetailTextView).text = paymentMethod.subtitle

      val image = itemView.findViewById<ImageView>(R.id.iconImageView)
      image.setImageDrawable(
        ContextCompat.getDrawable(context!!, src)
      )

      itemView.findViewById<TextView>(R.id.disabledTextView).visibility = View.GONE

      itemView.setOnClickListener {

        onClick()
      }

      // The radio button handles its own clicks, so it gets the same handler as the row; otherwise
      // tapping the radio would skip selectViewHolder.
      itemView.findViewById<RadioButton>(R.id.payment_selector).setOnClickListener {
        onClick()
      }
    }

    /**
     * This changes only the radio button and does not notify the listener.
     */
    fun updateSelection(isSelected: Boolean) {
      itemView.findViewById<RadioButton>(R.id.payment_selector).isChecked = isSelected
    }

    /**
     * getIdentifier returns 0 when no resource matches, and getString(0) then throws. The catch
     * keeps the raw name in that case, so a title that is not a resource name is shown as is. A
     * null context leaves resId null, and the name is returned unchanged.
     */
    private fun getStringResourceByName(name: String?, context: Context?): String? {
      var name = name
      try {
        val packageName = context?.packageName
        val resId = context?.resources?.getIdentifier(name, "string", packageName)
        if (resId != null) {
          name = context?.getString(resId) ?: name
        }
      } catch (ignored: Exception) {

      }
      return name

    }

  }
}
