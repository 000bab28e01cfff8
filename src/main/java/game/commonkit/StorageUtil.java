/*
 * Builds folder paths under the environment's data root and saves documents through the
 * application's file service, gated by the static enabled flag. getDataFolder supplies the base
 * path that createFolder extends, and exportDocument falls back to the main frame's document when
 * none is passed. Several hooks here have empty bodies or return null, so calling them has no
 * effect.
 */
package game.commonkit;

import emo.doors.Document2;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class StorageUtil {
    /**
     * When false, exportDocument returns at once without saving.
     */
    public static boolean enabled = true;
    private static final String separator = "__";

    public static void initArgs(AppContext2 app, String[] args) {
    }

    public static void logEvent(AppContext2 app, String category, String action, String label) {
    }

    public static void notifyEvent(AppContext2 app, String category, String action, String label) {
    }

    public static void createFolder(AppContext2 app, String path) {
        // Always resolves under the templates folder, data type 2; File.mkdir creates only the
        // last path level and its boolean result is not checked.
        String fullPath = getDataFolder(app, 2) + File.separator + path;
        new File(fullPath).mkdir();
    }

    public static String getDataFolder(AppContext2 app, int dataType) {
        // Every path starts at the data root plus udd; types 3, 1 and 2 add base, meta and
        // templates, e.g. type 1 ends in udd, meta, and any other type returns the udd folder
        // itself.
        String appData = app.getEnvironment().getDataRoot();
        appData = appData + File.separator + "udd";
        if (dataType == 3) {
            appData = appData + File.separator + "base";
        } else if (dataType == 1) {
            appData = appData + File.separator + "meta";
        } else if (dataType == 2){
            appData = appData + File.separator + "templates";
        }
        return appData;
    }

    public static byte[] readCachedBytes(AppContext2 app) {
        return null;
    }

    public static void writeCachedBytes(AppContext2 app, byte[] data) {
    }

    public static int counter = 0;
    public static byte[] cachedBytes = null;
    public static String lastName = null;

    public static void restoreList(AppContext2 app, List list) {
    }

    public static void exportDocument(AppContext2 app, Document2 doc, String name, String category) {
        if (!enabled) {
            return;
        }
        // Dots in the category become the separator, e.g. category a.b becomes a__b and then
        // a__b__, since the category does not end with __; category must be non-null.
        String prefix = category.replace(".", separator);
        if(prefix != null && prefix.length() > 0 && !category.endsWith(separator)) {
            prefix = prefix.concat(separator);
        }
        String fileName = prefix.concat(name);
        if(!name.endsWith(".eit")) {
            fileName.concat(".eit");
        }
        Object file = null;
        try {
            // A null document falls back to the main frame's current document; the save goes to
            // the document's own path, and an IOException is dropped without being reported.
            if(doc == null) {
                doc = app.getMainFrame().document;
            }
            if(doc != null) {
                app.fileService.saveDocument(doc.getPath(), doc, "", 1, 1);
            }
        } catch(IOException e) {
        }
    }

    public static void invokeAction(AppContext2 app, int actionId, Document2 doc, ActionInfo actionInfo) {
        app.performAction(actionId, doc, actionInfo);
    }
}
