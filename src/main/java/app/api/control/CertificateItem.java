package app.api.control;

/**
 * A signing certificate as the certificate source hands it out and takes it back
 * (app.security.cert.Certificate2).
 */
public interface CertificateItem {
}
