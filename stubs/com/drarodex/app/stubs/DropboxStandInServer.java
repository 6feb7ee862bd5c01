/*
 * Each route handler first calls authorized, which on a wrong token drains the body and sends the
 * 401 itself. The path from the Dropbox-API-Arg header or the JSON body then goes through resolve,
 * and answers are built by metadata and written by send or sendError. Routes are bound in the
 * constructor, but nothing is served before start.
 */
package com.drarodex.app.stubs;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for the Dropbox API servers (api.dropboxapi.com and content.dropboxapi.com), which
 * cannot be reached here. It listens on the loopback address only and serves the API v2 routes the
 * app calls through the Dropbox SDK: files/upload, files/list_folder and files/download. Files are
 * kept under the folder it is given; paths match case-insensitively, as on Dropbox. Every upload
 * overwrites (the app only uploads with WriteMode.OVERWRITE), and download ignores "rev".
 * Answers follow the API's shapes: metadata JSON, 409 with a route error for a missing path, 401
 * invalid_access_token for a request without the given bearer token.
 *
 * The app is pointed at it with the system property com.drarodex.app.dropbox.server (see
 * DropboxClientFactory). Run: java ... com.drarodex.app.stubs.DropboxStandInServer FOLDER TOKEN [PORT]
 */
public class DropboxStandInServer {

    private static final JsonFactory JSON = new JsonFactory();

    private final HttpServer server;
    private final File root;
    private final String token;

    /**
     * Port 0 takes a free port; getAddress() then tells which.
     */
    public DropboxStandInServer(File root, String token, int port) throws IOException {
        this.root = root;
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/2/files/upload", this::upload);
        server.createContext("/2/files/list_folder", this::listFolder);
        server.createContext("/2/files/download", this::download);
    }

    public void start() {
        root.mkdirs();
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The value for the system property, e.g. "http://127.0.0.1:8080".
     */
    public String getAddress() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: DropboxStandInServer FOLDER TOKEN [PORT]");
            System.exit(2);
        }
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
        DropboxStandInServer server = new DropboxStandInServer(new File(args[0]), args[1], port);
        server.start();
        System.out.println("Dropbox stand-in at " + server.getAddress() + ", files in "
                + new File(args[0]).getAbsolutePath());
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        File file = resolve(stringField(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg"), "path"));
        byte[] data = readAll(exchange.getRequestBody());
        if (file == null) {
            badInput(exchange);
            return;
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        send(exchange, 200, "application/json", metadata(file, false).getBytes(StandardCharsets.UTF_8));
    }

    private void listFolder(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        // Only path is read from the body; other list_folder options, such as recursive, which the
        // API honours, are ignored.
        File folder = resolve(stringField(body, "path"));
        if (folder == null) {
            badInput(exchange);
            return;
        }
        if (!folder.exists()) {
            sendError(exchange, "path/not_found/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
            return;
        }
        if (!folder.isDirectory()) {
            sendError(exchange, "path/not_folder/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_folder\"}}");
            return;
        }
        File[] children = folder.listFiles();
        Arrays.sort(children, Comparator.comparing(File::getName));
        StringBuilder json = new StringBuilder("{\"entries\":[");
        for (int i = 0; i < children.length; i++) {
            json.append(i > 0 ? "," : "").append(metadata(children[i], true));
        }
        // The cursor is only a timestamp and no list_folder/continue route is bound, unlike the
        // API, where the cursor resumes a listing.
        json.append("],\"cursor\":\"").append(Long.toHexString(System.currentTimeMillis()))
                .append("\",\"has_more\":false}");
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        readAll(exchange.getRequestBody());
        File file = resolve(stringField(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg"), "path"));
        if (file == null) {
            badInput(exchange);
            return;
        }
        if (!file.exists()) {
            sendError(exchange, "path/not_found/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
            return;
        }
        if (!file.isFile()) {
            sendError(exchange, "path/not_file/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_file\"}}");
            return;
        }
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            data = readAll(in);
        }
        exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(file, false));
        send(exchange, 200, "application/octet-stream", data);
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        if (("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return true;
        }
        readAll(exchange.getRequestBody());
        String body = "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}";
        send(exchange, 401, "application/json", body.getBytes(StandardCharsets.UTF_8));
        return false;
    }

    /**
     * A call without a usable path: HTTP 400 with a plain-text message, as the API answers bad input.
     */
    private static void badInput(HttpExchange exchange) throws IOException {
        send(exchange, 400, "text/plain; charset=utf-8", "Error in call to API function: bad path".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A route error: HTTP 409 with the summary and the error union.
     */
    private static void sendError(HttpExchange exchange, String summary, String error) throws IOException {
        String body = "{\"error_summary\":\"" + summary + "\",\"error\":" + error + "}";
        send(exchange, 409, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Maps a Dropbox path ("/Backup_Android/a.motad", "" for the root) to a file under the root
     * folder, matching existing names without regard to case. Null for "." or "..".
     */
    private File resolve(String path) {
        if (path == null) {
            return null;
        }
        File file = root;
        // Empty parts are skipped, so "/" also reaches the root, while the API's list_folder
        // accepts only "" for it.
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.equals(".") || part.equals("..")) {
                return null;
            }
            File next = new File(file, part);
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.getName().equalsIgnoreCase(part)) {
                        next = child;
                    }
                }
            }
            file = next;
        }
        return file;
    }

    /**
     * FileMetadata or FolderMetadata; tagged as the members of a list_folder answer are. Non-ASCII
     * is escaped so the JSON can also travel in a header.
     */
    private String metadata(File file, boolean tagged) throws IOException {
        String display = file.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
        StringWriter writer = new StringWriter();
        JsonGenerator g = JSON.createGenerator(writer);
        g.enable(JsonGenerator.Feature.ESCAPE_NON_ASCII);
        g.writeStartObject();
        if (tagged) {
            g.writeStringField(".tag", file.isDirectory() ? "folder" : "file");
        }
        g.writeStringField("name", file.getName());
        // The id hashes the lower-cased path, so unlike a Dropbox id it changes when a file is
        // moved.
        g.writeStringField("id", "id:" + Integer.toHexString(display.toLowerCase(Locale.ROOT).hashCode()));
        if (!file.isDirectory()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = format.format(new Date(file.lastModified()));
            g.writeStringField("client_modified", modified);
            g.writeStringField("server_modified", modified);
            // Padded to the nine hex digits that the API's rev format requires at least; unlike a
            // real rev, it only encodes the modification time.
            g.writeStringField("rev", String.format(Locale.ROOT, "%09x", file.lastModified()));
            g.writeNumberField("size", file.length());
        }
        g.writeStringField("path_lower", display.toLowerCase(Locale.ROOT));
        g.writeStringField("path_display", display);
        g.writeEndObject();
        g.close();
        return writer.toString();
    }

    /**
     * A string member of a JSON object, or null.
     */
    private static String stringField(String json, String name) throws IOException {
        if (json == null) {
            return null;
        }
        JsonParser parser = JSON.createParser(json);
        if (parser.nextToken() != JsonToken.START_OBJECT) {
            return null;
        }
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String key = parser.getCurrentName();
            JsonToken value = parser.nextToken();
            if (key.equals(name) && value == JsonToken.VALUE_STRING) {
                return parser.getText();
            }
            parser.skipChildren();
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }
}
