/*
 * Looks up a product's component list in the Firebase Remote Config key original_components, which
 * holds a JSON list of keyed wrappers. Descriptions become keys by replacing spaces with hyphens
 * and lowercasing, so "Data 5 GB" maps to data-5-gb.
 */
package no.mellalin.mxlib.utils

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.GsonBuilder

object ProductComponentService {

    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    fun getOriginalComponent(productDesc: String, productDescInternal: String): List<Component>? {
        val descriptionKey = productDesc.replace(" ", "-").toLowerCase()
        val internalDescriptionKey = productDescInternal.replace(" ", "-").toLowerCase()
        val key = "original_components"
        val wrappers = parse(remoteConfig.getString(key))
        // The internal description key is tried first, and the first matching wrapper with
        // non-null components wins; if neither key gives components, the result is null.
        listOf(internalDescriptionKey, descriptionKey).forEach {
            getRemoteConfigComponentBy(wrappers, it)?.components?.let { components ->
                return components
            }
        }
        return null
    }

    private fun getRemoteConfigComponentBy(wrappers: List<ComponentWrapper>, productKey: String): ComponentWrapper? {
        wrappers.forEach {
            if (it.key == productKey) {
                return it
            }
        }
        return null
    }

    private fun parse(rawString: String): List<ComponentWrapper> {
        // Any exception while parsing, such as malformed JSON, yields an empty list, so lookups
        // then return null.
        return runCatching {
            val gson = GsonBuilder().create()
            val components: List<ComponentWrapper> = gson.fromJson(
                rawString,
                object : com.google.gson.reflect.TypeToken<List<ComponentWrapper>>() { }
                    .type
            )
            return components
        }.getOrElse {
            emptyList()
        }
    }

    class ComponentWrapper(
        val key: String,
        val components: List<Component>
    )

    class Component(
        val counterType: String,
        val counterAmount: String?,
        val isUnlimited: String?
    )
}
