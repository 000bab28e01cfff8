package applets.loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading of streams for the applet's file transfers.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Reads the stream to its end, bufferSize bytes at a time, and hands back all that was read;
     * the stream is left open.
     */
    public static byte[] readStream(InputStream in, int bufferSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
