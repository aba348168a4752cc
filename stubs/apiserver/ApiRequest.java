/*
 * Part of the replacement of the app's API server, for running and testing here: one request as
 * the app's HTTP layer (http2.HttpClientUtils2) sends it. Its parameters come from the URL query
 * and the body: a JSON body, a url-encoded form, or multipart parts (the JSON part "param",
 * unnamed form parts, named text parts and file parts). The app's "url params" and session values
 * (authtoken, language, ...) arrive as headers.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ApiRequest {

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

    final Headers headers;
    final JsonObject params = new JsonObject();
    /** Uploaded files by part name. */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** The "text" of a success, which some screens show the user. */
    String replyText = "";

    private ApiRequest(Headers headers) {
        this.headers = headers;
    }

    static ApiRequest read(HttpExchange exchange) throws IOException {
        ApiRequest request = new ApiRequest(exchange.getRequestHeaders());
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            request.addForm(query);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            request.addBody(type == null ? "" : type, body);
        }
        return request;
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    /** A parameter as text, or null when it is absent or JSON null. */
    String str(String name) {
        JsonElement e = params.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A parameter that must be given. */
    String required(String name) throws ApiServer.Failure {
        String value = str(name);
        if (value == null || value.isEmpty()) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, name + " is missing");
        }
        return value;
    }

    private void addBody(String type, byte[] body) throws UnsupportedEncodingException {
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            Matcher m = BOUNDARY.matcher(type);
            if (m.find()) {
                addParts(body, m.group(1));
            }
        } else if (lower.contains("json") || lower.startsWith("text/")) {
            addJson(new String(body, StandardCharsets.UTF_8));
        } else if (lower.contains("x-www-form-urlencoded")) {
            addForm(new String(body, StandardCharsets.UTF_8));
        } else {
            files.put("file", body);
        }
    }

    private void addJson(String text) {
        JsonElement json = JsonParser.parseString(text);
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                params.add(e.getKey(), e.getValue());
            }
        }
    }

    private void addForm(String form) throws UnsupportedEncodingException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Splits a multipart body at its boundary; each part has headers, a blank line and content. */
    private void addParts(byte[] body, String boundary) throws UnsupportedEncodingException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, blank, start - 2);
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, start, Math.max(0, headEnd - start), StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                addPart(head, content);
            }
            at = next;
        }
    }

    private void addPart(String head, byte[] content) throws UnsupportedEncodingException {
        Matcher name = NAME.matcher(head);
        Matcher fileName = FILE_NAME.matcher(head);
        String text = new String(content, StandardCharsets.UTF_8);
        if (!name.find()) {
            if (head.toLowerCase().contains("json")) {
                addJson(text);
            } else {
                addForm(text);
            }
        } else if (fileName.find() && !"param".equals(name.group(1))) {
            files.put(name.group(1), content);
        } else if ("param".equals(name.group(1))) {
            addJson(text);
        } else {
            params.addProperty(name.group(1), text);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
