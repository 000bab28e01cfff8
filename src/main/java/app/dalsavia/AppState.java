package app.dalsavia;

import app.core.io.FileAccess;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.JustSaver;
import emo.doors.WorkbookDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The state of the application's documents while they are opened, edited and saved: the working
 * folders, the copying and writing of files, the names of templates and data files, the flags
 * that hold while a save, a batch of edits or a recording runs, the entries that edits leave for
 * the cell sync, and the document passwords.
 */
public class AppState {

    /** The folder for temporary files, for files being imported, and for the real-time backups. */
    public static String tempDir = AppPaths.getPath(4) + File.separator + "Temp",
        importDir = AppPaths.getPath(4) + File.separator + "Import",
        realTimeDir = AppPaths.getPath(4) + File.separator + "Backup";

    /** The folder of the preview images kept for document files (covers, templates). */
    public static String previewDir = AppPaths.getPath(4) + File.separator + "Preview";

    /** A second folder for temporary files, used when the first cannot be written. */
    private static String altDir;

    /** Flags of the whole application: all documents saved, a document opening, from a browser, a preview loading, a conversion running, several views open, the recent-files list left alone. */
    public static boolean allSaved, openingFlag, openingFromBrowser, previewLoading, converting, multiView, suppressRecent;

    /** Whether the application runs without a display (no cursors or windows to show). */
    public static boolean headless = java.awt.GraphicsEnvironment.isHeadless();

    /** The loader that is reading a document, if any. */
    public static Object activeLoader;

    /** Whether the next save asks for the document properties, and whether new documents are made as templates. */
    private static boolean promptEnabled = true, templateMode;

    /** The folder that new templates come from. */
    private static String templatePath;

    private static final String[] TEMPLATE_EXTENSIONS = {".eit", ".dot", ".dotx", ".dotm", ".xlt", ".xltx", ".xltm", ".pot",
        ".potx", ".potm", ".wpt", ".ett", ".dpt", ".jdxt", ".jdwt", ".jdpt", ".jdbt"};

    private static final String[] DATA_EXTENSIONS = {".jdb", ".jdbt", ".jdp", ".jdpt", ".jdw", ".jdwt", ".jdx", ".jdxt"};

    /** Extensions of the temporary files by document type: 0 text, 1 sheet, 2 presentation, 3 binder. */
    private static final String[] TYPE_EXTENSIONS = {".eiw", ".eis", ".eip", ".eio"};

    /** The application these states belong to. */
    public AppContext2 app;

    /** Per-document flags. */
    public boolean saved, modified, loading, enabled = true, active2, protectionEnabled;

    /** The layout options of the document: one row of values per page kind. */
    public int[][] layoutOptions;

    private boolean dirtyFlag, paused, batching, saving, closing, recording, tracking, editing, changed, autoUpdate = true,
        autoCalc = true, updateEnabled = true, visible = true, locked, backingUp, autoSaving, flag2, allow = true;

    /** Nesting depth of edit batches and of locks. */
    private int batchDepth, lockDepth;

    private String header, formula, displayName;

    /** Entries that edits leave for the cell sync, by id. */
    private final Map<Long, String> entries = new HashMap<>();

    private long nextEntryId = 1;

    /** Properties that code attaches to the document. */
    private final Map<Object, Object> properties = new HashMap<>();

    /** Passwords by kind: 0 open, 1 modify, 2 print; further kinds protect sheets and ranges. */
    private final Map<Integer, String> passwords = new HashMap<>();

    /** The web (publishing) properties of the document, such as "webPermission". */
    private final Properties webProperties = new Properties();

    /**
     * The objects that edits changed since the last save, by their place (document table, type,
     * index), in the order they were noted; a null value marks one that was removed.
     */
    private final Map<List<Integer>, Object> changes = new LinkedHashMap<>();

    /** The byte total of the document's file, which an export in between may change. */
    private long totalBytes;

    /** The file the history and the backups go to. */
    private File historyFile, outputFile;

    /** The document these states belong to. */
    private Document2 document;

    /** @param app the application, or the document these states belong to */
    public AppState(Object app) {
        if (app instanceof Document2) {
            document = (Document2) app;
            app = document.getApp();
        }
        this.app = app instanceof AppContext2 ? (AppContext2) app : null;
    }

