// Stand-in for the speed-test server the speed tab measures against (it can't be had here):
// GET /ping answers "pong" (the app times the round trip), GET /download sends a block of 256 KB
// (the app times the download), POST /upload reads the whole body and answers the number of bytes
// it got (the app times the upload).
package stubs.server

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object SpeedServer {

    fun start(port: Int = 0): HttpServer {
        val server = HttpServer.create(InetSocketAddress(port), 0)
        server.createContext("/ping") { exchange -> send(exchange, 200, "pong".toByteArray()) }
        server.createContext("/download") { exchange -> send(exchange, 200, ByteArray(256 * 1024)) }
        server.createContext("/upload") { exchange ->
            if (exchange.requestMethod != "POST") {
                send(exchange, 405, "POST only".toByteArray())
            } else {
                val buffer = ByteArray(64 * 1024)
                var received = 0L
                exchange.requestBody.use { body ->
                    while (true) {
                        val n = body.read(buffer)
                        if (n < 0) break
                        received += n
                    }
                }
                send(exchange, 200, received.toString().toByteArray())
            }
        }
        server.start()
        return server
    }

    /** For runs: `SpeedServer [port]` (8090 by default); point `speed_server_url` at it. */
    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 8090)
        println("speed server on port ${server.address.port}")
    }
}
