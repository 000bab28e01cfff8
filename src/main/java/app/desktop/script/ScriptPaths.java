package app.desktop.script;

import emo.system.AppPaths;

import java.io.File;

/**
 * Where the macro projects' class modules are kept on disk: each project's storage folder lies
 * below baseDir, and its class files take the source suffix.
 */
public class ScriptPaths {

    /**
     * The folder the projects' storage folders lie in, the "Script" folder in the program's folder
     * for temporary files, with a separator at its end.
     */
    public static final String baseDir = AppPaths.getPath(6) + File.separator + "Script" + File.separator;

    private ScriptPaths() {
    }
}
