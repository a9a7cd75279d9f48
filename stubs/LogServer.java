// Stand-in for the app's log server, for local runs and tests: accepts the JSON report that
// SendLogService posts, appends each accepted report as one line to a file and answers {"result":0}.
// Run: java stubs/LogServer.java <port> <outfile>   (point the app's "log_server_url" setting at it)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogServer {

    private static Path out;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) { System.err.println("usage: java stubs/LogServer.java <port> <outfile>"); System.exit(2); }
        out = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", LogServer::handle);
        server.start();
        System.out.println("log server listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), charsetOf(ex.getRequestHeaders().getFirst("Content-Type")));
        String error = "POST".equals(ex.getRequestMethod()) ? check(body) : "method not allowed: " + ex.getRequestMethod();
        if (error == null) {
            // Raw line breaks can only be whitespace in valid JSON, so the report fits on one line.
            String line = body.replaceAll("[\r\n]+", " ").trim() + "\n";
            synchronized (LogServer.class) {
                Files.write(out, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            reply(ex, 200, "{\"result\":0}");
        } else {
            System.err.println("rejected: " + error);
            String msg = error.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\\x00-\\x1f]", "?");
            reply(ex, 400, "{\"result\":1,\"msg\":\"" + msg + "\"}");
        }
    }

    // StringEntity(String) sends text/plain; charset=ISO-8859-1; honour whatever the header names.
    private static Charset charsetOf(String contentType) {
        Matcher m = Pattern.compile("charset=\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE).matcher(contentType == null ? "" : contentType);
        try { return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8; }
        catch (RuntimeException e) { return StandardCharsets.UTF_8; }
    }

    /** Returns null for a valid report, else the reason it is rejected. */
    static String check(String body) {
        Object doc;
        try { doc = new Parser(body).parseDocument(); }
        catch (IllegalArgumentException e) { return "malformed JSON: " + e.getMessage(); }
        if (!(doc instanceof Map)) return "report is not a JSON object";
        Map<?, ?> report = (Map<?, ?>) doc;
        for (String key : new String[] {"type", "app_id"}) {
            if (!(report.get(key) instanceof String) || ((String) report.get(key)).isEmpty()) return "missing \"" + key + "\"";
        }
        Object log = report.get("log");
        if (!(log instanceof Map) || !(((Map<?, ?>) log).get("log_type") instanceof String)) return "missing \"log\" object with \"log_type\"";
        return null;
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** Minimal recursive-descent JSON parser: objects become Maps, arrays Lists, numbers Doubles. */
    static final class Parser {
        private final String s;
        private int i;

        Parser(String s) { this.s = s; }

        Object parseDocument() {
            Object v = value();
            ws();
            if (i != s.length()) throw fail("trailing characters");
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw fail("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (peek('}')) return m;
                do {
                    if (!peek('"')) throw fail("expected key");
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek(']')) return l;
                do { l.add(value()); } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') { i++; return string(); }
            for (String lit : new String[] {"true", "false", "null"}) {
                if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
            }
            Matcher m = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?").matcher(s).region(i, s.length());
            if (!m.lookingAt()) throw fail("unexpected '" + c + "'");
            i = m.end();
            return Double.valueOf(m.group());
        }

        private String string() {
            StringBuilder sb = new StringBuilder(); // the opening quote is already consumed
            while (true) {
                if (i >= s.length()) throw fail("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c < 0x20) throw fail("control character in string");
                if (c != '\\') { sb.append(c); continue; }
                if (i >= s.length()) throw fail("unterminated escape");
                char e = s.charAt(i++);
                int k = "\"\\/bfnrt".indexOf(e);
                if (k >= 0) { sb.append("\"\\/\b\f\n\r\t".charAt(k)); continue; }
                if (e != 'u' || i + 4 > s.length() || !s.substring(i, i + 4).matches("[0-9a-fA-F]{4}")) throw fail("bad escape");
                sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                i += 4;
            }
        }

        private void ws() { while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++; }

        private boolean peek(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        private void expect(char c) { if (!peek(c)) throw fail("expected '" + c + "'"); }

        private IllegalArgumentException fail(String what) { return new IllegalArgumentException(what + " at " + i); }
    }
}
