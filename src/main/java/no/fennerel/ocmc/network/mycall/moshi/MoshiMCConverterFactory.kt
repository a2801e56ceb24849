package no.fennerel.ocmc.network.mycall.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.Moshi
import java.lang.reflect.Type
import no.fennerel.ocmc.network.models.ErrorBody
import no.fennerel.ocmc.network.models.ErrorBodyAlt1
import no.fennerel.ocmc.network.models.ErrorBodyAlt2
import no.fennerel.ocmc.network.models.ErrorResponse
import no.fennerel.ocmc.network.util.ResponseException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Moshi JSON converter for Retrofit. A successful reply whose body does not have the expected shape
 * (the backend answers some refusals with 200) throws ResponseException.CannotParse, carrying the
 * body read as one of the error shapes when it is one.
 */
class MoshiMCConverterFactory private constructor(
    private val moshi: Moshi,
    private val lenient: Boolean
) : Converter.Factory() {

    companion object {
        fun create(moshi: Moshi): MoshiMCConverterFactory = MoshiMCConverterFactory(moshi, false)
    }

    fun asLenient(): MoshiMCConverterFactory = MoshiMCConverterFactory(moshi, true)

    private fun <T> adapter(type: Type): JsonAdapter<T> {
        val adapter: JsonAdapter<T> = moshi.adapter(type)
        return if (lenient) adapter.lenient() else adapter
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val adapter = adapter<Any>(type)
        return Converter<ResponseBody, Any> { body ->
            val raw = body.use { it.string() }
            try {
                adapter.fromJson(raw)
            } catch (e: JsonDataException) {
                throw ResponseException.CannotParse(ErrorResponse(errorBody(raw), raw, e))
            } catch (e: JsonEncodingException) {
                throw ResponseException.CannotParse(ErrorResponse(errorBody(raw), raw, e))
            }
        }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        val adapter = adapter<Any>(type)
        return Converter<Any, RequestBody> { value ->
            val buffer = Buffer()
            adapter.toJson(buffer, value)
            buffer.readByteArray().toRequestBody("application/json; charset=UTF-8".toMediaType())
        }
    }

    /**
     * The first error shape that finds a field in the body; a body that has none of them reads as
     * an ErrorBodyAlt1 with every field null, and one that is no JSON object as null.
     */
    private fun errorBody(raw: String): ErrorBody? {
        val first: ErrorBody? = tryParse(raw, ErrorBodyAlt1::class.java)
        if (first != null && !first.isAllFieldsNull) return first
        val second: ErrorBody? = tryParse(raw, ErrorBodyAlt2::class.java)
        if (second != null && !second.isAllFieldsNull) return second
        return first ?: second
    }

    private fun <T> tryParse(raw: String, type: Class<T>): T? = try {
        adapter<T>(type).fromJson(raw)
    } catch (e: Exception) {
        null
    }
}
