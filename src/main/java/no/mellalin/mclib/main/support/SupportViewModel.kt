/*
 * Loads support pages and topics from a repository into LiveData, and maps a chosen topic back to
 * its page.
 */
package no.mellalin.mclib.main.support

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import no.fennerel.ocmc.mycall.support.FAQTopic
import no.fennerel.ocmc.mycall.support.SupportRepository
import no.fennerel.ocmc.mycall.support.SupportResult
import no.fennerel.ocmc.mycall.terms.Page

class SupportViewModel(val isMixit: Boolean) : ViewModel() {

    private val repo: SupportRepository =  SupportRepository()
    val supportData: MutableLiveData<Resource<SupportResult>> = MutableLiveData()

    fun fetchPages() {
        // viewModelScope runs on the main thread, so value can be set directly, and the load is
        // cancelled when the model is cleared.
        viewModelScope.launch {
            supportData.value = repo.fetchPagesAndTopics(isMixit)
        }
    }

    fun pageForTopic(result: SupportResult, position: Int): Page? {
        // Drops the url's first character, so "/faq" matches a page whose realURL is "faq"; it
        // throws if position is out of range, the topic is not an FAQTopic or the url is empty.
        val topicUrl = (result.topics[position] as FAQTopic).url.substring(1)
        return result.categories.firstOrNull {
            it.realURL == topicUrl
        }
    }

}
