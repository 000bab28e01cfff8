package emo.system;

import java.io.File;

/**
 * Facts about the system a context runs on: the user's data folder, the library folder and the
 * screen.
 */
public class SystemInfo {

    /** Whether the line layout may take runs of up to 120 characters at once (else 30). */
    public static boolean largeRuns;

    private final ScreenInfo screenInfo = new ScreenInfo();

    /** The folder of the user's own data (certificates, configuration, recent files). */
    public String getUserPath() {
        return AppPaths.getUserDir();
    }

    /**
     * The folder of the libraries, the install folder's "lib" whatever the kind (source); null
     * when the install has no library folder.
     */
    public String getLibraryPath(int source) {
        File lib = new File(AppPaths.getInstallDir(), "lib");
        return lib.isDirectory() ? lib.getPath() : null;
    }

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }
}
