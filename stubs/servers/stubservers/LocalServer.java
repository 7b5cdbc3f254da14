// Shared by the local server stand-ins (IdentityProvider, ContentServer): an HTTP server on
// 127.0.0.1 whose requests go to the subclass's handle.
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class LocalServer {

    private HttpServer server;
    private ExecutorService executor;

    abstract void handle(HttpExchange ex) throws IOException;

    /** Starts on 127.0.0.1 at {@code port} (0 = a free port); returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String name = getClass().getSimpleName();
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, name); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return port();
    }
    public synchronized void stop() {
        if (server != null) { server.stop(0); executor.shutdownNow(); server = null; }
    }
    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
}
