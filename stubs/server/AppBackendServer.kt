// Stand-in for the app backend (app-api.backend.example: protocol/config/getConfig.json and
// feedback/add.json), which can't be had here. getConfig.json answers the agreement pages listed
// in stubs/server/app-backend.json (path relative to the project root) as absolute URLs on this
// server, which also serves those pages under pages/; add.json checks and keeps each feedback post.
// Replies are {code, msg, data}, code 200 on success.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections

object AppBackendServer {

    /** The feedback posts received, oldest first. */
    val feedbacks: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    fun start(port: Int = 0): HttpServer {
        val data = JsonParser.parseString(File("stubs/server/app-backend.json").readText()).asJsonObject
        val pages = data.getAsJsonObject("pages")
        val server = HttpServer.create(InetSocketAddress(port), 0)
        server.createContext("/ntyyap/agmbrv/protocol/config/getConfig.json") { exchange ->
            if (exchange.requestMethod != "POST") return@createContext answer(exchange, reply(405, "请使用POST"))
            val list = JsonArray()
            data.getAsJsonArray("protocols").forEach {
                val item = it.asJsonObject.deepCopy()
                item.addProperty("protocolUrl", "http://" + exchange.requestHeaders.getFirst("Host") + "/" + item.get("protocolUrl").asString)
                list.add(item)
            }
            answer(exchange, reply(200, "success", list))
        }
        server.createContext("/ntyyap/agmbrv/feedback/add.json") { exchange ->
            if (exchange.requestMethod != "POST") return@createContext answer(exchange, reply(405, "请使用POST"))
            val post = try {
                JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
            } catch (e: Exception) {
                null
            }
            val content = post?.get("content")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty().trim()
            val contact = post?.get("contactInformation")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty().trim()
            when {
                post == null -> answer(exchange, reply(400, "请求格式不正确"))
                content.isEmpty() -> answer(exchange, reply(401, "反馈内容不能为空"))
                content.length > 500 -> answer(exchange, reply(402, "反馈内容过长"))
                !contact.matches(Regex("^1[3-9]\\d{9}$")) -> answer(exchange, reply(403, "联系方式不正确"))
                else -> {
                    feedbacks.add(post)
                    answer(exchange, reply(200, "反馈成功，感谢您的建议"))
                }
            }
        }
        server.createContext("/pages/") { exchange ->
            val page = pages.get(exchange.requestURI.path.substringAfterLast('/'))
            if (page == null) {
                send(exchange, 404, ByteArray(0))
            } else {
                send(exchange, 200, page.asString.toByteArray(), "text/html; charset=utf-8")
            }
        }
        server.start()
        return server
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 8091)
        println("app backend stand-in on http://127.0.0.1:${server.address.port}/")
    }
}
