package applets.preloader.fileload;

import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.Timer;

/**
 * The upload window that sends every queued file to each of several addresses.
 */
public class FUpFrame2 extends FileUploadFrame {

    /** Height of the rows in the list, 55 pixels a row. */
    static int VER_HEIGHT;

    /** The addresses each file goes to. */
    final String[] email;

    public FUpFrame2(String url, String[] email) {
        super(url, "文件上传");
        this.email = email;
        this.timer = new Timer(200, new FUpFrame2Closure2(this));
    }

    @Override
    Runnable uploadPass() {
        return new FUpFrame2Closure4(this);
    }

    @Override
    Runnable clearPass() {
        return new FUpFrame2Closure5(this);
    }

    @Override
    MouseListener rowListener(File file) {
        return new FUpFrame2Closure3(this);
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
