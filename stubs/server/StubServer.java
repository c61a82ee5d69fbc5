// Stand-in for the app's servers: a small local HTTP server that serves the data files under
// stubs/server-data by request path. A request with an `id` query (the schedule,
// get_all_show_by_id?id=N) is served from <path>/<N>.json. Run: java stubs/server/StubServer.java [port] [folder]
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Resolves the request path under the root, then "<value>.json" below it for each id= pair; a path
 * outside the root or not a regular file gets a 404, and only .xml names are sent as XML.
 */
public class StubServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/server-data").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith("id=")) file = file.resolve(pair.substring(3) + ".json").normalize();
                }
            }
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            String name = file.getFileName() == null ? "" : file.getFileName().toString();
            exchange.getResponseHeaders().set("Content-Type",
                    name.endsWith(".xml") ? "application/xml; charset=utf-8" : "application/json; charset=utf-8");
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (body == null ? 404 : 200));
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("stub server on http://localhost:" + port + "/ serving " + root);
    }
}
