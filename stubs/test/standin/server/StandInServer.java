/*
 * Stands in for the app's HTTP server (every endpoint of app/net/api), for WeChat's two OAuth
 * endpoints (sns/oauth2/access_token, sns/userinfo) and for the version file (dionVersion.json):
 * one JDK HttpServer on the loopback address with an ephemeral port, keeping everything in memory.
 * Answers are {"code","message","result"}; code 0 is success, 401 a missing or unknown token,
 * 209/210 the phone-binding outcomes BindingPhoneActivity handles, other codes failures.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    private static final String[] WX = {"wx_unionid", "_openid", "wx_nickname", "wx_sex", "wx_headimagurl"};
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private HttpServer http;
    private long seq = 1000;
    private String[] g;
    /** Users by id: MdlUserInfo's JSON fields plus server-only fields starting with "_". */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(), lastSms = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, JsonObject> wxCodes = new HashMap<>(), wxTokens = new HashMap<>();
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final List<JsonObject> orgs = new ArrayList<>(), diseases = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JsonObject version;

    private static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    public synchronized StandInServer start() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, so only clients on the
        // same machine reach this server. baseUrl reads the chosen port back from the bound
        // address.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() { http.stop(0); }

    /** Forgets all it keeps, as a newly started server. */
    public synchronized void reset() {
        users.clear(); smsCodes.clear(); lastSms.clear(); tokens.clear(); wxCodes.clear(); wxTokens.clear();
        records.clear(); orgs.clear(); diseases.clear(); files.clear(); version = null;
    }

    /** E.g. http://127.0.0.1:41234/ */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    /** Sets the app's three base-URL settings to this server. */
    public void pointAppHere() {
        System.setProperty("app.api.baseUrl", baseUrl());
        System.setProperty("app.version.baseUrl", baseUrl() + "version/");
        System.setProperty("app.wechat.baseUrl", baseUrl() + "sns/");
    }

    /** profile: MdlUserInfo JSON fields (name, sex, age, province, ...); a name marks the profile complete; a null password: none set yet. */
    public synchronized String addUser(String phone, String password, String role, Map<String, ?> profile) {
        JsonObject u = newUser(phone);
        if (profile != null) gson.toJsonTree(profile).getAsJsonObject().entrySet().forEach(e -> u.add(e.getKey(), e.getValue()));
        // A birth date is kept as the server keeps an updated one: hidden, with the age served from it.
        if (u.has("birthDate")) {
            u.add("_birthDate", u.remove("birthDate"));
            u.addProperty("age", String.valueOf(Period.between(LocalDate.parse(str(u, "_birthDate").substring(0, 10)), LocalDate.now()).getYears()));
        }
        if (password != null) u.addProperty("_password", password);
        u.addProperty("_authority", role);
        u.addProperty("_userState", u.has("name") ? 1 : 0);
        return str(u, "uid");
    }

    /** A token as login would hand out, for a run that starts with a stored logged-in user. */
    public synchronized String issueToken(String userId) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, user(userId).get("uid").getAsString());
        return t;
    }

    public synchronized String lastSmsCode(String phone) { return lastSms.get(phone); }

    public synchronized void setVersion(int versionCode, String versionName, boolean force, String apkUrl, String updateInfo) {
        version = new JsonObject();
        version.addProperty("appName", "app");
        version.addProperty("versionCode", versionCode);
        version.addProperty("versionName", versionName);
        version.addProperty("url", apkUrl);
        version.addProperty("updateInfo", updateInfo);
        version.addProperty("lastForce", force ? 1 : 0);
    }

    /** The code WeChat hands the app after the user agrees; good for one access-token exchange. */
    public synchronized void addWeChatCode(String code, String openid, String unionid, String nickname) {
        JsonObject w = new JsonObject();
        w.addProperty("openid", openid);
        w.addProperty("nickname", nickname);
        w.addProperty("sex", 0);
        for (String k : new String[]{"province", "city", "country", "headimgurl"}) w.addProperty(k, "");
        w.add("privilege", new JsonArray());
        w.addProperty("unionid", unionid);
        wxCodes.put(code, w);
    }

    public synchronized void addOrg(long deptId, String deptName) {
        JsonObject o = new JsonObject();
        o.addProperty("deptId", deptId);
        o.addProperty("deptName", deptName);
        o.addProperty("externalFlag", "0");
        o.addProperty("status", "0");
        orgs.add(o);
    }

    /** One entry of the medical-history dictionary every patient ticks. */
    public synchronized void addDisease(String id, String name, String nameHant, String nameEn) {
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("nameOfDisease", name);
        d.addProperty("nameOfDiseaseHant", nameHant);
        d.addProperty("nameOfDiseaseEn", nameEn);
        diseases.add(d);
    }

    /** A copy of the stored user (by id or phone), or null. */
    public synchronized JsonObject findUser(String idOrPhone) {
        JsonObject u = find(idOrPhone);
        return u == null ? null : u.deepCopy();
    }

    /** Kinds: testSheet, prescription, issue, option, binding, mail, upload, phoneInfo. */
    public synchronized List<JsonObject> records(String kind) { return new ArrayList<>(list(kind)); }

    /** The newest record of a kind, or null. */
    public synchronized JsonObject last(String kind) { List<JsonObject> l = list(kind); return l.isEmpty() ? null : l.get(l.size() - 1); }

    private synchronized void handle(HttpExchange x) throws IOException {
        byte[] in = x.getRequestBody().readAllBytes();
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        Object out;
        try {
            JsonObject p = form(x.getRequestURI().getRawQuery());
            if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(in, UTF_8)).entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
            JsonObject body = ct.contains("json") ? new JsonParser().parse(new String(in, UTF_8)).getAsJsonObject() : p;
            if (body != p) p.entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
            out = route(x, x.getRequestMethod() + " " + x.getRequestURI().getPath(), body, in, ct);
        } catch (Fail f) {
            out = reply(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = reply(500, String.valueOf(e), null);
        }
        byte[] b = out == null ? new byte[0] : out instanceof byte[] ? (byte[]) out : gson.toJson((JsonElement) out).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/octet-stream" : "application/json;charset=UTF-8");
        // A route that matches nothing returns null and gets HTTP 404 with no body. Every other
        // outcome, failures included, gets HTTP 200, with success or failure carried in the JSON
        // code field.
        x.sendResponseHeaders(out == null ? 404 : 200, b.length == 0 ? -1 : b.length);
        try (OutputStream os = x.getResponseBody()) { os.write(b); }
    }

    private Object route(HttpExchange x, String r, JsonObject p, byte[] in, String ct) {
        // The version file, WeChat and uploaded files need no app token.
        if (on(r, "GET /version/dionVersion\\.json")) return version;
        // WeChat's real endpoint also needs appid, secret and grant_type and rejects a wrong appid
        // or secret. This stub reads only code, so any appid and secret pass. A token made here
        // never lapses after expires_in; it lasts until reset, unlike WeChat's, which expire after
        // that many seconds.
        if (on(r, "GET /sns/oauth2/access_token")) {
            JsonObject w = wxCodes.remove(String.valueOf(str(p, "code")));
            if (w == null) return wxError(40029, "invalid code");
            JsonObject a = new JsonObject();
            a.addProperty("access_token", UUID.randomUUID().toString());
            a.addProperty("expires_in", 7200);
            a.addProperty("refresh_token", UUID.randomUUID().toString());
            a.add("openid", w.get("openid"));
            a.addProperty("scope", "snsapi_userinfo");
            a.add("unionid", w.get("unionid"));
            wxTokens.put(str(a, "access_token"), w);
            return a;
        }
        // WeChat answers with the user's real profile. Here the reply is the object addWeChatCode
        // built: sex is 0, and province, city, country and headimgurl are empty strings. The lang
        // argument is ignored; the only checks are that the token is known and that it belongs to
        // the given openid.
        if (on(r, "GET /sns/userinfo")) {
            JsonObject w = wxTokens.get(String.valueOf(str(p, "access_token")));
            if (w == null || !Objects.equals(str(w, "openid"), str(p, "openid"))) return wxError(40014, "invalid access_token");
            return w;
        }
        if (on(r, "GET /files/(.+)")) return files.get(g[1]);
        if (on(r, "POST /smsVerificationCode/(login|cellPhoneNo)")) {
            // No SMS is sent. The six-digit code, zero-padded (for example 42 becomes "000042"),
            // is printed to standard output and kept for lastSmsCode; checkSms accepts it once.
            String phone = need(p, "cellPhoneNo"), code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            lastSms.put(phone, code);
            System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
            return ok(null);
        }
        if (on(r, "GET /login")) return login(x, p);

        // App tokens issued here never expire. A token stays valid until its user is logged off or
        // merged away, or until reset.
        if (tokens.get(String.valueOf(x.getRequestHeaders().getFirst("Authorization"))) == null) return reply(401, "login required", null);
        if (on(r, "GET /app/users/getAssociatedOrgList")) return ok(array(orgs));
        if (on(r, "GET /app/users/([^/]+)")) return ok(pub(user(g[1])));
        if (on(r, "POST /app/users/([^/]+)")) {
            JsonObject u = user(g[1]);
            for (String[] k : new String[][]{{"nickname", "name"}, {"sex", "sex"}, {"province", "province"}, {"city", "city"},
                    {"wornFlag", "wornFlag"}, {"associatedOrgId", "associatedOrgId"}, {"birthDate", "_birthDate"}}) {
                if (p.has(k[0])) u.add(k[1], p.get(k[0]));
            }
            if (p.has("birthDate")) u.addProperty("age", String.valueOf(Period.between(LocalDate.parse(need(p, "birthDate").substring(0, 10)), LocalDate.now()).getYears()));
            u.addProperty("_userState", 1);
            return ok(null);
        }
        if (on(r, "DELETE /users/logoff/([^/]+)")) {
            String id = str(user(g[1]), "uid");
            users.remove(id);
            tokens.values().removeIf(id::equals);
            return ok(null);
        }
        if (on(r, "GET /app/users/([^/]+)/initPassword")) return ok(new JsonPrimitive(user(g[1]).has("_password")));
        if (on(r, "POST /app/users/([^/]+)/initPassword")) {
            JsonObject u = user(g[1]);
            if (u.has("_password")) throw new Fail(409, "password already set");
            u.addProperty("_password", need(p, "password"));
            return ok(null);
        }
        if (on(r, "POST /app/users/([^/]+)/password/id")) {
            JsonObject u = user(g[1]);
            if (!u.has("_password") || !str(u, "_password").equals(str(p, "oldPassword"))) throw new Fail(403, "wrong password");
            u.addProperty("_password", need(p, "newPassword"));
            return ok(null);
        }
        if (on(r, "POST /app/users/phoneInfo/([^/]+)")) {
            p.addProperty("userId", str(user(g[1]), "uid"));
            add("phoneInfo", p);
            return ok(null);
        }
        if (on(r, "POST /app/users/([^/]+)/weChat")) {
            JsonObject u = user(g[1]), o = byField("wx_unionid", need(p, "unionid"));
            if (o != null && o != u) throw new Fail(411, "WeChat bound to another account");
            bindWeChat(u, p);
            return ok(loginResult(u));
        }
        if (on(r, "DELETE /app/users/([^/]+)/weChat")) {
            JsonObject u = user(g[1]);
            for (String k : WX) u.remove(k);
            return ok(loginResult(u));
        }
        if (on(r, "POST /app/users/([^/]+)/cellPhoneNo")) {
            JsonObject u = user(g[1]);
            String phone = need(p, "cellPhoneNo");
            checkSms(phone, str(p, "verificationCode"));
            JsonObject o = byField("phone", phone);
            if (o == u) return reply(209, "phone already bound to this account", loginResult(u));
            if (o != null) return reply(210, "phone bound to another account", null);
            u.addProperty("phone", phone);
            return ok(loginResult(u));
        }
        if (on(r, "POST /app/users/([^/]+)/mergeAccountPhoneConflict")) {
            // The account holding the phone takes over this account's WeChat binding; this account goes.
            JsonObject u = user(g[1]), o = byField("phone", need(p, "cellPhoneNo"));
            if (o == null || o == u) throw new Fail(404, "no conflicting account");
            for (String k : WX) if (u.has(k)) o.add(k, u.get(k));
            String id = str(u, "uid");
            users.remove(id);
            tokens.values().removeIf(id::equals);
            return ok(null);
        }
        if (on(r, "GET /patients/([^/]+)/Pathographies")) {
            JsonObject h = history(user(g[1]));
            JsonArray a = new JsonArray();
            for (JsonObject d : diseases) {
                JsonObject c = d.deepCopy();
                c.addProperty("suffered", h.has(str(d, "id")) && h.get(str(d, "id")).getAsBoolean());
                a.add(c);
            }
            return ok(a);
        }
        if (on(r, "POST /patients/([^/]+)/Pathographies")) {
            JsonObject h = history(user(g[1]));
            String id = need(p, "pathographyDictionaryId");
            if (diseases.stream().noneMatch(d -> id.equals(str(d, "id")))) throw new Fail(404, "unknown pathography");
            h.addProperty(id, Boolean.parseBoolean(need(p, "suffered")));
            return ok(null);
        }
        if (on(r, "POST /patientIssues")) return ok(new JsonPrimitive(add("issue", p)));
        if (on(r, "POST /patientOptions")) return ok(new JsonPrimitive(add("option", p)));
        if (on(r, "POST /testSheet")) {
            String id = add("testSheet", p);
            for (JsonElement d : array(p, "details")) {
                d.getAsJsonObject().addProperty("id", next());
                d.getAsJsonObject().addProperty("testSheetId", id);
            }
            return ok(new JsonPrimitive(id));
        }
        if (on(r, "DELETE /testSheet/([^/]+)")) {
            String id = g[1];
            if (!list("testSheet").removeIf(s -> id.equals(str(s, "id")))) throw new Fail(404, "test sheet not found");
            return ok(null);
        }
        if (on(r, "GET /patients/([^/]+)/v2/testSheetsPage")) {
            String uid = str(user(g[1]), "uid");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject s : list("testSheet")) if (uid.equals(str(s, "patientId"))) mine.add(0, s);
            int page = Math.max(1, Integer.parseInt(p.has("pageIndex") ? str(p, "pageIndex") : "1"));
            int size = Math.max(1, Integer.parseInt(p.has("pageSize") ? str(p, "pageSize") : "20"));
            JsonObject pg = new JsonObject();
            pg.addProperty("pageNo", page);
            pg.addProperty("perPage", size);
            pg.addProperty("total", mine.size());
            pg.add("data", array(mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size))));
            return ok(pg);
        }
        if (on(r, "POST /prescriptions")) {
            // Uploaded as "details" with plural list names; answered as prescriptionDetailDTOs with singular ones.
            String id = add("prescription", p);
            p.addProperty("createdTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            JsonArray dtos = new JsonArray();
            for (JsonElement d : array(p, "details")) {
                JsonObject o = new JsonObject();
                for (Map.Entry<String, JsonElement> e : d.getAsJsonObject().entrySet()) {
                    String k = e.getKey();
                    o.add(e.getValue().isJsonArray() && k.endsWith("s") ? k.substring(0, k.length() - 1) : k, e.getValue());
                }
                o.addProperty("id", next());
                o.addProperty("prescriptionId", id);
                dtos.add(o);
            }
            p.remove("details");
            p.add("prescriptionDetailDTOs", dtos);
            return ok(new JsonPrimitive(id));
        }
        if (on(r, "GET /patients/([^/]+)/LastPrescription")) {
            String uid = str(user(g[1]), "uid");
            JsonObject last = null;
            for (JsonObject s : list("prescription")) if (uid.equals(str(s, "patientId"))) last = s;
            return ok(last);
        }
        if (on(r, "POST /products/bindProductToAppUser")) {
            String uid = str(user(need(p, "userId")), "uid"), mac = need(p, "mac");
            list("binding").removeIf(b -> mac.equals(str(b, "mac")));
            p.addProperty("userId", uid);
            add("binding", p);
            return ok(null);
        }
        if (on(r, "POST /mail/send_simple_mail")) {
            // No mail is sent; the form is printed and stored as a "mail" record, and the reply
            // carries its new id.
            System.out.println("[stand-in server] mail: " + p);
            return ok(new JsonPrimitive(add("mail", p)));
        }
        // Only the first multipart part carrying a filename is kept: its bytes run from the blank
        // line after its headers up to the next boundary. Any directory part of the name is
        // dropped, and a later upload with the same name replaces the stored bytes.
        if (on(r, "POST /common/upload_base")) {
            String s = new String(in, ISO_8859_1), boundary = "\r\n--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            int h = s.indexOf("filename=\""), start = s.indexOf("\r\n\r\n", h) + 4, end = s.indexOf(boundary, start);
            if (h < 0 || start < 4 || end < 0) throw new Fail(400, "no file");
            String name = s.substring(h + 10, s.indexOf('"', h + 10)).replaceAll(".*[/\\\\]", "");
            files.put(name, Arrays.copyOfRange(in, start, end));
            JsonObject f = new JsonObject();
            f.addProperty("url", baseUrl() + "files/" + name);
            f.addProperty("fileName", name);
            add("upload", f.deepCopy());
            return ok(f);
        }
        return null;
    }

    private JsonObject login(HttpExchange x, JsonObject p) {
        String channel = String.valueOf(str(p, "channel"));
        JsonObject u;
        if (channel.equals("1")) {
            String phone = need(p, "cellPhoneNo");
            checkSms(phone, str(p, "verificationCode"));
            u = byField("phone", phone);
            if (u == null) {
                u = newUser(phone);
                u.addProperty("_authority", "PATIENT");
                u.addProperty("_userState", 0);
            }
        } else if (channel.equals("4")) {
            u = byField("phone", need(p, "cellPhoneNo"));
            if (u == null) throw new Fail(404, "user not found");
            if (!u.has("_password") || !str(u, "_password").equals(str(p, "password"))) throw new Fail(403, "wrong password");
        } else if (channel.equals("2")) {
            u = byField("wx_unionid", need(p, "unionid"));
            if (u == null) {
                u = newUser(null);
                u.addProperty("_authority", "PATIENT");
                u.addProperty("_userState", 0);
                u.add("name", p.get("nickname"));
                bindWeChat(u, p);
            }
        } else {
            throw new Fail(400, "unknown channel");
        }
        x.getResponseHeaders().set("Authorization", issueToken(str(u, "uid")));
        return ok(loginResult(u));
    }

    private JsonObject newUser(String phone) {
        JsonObject u = new JsonObject();
        String id = next();
        u.addProperty("uid", id);
        u.addProperty("phone", phone);
        users.put(id, u);
        return u;
    }

    private void bindWeChat(JsonObject u, JsonObject p) {
        u.add("wx_unionid", p.get("unionid"));
        u.add("_openid", p.get("openid"));
        u.add("wx_nickname", p.get("nickname"));
        if (p.has("sex")) u.addProperty("wx_sex", str(p, "sex"));
        u.add("wx_headimagurl", p.get("headimgurl"));
    }

    /** MdlLoginResponse's shape. */
    private JsonObject loginResult(JsonObject u) {
        JsonObject r = new JsonObject();
        r.add("authority", u.get("_authority"));
        r.add("id", u.get("uid"));
        r.add("unionId", u.get("wx_unionid"));
        r.add("cellPhoneNo", u.get("phone"));
        r.add("nickname", u.get("name"));
        r.add("userState", u.get("_userState"));
        return r;
    }

    private void checkSms(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) throw new Fail(406, "wrong verification code");
        smsCodes.remove(phone);
    }

    private JsonObject find(String idOrPhone) {
        JsonObject u = users.get(idOrPhone);
        return u != null ? u : byField("phone", idOrPhone);
    }

    private JsonObject user(String idOrPhone) {
        JsonObject u = find(idOrPhone);
        if (u == null) throw new Fail(404, "user not found");
        return u;
    }

    private JsonObject byField(String key, String value) {
        for (JsonObject u : users.values()) if (value != null && value.equals(str(u, key))) return u;
        return null;
    }

    private JsonObject history(JsonObject u) {
        if (!u.has("_history")) u.add("_history", new JsonObject());
        return u.getAsJsonObject("_history");
    }

    /** The user without its server-only fields. */
    private static JsonObject pub(JsonObject u) {
        JsonObject c = u.deepCopy();
        u.keySet().stream().filter(k -> k.startsWith("_")).forEach(c::remove);
        return c;
    }

    private String add(String kind, JsonObject o) {
        String id = next();
        o.addProperty("id", id);
        list(kind).add(o);
        return id;
    }

    private List<JsonObject> list(String kind) { return records.computeIfAbsent(kind, k -> new ArrayList<>()); }

    private String next() { return String.valueOf(++seq); }

    private boolean on(String request, String regex) {
        Matcher m = Pattern.compile(regex).matcher(request);
        if (!m.matches()) return false;
        g = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) g[i] = m.group(i);
        return true;
    }

    private static JsonObject ok(JsonElement result) { return reply(0, "success", result); }

    private static JsonObject reply(int code, String message, JsonElement result) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        r.add("result", result);
        return r;
    }

    private static JsonObject wxError(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("errcode", code);
        r.addProperty("errmsg", message);
        return r;
    }

    private static JsonObject form(String raw) {
        JsonObject o = new JsonObject();
        if (raw != null && !raw.isEmpty()) for (String kv : raw.split("&")) {
            String[] s = kv.split("=", 2);
            o.addProperty(URLDecoder.decode(s[0], UTF_8), s.length > 1 ? URLDecoder.decode(s[1], UTF_8) : "");
        }
        return o;
    }

    private static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null || v.isEmpty()) throw new Fail(400, key + " missing");
        return v;
    }
}
