// What the stand-in servers share: reading a request's query and sending an answer.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

internal fun query(exchange: HttpExchange): Map<String, String> =
    (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

/** A JSON answer with code 200; nulls are written out. */
internal fun answer(exchange: HttpExchange, json: JsonObject) {
    exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    send(exchange, 200, Gson().newBuilder().serializeNulls().create().toJson(json).toByteArray())
}

internal fun send(exchange: HttpExchange, code: Int, body: ByteArray) {
    exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    exchange.responseBody.use { it.write(body) }
}
