// Stand-in for the search REST service and the host of lecture files and images: answers
// GET /search/<lecturer key>?q=<query> from the FirebaseDatabase stand-in's data, and GET /files/<name>
// from stubs/files, on the port of the setting lecturer.server.
package server

import cloud.fensalin.ygi.lecturer.Constants
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder

object LocalServer {
    private var server: HttpServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("localhost", URI(Constants.SERVER_URL).port), 0).apply {
            createContext("/search/") { it.reply(200, Gson().toJson(search(it.requestURI)).toByteArray()) }
            createContext("/files/") {
                val file = File("stubs/files", File(it.requestURI.path).name)
                if (file.isFile) it.reply(200, file.readBytes()) else it.reply(404, ByteArray(0))
            }
            start()
        }
    }

    /** Ids of the lecturer's folder-tree items whose name or description holds the query, any case. */
    private fun search(uri: URI): List<String> {
        val key = uri.path.substringAfterLast('/')
        val query = URLDecoder.decode(uri.rawQuery?.substringAfter("q=") ?: "", "UTF-8").lowercase()
        val folders = FirebaseDatabase.getInstance().getReference("lecturer/$key/package/folders").snapshot()
        return folders.children.filter { item ->
            listOf("name", "description").any { (item.child(it).value as? String)?.lowercase()?.contains(query) == true }
        }.mapNotNull { it.key }
    }

    private fun HttpExchange.reply(code: Int, body: ByteArray) {
        sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        responseBody.use { it.write(body) }
    }
}
