/*
 * Part of the replacement of the app's API server, for running and testing here: the records it
 * holds in memory while it runs. It starts from the seed (seed.json and the images/ and pages/
 * folders beside it: what an operator would have entered) and keeps what the app posts: users and
 * their sessions, SMS codes, uploaded images, and tables of records (rows are JSON objects) that
 * the controllers read and write.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class Store {

    /** The operator's data: dictionaries, banners, system URLs, versions. */
    final JsonObject seed;
    /** The server's own base, which image and web paths of the seed are made absolute with. */
    final String baseUrl;

    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, byte[]> pages = new HashMap<String, byte[]>();
    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final AtomicInteger nextId = new AtomicInteger(10001);
    private final SecureRandom random = new SecureRandom();

    Store(File seedDir, String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        Reader reader = new InputStreamReader(
                Files.newInputStream(new File(seedDir, "seed.json").toPath()), StandardCharsets.UTF_8);
        try {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        load(new File(seedDir, "images"), "/images/", images);
        load(new File(seedDir, "pages"), "/", pages);
    }

    private static void load(File dir, String path, Map<String, byte[]> files) throws IOException {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.isDirectory()) {
                    load(f, path + f.getName() + "/", files);
                } else {
                    files.put(path + f.getName(), Files.readAllBytes(f.toPath()));
                }
            }
        }
    }

    /** Drops the tables, sessions and SMS codes; each table starts again from the seed. */
    synchronized void reset() {
        tables.clear();
        sessions.clear();
        smsCodes.clear();
    }

    /** A path of this server ("/images/...") made absolute; other values stay as they are. */
    String absolute(String value) {
        return value != null && value.startsWith("/") ? baseUrl + value : value;
    }

    /** A new id, unique among all records of this server. */
    int newId() {
        return nextId.getAndIncrement();
    }

    /**
     * The rows of a table, for reading and writing under the table's lock. A table starts with
     * the rows that the seed's "tables" object holds under its name.
     */
    synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = Collections.synchronizedList(new ArrayList<JsonObject>());
            JsonElement seeded = seedObject("tables").get(name);
            if (seeded != null && seeded.isJsonArray()) {
                for (JsonElement row : seeded.getAsJsonArray()) {
                    rows.add(row.getAsJsonObject().deepCopy());
                }
            }
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field has the value (compared as text), or null. */
    JsonObject find(String table, String field, String value) {
        List<JsonObject> rows = table(table);
        synchronized (rows) {
            for (JsonObject row : rows) {
                JsonElement e = row.get(field);
                if (value != null && e != null && !e.isJsonNull() && value.equals(e.getAsString())) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The rows whose field has the value (compared as text). */
    List<JsonObject> filter(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        List<JsonObject> rows = table(table);
        synchronized (rows) {
            for (JsonObject row : rows) {
                JsonElement e = row.get(field);
                if (e != null && !e.isJsonNull() && e.getAsString().equals(value)) {
                    out.add(row);
                }
            }
        }
        return out;
    }

    /** Opens a session for the user and returns its token (the app's "authtoken" header). */
    String openSession(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        return token;
    }

    /** Ends the session of the token (none: nothing happens). */
    void closeSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    /** The user whose session token the request carries in its "authtoken" header. */
    JsonObject loggedInUser(ApiRequest request) throws ApiServer.Failure {
        String token = request.header("authtoken");
        if (token == null || token.isEmpty()) {
            throw new ApiServer.Failure(ApiServer.ERR_NOT_LOGGED_IN, "Please log in first");
        }
        String uid = sessions.get(token);
        if (uid == null) {
            throw new ApiServer.Failure(ApiServer.ERR_SESSION_EXPIRED, "Your session has ended, please log in again");
        }
        return find("users", "uid", uid);
    }

    /** Makes a new six-digit code for the number, replacing an older one. */
    String newSmsCode(String telnumber) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(telnumber, code);
        return code;
    }

    String smsCode(String telnumber) {
        return smsCodes.get(telnumber);
    }

    /** True when the code is the one last sent to the number; a code is used once. */
    boolean useSmsCode(String telnumber, String code) {
        return code != null && smsCodes.remove(telnumber, code);
    }

    /** Keeps an uploaded image and returns its path under the image base. */
    String saveImage(byte[] data, String extension) {
        String path = "/images/upload/" + newId() + "." + extension;
        images.put(path, data);
        return path;
    }

    byte[] image(String path) {
        return images.get(path);
    }

    /**
     * The web page at an address of the web base: "/index.php?c=C&a=A" is pages/C/A.html, another
     * path is its file under pages/ (".html" added); the store's page ("c=store&a=web&id=") shows
     * the name of that store. Null when there is no such page.
     */
    byte[] page(String path, String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            params.put(pair.replaceFirst("=.*", ""), pair.replaceFirst("^[^=]*=?", ""));
        }
        String name = "/index.php".equals(path) ? "/" + params.get("c") + "/" + params.get("a") : path.replaceFirst("\\.html$", "");
        byte[] page = pages.get(name + ".html");
        if (page == null || !"/store/web".equals(name)) {
            return page;
        }
        JsonObject shop = find("stores", "store_id", params.get("id"));
        return shop == null ? null : new String(page, StandardCharsets.UTF_8)
                .replace("{name}", shop.get("name").getAsString()).getBytes(StandardCharsets.UTF_8);
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".gif") ? "image/gif"
                : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    /** A seed list (an empty one when the seed has none). */
    JsonArray seedList(String name) {
        JsonElement e = seed.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    JsonObject seedObject(String name) {
        JsonElement e = seed.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
