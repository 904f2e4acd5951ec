// Stand-in for the ad SDK's backend (mediation config, statistics, house-ad requests), which can't
// be had here. It listens on 127.0.0.1, answers a request with the file named by the last part of
// its path plus ".json" in the folder it is given (204 with no body when there is none), and
// records every request: method, path and body. `status`, when set, answers every request with that code instead.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdBackend {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile int status;
    private final HttpServer server;

    public AdBackend(String folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + path + " " + body);
            Path file = Paths.get(folder, path.substring(path.lastIndexOf('/') + 1) + ".json");
            byte[] answer = status == 0 && Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status != 0 ? status : answer.length > 0 ? 200 : 204, answer.length > 0 ? answer.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
