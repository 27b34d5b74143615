// Stand-in for the pet service (api.jisuapi.com: pet/byclass, pet/query), which can't be had here.
// Serves the pets of stubs/server/pets.json (path relative to the project root), checks the
// appkey against the keys listed there, and answers as that service does: {status, msg, result},
// status 0 on success. The pictures are served under pic/.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

object PetServer {

    private val dataDir = File("stubs/server")

    fun start(port: Int = 0): HttpServer {
        val data = JsonParser.parseString(File(dataDir, "pets.json").readText()).asJsonObject
        val appKeys = data.getAsJsonArray("appkeys").map { it.asString }.toSet()
        val pets = data.getAsJsonArray("pets").map { it.asJsonObject }
        val server = HttpServer.create(InetSocketAddress(port), 0)
        server.createContext("/pet/byclass") { exchange ->
            val q = query(exchange)
            val error = checkKey(q, appKeys)
            val type = q["type"]?.toIntOrNull()
            val page = q["page"]?.toIntOrNull() ?: 1
            val pageSize = q["pagesize"]?.toIntOrNull() ?: 10
            when {
                error != null -> answer(exchange, error)
                type == null -> answer(exchange, status(201, "宠物分类不正确"))
                page < 1 || pageSize !in 1..50 -> answer(exchange, status(202, "分页参数不正确"))
                else -> {
                    val ofType = pets.filter { it.get("type").asInt == type }
                    val list = JsonArray()
                    ofType.drop((page - 1) * pageSize).take(pageSize).forEach {
                        val item = JsonObject()
                        item.addProperty("name", it.get("name").asString)
                        item.addProperty("pic", picUrl(exchange, it))
                        list.add(item)
                    }
                    val result = JsonObject()
                    result.addProperty("total", ofType.size)
                    result.addProperty("page", page)
                    result.addProperty("pagesize", pageSize)
                    result.add("list", list)
                    answer(exchange, status(0, "ok", result))
                }
            }
        }
        server.createContext("/pet/query") { exchange ->
            val q = query(exchange)
            val error = checkKey(q, appKeys)
            val name = q["name"].orEmpty().trim()
            val found = pets.filter { name.isNotEmpty() && it.get("name").asString.contains(name) }
            when {
                error != null -> answer(exchange, error)
                name.isEmpty() -> answer(exchange, status(201, "宠物名称为空"))
                found.isEmpty() -> answer(exchange, status(202, "没有信息"))
                else -> {
                    val list = JsonArray()
                    found.forEach {
                        val item = it.deepCopy()
                        item.addProperty("pic", picUrl(exchange, it))
                        list.add(item)
                    }
                    answer(exchange, status(0, "ok", list))
                }
            }
        }
        server.createContext("/pic/") { exchange ->
            val file = File(dataDir, exchange.requestURI.path.substringAfterLast('/'))
            if (file.name.endsWith(".png") && file.isFile) {
                send(exchange, 200, file.readBytes(), "image/png")
            } else {
                send(exchange, 404, ByteArray(0))
            }
        }
        server.start()
        return server
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 8092)
        println("pet service stand-in on http://127.0.0.1:${server.address.port}/")
    }

    private fun checkKey(q: Map<String, String>, appKeys: Set<String>): JsonObject? =
        if (q["appkey"] in appKeys) null else status(101, "APPKEY为空或不存在")

    private fun status(code: Int, msg: String, result: JsonElement = JsonNull.INSTANCE): JsonObject =
        reply(code, msg, result, "status", "result")

    private fun picUrl(exchange: HttpExchange, pet: JsonObject): String =
        "http://" + exchange.requestHeaders.getFirst("Host") + "/" + pet.get("pic").asString
}
