/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): HTTP helpers (request
 * bodies, url-encoded and multipart forms, answers).
 */
package eqserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/** Request and response helpers for com.sun.net.httpserver. */
public final class Http {
    private Http() {
    }

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String name;
        /** The file name of a file part, null for a text field. */
        public final String fileName;
        public final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The path of the request, also when the request line holds an absolute URI (a proxy request). */
    public static String path(HttpExchange ex) {
        String p = ex.getRequestURI().getPath();
        return p == null || p.isEmpty() ? "/" : p;
    }

    /** The host the request was meant for (Host header, else the request URI's authority). */
    public static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null || h.isEmpty()) {
            h = ex.getRequestURI().getRawAuthority();
        }
        return h == null ? "" : h;
    }

    /** The text fields of a url-encoded or multipart form body. */
    public static Map<String, String> form(HttpExchange ex, byte[] body) {
        Map<String, String> m = new LinkedHashMap<>();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            for (Part p : multipart(ct, body)) {
                if (p.fileName == null && !m.containsKey(p.name)) {
                    m.put(p.name, p.text());
                }
            }
            return m;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null && !query.isEmpty()) {
            text = text.isEmpty() ? query : text + "&" + query;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            if (!m.containsKey(k)) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The parts of a multipart body (boundary taken from the Content-Type). */
    public static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String boundary = null;
        for (String piece : contentType.split(";")) {
            String t = piece.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = t.substring(9);
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            return parts;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLine(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int dataStart;
            if (headersEnd < 0 || headersEnd > end) {
                headersEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                dataStart = headersEnd + 2;
            } else {
                dataStart = headersEnd + 4;
            }
            if (headersEnd >= 0 && headersEnd <= end) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                String name = null;
                String fileName = null;
                for (String line : headers.split("\r?\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                        name = param(line, "name");
                        fileName = param(line, "filename");
                    }
                }
                byte[] data = new byte[Math.max(0, end - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                if (name != null) {
                    parts.add(new Part(name, fileName, data));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            int i = t.indexOf('=');
            if (i > 0 && t.substring(0, i).trim().equalsIgnoreCase(key)) {
                String v = t.substring(i + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLine(byte[] b, int i) {
        while (i < b.length && b[i] != '\n') {
            i++;
        }
        return i + 1;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Sends status, content type and body, and closes the exchange. */
    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    public static void sendText(HttpExchange ex, int status, String contentType, String text) throws IOException {
        send(ex, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }
}
