// What the stand-in servers share: reading a request's query and sending an answer.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

internal fun query(exchange: HttpExchange): Map<String, String> =
    (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

/** A service's answer {code, msg, data}; a service that names the code and data fields otherwise passes its names. */
internal fun reply(
    code: Int, msg: String, data: JsonElement = JsonNull.INSTANCE, codeName: String = "code", dataName: String = "data"
): JsonObject {
    val json = JsonObject()
    json.addProperty(codeName, code)
    json.addProperty("msg", msg)
    json.add(dataName, data)
    return json
}

/** A JSON answer with code 200; nulls are written out. */
internal fun answer(exchange: HttpExchange, json: JsonObject) =
    send(exchange, 200, Gson().newBuilder().serializeNulls().create().toJson(json).toByteArray(), "application/json; charset=utf-8")

internal fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String? = null) {
    if (type != null) exchange.responseHeaders.add("Content-Type", type)
    exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    exchange.responseBody.use { it.write(body) }
}
