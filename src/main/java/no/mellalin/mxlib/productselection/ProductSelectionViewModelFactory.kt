/*
 * Builds the product selection view model from the application and a raw data-type string that is
 * converted with DataType.raw.
 */
package no.mellalin.mxlib.productselection

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import no.mellalin.mxlib.models.DataType

/**
 * Factory for ViewModels
 */
class ProductSelectionViewModelFactory(
        private val mApplication: Application,
        private val dataTypeRaw: String
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so every request returns a ProductSelectionViewModel cast to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        @Suppress("UNCHECKED_CAST")
        return ProductSelectionViewModel(
                application = mApplication,
                dataType = DataType.raw(dataTypeRaw)
        ) as T
    }
}
