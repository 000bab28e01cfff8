package app.script.engine.compile;

import emo.doors.Document2;
import emo.macro.model.DocumentController;
import emo.macro.model.MacroController;

import app.desktop.script.ScriptPaths;

import java.io.File;

/**
 * Where the module files of a document's macro project lie: the project's storage folder below
 * the scripts' base folder.
 */
public final class MacroPaths {

    private MacroPaths() {
    }

    /**
     * @return the storage folder of the document's macro project, "" when the macro tree holds no
     *         project for the document
     */
    public static String getDocumentKey(Document2 doc) {
        MacroController controller = app.desktop.AppContext2.getController();
        Object project = controller != null && doc != null ? controller.getDocumentControllers().get(doc) : null;
        String dir = project != null ? ((DocumentController) project).getProject().getStorageDir() : null;
        return dir != null ? dir : "";
    }

    /**
     * @return the folder the modules of a project lie in, by its storage folder, with a separator
     *         at its end
     */
    public static String getDirectory(String key) {
        return key.length() == 0 ? ScriptPaths.baseDir : ScriptPaths.baseDir + key + File.separator;
    }
}
