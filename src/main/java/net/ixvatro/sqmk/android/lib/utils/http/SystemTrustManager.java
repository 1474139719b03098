/*
 * X509 trust manager that forwards certificate checks and the accepted issuer list to the
 * platform's default X509TrustManager, which the constructor looks up once.
 * SystemTrustSocketFactory installs it in its TLS context.
 */
package net.ixvatro.sqmk.android.lib.utils.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SystemTrustManager implements X509TrustManager {
    final SystemTrustSocketFactory owner;
    private final X509TrustManager platformTrustManager;

    SystemTrustManager(SystemTrustSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
        this.owner = factory;
        this.platformTrustManager = findPlatformTrustManager();
    }

    // Certificate checks are delegated to the platform's default trust store.
    private static X509TrustManager findPlatformTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        // Calling init with a null KeyStore makes the factory use the system's default trust
        // anchors. The first X509TrustManager found is used; if there is none, the
        // KeyStoreException propagates out of this constructor and out of
        // SystemTrustSocketFactory's constructor.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.platformTrustManager.getAcceptedIssuers();
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException when the platform manager rejects the chain; the exception
        // passes through unchanged.
        this.platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        this.platformTrustManager.checkClientTrusted(chain, authType);
    }
}
