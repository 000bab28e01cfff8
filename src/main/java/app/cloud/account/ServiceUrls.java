package app.cloud.account;

/**
 * Two base-URL constants: a remote HTTPS service root and a local plain-HTTP host.
 */
public interface ServiceUrls {
    String SERVICE_BASE_URL = "https://www.docs-service.example/staticA/";
    String LOCAL_BASE_URL = "http://10.50.1.90:80/";
}
