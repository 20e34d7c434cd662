/*
 * The shop server's stand-in (backend replacement): the small working replacement of the shop's server that the
 * app talks to, on http://localhost:8765/ (res/values base_url), with its images also on https://localhost:8766/.
 * JDK HttpServer and org.json only.
 */
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Starts the backend replacement: its catalogue comes from the class path resource /server/catalogue.json (or the
 * file stubs/server/catalogue.json), its state lives in memory, and each request is answered by a {@link Call}.
 */
public final class ShopServer {
    static final int PORT = 8765;
    /** The port of the images over https: the app upgrades every image url to https. */
    static final int IMAGE_PORT = 8766;
    /** The self-signed certificate for localhost that the images are served with; the test JVM trusts it. */
    static final String KEYSTORE = "stubs/server/localhost.p12", KEYSTORE_PASSWORD = "localhost";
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
            HttpsServer images = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), IMAGE_PORT), 0);
            images.setHttpsConfigurator(new HttpsConfigurator(tls()));
            HttpHandler handler = exchange -> {
                synchronized (shop) {
                    new Call(shop, exchange).run();
                }
            };
            s.createContext("/", handler);
            images.createContext("/img/", handler);
            // Each connection is read on a thread of its own, so that a slow client holds up no other request.
            Executor calls = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "shop-call");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(calls);
            images.setExecutor(calls);
            // The dispatcher threads inherit this thread's daemon flag, so the server never keeps the JVM alive.
            Thread starter = new Thread(() -> {
                s.start();
                images.start();
            }, "shop-server");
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
        System.out.println("Shop server on http://localhost:" + PORT + "/, images on https://localhost:" + IMAGE_PORT + "/ (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    /** TLS with the certificate of the keystore file. */
    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        return tls;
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