    // ---- opening and making documents ----

    /**
     * Reads the file into a document of its own, read-only and without a window, through the
     * application's file access; null where the file can't be read (or may not be opened).
     */
    public static Document2 openDocument(AppContext2 context, String path) {
        Object access = context == null ? null : context.getFileService();
        if (path == null || !(access instanceof FileAccess)) {
            return null;
        }
        try {
            Object[] result = ((FileAccess) access).readPages(new File(path), 0, 2);
            return result != null && result[1] instanceof Document2 ? (Document2) result[1] : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The name of the active sheet of the active document, which a sheet saved on its own takes; null where there is none. */
    public static String getCurrentSheetName(AppContext2 context) {
        Document2 doc = context == null ? null : context.getActiveDocument();
        SpreadsheetView view = doc == null ? null : doc.getActiveSheet();
        SheetModel2 sheet = view == null ? null : view.getActiveSheet();
        return sheet == null ? null : sheet.getName();
    }

    /**
     * A new document that these states describe: an empty one where source is null, else the
     * one read from the file or path source names.
     */
    public Document2 createDocument(Object source) {
        Document2 doc;
        if (source == null) {
            doc = new WorkbookDocument(app, "", this);
        } else {
            doc = openDocument(app, source instanceof File ? ((File) source).getPath() : source.toString());
        }
        if (doc != null && doc.getAppState() == this) {
            attachTo(doc);
        }
        return doc;
    }

    /**
     * Whether the document may be turned in place into one of the other type: not while a
     * conversion, a save or a lock holds it, nor when it is closing, read-only or may not be
     * modified without its password.
     */
    public static boolean canSwitch(Document2 document, int type) {
        AppState state = document == null ? null : document.getAppState();
        return state != null && !converting && state.enabled && !state.isBusy() && !state.isLocked()
            && !state.isClosed() && !document.isReadOnly() && state.checkAccess(true, false);
    }

    /** The existing file that a recorded path stands for: the canonical file, else the path as given; null where neither exists. */
    public static File resolveFile(AppContext2 context, File canonical, String path) {
        if (canonical != null && canonical.isFile()) {
            return canonical;
        }
        File f = path == null ? null : new File(path);
        return f != null && f.isFile() ? f : null;
    }

    // ---- copying and writing files ----

    /**
     * Copies length bytes of source from offset to target (all that follows offset when length is
     * negative). Returns whether the copy was made.
     */
    public static boolean copyFile(File source, File target, int offset, long length) {
        if (source == null || target == null || !source.isFile()) {
            return false;
        }
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (InputStream in = Files.newInputStream(source.toPath()); OutputStream out = new FileOutputStream(target)) {
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            byte[] buf = new byte[65536];
            long left = length < 0 ? Long.MAX_VALUE : length;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String source, File target, int offset, long length) {
        return source != null && copyFile(new File(source), target, offset, length);
    }

    /** Copies source into the folder under its own name. */
    public static void copyToFolder(File source, File folder, int offset, long length) {
        if (source != null && folder != null) {
            copyFile(source, new File(folder, source.getName()), offset, length);
        }
    }

    /** Copies, trying again a few times while the target is still held by another program. */
    public static boolean copyWithRetry(File source, File target, int offset, long length) {
        for (int i = 0; i < 5; i++) {
            if (copyFile(source, target, offset, length)) {
                return true;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Writes length bytes of data from offset to the file (all that follow when length is negative); the number written, or -1. */
    public static int writeBytes(byte[] data, File target, int offset, long length) {
        if (data == null || target == null || offset < 0 || offset > data.length) {
            return -1;
        }
        int n = (int) (length < 0 ? data.length - offset : Math.min(length, data.length - offset));
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(data, offset, n);
            return n;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The text of a stored document property: UTF-16 (little-endian) when every second byte is 0,
     * the system code page otherwise; the closing zeros are dropped.
     */
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return null;
        }
        boolean wide = data.length >= 2 && data.length % 2 == 0;
        for (int i = 1; wide && i < data.length; i += 2) {
            wide = data[i] == 0 || data[i - 1] == 0 && i == data.length - 1;
        }
        String s = new String(data, wide ? StandardCharsets.UTF_16LE : Charset.forName("GBK"));
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == 0) {
            end--;
        }
        return s.substring(0, end);
    }

    // ---- temporary files ----

    public static void setAltDir(String dir) {
        altDir = dir;
    }

    /** A new empty temporary file for a document of the type (0 text, 1 sheet, 2 presentation, 3 binder). */
    public static File newTempFile(AppContext2 context, int type) {
        return newTempFileEx(context, type, false, true);
    }

    /**
     * @param hidden whether the file is marked to be deleted when the program ends
     * @param create whether the file is made now; otherwise only its name is chosen
     */
    public static File newTempFileEx(AppContext2 context, int type, boolean hidden, boolean create) {
        String ext = type >= 0 && type < TYPE_EXTENSIONS.length ? TYPE_EXTENSIONS[type] : ".tmp";
        for (String dir : new String[] {tempDir, altDir, System.getProperty("java.io.tmpdir")}) {
            if (dir == null) {
                continue;
            }
            File folder = new File(dir);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                continue;
            }
            try {
                File f = File.createTempFile("~doc", ext, folder);
                if (!create) {
                    f.delete();
                }
                if (hidden) {
                    f.deleteOnExit();
                }
                return f;
            } catch (IOException e) {
                // try the next folder
            }
        }
        return null;
    }

    public static File createTempFileOfType(AppContext2 context, int type, boolean hidden) {
        return newTempFileEx(context, type, hidden, true);
    }

    /**
     * A copy of an image file in the temporary folder, under the same extension, for a thumbnail
     * to be read from instead of the original; it is deleted when the program ends. Null when the
     * copy cannot be made.
     */
    public static File prepareImageFile(AppContext2 context, File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot) : ".tmp";
        for (String dir : new String[] {tempDir, altDir, System.getProperty("java.io.tmpdir")}) {
            if (dir == null) {
                continue;
            }
            File folder = new File(dir);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                continue;
            }
            try {
                File copy = File.createTempFile("~img", ext, folder);
                copy.deleteOnExit();
                if (copyFile(file, copy, 0, -1)) {
                    return copy;
                }
                copy.delete();
            } catch (IOException e) {
                // try the next folder
            }
        }
        return null;
    }

    /**
     * The file that holds the preview image of a document file: in previewDir, named after the
     * file's name and full path, so one path always has the same preview file (whoever replaces
     * the document deletes it). It may not exist yet. Null for no file.
     */
    public static File getPreviewFile(AppContext2 context, File file) {
        if (file == null) {
            return null;
        }
        String path = normalizePath(file.getAbsolutePath());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(previewDir, name + "_" + Integer.toHexString(path.hashCode()) + ".png");
    }

    // ---- names and paths ----

    /** The path with one kind of separator and without a trailing one. */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
        while (p.length() > 1 && p.charAt(p.length() - 1) == File.separatorChar) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private static boolean endsWithAny(String name, String[] extensions) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : extensions) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTemplateName(String name) {
        return endsWithAny(name, TEMPLATE_EXTENSIONS);
    }

