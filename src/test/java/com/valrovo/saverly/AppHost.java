/*
 * Static helpers used by the Robolectric suites from the main test thread. Some state outlives a
 * single call: the app's preferences, files in the save folder, JVM-wide proxy properties and the
 * default HTTPS socket factory. For that reason a Server is opened in try-with-resources. A
 * typical run serves bodies, routes the app through a proxy, starts with afterConsent, polls with
 * waitFor and counts hits in Server.requests.
 */
package com.valrovo.saverly;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valrovo.saverly.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * What the tests share: the app started past its consent screen, a wait that lets background
 * work and the main looper run, and a local HTTP server that stands in for the web.
 */
class AppHost {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * commit is used rather than apply, so the keys are stored before the activity that reads them
     * is built. These are the keys the app checks to skip its consent screen.
     */
    static void consent() {
        context().getSharedPreferences("saverPrefs", 0).edit()
                .putBoolean("GDPR_displayed", true).putString("npa", "0").commit();
    }

    /** Past the consent screen, with storage permission granted. */
    static ActivityController<MainActivity> afterConsent() {
        // Granting first stops the activity from asking for storage access, which it otherwise
        // does with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        consent();
        // setup drives the activity through create, start and resume, so its fragments are
        // attached.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static MainActivity startAfterConsent() {
        return afterConsent().get();
    }

    /**
     * Only attached fragments are searched. The AssertionError names the missing type, so the
     * failure message is readable.
     */
    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A file in the app's save folder, as a download leaves it. */
    static File save(String name, long modified) throws IOException {
        // mkdirs also creates a subfolder named in the path, as album/new.mp4 needs. createNewFile
        // leaves an existing file, and setLastModified sets the sort key in ms.
        File file = new File(AppUtils.getSaveFolder(context()), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /** The first view under root, root included, that matches. */
    static View find(View root, Predicate<View> match) {
        // Depth-first with the parent before its children, so the outermost match wins. Returns
        // null when nothing matches.
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls for up to 15 s. Each pass runs the main looper's pending tasks before testing, so
        // results posted back from worker threads are seen, then sleeps 20 ms. waitFor(() -> true)
        // just drains the looper once.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Serves the given bodies by path on 127.0.0.1; any other path answers 404. */
    static class Server implements AutoCloseable {
        /**
         * Always running. https and tunnels stay null until asSecureProxy runs, which is why close
         * checks https.
         */
        final HttpServer http;
        HttpsServer https;
        ServerSocket tunnels;
        /**
         * Bodies are keyed by path alone, so a query string is ignored. requests keeps full
         * request URIs in arrival order. Both are concurrent because server threads write them
         * while the test thread reads.
         */
        final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
        final List<String> requests = new CopyOnWriteArrayList<>();
        final HttpHandler handler = exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        };

        Server() throws IOException {
            // Port 0 lets the system pick a free port, and url reads it back.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", handler);
            http.start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }

        Server serve(String path, String body) {
            bodies.put(path, body.getBytes());
            return this;
        }

        /** Hosts that the app names (ip-api.com, ads.example, ...) reach this server. */
        Server asProxy() {
            // HttpURLConnection reads these properties per connection, so plain-http requests for
            // any host arrive here with an absolute URI. The handler matches on its path only.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
            return this;
        }

        /** The TLS setup for the hosts that the app asks over https, made once per run. */
        static SSLContext tls;

        /**
         * https links to the app's hosts (api.jsonbin.io, ads.example) reach this server too: their
         * CONNECT is answered on 127.0.0.1 and tunnelled to a TLS copy of it, whose certificate,
         * made for those hosts by the JDK's keytool, the app's connections trust.
         */
        Server asSecureProxy() throws Exception {
            if (tls == null) {
                char[] password = "password".toCharArray();
                File store = File.createTempFile("hosts", ".p12");
                // keytool must create the store itself, so the empty temp file is removed first.
                store.delete();
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-keyalg", "EC", "-alias", "hosts", "-dname", "CN=api.jsonbin.io",
                        "-ext", "SAN=dns:api.jsonbin.io,dns:ads.example", "-validity", "2", "-storetype", "PKCS12",
                        "-keystore", store.getPath(), "-storepass", "password", "-keypass", "password").inheritIO().start();
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, password);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, password);
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The same keystore also serves as the trust store, so clients using tls accept
                // the self-signed certificate.
                trust.init(keys);
                tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
                // This setting is JVM-wide and made only once. close does not undo it, so later
                // connections keep trusting this certificate.
                HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            }

            // A fresh TLS server on its own port shares handler, bodies and requests with the
            // plain one.
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", handler);
            https.start();
            tunnels = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
            // The accept loop runs on a daemon thread, and close ends it by closing tunnels, which
            // makes accept throw. tunnel returns once its pipe threads start, so the next client
            // waits only for a CONNECT head.
            Thread accept = new Thread(() -> {
                try {
                    while (true) tunnel(tunnels.accept());
                } catch (IOException closed) {
                }
            });
            accept.setDaemon(true);
            accept.start();
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
            return this;
        }

        /** Reads the CONNECT head, records it, answers 200 and pipes the bytes both ways. */
        void tunnel(Socket client) throws IOException {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            // Reads one byte at a time so nothing past the blank line is buffered here. The TLS
            // bytes after it stay in the stream for pipe.
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            requests.add(head.substring(0, head.indexOf(" HTTP/")));
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
            // Each direction gets its own thread. The first closes the server socket when the
            // client side ends, and the second closes the client.
            pipe(in, server.getOutputStream(), server);
            pipe(server.getInputStream(), client.getOutputStream(), client);
        }

        static void pipe(InputStream from, OutputStream to, Socket closeAfter) {
            Thread copy = new Thread(() -> {
                try (Socket closing = closeAfter) {
                    // transferTo copies until the end of the stream. try-with-resources then
                    // closes the given socket, also after a failure.
                    from.transferTo(to);
                } catch (IOException ended) {
                }
            });
            copy.setDaemon(true);
            copy.start();
        }

        @Override
        public void close() {
            // Clears all four properties whichever of asProxy or asSecureProxy ran. stop(0) does
            // not wait for open exchanges.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            http.stop(0);
            if (https != null) {
                https.stop(0);
                try {
                    tunnels.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
