// Stand-in for the sign-in service (OAuth 2 / OpenID Connect identity provider) that the login
// library com.dorvovex.loginsdk talks to; the real service can't be had here. A small HTTP server
// on 127.0.0.1 doing the real protocol work: authorize with PKCE (S256/plain), a login form with the
// ids the library's scripts use (username, password, anmelden; or in two steps, username with
// continueButton then password with submitButton), a session cookie for silent
// login, single-use codes, the authorization_code and refresh_token grants, id tokens
// (header.body.signature, HS256) with the claims the library reads, and logout.
package stubservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Endpoints (matched by the last path segment, so any prefix works): GET {@code .../authorize},
 * POST {@code .../login} (the form's target, sibling of authorize), POST {@code .../token},
 * GET/POST {@code .../logout}.
 */
public final class IdentityProvider extends LocalServer {

    /** A user of the provider; a phone number, set fluently, also signs in. */
    public static final class User {
        public final String username, password, sub, segment, givenName, familyName, locale;
        public final long scn;
        public String phone;

        public User(String username, String password, String sub, long scn, String segment,
                    String givenName, String familyName, String locale) {
            this.username = username; this.password = password; this.sub = sub; this.scn = scn;
            this.segment = segment; this.givenName = givenName; this.familyName = familyName;
            this.locale = locale;
        }
        public User phone(String p) { phone = p; return this; }

        boolean matches(String name) {
            if (name == null || name.isEmpty()) return false;
            if (username.equalsIgnoreCase(name.trim())) return true;
            return phone != null && digits(phone).equals(digits(name)) && !digits(name).isEmpty();
        }
        private static String digits(String s) { return s.replaceAll("[/+ ()]", ""); }
    }

    /** One handled request: method, path with query, answered status. */
    public record Hit(String method, String uri, int status) {}

    private static final class Session {
        final String id; final User user; final int level; final long authTime;
        final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
        final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
        Session(String id, User user, int level) {
            this.id = id; this.user = user; this.level = level; authTime = now();
        }
    }
    private record Code(Session session, int level, String clientId, String redirectUri,
                        String challenge, String method, String nonce, long expires) {}
    private record Grant(Session session, int level, String clientId) {}
    private record Access(User user, String clientId, String idToken, long expires) {}

    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    private final List<User> users = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Access> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> idTokenSubjects = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> counters = new ConcurrentHashMap<>();
    private final List<Hit> log = Collections.synchronizedList(new ArrayList<>());
    private volatile Map<String, String> lastAuthorize = Map.of();
    private volatile long tokenLifetime = 3600;
    private static final String COOKIE_NAME = "scssecel"; // the name the library blanks before an interactive login
    private volatile boolean twoStep; // the form asks the username first (continueButton), then the password (submitButton)

    public IdentityProvider() { random.nextBytes(signingKey); }

    // ---- hooks for tests ----

    public void removeUser(String username) { users.removeIf(u -> u.username.equals(username)); }
    public User addUser(String username, String password, String sub, long scn, String segment,
                        String givenName, String familyName, String locale) {
        User user = new User(username, password, sub, scn, segment, givenName, familyName, locale);
        users.add(user);
        return user;
    }
    /** expires_in (and id token exp) of tokens issued from now on. */
    public void setTokenLifetime(long seconds) { tokenLifetime = seconds; }
    /** Two-step form: a page with the username, then a page with the password (username carried hidden). */
    public void setTwoStepForm(boolean on) { twoStep = on; }
    public void revokeAllRefreshTokens() { refreshTokens.clear(); }
    /** Ends every sign-in session (as if they had timed out); tokens stay. */
    public void endAllSessions() { sessions.clear(); }
    public int sessionCount() { return sessions.size(); }

    /** True when the access token was issued here, is not revoked and not expired. */
    public boolean isAccessTokenValid(String token) {
        Access a = token == null ? null : accessTokens.get(token);
        return a != null && a.expires() > now();
    }
    /** Valid access token and, when given, an id token issued here for the same subject. */
    public boolean checkTokens(String accessToken, String idToken) {
        if (!isAccessTokenValid(accessToken)) return false;
        return idToken == null || accessTokens.get(accessToken).user().sub.equals(idTokenSubjects.get(idToken));
    }
    /** Counters: authorize, authorize.form, authorize.silent, authorize.error, login.ok,
     *  login.failed, token.authorization_code, token.refresh_token, token.invalid_grant,
     *  token.error, logout. */
    public int count(String event) { AtomicInteger c = counters.get(event); return c == null ? 0 : c.get(); }
    public int tokenRequests(String grantType) { return count("token." + grantType); }
    public List<Hit> requests() { synchronized (log) { return new ArrayList<>(log); } }
    public Map<String, String> lastAuthorizeParams() { return lastAuthorize; }

    // ---- protocol ----

    @Override
    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        int status;
        try {
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod()))
                p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            status = switch (endpoint) {
                case "authorize" -> "GET".equals(ex.getRequestMethod()) ? authorize(ex, p) : send(ex, 405, "text/plain", "GET only");
                case "login" -> "POST".equals(ex.getRequestMethod()) ? login(ex, p) : send(ex, 405, "text/plain", "POST only");
                case "token" -> "POST".equals(ex.getRequestMethod()) ? token(ex, p) : send(ex, 405, "text/plain", "POST only");
                case "logout" -> logout(ex, p);
                default -> send(ex, 404, "text/plain", "not found");
            };
        } catch (RuntimeException e) {
            status = send(ex, 500, "text/plain", String.valueOf(e));
        }
        log.add(new Hit(ex.getRequestMethod(), ex.getRequestURI().toString(), status));
    }

    private int authorize(HttpExchange ex, Map<String, String> p) throws IOException {
        count1("authorize");
        lastAuthorize = Map.copyOf(p);
        String bad = badClientOrRedirect(p);
        if (bad != null) { count1("authorize.error"); return send(ex, 400, "text/html", page("Error", "<p id=\"errors\">" + html(bad) + "</p>")); }
        String[] err = badRequest(p);
        if (err != null) { count1("authorize.error"); return redirect(ex, p, "error=" + err[0] + "&error_description=" + enc(err[1])); }
        Session s = session(ex);
        if (s != null && s.level >= level(p)) {
            count1("authorize.silent");
            return redirect(ex, p, "code=" + enc(newCode(s, p)));
        }
        count1("authorize.form");
        return send(ex, 200, "text/html; charset=utf-8", form(p, false));
    }

    private int login(HttpExchange ex, Map<String, String> p) throws IOException {
        String bad = badClientOrRedirect(p);
        if (bad != null) return send(ex, 400, "text/html", page("Error", "<p id=\"errors\">" + html(bad) + "</p>"));
        String[] err = badRequest(p);
        if (err != null) return redirect(ex, p, "error=" + err[0] + "&error_description=" + enc(err[1]));
        if (twoStep && !p.containsKey("password")) return send(ex, 200, "text/html; charset=utf-8", form(p, false));
        User user = users.stream().filter(u -> u.matches(p.get("username"))).findFirst().orElse(null);
        if (user == null || !user.password.equals(p.get("password"))) {
            count1("login.failed");
            return send(ex, 200, "text/html; charset=utf-8", form(p, true));
        }
        count1("login.ok");
        Session old = session(ex);
        if (old != null) sessions.remove(old.id);
        Session s = new Session(token(), user, level(p));
        sessions.put(s.id, s);
        String cookie = COOKIE_NAME + "=" + s.id + "; Path=/; HttpOnly"
                + ("true".equalsIgnoreCase(p.get("keepLogin")) ? "; Max-Age=2592000" : "");
        ex.getResponseHeaders().add("Set-Cookie", cookie);
        return redirect(ex, p, "code=" + enc(newCode(s, p)));
    }

    private int token(HttpExchange ex, Map<String, String> p) throws IOException {
        String grant = p.getOrDefault("grant_type", "");
        count1("token." + (grant.isEmpty() ? "none" : grant));
        String clientId = p.get("client_id");
        if (clientId == null || clientId.isEmpty()) return tokenError(ex, 400, "invalid_request", "client_id missing");
        Session s; int level; String nonce = null;
        if (grant.equals("authorization_code")) {
            // The code is removed before it is checked, so a wrong verifier or redirect_uri still
            // uses it up; a second use only gets invalid_grant here, whereas RFC 6749 asks the
            // server to also revoke tokens already issued from that code.
            Code c = p.get("code") == null ? null : codes.remove(p.get("code"));
            if (c == null || c.expires() < now() || !c.clientId().equals(clientId)
                    || !c.redirectUri().equals(p.get("redirect_uri"))
                    || !pkceOk(c.challenge(), c.method(), p.get("code_verifier")))
                return invalidGrant(ex);
            s = c.session(); level = c.level(); nonce = c.nonce();
        } else if (grant.equals("refresh_token")) {
            Grant g = p.get("refresh_token") == null ? null : refreshTokens.get(p.get("refresh_token"));
            if (g == null || !g.clientId().equals(clientId)) return invalidGrant(ex);
            s = g.session(); level = g.level();
        } else if (grant.isEmpty()) {
            return tokenError(ex, 400, "invalid_request", "grant_type missing");
        } else {
            return tokenError(ex, 400, "unsupported_grant_type", grant);
        }
        String refresh = grant.equals("refresh_token") ? p.get("refresh_token") : token();
        if (!grant.equals("refresh_token")) { refreshTokens.put(refresh, new Grant(s, level, clientId)); s.refreshTokens.add(refresh); }
        String access = token();
        long iat = now(), exp = iat + tokenLifetime;
        String idToken = idToken(s, level, clientId, iat, exp, nonce);
        accessTokens.put(access, new Access(s.user, clientId, idToken, exp));
        s.accessTokens.add(access);
        idTokenSubjects.put(idToken, s.user.sub);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("access_token", access);
        body.put("refresh_token", refresh);
        body.put("id_token", idToken);
        body.put("token_type", "Bearer");
        body.put("expires_in", tokenLifetime);
        body.put("scope", "openid profile offline_access");
        ex.getResponseHeaders().add("Cache-Control", "no-store");
        return send(ex, 200, "application/json", json(body));
    }

    private int logout(HttpExchange ex, Map<String, String> p) throws IOException {
        count1("logout");
        Session s = session(ex);
        String hint = p.get("id_token_hint");
        if (s == null && hint != null)
            s = sessions.values().stream().filter(x -> x.user.sub.equals(idTokenSubjects.get(hint))).findFirst().orElse(null);
        if (s != null) {
            sessions.remove(s.id);
            s.refreshTokens.forEach(refreshTokens::remove);
            s.accessTokens.forEach(accessTokens::remove);
        }
        ex.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=; Path=/; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        String back = p.get("post_logout_redirect_uri");
        // The target is followed without being checked against any registration, which OpenID
        // Connect logout requires of a post_logout_redirect_uri.
        if (back != null && !back.isEmpty()) {
            String state = p.get("state");
            ex.getResponseHeaders().add("Location", back + (state == null ? "" : (back.contains("?") ? "&" : "?") + "state=" + enc(state)));
            return send(ex, 302, "text/plain", "");
        }
        return send(ex, 200, "text/html; charset=utf-8", page("Signed out", "<p id=\"loggedOut\">You are signed out.</p>"));
    }

    // ---- helpers ----

    /** Problems that forbid redirecting back: unknown client, missing or malformed redirect_uri. */
    private String badClientOrRedirect(Map<String, String> p) {
        String clientId = p.get("client_id"), redirect = p.get("redirect_uri");
        if (clientId == null || clientId.isEmpty()) return "client_id missing";
        if (redirect == null || redirect.isEmpty()) return "redirect_uri missing";
        try {
            // No client is registered here, so any client_id and any absolute redirect_uri without
            // a fragment pass, whereas OAuth 2 requires the redirect_uri to match one registered
            // for the client.
            URI u = new URI(redirect);
            if (!u.isAbsolute() || u.getRawFragment() != null) return "redirect_uri must be absolute, without fragment";
        } catch (Exception e) { return "redirect_uri malformed"; }
        return null;
    }

    /** Other authorize parameter errors, answered by redirect as OAuth says: {error, description}. */
    private static String[] badRequest(Map<String, String> p) {
        if (!"code".equals(p.get("response_type"))) return new String[]{"unsupported_response_type", "response_type must be code"};
        String challenge = p.get("code_challenge"), method = p.getOrDefault("code_challenge_method", "plain");
        if (challenge == null || !challenge.matches("[A-Za-z0-9._~-]{43,128}")) return new String[]{"invalid_request", "code_challenge missing or malformed"};
        if (!method.equals("S256") && !method.equals("plain")) return new String[]{"invalid_request", "code_challenge_method must be S256 or plain"};
        for (String n : new String[]{"RAL", "RRL"})
            if (p.get(n) != null && !p.get(n).matches("\\d+")) return new String[]{"invalid_request", n + " must be a number"};
        if (p.get("keepLogin") != null && !p.get("keepLogin").matches("true|false")) return new String[]{"invalid_request", "keepLogin must be true or false"};
        return null;
    }

    private static int level(Map<String, String> p) { return p.get("RAL") == null ? 31 : Integer.parseInt(p.get("RAL")); }

    private Session session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE_NAME) && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        return null;
    }

    private String newCode(Session s, Map<String, String> p) {
        String code = token();
        codes.put(code, new Code(s, level(p), p.get("client_id"), p.get("redirect_uri"), p.get("code_challenge"),
                p.getOrDefault("code_challenge_method", "plain"), p.get("nonce"), now() + 600));
        return code;
    }

    private static boolean pkceOk(String challenge, String method, String verifier) {
        if (verifier == null || !verifier.matches("[A-Za-z0-9._~-]{43,128}")) return false;
        if (method.equals("plain")) return verifier.equals(challenge);
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return MessageDigest.isEqual(b64(d).getBytes(StandardCharsets.US_ASCII), challenge.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private String idToken(Session s, int level, String clientId, long iat, long exp, String nonce) {
        User u = s.user;
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("iss", baseUrl()); c.put("sub", u.sub); c.put("aud", clientId);
        c.put("exp", exp); c.put("iat", iat); c.put("auth_time", s.authTime); c.put("sid", s.id.substring(0, 16));
        if (nonce != null) c.put("nonce", nonce);
        c.put("given_name", u.givenName); c.put("family_name", u.familyName); c.put("locale", u.locale);
        c.put("represents_owner_scn", u.scn); c.put("cust_segment", u.segment);
        c.put("session_authlevel", level);
        // HS256 is keyed here with a random key made per instance and never handed out, so a
        // client can't check the signature; OpenID Connect keys HS256 with the client secret.
        String signingInput = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\",\"kid\":\"stub\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64(json(c).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return signingInput + "." + b64(mac.doFinal(signingInput.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private String form(Map<String, String> p, boolean failed) {
        String lang = p.getOrDefault("L", "en");
        String[] t = switch (lang) {
            case "de" -> new String[]{"Benutzername", "Passwort", "Anmelden", "Benutzername oder Passwort falsch."};
            case "fr" -> new String[]{"Nom d'utilisateur", "Mot de passe", "Se connecter", "Nom d'utilisateur ou mot de passe incorrect."};
            case "it" -> new String[]{"Nome utente", "Password", "Accedi", "Nome utente o password errati."};
            default -> new String[]{"Username", "Password", "Sign in", "Wrong username or password."};
        };
        StringBuilder b = new StringBuilder("<form id=\"loginForm\" method=\"post\" action=\"login\">\n");
        if (failed) b.append("<p id=\"errors\">").append(html(t[3])).append("</p>\n");
        p.forEach((k, v) -> { if (!k.equals("username") && !k.equals("password") && !k.equals("anmelden"))
            b.append("<input type=\"hidden\" name=\"").append(html(k)).append("\" value=\"").append(html(v)).append("\">\n"); });
        if (twoStep && p.containsKey("username")) {
            b.append("<input type=\"hidden\" id=\"username\" name=\"username\" value=\"").append(html(p.get("username"))).append("\">\n")
             .append("<label for=\"password\">").append(html(t[1])).append("</label>")
             .append("<input type=\"password\" id=\"password\" name=\"password\">\n")
             .append("<button type=\"submit\" id=\"submitButton\">").append(html(t[2])).append("</button>\n</form>");
            return page(t[2], b.toString()).replace("<html>", "<html lang=\"" + html(lang) + "\">");
        }
        if (twoStep) return page(t[2], b.append("<label for=\"username\">").append(html(t[0])).append("</label>")
                .append("<input type=\"text\" id=\"username\" name=\"username\" value=\"\">\n")
                .append("<button type=\"submit\" id=\"continueButton\">").append(html(t[2])).append("</button>\n</form>").toString())
                .replace("<html>", "<html lang=\"" + html(lang) + "\">");
        b.append("<label for=\"username\">").append(html(t[0])).append("</label>")
         .append("<input type=\"text\" id=\"username\" name=\"username\" value=\"").append(html(failed ? p.getOrDefault("username", "") : "")).append("\">\n")
         .append("<label for=\"password\">").append(html(t[1])).append("</label>")
         .append("<input type=\"password\" id=\"password\" name=\"password\">\n")
         .append("<button type=\"submit\" id=\"anmelden\" name=\"anmelden\">").append(html(t[2])).append("</button>\n</form>");
        return page(t[2], b.toString()).replace("<html>", "<html lang=\"" + html(lang) + "\">");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head>\n<body>\n"
                + body + "\n</body></html>\n";
    }

    private int redirect(HttpExchange ex, Map<String, String> p, String query) throws IOException {
        String target = p.get("redirect_uri");
        String state = p.get("state");
        ex.getResponseHeaders().add("Location", target + (target.contains("?") ? "&" : "?") + query
                + (state == null ? "" : "&state=" + enc(state)));
        return send(ex, 302, "text/plain", "");
    }

    private int invalidGrant(HttpExchange ex) throws IOException {
        count1("token.invalid_grant");
        return tokenError(ex, 400, "invalid_grant", "code, verifier, redirect_uri or refresh token not valid");
    }

    private int tokenError(HttpExchange ex, int status, String error, String description) throws IOException {
        count1("token.error");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", error); m.put("error_description", description);
        return send(ex, status, "application/json", json(m));
    }

    private static int send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        return status;
    }

    private void count1(String event) { counters.computeIfAbsent(event, k -> new AtomicInteger()).incrementAndGet(); }

    private String token() { byte[] b = new byte[32]; random.nextBytes(b); return b64(b); }
    private static long now() { return System.currentTimeMillis() / 1000; }
    private static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }
    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    static Map<String, String> parse(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            m.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String json(Map<String, Object> m) {
        StringBuilder b = new StringBuilder("{");
        m.forEach((k, v) -> {
            if (b.length() > 1) b.append(',');
            b.append('"').append(k).append("\":");
            if (v instanceof Number || v instanceof Boolean) b.append(v);
            else {
                b.append('"');
                for (char ch : String.valueOf(v).toCharArray()) {
                    if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                    else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                    else b.append(ch);
                }
                b.append('"');
            }
        });
        return b.append('}').toString();
    }
}
