/*
 * Apache HttpClient SSL socket factory whose sockets come from its own TLS SSLContext, backed by
 * SystemTrustManager, rather than from the key store handed to the parent constructor.
 * HttpRequester registers it for https.
 */
package net.ixvatro.sqmk.android.lib.utils.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class SystemTrustSocketFactory extends SSLSocketFactory {
    private SSLContext sslContext;

    public SystemTrustSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);
        TrustManager trustManager = new SystemTrustManager(this);
        // Null key managers mean no client certificate is offered, and a null random source
        // selects the default one.
        this.sslContext = SSLContext.getInstance("TLS");
        this.sslContext.init(null, new TrustManager[]{trustManager}, null);
    }

    @Override
    public final Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket. When autoClose is true, closing the TLS
        // socket also closes the underlying one. The host name is checked as the parent does.
        SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // verify throws an IOException when the host name does not match, so such a socket is
        // never returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
