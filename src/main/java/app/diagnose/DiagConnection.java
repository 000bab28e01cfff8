package app.diagnose;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class DiagConnection {
    private DiagConnection prev, next;
    private InputStream input;
    private OutputStream output;
    private byte[] buf;
    private int bufSize;
    private Socket socket;
    private int iddle;

    DiagConnection(Socket socket, DiagConnection last) {
        this.socket = socket;
        this.buf = new byte[8 << 10];
        if (last != null) {
            last.next = this;
            this.prev = last;
        }

        try {
            this.output = new BufferedOutputStream(socket.getOutputStream());
            this.input = new BufferedInputStream(socket.getInputStream());
        } catch (Throwable ex) {}
    }

    // Reads pending input, handles a complete request, closes idle connections,
    // then pumps the older connections; returns the newest connection still open.
    public DiagConnection pump() {

        InputStream inputStream = this.input;
        DiagConnection thisPrev = this.prev, out = thisPrev;

        try {

            if (inputStream != null) {

                boolean processing = false;
                byte[] buffer = this.buf;
                int bufpos = this.bufSize;
                int size = inputStream.available();

                if (size != 0) {
                    while (size-- > 0) {
                        if (bufpos >= 256) {
                            break;
                        }
                        int c = inputStream.read();
                        if (c == -1) {
                            processing = true;
                            iddle = 0;
                            break;
                        }
                        buffer[bufpos++] = (byte) c;
                    }
                } else if (bufpos > 0) {
                    processing = true;
                } else {
                    iddle++;
                    if (iddle > (60 * 100)) {
                        inputStream = null;
                    }
                }

                if (processing) {

                    new DiagRequestHandler().handle(output, buffer);
                    bufpos = 0;
                }

                this.bufSize = bufpos;
            }

            if (inputStream == null) {
                DiagConnection next = this.next;
                if (thisPrev != null) thisPrev.next = next;
                if (next != null) next.prev = thisPrev;
                socket.close();
            }
        } catch (Throwable ex) {}

        if (thisPrev != null) out = thisPrev.pump();
        return inputStream == null ? out : this;
    }

}