    public static boolean isDataFileName(String name) {
        return endsWithAny(name, DATA_EXTENSIONS);
    }

    /** A template that is a readable file with a template extension. */
    public static boolean isValidTemplate(File file) {
        return file != null && file.isFile() && file.canRead() && isTemplateName(file.getName());
    }

    /** Paths of the program's own folders (temporary, import, backup), or of no file at all. */
    public static boolean isSpecialPath(String path) {
        if (path == null || path.isEmpty()) {
            return true;
        }
        String p = normalizePath(path);
        for (String dir : new String[] {tempDir, importDir, realTimeDir, altDir}) {
            if (dir != null && p.startsWith(normalizePath(dir) + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /** A file inside the temporary folder, where embedded objects are unpacked. */
    public static boolean isEmbeddedFile(File file) {
        return file != null && isSpecialPath(file.getAbsolutePath());
    }

    /** A file on a network share or given by a web address. */
    public static boolean isRemote(File file) {
        if (file == null) {
            return false;
        }
        return isRemotePath(file.getPath());
    }

    private static boolean isRemotePath(String p) {
        return p.startsWith("\\\\") || p.startsWith("//") || p.contains("://");
    }

    public static boolean isAnimationFile(File file) {
        return file != null && endsWithAny(file.getName(), new String[] {".gif", ".swf", ".mng", ".apng"});
    }

    public static boolean isNoteFile(File file) {
        return file != null && endsWithAny(file.getName(), new String[] {".txt", ".note", ".rtf"});
    }

    /** Files that print as they are, without being opened: PDF, PostScript, XPS and plain text. */
    public static boolean canPrintDirectly(String path) {
        return endsWithAny(path, new String[] {".pdf", ".ps", ".prn", ".xps", ".txt"});
    }

    /** Whether another program holds a lock on the file. */
    public static boolean isLocked(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw"); FileChannel ch = raf.getChannel()) {
            FileLock lock = ch.tryLock();
            if (lock == null) {
                return true;
            }
            lock.release();
            return false;
        } catch (IOException e) {
            return true;
        } catch (java.nio.channels.OverlappingFileLockException e) {
            return true;
        }
    }

    // ---- application flags ----

    public static void setPromptEnabled(boolean on) {
        promptEnabled = on;
    }

    public static void setTemplateMode(boolean on) {
        templateMode = on;
    }

    public static void setTemplatePath(String path) {
        templatePath = path;
    }

    public static String getTemplatePath() {
        return templatePath;
    }


    // ---- document flags ----

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean on) {
        paused = on;
    }

    public boolean isBatching() {
        return batching || batchDepth > 0;
    }

    public void setBatching(boolean on) {
        batching = on;
    }

    /** Starts a batch of edits; batches nest. Returns the depth. */
    public int beginBatch() {
        return ++batchDepth;
    }

    /** Ends a batch of edits; returns the depth left. */
    public int endBatch() {
        if (batchDepth > 0) {
            batchDepth--;
        }
        return batchDepth;
    }

    public int lock() {
        return ++lockDepth;
    }

    public int unlock() {
        if (lockDepth > 0) {
            lockDepth--;
        }
        return lockDepth;
    }

    public boolean isLocked() {
        return locked || lockDepth > 0;
    }

    public void setLocked(boolean on) {
        locked = on;
    }

    public void setDirtyFlag(boolean on) {
        dirtyFlag = on;
    }

    public boolean hasUnsavedChanges() {
        return dirtyFlag || isDirty();
    }

    /** Marks a save as begun; returns the number of edits the save takes in. */
    public int beginSave() {
        saving = true;
        return entries.size();
    }

    /** Marks the save as done: the document is saved and unchanged. */
    public int finishSave() {
        saving = false;
        saved = true;
        changed = modified = dirtyFlag = false;
        changes.clear();
        return entries.size();
    }

    /** Marks document saved to file: its state keeps no unsaved change. */
    public static void markSaved(Document2 document, File file) {
        AppState state = document.getAppState();
        if (state != null) {
            state.finishSave();
        }
    }

    /** Makes path the document's stored path, as a save to a new location does. */
    public static void updateDocumentPath(Document2 document, String path) {
        if (document != null && path != null) {
            document.setPath(path);
        }
    }

    /** Binds these states to the document they describe. */
    public void attachTo(Document2 document) {
        this.document = document;
    }

    /**
     * Lets go of the document and of all these states keep for it (the edit entries, the change
     * record, the properties and passwords), as the document is closed.
     */
    public void dispose() {
        entries.clear();
        changes.clear();
        properties.clear();
        passwords.clear();
        webProperties.clear();
        historyFile = outputFile = null;
        document = null;
    }

    public Document2 getDocument() {
        return document;
    }

    /**
     * The extension of the document's file, lower case and without the dot (as "eio", "docx");
     * "" where the document has no path or its name no extension.
     */
    public String getExtension() {
        String path = document == null ? null : document.getPath();
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
        return dot > sep ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * 0 while the document's file was never written to disk (a new document, which the save
     * dialog names and places afresh), 1 once it was saved or where it was read from a file.
     */
    public int getSaveState() {
        if (saved) {
            return 1;
        }
        String path = document == null ? null : document.getPath();
        return path != null && new File(path).isFile() ? 1 : 0;
    }

    /** Whether the document is a template: its file takes a template extension (see isTemplateName). */
    public boolean isTemplate() {
        String path = document == null ? null : document.getPath();
        return path != null && isTemplateName(path);
    }

    /** Whether the document's file was never written to disk (its state's save state is 0). */
    public static boolean isNewFile(Document2 document) {
        AppState state = document == null ? null : document.getAppState();
        return state != null && state.getSaveState() == 0;
    }

    /** Whether the document's file is on this machine: it has a path, not a network share or web address. */
    public boolean isLocalFile() {
        String path = document == null ? null : document.getPath();
        return path != null && !path.isEmpty() && !isRemotePath(path);
    }

    public boolean hasPendingSave() {
        return saving;
    }

    /** An export is pending while an output file is set. */
    public boolean hasPendingExport() {
        return outputFile != null;
    }

    public boolean isSaving() {
        return saving;
    }

    public void setSaving(boolean on) {
        saving = on;
    }

    public void setClosing(boolean on) {
        closing = on;
    }

    public boolean isClosed() {
        return closing;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean on) {
        recording = on;
    }

    public boolean isTracking() {
        return tracking;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean on) {
        autoUpdate = on;
    }

    public boolean isAutoCalc() {
        return autoCalc;
    }

    public void setAutoCalc(boolean on) {
        autoCalc = on;
    }

    public boolean isUpdateEnabled() {
        return updateEnabled;
    }

    public void setUpdateEnabled(boolean on) {
        updateEnabled = on;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean on) {
        visible = on;
    }

    public void setEditing(boolean on) {
        editing = on;
    }

    public void setChanged(boolean on) {
        changed = on;
    }

    /** Whether the document was edited since it was last saved. */
    public boolean isDirty() {
        return changed || modified;
    }

    /** Marks the document edited, or (false) unedited, as isModified then reads it. */
    public void setModified(boolean on) {
        modified = on;
        if (!on) {
            changed = false;
        }
    }

    public boolean needsSave() {
        return isDirty() && !saved;
    }

    /** Busy while a save, an automatic save or a backup runs. */
    public boolean isBusy() {
        return saving || autoSaving || backingUp;
    }

    public void setBackingUp(boolean on) {
        backingUp = on;
    }

    public void setAutoSaving(boolean on) {
        autoSaving = on;
    }

    /** Whether an automatic save of the document is under way; a backup then keeps no copy. */
    public boolean isAutoSaveEnabled() {
        return autoSaving;
    }

    public void setFlag2(boolean on) {
        flag2 = on;
    }

    public void setAllow(boolean on) {
        allow = on;
    }

    public void setHistoryFile(File file) {
        historyFile = file;
    }

    public void setOutputFile(File file) {
        outputFile = file;
    }

    /**
     * The file the real-time backup of the document goes to: the one last recorded (setOutputFile,
     * as the backup task does), else a free one in the backup folder named as the backup task
     * names it ("$", the title and ".ets", with "(2)", "(3)"... put in until free). Null where
     * there is no document.
     */
    public File getAutoSaveFile() {
        if (outputFile != null || document == null) {
            return outputFile;
        }
        String name = realTimeDir + File.separator + "$" + document.getTitle();
        File f = new File(name + ".ets");
        for (int i = 2; f.exists(); i++) {
            f = new File(name + "(" + i + ").ets");
        }
        return f;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void putProperty(Object key, Object value) {
        properties.put(key, value);
    }

    public String getProperty(Object key) {
        Object v = properties.get(key);
        return v == null ? null : v.toString();
    }

    // ---- the change record ----

    /**
     * Notes that the object at index of the type in the document table changed, with its state
     * now (null where it was removed); the document then counts as changed.
     */
    public void markChanged(int table, int type, int index, Object value) {
        changes.put(Arrays.asList(table, type, index), value);
        changed = true;
    }

    /**
     * Records the object at index of the type in data: one that saves itself (a JustSaver) records
     * itself and its parts; any other is noted as it stands, or as removed where removed is set.
     */
    public void record(DoorData data, int type, int index, boolean removed, int event) {
        Object value = data.getValue(type, index);
        if (value instanceof JustSaver) {
            ((JustSaver) value).justSave(this, data, type, index, removed, event);
        } else {
            markChanged(data.size(), type, index, removed ? null : value);
        }
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    // ---- entries for the cell sync ----

    /** Keeps an entry of an edit; returns its id. */
    public long putEntry(int sheetIndex, String macro, Object value) {
        long id = nextEntryId++;
        entries.put(id, sheetIndex + "\t" + macro + "\t" + value);
        return id;
    }

    /**
     * Keeps the code of an edit that the cell sync sends on (as "S0e" and the coded indexes),
     * followed by its value where the edit carries one; returns its id.
     */
    public long log(String code, Object value) {
        long id = nextEntryId++;
        entries.put(id, value == null ? code : code + "\t" + value);
        return id;
    }

    public String getEntry(long id) {
        return entries.get(id);
    }

    public void setEntry(long id, String entry) {
        entries.put(id, entry);
    }

    // ---- passwords ----

    public String getOpenPassword() {
        return passwords.get(0);
    }

    public String getModifyPassword() {
        return passwords.get(1);
    }

    public String getPrintPassword() {
        return passwords.get(2);
    }

    /** Whether the text is one of the document's passwords. */
    public boolean matchesPassword(String text) {
        return text != null && passwords.containsValue(text);
    }

    /** The kind of password the text is, or -1. */
    public int checkPassword(String text) {
        for (Map.Entry<Integer, String> e : passwords.entrySet()) {
            if (e.getValue().equals(text)) {
                return e.getKey();
            }
        }
        return -1;
    }

    public void removePassword(int kind) {
        passwords.remove(kind);
    }

    /** Sets the password of the kind; null or empty text removes it. */
    public void setPassword(int kind, String text) {
        if (text == null || text.isEmpty()) {
            passwords.remove(kind);
        } else {
            passwords.put(kind, text);
        }
    }

    /**
     * Keeps the password of a protected sheet or range under a free kind, from 3 on (after the
     * open, modify and print passwords), that is free too in the document's table of password
     * hashes (door data 600001, table 16, where the caller stores the hash); returns that kind,
     * which verifyPassword and removePassword then take.
     */
    public long storePassword(String text) {
        DoorData doors = document == null ? null : document.getDoorData(600001);
        int kind = 3;
        while (passwords.containsKey(kind) || doors != null && doors.getValue(16, kind) != null) {
            kind++;
        }
        passwords.put(kind, text == null ? "" : text);
        return kind;
    }

    /**
     * Gives the document target (a sheet copied there) its own copy of the password kept under
     * kind, and returns the kind it has there; a kind of 0 or less (no password), or one this
     * state does not keep, is returned as it is.
     */
    public int copyPassword(Document2 target, int kind) {
        String text = kind > 0 ? passwords.get(kind) : null;
        AppState state = target == null ? null : target.getAppState();
        if (text == null || state == null) {
            return kind;
        }
        return (int) state.storePassword(text);
    }

    /**
     * Takes the properties a document was opened with (from a web page or a plugin, such as
     * "webPermission" and "track") into its web properties, as FileLoader.attach does.
     */
    public void applyProperties(Object properties) {
        if (properties instanceof Properties) {
            webProperties.putAll((Properties) properties);
        }
    }

    public Properties getWebProperties() {
        return webProperties;
    }

    public boolean verifyPassword(String text, int kind) {
        String p = passwords.get(kind);
        return p != null && p.equals(text);
    }

    /**
     * Whether the document may be used without a password: for modifying when modify is set, for
     * printing when print is set; with neither, whether it has no passwords at all.
     */
    public boolean checkAccess(boolean modify, boolean print) {
        if (!modify && !print) {
            return passwords.isEmpty();
        }
        return (!modify || !passwords.containsKey(1)) && (!print || !passwords.containsKey(2));
    }

    public boolean isProtected() {
        return protectionEnabled || !passwords.isEmpty();
    }

    // ---- options kept for the document ----

    /**
     * Whether the document counts its dates from 1904: the date system option that the options
     * dialog keeps in the application's settings for the document (it reads it with
     * getOptions().isDate1904(document) and sets it with setDate1904(document, on)).
     */
    public boolean isDate1904(Object document) {
        return app != null && app.getOptions() != null && app.getOptions().isDate1904(document);
    }
}
