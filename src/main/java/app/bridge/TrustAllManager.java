/*
 * Delegates every X509 trust decision to the first X509TrustManager from the default
 * TrustManagerFactory. The factory is initialised with a null KeyStore, so it uses the platform's
 * default trusted certificates. When that manager rejects a chain, the check methods rethrow the
 * same CertificateException through propagate, without declaring it.
 */
package app.bridge;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager implementation that validates certificates with the platform's default trust manager.
 */
public class TrustAllManager implements X509TrustManager {
    /**
     * Resolved when the instance is built; a lookup failure surfaces as IllegalStateException from
     * the constructor.
     */
    private final X509TrustManager platformTrustManager = loadPlatformTrustManager();

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) {
        try {
            platformTrustManager.checkClientTrusted(certs, authType);
        } catch (CertificateException e) {
            throw TrustAllManager.<RuntimeException>propagate(e);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) {
        try {
            platformTrustManager.checkServerTrusted(certs, authType);
        } catch (CertificateException e) {
            throw TrustAllManager.<RuntimeException>propagate(e);
        }
    }

    private static X509TrustManager loadPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // A factory can return several managers; only the first X509 one is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T propagate(Throwable t) throws T {
        throw (T) t;
    }
}
