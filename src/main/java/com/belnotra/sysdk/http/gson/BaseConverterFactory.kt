package com.belnotra.sysdk.http.gson

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.http.exception.CodeErrorException
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Gson converter for the SDK API. Every response is a BaseResp object; one whose status is not
 * [successCode] is turned into a [CodeErrorException] (status, msg), which reaches the caller as
 * an ApiException with that code and message. Request bodies are form fields, so no request
 * body converter is provided.
 */
open class BaseConverterFactory protected constructor(private val successCode: String) : Converter.Factory() {

    private val gson = Gson()

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // Every return type goes through this converter, so each API type must be a JSON object
        // with a status field.
        return ResponseConverter(gson.getAdapter(TypeToken.get(type)))
    }

    private inner class ResponseConverter<T>(private val adapter: TypeAdapter<T>) :
        Converter<ResponseBody, T> {

        override fun convert(value: ResponseBody): T {
            // use closes the body even when a check below throws.
            val json = value.use { it.string() }
            val tree = gson.fromJson(json, JsonElement::class.java)
            // An empty body parses to null and is rejected here.
            if (tree == null || !tree.isJsonObject) {
                throw JsonParseException("response is not a JSON object")
            }
            val obj = tree.asJsonObject
            val status = obj.get("status")
            if (status == null || !status.isJsonPrimitive) {
                throw JsonParseException("response has no status")
            }
            // A number or a string both become a string, so 1 and "1" compare as equal.
            val code = status.asString
            if (code != successCode) {
                // A missing or non-primitive msg gives an empty message.
                val msg = obj.get("msg")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                throw CodeErrorException(code, msg)
            }
            // The parsed tree is reused because the body can be read only once.
            return adapter.fromJsonTree(obj)
        }
    }

    companion object {
        @JvmStatic
        fun create(): BaseConverterFactory = BaseConverterFactory(Config.CODE_HTTP_RESPONSE_SUCCESS)
    }
}
