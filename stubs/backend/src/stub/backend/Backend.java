/*
 * Stand-in for the app's back end (every host of the app's URLs; see /stubs/backend/hosts): one
 * small working replacement that keeps real state in memory, seeded from seed.json beside it,
 * and computes every reply from the request and that state. Plain HTTP on 127.0.0.1:80, HTTPS on
 * 127.0.0.1:443 (key made by keytool during the build); hosts are told apart by the Host header.
 * The areas of the API are the classes Accounts, Feeds, Communities, Surveys, Rewards and Misc.
 * Each call of the app (not the tests' own, marked by an X-Test header) is also kept as
 * "scheme METHOD host/path", listed at GET backend.example/calls.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** One call of the app: host, method, path, query, headers and the body in its parsed forms. */
    public static class Request {
        public String host, method, path, contentType, authorization;
        public Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        public Map<String, Part> parts = new HashMap<>();
        public byte[] body;
        public Matcher match;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            return JsonParser.parseString(text()).getAsJsonObject();
        }

        /** A query or form parameter, or a multipart text part. */
        public String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            if (form.containsKey(name)) return form.get(name);
            Part part = parts.get(name);
            return part == null ? null : part.text();
        }

        public String group(int i) {
            return match.group(i);
        }
    }

    /** One part of a multipart body. */
    public static class Part {
        public String name, fileName;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8).trim();
        }
    }

    public static class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, String body, String type) {
            this(status, body.getBytes(StandardCharsets.UTF_8), type);
        }

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static class Route {
        String method, host;
        Pattern path;
        Handler handler;
    }

    private final List<Route> routes = new ArrayList<>();
    private final JsonArray calls = new JsonArray();
    public final JsonObject seed;

    public Backend(JsonObject seed) {
        this.seed = seed;
        on("GET", "backend.example", "/calls", r -> {
            synchronized (calls) {
                return ok(calls.deepCopy());
            }
        });
    }

    /** Registers a handler for a method on a host whose path matches the regular expression. */
    public void on(String method, String host, String pathRegex, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.host = host;
        route.path = Pattern.compile(pathRegex);
        route.handler = handler;
        routes.add(route);
    }

    public JsonArray seedArray(String name) {
        return seed.getAsJsonArray(name).deepCopy();
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, body.toString(), "application/json; charset=utf-8");
    }

    public static Reply ok(JsonElement body) {
        return json(200, body);
    }

    public static Reply html(String body) {
        return new Reply(200, body, "text/html; charset=utf-8");
    }

    /** A file's bytes, e.g. an uploaded image. */
    public static Reply file(byte[] data, String type) {
        return new Reply(200, data, type);
    }

    public static Reply status(int status) {
        return new Reply(status, "", "text/plain");
    }

    /** A list reply as HTTPSConnection parses it into ResultListAPI. */
    public static Reply list(JsonArray data, String after) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", true);
        reply.add("data", data);
        reply.add("metadata", metadata(after));
        return ok(reply);
    }

    /** An object reply with the "data" and "metadata" members that HTTPSConnection reads. */
    public static Reply object(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.add("metadata", metadata(null));
        return ok(reply);
    }

    private static JsonObject metadata(String after) {
        JsonObject metadata = new JsonObject();
        JsonObject cursors = new JsonObject();
        if (after != null) cursors.addProperty("after", after);
        metadata.add("cursors", cursors);
        return metadata;
    }

    void handle(HttpExchange exchange) {
        try (InputStream in = exchange.getRequestBody()) {
            Request request = new Request();
            String host = exchange.getRequestHeaders().getFirst("Host");
            request.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getRawPath();
            request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            request.body = in.readAllBytes();
            parseParams(exchange.getRequestURI().getRawQuery(), request.query);
            if (request.contentType != null && request.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseParams(request.text(), request.form);
            } else if (request.contentType != null && request.contentType.contains("boundary=")) {
                parseMultipart(request);
            }
            Reply reply = status(404);
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(request.path);
                if (route.method.equals(request.method) && route.host.equals(request.host) && matcher.matches()) {
                    request.match = matcher;
                    reply = route.handler.handle(request);
                    break;
                }
            }
            System.out.println(request.method + " " + request.host + request.path + " -> " + reply.status);
            if (exchange.getRequestHeaders().getFirst("X-Test") == null) synchronized (calls) {
                calls.add((exchange instanceof HttpsExchange ? "https " : "http ") + request.method + " " + request.host + request.path);
            }
            send(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, new Reply(500, String.valueOf(e), "text/plain"));
        }
    }

    private static void send(HttpExchange exchange, Reply reply) {
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = reply.body;
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void parseParams(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body; the app separates lines with "\n" or "\r\n". */
    static void parseMultipart(Request request) {
        String boundary = "--" + request.contentType.substring(request.contentType.indexOf("boundary=") + 9).trim();
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String section : body.split(Pattern.quote(boundary))) {
            int headerEnd = section.indexOf("\n\n");
            int skip = 2;
            int crlf = section.indexOf("\r\n\r\n");
            if (crlf >= 0 && (headerEnd < 0 || crlf < headerEnd)) {
                headerEnd = crlf;
                skip = 4;
            }
            if (headerEnd < 0) continue;
            String headers = section.substring(0, headerEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            Part part = new Part();
            part.name = name.group(1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            part.fileName = file.find() ? file.group(1) : null;
            String data = section.substring(headerEnd + skip).replaceFirst("\r?\n$", "");
            part.data = data.getBytes(StandardCharsets.ISO_8859_1);
            request.parts.put(part.name, part);
        }
    }

    /** Arguments: seed file, keystore (PKCS12), its password, and optionally the address and the http and https ports. */
    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(JsonParser.parseString(Files.readString(Paths.get(args[0]))).getAsJsonObject());
        Accounts accounts = new Accounts(backend);
        new Feeds(backend, accounts);
        new Communities(backend, accounts);
        new Surveys(backend, accounts);
        new Rewards(backend, accounts);
        new Misc(backend, accounts);

        String address = args.length > 3 ? args[3] : "127.0.0.1";
        HttpServer http = HttpServer.create(new InetSocketAddress(address, args.length > 4 ? Integer.parseInt(args[4]) : 80), 50);
        http.createContext("/", backend::handle);
        http.setExecutor(Executors.newCachedThreadPool());

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, args[2].toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, args.length > 5 ? Integer.parseInt(args[5]) : 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", backend::handle);
        https.setExecutor(Executors.newCachedThreadPool());

        http.start();
        https.start();
        System.out.println("back end listening on " + address + ":" + http.getAddress().getPort() + " and :" + https.getAddress().getPort());
    }
}
