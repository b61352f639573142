// Shared HTTP host of the stand-in servers (web service, camera CGI pages, ...): one JDK HttpServer
// per port on 127.0.0.1, each stand-in registering its pages as contexts by path, so several of them
// share a port (80 for the web service and the camera pages).
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object HttpHost {
    /** Address every server binds. */
    var address = "127.0.0.1"
    private val servers = HashMap<Int, HttpServer>()
    private val paths = HashMap<Int, MutableSet<String>>()

    /** The running server of port, started on first use; port 0 starts a new one on a free port. */
    @Synchronized
    fun on(port: Int): HttpServer {
        servers[port]?.let { return it }
        val s = HttpServer.create(InetSocketAddress(address, port), 0)
        s.executor = Executors.newCachedThreadPool()
        s.start()
        servers[s.address.port] = s
        return s
    }

    /** Serves path (and what lies under it) on port with handler, replacing an earlier one; returns the server. */
    @Synchronized
    fun serve(port: Int, path: String, handler: HttpHandler): HttpServer {
        val s = on(port)
        if (!paths.getOrPut(s.address.port) { HashSet() }.add(path)) s.removeContext(path)
        s.createContext(path, handler)
        return s
    }

    /** Stops serving path on port; the port's server stops once it serves no path. */
    @Synchronized
    fun remove(port: Int, path: String) {
        val s = servers[port] ?: return
        if (paths[port]?.remove(path) == true) s.removeContext(path)
        if (paths[port].isNullOrEmpty()) stop(port)
    }

    /** Stops the server of port. */
    @Synchronized
    fun stop(port: Int) {
        val s = servers.remove(port) ?: return
        paths.remove(port)
        s.stop(0)
        (s.executor as? ExecutorService)?.shutdownNow()
    }

    /** Sends body with status and content type, and closes the exchange. */
    fun reply(ex: HttpExchange, status: Int, body: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    fun reply(ex: HttpExchange, status: Int, body: String, type: String = "text/plain; charset=utf-8") =
        reply(ex, status, body.toByteArray(Charsets.UTF_8), type)
}
