package emo.system;

import java.io.File;

/**
 * The folders of the program, by id: 0 the user's documents, 4 the user's own data (recent files,
 * user configuration, templates), 5 the data folder, 6 the folder for temporary files, 7 the folder
 * the program is installed in. Folders under the user's home are made on first use; any other id
 * gives the user's data folder.
 */
public class AppPaths {

    /** The name of the program's folders under the user's home and the temporary folder. */
    private static final String FOLDER = ".acme_suite";

    public static String getPath(int id) {
        String home = System.getProperty("user.home");
        File f;
        switch (id) {
            case 0: {
                File docs = new File(home, "Documents");
                return docs.isDirectory() ? docs.getPath() : home;
            }
            case 5:
                f = new File(new File(home, FOLDER), "Data");
                break;
            case 6:
                f = new File(System.getProperty("java.io.tmpdir"), FOLDER);
                break;
            case 7:
                return System.getProperty("user.dir");
            default:
                f = new File(home, FOLDER);
                break;
        }
        if (!f.isDirectory()) {
            f.mkdirs();
        }
        return f.getPath();
    }

    public static String getUserDir() {
        return getPath(4);
    }

    public static String getDefaultDataPath() {
        return getPath(5);
    }

    public static String getHomePath() {
        return System.getProperty("user.home");
    }

    public static String getDesktopPath() {
        return new File(getHomePath(), "Desktop").getPath();
    }

    public static String getInstallDir() {
        return getPath(7);
    }

    /** The install folder with a separator at its end, for joining relative paths to. */
    public static String getBasePath() {
        return getPath(7) + File.separator;
    }

    /** True when the install folder can be written to (the program runs with the rights to change it). */
    public static boolean hasAdminRights() {
        return new File(getPath(7)).canWrite();
    }

    /** True on the systems whose folders are known here. */
    public static boolean isSupported() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
