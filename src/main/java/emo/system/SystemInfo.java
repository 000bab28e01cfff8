package emo.system;

import java.io.File;

/**
 * Facts about the system a context runs on: the user's data folder, the library folder and the
 * screen.
 */
public class SystemInfo {

    private final ScreenInfo screenInfo = new ScreenInfo();

    /** The folder of the user's own data (certificates, configuration, recent files). */
    public String getUserPath() {
        return AppPaths.getUserDir();
    }

    /**
     * The folder of the libraries of one kind (source), under the install folder's "lib"; null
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
