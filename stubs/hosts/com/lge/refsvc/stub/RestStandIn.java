// Stand-in for the app's REST server, for the tests and the start runner; see the class comment.
package com.lge.refsvc.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's REST server (what item/CNetwork talks to), for tests and the start runner.
 * HTTPS on 127.0.0.1 with the key store made at build time (System property javax.net.ssl.trustStore,
 * PKCS12, password "changeit"); every endpoint is a POST with a JSON body under baseUrl(). It is a plain
 * TLS server socket, one request per connection, not com.sun.net.httpserver: that one writes header
 * names as "Set-cookie", and CNetwork.getCookie looks the reply header up as "Set-Cookie" only.
 *
 * It keeps, in memory, seeded from stubs/rest-seed.json:
 * - users: CUser JSON; user_pwd holds sha512hex(password). /add_user stores sha512hex(base64decode(user_pwd)),
 *   /login compares the SHA-512 hex the app sends and answers the CUser (user_pwd blanked) or HTTP 401.
 *   Seed accounts: "sample_admin" (AppConfig.ADDMIN_ID) password "admin1234"; "tech01" password "tech1234".
 * - value lists (/values/{key_id}) as arrays of CKey JSON;
 * - language packs: /language_packs lists them, /get_language_pack_app answers {tokens:[{category:"Common",
 *   data:"[{token,value},...]"}]} for lang_id (default en-US);
 * - the app version and its APK (/check_app_version, /get_apk/{uid}); setAppVersion changes it;
 * - uploaded usage (/add_svc), readable with usages(); setFailAddSvc(true) makes it answer HTTP 500;
 * - service logics, seeded from stubs/rest-logics.json (put into seed() as "logics"): /get_logics/{model code}
 *   answers the array of CSvcLogic JSON whose model_id is the code, each with its flowchart and protocol JSON strings.
 * Text endpoints answer exactly "true" or "false". Every reply sets a session cookie.
 *
 * More endpoints go in as one more on("name", route) line in the constructor, answering from the seed's own keys through seed().
 */
public class RestStandIn {

    public static final String SEED = "stubs/rest-seed.json";
    public static final String LOGICS = "rest-logics.json";
    public static final String BASE = "/api/v2";
    static final String[] USER_KEYS = { "user_email", "user_etc", "user_group0", "user_group1", "user_group2",
            "user_id", "user_name", "user_phone", "user_pwd", "user_region", "user_type", "user_code" };

    /** One endpoint: arg is the path after its name ("" when none); returns a JSONObject, JSONArray or String. */
    public interface Route {
        Object answer(String arg, JSONObject body) throws Exception;
    }

