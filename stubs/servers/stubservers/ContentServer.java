// Stand-in for the content server that serves PDFs to the app's FileDownloaderImpl (GET with
// okhttp; with auth it sends "Authorization: Bearer <access token>", an "id_token" header with the
// id token and "X-OCE-CUST-TYPE: Person", plus the WebView cookies). A small HTTP server on
// 127.0.0.1 that builds a minimal PDF 1.4 document itself and, for protected paths, checks the
// tokens against the IdentityProvider stand-in that issued them.
package stubservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GET (or HEAD) of any path ending in ".pdf" answers a PDF naming that path. Paths under
 * {@code /secure/} need a valid Bearer access token and, when the id_token header is sent, an id
 * token for the same user; otherwise 401. Other paths: 404.
 */
public final class ContentServer extends LocalServer {

    /** One handled request with the headers the app sends. */
    public record Hit(String method, String path, String authorization, String idToken,
                      String custType, String cookie, int status) {}

    private final IdentityProvider idp;
    private final List<Hit> log = Collections.synchronizedList(new ArrayList<>());

    /** @param idp issuer of the accepted tokens; null means protected paths always answer 401. */
    public ContentServer(IdentityProvider idp) { this.idp = idp; }

    public List<Hit> requests() { synchronized (log) { return new ArrayList<>(log); } }

    @Override
    void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String idToken = ex.getRequestHeaders().getFirst("id_token");
        int status;
        if (!path.toLowerCase().endsWith(".pdf")) {
            status = send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), false);
        } else if (!method.equals("GET") && !method.equals("HEAD")) {
            status = send(ex, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8), false);
        } else if (path.startsWith("/secure/") && !authorized(auth, idToken)) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            status = send(ex, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8), false);
        } else {
            status = send(ex, 200, "application/pdf", pdf("Document " + path), method.equals("HEAD"));
        }
        log.add(new Hit(method, path, auth, idToken, ex.getRequestHeaders().getFirst("X-OCE-CUST-TYPE"),
                ex.getRequestHeaders().getFirst("Cookie"), status));
    }

    private boolean authorized(String authorization, String idToken) {
        if (idp == null || authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) return false;
        return idp.checkTokens(authorization.substring(7).trim(), idToken);
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body, boolean headOnly) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (headOnly) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, headOnly ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { if (!headOnly) os.write(body); }
        return status;
    }

    /** A one-page PDF 1.4 document showing {@code text}, with a correct cross-reference table. */
    public static byte[] pdf(String text) {
        String escaped = text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 72 720 Td (" + escaped + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder b = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) b.append(String.format("%010d 00000 n \n", off));
        b.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, b.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
