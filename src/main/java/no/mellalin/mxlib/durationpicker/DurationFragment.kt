/*
 * Shows the durations for the selected product as a row of cards and enables the add-to-cart
 * button once one is chosen. onViewCreated takes the activity-scoped ProductSelectionViewModel,
 * then runs setupView, setupRecyclerView and bindViewModel in that order. Each list emitted by
 * durationViewModelsForSelectedProduct gets a new DurationAdapter. That adapter's clicks report
 * the position to the view model and enable the button. onAddToCart and updateInsets are public
 * hooks, and updateInsets needs the view to exist.
 */
package no.mellalin.mxlib.durationpicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import no.mellalin.mxlib.R
import no.mellalin.mxlib.modals.MixitModalBuilder
import no.mellalin.mxlib.productselection.DurationViewHolderViewModel
import no.mellalin.mxlib.productselection.ProductSelectionViewModel
import no.fennerel.ocmc.common.UIUtil

class DurationFragment : Fragment() {
    private lateinit var viewAdapter: DurationAdapter
    private lateinit var viewModel: ProductSelectionViewModel
    private lateinit var layoutManager: GridLayoutManager

    var onAddToCart: (() -> Unit)? = null

    companion object {
        fun newInstance(): DurationFragment {
            return DurationFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_duration_modal, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to the activity, so this fragment shares the instance with
        // other users of the same activity. It must be set before the setup calls below, since
        // setupView reads isEditing.
        viewModel =
            ViewModelProviders.of(activity!!)
                .get(ProductSelectionViewModel::class.java)

        setupView()
        setupRecyclerView()
        bindViewModel()
    }

    private fun setupView() {
        val ctaButtonTextId = if (viewModel.isEditing()) {
            R.string.add_to_cart_button_text_editmode
        } else {
            R.string.add_to_cart_button_text
        }
        requireView().findViewById<Button>(R.id.addButton).text = context?.getString(ctaButtonTextId)

        // The button starts disabled. Each press disables it again before invoking onAddToCart, so
        // repeated taps fire once until a selection enables it again.
        requireView().findViewById<Button>(R.id.addButton).isEnabled = false
        requireView().findViewById<Button>(R.id.addButton).setOnClickListener {
            requireView().findViewById<Button>(R.id.addButton).isEnabled = false
            onAddToCart?.invoke()
        }
        requireView().findViewById<ImageButton>(R.id.infoImageButton).setOnClickListener {
            MixitModalBuilder.showValidityInfoModal(activity!!)
        }
    }

    /**
     * Places the bottom guideline 24dp plus the bottom system inset from the bottom edge; a 48px
     * inset moves it 48px higher than no inset would.
     */
    fun updateInsets(insets: WindowInsetsCompat) {
        requireView().findViewById<Guideline>(R.id.bottomGuideline)
            .setGuidelineEnd(UIUtil.dpToPx(context!!, 24F) + insets.systemWindowInsetBottom)

    }

    private fun setupRecyclerView() {
        // One span in horizontal orientation puts all cards in a single row, and the divider below
        // takes the same orientation.
        layoutManager = NoScrollGridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.durationsRecyclerView).apply {
            layoutManager = this@DurationFragment.layoutManager
        }
        val dividerItemDecoration = DividerItemDecoration(
            requireView().findViewById<RecyclerView>(R.id.durationsRecyclerView).context,
            layoutManager.orientation
        )
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(context!!, R.drawable.duration_divider)!!
        )
        requireView().findViewById<RecyclerView>(R.id.durationsRecyclerView)
            .addItemDecoration(dividerItemDecoration)
    }

    private fun bindViewModel() {
        // The list is observed with the view's lifecycle, so updates stop when the view is
        // destroyed. Each emission replaces the adapter.
        viewModel.durationViewModelsForSelectedProduct.observe(viewLifecycleOwner, {
            configureRecyclerView(it)

            if (viewModel.selectedDurationIndex !== null) {
                showAddToCartControls()
            }
        })
    }

    private fun configureRecyclerView(viewModels: List<DurationViewHolderViewModel>?) {
        // A null list leaves the current adapter in place.
        if (viewModels === null) return

        viewAdapter = DurationAdapter(viewModels)

        // The tapped root's layout position goes to the view model. The holder at that position is
        // then recorded on the adapter; it may be null if it is not laid out.
        viewAdapter.onItemClick = {
            val position =
                requireView().findViewById<RecyclerView>(R.id.durationsRecyclerView)
                    .getChildLayoutPosition(it)
            this.viewModel.selectDurationAtPosition(position)

            val holder =
                requireView().findViewById<RecyclerView>(R.id.durationsRecyclerView)
                    .findViewHolderForAdapterPosition(position)
            viewAdapter.selectViewHolder(holder)
            showAddToCartControls()
        }

        requireView().findViewById<RecyclerView>(R.id.durationsRecyclerView).adapter = viewAdapter
    }

    private fun showAddToCartControls() {
        requireView().findViewById<Button>(R.id.addButton).isEnabled = true
    }
}
