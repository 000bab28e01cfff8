/*
 * Wraps a source stream in ChunkedInputStream, then either copies everything it yields into an
 * output stream or gathers it into one byte array, closing the wrapper once the copy finishes.
 * Both loops stop on end of stream and also on a read that returns zero bytes.
 */
package app.bridge;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class that copies or collects the bytes of a stream read through a ChunkedInputStream.
 */
public class StreamCopier {
    private static final int BUFFER_SIZE = 8192;

    /**
     * Reads from input and writes to output.
     */
    public void transfer(InputStream input, OutputStream output) throws IOException {
        ChunkedInputStream chunkedInput = new ChunkedInputStream(input);
        pipeStream(chunkedInput, output);
        chunkedInput.close();
    }

    /**
     * Reads all bytes from the input stream.
     */
    public byte[] readBytes(InputStream input) throws IOException {
        ChunkedInputStream chunkedInput = new ChunkedInputStream(input);
        byte[] result = readAllBytes(chunkedInput);
        chunkedInput.close();
        return result;
    }

    private byte[] readAllBytes(InputStream input) throws IOException {
        byte[] accumulated = new byte[0];
        byte[] buffer = new byte[BUFFER_SIZE];
        byte[] grown = null;
        int bytesRead;
        // Each chunk allocates a new array sized old length plus bytesRead and copies both parts
        // in, so total copying grows with the square of the chunk count.
        while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1 && bytesRead != 0) {
            grown = new byte[accumulated.length + bytesRead];
            System.arraycopy(accumulated, 0, grown, 0, accumulated.length);
            System.arraycopy(buffer, 0, grown, accumulated.length, bytesRead);
            accumulated = grown;
        }
        return accumulated;
    }

    private void pipeStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead;
        while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1 && bytesRead != 0) {
            output.write(buffer, 0, bytesRead);
            // Flushing after every chunk pushes each piece onward before the next read.
            output.flush();
        }
    }
}
