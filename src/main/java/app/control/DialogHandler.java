/*
 * Wraps a supplied AWT dialog and an integer type code, and acts on the dialog according to that
 * code. showDialog first calls shouldContinue, which for type 9 stores the dialog's print options
 * and runs command 248. It can also arm a one-shot timer and then makes the dialog visible.
 * openFile reads the chosen file or files from the dialog and sends them to the document manager,
 * the current document or its editor, depending on the type code and the document mode.
 */
package app.control;

import emo.ebeans.EDialog;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.bridge.EditorBridge;
import app.telriren.ListenerHub;
import app.filedialog.OpenFileDialog;
import app.savedialog.FileSaveDialog;
import app.shape.menu.FileDialogs;
import app.api.dialog.DialogController;

import game.commonkit.DocumentFileKit;
import emo.commonkit.image.CachedImageLoader;

import emo.doors.Document2;
import emo.file.print.PrintDialog;
import emo.file.print.PrintDialogPanel;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.io.File;

import javax.swing.Timer;

/**
 * The app context and the dialog are set once in the constructor. Methods other than getTitle
 * return early or fall through when the dialog is null.
 */
public class DialogHandler implements DialogController {
    AppContext2 app;
    Dialog dialog;

    /**
     * Selects the branch in openFile and shouldContinue. Only 1, 6, 9, 122 and 125 are acted on,
     * and any other value makes both methods do nothing type-specific.
     */
    private int dialogType;


    public DialogHandler(AppContext2 app, Dialog dialog, int type) {
        this.app = app;
        this.dialog = dialog;
        this.dialogType = type;
    }

    @Override
    public Object getParentWindow() {
        return (dialog != null) ? dialog.getParent() : null;
    }

    @Override
    public int showFor(int timeoutMs) {
        // Delegates directly, so both methods share the same timeout rules and return values.
        return showDialog(timeoutMs);
    }

    @Override
    public int showDialog(int timeoutMs) {
        // When shouldContinue returns false the dialog is never shown and 0 is returned. With a
        // null dialog that check is skipped.
        if (dialog != null && !shouldContinue())
            return 0;

        // hide the dialog again once the timeout has passed
        if (timeoutMs != Integer.MAX_VALUE && timeoutMs > 0) {
            Timer timer =
                new Timer(timeoutMs,
                          new DialogHideListener(this));
            // Without this the Swing timer would fire again every timeoutMs.
            timer.setRepeats(false);
            timer.start();
        }

        if (dialog != null) {
            dialog.setVisible(true);
            // Only an EDialog reports a result code. Any other dialog yields -1 after setVisible
            // returns, and a null dialog yields 0.
            if (dialog instanceof EDialog)
                return ((EDialog)dialog).getDialogResult();
            else
                return -1;
        }
        return 0;
    }

