/*
 * Replacement for Google's Drive service (API v2), which can't be had here: an HTTP server on the
 * loopback that keeps files (id, title, MIME type, description, content) and answers what Google's
 * Drive v2 client sends: files.list with a "title = '...' and trashed = false" query, the
 * resumable insert and update uploads, files.get with a downloadUrl, and the download. Installed
 * in the JVM that runs the app, it sends the client's https requests to itself, so the app's code
 * stays as it is.
 */
package drivestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveServer {

    /** One stored file. */
    public static final class StoredFile {
        public final String id;
        public String title;
        public String mimeType;
        public String description;
        public byte[] content = new byte[0];

        StoredFile(String id) {
            this.id = id;
        }
    }

    private static final String ROOT = "https://www.googleapis.com";
    private static final String PORT_PROPERTY = "drivestub.port";
    private static final Pattern TITLE_QUERY =
            Pattern.compile("title\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*and\\s*trashed\\s*=\\s*false");

    /** The files kept, by id. */
    public final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    private final Map<String, StoredFile> sessions = new LinkedHashMap<String, StoredFile>();
    private final HttpServer server;
    private int nextId = 1;

    private DriveServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a server on 127.0.0.1 and sends this JVM's https requests to it, with their path and
     * query.
     */
    public static DriveServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final DriveServer drive = new DriveServer(http);
        http.createContext("/", exchange -> {
            try {
                drive.handle(exchange);
            } catch (RuntimeException e) {
                drive.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(http.getAddress().getPort()));
        // The factory can be set once per JVM; later servers only change the port it reads.
        if (System.getProperty("drivestub.installed") == null) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
            });
            System.setProperty("drivestub.installed", "true");
        }
        return drive;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        byte[] body = read(in);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any header that starts with "Bearer " is accepted here and the token is never checked,
        // whereas Drive rejects an invalid or expired token with 401.
        if (auth == null || !auth.startsWith("Bearer ")) {
            error(exchange, 401, "Login Required");
            return;
        }
        // A request with an upload_id takes its whole body as the content in one go, whatever its
        // Content-Range; Drive's resumable protocol also accepts content in chunks and answers 308
        // while it is incomplete.
        if (query.containsKey("upload_id")) {
            StoredFile file = sessions.remove(query.get("upload_id"));
            if (file == null) {
                error(exchange, 404, "Upload session not found");
                return;
            }
            file.content = body;
            files.put(file.id, file);
            json(exchange, 200, describe(file));
        } else if (path.equals("/drive/v2/files") && method.equals("GET")) {
            list(exchange, query.get("q"));
        } else if (path.startsWith("/upload/drive/v2/files") && "resumable".equals(query.get("uploadType"))) {
            StoredFile file;
            if (method.equals("POST") && path.equals("/upload/drive/v2/files")) {
                file = new StoredFile(String.valueOf(nextId++));
            } else if (method.equals("PUT") && files.containsKey(id(path))) {
                file = files.get(id(path));
            } else {
                error(exchange, 404, "File not found");
                return;
            }
            if (body.length > 0) {
                JsonObject meta = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (meta.has("title")) file.title = meta.get("title").getAsString();
                if (meta.has("mimeType")) file.mimeType = meta.get("mimeType").getAsString();
                if (meta.has("description")) file.description = meta.get("description").getAsString();
            }
            String session = "s" + nextId++;
            sessions.put(session, file);
            exchange.getResponseHeaders().set("Location",
                    ROOT + "/upload/drive/v2/files?uploadType=resumable&upload_id=" + session);
            send(exchange, 200, "application/json", new byte[0]);
        } else if (path.startsWith("/drive/v2/files/") && method.equals("GET")) {
            StoredFile file = files.get(id(path));
            if (file == null) {
                error(exchange, 404, "File not found: " + id(path));
            } else if ("media".equals(query.get("alt"))) {
                send(exchange, 200, file.mimeType, file.content);
            } else {
                json(exchange, 200, describe(file));
            }
        } else {
            error(exchange, 404, "Not found: " + method + " " + path);
        }
    }

    private void list(HttpExchange exchange, String q) throws IOException {
        // Only this title-and-not-trashed form is understood, and stored files have no trashed
        // state; any other query gets 400 here, while Drive accepts its full query language.
        Matcher m = TITLE_QUERY.matcher(q == null ? "" : q);
        if (!m.find()) {
            error(exchange, 400, "Invalid query");
            return;
        }
        String title = m.group(1).replace("\\'", "'").replace("\\\\", "\\");
        JsonArray items = new JsonArray();
        for (StoredFile file : files.values()) {
            if (title.equals(file.title)) {
                items.add(describe(file));
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("kind", "drive#fileList");
        list.add("items", items);
        json(exchange, 200, list);
    }

    private static JsonObject describe(StoredFile file) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", file.id);
        json.addProperty("title", file.title);
        json.addProperty("mimeType", file.mimeType);
        json.addProperty("description", file.description);
        json.addProperty("fileSize", String.valueOf(file.content.length));
        json.addProperty("downloadUrl", ROOT + "/drive/v2/files/" + file.id + "?alt=media");
        // exportLinks is always empty here, whereas Drive fills it in for Google Docs files.
        json.add("exportLinks", new JsonObject());
        return json;
    }

    private static String id(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return result;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject wrapper = new JsonObject();
        wrapper.add("error", error);
        json(exchange, code, wrapper);
    }

    private void json(HttpExchange exchange, int code, JsonObject json) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }
}
