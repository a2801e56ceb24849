/*
 * Redeems a voucher code for the signed-in user and turns the server's status into a string
 * resource id for the screen. The service is chosen once, at construction, from the configured
 * brand. redeemVoucher reads the stored user id, posts the request and maps the returned status
 * through descriptionFor. Only the success status gives Resource.Success; every other status, any
 * thrown error and a missing user id give Resource.Failure.
 */
package no.fennerel.ocmc.mycall.voucher

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CancellationException
import no.mellalin.mclib.main.support.Request2
import no.mellalin.mclib.main.support.Resource
import no.fennerel.ocmc.mycall.R
import no.fennerel.ocmc.mycall.support.MyCallService
import no.fennerel.ocmc.mycall.support.VoucherStatusCode
import no.fennerel.ocmc.network.Brand
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.mycall.RetrofitFactory
import no.fennerel.ocmc.network.onecall.OCRetrofitFactory
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.bodyOrThrow

class VoucherViewModel : ViewModel() {
    /**
     * Reading Network.configuration throws IllegalStateException until Network.configure has run,
     * so this view model must not be created before that.
     */
    private val service: MyCallService =
            if (Network.configuration.brand == Brand.MyCall) {
                RetrofitFactory.createService(Network.configuration, false)
            } else {
                OCRetrofitFactory.createService(Network.configuration, false)
            }

    suspend fun redeemVoucher(voucherCode: String): Resource<Int> {
        val userId = NetworkStorage.credentials?.userId
        return if (userId != null) {
            try {
                val request = Request2.Voucher(userId, voucherCode)
                val response = service.redeemVoucher(userId, request).bodyOrThrow()
                // The message is looked up before branching so that both the success result and
                // the InvalidCode error carry one.
                val description = descriptionFor(response.getStatusCode())
                when (response.getStatusCode()) {
                    VoucherStatusCode.success -> Resource.Success(description)
                    else -> throw VoucherError.InvalidCode(description)
                }
            } catch (e: CancellationException) {
                // The screen was left: its coroutine ends here instead of reporting a failure.
                throw e
            } catch (e: Throwable) {
                // This also catches the InvalidCode thrown just above, so a rejected voucher comes
                // back as a Failure rather than escaping to the caller.
                Resource.Failure(e)
            }
        } else {
            // Without stored credentials no request is sent at all.
            Resource.Failure(VoucherError.NoUserId())
        }
    }

    /**
     * The when has no else branch, so it must name every status; a new status value will not
     * compile until it gets a line here.
     */
    @StringRes
    private fun descriptionFor(status: VoucherStatusCode) = when (status) {
        VoucherStatusCode.success -> R.string.activate_success
        VoucherStatusCode.alreadyUsed -> R.string.activate_already_used
        VoucherStatusCode.unknownUser -> R.string.activate_unknown_user
        VoucherStatusCode.invalidVoucher -> R.string.activate_invalid_voucher
        VoucherStatusCode.notUsable -> R.string.activate_not_usable
        VoucherStatusCode.hasNoProducts -> R.string.activate_has_no_products
        VoucherStatusCode.other -> R.string.activate_other
    }
}
