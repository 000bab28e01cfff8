package app.macro.run;

import emo.macro.model.MacroBinding;
import emo.macro.model.MacroTreeNode;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import app.dalsavia.AppState;
import app.desktop.FrameLayout;
import app.macro.ide.core.MacroFileTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * The Java library of the macro tree (node type 256): the source folders and jar files added to
 * it, shown as folder (260), form window (261), resource (262) and jar (257) nodes, and the work on
 * them: opening, checking, exporting to a jar, renaming and removing. The last one made is the
 * current one (getInstance); a new one takes over the paths of the one before. Its listeners
 * hear of the form windows opened and taken away, and of the view the editor switches to.
 */
public class MacroState extends MacroEventSource {

	/** True while a macro runs. */
	public static boolean running;

	/** True while a macro task (compile, open) works on the library. */
	public static boolean busy;

	private static DefaultTreeModel treeModel;

	private static DefaultTreeSelectionModel selectionModel;

	private static MacroState instance;

	private final AppContext2 app;

	private final MacroTreeNode node;

	/** The source folders and jars of the library. */
	private final Vector paths = new Vector();

	/** The files of the form windows opened, as the session keeps them. */
	private final Vector openFiles = new Vector();

	private final Notifier notifier = new Notifier();

	private boolean active = true;

	/**
	 * Tells the library that the macro editor switched to another view: a form window shown
	 * counts as an open file.
	 */
	public class Notifier {
		public void viewSwitched(MacroBinding oldView, MacroBinding newView) {
			if (newView instanceof MacroFormWindow) {
				String path = ((MacroFormWindow) newView).getPath();
				if (!openFiles.contains(path))
					openFiles.add(path);
			}
			if (oldView != newView)
				fireChange(oldView, newView);
		}
	}

	/**
	 * @param node the library node of the tree
	 * @param root the root of the tree
	 */
	public MacroState(AppContext2 app, MacroTreeNode node, MacroTreeNode root) {
		this.app = app;
		this.node = node;
		if (instance != null) {
			paths.addAll(instance.paths);
			openFiles.addAll(instance.openFiles);
		}
		instance = this;
	}

	public static MacroState getInstance() {
		return instance;
	}

	public static void setTreeModel(DefaultTreeModel model) {
		treeModel = model;
	}

	public static DefaultTreeModel getTreeModel() {
		return treeModel;
	}

	public static void setSelectionModel(DefaultTreeSelectionModel model) {
		selectionModel = model;
	}

	public static DefaultTreeSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public MacroTreeNode getNode() {
		return node;
	}

	public Notifier getNotifier() {
		return notifier;
	}

	public Vector getPaths() {
		return paths;
	}

	public Vector getOpenFiles() {
		return openFiles;
	}

	/**
	 * Builds the nodes of the library again from its paths, as the files stand on disk.
	 */
	public void load() {
		node.removeAllChildren();
		for (int i = 0; i < paths.size(); i++)
			node.add(pathNode((String) paths.get(i)));
		changed(node);
	}

