package office.ui.dialog.chooser;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A filter of a file dialog: folders and the files with one of the extensions (any extension
 * when an extension is "*"), shown under the description.
 */
public class FileTypeFilter extends FileFilter {

	private final String[] extensions;
	private final String description;

	public FileTypeFilter(String extension, String description) {
		this(new String[] {extension}, description);
	}

	public FileTypeFilter(String[] extensions, String description) {
		this.extensions = new String[extensions == null ? 0 : extensions.length];
		for (int i = 0; i < this.extensions.length; i++) {
			String e = extensions[i].toLowerCase(Locale.ROOT);
			this.extensions[i] = e.startsWith(".") ? e.substring(1) : e.startsWith("*.") ? e.substring(2) : e;
		}
		this.description = description;
	}

	public String[] getExtensions() {
		return extensions.clone();
	}

	/** The first extension (the one a saved file gets). */
	public String getExtension() {
		return extensions.length > 0 ? extensions[0] : "";
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase(Locale.ROOT);
		for (String e : extensions) {
			if (e.equals("*") || name.endsWith("." + e)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder(description == null ? "" : description).append(" (");
		for (int i = 0; i < extensions.length; i++) {
			sb.append(i > 0 ? ";" : "").append("*.").append(extensions[i]);
		}
		return sb.append(')').toString();
	}
}
