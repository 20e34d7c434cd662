/*
 * The shop server's stand-in (backend replacement): the small working replacement of the shop's server that the
 * app talks to, on http://localhost:8765/ (res/values base_url). JDK HttpServer and org.json only.
 */
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Starts the backend replacement: its catalogue comes from the class path resource /server/catalogue.json (or the
 * file stubs/server/catalogue.json), its state lives in memory, and each request is answered by a {@link Call}.
 */
public final class ShopServer {
    static final int PORT = 8765;
    private static HttpServer server;
    /** The catalogue and state of the server that this class started, or null: the tests read what it recorded. */
    static Shop state;

    private ShopServer() {
    }

    /**
     * Starts the server in the background, once. When the port is bound already (for instance by a copy of this
     * class loaded by another class loader in the same JVM) it leaves that server answering and returns.
     */
    public static synchronized void start() {
        if (server != null)
            return;
        try {
            Shop shop = new Shop(catalogue());
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.createContext("/", exchange -> {
                synchronized (shop) {
                    new Call(shop, exchange).run();
                }
            });
            // Each connection is read on a thread of its own: the app asks for images over https (it upgrades every
            // image url), and a TLS hello, which this plain http server waits on for a request line, would otherwise
            // hold up every other request until the client gives up.
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "shop-call");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits this thread's daemon flag, so the server never keeps the JVM alive.
            Thread starter = new Thread(s::start, "shop-server");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            state = shop;
        } catch (BindException e) {
            // Another instance answers on the port.
        } catch (Exception e) {
            throw new IllegalStateException("The shop server could not start", e);
        }
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        if (server == null) {
            System.err.println("Port " + PORT + " is in use.");
            System.exit(1);
        }
        System.out.println("Shop server on http://localhost:" + PORT + "/ (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private static JSONObject catalogue() throws Exception {
        InputStream in = ShopServer.class.getResourceAsStream("/server/catalogue.json");
        if (in == null)
            in = Files.newInputStream(Paths.get("stubs/server/catalogue.json"));
        try (InputStream data = in) {
            return new JSONObject(new String(data.readAllBytes(), UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
