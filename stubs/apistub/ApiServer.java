package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web API (http://api.example/a/), a server that can't be had here. It
 * keeps per device its answer points, card, referral code and questions with their messages, and
 * answers the endpoints that the app posts to (form fields, device_id in each):
 * points, credit, points_redeem, credit_rate, referral_validate, points_buy, customer,
 * tutoring_price, question_ask, question_messages, question_upload, question_rate,
 * question_session_start; and tutor_reply (id_question, message), the tutor's side, for tries.
 * Start: java -cp target/classes apistub.ApiServer [port], then point the app at
 * http://127.0.0.1:port/a/ (system property automath.api).
 */
public class ApiServer {
    static final int ANSWER_POINTS = 10;
    static final int SHORT_COST = 100;
    static final int MEDIUM_COST = 500;
    static final Pattern FIELD = Pattern.compile("name=\"([^\"]+)\"(?:; filename=\"[^\"]*\")?\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL);
    static final Pattern SKU_POINTS = Pattern.compile("points_(\\d+)");

    static class Device {
        String code;
        int points;
        boolean card;
        boolean rated;
        boolean referred;
        boolean freeTutoringUsed;
    }

    final HttpServer server;
    final Map<String, Device> devices = new HashMap<String, Device>();
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, String> questionDevices = new HashMap<String, String>();
    final Map<String, List<Map<String, String>>> messages = new HashMap<String, List<Map<String, String>>>();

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

    Device device(String id) {
        Device device = devices.get(id);
        if (device == null) {
            device = new Device();
            device.code = "AM" + (1000 + devices.size());
            devices.put(id, device);
            codes.put(device.code, id);
        }
        return device;
    }

    String newQuestion(String deviceId, String text) {
        String id = String.valueOf(messages.size() + 1);
        messages.put(id, new ArrayList<Map<String, String>>());
        questionDevices.put(id, deviceId);
        addMessage(id, "0", text);
        return id;
    }

    void addMessage(String question, String tutor, String text) {
        Map<String, String> message = new HashMap<String, String>();
        message.put("tutor", tutor);
        message.put("message", text);
        message.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        messages.get(question).add(message);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestBody());
        String name = exchange.getRequestURI().getPath().substring(3);
        String deviceId = form.getOrDefault("device_id", "");
        Device device = device(deviceId);
        String question = form.getOrDefault("id_question", "");
        boolean own = deviceId.equals(questionDevices.get(question));
        String reply;
        switch (name) {
            case "points":
                device.points += ANSWER_POINTS;
                reply = "{\"amount\":\"" + ANSWER_POINTS + "\",\"total\":\"" + device.points + "\"}";
                break;
            case "credit":
                reply = "{\"code\":\"" + device.code + "\",\"points\":" + device.points
                        + (device.card ? ",\"question_1_price\":\"2.39\"" : "")
                        + ",\"free_live_tutoring\":" + (device.freeTutoringUsed ? 0 : 1) + "}";
                break;
            case "points_redeem":
                device.points += Integer.parseInt(form.getOrDefault("amount", "0"));
                reply = "1";
                break;
            case "credit_rate":
                reply = device.rated ? "0" : "11";
                device.rated = true;
                break;
            case "referral_validate":
                String owner = codes.get(form.getOrDefault("code", "").trim().toUpperCase());
                if (owner == null || owner.equals(deviceId)) {
                    reply = "Invalid referral code";
                } else if (device.referred) {
                    reply = "A referral code was already used on this device";
                } else {
                    device.referred = true;
                    device(owner).points += 100; // the friend's own 100 points come by points_redeem
                    reply = "1";
                }
                break;
            case "points_buy":
                Matcher sku = SKU_POINTS.matcher(form.getOrDefault("purchase_data", ""));
                if (sku.find() && !form.getOrDefault("purchase_signature", "").isEmpty()) {
                    device.points += Integer.parseInt(sku.group(1));
                    reply = "1";
                } else {
                    reply = "Purchase not verified";
                }
                break;
            case "customer":
                device.card = !form.getOrDefault("token", "").isEmpty();
                reply = device.card ? "1" : "Card not accepted";
                break;
            case "tutoring_price":
                reply = "{\"minutes\":\"" + (device.freeTutoringUsed ? 0 : 15) + "\",\"price\":\"0.50\"}";
                break;
            case "question_ask":
                int cost = "2".equals(form.get("type")) ? MEDIUM_COST : SHORT_COST;
                if (!form.containsKey("image")) {
                    reply = "No picture was sent";
                } else if (device.points >= cost) {
                    device.points -= cost;
                    reply = newQuestion(deviceId, "Question sent to tutor");
                } else if (device.card) {
                    reply = newQuestion(deviceId, "Question sent to tutor (card)");
                } else {
                    reply = "Not enough answer points. Earn points or add a credit card.";
                }
                break;
            case "question_session_start":
                if (device.card) {
                    device.freeTutoringUsed = true;
                    reply = newQuestion(deviceId, "Live tutoring session started");
                } else {
                    reply = "Please add a credit card first";
                }
                break;
            case "question_messages":
                reply = own ? json(messages.get(question)) : "Question not found";
                break;
            case "question_upload":
                if (own && form.containsKey("file")) {
                    addMessage(question, "0", "Uploaded file sent to tutor");
                    reply = "1";
                } else {
                    reply = "Question not found";
                }
                break;
            case "question_rate":
                reply = own && form.getOrDefault("rating", "0").matches("[1-5]") ? "1" : "Rating not accepted";
                break;
            case "tutor_reply":
                if (messages.containsKey(question)) {
                    addMessage(question, "1", form.getOrDefault("message", ""));
                    reply = "1";
                } else {
                    reply = "Question not found";
                }
                break;
            default:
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

    static String json(List<Map<String, String>> list) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> item : list) {
            out.append(out.length() > 1 ? "," : "").append("{");
            String separator = "";
            for (Map.Entry<String, String> field : item.entrySet()) {
                out.append(separator).append('"').append(field.getKey()).append("\":\"")
                        .append(field.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                separator = ",";
            }
            out.append("}");
        }
        return out.append("]").toString();
    }

    /** The fields of a multipart form; a file field holds the file's bytes. */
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
