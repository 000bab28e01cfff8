package applets.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A request to a server program at one URL: a GET with the arguments in the query string, or a
 * POST whose body is a serialized object, with the arguments again in the query string. Each call
 * sends the request and hands back the stream of the server's answer, which the caller reads and
 * closes.
 */
public class HttpMessage {

    private final URL servlet;

    public HttpMessage(URL servlet) {
        this.servlet = servlet;
    }

    /** Sends a GET with the arguments (names and values URL-encoded in UTF-8). */
    public InputStream sendGetMessage(Properties args) throws IOException {
        URLConnection con = new URL(servlet.toExternalForm() + toQuery(args)).openConnection();
        con.setUseCaches(false);
        return con.getInputStream();
    }

    /** Sends a POST whose body is the object, serialized, and the arguments in the query string. */
    public InputStream sendPostMessage(Serializable obj, Properties args) throws IOException {
        URLConnection con = new URL(servlet.toExternalForm() + toQuery(args)).openConnection();
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestProperty("Content-Type", "application/x-java-serialized-object");
        ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
        try {
            out.writeObject(obj);
            out.flush();
        } finally {
            out.close();
        }
        return con.getInputStream();
    }

    /** "?name=value&amp;..." for the arguments; "" when there are none. */
    private String toQuery(Properties args) throws UnsupportedEncodingException {
        if (args == null || args.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        String sep = servlet.getQuery() == null ? "?" : "&";
        Enumeration names = args.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            query.append(sep).append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(args.getProperty(name), "UTF-8"));
            sep = "&";
        }
        return query.toString();
    }
}
