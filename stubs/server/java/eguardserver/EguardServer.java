/*
 * Stand-in for the app's account/weather server, for this project only. It plays the remote server the
 * app reaches through src/main/assets/eguard.properties (remote_url): one HTTP program on 127.0.0.1
 * answering the paths of the app's http_url_* strings. Accounts, tokens, verification codes and feedback
 * live in memory; a verification code is printed on the console (the stand-in for the SMS and e-mail
 * gateway). Country codes, the offered app version and its download come from the data files in the
 * folder named by the system property eguard.server.dir (default stubs/server).
 */
package eguardserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pritarel.eguard.security.Des3Util;
import com.pritarel.eguard.security.HashEncryptionUtil;
import com.pritarel.eguard.utils.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EguardServer {

    /** The app's setting (remote_url in src/main/assets/eguard.properties). */
    public static final int DEFAULT_PORT = 18089;

    /** Account types as the app sends them. */
    private static final String TYPE_NAME = "100";
    private static final String TYPE_MOBILE = "101";
    private static final String TYPE_EMAIL = "102";

    /** Verification code scenes as the app sends them. */
    private static final String SCENE_REGISTER = "1001";
    private static final String SCENE_RECOVER = "1002";
    private static final String SCENE_BINDING = "1003";

    private static final class Account {
        int id;
        String name;
        String countryCode;
        String mobile;
        String email;
        String pwd;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dir;
    private final SecureRandom random = new SecureRandom();

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    /** scene + "|" + target key -> code. */
    private final Map<String, String> codes = new HashMap<>();
    /** target key -> last code sent to it, whatever the scene. */
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private int nextId = 10001;
    private String versionNameOverride;
    private Integer versionCodeOverride;

    private EguardServer(HttpServer http, ExecutorService pool, File dir) {
        this.http = http;
        this.pool = pool;
        this.dir = dir;
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static EguardServer start(int port) throws IOException {
        String dirName = System.getProperty("eguard.server.dir");
        File dir = new File(dirName != null && !dirName.isEmpty() ? dirName : "stubs/server");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "server-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        final EguardServer server = new EguardServer(http, pool, dir);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code sent to a mobile number or e-mail address, or null. */
    public synchronized String lastCode(String target) {
        return lastCodes.get(targetKey(target));
    }

    /** Overrides the version getAppVersion offers (server.properties gives the default). */
    public synchronized void setAppVersion(String name, int code) {
        versionNameOverride = name;
        versionCodeOverride = code;
    }

    /** The feedback texts received so far, oldest first. */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        EguardServer server = start(port);
        System.out.println("server stand-in listening on http://127.0.0.1:" + server.port()
                + " (data files in " + server.dir.getPath() + ")");
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = params(exchange);
            if (path.startsWith("/download/")) {
                download(exchange, path.substring("/download/".length()));
                return;
            }
            if (path.equals("/shop/index.html")) {
                send(exchange, 200, "text/html; charset=UTF-8", shopPage().getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject answer;
            synchronized (this) {
                switch (path) {
                    case "/user/login":
                        answer = login(p);
                        break;
                    case "/user/register":
                        answer = register(p);
                        break;
                    case "/user/recoveryPwd":
                        answer = recoveryPwd(p);
                        break;
                    case "/user/updatePwd":
                        answer = updatePwd(p);
                        break;
                    case "/user/queryAccountStatus":
                        answer = queryAccountStatus(p);
                        break;
                    case "/user/queryUserAccount":
                        answer = queryUserAccount(p);
                        break;
                    case "/user/updateAccountBinding":
                        answer = updateAccountBinding(p);
                        break;
                    case "/code/sendByMobile":
                        answer = sendCode(p.get("mobile"), p.get("scene"));
                        break;
                    case "/code/sendByEmail":
                        answer = sendCode(p.get("email"), p.get("scene"));
                        break;
                    case "/app/queryCountryCode":
                        answer = queryCountryCode();
                        break;
                    case "/app/getAppVersion":
                        answer = getAppVersion(baseUrl(exchange));
                        break;
                    case "/app/questionFeedback":
                        answer = questionFeedback(p);
                        break;
                    case "/weather/query":
                        answer = weather(p);
                        break;
                    default:
                        send(exchange, 404, "text/plain; charset=UTF-8",
                                ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                        return;
                }
            }
            send(exchange, 200, "application/json; charset=UTF-8",
                    answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Query string and form-urlencoded body parameters; the body wins on a repeated name. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + port());
    }

    // ---- answers ----

    private static JSONObject ok(JSONObject result) {
        JSONObject answer = new JSONObject(true);
        answer.put("retCode", "0");
        if (result != null) {
            answer.put("result", result);
        }
        return answer;
    }

    private static JSONObject error(String retCode) {
        JSONObject answer = new JSONObject(true);
        answer.put("retCode", retCode);
        return answer;
    }

    /** 1010: the app shows the text in "result". */
    private static JSONObject message(String text) {
        JSONObject answer = error("1010");
        answer.put("result", text);
        return answer;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- accounts ----

    /** Codes and mobile lookups use the national number (the part after a "cc-" prefix); e-mail in lower case. */
    private static String targetKey(String target) {
        if (target == null) {
            return "";
        }
        String t = target.trim();
        if (t.contains("@")) {
            return t.toLowerCase();
        }
        return t.substring(t.lastIndexOf('-') + 1);
    }

    private Account find(String type, String value) {
        if (empty(value)) {
            return null;
        }
        for (Account a : accounts) {
            if (TYPE_NAME.equals(type) && value.equals(a.name)) {
                return a;
            }
            if (TYPE_MOBILE.equals(type) && a.mobile != null && targetKey(value).equals(targetKey(a.mobile))) {
                return a;
            }
            if (TYPE_EMAIL.equals(type) && a.email != null && targetKey(value).equals(targetKey(a.email))) {
                return a;
            }
        }
        return null;
    }

    private Account findAny(String value) {
        Account a = find(TYPE_NAME, value);
        if (a == null) {
            a = find(TYPE_MOBILE, value);
        }
        if (a == null) {
            a = find(TYPE_EMAIL, value);
        }
        return a;
    }

    private String issueToken(Account a) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        String tk = sb.toString();
        tokens.put(tk, a);
        return tk;
    }

    private Account byToken(Map<String, String> p) {
        String tk = p.get("token");
        return empty(tk) ? null : tokens.get(tk);
    }

    /** Answer holding a fresh token and the 3DES-encoded userId. */
    private JSONObject tokenAnswer(Account a) throws Exception {
        JSONObject result = new JSONObject(true);
        result.put("tk", issueToken(a));
        result.put("userId", Des3Util.encode(String.valueOf(a.id), Util.APP_KEY));
        return ok(result);
    }

    private boolean codeMatches(String scene, String target, String pwd, String hash) {
        String code = codes.get(scene + "|" + targetKey(target));
        return code != null && pwd != null && hash != null
                && HashEncryptionUtil.sha384(pwd + code).equalsIgnoreCase(hash);
    }

    private void useCode(String scene, String target) {
        codes.remove(scene + "|" + targetKey(target));
    }

    private JSONObject sendCode(String target, String scene) {
        if (empty(target)) {
            return message("mobile number or e-mail address missing");
        }
        String type = target.contains("@") ? TYPE_EMAIL : TYPE_MOBILE;
        Account owner = find(type, target);
        if ((SCENE_REGISTER.equals(scene) || SCENE_BINDING.equals(scene)) && owner != null) {
            return error("1006");
        }
        if (SCENE_RECOVER.equals(scene) && owner == null) {
            return error("1007");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(scene + "|" + targetKey(target), code);
        lastCodes.put(targetKey(target), code);
        System.out.println("code for " + target.trim() + ": " + code);
        return ok(null);
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        String name = p.get("name") == null ? null : p.get("name").trim();
        String type = p.get("accountType");
        Account a = find(type, name);
        if (a == null) {
            a = findAny(name);
        }
        if (a == null) {
            return error("1007");
        }
        if (p.get("pwd") == null || !p.get("pwd").equals(a.pwd)) {
            return error("1008");
        }
        return tokenAnswer(a);
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        String name = p.get("name") == null ? null : p.get("name").trim();
        String pwd = p.get("pwd");
        String mobile = p.get("mobile");
        String email = p.get("email");
        if (empty(name)) {
            return message("user name missing");
        }
        if (empty(pwd)) {
            return message("password missing");
        }
        if (empty(mobile) && empty(email)) {
            return message("mobile number or e-mail address missing");
        }
        if (find(TYPE_NAME, name) != null
                || (!empty(mobile) && find(TYPE_MOBILE, mobile) != null)
                || (!empty(email) && find(TYPE_EMAIL, email) != null)) {
            return error("1006");
        }
        String target = !empty(mobile) ? mobile : email;
        String hash = !empty(mobile) ? p.get("mobileVerifyCode") : p.get("emailVerifyCode");
        if (!codeMatches(SCENE_REGISTER, target, pwd, hash)) {
            return error("1005");
        }
        useCode(SCENE_REGISTER, target);
        Account a = new Account();
        a.id = nextId++;
        a.name = name;
        a.pwd = pwd;
        if (!empty(mobile)) {
            a.mobile = mobile.trim();
            a.countryCode = p.get("countryCode");
        } else {
            a.email = email.trim();
        }
        accounts.add(a);
        System.out.println("registered " + a.name + " (userId " + a.id + ")");
        return tokenAnswer(a);
    }

    private JSONObject recoveryPwd(Map<String, String> p) throws Exception {
        String pwd = p.get("pwd");
        String mobile = p.get("mobile");
        String email = p.get("email");
        if (empty(pwd)) {
            return message("password missing");
        }
        if (empty(mobile) && empty(email)) {
            return message("mobile number or e-mail address missing");
        }
        String target = !empty(mobile) ? mobile : email;
        Account a = find(!empty(mobile) ? TYPE_MOBILE : TYPE_EMAIL, target);
        if (a == null) {
            return error("1007");
        }
        String hash = !empty(mobile) ? p.get("mobileVerifyCode") : p.get("emailVerifyCode");
        if (!codeMatches(SCENE_RECOVER, target, pwd, hash)) {
            return error("1005");
        }
        useCode(SCENE_RECOVER, target);
        a.pwd = pwd;
        return tokenAnswer(a);
    }

    private JSONObject updatePwd(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error("1003");
        }
        if (p.get("originalPwd") == null || !p.get("originalPwd").equals(a.pwd)) {
            return error("1009");
        }
        if (empty(p.get("newPwd"))) {
            return message("new password missing");
        }
        a.pwd = p.get("newPwd");
        tokens.remove(p.get("token"));
        JSONObject result = new JSONObject(true);
        result.put("tk", issueToken(a));
        return ok(result);
    }

    private JSONObject queryAccountStatus(Map<String, String> p) {
        String name = p.get("name") == null ? null : p.get("name").trim();
        if (empty(name)) {
            return message("name missing");
        }
        String type = p.get("accountType");
        Account a = TYPE_NAME.equals(type) || TYPE_MOBILE.equals(type) || TYPE_EMAIL.equals(type)
                ? find(type, name) : findAny(name);
        JSONObject result = new JSONObject(true);
        // "0": taken, "1": free (RegisterActivity reads "0" as already registered)
        result.put("status", a != null ? "0" : "1");
        return ok(result);
    }

    private JSONObject queryUserAccount(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error("1003");
        }
        JSONObject result = new JSONObject(true);
        result.put("name", a.name == null ? "" : a.name);
        // the national number, as the phone field of the edit screen takes it
        result.put("mobile", a.mobile == null ? "" : targetKey(a.mobile));
        result.put("email", a.email == null ? "" : a.email);
        return ok(result);
    }

    private JSONObject updateAccountBinding(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error("1003");
        }
        String pwd = p.get("pwd");
        if (pwd == null || !pwd.equals(a.pwd)) {
            return error("1008");
        }
        String type = p.get("accountType");
        if (TYPE_NAME.equals(type)) {
            String name = p.get("name") == null ? null : p.get("name").trim();
            if (empty(name)) {
                return message("user name missing");
            }
            Account other = find(TYPE_NAME, name);
            if (other != null && other != a) {
                return error("1006");
            }
            a.name = name;
        } else if (TYPE_MOBILE.equals(type) || TYPE_EMAIL.equals(type)) {
            boolean mobile = TYPE_MOBILE.equals(type);
            String target = mobile ? p.get("mobile") : p.get("email");
            if (empty(target)) {
                return message(mobile ? "mobile number missing" : "e-mail address missing");
            }
            Account other = find(type, target);
            if (other != null && other != a) {
                return error("1006");
            }
            if (!codeMatches(SCENE_BINDING, target, pwd, p.get(mobile ? "mobileVerifyCode" : "emailVerifyCode"))) {
                return error("1005");
            }
            useCode(SCENE_BINDING, target);
            if (mobile) {
                a.mobile = target.trim();
                a.countryCode = p.get("countryCode");
            } else {
                a.email = target.trim();
            }
        } else {
            return message("unknown account type: " + type);
        }
        tokens.remove(p.get("token"));
        JSONObject result = new JSONObject(true);
        result.put("tk", issueToken(a));
        return ok(result);
    }

    // ---- app ----

    private JSONObject queryCountryCode() throws IOException {
        JSONArray list = new JSONArray();
        for (String line : Files.readAllLines(new File(dir, "country_codes.txt").toPath(), StandardCharsets.UTF_8)) {
            String entry = line.trim();
            if (!entry.isEmpty() && !entry.startsWith("#")) {
                list.add(entry);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("countryCodeList", list);
        return ok(result);
    }

    private Properties serverProperties() throws IOException {
        Properties props = new Properties();
        Reader reader = new InputStreamReader(new FileInputStream(new File(dir, "server.properties")),
                StandardCharsets.UTF_8);
        try {
            props.load(reader);
        } finally {
            reader.close();
        }
        return props;
    }

    private JSONObject getAppVersion(String baseUrl) throws IOException {
        Properties props = serverProperties();
        JSONObject result = new JSONObject(true);
        result.put("versionName", versionNameOverride != null
                ? versionNameOverride : props.getProperty("versionName", "").trim());
        result.put("versionCode", versionCodeOverride != null
                ? String.valueOf(versionCodeOverride) : props.getProperty("versionCode", "0").trim());
        result.put("describe", props.getProperty("describe", "").trim());
        result.put("url", baseUrl + "/download/" + props.getProperty("apkFile", "").trim());
        return ok(result);
    }

    /** Serves a file of the data folder; "Range: bytes=N-" gives the rest from N (206). */
    private void download(HttpExchange exchange, String fileName) throws IOException {
        File file = new File(dir, fileName);
        if (fileName.isEmpty() || fileName.contains("/") || fileName.contains("\\") || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=UTF-8",
                    ("no such file: " + fileName).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.trim().toLowerCase().matches("bytes=\\d+-")) {
            int from = (int) Math.min(Long.parseLong(range.trim().substring(6, range.trim().length() - 1)),
                    data.length);
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            byte[] rest = new byte[data.length - from];
            System.arraycopy(data, from, rest, 0, rest.length);
            send(exchange, 206, "application/vnd.android.package-archive", rest);
            return;
        }
        send(exchange, 200, "application/vnd.android.package-archive", data);
    }

    private JSONObject questionFeedback(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error("1003");
        }
        String content = p.get("content");
        if (empty(content)) {
            return message("feedback text missing");
        }
        feedback.add(content);
        System.out.println("feedback from " + a.name + " (time zone " + p.get("timeZone")
                + ", language " + p.get("language") + "): " + content);
        return ok(null);
    }

    private JSONObject weather(Map<String, String> p) {
        if (byToken(p) == null) {
            return error("1003");
        }
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(p.get("latitude").trim());
            longitude = Double.parseDouble(p.get("logitude").trim());
        } catch (RuntimeException e) {
            return message("latitude and logitude must be numbers");
        }
        if (Double.isNaN(latitude) || Double.isNaN(longitude) || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return message("latitude and logitude out of range");
        }
        return ok(Weather.forecast(latitude, longitude, LocalDate.now(), Weather.DAYS));
    }

    private String shopPage() {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<String> items = Arrays.asList("Temperature tracker", "Spare battery", "Silicone wristband",
                "Clip-on holder");
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>Shop ").append(date).append("</title></head>\n<body>\n")
                .append("<h1>Shop</h1>\n<p>Offers of ").append(date).append("</p>\n<ul>\n");
        for (String item : items) {
            html.append("<li>").append(item).append("</li>\n");
        }
        html.append("</ul>\n<p>(A page of the local server stand-in.)</p>\n</body></html>\n");
        return html.toString();
    }
}
