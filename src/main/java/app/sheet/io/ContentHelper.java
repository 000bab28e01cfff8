package app.sheet.io;

import emo.doors.DoorData;
import game.commonkit.DocumentFileKit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The stored files of embedded objects. An object names its stored file by an id, a file name
 * relative to the base directory (for example "12.ezf"); while it is edited it works on a copy
 * (its path). A path may also name a range inside a container file, written
 * "container SEPARATOR offset SEPARATOR length". Each document keeps the set of ids in use, so a
 * new id never takes the file of another object.
 */
public final class ContentHelper {

    /** Parts a path into the container file, the offset and the length of a range in it. */
    public static final String SEPARATOR = "|";

    /** The ids in use in each open document. */
    private static final WeakHashMap<DoorData, Set<String>> IDS = new WeakHashMap<DoorData, Set<String>>();

    private ContentHelper() {
    }

    /** The folder the stored files lie in, with a separator at its end (made where it is missing). */
    public static String getBaseDir() {
        String dir = DocumentFileKit.getTempPath() + "objects";
        DocumentFileKit.ensureDirectory(dir);
        return dir + File.separator;
    }

    /**
     * The file to work on: the path where one is set, else the stored file of the id (an absolute
     * or container path is taken as it is), or null when there is neither.
     */
    public static String resolveId(String id, String path) {
        if (path != null) {
            return path;
        }
        if (id == null) {
            return null;
        }
        if (id.indexOf(SEPARATOR) != -1 || new File(id).isAbsolute()) {
            return id;
        }
        return getBaseDir() + id;
    }

    /**
     * True when the path is the stored file of the id itself, or when there is no id, so that
     * the path is the object's only file.
     */
    public static boolean isSameId(String id, String path) {
        if (id == null) {
            return true;
        }
        return path != null && new File(resolveId(id, null)).getAbsoluteFile().equals(new File(path).getAbsoluteFile());
    }

    /** True when the id adds nothing to the path: no path is set, or the id names that very file. */
    public static boolean isEmptyId(String id, String path) {
        return path == null || isSameId(id, path);
    }

    /**
     * Stores the file at path for the object whose id was id, and returns its new id: the path
     * itself where it already is a stored file of the document, else a fresh name in the base
     * directory that the file is copied (or moved) to. The old id is given up in the document.
     * A missing file keeps its path as the id.
     */
    public static String updateId(String id, String path, boolean move, DoorData sheet) throws IOException {
        if (path == null) {
            return id;
        }
        String base = getBaseDir();
        Set<String> ids = idsOf(sheet);
        File file = new File(path);
        String newId;
        if (path.startsWith(base) && path.indexOf(File.separatorChar, base.length()) == -1) {
            newId = path.substring(base.length());
        } else if (!file.isFile()) {
            newId = path;
        } else {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot == -1 ? "" : name.substring(dot);
            int n = ids.size() + 1;
            while (ids.contains(n + ext) || new File(base + n + ext).exists()) {
                n++;
            }
            newId = n + ext;
            if (move) {
                Files.move(file.toPath(), new File(base + newId).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(file.toPath(), new File(base + newId).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        if (id != null && !id.equals(newId)) {
            ids.remove(id);
        }
        ids.add(newId);
        return newId;
    }

    /** The id after a document is opened: the stored form of a path that was set, else the id read. */
    public static String mergeId(String id, String path) {
        if (path == null) {
            return id;
        }
        String base = getBaseDir();
        return path.startsWith(base) ? path.substring(base.length()) : path;
    }

    /** Records the id as in use in the document, so no other object is given its file. */
    public static void applyId(String id, DoorData sheet) {
        if (id != null) {
            idsOf(sheet).add(id);
        }
    }

    /** Locks the file while an object uses it; a null path or a range in a container is skipped. */
    public static void lockFile(String path) {
        if (path != null && path.indexOf(SEPARATOR) == -1) {
            DocumentFileKit.lockFileExclusive(new File(path));
        }
    }

    /** Gives up the lock that lockFile took. */
    public static void unlockFile(String path) {
        if (path != null && path.indexOf(SEPARATOR) == -1) {
            DocumentFileKit.unlockFile(new File(path));
        }
    }

    private static synchronized Set<String> idsOf(DoorData sheet) {
        Set<String> ids = IDS.get(sheet);
        if (ids == null) {
            ids = new HashSet<String>();
            IDS.put(sheet, ids);
        }
        return ids;
    }
}
