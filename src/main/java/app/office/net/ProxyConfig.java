package app.office.net;

import java.util.Properties;

/**
 * Sets the HTTP proxy that the program's network connections use, from the proxy choice saved in
 * the options ("use a proxy" and "host:port").
 */
public final class ProxyConfig {
    private ProxyConfig() {
    }

    /** Drops any proxy set before, so connections go direct. */
    public static void reset() {
        Properties props = System.getProperties();
        props.remove("proxySet");
        props.remove("http.proxyHost");
        props.remove("http.proxyPort");
        props.remove("https.proxyHost");
        props.remove("https.proxyPort");
    }

    /**
     * With enabled true, connections go through proxy, given as host:port (the text after the
     * last colon is the port); an empty proxy or one without a port changes nothing.
     */
    public static void apply(boolean enabled, String proxy) {
        if (!enabled || proxy == null) {
            return;
        }
        proxy = proxy.trim();
        int index = proxy.lastIndexOf(':');
        if (index <= 0 || index == proxy.length() - 1) {
            return;
        }
        String host = proxy.substring(0, index).trim();
        String port = proxy.substring(index + 1).trim();
        Properties props = System.getProperties();
        props.put("proxySet", "true");
        props.put("http.proxyHost", host);
        props.put("http.proxyPort", port);
        props.put("https.proxyHost", host);
        props.put("https.proxyPort", port);
    }
}
