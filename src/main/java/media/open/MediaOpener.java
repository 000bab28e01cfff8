/*
 * Opens the media attached to a solid object by picking one of several play paths from the
 * configured player capabilities, the OS code and the media type. open() settles the target object
 * and file, closes any current playback through closeDialog(), then either plays in-process
 * through ProgressListener, starts an asynchronous external process, or queues the media in the
 * static vector v for a one-shot timer. The timer runs actionPerformed() on a fresh instance,
 * which reads v and shows the dialog or player. All state is static and shared by these methods,
 * so open() and closeDialog() are synchronized.
 */
package media.open;

import game.commonkit.DocumentFileKit;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.mediaplayer.FlashPlayerPanel;
import emo.commonkit.mediaplayer.ProgressListener;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.media.MediaInserter;
import app.media.MediaObject;
import app.media.MediaObject2;
import app.ui.media.MediaPlayerDialog;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Utility class responsible for opening media files.
 * It delegates the actual launch flow to the platform-specific
 * players/dialogs and keeps track of the current UI state.
 */
public class MediaOpener implements ActionListener {

    /** Last screen location of the media dialog */
    private static Point location = null;

    /** Media dialog instance shown on Windows */
    private static MediaPlayerDialog dialog = null;

    /** Cached solid object that owns the media currently played */
    private static ISolidObject o = null;

    /** Simple container used to hand off the media object to Windows dialog */
    private static Vector v = null;

    /** Timestamp used to throttle repeated launcher requests */
    private static long time = 0;

    /** Application context instance */
    private static AppContext2 pf = null;

    /** Operating system identifier */
    private static int os = UIConstants.OS;

    /**
     * Set before MediaObject2.startAsync so that closeDialog() destroys that process instead of
     * closing the dialog.
     */
    private static boolean isWaiting = false;

    /** Player checked before the media is played in-process */
    private static FlashPlayerPanel mi = null;

    /**
     * Entry point for opening media for a solid object.
     * Throttles repeated launches and delegates the actual
     * player window handling to platform-specific code paths.
     */
    public static final synchronized void open(ISolidObject object) {
        pf = object.getCellObjectSheet().getBinder().getContext();
        if (!pf.isReady() || object == null) return;

        // Ignores calls within 2000 ms of the last queued launch; time is only set where the timer
        // is started, so if it was set at t, a call at t+1500 returns and one at t+2000 proceeds.
        if (System.currentTimeMillis() - time < 2000) {
            return;
        }

        ISolidObject obj = object;
        // For a group, the first selected child becomes the target, if there is one.
        if (obj.isGroup()) {
            ISolidObject solidObject = ShapeObjectUtils.getSelectedChildren(new ISolidObject[]{obj})[0];
            if (solidObject != null) {
                obj = solidObject;
            }
        }

        MediaObject data = (MediaObject) obj.getDataByPointer();
        if (data == null) {
            MessageBox.show("w10406");
            return;
        }

        String filename;
        if ((filename = data.getFilePath()) == null) {
            MessageBox.show("w10406");
            return;
        }

        if (MediaInserter.getDialog() != null) {
            MediaInserter.stopPreview(false);
        }

        // Prevent duplicate dialogs for the same media on Windows
        if (os == 0 && dialog != null && dialog.getMedia() == data) {
            return;
        }

        // Earlier playback is closed and o is updated before the file checks, so a missing file
        // still leaves o pointing at the new object.
        closeDialog();
        o = obj;
        File file2 = new File(filename);
        String path = DocumentFileKit.canonicalPathOf(file2);
        if (!file2.isFile() || !file2.exists()) {
            MessageBox.show("w10406");
            return;
        } else {
            MediaInserter.setPlayMode(1);
        }

        byte mediaType = MediaInserter.getMediaType(path);

        // The in-process branch needs native media off, the player jar or nativeMode, and at least
        // one of the listed exceptions to the external-player case; otherwise control falls to the
        // asynchronous start at the end.
        if (!MediaObject2.isNativeMediaEnabled()
            && (UIConstants.OS != 1 || mediaType != 2 || !MediaObject2.checkExternalPlayer()
                || MediaInserter.isX86() || MediaObject2.nativeMode)
            && (MediaObject2.hasXuggleJar() || MediaObject2.nativeMode)) {
            // Non-.swf paths play right away. Without nativeMode, the panel must report support
            // first; in nativeMode no support check is made.
            if (path != null && !path.endsWith(".swf")) {
                if (ProgressListener.isPlaying(data)) {
                    return;
                }
                if (!MediaObject2.nativeMode) {
                    mi = new FlashPlayerPanel(path, mediaType);
                    if (mi.isSupported()) {
                        (new ProgressListener(pf.getFrame(), false, data, pf, mediaType)).play(path);
                    } else {
                        MessageBox.show("w10406");
                    }
                    return;
                }
                new ProgressListener(pf.getFrame(), false, data, pf, mediaType).play(path);
                return;
            }
            // Reached for .swf paths or a null path; mediaType 3 launches an external program only
            // when os is 0, types 1, 2 and 4 are queued for the timer, and any other type shows a
            // message naming the path.
            if (mediaType == 2 || mediaType == 1 || mediaType == 3 || mediaType == 4) {
                if (mediaType == 3) {
                    if (os == 0) {
                        MediaInserter.launchExternal(path);
                    } else {
                        MessageBox.show("w10406");
                    }
                } else {
                    if (os == 0) {
                        String s = filename;
                        // Paths starting with "//" are kept; a single leading slash is dropped and
                        // the other slashes become backslashes, so "/C:/m/a.swf" becomes
                        // "C:\m\a.swf".
                        if (!s.startsWith("//")) {
                            if (s.startsWith("/")) {
                                s = s.substring(1).replace('/', '\\');
                            }
                        }
                        data.setFilePath(s);
                    } else {
                        data.setFilePath(filename);
                    }
                    // The media goes through the static vector because the timer callback runs on
                    // a new instance with no arguments.
                    v = new Vector();
                    v.add(data);

                    // Recording the time here arms the 2-second throttle in open(); the one-shot
                    // timer then calls actionPerformed after 1000 ms.
                    time = System.currentTimeMillis();
                    Timer timer = new Timer(1000, new MediaOpener());
                    timer.setRepeats(false);
                    timer.start();
                }
            } else {
                MessageBox.showMessage("w10177", path, " ");
            }
            return;
        }

        isWaiting = true;
        MediaObject2.startAsync(null, -1.0F, path, data.isAutoStart());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The vector may be empty or null if reset() ran before the timer fired.
        if (v == null || v.size() < 1) {
            return;
        }
        MediaObject da = (MediaObject) v.get(0);
        String filename = da.getFilePath();

        byte mediaType = MediaInserter.getMediaType(filename);
        // Repeats the external-player test from open(), since the rewritten file path can give a
        // different media type.
        if (UIConstants.OS == 1 && mediaType == 2 && MediaObject2.checkExternalPlayer() && !MediaInserter.isX86()) {
            isWaiting = true;
            MediaObject2.startAsync(null, -1.0F, filename, da.isAutoStart());
            return;
        } else if (filename == null || mediaType == 4 || filename.endsWith(".swf")) {
            byte containerType = MediaInserter.detectContainerType(filename);
            // The dialog is built only when os is 0; any other case returns without playing.
            if (UIConstants.OS == 0 && (containerType == 1 || mediaType == 4)) {
                dialog = new MediaPlayerDialog(pf.getFrame(), v, 1, 0);
                // Reuses the screen position saved by closeDialog().
                if (location != null) {
                    dialog.setLocation(location);
                }
                dialog.showDialog();
            }

            return;
        } else if (ProgressListener.isPlaying(da)) {
            return;
        } else {
            mi = new FlashPlayerPanel(filename, mediaType);
            if (mi.isSupported()) {
                (new ProgressListener(pf.getFrame(), false, da, pf, mediaType)).play(filename);
            } else {
                MessageBox.show("w10406");
            }

        }

    }

