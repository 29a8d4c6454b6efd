package com.dalvaria.iboxtv.Utils;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves the pages of an https host that the code names from this machine: requests for that host
 * go through a tunnelling proxy on 127.0.0.1 to an HTTPS server on 127.0.0.1 whose certificate,
 * made for the test, this JVM trusts until stop().
 */
final class SiteOnThisMachine {

    /**
     * Filled on the server's threads and read by tests, so a copy-on-write list; each entry is the
     * decoded path plus ?query, in arrival order.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpsServer server;
    private final ServerSocket proxy;
    /**
     * Captured as the object is built, before the constructor replaces them, so stop() can restore
     * them.
     */
    private final ProxySelector previousSelector = ProxySelector.getDefault();
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    SiteOnThisMachine(String host, HttpHandler handler) throws Exception {
        char[] password = "changeit".toCharArray();
        File store = File.createTempFile("site", ".p12");
        // createTempFile leaves an empty file, and keytool will not use an empty file as a
        // keystore, so it is removed and keytool creates a new store at that path.
        store.delete();
        // The SAN entry makes the certificate match the host name the client connects to; the
        // certificate is valid for two days.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "site", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        // The key store is in memory from here on, so the file is no longer needed.
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        // SunJSSE is named so both contexts use the JDK provider whatever other providers are
        // installed.
        SSLContext serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        // Server side: the generated key pair, with default trust managers and randomness.
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLS", "SunJSSE");
        // Client side: no keys of its own, and trust managers built from the same store, so the
        // generated certificate passes verification.
        clientContext.init(null, trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            // getQuery returns the decoded query, so Arabic search text is recorded readably while
            // a + stays a +.
            requests.add(uri.getPath() + (uri.getQuery() == null ? "" : "?" + uri.getQuery()));
            handler.handle(exchange);
        });
        server.start();

        // Bound to loopback on a free port, with a backlog of 50.
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::tunnel);
        // A daemon thread, so the accept loop never keeps the JVM alive.
        acceptor.setDaemon(true);
        acceptor.start();
        InetSocketAddress proxyAddress = new InetSocketAddress("127.0.0.1", proxy.getLocalPort());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(host.equals(uri.getHost()) ? new Proxy(Proxy.Type.HTTP, proxyAddress) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // From here on, HTTPS connections that use the default factory verify servers against the
        // generated certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    /** Answers each CONNECT by joining the client to the HTTPS server. */
    private void tunnel() {
        // The loop ends when stop() closes the socket: accept then throws and the method returns.
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                // matched counts how much of the blank line ending the request headers has been
                // seen; bytes are read one at a time so nothing after the headers is consumed.
                // Trace: \r \n \r \r \n \r \n gives 1, 2, 3, 1, 2, 3, 4, because a stray \r
                // restarts the count at 1.
                int matched = 0;
                while (matched < 4) {
                    int b = in.read();
                    if (b < 0) {
                        break;
                    }
                    matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
                }
                // The target named in the CONNECT line is ignored; every tunnel leads to this
                // HTTPS server, even if the request ended early.
                Socket site = new Socket("127.0.0.1", server.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // Two threads copy bytes in opposite directions for the rest of the connection.
                pipe(in, site.getOutputStream());
                pipe(site.getInputStream(), client.getOutputStream());
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void pipe(InputStream from, OutputStream to) {
        // Copies until from reaches its end, then closes to so the far side sees the end of the
        // stream too.
        Thread thread = new Thread(() -> {
            try {
                from.transferTo(to);
                to.close();
            } catch (IOException ignored) {
                // The other side has closed.
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    void stop() throws IOException {
        // Defaults go back first, then the proxy socket closes, which ends the accept loop, then
        // the server stops with no delay.
        ProxySelector.setDefault(previousSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        proxy.close();
        server.stop(0);
    }
}
