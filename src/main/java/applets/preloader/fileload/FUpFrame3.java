package applets.preloader.fileload;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * The upload window for one address, with a bar for the share of files done and the bytes still
 * queued. A file whose path is too long for the server is sent as a zip copy.
 */
public class FUpFrame3 extends FileUploadFrame {

    /** Height of the rows in the list, 55 pixels a row. */
    static int VER_HEIGHT;

    /** Paths longer than this are sent as a zip copy made when the file is queued. */
    private static final int MAX_PATH = 259;

    /** The address the files go to. */
    final String email;

    /** The share of the pass's files done, in percent. */
    final JProgressBar progressbar = new JProgressBar(0, 100);

    /** Files the pass that runs sends, and those of them done. */
    int totalCount;
    int overUploadCount;

    /** Bytes of the queued files not yet sent. */
    long uploadSize;

    /** Zip copies of files with too long paths, by the file's path. */
    final Map<String, String> longFileNameMap = new HashMap<String, String>();

    public FUpFrame3(String url, String email) {
        super(url, "文件上传");
        this.email = email;
        this.timer = new Timer(200, new FUpFrame3Closure2(this));
        progressbar.setForeground(new Color(23, 80, 131));
        progressbar.setStringPainted(true);
        getContentPane().add(progressbar, BorderLayout.NORTH);
        pack();
    }

    @Override
    void addFile(File file, String basepath) {
        if (addFiles.contains(file.getPath())) {
            return;
        }
        uploadSize += size(file);
        if (!file.isDirectory() && file.getPath().length() > MAX_PATH) {
            try {
                longFileNameMap.put(file.getPath(), zipCopy(file));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        overUploadCount = 0;
        progressbar.setValue(0);
        super.addFile(file, basepath);
    }

    private static long size(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }

    private static String zipCopy(File file) throws IOException {
        File zip = File.createTempFile("fupload", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             InputStream in = new FileInputStream(file)) {
            out.putNextEntry(new ZipEntry(file.getName()));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.closeEntry();
        }
        return zip.getPath();
    }

    @Override
    Runnable uploadPass() {
        overUploadCount = 0;
        return new FUpFrame3Closure5(this);
    }

    @Override
    Runnable clearPass() {
        return new FUpFrame3Closure6(this);
    }

    @Override
    MouseListener rowListener(File file) {
        return file.isDirectory() ? new FUpFrame3Closure4(this) : new FUpFrame3Closure3(this);
    }

    @Override
    int listHeight() {
        return VER_HEIGHT;
    }

    @Override
    void growList() {
        VER_HEIGHT += FilePanel.ROW_HEIGHT;
    }

    @Override
    void resetList() {
        VER_HEIGHT = 0;
    }
}
