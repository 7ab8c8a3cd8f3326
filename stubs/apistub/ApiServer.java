package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web API (http://api.example/a/), a server that can't be had here. It
 * keeps each device's answer points in a ledger and answers the endpoints the app posts to:
 * points (each answer earns 10 points; replies {"amount","total"}).
 * Start: java -cp target/classes apistub.ApiServer [port], then point the app at
 * http://127.0.0.1:port/a/ (system property automath.api).
 */
public class ApiServer {
    static final int ANSWER_POINTS = 10;
    static final Pattern FIELD = Pattern.compile("name=\"([^\"]+)\"(?:; filename=\"[^\"]*\")?\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL);
    final HttpServer server;
    final Map<String, Integer> points = new HashMap<String, Integer>();

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/a/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestBody());
        String name = exchange.getRequestURI().getPath().substring(3);
        String device = form.getOrDefault("device_id", "");
        String reply;
        if (name.equals("points")) {
            int total = points.getOrDefault(device, 0) + ANSWER_POINTS;
            points.put(device, total);
            reply = "{\"amount\":\"" + ANSWER_POINTS + "\",\"total\":\"" + total + "\"}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The fields of a multipart form. */
    static Map<String, String> parse(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> fields = new HashMap<String, String>();
        Matcher field = FIELD.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
        while (field.find()) {
            fields.put(field.group(1), new String(field.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in on http://127.0.0.1:" + server.port() + "/a/");
    }
}
