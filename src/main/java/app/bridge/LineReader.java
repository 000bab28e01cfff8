package app.bridge;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

/**
 * Reads a single line from a {@link DataInputStream} using LF or CRLF as the
 * line delimiter.
 */
public class LineReader {

    public static final byte[] CRLF = {13, 10};
    public static final byte CR = 13;
    public static final byte LF = 10;
    private static final int MAX_LINE_LENGTH = 16384;

    /**
     * Reads bytes from {@code in} until LF (optionally preceded by CR) or the end of the stream.
     * The terminator is not included in the returned bytes.
     *
     * @param in the source stream to read from
     * @return the bytes of the line, excluding the terminator
     * @throws IOException     if more than {@value #MAX_LINE_LENGTH} bytes are read for the line
     * @throws SocketException if the underlying stream signals a socket-level error
     */
    public static byte[] readLine(DataInputStream in) throws IOException, SocketException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        boolean prevWasCr = false;
        int totalRead = 0;
        byte[] buf = null;
        try {
            // End of stream before any byte returns an empty array, which is indistinguishable
            // from an empty line.
            int b = in.readByte();
            totalRead++;
            while (true) {
                if (b == LF) {
                    // Both branches return the same bytes. A CR just before LF is never written,
                    // because a CR is only emitted once a following non-LF byte arrives.
                    if (prevWasCr) {
                        out.flush();
                        buf = baos.toByteArray();
                        out.close();
                        return buf;
                    }
                    out.flush();
                    buf = baos.toByteArray();
                    out.close();
                    return buf;
                }
                // A CR is held back. A second CR writes the first one, and a lone CR is written
                // before the next ordinary byte.
                if (b == CR) {
                    if (prevWasCr) {
                        out.writeByte(CR);
                    }
                    prevWasCr = true;
                } else {
                    if (prevWasCr) {
                        out.writeByte(CR);
                    }
                    prevWasCr = false;
                    out.write(b);
                }
                // The count includes CR bytes, so 16385 bytes read without an LF throws.
                if (totalRead > MAX_LINE_LENGTH) {
                    out.close();
                    throw new IOException("Reach line size limit");
                }
                try {
                    b = in.readByte();
                    totalRead++;
                } catch (EOFException eof) {
                    out.flush();
                    buf = baos.toByteArray();
                    out.close();
                    return buf;
                }
            }
        } catch (EOFException eof) {
            buf = new byte[0];
            return buf;
        }
    }
}
