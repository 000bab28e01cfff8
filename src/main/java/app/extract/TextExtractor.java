/*
 * Extracts each page's text from an ICEpdf Document into either a UTF-8 file or a StringBuffer. A
 * fixed header line and a marker line before each page are optional. start hands writeText to a
 * BackgroundTask set to minimum priority. currentPage, progressNote, done and cancelled are shared
 * fields that ProgressUpdater polls from the Swing timer and that cancel sets. writeText disposes
 * of the document and drops it when it ends, so an instance supports a single run.
 */
package app.extract;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ChoiceFormat;
import java.text.Format;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.PageTree;

import app.pdf.task.BackgroundTask;

public class TextExtractor {

	private Document document;

	private File outputFile;

	private StringBuffer buffer;

	private boolean includeHeader;

	private boolean includeProgress;

	private int pageCount;

	/**
	 * Zero-based index of the page being extracted; it goes back to 0 when the loop stops.
	 */
	int currentPage;

	String progressNote;

	boolean done;

	/**
	 * Read before each page, so setting it stops the loop at the next page boundary.
	 */
	boolean cancelled;

	private Object lock = new Object();

	public TextExtractor(Document document,

						 File outputFile,

						 boolean includeHeader,

						 boolean includeProgress) {
		this.currentPage = 0;
		this.document = document;
		this.outputFile = outputFile;
		this.pageCount = document.getNumberOfPages();
		this.includeHeader = includeHeader;
		this.includeProgress = includeProgress;
	}

	public TextExtractor(Document document,

						 StringBuffer buffer,

						 boolean includeHeader,

						 boolean includeProgress) {
		this.currentPage = 0;
		this.document = document;
		this.buffer = buffer;
		this.pageCount = document.getNumberOfPages();
		this.includeHeader = includeHeader;
		this.includeProgress = includeProgress;
	}

	/**
	 * Returns at once; ExtractTask resets the progress fields before writeText runs.
	 */
	public void start() {

		BackgroundTask task = new ExtractTask(this);

		task.setPriority(Thread.MIN_PRIORITY);

		task.start();
	}

	public int getPageCount() {
		return this.pageCount;
	}

	public int getCurrentPage() {
		return this.currentPage;
	}

	public void cancel() {
		this.cancelled = true;
		this.progressNote = null;
	}

	public boolean isDone() {
		return this.done;
	}

	public String getProgressNote() {
		return this.progressNote;
	}

	public StringBuffer getBuffer() {
		return buffer;
	}

	public void writeText() {

		// Each constructor sets only one target, so only one of the two branches runs.
		if (this.outputFile != null) {

			BufferedWriter out = null;

			try {

				out = new BufferedWriter(

						new OutputStreamWriter(new FileOutputStream(this.outputFile),
								"UTF8"));

				Object[] info = null;

				String text = null;

				if (this.includeHeader) {

					out.write("Sample PDF Viewer, (c) Example Software, Inc.");

					out.write(10);
				}

				PageTree pageTree = this.document.getPageTree();

				MessageFormat progressFormat = new MessageFormat("Completed {0} out of {1}");

				// The ChoiceFormat applies to argument {1}, the page count. Below 1 it gives "{2}
				// pages", exactly 1 gives "{2} page", and 2 or more gives "{2} pages";
				// MessageFormat then fills {2} from the same arguments. With 5 pages, at index 2
				// the note reads "Completed 3 out of 5 pages"; with a single page it reads
				// "Completed 1 out of 1 page".
				double[] limits = {0, 1, 2};

				String[] formats = {"{2} pages",
						"{2} page",
						"{2} pages"};

				ChoiceFormat pageChoice = new ChoiceFormat(limits, formats);

				progressFormat.setFormats(

						new Format[]{null, pageChoice, null});

				MessageFormat pageNoteFormat = new MessageFormat("<!----- Page {0} Text ----->");

				for (int i = 0; i < this.pageCount; i++) {

					pageTree.getPage(i).init();

					// Cancellation is checked once per page, so a page already being read is
					// finished first.
					if (this.cancelled || this.done) {
						break;
					}

					this.currentPage = i;

					text = null;

					if (this.includeProgress) {

						this.progressNote = progressFormat.format(

								new Object[]{String.valueOf(this.currentPage + 1),

										this.pageCount,

										this.pageCount});
					}

					if (this.includeHeader) {

						out.write(pageNoteFormat.format(

								new Object[]{String.valueOf(this.currentPage + 1)}));

						out.write(10);
					}

					// Page texts are written back to back; only the optional marker lines separate
					// them.
					out.write(this.document.getPageText(i).toString());

					// Gives other threads, such as the one running the progress timer, a chance to
					// run between pages.
					Thread.yield();
				}

				// Also reached after a cancel break, so done means the loop has stopped, not that
				// every page was written.
				this.done = true;

				this.currentPage = 0;

			} catch (Throwable e) {

				// Any failure, a write error included, is shown in a dialog and not thrown; done
				// then stays false.
				JOptionPane.showMessageDialog(null, e.toString());

			} finally {

				if (out != null) {

					try {

						out.flush();

						out.close();

					} catch (IOException e) {
					}
				}

				// Runs after a failure as well, so the document is released on every path.
				this.document.dispose();

				this.document = null;
			}
		} else if (this.buffer != null) {
			// Same loop as the file branch, but appending to the buffer; here the header line
			// carries its own newline.
			try {
				Object[] info = null;
				String text = null;
				if (this.includeHeader) {
					this.buffer.append("Sample PDF Viewer, (c) Example Software, Inc." + (char) 10);
				}
				PageTree pageTree = this.document.getPageTree();
				MessageFormat progressFormat = new MessageFormat("Completed {0} out of {1}");
				double[] limits = {0, 1, 2};
				String[] formats = {"{2} pages", "{2} page", "{2} pages"};
				ChoiceFormat pageChoice = new ChoiceFormat(limits, formats);
				progressFormat.setFormats(new Format[]{null, pageChoice, null});
				MessageFormat pageNoteFormat = new MessageFormat("<!----- Page {0} Text ----->");
				for (int i = 0; i < this.pageCount; i++) {
					pageTree.getPage(i).init();
					if (this.cancelled || this.done) {
						break;
					}
					this.currentPage = i;
					text = null;
					if (this.includeProgress) {
						this.progressNote = progressFormat.format(
								new Object[]{String.valueOf(this.currentPage + 1),
										this.pageCount,
										this.pageCount});
					}
					if (this.includeHeader) {
						text = pageNoteFormat.format(
								new Object[]{String.valueOf(this.currentPage + 1)});
						this.buffer.append(text + (char) 10);
					}
					text = this.document.getPageText(i).toString();
					this.buffer.append(text);
					Thread.yield();
				}
				this.done = true;
				this.currentPage = 0;
			} catch (Throwable e) {
				JOptionPane.showMessageDialog(null, e.toString());
			} finally {
				this.document.dispose();

				this.document = null;
			}
		}
	}
}
