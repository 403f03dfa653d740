package com.kk.poem.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stands in for the app's own server (every host the app names: the forum, poem, auth, upload,
 * sync and update hosts). It runs in-process on a free loopback port and is reached through the
 * JVM's proxy settings: plain http as a proxy request, https through CONNECT and TLS with a
 * certificate made at start, which this JVM is then set to trust.
 *
 * Each area of endpoints is a class with a static register(Router) method, listed in start().
 */
public final class PoemServer {

    /** Data that ships with the server, relative to the project directory where tests run. */
    static final File DATA_DIR = new File("stubs/server/data");

    private static PoemServer running;

    private final MockWebServer web = new MockWebServer();
    private final Router router = new Router();
    private HandshakeCertificates clientCertificates;
    private volatile Store store = new Store(DATA_DIR);

    private PoemServer() {
    }

    /**
     * Starts the server once (later calls return the running one), and points this JVM's http and
     * https proxy settings and its default TLS trust at it.
     */
    public static synchronized PoemServer start() throws IOException {
        if (running == null) {
            PoemServer server = new PoemServer();
            HotPage.register(server.router);
            Profile.register(server.router);
            Messages.register(server.router);
            Files.register(server.router);
            DataSync.register(server.router);
            Accounts.register(server.router);
            Ads.register(server.router);
            Recitations.register(server.router);
            Packages.register(server.router);
            Topics.register(server.router);
            ForumArticles.register(server.router);
            PoemComments.register(server.router);
            Groups.register(server.router);
            Uploads.register(server.router);
            AppWall.register(server.router);
            Events.register(server.router);
            OnlineConfig.register(server.router);
            PoemSearch.register(server.router);
            PoemTexts.register(server.router);
            server.listen();
            running = server;
        }
        running.useAsProxy();
        return running;
    }

    /** The store that the endpoints answer from. */
    public Store store() {
        return store;
    }

    /** Replaces the store with an empty one (but for the shipped data), as at start. */
    public void reset() {
        store = new Store(DATA_DIR);
    }

    private void listen() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .commonName("poem server replacement")
                .addSubjectAlternativeName("*.example")
                .addSubjectAlternativeName("*.forum.example")
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName(Accounts.WEIXIN_HOST)
                .build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate)
                .build();
        clientCertificates = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate())
                .build();
        web.useHttps(serverCertificates.sslSocketFactory());
        web.setProtocolNegotiationEnabled(false);
        web.setDispatcher(new ProxyDispatcher());
        web.start(InetAddress.getLoopbackAddress(), 0);
    }

    private void useAsProxy() {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        String port = String.valueOf(web.getPort());
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCertificates.sslSocketFactory());
        SSLContext.setDefault(clientCertificates.sslContext());
    }

    /**
     * Serves each connection first as a proxy: plain http requests are answered on it directly,
     * and a CONNECT turns it to TLS, after which its requests are answered the same way.
     * MockWebServer asks peek() whether the connection is still before its tunnel; a connection is
     * served on one thread, so the CONNECT just answered on this thread ends that phase.
     */
    private class ProxyDispatcher extends Dispatcher {
        private final MockResponse beforeTunnel = new MockResponse.Builder().inTunnel().build();
        private final MockResponse afterTunnel = new MockResponse.Builder().build();
        private final ThreadLocal<Boolean> connected = ThreadLocal.withInitial(() -> false);

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("CONNECT".equals(request.getMethod())) {
                connected.set(true);
                return new MockResponse.Builder().code(200).build();
            }
            Store current = store;
            synchronized (current) {
                return router.dispatch(new Call(request, current));
            }
        }

        @Override
        public MockResponse peek() {
            if (connected.get()) {
                connected.set(false);
                return afterTunnel;
            }
            return beforeTunnel;
        }
    }
}
