/*
 * Stand-in for the remote config server that WFConfig fetches from, which can't be had on these
 * machines. It serves the JSON files of one folder on 127.0.0.1: GET /NAME answers the file NAME
 * of that folder, read anew on each request, and a missing file answers 404 with an empty body.
 *
 * Run: java stubs/configserver/ConfigServer.java [port] [folder]   (defaults: 8089, stubs)
 * then point WFConfig at it: -Dwindmeter.config.url=http://127.0.0.1:8089/anemometer_config.json
 */
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigServer {

    /** Starts serving folder on 127.0.0.1 at port (0 takes a free one); returns the server. */
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(folder) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs").toAbsolutePath().normalize();
        HttpServer server = start(port, folder);
        System.out.println("config server on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + folder);
    }
}
