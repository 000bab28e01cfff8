package app.cert.model;

import app.api.control.CertificateItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

/**
 * A signing certificate read from a certificate file: the X.509 certificate, its private key and
 * password, the file it came from, the rows of details the certificate dialog lists (name and
 * value: version, serial number, signature algorithm, issuer, valid from, valid to, subject,
 * public key) and, once a document is signed with it, the signing password and time.
 */
public class Certificate2 implements CertificateItem {

    /** The type of the certificates read from files. */
    public static final String DEFAULT_TYPE = "X.509";

    private File file;
    private String format;
    private String type = DEFAULT_TYPE;
    private X509Certificate certificate;
    /** 0 valid, 1 expired, -1 not yet valid, as found when the file was read. */
    private int validity;
    private PrivateKey privateKey;
    private boolean hasPrivateKey;
    private char[] password;
    private String issuerName;
    private String[][] details;
    private String signingPassword;
    private Date signTime;

    public void setFile(File file) {
        this.file = file;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public void setHasPrivateKey(boolean hasPrivateKey) {
        this.hasPrivateKey = hasPrivateKey;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public void setDetails(String[][] details) {
        this.details = details;
    }

    public String[][] getDetails() {
        return details;
    }

    public void setSigningPassword(String signingPassword) {
        this.signingPassword = signingPassword;
    }

    public void setSignTime(Date signTime) {
        this.signTime = signTime;
    }

    /**
     * Names the certificate among the signatures of a document: its type, issuer and serial
     * number in hexadecimal, or the file it came from when no certificate is set.
     */
    public String getId() {
        if (certificate == null) {
            return file == null ? null : file.getAbsolutePath();
        }
        return type + ":" + certificate.getIssuerX500Principal().getName() + ":"
                + certificate.getSerialNumber().toString(16);
    }

    /**
     * What the certificate is meant for, from its key usage, and who issued it; a certificate
     * without key usage serves every purpose.
     */
    public String getDescription() {
        StringBuilder text = new StringBuilder("此证书的目的如下:");
        boolean[] usage = certificate == null ? null : certificate.getKeyUsage();
        String[] names = { "数字签名", "不可否认", "密钥加密", "数据加密", "密钥协商", "证书签名", "CRL 签名", "仅加密",
                "仅解密" };
        if (usage == null) {
            text.append("\n  * 所有用途");
        } else {
            for (int i = 0; i < usage.length && i < names.length; i++) {
                if (usage[i]) {
                    text.append("\n  * ").append(names[i]);
                }
            }
        }
        if (issuerName != null) {
            text.append("\n颁发者: ").append(issuerName);
        }
        return text.toString();
    }

    /**
     * True when a revocation list lies beside the certificate file (the same name ending in
     * ".crl") and names this certificate.
     */
    public boolean isRevoked() {
        if (certificate == null || file == null) {
            return false;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File crlFile = new File(file.getParentFile(), (dot == -1 ? name : name.substring(0, dot)) + ".crl");
        if (!crlFile.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(crlFile)) {
            for (CRL crl : CertificateFactory.getInstance(DEFAULT_TYPE).generateCRLs(in)) {
                if (crl.isRevoked(certificate)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /** True when the certificate's validity period has not begun yet. */
    public boolean isNotYetValid() {
        return validity == -1 || certificate != null && new Date().before(certificate.getNotBefore());
    }

    /** True when the certificate's validity period has ended. */
    public boolean isExpired() {
        return validity == 1 || certificate != null && new Date().after(certificate.getNotAfter());
    }

    /** Drops the private key and the passwords the certificate holds. */
    public void release() {
        if (password != null) {
            Arrays.fill(password, '\0');
        }
        password = null;
        privateKey = null;
        hasPrivateKey = false;
        signingPassword = null;
    }

    /** Two certificates are equal when they hold the same X.509 certificate. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Certificate2)) {
            return false;
        }
        Certificate2 other = (Certificate2) o;
        return certificate == null ? other.certificate == null && file != null && file.equals(other.file)
                : certificate.equals(other.certificate);
    }

    @Override
    public int hashCode() {
        return certificate != null ? certificate.hashCode() : file != null ? file.hashCode() : 0;
    }
}
