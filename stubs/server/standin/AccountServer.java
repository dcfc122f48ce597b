/*
 * Stand-in for the game's account server (a game's server is not rebuilt; this one only lets the
 * SDK run here). It keeps its accounts in memory and answers each method the SDK calls with the
 * shapes the SDK reads: {"state":1,"data":...} or {"state":0,"message":...}. The SDK's base URLs
 * stay as written: install() points the JVM's proxy settings at two MockWebServers on 127.0.0.1
 * (plain http, and https through CONNECT with a certificate for the SDK's hosts that the JVM is
 * told to trust), so it must run before the app builds its first OkHttpClient.
 */
package standin;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.stub.carrier.CarrierAuth;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServer {
    static final String[] HOSTS = {"sdk.api.example", "api.sdk.example", "static.resource.example"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(10001);
    /**
     * Accounts live only in this JVM's memory, keyed by username, or by phone number for accounts
     * made by phone login, so nothing outlasts the run as it would on a real account server.
     */
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** Every SDK call received: its form fields, with "method" and "scheme" added. */
    public static final List<Map<String, String>> CALLS = Collections.synchronizedList(new ArrayList<>());
    /** The activity pages listed for the game after login (urls). */
    public static final List<String> POPUP_PAGES = Collections.synchronizedList(new ArrayList<>());
    /** bind_phone_popup given to accounts made from now on. */
    public static volatile String bindPhonePopup = "1";
    /** While set, the reply to every SDK call instead of its answer (a test's outage or broken body). */
    public static volatile MockResponse reply;
    private static MockWebServer http;

    static final class Account {
        final String userId = String.valueOf(NEXT_ID.getAndIncrement());
        final String username;
        volatile String passwordMd5;
        final String token = UUID.randomUUID().toString().replace("-", "");
        volatile String phone = "";
        volatile String idno = "";
        final String bindPopup = bindPhonePopup;

        Account(String username, String password) {
            this.username = username;
            this.passwordMd5 = md5(password);
        }
    }

    private AccountServer() {
    }

    /** Starts the servers once per JVM and points the JVM's proxies and trust store at them. */
    public static synchronized void install() throws Exception {
        if (http != null) {
            return;
        }
        HeldCertificate.Builder certBuilder = new HeldCertificate.Builder();
        for (String host : HOSTS) {
            certBuilder.addSubjectAlternativeName(host);
        }
        HeldCertificate cert = certBuilder.build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stand-in", cert.certificate());
        Path file = Files.createTempFile("stand-in-trust", ".p12");
        file.toFile().deleteOnExit();
        try (OutputStream out = Files.newOutputStream(file)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = new MockWebServer();
        http.setDispatcher(new Handler());
        http.start(loopback, 0);
        MockWebServer https = new MockWebServer();
        https.setDispatcher(new Handler());
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true);
        https.setProtocols(List.of(Protocol.HTTP_1_1));
        https.start(loopback, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
    }

    /** Makes an account as a registration would; returns its user_id. */
    public static String addAccount(String username, String password, String phone) {
        Account account = new Account(username, password);
        account.phone = phone;
        ACCOUNTS.put(username, account);
        return account.userId;
    }

    /** The token the server hands out at an account's login. */
    public static String tokenOf(String username) {
        return ACCOUNTS.get(username).token;
    }

    /** The state the server answers a login with this password. */
    public static int answerLogin(String username, String password) {
        try {
            return answer("user.login", Map.of("username", username, "password", md5(password))).getInt("state");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code "sent" to a phone, as the player would read it off the SMS. */
    public static String codeFor(String phone) {
        return CODES.get(phone);
    }

    /** The calls received for one method. */
    public static List<Map<String, String>> calls(String method) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (CALLS) {
            for (Map<String, String> call : CALLS) {
                if (method.equals(call.get("method"))) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    static final class Handler extends Dispatcher {
        @Override
        public MockResponse peek() {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }

        @Override
        public MockResponse dispatch(RecordedRequest r) {
            if ("CONNECT".equals(r.getMethod())) {
                return new MockResponse().clearHeaders().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
            String target = r.getRequestLine().split(" ")[1];
            HttpUrl url = target.startsWith("/")
                    ? HttpUrl.get((r.getHandshake() != null ? "https://" : "http://") + r.getHeader("Host") + target)
                    : HttpUrl.get(target);
            String method = url.queryParameter("method");
            if (method != null && reply != null) {
                return reply;
            }
            if (method == null) {
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><body><h1>" + url.host() + url.encodedPath() + "</h1></body></html>");
            }
            Map<String, String> form = new LinkedHashMap<>();
            for (String name : url.queryParameterNames()) {
                form.put(name, url.queryParameter(name));
            }
            String body = r.getBody().readUtf8();
            for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
            form.put("scheme", url.scheme());
            CALLS.add(form);
            try {
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer(method, form).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static JSONObject answer(String method, Map<String, String> f) throws JSONException {
        Account account;
        switch (method) {
            case "user.login":
                account = ACCOUNTS.get(f.getOrDefault("username", ""));
                return account != null && account.passwordMd5.equals(f.get("password"))
                        ? login(account, null) : refuse("用户名或密码错误");
            case "user.tokenLogin":
                account = byToken(f);
                return account != null ? login(account, null) : refuse("登录已失效，请重新登录");
            case "user.randomAccount":
                String name;
                do {
                    name = "leo" + (10000 + RANDOM.nextInt(90000));
                } while (ACCOUNTS.containsKey(name));
                return ok(new JSONObject().put("username", name).put("password", randomPassword()));
            case "user.register":
                String username = f.getOrDefault("username", "");
                if (!username.matches("(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]{6,12}")) {
                    return refuse("账号格式错误");
                }
                if (ACCOUNTS.putIfAbsent(username, new Account(username, f.getOrDefault("password", ""))) != null) {
                    return refuse("账号已存在");
                }
                return login(ACCOUNTS.get(username), null);
            case "sms.send":
                String phone = f.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) {
                    return refuse("手机号码格式错误");
                }
                // No text message is sent here, unlike a real SMS endpoint: the six-digit code
                // (100000 to 999999) is only stored for the phone, replacing any earlier one.
                // codeFor reads it back, and takeCode removes it on a matching use, so each code
                // works once.
                CODES.put(phone, String.valueOf(100000 + RANDOM.nextInt(900000)));
                return ok(new JSONObject());
            case "user.phoneLogin":
                if (!takeCode(f)) {
                    return refuse("验证码错误");
                }
                return phoneLogin(f.get("phone"), "phone_login");
            case "user.oneLogin":
                // The token is checked against CarrierAuth's in-memory table rather than the
                // carrier's own service. phoneForToken removes the token, so a second
                // user.oneLogin with the same token is refused.
                String number = CarrierAuth.phoneForToken(f.get("carrier_token"));
                return number == null ? refuse("一键登录失败") : phoneLogin(number, "one_login");
            case "user.modifyPassword":
                account = byToken(f);
                if (account == null || !account.passwordMd5.equals(md5(f.getOrDefault("old_password", "")))) {
                    return refuse("原密码错误");
                }
                account.passwordMd5 = md5(f.getOrDefault("password", ""));
                return ok(new JSONObject().put("user_id", account.userId));
            case "user.resetPassword":
                account = byPhone(f.get("phone"));
                if (account == null) {
                    return refuse("该手机号未绑定账号");
                }
                if (!takeCode(f)) {
                    return refuse("验证码错误");
                }
                account.passwordMd5 = md5(f.getOrDefault("password", ""));
                return ok(new JSONObject().put("username", account.username));
            case "user.realName":
                account = byToken(f);
                if (account == null) {
                    return refuse("登录已失效，请重新登录");
                }
                if (f.getOrDefault("real_name", "").isEmpty() || !f.getOrDefault("idno", "").matches("\\d{17}[0-9Xx]")) {
                    return refuse("姓名或身份证号码错误");
                }
                account.idno = f.get("idno");
                return ok(new JSONObject().put("idno", account.idno));
            case "user.bindPhone":
                account = byToken(f);
                if (account == null) {
                    return refuse("登录已失效，请重新登录");
                }
                if (!takeCode(f)) {
                    return refuse("验证码错误");
                }
                account.phone = f.get("phone");
                return ok(new JSONObject().put("phone", account.phone));
            case "game.activityPopup":
                JSONArray pages = new JSONArray();
                synchronized (POPUP_PAGES) {
                    for (String page : POPUP_PAGES) {
                        pages.put(new JSONObject().put("url", page));
                    }
                }
                return ok(pages);
            case "user.floatBallUrl":
                return ok(new JSONObject().put("url", "http://sdk.api.example/game/user_center.html?game_id=" + f.get("game_id")));
            case "sdk.event":
                return ok(new JSONObject());
            default:
                return refuse("未知接口 " + method);
        }
    }

    private static JSONObject phoneLogin(String phone, String mode) throws JSONException {
        Account account = byPhone(phone);
        if (account != null) {
            return login(account, null);
        }
        String password = randomPassword();
        account = new Account(phone, password);
        account.phone = phone;
        ACCOUNTS.put(phone, account);
        JSONObject json = login(account, password);
        json.getJSONObject("data").put("login_mode", "phone_reg");
        return json;
    }

    private static JSONObject login(Account a, String plaintextPassword) throws JSONException {
        JSONObject data = new JSONObject().put("user_id", a.userId).put("uid", a.userId).put("username", a.username)
                .put("token", a.token).put("sdk_token", a.token).put("idno", a.idno).put("phone", a.phone)
                .put("bind_phone_popup", a.bindPopup);
        if (plaintextPassword != null) {
            data.put("plaintext_password", plaintextPassword);
        }
        return ok(data).put("username", a.username);
    }

    private static Account byToken(Map<String, String> f) {
        for (Account a : ACCOUNTS.values()) {
            if (a.userId.equals(f.get("user_id")) && a.token.equals(f.get("token"))) {
                return a;
            }
        }
        return null;
    }

    private static Account byPhone(String phone) {
        for (Account a : ACCOUNTS.values()) {
            if (!a.phone.isEmpty() && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private static boolean takeCode(Map<String, String> f) {
        String code = f.get("code");
        return code != null && CODES.remove(f.getOrDefault("phone", ""), code);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("state", 1).put("data", data);
    }

    private static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("state", 0).put("message", message);
    }

    private static String randomPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String md5(String text) {
        return ByteString.encodeUtf8(text).md5().hex();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