    /**
     * Close any currently open media window or dialog.
     */
    public static final synchronized void closeDialog() {
        boolean hasXuggle = MediaObject2.hasXuggleJar();
        // While an asynchronous start is pending, closing only destroys that process and leaves
        // any dialog open.
        if (hasXuggle && isWaiting == true) {
            MediaObject2.destroyProcess();
            isWaiting = false;
            return;
        }
        if (os == 0 && dialog != null) {
            if (dialog.isShowing()) {
                // Saved before close() so the next dialog opens at the same place.
                location = dialog.getLocationOnScreen();
            }

            dialog.close();
            dialog = null;
            o = null;
        } else {
            ProgressListener.closeAll();
        }
    }

    /**
     * @return true if a Windows dialog is currently displayed
     */
    public static boolean isDialogShowing() {
        if ((os == 0) && (dialog != null)) {
            // A dialog counts as showing only while it holds media.
            if ((dialog != null) && (dialog.getMedia() != null)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Check whether the supplied object is the one currently playing/opened.
     */
    public static boolean isCurrentObject(ISolidObject object) {
        MediaObject data = null;
        if (object.getDataByPointer() instanceof MediaObject) {
            data = (MediaObject) object.getDataByPointer();
        }
        if (ProgressListener.isPlaying(data) || isDialogShowing()) {
            // Objects are matched by hashCode against the object last set in open().
            if (object.hashCode() == getCurrentObject().hashCode()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the current solid object being played/opened.
     */
    public static ISolidObject getCurrentObject() {
        return o;
    }

    /**
     * Returns the currently open Windows dialog if available.
     */
    public static EDialog getDialog() {
        if (os == 0) {
            return dialog;
        } else {
            return null;
        }
    }

    /**
     * Reset internal state.
     */
    public static void reset() {
        // Clearing v also makes a pending timer callback return without acting.
        if (location != null) {
            location = null;
        }
        if (v != null) {
            v.clear();
            v = null;
        }
    }

}
