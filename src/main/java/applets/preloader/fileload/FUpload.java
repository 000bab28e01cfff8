package applets.preloader.fileload;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one file at a time to the upload address as a multipart POST. The bytes of the file in
 * transfer and the bytes sent so far stand in toalSize and rate, which the frames' timers read to
 * move their progress bars.
 */
public class FUpload {

    /** Bytes of the file in transfer; 0 while none has started. */
    public static volatile long toalSize;

    /** Bytes of the file in transfer sent so far. */
    public static volatile int rate;

    private static FUpload instance;

    private static final String BOUNDARY = "----FUploadBoundary7d9a3e1c";

    private volatile boolean stopped;

    private FUpload() {
    }

    /** The one uploader of the applet. */
    public static synchronized FUpload getInstance() {
        if (instance == null) {
            instance = new FUpload();
        }
        return instance;
    }

    /** Stops the transfer in progress when stop is true; false lets the next transfers run. */
    public void stop(boolean stop) {
        this.stopped = stop;
    }

    /**
     * Uploads the file at path under fileName for the address email, starting at byte offset;
     * throws when the server cannot be reached, refuses the file or the transfer is stopped.
     */
    public void uploadFileStart(String url, String email, String path, String fileName, int offset)
            throws IOException {
        File file = new File(path);
        long length = file.length() - offset;
        toalSize = Math.max(length, 1);
        rate = 0;
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestMethod("POST");
        con.setChunkedStreamingMode(64 * 1024);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        try (DataOutputStream out = new DataOutputStream(con.getOutputStream());
             InputStream in = open(file, offset)) {
            field(out, "email", email);
            field(out, "offset", String.valueOf(offset));
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.write(("Content-Disposition: form-data; name=\"file\"; filename=\""
                    + URLEncoder.encode(fileName, "UTF-8") + "\"\r\n").getBytes("UTF-8"));
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            byte[] buffer = new byte[8192];
            int n;
            long sent = 0;
            while ((n = in.read(buffer)) != -1) {
                if (stopped) {
                    throw new IOException("upload stopped: " + fileName);
                }
                out.write(buffer, 0, n);
                sent += n;
                rate = (int) Math.min(sent, Integer.MAX_VALUE);
            }
            out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
        }
        check(con, fileName);
        rate = (int) Math.min(toalSize, Integer.MAX_VALUE);
    }

    /** Asks the server to drop what it kept of fileName for email while the upload ran. */
    public void deleteTempFile(String url, String email, String fileName) throws IOException {
        String query = "action=deleteTemp&email=" + URLEncoder.encode(email, "UTF-8")
                + "&fileName=" + URLEncoder.encode(fileName, "UTF-8");
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (DataOutputStream out = new DataOutputStream(con.getOutputStream())) {
            out.writeBytes(query);
        }
        check(con, fileName);
    }

    private static InputStream open(File file, int offset) throws IOException {
        if (offset <= 0) {
            return new FileInputStream(file);
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        raf.seek(offset);
        return new FileInputStream(raf.getFD()) {
            @Override
            public void close() throws IOException {
                raf.close();
            }
        };
    }

    private static void field(DataOutputStream out, String name, String value) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write((value == null ? "" : value).getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private static void check(HttpURLConnection con, String fileName) throws IOException {
        int code = con.getResponseCode();
        con.disconnect();
        if (code < 200 || code >= 300) {
            throw new IOException("server answered " + code + " for " + fileName);
        }
    }
}
