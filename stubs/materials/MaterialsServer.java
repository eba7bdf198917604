/*
 * Stand-in for the materials server (theme catalogue JSON, AMID data, theme zips and previews),
 * which can't be had here: a small HTTP server on 127.0.0.1 that answers GET with the file of
 * its folder at the request's path (query left aside; .php and .json files as JSON), 404 when
 * there is none. The app reaches it through the system property photoLab.materialsUrl
 * (AppMasterStore.MATERIALS_URL_PROPERTY) set to url(). Sample folder: stubs/sample/materials.
 */
package materials;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MaterialsServer {
    private final HttpServer server;

    private MaterialsServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Serves folder on the given port, 0 for a free one.
     */
    public static MaterialsServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                boolean json = file.getName().endsWith(".php") || file.getName().endsWith(".json");
                exchange.getResponseHeaders().set("Content-Type", json ? "application/json; charset=utf-8" : "application/octet-stream");
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return new MaterialsServer(server);
    }

    /**
     * The base URL, ending with "/".
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