	private MacroTreeNode pathNode(String path) {
		File file = new File(path);
		if (!file.isDirectory())
			return new MacroTreeNode(257, file.getName(), path);
		MacroTreeNode folder = new MacroTreeNode(260, file.getName(), new MacroFolder(path));
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					folder.add(pathNode(files[i].getPath()));
				else if (isForm(files[i]))
					folder.add(new MacroTreeNode(261, files[i].getName(), new MacroFormWindow(app, files[i].getPath(), 0)));
				else
					folder.add(new MacroTreeNode(262, files[i].getName(), files[i].getPath()));
			}
		}
		return folder;
	}

	private static boolean isForm(File file) {
		return file.getName().endsWith(MacroFileTypes.getExtension());
	}

	private static void changed(MacroTreeNode changed) {
		if (treeModel != null)
			treeModel.nodeStructureChanged(changed);
	}

	/** The macro window came to the front: the library is read again from disk. */
	public void activate() {
		if (!active) {
			active = true;
			load();
		}
	}

	public void deactivate() {
		active = false;
	}

	public void addSourceFolder(String path) {
		paths.add(path);
		node.add(pathNode(path));
		changed(node);
	}

	public void addJar(String path) {
		paths.add(path);
		node.add(pathNode(path));
		changed(node);
	}

	private static String pathOf(MacroTreeNode n) {
		Object o = n.getUserObject();
		if (o instanceof MacroFolder)
			return ((MacroFolder) o).getPath();
		if (o instanceof MacroFormWindow)
			return ((MacroFormWindow) o).getPath();
		return (String) o;
	}

	private void detach(MacroTreeNode n) {
		if (treeModel != null && n.getParent() != null)
			treeModel.removeNodeFromParent(n);
		else
			n.removeFromParent();
	}

	/**
	 * Removes folders: one the library lists is only taken out of it, one inside it is deleted.
	 */
	public void removePackages(MacroTreeNode[] nodes) {
		for (int i = 0; i < nodes.length; i++) {
			String path = pathOf(nodes[i]);
			if (!paths.remove(path))
				delete(new File(path));
			detach(nodes[i]);
		}
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++)
				delete(files[i]);
		}
		if (file.exists() && !file.delete())
			ErrorLog.log("MacroState: could not delete " + file);
	}

	/**
	 * Removes form windows from the tree, and with deleteFiles their files too.
	 */
	public void removeClasses(MacroTreeNode[] nodes, boolean deleteFiles) {
		MacroFileManager files = new MacroFileManager(app);
		for (int i = 0; i < nodes.length; i++) {
			MacroFormWindow window = (MacroFormWindow) nodes[i].getUserObject();
			if (openFiles.remove(window.getPath()))
				fireStateRemoved(window);
			if (deleteFiles)
				files.deleteNode(window);
			detach(nodes[i]);
		}
	}

	/**
	 * Removes resource files from the tree, and with deleteFiles from disk; null removes none.
	 */
	public void removeResources(MacroTreeNode[] nodes, boolean deleteFiles) {
		if (nodes == null)
			return;
		MacroFileManager files = new MacroFileManager(app);
		for (int i = 0; i < nodes.length; i++) {
			if (deleteFiles)
				files.deleteFile(pathOf(nodes[i]));
			detach(nodes[i]);
		}
	}

	/**
	 * Makes an empty resource file "ResourceN" in the selected folder of the library.
	 */
	public void createResource() {
		TreePath lead = selectionModel == null ? null : selectionModel.getLeadSelectionPath();
		if (lead == null)
			return;
		MacroTreeNode parent = (MacroTreeNode) lead.getLastPathComponent();
		if (parent.getType() != 260)
			return;
		String dir = ((MacroFolder) parent.getUserObject()).getPath();
		int n = 1;
		while (new File(dir, "Resource" + n).exists())
			n++;
		File file = new File(dir, "Resource" + n);
		try {
			if (!file.createNewFile())
				return;
		} catch (IOException ex) {
			ErrorLog.log(ex);
			return;
		}
		MacroTreeNode child = new MacroTreeNode(262, file.getName(), file.getPath());
		if (treeModel != null)
			treeModel.insertNodeInto(child, parent, parent.getChildCount());
		else
			parent.add(child);
	}

	/**
	 * Whether a node may take the name: no other node beside it, and no file in its folder, has
	 * it.
	 */
	public boolean isNameAvailable(MacroTreeNode target, String name, int type) {
		MacroTreeNode parent = (MacroTreeNode) target.getParent();
		if (parent != null) {
			for (Enumeration e = parent.children(); e.hasMoreElements();) {
				MacroTreeNode sibling = (MacroTreeNode) e.nextElement();
				if (sibling != target && sibling.getName().equalsIgnoreCase(name))
					return false;
			}
		}
		File file = new File(pathOf(target));
		String ext = target.getType() == 261 ? MacroFileTypes.getExtension() : "";
		return !new File(file.getParentFile(), name + ext).exists();
	}

	public void renameNode(MacroTreeNode target, String name) {
		Object o = target.getUserObject();
		String path = pathOf(target);
		if (o instanceof MacroFolder) {
			File renamed = new File(new File(path).getParentFile(), name);
			if (!new File(path).renameTo(renamed))
				return;
			int at = paths.indexOf(path);
			if (at >= 0)
				paths.set(at, renamed.getPath());
			target.setUserObject(new MacroFolder(renamed.getPath()));
		} else if (!new MacroFileManager(app).renameFile(path, o, name)) {
			return;
		}
		target.setName(name);
		if (treeModel != null)
			treeModel.nodeChanged(target);
	}

	// opening

	public void openForm(MacroFormWindow window) {
		FrameLayout.showEditor(window.getCodePane());
		if (!openFiles.contains(window.getPath()))
			fireStateAdded(window);
		notifier.viewSwitched(null, window);
	}

	/** Opens a form file in its code window; a folder opens the form files it holds. */
	public void openFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null)
				return;
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile() && isForm(files[i]))
					openFile(files[i]);
			}
		} else if (isForm(file)) {
			openForm(new MacroFormWindow(app, file.getPath(), 0));
		}
	}

	public void openFileByName(String path) {
		openFile(new File(path));
	}

	/** Opens the file as a document of the application. */
	public void openDocumentByName(String path) {
		AppState.openDocument(app, path);
	}

	// checking and export

	/**
	 * Checks the script of a form window, as its code window holds it, and shows the result.
	 */
	public void compileForm(MacroFormWindow window) {
		Document doc = window.getCodePane().getMacroDocument().getDocument();
		try {
			check(window.getFileName(), doc.getText(0, doc.getLength()));
		} catch (BadLocationException ex) {
			ErrorLog.log(ex);
		}
	}

	/** Checks the form files of a file or folder (and of the folders in it). */
	public void compileFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++)
					compileFile(files[i]);
			}
		} else if (isForm(file)) {
			try {
				check(file.getName(), new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
			} catch (IOException ex) {
				ErrorLog.log(ex);
			}
		}
	}

	private void check(String name, String code) {
		bsh.Parser parser = new bsh.Parser(new StringReader(code));
		try {
			while (!parser.Line())
				parser.popNode();
		} catch (bsh.ParseException ex) {
			FrameLayout.showStatus(app, name + ": " + ex.getMessage());
			return;
		}
		FrameLayout.showStatus(app, "编译完成:" + name);
	}

	/**
	 * Writes the files of the library's source folders, by their path inside the folder, to a
	 * jar.
	 */
	public void exportToJar(String jarPath) {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jarPath), manifest)) {
			for (int i = 0; i < paths.size(); i++) {
				File dir = new File((String) paths.get(i));
				if (dir.isDirectory())
					addToJar(out, dir, "");
			}
		} catch (IOException ex) {
			ErrorLog.log(ex);
		}
	}

	private void addToJar(JarOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		byte[] buf = new byte[8192];
		for (int i = 0; i < files.length; i++) {
			String name = prefix + files[i].getName();
			if (files[i].isDirectory()) {
				out.putNextEntry(new JarEntry(name + "/"));
				out.closeEntry();
				addToJar(out, files[i], name + "/");
			} else {
				out.putNextEntry(new JarEntry(name));
				try (InputStream in = new FileInputStream(files[i])) {
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				}
				out.closeEntry();
			}
		}
	}
}