    @Override
    public void openFile() {
        if(dialog == null)
            return;
        File awtOpenFile = null;

        // For type 1 an AWT FileDialog is run through FileDialogs with a fixed filter list. Any
        // other dialog is cast to OpenFileDialog. Only the first selected file is opened.
        if(dialogType == 1) {
            if(dialog instanceof FileDialog) {
                File[] openFiles;

                openFiles = FileDialogs.showFileDialog(app.getActiveWindow(), app, (FileDialog)dialog, 0, false, "", new String[]{"*.eio;*.doc;*.xls;*.ppt;*.html;*.htm;*.rtf;*.txt", "常用文件", "*.eio", "Lumen 文件", "*.doc", "Microsoft Word 文件", "*.xls", "Microsoft Excel 文件", "*.ppt", "Microsoft PowerPoint 文件", "*.txt;*.csv", "文本文件", "*.rtf", "RTF 格式", "*.eit", "Lumen 模板文件", "*.html;*.htm", "网页文件", "*.dbf", "DBF 4（dBase IV）", "*.db", "Paradox 文件", "*.eiw", "Lumen 工作区文件"}, (String)null, false, "*", -1);
                if (openFiles != null && openFiles.length > 0)
                    awtOpenFile = openFiles[0];
            } else {
                awtOpenFile = ((OpenFileDialog)dialog).chooseFile();
            }

            try {
                if (awtOpenFile != null)
                    app.getDocumentManager().open(awtOpenFile.getPath(), 0, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(dialogType == 6) {
            File[] openFiles;
            if(dialog instanceof FileDialog) {
                // Unlike type 1, the filters come from DocumentFileKit for the current document,
                // and the chosen path goes to the document's openPath rather than the document
                // manager.
                openFiles = FileDialogs.showFileDialog(app.getActiveWindow(), app, (FileDialog)dialog, 1, false, "", DocumentFileKit.buildFileFilters(app, app.getDocumentHolder().getDocument()), (String)null, false, (String)null, -1);
                if (openFiles != null && openFiles.length > 0)
                    awtOpenFile = openFiles[0];
            } else {
                awtOpenFile = ((FileSaveDialog)dialog).chooseFile();
            }

            try {
                if (awtOpenFile != null){
                    Document2 document = app.getDocumentHolder().getDocument();
                    if(document != null)
                        document.openPath(awtOpenFile.getPath());
                }
            } catch (Exception ex) {
                ErrorLog.log(ex);
            }
        } else if(dialogType == 125) {
            OpenFileDialog pictureDialog = (OpenFileDialog)dialog;
            // Each selected file is checked with the image loader. A null result releases the
            // dialog's resources, but the loop still goes on to the remaining files.
            File[] picFiles = pictureDialog.getSelectedFiles();
            if(picFiles != null){
                int pc = picFiles.length;
                String[] url = new String[pc];
                for(int i = 0; i < pc; i++){
                    if(CachedImageLoader.getService().loadParams(picFiles[i].getAbsolutePath())==null)
                    {pictureDialog.releaseResources();}
                    // Entries that are null or not regular files leave a null slot in url, so url
                    // keeps the same length and index order as picFiles.
                    if (picFiles[i] != null && picFiles[i].isFile())
                        url[i] = picFiles[i].getPath();
                }

                Document2 document = app.getDocumentHolder().getDocument();
                if(document == null)
                    return;
                int mode = document.getMode();

                // Mode 0 inserts only url[0] through the mediator's view. Mode 1 passes the whole
                // array to the active editor's action handler, starting at index 0.
                if(mode == 0){
                    document.getView().getAppContext().getMediator().getView().insertPicture(url[0]);

                }else if(mode == 1){
                    TextEditor editor = document.getEditView().getEditorPane().currentEditor();
                    editor.getActionHandler().insertPictures(editor, url, 0);
                }
            }

        } else if(dialogType == 122) {
            OpenFileDialog hlinkDialog = (OpenFileDialog)dialog;
            awtOpenFile = hlinkDialog.chooseFile();
            // Resources are released right after the file is chosen. For type 122 the file is only
            // passed to the hub's saveTo at the current position, and only in mode 1.
            hlinkDialog.releaseResources();
            Document2 document = app.getDocumentHolder().getDocument();
            if(document == null)
                return;
            int mode = document.getMode();
            if(mode == 1){
                ListenerHub hub = ListenerHub.getInstance(document.getEditView().getEditorPane().currentEditor());
                hub.saveTo(document.currentPosition(), awtOpenFile);
            }
        }
    }

    @Override
    public long getId() {
        // A fixed value, so every handler reports the same id.
        return -1;
    }

    @Override
    public String getTitle() {
        return dialog.getTitle();
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    // for the print dialog, applies its options and runs the print command before showing
    private boolean shouldContinue() {
        Document2 document = null;
        // Starts true, so any case other than type 9 lets the dialog show.
        boolean isContinue = true;
        try {
            document = app.getDocumentHolder().getDocument();
            if(document == null)
                return true;
            int mode = document.getMode();

            if(dialogType == 9) {
                if (mode == 0) {
                    PrintDialogPanel panel = (PrintDialogPanel)dialog;
                    app.putKey(document, panel.getPrintOptions());
                    // In mode 0 the command's result decides whether the dialog is shown.
                    isContinue = app.executeCommand(248, document);
                } else if (mode == 1) {
                    TextEditor editor = EditorHelper.getActiveEditor(app);
                    if (editor != null) {
                        boolean isPrintEvent = ((EditorBridge)editor.getBridge()).isHiddenFlag();
                        boolean isOLECMD = app.getLog().isOleCommand();
                        app.getLogger().log("MADialog::dialogFireEvent()::isPrintEvent=" + isPrintEvent, 2);
                        app.getLogger().log("MADialog::dialogFireEvent()::isOLECMD=" + isOLECMD, 2);

                        // The options are applied only when the bridge's hidden flag is false. The
                        // command's result is used only when an OLE command is logged. Otherwise
                        // the command runs and isContinue stays true.
                        if (!isPrintEvent) {
                            PrintDialog diag = (PrintDialog)dialog;
                            app.putKey(document, diag.getPrintOptions());
                            if (isOLECMD)
                                isContinue = app.executeCommand(248, document);
                            else
                                app.executeCommand(248, document);
                            }
                        }
                    }
                }
        } catch (Exception e) {
            // An exception is logged and the value reached so far is returned, usually true.
            ErrorLog.log(e);
        }
    app.getLogger().log("MADialog::dialogFireEvent()::isContinue=" + isContinue, 2);

    return isContinue;
    }

    @Override
    public void saveDocument(Object savePath) {
        // Acts only when the argument is a String ending in ".xlsx" and the dialog is a
        // FileSaveDialog. For example, "a.xls" or a File object does nothing.
        if((savePath instanceof String) && ((String)savePath).endsWith(".xlsx") && (dialog instanceof FileSaveDialog)){
            ((FileSaveDialog)dialog).openFtpFile((String)savePath);
        }
    }

}
