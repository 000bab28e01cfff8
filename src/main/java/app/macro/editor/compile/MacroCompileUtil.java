package app.macro.editor.compile;

import emo.macro.model.FormModelRef;
import emo.macro.model.MacroAttribute;
import emo.macro.model.MacroDesktop;
import emo.macro.model.MacroDocument;
import emo.macro.model.MacroTreeNode;
import emo.system.AppContext2;

import app.desktop.FrameLayout;
import app.desktop.script.ScriptPaths;
import app.macro.run.MacroFormWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.HashMap;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Compiles the macro modules of the tree with the script engine's parser, and keeps when each
 * module, by name, last compiled without error, so that one not changed since is not compiled
 * again.
 */
public final class MacroCompileUtil {

	/** The time each module, by name, last compiled without error. */
	private static final HashMap compiledAt = new HashMap();

	/** The name of the module the last compile command was given for. */
	private static String currentName;

	private MacroCompileUtil() {
	}

	/**
	 * Makes the folder the modules are kept in ready.
	 * @throws FileNotFoundException when the folder is missing and cannot be made
	 */
	public static void prepare() throws FileNotFoundException {
		File dir = new File(ScriptPaths.baseDir);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new FileNotFoundException(ScriptPaths.baseDir);
		}
	}

	public static void setCurrentName(String name) {
		currentName = name;
	}

	/**
	 * @return true when the module never compiled without error, or when its file changed since
	 */
	public static boolean isOutOfDate(String name) {
		Long time = (Long) compiledAt.get(name);
		if (time == null) {
			return true;
		}
		File file = new File(name);
		return file.isFile() && file.lastModified() > time.longValue();
	}

	/**
	 * Compiles a module kept in a file of its own, as its code window holds it. An error is
	 * always shown on the status line, success only when showDone is set.
	 * @return whether the code compiles
	 */
	public static boolean compileAttribute(AppContext2 owner, MacroAttribute attr, boolean showDone) {
		currentName = attr.getName();
		return compile(owner, attr.getName(), attr.getDialogName(), attr.getMacroText(), showDone);
	}

	/**
	 * Compiles a form script, as its code window holds it. An error is always shown on the status
	 * line, success only when showDone is set.
	 * @return whether the code compiles
	 */
	public static boolean compileForm(AppContext2 owner, MacroFormWindow window, boolean showDone) {
		currentName = window.getPath();
		Document doc = window.getCodePane().getMacroDocument().getDocument();
		String code;
		try {
			code = doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			code = "";
		}
		return compile(owner, window.getPath(), window.getFileName(), code, showDone);
	}

	private static boolean compile(AppContext2 owner, String name, String title, String code, boolean showDone) {
		bsh.Parser parser = new bsh.Parser(new StringReader(code));
		try {
			while (!parser.Line()) {
				parser.popNode();
			}
		} catch (bsh.ParseException ex) {
			compiledAt.remove(name);
			FrameLayout.showStatus(owner, title + ": " + ex.getMessage());
			return false;
		}
		compiledAt.put(name, Long.valueOf(System.currentTimeMillis()));
		if (showDone) {
			FrameLayout.showStatus(owner, "编译完成:" + title);
		}
		return true;
	}

	/**
	 * Writes the code of the modules under a group node (class modules or user forms) to their
	 * files, so that they are opened and compiled as they stand.
	 */
	public static void prepareNode(MacroTreeNode node) {
		for (int i = 0; i < node.getChildCount(); i++) {
			MacroDocument module = moduleOf((MacroTreeNode) node.getChildAt(i));
			if (module != null) {
				module.resetModule();
			}
		}
	}

	/**
	 * Opens the code window of each module under a group node.
	 */
	public static void openNode(AppContext2 owner, MacroTreeNode node) {
		for (int i = 0; i < node.getChildCount(); i++) {
			MacroDocument module = moduleOf((MacroTreeNode) node.getChildAt(i));
			if (module != null) {
				FrameLayout.showEditor(module.getWindowOptional(true));
			}
		}
	}

	/**
	 * Compiles each module under a group node: the class modules from their code windows, the
	 * forms' modules as their files stand; errors are shown for each module that fails.
	 */
	public static void compileNode(AppContext2 owner, MacroTreeNode node) {
		for (int i = 0; i < node.getChildCount(); i++) {
			MacroTreeNode child = (MacroTreeNode) node.getChildAt(i);
			Object obj = child.getUserObject();
			if (obj instanceof MacroAttribute) {
				compileAttribute(owner, (MacroAttribute) obj, true);
			} else if (obj instanceof FormModelRef) {
				MacroDesktop desktop = ((FormModelRef) obj).getModule();
				currentName = desktop.getName();
				if (!desktop.isCompiled()) {
					compiledAt.remove(currentName);
					FrameLayout.showCompileErrors(owner, desktop);
				} else {
					compiledAt.put(currentName, Long.valueOf(System.currentTimeMillis()));
					FrameLayout.showStatus(owner, "编译完成:" + desktop.getTarget().getTitle());
				}
			}
		}
	}

	private static MacroDocument moduleOf(MacroTreeNode child) {
		Object obj = child.getUserObject();
		if (obj instanceof MacroDocument) {
			return (MacroDocument) obj;
		}
		if (obj instanceof FormModelRef) {
			return ((FormModelRef) obj).getModule();
		}
		return null;
	}
}
