// Stand-in for the game's score server, so that the game runs here: not the real server.
// Start with `java stubs/ScoreServer.java`; it listens on port 9484 and keeps what it is sent in memory.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ScoreServer {
    record Score(String speler, int score) { }

    static final List<Score> scores = new ArrayList<>();
    static final Set<String> spelers = new LinkedHashSet<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(9484), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("score server stand-in on port 9484");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body;
        int status = 200;
        switch (exchange.getRequestURI().getPath()) {
            case "/high_score.php" -> body = scores.stream()
                    .sorted((a, b) -> b.score() - a.score())
                    .map(s -> "{\"speler\":\"" + escape(s.speler()) + "\",\"score\":" + s.score() + "}")
                    .collect(Collectors.joining(",", "[", "]"));
            case "/get_runs.php" -> body = output(scores.size());
            case "/get_users.php" -> body = output(spelers.size());
            case "/set_score.php" -> {
                scores.add(new Score(query.get("speler"), Integer.parseInt(query.get("score"))));
                spelers.add(query.get("speler"));
                body = "ok";
            }
            case "/set_device.php" -> {
                spelers.add(query.get("speler"));
                body = "ok";
            }
            default -> {
                status = 404;
                body = "not found";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String output(int count) {
        return "[{\"output\":\"" + count + "\"}]";
    }

    static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }
}
