package emo.system;

import app.core.io.FileAccess;
import emo.doors.Binder;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Brings documents into a context: files by path or URL, downloaded bytes, and new empty
 * documents of a type. Each load reads through the context's file access, takes the document in
 * as the one in front and ends the busy state that the
 * caller set. The document of the last load stays at hand for the session.
 */
public class FileLoader {

    private final AppContext2 context;

    /** The document type a load runs for; -1 while no load runs. */
    private int loadTarget = -1;

    /** The document the last load brought. */
    private Document2 document;

    public FileLoader(AppContext2 context) {
        this.context = context;
    }

    /**
     * Opens the file at path (a local path, or an http, https or ftp URL) in mode and with the open
     * type that the file access takes (2 opens it read-only); filter names the import filter, empty
     * for the one the file's contents choose. A window that already shows the file comes to the
     * front instead. False when nothing was opened.
     */
    public boolean loadText(String path, int mode, int openType, String filter) {
        if (path == null || path.length() == 0) {
            return false;
        }
        String upper = path.toUpperCase();
        if (upper.startsWith("HTTP:") || upper.startsWith("HTTPS:") || upper.startsWith("FTP:")) {
            byte[] bytes = download(path);
            if (bytes == null) {
                MessageBox.showMessage("w10729", path, "");
                return false;
            }
            return loadBytes(bytes, path.substring(path.lastIndexOf('/') + 1), mode, openType, filter, null);
        }
        ActionInfo w = findWindow(path);
        if (w != null) {
            w.activate(true);
            finish();
            return true;
        }
        FileAccess access = this.context.getFileService();
        if (access == null) {
            finish();
            return false;
        }
        this.loadTarget = this.context.getDocType();
        try {
            return take(access.readPagesWithFlag(new File(path), mode, openType, false), null);
        } catch (Exception e) {
            ErrorLog.log(e);
            return false;
        } finally {
            finish();
        }
    }

    /**
     * Opens a document from bytes read elsewhere (a download); name is the file name they came
     * under and props the launch properties that go with them (web options), if any.
     */
    public boolean loadBytes(byte[] bytes, String name, int mode, int openType, String filter, Object props) {
        FileAccess access = this.context.getFileService();
        if (bytes == null || access == null) {
            finish();
            return false;
        }
        this.loadTarget = this.context.getDocType();
        try {
            return take(access.decodeBytes(bytes, name, mode, openType), props);
        } catch (Exception e) {
            ErrorLog.log(e);
            return false;
        } finally {
            finish();
        }
    }

    /**
     * Makes a new empty document of the type (0 to 2, or an extended type) and takes it in; quiet
     * keeps it from coming to the front. props are the launch properties that go with it.
     */
    public Document2 loadDoc(boolean quiet, int type, Object props) {
        ConfigStore store = this.context.getDocumentManager();
        if (store == null) {
            finish();
            return null;
        }
        this.loadTarget = type;
        try {
            // the store keeps types one up, 0 being a binder with no part yet
            Binder doc = store.createBinder(null, type >= 0 && type < 3 ? type + 1 : type, null);
            attach(doc, props);
            this.context.openDocument(doc, !quiet, true);
            return doc;
        } finally {
            finish();
        }
    }

    /** Ends any load: no type is targeted, the context leaves the busy state. */
    public void resetLoader() {
        this.document = null;
        finish();
    }

    /** The type the running load is for; -1 when the load has ended. */
    public void setLoadTarget(int type) {
        this.loadTarget = type;
    }

    /** The document the last load brought, or null while a load runs or none has. */
    public Document2 getDocument() {
        return this.loadTarget == -1 ? this.document : null;
    }

    /** Takes in the document of a {status, document} answer of the file access. */
    private boolean take(Object[] result, Object props) {
        // the file access answers null or a status of -1 where nothing was loaded
        if (result == null || !(result[1] instanceof Document2)) {
            return false;
        }
        Document2 doc = (Document2) result[1];
        attach(doc, props);
        this.context.openDocument(doc, true, true);
        return true;
    }

    private void attach(Document2 doc, Object props) {
        this.document = doc;
        if (props instanceof Properties) {
            doc.getAppState().getWebProperties().putAll((Properties) props);
            if (this.context.session != null) {
                this.context.session.setOptions((Properties) props);
            }
        }
    }

    private void finish() {
        this.loadTarget = -1;
        AppContext2.setBusy(false);
    }

    /** The window that shows the file at path; a visible one before a hidden one. */
    private ActionInfo findWindow(String path) {
        DocWindowManager manager = this.context.windowManager;
        ActionInfo found = null;
        if (manager == null || manager.windows == null) {
            return null;
        }
        for (int i = 0; i < manager.windows.length; i++) {
            ActionInfo w = manager.windows[i];
            if (w.document != null && path.equalsIgnoreCase(w.document.getPath())) {
                if (w.isVisible()) {
                    return w;
                }
                found = w;
            }
        }
        return found;
    }

    private static byte[] download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            ErrorLog.log(e);
            return null;
        }
    }
}
