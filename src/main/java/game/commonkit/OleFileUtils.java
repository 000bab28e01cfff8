package game.commonkit;

import app.dalsavia.RecordStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

/**
 * File operations of embedded objects and metafiles: compressed files (.ezf objects, .pzf pictures,
 * .emz and .wmz metafiles) are inflated next to their plain forms (.eof, .emf, .wmf), and plain
 * files are deflated again for storing. Gzip data (the usual .emz/.wmz form) and zlib data are
 * both read.
 */
public class OleFileUtils {
    private static final String EOF = ".eof";
    private static final String EZF = ".ezf";
    private static final int BUFFER_SIZE = 8192;

    private OleFileUtils() {
    }

    /**
     * Inflates the compressed file src into dest. Returns false when src is missing or does not
     * hold compressed data; dest is then left out.
     */
    public static boolean decompress(String src, String dest) throws IOException {
        if (src == null || dest == null) {
            return false;
        }
        File source = new File(src);
        if (!source.isFile()) {
            return false;
        }
        byte[] data;
        try {
            data = inflate(source);
        } catch (ZipException | java.io.EOFException ex) {
            return false;
        }
        File target = new File(dest);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(data);
        }
        return true;
    }

    /**
     * Inflates the stored metafile at path (as written by {@link #writeMetafile}) into metaFile.
     * Data that is not compressed is copied as it is.
     */
    public static void convertMetafile(String path, String metaFile) throws IOException {
        if (!decompress(path, metaFile)) {
            copyPlain(new File(path), new File(metaFile));
        }
    }

    /**
     * Deflates the metafile at path into the stream. Returns false when the file is missing or
     * empty, and nothing is written then.
     */
    public static boolean writeMetafile(String path, RecordStream stream) throws IOException {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || file.length() == 0) {
            return false;
        }
        byte[] data = deflate(readAll(file));
        stream.writeBytes(data, 0, data.length);
        return true;
    }

    /**
     * Expands an .ezf object file into the .eof beside it and returns the .eof path, or the given
     * path when it holds no compressed data.
     */
    public static String extract(String ezfPath) throws IOException {
        String eofPath = siblingPath(ezfPath, EOF);
        return decompress(ezfPath, eofPath) ? eofPath : ezfPath;
    }

    /**
     * Deflates an .eof object file into the .ezf beside it, the form objects are stored in, and
     * returns the .ezf path.
     */
    public static String convertToStoredPath(String eofPath) throws IOException {
        String ezfPath = siblingPath(eofPath, EZF);
        byte[] data = deflate(readAll(new File(eofPath)));
        try (OutputStream out = new FileOutputStream(ezfPath)) {
            out.write(data);
        }
        return ezfPath;
    }

    /**
     * Stores a copied .eof object file: it is deflated into the .ezf beside it and the .eof is
     * deleted. A path that does not name an existing file is left alone.
     */
    public static void processEof(String eofPath) throws IOException {
        if (eofPath == null) {
            return;
        }
        File file = new File(eofPath);
        if (!file.isFile()) {
            return;
        }
        convertToStoredPath(eofPath);
        file.delete();
    }

    /**
     * True when the plain file exists and holds exactly what the compressed file inflates to.
     */
    public static boolean isSameContent(String compressedPath, String plainPath) {
        if (compressedPath == null || plainPath == null) {
            return false;
        }
        File compressed = new File(compressedPath);
        File plain = new File(plainPath);
        if (!compressed.isFile() || !plain.isFile()) {
            return false;
        }
        try {
            return Arrays.equals(inflate(compressed), readAll(plain));
        } catch (IOException ex) {
            return false;
        }
    }

    private static String siblingPath(String path, String extension) {
        int dot = path.lastIndexOf('.');
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return (dot > slash ? path.substring(0, dot) : path).concat(extension);
    }

    private static byte[] inflate(File file) throws IOException {
        try (InputStream raw = new BufferedInputStream(new FileInputStream(file))) {
            raw.mark(2);
            int b0 = raw.read();
            int b1 = raw.read();
            raw.reset();
            InputStream in = (b0 == 0x1f && b1 == 0x8b) ? new GZIPInputStream(raw) : new InflaterInputStream(raw);
            return readStream(in);
        }
    }

    private static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(64, data.length / 2));
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        }
    }

    private static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void copyPlain(File src, File dest) throws IOException {
        byte[] data = readAll(src);
        try (OutputStream out = new FileOutputStream(dest)) {
            out.write(data);
        }
    }
}
