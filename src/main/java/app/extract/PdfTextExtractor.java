/*
 * Extracts a PDF's text with ICEpdf, either into a UTF-8 file or into a caller's StringBuffer.
 * extractToFile opens the file and, when the document is encrypted, asks for a password up to
 * three times. It then hands the document to a TextExtractor and, when a bar is wanted, polls it
 * once a second through ProgressUpdater on a Swing timer. extractToBuffer takes a document that is
 * already open, plus a password, and reports the outcome as a status code.
 */
package app.extract;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

import org.icepdf.core.pobjects.Document;

import app.dalsavia.PasswordDialog;

import emo.system.ErrorLog;

public class PdfTextExtractor {

	/**
	 * Runs a file extraction on fixed paths with both the header and the progress bar turned on.
	 */
	public static void main(String[] args) {
		extractToFile("d:/000073.pdf","d:/ff.txt",true,true);
	}

	public static void extractToFile(String path, String outfile, boolean isHeader, boolean isBar) {
		Document document = new Document();
		File file = new File(path);
		if (file.exists()) {
			try {
				document.setFile(path);
				// If the empty password already opens the document, no prompt is shown.
				if (document.getSecurityManager() != null && !document.getSecurityManager().isAuthorized("")) {
					int pwdcovy = 1;
					while (true) {
						PasswordDialog pwd = new PasswordDialog(null, true, path);
						pwd.show();
						String password = pwd.getPassword();
						if (document.getSecurityManager().isAuthorized(password)) {
							break;
						} else {
							// pwdcovy counts attempts starting at 1: the first and second failures
							// show a retry message, and the third raises it to 4 and gives up. A
							// true isPasswordPending also ends the loop.
							if (++pwdcovy > 3 || pwd.isPasswordPending()) {
								document.dispose();
								document = null;
								break;
							} else {
								JOptionPane.showMessageDialog(null, "口令错误，再输入一次");
							}
						}
					}
				}
				// the password dialog was given up: nothing left to extract
				if (document == null) {
					return;
				}

				File textFile = new File(outfile);
				TextExtractor output = new TextExtractor(document, textFile, isHeader, isBar);
				if (isBar) {
					ProgressMonitor monitor = new ProgressMonitor(null, "Extracting PDF Text", "", 0, output.getPageCount());
					monitor.setProgress(0);
					monitor.setMillisToDecideToPopup(0);
					ProgressUpdater updater = new ProgressUpdater(output, monitor);
					Timer timer = new Timer(1000, updater);
					// The updater needs the timer so it can stop it once extraction ends or the
					// user cancels.
					updater.setTimer(timer);
					output.start();
					timer.start();
				} else {
					output.start();
				}
			} catch (Exception e2) {
				document.dispose();
				document = null;
				JOptionPane.showMessageDialog(null, "该文件数据严重损害，无法抽取文本");
			}

		}
	}

	/**
	 * Returns 0 on success, -1 when the password does not open an encrypted document, and -2,
	 * after logging, on an exception thrown here. writeText runs on the calling thread and
	 * disposes the document at its end, so the buffer is complete on return and the document
	 * cannot be used again.
	 */
	public static int extractToBuffer(Document document, StringBuffer buffer, boolean isHeader, boolean isBar, String password) {
		try {
			if (document.getSecurityManager() != null && !document.getSecurityManager().isAuthorized("")) {
				if (!document.getSecurityManager().isAuthorized(password)) {
					return -1;
				}
			}
			TextExtractor output = new TextExtractor(document, buffer, isHeader, isBar);
			if (isBar) {
				ProgressMonitor monitor = new ProgressMonitor(null, "Extracting PDF Text", "", 0, output.getPageCount());
				monitor.setProgress(0);
				monitor.setMillisToDecideToPopup(0);
				ProgressUpdater updater = new ProgressUpdater(output, monitor);
				Timer timer = new Timer(1000, updater);
				updater.setTimer(timer);
				output.writeText();
			} else {
				output.writeText();
			}
		} catch (Exception e2) {
			document.dispose();
			document = null;
			ErrorLog.log(e2);
			return -2;
		}
		return 0;
	}
}
