/*
 * Lets the user pick a top-up product and a duration, then add it to the cart. onCreate builds the
 * view model from the "type" extra and binds its LiveData; the products observer shows either the
 * single-product view, which selects index 0 and opens the picker at once, or the list, whose taps
 * return through Callback.selectProductAtPosition. Each showDurationPicker call puts a new
 * DurationFragment into durationModal and keeps it in the fragment field, which the insets
 * listener also reads. The fragment's onAddToCart may ask for confirmation first, then addToCart
 * adds the product, returns to the dashboard and posts a cart event.
 */
package no.mellalin.mxlib.productselection

import android.content.Intent
import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import no.mellalin.mxlib.Events
import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.DashboardActivity
import no.mellalin.mxlib.dashboard.applyLightNavigationBarIfNeeded
import no.mellalin.mxlib.dashboard.handleErrorForLogout
import no.mellalin.mxlib.durationpicker.DurationFragment
import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.LoadingView
import org.greenrobot.eventbus.EventBus

class ProductSelectionActivity : AppCompatActivity(),
        ProductSelectionMultipleView.Callback {

    private lateinit var viewModel: ProductSelectionViewModel
    /**
     * The DurationFragment currently in durationModal, or null before the picker is first shown;
     * only its null state decides whether the slide-in is animated.
     */
    var fragment: DurationFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_selection)

        findViewById<Toolbar>(R.id.toolbar).title = ""

        // When the "type" extra is missing, the factory argument is null rather than a
        // ProductSelectionViewModelFactory.
        viewModel = ViewModelProviders.of(
                this,
                intent.getStringExtra("type")?.let { ProductSelectionViewModelFactory(application, it) }
        ).get(ProductSelectionViewModel::class.java)

        // The trailing lambda runs fetchTopupProducts again; the first fetch happens at the end of
        // bindViewModel.
        findViewById<LoadingView>(R.id.loadingErrorView).startLoading(getString(R.string.loading_txt), ErrorViewStyle.BLUE) {
            viewModel.fetchTopupProducts()
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        bindViewModel()

        // These flags let the modal lay out under the system bars, and the insets listener below
        // passes those insets on to the picker fragment.
        findViewById<FrameLayout>(R.id.durationModal).systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // Insets are passed back unconsumed; while no picker exists the safe call skips the
        // fragment.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<ConstraintLayout>(R.id.productSelectionLayout)) { _: View?, insets: WindowInsetsCompat ->

            fragment?.updateInsets(insets)

            insets
        }
    }

    private fun bindViewModel() {

        findViewById<ProductSelectionMultipleView>(R.id.productMultipleView).callback = this

        viewModel.topupProducts.observe(this) { products ->

            findViewById<Toolbar>(R.id.toolbar).title = viewModel.shortTitleDisplayString

            findViewById<LoadingView>(R.id.loadingErrorView).complete()

            // Exactly one of the single and multiple views is visible, both chosen by
            // hasOnlyOneProduct.
            findViewById<ProductSelectionSingleView>(R.id.productSingleView).visibility = if (viewModel.hasOnlyOneProduct) View.VISIBLE else View.GONE

            findViewById<ProductSelectionMultipleView>(R.id.productMultipleView).visibility = if (viewModel.hasOnlyOneProduct) View.GONE else View.VISIBLE

            if (viewModel.hasOnlyOneProduct) {

                // The single view is configured and the picker opened only after the sole product
                // is selected.
                viewModel.selectProductAtPositionKeepDurationIndex(0)

                findViewById<ProductSelectionSingleView>(R.id.productSingleView).configure(
                        title = viewModel.singleViewTitle,
                        subtitle = viewModel.singleViewSubtitle,
                        originalAmountTitle = viewModel.singleViewOriginalTitle
                )

                showDurationPicker()

            } else {

                // A null list only stops the multiple-product branch, after the loading view has
                // already been completed.
                if (products == null) return@observe

                findViewById<ProductSelectionMultipleView>(R.id.productMultipleView).configure(products)

                // Here the picker opens with no tap from the user.
                if (viewModel.isEditing()) {

                    showDurationPicker()
                }
            }
        }

        viewModel.errorException.observe(this) { exception ->

            handleErrorForLogout(exception)

            findViewById<LoadingView>(R.id.loadingErrorView).completeWithError(PrettyError.prettyShortErrorNewMessageFor(exception))
        }

        // The fetch runs only after both observers are registered.
        viewModel.fetchTopupProducts()
    }

    private fun addToCart() {

        // Add the product to the cart
        viewModel.addProductToCart()

        // Return to the dashboard

        Intent(this, DashboardActivity::class.java).also {
            // CLEAR_TOP with SINGLE_TOP reuses a dashboard already in the task and removes the
            // activities above it, including this one.
            it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(it)
        }

        // Notify that the shopping cart was updated

        EventBus.getDefault().post(Events.ShoppingCartUpdated())
    }

    /**
     * shouldAddFragment is read before fragment is replaced, so only the first call animates the
     * modal.
     */
    private fun showDurationPicker() {

        val shouldAddFragment = fragment == null

        applyLightNavigationBarIfNeeded()

        fragment = DurationFragment.newInstance().apply {

            onAddToCart = {

                // Cancelling the alert, by its negative button, back or a tap outside, re-enables
                // the fragment's add button so the user can try again.
                if (viewModel.shouldShowAddAlert) {

                    // Only the positive button adds to the cart; the other two paths re-enable the
                    // fragment's add button.
                    MaterialAlertDialogBuilder(this@ProductSelectionActivity, R.style.DefaultAlertDialog)
                            .setTitle(R.string.alert_buy_again_title)
                            .setMessage(viewModel.alertMessageDisplayString)
                            .setPositiveButton(R.string.alert_buy_again_action) { dialog, _ ->

                                addToCart()

                            }
                            .setNegativeButton(android.R.string.no) { dialog, _ ->

                                fragment?.view?.findViewById<Button>(R.id.addButton)?.isEnabled =
                                        true

                            }
                            .setOnCancelListener {

                                fragment?.view?.findViewById<Button>(R.id.addButton)?.isEnabled =
                                        true

                            }
                            .show()

                } else addToCart()
            }
        }

        // commitNow attaches the fragment at once, so its view exists before the layout change
        // below.
        supportFragmentManager.beginTransaction()
                .replace(R.id.durationModal, fragment!!)
                .commitNow()

        // Clearing the modal's top constraint and pinning its bottom to the parent's bottom moves
        // it into view.
        val set = ConstraintSet().apply {
            clone(findViewById<ConstraintLayout>(R.id.productSelectionLayout))
            clear(R.id.durationModal, ConstraintSet.TOP)
            connect(R.id.durationModal, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        }

        val transition = AutoTransition().apply {
            duration = 150L
        }

        if (shouldAddFragment) TransitionManager.beginDelayedTransition(findViewById(R.id.productSelectionLayout), transition)

        set.applyTo(findViewById(R.id.productSelectionLayout))

        if (!viewModel.hasProductDiscount) {
        }
    }

    /**
     * Up navigation acts exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Selected 2 and tap 2 does nothing; tap 1 selects it and puts a new picker in place; with
     * nothing selected any tap goes through.
     */
    override fun selectProductAtPosition(position: Int) {

        // Select product at position and show DurationPicker

        if (viewModel.selectedProductIndex == null || viewModel.selectedProductIndex != position) {

            viewModel.selectProductAtPosition(position)

            showDurationPicker()
        }
    }
}