    /** Thrown by a route to answer with an HTTP error status. */
    public static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        public Fail(int status, String msg) { super(msg); this.status = status; }
    }

    private final int port;
    private final JSONObject seed;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> usages = new ArrayList<JSONObject>();
    private final List<String> requests = new ArrayList<String>();
    private JSONObject app;
    private boolean failAddSvc;
    private int sessions;
    private ServerSocket server;

    public RestStandIn() throws Exception { this(0, new File(SEED)); }

    public RestStandIn(int port) throws Exception { this(port, new File(SEED)); }

    public RestStandIn(int port, File seedFile) throws Exception {
        this.port = port;
        seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject u = list.getJSONObject(i);
            users.put(u.getString("user_id"), u);
        }
        app = seed.getJSONObject("app");
        File logicFile = new File(seedFile.getAbsoluteFile().getParentFile(), LOGICS);
        seed.put("logics", new JSONObject(new String(Files.readAllBytes(logicFile.toPath()), StandardCharsets.UTF_8)).getJSONArray("logics"));

        on("language_packs", (arg, body) -> languageList());
        on("get_language_pack_app", (arg, body) -> languagePack(body.optString("lang_id", "")));
        on("check_app_version", (arg, body) -> appVersion());
        on("get_apk", (arg, body) -> apk(arg));
        on("login", (arg, body) -> login(body.optString("user_id", ""), body.optString("user_pwd", "")));
        on("values", (arg, body) -> seed.getJSONObject("values").has(arg)
                ? seed.getJSONObject("values").getJSONArray(arg) : new JSONArray());
        on("check_user_id", (arg, body) -> text(!body.optString("user_id", "").isEmpty() && !users.containsKey(body.getString("user_id"))));
        on("add_user", (arg, body) -> text(addUser(body)));
        on("forgotid", (arg, body) -> text(findUser(null, null, body.optString("user_email", "")) != null));
        on("forgotpwd", (arg, body) -> text(findUser(body.optString("user_id", ""), body.optString("user_name", ""),
                body.optString("user_email", "")) != null));
        on("update_user_pwd", (arg, body) -> text(updatePassword(body)));
        on("del_user", (arg, body) -> text(users.remove(arg) != null));
        on("add_svc", (arg, body) -> addUsage(body));
        on("get_logics", (arg, body) -> logics(arg));
    }

    /** Adds or replaces the endpoint BASE + "/" + name (and BASE + "/" + name + "/{arg}"). */
    public synchronized void on(String name, Route route) { routes.put(name, route); }

    public synchronized void start() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) throw new IllegalStateException("javax.net.ssl.trustStore is not set (target/stub.p12)");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        final ServerSocket listen = ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server = listen;
        daemon("RestStandIn", () -> {
            while (!listen.isClosed()) {
                try {
                    final Socket client = listen.accept();
                    daemon("RestStandIn-client", () -> serve(client));
                } catch (Exception e) {
                    if (!listen.isClosed()) System.out.println("RestStandIn accept failed: " + e);
                }
            }
        });
        System.out.println("RestStandIn serving " + baseUrl());
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (Exception e) {
            System.out.println("RestStandIn stop: " + e);
        }
        server = null;
    }

    public synchronized int getPort() { return server.getLocalPort(); }

    public String baseUrl() { return "https://localhost:" + getPort() + BASE; }

    /** The whole seed as read; routes added later read their data from it. */
    public JSONObject seed() { return seed; }

    /** Makes /check_app_version answer {uid, version}; an empty version makes it answer {}. */
    public synchronized void setAppVersion(String uid, String version) throws Exception {
        app.put("uid", uid);
        app.put("version", version);
    }

    public synchronized void setFailAddSvc(boolean fail) { failAddSvc = fail; }

    /** The usage JSON bodies /add_svc accepted, oldest first. */
    public synchronized List<JSONObject> usages() { return new ArrayList<JSONObject>(usages); }

    /** Request paths seen (after BASE), oldest first. */
    public synchronized List<String> requests() { return new ArrayList<String>(requests); }

    /** A copy of the stored user (user_pwd is the stored SHA-512 hex), or null. */
    public synchronized JSONObject user(String id) throws Exception {
        return users.containsKey(id) ? new JSONObject(users.get(id).toString()) : null;
    }

    /** One request per connection: reads it, answers it, closes. */
    private void serve(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] head = readHead(in).split("\r\n");
            String[] line = head[0].split(" ");
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 1; i < head.length; i++) {
                int colon = head[i].indexOf(':');
                if (colon > 0) headers.put(head[i].substring(0, colon).trim(), head[i].substring(colon + 1).trim());
            }
            String length = headers.get("Content-Length");
            byte[] body = readN(in, length == null ? 0 : Integer.parseInt(length));
            String path = line.length > 1 ? line[1].split("\\?")[0] : "";
            Object reply;
            int status = 200;
            try {
                reply = answer(line[0], path, new String(body, StandardCharsets.UTF_8).trim());
            } catch (Fail f) {
                status = f.status;
                reply = f.getMessage();
            } catch (Exception e) {
                status = 500;
                reply = String.valueOf(e);
            }
            System.out.println("RestStandIn " + line[0] + " " + path + " -> " + status);
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            boolean json = reply instanceof JSONObject || reply instanceof JSONArray;
            String reason = status == 200 ? "OK" : status == 401 ? "Unauthorized" : status == 404 ? "Not Found" : "Error";
            String answerHead = "HTTP/1.1 " + status + " " + reason + "\r\n"
                    + "Content-Type: " + (json ? "application/json" : "text/plain") + "; charset=utf-8\r\n"
                    + "Content-Length: " + out.length + "\r\n"
                    + "Set-Cookie: " + cookie(headers.get("Cookie")) + "\r\n"
                    + "Connection: close\r\n\r\n";
            OutputStream os = c.getOutputStream();
            os.write(answerHead.getBytes(StandardCharsets.ISO_8859_1));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            System.out.println("RestStandIn connection failed: " + e);
        }
    }

    /** Finds the route for path (BASE + "/name[/arg]") and runs it on the body. */
    private synchronized Object answer(String method, String path, String text) throws Exception {
        if (!path.startsWith(BASE + "/")) throw new Fail(404, "not under " + BASE);
        requests.add(path.substring(BASE.length()));
        String name = path.substring(BASE.length() + 1), arg = "";
        int slash = name.indexOf('/');
        if (slash >= 0) {
            arg = URLDecoder.decode(name.substring(slash + 1), "UTF-8");
            name = name.substring(0, slash);
        }
        Route route = routes.get(name);
        if (route == null) throw new Fail(404, "no endpoint " + name);
        if (!"POST".equals(method)) throw new Fail(405, "POST only");
        JSONObject body;
        try {
            body = new JSONObject(text.isEmpty() ? "{}" : text);
        } catch (Exception e) {
            throw new Fail(400, "body is not a JSON object");
        }
        return route.answer(arg, body);
    }

    /** Keeps the session the app sends back, or starts a new one. */
    private synchronized String cookie(String sent) {
        if (sent != null && sent.startsWith("SVCSESSION=")) return sent.split(";")[0] + "; Path=/";
        return "SVCSESSION=s" + (++sessions) + "; Path=/";
    }

    private JSONArray languageList() throws Exception {
        JSONArray langs = seed.getJSONArray("languages"), list = new JSONArray();
        for (int i = 0; i < langs.length(); i++) {
            JSONObject l = langs.getJSONObject(i);
            list.put(new JSONObject().put("lang_id", l.getString("lang_id"))
                    .put("lang_name", l.getString("lang_name")).put("lang_version", l.getString("lang_version")));
        }
        return list;
    }

    private JSONObject languagePack(String id) throws Exception {
        if (id.isEmpty()) id = "en-US";
        JSONArray langs = seed.getJSONArray("languages");
        for (int i = 0; i < langs.length(); i++) {
            JSONObject l = langs.getJSONObject(i);
            if (!l.getString("lang_id").equals(id)) continue;
            JSONObject tokens = l.getJSONObject("tokens");
            JSONArray data = new JSONArray();
            for (Iterator<?> it = tokens.keys(); it.hasNext(); ) {
                String token = (String) it.next();
                data.put(new JSONObject().put("token", token).put("value", tokens.getString(token)));
            }
            // LanguageManager.parseJsonList reads "data" as a string holding the token array.
            JSONObject common = new JSONObject().put("category", "Common").put("data", data.toString());
            return new JSONObject().put("tokens", new JSONArray().put(common));
        }
        throw new Fail(404, "no language pack " + id);
    }

    private JSONObject appVersion() throws Exception {
        if (app.optString("version", "").isEmpty()) return new JSONObject();
        return new JSONObject().put("uid", app.getString("uid")).put("version", app.getString("version"));
    }

    private JSONObject apk(String uid) throws Exception {
        if (!uid.equals(app.optString("uid", ""))) throw new Fail(404, "no apk " + uid);
        return new JSONObject().put("file", app.getString("file")).put("file_name", app.getString("file_name"));
    }

    private JSONObject login(String id, String hash) throws Exception {
        JSONObject u = users.get(id);
        if (u == null || !u.getString("user_pwd").equalsIgnoreCase(hash)) throw new Fail(401, "login refused");
        JSONObject reply = cuser(u);
        reply.put("user_pwd", "");
        return reply;
    }

    private boolean addUser(JSONObject body) throws Exception {
        String id = body.optString("user_id", "");
        if (id.isEmpty() || users.containsKey(id)) return false;
        JSONObject u = cuser(body);
        u.put("user_pwd", sha512hex(base64(body.optString("user_pwd", ""))));
        users.put(id, u);
        return true;
    }

    /** Null arguments are not compared; the email is compared trimmed and case-blind. */
    private JSONObject findUser(String id, String name, String email) {
        for (JSONObject u : users.values()) {
            if (id != null && !u.optString("user_id", "").equals(id)) continue;
            if (name != null && !u.optString("user_name", "").equals(name)) continue;
            if (!email.trim().isEmpty() && u.optString("user_email", "").trim().equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    private boolean updatePassword(JSONObject body) throws Exception {
        JSONObject u = users.get(body.optString("user_id", ""));
        if (u == null || !u.getString("user_pwd").equalsIgnoreCase(body.optString("user_pwd", ""))) return false;
        u.put("user_pwd", sha512hex(base64(body.optString("new_user_pwd", ""))));
        return true;
    }

    private String addUsage(JSONObject body) throws Exception {
        if (failAddSvc) throw new Fail(500, "add_svc switched to fail");
        usages.add(body);
        return text(true);
    }

    private JSONArray logics(String modelId) throws Exception {
        JSONArray all = seed.getJSONArray("logics"), list = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("model_id").equals(modelId)) list.put(all.getJSONObject(i));
        return list;
    }

    /** The 12 CUser keys of u, missing ones as "". */
    private static JSONObject cuser(JSONObject u) throws Exception {
        JSONObject c = new JSONObject();
        for (String k : USER_KEYS) c.put(k, u.optString(k, ""));
        return c;
    }

    private static String text(boolean ok) { return ok ? "true" : "false"; }

    private static byte[] base64(String s) { return Base64.getMimeDecoder().decode(s); }

    public static String sha512hex(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-512").digest(b)) sb.append(String.format("%02x", x & 0xFF));
        return sb.toString();
    }

    /** The request line and headers, up to the blank line. */
    private static String readHead(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b, end = 0;
        while (end < 4 && (b = in.read()) >= 0) {
            out.write(b);
            end = (b == (end % 2 == 0 ? '\r' : '\n')) ? end + 1 : (b == '\r' ? 1 : 0);
        }
        return out.toString("ISO-8859-1").trim();
    }

    private static byte[] readN(InputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        for (int got = 0, r; got < n; got += r)
            if ((r = in.read(b, got, n - got)) < 0) throw new Fail(400, "body shorter than Content-Length");
        return b;
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
