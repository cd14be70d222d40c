package example.config;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stands in for the configuration server www.config.example, which can't be reached from here:
 * serves the files of a folder (by default stubs/example/config, holding app/app_config.html in
 * the format RemoteConfigurationProviderBase parses) over HTTP on the loopback address. Point the
 * app at it with the system property effects.config.url (see ConfigModule).
 */
public final class ConfigServer {
    private final HttpServer server;

    private ConfigServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts serving the given folder.
     * @param root Folder whose files are served, by their path below it.
     * @param port Port on the loopback address, 0 for any free one.
     * @return The running server.
     */
    public static ConfigServer start(final File root, int port) throws IOException {
        final String rootPath = root.getCanonicalPath() + File.separator;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(rootPath, exchange.getRequestURI().getPath());
                boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile()
                        && file.getCanonicalPath().startsWith(rootPath);
                byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return new ConfigServer(server);
    }

    /**
     * @param path Path of a served file, e.g. "/app/app_config.html".
     * @return Its address on this server.
     */
    public String getUrl(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Serves a folder until the process ends. Arguments: [folder] [port].
     */
    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/example/config");
        ConfigServer server = start(root, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.getUrl("/app/app_config.html"));
    }
}
