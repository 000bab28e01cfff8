package app.recent;

import javax.swing.Icon;

/**
 * One entry of the recent files list: the file's name, the folder it stands in, its icon and the
 * time it was last changed. A native entry is a file on a local or FTP path, opened by joining the
 * folder and the name.
 */
public class FileData {

    private final String name;

    private final Icon icon;

    private final String path;

    /** The time of the last change in milliseconds, as File.lastModified gives it (0: unknown) */
    private final Long modified;

    private final boolean nativeFile;

    /**
     * @param name the file's name, without its folder
     * @param icon the icon shown before the name
     * @param path the folder the file stands in
     * @param modified the time of the last change in milliseconds (0: unknown)
     * @param nativeFile whether the file is on a local or FTP path
     */
    public FileData(String name, Icon icon, String path, long modified, boolean nativeFile) {
        this.name = name;
        this.icon = icon;
        this.path = path;
        this.modified = Long.valueOf(modified);
        this.nativeFile = nativeFile;
    }

    /**
     * The folder the file stands in.
     */
    public String getPath() {
        return path;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * The time of the last change, a Long in milliseconds (0: unknown).
     */
    public Object getModifiedTime() {
        return modified;
    }

    public boolean isNative() {
        return nativeFile;
    }

    /**
     * The file's name, without its folder.
     */
    @Override
    public String toString() {
        return name;
    }
}
