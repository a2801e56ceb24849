/*
 * Claims a type only when its raw type is exactly List or Collection. It wraps the adapter Moshi
 * would otherwise use for that type and peeks at the next token to choose between that adapter and
 * the element adapter. Writing always goes through the wrapped list adapter.
 */
package no.fennerel.ocmc.network.mycall.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Where a list is expected but the backend sends a single object, reads that object as a list of
 * one.
 */
class ObjectAsListJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        val rawType = Types.getRawType(type)
        // Returning null lets Moshi try the next factory, so sets and declared subtypes such as
        // ArrayList keep their usual adapters.
        if (rawType != List::class.java && rawType != Collection::class.java) return null
        val elementType = Types.collectionElementType(type, Collection::class.java)
        val listAdapter: JsonAdapter<Any?> = moshi.nextAdapter(this, type, annotations)
        val elementAdapter: JsonAdapter<Any?> = moshi.adapter(elementType)
        return object : JsonAdapter<Any?>() {
            // peek does not consume the token, so the chosen adapter still reads the whole value;
            // an array goes to the list adapter unchanged.
            override fun fromJson(reader: JsonReader): Any? =
                if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) listOf(elementAdapter.fromJson(reader))
                else listAdapter.fromJson(reader)

            override fun toJson(writer: JsonWriter, value: Any?) = listAdapter.toJson(writer, value)
        }
    }
}
