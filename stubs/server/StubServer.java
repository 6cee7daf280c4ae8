// Stand-in for the app's backend server: keeps its state in memory and answers the app's requests as JSON.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves POST /&lt;name&gt; (form-encoded, or multipart for uploadFile) with {"code","message","data"} replies, and
 * GET /upload/&lt;file&gt; with the uploaded bytes. Every instance starts from the same seed.
 */
public class StubServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final LocalDateTime SEED_TIME = LocalDateTime.of(2024, 5, 1, 9, 0);
    private static final String[] JOIN_FIELDS = {"servicer_name", "servicer_fullname", "lawer", "linkman", "linktel",
            "address", "thumb", "servicer_dscr", "business_license", "region_product_ids"};
    /** log_type "1".."8" as text for the seeded message log. */
    private static final String[] LOG_LABELS = {"", "New order", "Order accepted", "Order rejected",
            "Service confirmed", "Service cancelled", "Service instruction", "Service finished", "Order paid"};
    /** name, state before, state after, log_type, text field (or null), log text. */
    private static final String[][] ACTIONS = {
            {"order_ok", "20", "30", "2", null, "Order accepted."},
            {"order_cancel", "20", "10", "3", "reason", "Order rejected: "},
            {"service_ok", "30", "50", "4", null, "Service confirmed."},
            {"service_cancel", "30", "10", "5", "reason", "Service cancelled: "},
            {"service_instruction", "50", "50", "6", "content", "Service instruction: "},
            {"service_finish", "50", "60", "7", "content", "Service finished: "}};
    /** orders_id, state, product_name, service_require_time, service_addr; oldest first. */
    private static final String[][] ORDERS = {
            {"1001", "60", "Home alarm kit", "20240503100000", "12 Park Road, Haidian"},
            {"1002", "50", "Smart camera", "20240508143000", "8 Lake Street, Haidian"},
            {"1003", "30", "Door sensor", "20240512090000", "21 Hill Avenue, Haidian"},
            {"1004", "20", "Home alarm kit", "20240515160000", "5 River Lane, Haidian"}};
    private static final String[] ORDER_STEPS = {"Order placed.", "Order sent to you.", "Order accepted.",
            "Service confirmed.", "Service finished."};
    /** region_id, region_name; two-digit ids are provinces, four-digit ids their cities. */
    private static final String[][] REGIONS = {{"11", "Beijing"}, {"1101", "Dongcheng"}, {"1102", "Haidian"},
            {"31", "Shanghai"}, {"3101", "Huangpu"}, {"3102", "Pudong"}};
    /** product_name, product_dscr, price. */
    private static final String[][] PRODUCTS = {{"Home alarm kit", "Alarm panel with two sensors.", "299.00"},
            {"Smart camera", "Indoor HD camera with night vision.", "199.00"},
            {"Door sensor", "Magnetic door and window sensor.", "59.00"}};

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();      // live token -> username
    private final Map<String, String> liveToken = new HashMap<>();   // username -> its live token
    private final Set<String> replaced = new HashSet<>();            // tokens replaced by a newer login
    private final Map<String, Map<String, Object>> joins = new HashMap<>();  // username -> servicer record
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();  // orders_id -> order, oldest first
    private final Map<String, String> orderOwner = new HashMap<>();         // orders_id -> username
    private final Map<String, List<Map<String, Object>>> orderLogs = new HashMap<>();  // oldest first
    private final Map<String, List<Map<String, Object>>> messages = new HashMap<>();   // username -> log, oldest first
    private final List<Map<String, Object>> regions = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> products = new HashMap<>();  // city id -> products
    private final List<String> problems = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();  // "upload/1.jpg" -> bytes

    /** A refused request: its code and message go into the reply. */
    private static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port);
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/");
    }

    private StubServer(int port) throws IOException {
        seed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void seed() {
        passwords.put("servicer", "123456");
        passwords.put("newuser", "123456");
        Map<String, Object> join = map("state", "1");
        String[] values = {"Safe Home", "Safe Home Security Services Ltd.", "Li Ming", "Wang Fang", "13800000000",
                "1 Main Street, Haidian", "upload/logo.png", "Alarm installation and upkeep.", "upload/license.jpg",
                "rp1102_1,rp1102_2"};
        for (int i = 0; i < JOIN_FIELDS.length; i++) {
            join.put(JOIN_FIELDS[i], values[i]);
        }
        joins.put("servicer", join);
        for (int i = 0; i < ORDERS.length; i++) {
            String[] o = ORDERS[i];
            orders.put(o[0], map("orders_id", o[0], "product_name", o[2], "service_require_time", o[3],
                    "state", o[1], "service_addr", o[4]));
            orderOwner.put(o[0], "servicer");
            List<Map<String, Object>> log = new ArrayList<>();
            int steps = Arrays.asList("20", "30", "50", "60").indexOf(o[1]) + 2;
            for (int k = 0; k < steps; k++) {
                log.add(map("create_time", TIME.format(SEED_TIME.plusDays(i).plusMinutes(30 * k)),
                        "log_content", ORDER_STEPS[k]));
            }
            orderLogs.put(o[0], log);
        }
        List<Map<String, Object>> msgs = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            int type = i % 8 + 1;
            String id = ORDERS[i % ORDERS.length][0];
            msgs.add(map("log_content", LOG_LABELS[type] + " for order " + id + ".", "log_type", String.valueOf(type),
                    "create_time", TIME.format(SEED_TIME.plusDays(5).plusMinutes(20 * i)), "orders_id", id));
        }
        messages.put("servicer", msgs);
        int n = 0;
        for (String[] r : REGIONS) {
            boolean city = r[0].length() > 2;
            regions.add(map("region_id", r[0], "region_name", r[1], "region_type", city ? "2" : "1"));
            if (city) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (int k = 1; k <= 2; k++) {
                    String[] p = PRODUCTS[(n + k) % PRODUCTS.length];
                    list.add(map("region_product_id", "rp" + r[0] + "_" + k, "product_name", p[0],
                            "product_dscr", p[1], "price", p[2], "thumb", "upload/thumb" + k + ".png"));
                }
                products.put(r[0], list);
                n++;
            }
        }
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] b = path.startsWith("/upload/") ? uploads.get(path.substring(1)) : null;
                send(ex, b == null ? 404 : 200, "application/octet-stream", b == null ? new byte[0] : b);
                return;
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            Map<String, Object> extra = new LinkedHashMap<>();
            try {
                Map<String, String> f = new HashMap<>();
                byte[] file = readParams(ex, f);
                Object data = call(path.substring(1), f, file, extra);
                reply.put("code", 0);
                reply.put("message", "ok");
                reply.put("data", data);
                reply.putAll(extra);
            } catch (Fail e) {
                reply.put("code", e.code);
                reply.put("message", e.getMessage());
            }
            StringBuilder json = new StringBuilder();
            write(json, reply);
            send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Runs one request; extra takes keys for the top level of the reply. */
    private Object call(String name, Map<String, String> f, byte[] file, Map<String, Object> extra) {
        switch (name) {
            case "login": {
                String u = need(f, "username"), p = need(f, "password");
                if (!p.equals(passwords.get(u))) throw new Fail(1001, "Wrong username or password.");
                String token = new java.math.BigInteger(128, random).toString(16);
                tokens.put(token, u);
                String old = liveToken.put(u, token);
                if (old != null) {
                    tokens.remove(old);
                    replaced.add(old);
                }
                return map("token", token, "username", u);
            }
            case "checkVersion":
                return map("version_code", 2, "version_name", "1.1", "url", "http://127.0.0.1:8088/download/app.apk",
                        "dscr", "Faster order list and bug fixes.");
            case "region_get":
                return regions;
            case "productList_get":
                return products.getOrDefault(need(f, "region_id"), new ArrayList<>());
        }
        String user = user(f);
        switch (name) {
            case "pwd_modify": {
                String old = need(f, "old_password"), pwd = need(f, "new_password");
                if (!old.equals(passwords.get(user))) throw new Fail(1002, "Wrong old password.");
                passwords.put(user, pwd);
                return null;
            }
            case "join_get": {
                Map<String, Object> join = joins.get(user);
                if (join == null) throw new Fail(10091, "No servicer record yet.");
                return join;
            }
            case "join_post": {
                Map<String, Object> join = map("state", "0");
                for (String k : JOIN_FIELDS) {
                    join.put(k, need(f, k));
                }
                joins.put(user, join);
                return null;
            }
            case "problem_post":
                problems.add(need(f, "content"));
                return null;
            case "orderWait_get":
                return ordersOf(user, "20", "30", "50");
            case "orderList_get":
                return page(f, ordersOf(user));
            case "log_get":
                return page(f, newestFirst(messages.getOrDefault(user, new ArrayList<>())));
            case "order_get":
                return order(user, f);
            case "ordersLog_get":
                return newestFirst(orderLogs.get(order(user, f).get("orders_id")));
            case "uploadFile": {
                need(f, "type");
                String fileName = need(f, "file");
                int dot = fileName.lastIndexOf('.');
                String path = "upload/" + (uploads.size() + 1) + (dot >= 0 ? fileName.substring(dot) : ".jpg");
                uploads.put(path, file);
                extra.put("file_path", path);
                return null;
            }
        }
        for (String[] a : ACTIONS) {
            if (a[0].equals(name)) return act(user, f, a);
        }
        throw new Fail(404, "No such request.");
    }

    /** An order action: checks owner and state, moves the state and appends to both logs. */
    private Object act(String user, Map<String, String> f, String[] a) {
        String text = a[4] == null ? "" : need(f, a[4]);
        Map<String, Object> order = order(user, f);
        if (!a[1].equals(order.get("state"))) throw new Fail(2001, "This action is not allowed in the order's state.");
        order.put("state", a[2]);
        String id = (String) order.get("orders_id"), now = TIME.format(LocalDateTime.now());
        orderLogs.get(id).add(map("create_time", now, "log_content", a[5] + text));
        messages.computeIfAbsent(user, k -> new ArrayList<>())
                .add(map("log_content", a[5] + text, "log_type", a[3], "create_time", now, "orders_id", id));
        return null;
    }

    /** The caller's user for the token field: 1007 for a replaced token, 1006 for an unknown one. */
    private String user(Map<String, String> f) {
        String token = f.get("token");
        if (replaced.contains(token)) throw new Fail(1007, "Your account signed in on another device.");
        String user = tokens.get(token);
        if (user == null) throw new Fail(1006, "Your sign-in has expired. Please sign in again.");
        return user;
    }

    private Map<String, Object> order(String user, Map<String, String> f) {
        String id = need(f, "orders_id");
        if (!user.equals(orderOwner.get(id))) throw new Fail(2002, "Order not found.");
        return orders.get(id);
    }

    /** The user's orders in the given states (any state when none are given), newest first. */
    private List<Map<String, Object>> ordersOf(String user, String... states) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : orders.values()) {
            if (user.equals(orderOwner.get(o.get("orders_id")))
                    && (states.length == 0 || Arrays.asList(states).contains(o.get("state")))) list.add(o);
        }
        return newestFirst(list);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        List<Map<String, Object>> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    /** {pageIndex, page} for the 1-based pageIndex and pageSize fields. */
    private static Map<String, Object> page(Map<String, String> f, List<Map<String, Object>> all) {
        int index, size;
        try {
            index = Integer.parseInt(need(f, "pageIndex"));
            size = Integer.parseInt(need(f, "pageSize"));
        } catch (NumberFormatException e) {
            throw new Fail(1003, "pageIndex and pageSize must be numbers.");
        }
        int from = Math.min(all.size(), Math.max(0, (index - 1) * size));
        int to = Math.min(all.size(), from + Math.max(0, size));
        return map("pageIndex", index, "page", new ArrayList<>(all.subList(from, to)));
    }

    private static String need(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.isEmpty()) throw new Fail(1003, "Missing field: " + key + ".");
        return v;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Fills f from a form-encoded or multipart body; returns the bytes of the multipart "file" part, if any. */
    private static byte[] readParams(HttpExchange ex, Map<String, String> f) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/form-data") && m.find()) {
            return multipart(body, m.group(1), f);
        }
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return null;
    }

    /** Text parts go into f; the "file" part's file name goes into f as "file" and its bytes are returned. */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> f) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if ("file".equals(name)) {
                file = content;
                f.put("file", fileName == null ? "file" : fileName);
            } else if (name != null) {
                f.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int k = 0; k < part.length; k++) {
                if (data[i + k] != part[k]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Appends o as JSON: maps, collections, strings, numbers, booleans and null. */
    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof Collection) {
            String sep = "[";
            for (Object item : (Collection<?>) o) {
                sb.append(sep);
                write(sb, item);
                sep = ",";
            }
            sb.append(sep.equals("[") ? "[]" : "]");
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
