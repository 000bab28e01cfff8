/*
 * Handles the PDF viewer's file menu commands: perform dispatches on a command id to a PDF-type
 * check, save-as, printing, a save log line or an action flag. Save-as picks a target through one
 * of two dialogs, then either uploads the document bytes to a cloud folder or writes a local copy,
 * and renames the open document in both cases. Printing opens a dialog that is given this object,
 * and execute applies print settings from its one recognised execute/type pair to the current page
 * overlay.
 */
package app.pdf.action;

import app.cloud.account.CloudAccount;
import app.doc.api.control.DocumentController;
import app.dalsavia.AppState;
import app.savedialog.FileSaveDialog;
import app.filedialog.FileFilter;
import app.print.PrintSettings;
import app.print.dialog.PrintDialog;
import app.pdf.view.PageNavigator;
import app.pdf.view.PageView;
import app.pdf.view.PdfRenderer;
import app.pdf.view.PdfSupport;
import app.shape.menu.FileDialogs;
import game.commonkit.DocumentFileKit;
import game.commonkit.WebOfficeHelper;
import emo.doors.Document2;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.file.print.PrintController;
import emo.system.DocWindowManager;
import emo.system.MessageBox;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveAsAction extends FileDialogs implements DocumentController{
	
	@Override
	public boolean perform(int id, int execute, EMenuItem menuItem, int type, int isPrefer) {
		PageView context = PdfSupport.getCurrentPage(mainControl);
		switch (id) {
		case 0:
			// Id 0 returns true only when the main control's app type equals the PDF type.
			if(PdfSupport.getPdfType() == mainControl.getAppType())
				return true;
			else
				return false;
		case 28687:
			saveAs();
			return true;
		case 14:
			// If the printer list is null or empty, message w10016 is shown instead of the dialog;
			// id 14 returns true either way.
			if((PrintController.loadPrinterList(false) != null && PrintController.loadPrinterList(false).length > 0)){
				new PrintDialog(mainControl.getMainFrame(), context.getZoomState().getPrintView().getPrintData(), this);
			}else
				MessageBox.showMessage(mainControl.getMainFrame(), "w10016");
			return true;
		case 4:
			logSaveMessage();
			return true;
		case 28672:
			// A non-zero isPrefer turns the navigator action flag on, and zero turns it off.
			PageNavigator.setActionFlag(mainControl ,isPrefer != 0);
			return true;
		}
		return false;
	}

	@Override
	public Object execute(Object obj, int execute, int type) {
		// Only execute 3 with type 1 is handled; obj must be a PrintSettings, and any other pair
		// returns null without acting.
		if (execute == 3 && type == 1) {	// 打印
			PageView context = PdfSupport.getCurrentPage(mainControl);
			PrintSettings settings = (PrintSettings) obj;
			context.getOverlay().setViewMode(context, settings);
			return null;
		}
		return null;
	}

	public void saveAs(){
		int os = UIConstants.OS;
		PageView context = PdfSupport.getCurrentPage(mainControl);
		File file = null;
		FileSaveDialog saveDialog = null;
		boolean isLogin = false;
		// On OS value 1 with the login option not hidden, a native chooser limited to *.pdf is
		// used and its first pick becomes the target; otherwise the save dialog below is shown.
		if (UIConstants.OS == 1 && !DocumentFileKit.isLoginHidden()){
			File[] files = chooseFiles(null, mainControl, 1, false, 
					"另存 Adobe PDF 文件为", new String[]{"*.pdf", "Adobe PDF 文件"}, null, true);
			if(files != null && files.length > 0)
				file = files[0];
			
		}else{
			saveDialog = new FileSaveDialog(mainControl, mainControl.getMainFrame() ,  null, false);
		    saveDialog.addFilter(new FileFilter("pdf", "Adobe PDF 文件"));
		    saveDialog.setDialogTitle("另存 Adobe PDF 文件为");
		    saveDialog.setOkButton("保存(S)", 'S');
		    saveDialog.show();
			file = saveDialog.chooseFile();
			// Cloud mode is chosen when a name was typed but no local file came back and a cloud
			// user is signed in; it can only become true on this branch, so saveDialog is never
			// null inside the cloud block.
			isLogin = (saveDialog.fileNameBox.getEditor().getItem() != null && file == null && CloudAccount.getUserProperties() != null);
		}
		// Read before any setPath call, so it keeps the document's original location for the
		// upload read and the local copy below.
		String oldPath = mainControl.getDocumentInfo().getFilePath();
		if (isLogin) {
			byte[] docData = null;
			File oldFile = new File(oldPath);
			// The bytes come from the original file when it still exists, otherwise from the page
			// context's value at (1, 1); a null result skips both upload and rename.
			if (oldFile.exists()) {
				docData = DocumentFileKit.readFileBytes(oldFile);
			} else {
				docData = (byte[]) context.getContext().getValue(1, 1);
			}
			if (docData != null) {
				String fileName = (String) saveDialog.fileNameBox.getEditor().getItem();
				// For example, a typed name report becomes report.pdf, while report.pdf is kept as
				// is.
				if (!fileName.endsWith(".pdf")) {
					fileName = fileName + ".pdf";
				}
				// The target folder is the one at the navigator's current index.
				WebOfficeHelper.uploadFile(mainControl, docData, CloudAccount.getUserProperties(),
						saveDialog.navigator.getFolderPath(saveDialog.navigator.getCurrentIndex()), fileName);
				Document2 doc = mainControl.getWindowManager().document;
				doc.setPath(AppState.normalizePath(saveDialog.getSelectedPath()));
				Object handler = mainControl.getHandler(17, null);
				if (handler != null) {
					String title = doc.getTitle();
					// Strips the last extension for the rename notice, so title a.b.pdf gives a.b;
					// a title with no dot is passed unchanged, and the notice is skipped when
					// handler 17 is absent.
					int dot = title.lastIndexOf('.');
					if (dot >= 0) {
						title = title.substring(0, dot);
					}
					mainControl.getDocManager().notifyRenamed(doc, handler, title);
				}
			}
		} else if (file != null && context != null && !file.getAbsolutePath().equals(oldPath)){
			try {
				DocWindowManager windowManager = mainControl.getWindowManager();
				Document2 doc = mainControl.getWindowManager().document;
				// The document path and window title are updated before any bytes are written, so
				// they already show the new name if writing fails.
				doc.setPath(AppState.normalizePath(DocumentFileKit.canonicalPathOf(file)));
				Object handler = mainControl.getHandler(17, null);
				if (handler != null) {
					String title = doc.getTitle();
					int dot = title.lastIndexOf('.');
					if (dot >= 0) {
						title = title.substring(0, dot);
					}
					mainControl.getDocManager().notifyRenamed(doc, handler, title);
				}
				windowManager.applyTitle(null);
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream out = new BufferedOutputStream(fos, 8192);
				// When USE_PDFIUM is zero or more, the original file is copied in 4096-byte
				// chunks; otherwise the loaded document serialises itself into the buffered
				// stream.
				if (PdfRenderer.USE_PDFIUM >= 0) {
					FileInputStream fis = new FileInputStream(new File(oldPath));
					byte[] b = new byte[4096];
					int len = -1;
					while ((len = fis.read(b)) > 0) {
						out.write(b, 0, len);
					}
					fis.close();
				} else {
					context.getDocument().writeToOutputStream(out);
				}
				// The buffered stream is flushed and closed first, which pushes its 8192-byte
				// buffer into fos before fos is closed.
				out.flush();
				fos.flush();
				out.close();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only the save-dialog path creates a dialog, so the native-chooser path has nothing to
		// release.
		if (saveDialog != null) {
			saveDialog.releaseResources();
		}
	}
	
	/**
	 * Prints a fixed marker line to standard output for command id 4.
	 */
	public void logSaveMessage() {
		System.out.println("PDFFileMethods.save Method-----------------------");
	}
}
