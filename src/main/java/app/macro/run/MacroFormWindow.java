package app.macro.run;

import emo.macro.model.MacroBinding;
import emo.macro.model.MacroDocument;
import emo.system.AppContext2;

import app.script.engine.editor.MacroEditor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A form script kept in a file of its own, as the macro tree and its tabs show it: its code is
 * edited in a code window, saved back to the file, and run by the script engine.
 */
public class MacroFormWindow extends MacroBinding {

	private static final long serialVersionUID = 1L;

	private String path;

	private final int type;

	/**
	 * 0 open, 1 closed, 2 deleted.
	 */
	private int state;

	private transient MacroDocument module;

	public MacroFormWindow(AppContext2 app, String path, int type) {
		this.path = path;
		this.type = type;
		setOwner(app);
		setName(baseName(path));
	}

	private static String baseName(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public String getPath() {
		return path;
	}

	public String getFilePath() {
		return path;
	}

	/**
	 * @return the file's name with its extension
	 */
	public String getFileName() {
		return new File(path).getName();
	}

	public int getType() {
		return type;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The code of the form, read from the file when first asked for.
	 */
	private MacroDocument getModule() {
		if (module == null) {
			String text = "";
			File file = new File(path);
			if (file.isFile()) {
				try {
					text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				} catch (IOException e) {
					emo.system.ErrorLog.log(e);
				}
			}
			module = new MacroDocument(getOwner(), path, null, text);
			module.dirty = false;
			module.setWindow(new MacroNodeHolder(this, module));
		}
		return module;
	}

	private String getCode() {
		Document doc = getModule().getDocument();
		try {
			return doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			return "";
		}
	}

	/**
	 * @return the code window of the form, made when it is missing
	 */
	public MacroEditor getCodePane() {
		return getModule().getWindowOptional(true);
	}

	public MacroEditor getWorkspace(boolean create) {
		return getModule().getWindowOptional(create);
	}

	/**
	 * @return whether the code was changed since it was read or saved
	 */
	public boolean isModified() {
		return module != null && module.dirty;
	}

	public void markSaved() {
		if (module != null) {
			module.dirty = false;
		}
	}

	/**
	 * Writes the code to the file.
	 * @throws FileNotFoundException when the file's folder is gone
	 */
	public void save() throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().isDirectory()) {
			throw new FileNotFoundException(path);
		}
		Files.write(file.toPath(), getCode().getBytes(StandardCharsets.UTF_8));
		markSaved();
	}

	/**
	 * Runs the form's script, as it stands in the code window, in the script engine.
	 * @throws FileNotFoundException when the form's file is gone
	 */
	public void runForm() throws Exception {
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		bsh.Interpreter interpreter = new bsh.Interpreter();
		interpreter.set("application", getOwner());
		interpreter.eval(getCode());
	}

	/**
	 * Renames the form from oldName to newName, and its file with it.
	 * @return false when the file could not be renamed
	 */
	public boolean rename(String oldName, String newName) {
		File file = new File(path);
		String fileName = file.getName();
		int dot = fileName.lastIndexOf('.');
		File renamed = new File(file.getParentFile(), newName + (dot > 0 ? fileName.substring(dot) : ""));
		if (!file.renameTo(renamed)) {
			return false;
		}
		path = renamed.getPath();
		setName(newName);
		return true;
	}
}
