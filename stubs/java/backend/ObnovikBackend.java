// Replacement for the app's backend (model/obnovik.php, which can't be had here): a small HTTP
// server on loopback that keeps each user's token and selection in memory and answers Gateway's
// form POSTs with JSON whose values are strings. Run on its own with: java -cp target/classes
// backend.ObnovikBackend [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObnovikBackend implements HttpHandler {
    public static final String PATH = "/model/obnovik.php";
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, List<String>> selections = new LinkedHashMap<String, List<String>>();
    private HttpServer server;

    /** Starts listening on the given loopback port (0 for a free one) and returns the URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        Map<String, String> form = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        String reply = answer(exchange.getRequestHeaders().getFirst("User-Agent"), form);
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    synchronized String answer(String userAgent, Map<String, String> form) {
        String token = form.get("token");
        String user = form.get("user");
        String action = form.get("action");
        String leda = form.get("leda");
        if (!"obnovik".equals(userAgent)) {
            return error(9);
        }
        if (empty(token) || empty(user) || empty(action) || ("1".equals(action) && empty(leda))) {
            return error(1);
        }
        if (action.equals("2")) {
            tokens.put(user, token);
            return "{\"state\":\"2\"}";
        }
        if (!action.equals("1") && !action.equals("3")) {
            return error(7);
        }
        if (!token.equals(tokens.get(user))) {
            return error(2);
        }
        if (action.equals("1")) {
            if (!leda.matches("\\d+(,\\d+)*")) {
                return error(4);
            }
            selections.put(user, Arrays.asList(leda.split(",")));
            return "{\"state\":\"1\"}";
        }
        List<String> ledan = new ArrayList<String>();
        for (Map.Entry<String, List<String>> selection : selections.entrySet()) {
            if (selection.getValue().contains(user)) {
                ledan.add(selection.getKey());
            }
        }
        return "{\"state\":\"3\",\"ledanIDs\":\"" + String.join(",", ledan) + "\"}";
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String error(int code) {
        return "{\"state\":\"0\",\"error\":\"" + code + "\"}";
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            if (nameAndValue.length == 2) {
                form.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        String url = new ObnovikBackend().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend listening at " + url);
    }
}
