package emo.macro.model;

import emo.doors.Document2;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import app.script.engine.editor.MacroEditor;

/**
 * A module kept in a file of its own: a class module or a dialog of a document. Its name is the
 * file's path; its code is the file's text.
 */
public class MacroAttribute extends MacroDocument {

    /**
     * The name the module is shown under, or null for the file's base name.
     */
    private String dialogName;

    public MacroAttribute(AppContext2 owner, String path, Document2 doc) {
        this(owner, path, null, doc);
    }

    /**
     * The module of a file found on disk (a class file taken out of the document's archive).
     */
    public MacroAttribute(AppContext2 owner, File file, Document2 doc) {
        this(owner, file.getPath(), doc);
    }

    public MacroAttribute(AppContext2 owner, String path, String name, Document2 doc) {
        super(owner, path, doc);
        docKind = 17;
        dialogName = name;
        File file = new File(path);
        if (file.isFile()) {
            try {
                reloadText(0, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                ErrorLog.log(e);
            }
        }
    }

    /**
     * Replaces every from in s by to.
     */
    public static String replace(String s, String from, String to) {
        return s == null ? null : s.replace(from, to);
    }

    /**
     * @return the module's code
     */
    public String getMacroText() {
        Document doc = getDocument();
        try {
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }

    /**
     * @return the name the module is shown under: the given one, else the file's base name
     */
    public String getDialogName() {
        if (dialogName != null) {
            return dialogName;
        }
        String path = getName();
        int slash = path.lastIndexOf(File.separator);
        int dot = path.lastIndexOf('.');
        return path.substring(slash + 1, dot > slash ? dot : path.length());
    }

    /**
     * Shows the module's window as one of the named document.
     */
    public void setDocumentName(String documentName) {
        updateDialog(getDialogName(), documentName);
    }

    /**
     * Shows the module's window under a new name, of the named document.
     */
    public void updateDialog(String name, String documentName) {
        dialogName = name;
        MacroEditor window = getWindowOptional(false);
        if (window != null) {
            window.setTitle(documentName + ":" + name);
        }
    }

    /**
     * Renames the module from oldName to newName; with moveFile the file is renamed too.
     */
    public void rename(String oldName, String newName, boolean moveFile) {
        String path = getName();
        File file = new File(path);
        String ext = path.lastIndexOf('.') > path.lastIndexOf(File.separator) ? path.substring(path.lastIndexOf('.')) : "";
        File renamed = new File(file.getParentFile(), newName + ext);
        if (moveFile && file.exists() && !file.renameTo(renamed)) {
            ErrorLog.log("MacroAttribute: could not rename " + path + " to " + renamed);
            return;
        }
        setName(renamed.getPath());
        if (oldName != null && oldName.equals(dialogName)) {
            dialogName = newName;
        }
    }
}
