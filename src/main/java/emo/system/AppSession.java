package emo.system;

import emo.doors.ConfigStore;
import emo.doors.Document2;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The launch session of a context: the options a web launch brought (service, user, command and
 * application type), the documents the loader brings in, the files opened as templates and the
 * stored resources (template folder and the like).
 */
public class AppSession {

    private final AppContext2 context;

    /** The options of the web launch, or null for a plain start. */
    private Properties options;

    public AppSession(AppContext2 context) {
        this.context = context;
    }

    /** The context the session belongs to. */
    public AppContext2 getContext() {
        return context;
    }

    public Properties getOptions() {
        return options;
    }

    public void setOptions(Properties options) {
        this.options = options;
    }

    /** The stored resources of the context: the template folder and the other stored paths. */
    public ConfigStore getResources() {
        return this.context.getDocumentManager();
    }

    /** The document the last load brought in, or null while a load runs or none has. */
    public Document2 getDocument() {
        FileLoader loader = this.context.loader;
        return loader == null ? null : loader.getDocument();
    }

    /**
     * Opens the file as a template: a new untitled document with the file's contents, so that
     * saving it asks for a name and leaves the file as it was.
     */
    public boolean openFile(String path) {
        FileLoader loader = this.context.loader;
        byte[] bytes;
        try {
            bytes = path == null ? null : Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            ErrorLog.log(e);
            bytes = null;
        }
        if (loader == null || bytes == null || !loader.loadBytes(bytes, new File(path).getName(), 1, 1, "", null)) {
            return false;
        }
        Document2 doc = loader.getDocument();
        if (doc != null) {
            doc.setPath("");
            doc.setChanged(false);
        }
        return true;
    }
}
