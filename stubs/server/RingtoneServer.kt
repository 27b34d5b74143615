// Stand-in for the online ringtone service (host 4, GET p/q_colres), which can't be had here.
// Serves the ringtones of stubs/server/ringtones.json (path relative to the project root) page by
// page as {code, msg, data: {page, more, list}}, code 0 on success; each ringtone's url points at
// audio/<id>.wav on this server, a short tone of the ringtone's pitch made on request.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

object RingtoneServer {

    private val dataFile = File("stubs/server/ringtones.json")

    fun start(port: Int = 0): HttpServer {
        val ringtones = JsonParser.parseString(dataFile.readText()).asJsonObject
            .getAsJsonArray("ringtones").map { it.asJsonObject }
        val server = HttpServer.create(InetSocketAddress(port), 0)
        server.createContext("/p/q_colres") { exchange ->
            val q = query(exchange)
            val page = q["page"]?.toIntOrNull() ?: 0
            val pageSize = q["pagesize"]?.toIntOrNull() ?: 20
            if (page < 0 || pageSize !in 1..50) {
                answer(exchange, reply(1, "分页参数不正确"))
            } else {
                val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${server.address.port}"
                val from = (page * pageSize).coerceAtMost(ringtones.size)
                val to = (from + pageSize).coerceAtMost(ringtones.size)
                val list = com.google.gson.JsonArray()
                for (r in ringtones.subList(from, to)) {
                    val song = r.deepCopy()
                    song.remove("tone")
                    song.addProperty("url", "http://$host/audio/${r.get("id").asString}.wav")
                    list.add(song)
                }
                val data = JsonObject()
                data.addProperty("page", page)
                data.addProperty("more", to < ringtones.size)
                data.add("list", list)
                answer(exchange, reply(0, "ok", data))
            }
        }
        server.createContext("/audio/") { exchange ->
            val id = exchange.requestURI.path.removePrefix("/audio/").removeSuffix(".wav")
            val ringtone = ringtones.firstOrNull { it.get("id").asString == id }
            if (ringtone == null) {
                send(exchange, 404, "no such ringtone".toByteArray(), "text/plain")
            } else {
                send(exchange, 200, tone(ringtone.get("tone").asInt), "audio/wav")
            }
        }
        server.start()
        return server
    }

    /** One second of a sine tone, 8 kHz 16-bit mono PCM in a WAV container. */
    private fun tone(hz: Int): ByteArray {
        val rate = 8000
        val pcm = ByteBuffer.allocate(rate * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until rate) pcm.putShort((sin(2 * PI * hz * i / rate) * 12000).toInt().toShort())
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + rate * 2).put("WAVEfmt ".toByteArray())
        header.putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        header.put("data".toByteArray()).putInt(rate * 2)
        return ByteArrayOutputStream().apply { write(header.array()); write(pcm.array()) }.toByteArray()
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 8094)
        println("ringtone stand-in on http://127.0.0.1:${server.address.port}/ (set host_url_4 to it)")
    }
}
