/*
 * Decodes a chunked body. Each chunk begins with a hexadecimal size line, which may carry ';'
 * extensions after the size, and a size of zero ends the body, after which trailer lines are read
 * up to an empty line. read, skip and available read a new header only when chunkRemaining is
 * zero, and a single read never returns bytes beyond the current chunk. close and fillBuffer
 * consume the rest of the body, so the underlying stream ends up just after the trailer.
 */
package app.bridge;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class ChunkedInputStream extends ReadAheadInputStream {

    private DataInputStream source;
    private boolean endOfStream = false;
    private int chunkRemaining = 0;

    public ChunkedInputStream(InputStream source) throws IOException {
        super(source);
        this.source = new DataInputStream(source);
        this.chunkRemaining = 0;
    }

    // 不支持 mark/reset
    @Override
    public boolean markSupported() { return false; }

    @Override
    public int read(byte[] buf) throws IOException {
        return read(buf, 0, buf.length);
    }

    @Override
    public long skip(long n) throws IOException {
        // Goes through read with a null buffer, so skipped bytes are counted against the chunk;
        // one call skips at most the rest of the current chunk.
        return read(null, -1, (int) n);
    }

    @Override
    public int available() throws IOException {
        // May consume a header line to learn the next chunk size; once the zero-size chunk is
        // reached the count stays 0.
        if (chunkRemaining == 0) readChunkHeader();
        return chunkRemaining;
    }

    @Override
    public int read() throws IOException {
        byte[] buf = new byte[1];
        int num = read(buf, 0, 1);
        return (num == -1) ? -1 : (buf[0] & 0xFF);
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (endOfStream) return -1;
        if (chunkRemaining == 0) {
            readChunkHeader();
            if (endOfStream) return -1;  // 到达流末尾
        }
        // Caps the request at what is left of the chunk. For example, len 4096 with 100 left reads
        // 100, and the next call reads the next header.
        if (len > chunkRemaining) len = chunkRemaining;
        int num;
        if (buf == null) {
            // A null buffer is the skip path; skipBytes may return fewer bytes than asked, and
            // only those are subtracted.
            num = source.skipBytes(len);
        } else {
            source.readFully(buf, off, len);
            num = len;
        }
        if (num >= 0) chunkRemaining -= num;
        return num;
    }

    @Override
    public void close() throws IOException {
        while (!endOfStream) {
            // 当前块剩余字节需要跳过
            if (chunkRemaining != 0) skip(chunkRemaining);
            // 读取下一个块头部
            readChunkHeader();
        }
    }

    @Override
    public void fillBuffer() throws IOException {
        this.close();
    }

    private void readChunkHeader() throws IOException {
        byte[] line = LineReader.readLine(source);
        // The line break that follows a chunk's data shows up as an empty line just before the
        // next size line.
        if (line.length == 0) {
            // 跳过上一个块数据之后的空行
            line = LineReader.readLine(source);
        }
        String header = new String(line);
        StringTokenizer tok = new StringTokenizer(header, ";");
        String chunk_len_str = tok.nextToken().trim();  // 块大小行
        // Radix 16, so "1a" gives 26; text that is not hex makes parseInt throw
        // NumberFormatException.
        int chunk_len = Integer.parseInt(chunk_len_str, 16);
        if (chunk_len < 0) {
            throw new IOException("Invalid chunk size: " + chunk_len_str);
        }
        if (chunk_len == 0) {
            // 到达尽头
            drainStream();
        } else {
            // 尺寸正常
            this.chunkRemaining = chunk_len;
        }
    }

    private void drainStream() throws IOException {
        // 已到达流末尾
        endOfStream = true;
        // 过滤尾部数据，直到出现空行
        while (LineReader.readLine(source).length != 0);
    }
}
