package application.applet;

import application.IApplication;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The applet that hosts the office application in a web page. init builds the application inside
 * officeContainer (AppInitTask); the page calls below each queue their work on the event thread
 * through a launcher, and any call that fails clears state.
 */
public abstract class BaseApplet extends JApplet {
	/** The panel the application component is laid out in. */
	protected final JPanel officeContainer = new JPanel(new BorderLayout());

	/** The application; set by AppInitTask. */
	protected IApplication iapp;

	/** The scripting object model on iapp; set by AppInitTask. */
	protected Office2010 api;

	/** Cleared by a queued call that failed; each page call sets it again first. */
	protected volatile boolean state = true;

	@Override
	public void init() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(this.officeContainer, BorderLayout.CENTER);
		SwingUtilities.invokeLater(new AppInitTask(this));
	}

	/**
	 * The step run once the application has been built in the container.
	 */
	protected abstract void doSomethingElse();

	/**
	 * Copies the resource at url into the file at path, replacing the file.
	 */
	void downloadFile(final String url, final String path) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Opens a local path, or an http or ftp URL after downloading it; readOnly opens it read-only.
	 */
	public void openWorkbook(final String path, final boolean readOnly) {
		this.state = true;
		new OpenWorkbookLauncher(this, path, readOnly).run();
	}

	/**
	 * Adds a new workbook of the type named by the extension "doc", "xls" or "ppt".
	 */
	public void addWorkbook(final String type) {
		this.state = true;
		new AppletHolder(this, type).run();
	}

	/** Sets the file author of the active workbook. */
	public void setAuthor(final String author) {
		this.state = true;
		new AuthorLauncher(this, author).run();
	}

	/** Sets the modified flag of the active workbook. */
	public void setModified(final boolean modified) {
		this.state = true;
		new ModifiedFlagLauncher(this, modified).run();
	}

	/** Protects the active document or worksheet, or lifts its protection. */
	public void setProtect(final boolean protect) {
		this.state = true;
		new ProtectLauncher(this, protect).run();
	}

	/** Starts tracking changes in the active document or worksheets. */
	public void beginTrackChanges() {
		this.state = true;
		new BeginTrackChangesLauncher(this).run();
	}

	/** Stops tracking changes in the active document or worksheets. */
	public void stopTrackChanges() {
		this.state = true;
		new StopTrackChangesLauncher(this).run();
	}

	/** Accepts all revisions of the active text document. */
	public void acceptRevisions() {
		this.state = true;
		new AcceptRevisionsLauncher(this).run();
	}
}
