/*
 * Builds the modal dialogs the application opens on request, choosing each by a numeric dialog id
 * and by the mode the provider was created with. createDialog reads the focused document from the
 * host's window manager and marks the application busy. It then picks the dialog in a switch: with
 * mode 0 it works from the document's sheet part, with mode 1 from its text part and with mode 2
 * from its slide part. A dialog that gets built is wrapped in a DialogHandler together with its
 * id; a null result means no dialog applies. Helper methods supply the open-file filter list, the
 * picture-insert chooser and a folder chooser, and getPrintKind runs printer selection.
 */
package app.control;

import app.api.dialog.DialogController;
import app.api.frame.DialogHost;
import app.api.slide.SlideView;
import tools.word.model.DocumentBody;
import app.format2.BackgroundSpec;
import app.chart.style2.CharacterStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.savedialog.FileSaveDialog;
import app.file.info.DocumentInfoDialog;
import app.pdf.view.PdfSupport;
import app.sheet.data.source.DataSourceDialog;
import app.sheet.border.BorderDialog;
import app.sheet.border.CellFormatDialog;
import app.sheet.border.FormatStateTracker;
import app.shape.menu.FileDialogs;
import app.about.AboutDialog;
import app.datetime.DateTimeDialog;
import app.fill.BackgroundDialog;
import app.font.dialog.FontDialog;
import app.headerfooter.PrintSetupDialog;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.bookmark.BookmarkDialog;
import page.format.PageNumberDialog;
import app.ui.typeset.ParagraphDialog;
import app.edit.input.FindReplaceDialog2;
import app.telriren.ListenerHub;
import app.word.kit.format.FormatUtil;
import app.ui.menu2.InsertMenuHandler;
import app.ui.menu2.ShapeMenuHandler;
import app.editor.input.PageSetupPanel;
import app.style2.AttrStyleManager;
import game.commonkit.DocumentFileKit;
import game.commonkit.SheetFormulaUtil;
import emo.doors.Document2;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.file.io.newbook.NewDialog;
import emo.file.print.PageSetupHandler;
import emo.file.print.PrintController;
import emo.file.print.PrintDialog;
import emo.file.print.PrintDialogPanel;
import emo.file.print.PrintTabPanel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.MWorksheet;
import emo.ss.dialog.format.FormatCellsDialog;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.util.Vector;

/**
 * Serves dialogs to callers through the DialogHost interface, using one host context and one mode
 * for every request.
 */
public class DialogProvider
implements DialogHost {
    /**
     * Application context that supplies the frame, window manager, busy flag and app type; the
     * dialogs built in createDialog are parented to its frame.
     */
    private AppContext2 host;
    /**
     * Selects which part of the focused document the cases read: 0 the sheet part, 1 the text
     * part, 2 the slide part. Cases guarded on a mode build no dialog for any other value.
     */
    private int mode;
    /**
     * Last print dialog built by the mode 1 branch of case 9. It is reset to null before each
     * attempt, so a failed construction cannot hand back an earlier dialog.
     */
    private EDialog printDialog = null;
    /**
     * Value reported by getCode; it starts at 9 and no code here changes it.
     */
    private int code = 9;

    /**
     * Stores the context and mode without checking them; with a null host, createDialog throws on
     * its first call to the window manager.
     */
    public DialogProvider(AppContext2 host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    /**
     * Returns a DialogHandler for the dialog matching dialogId. It returns null when the id has no
     * case or when the case's guards fail, such as no focused document, the wrong mode, or no
     * active worksheet, body or view. The busy flag is raised before the switch and lowered once
     * the switch ends.
     */
    @Override
    public DialogController createDialog(int dialogId) {
        Dialog dialog = null;
        // This is null when no document has focus; the cases that test it then build no dialog.
        Document2 document = this.host.getWindowManager().focusedDoc;
        this.host.getApp().setBusy(true);
        switch (dialogId) {
            case 667: {
                if (this.mode != 0) break;
                // For mode 0 this builds the data source dialog for the document's active sheet,
                // passing an empty string as the last argument.
                dialog = new DataSourceDialog(this.host.getFrame(), document.getActiveSheet(), "");
                break;
            }
            case 181: {
                // The case needs a document, mode 0 and an active worksheet. The new
                // FormatStateTracker is handed to the dialog together with the document.
                if (document == null || this.mode != 0 || document.getSheetPart().getActiveWorksheet() == null) break;
                FormatStateTracker tracker = new FormatStateTracker(this.host);
                dialog = new FormatCellsDialog(this.host.getFrame(), document, tracker, 0);
                break;
            }
            case 183: {
                if (document != null && this.mode != 0) {}
                break;
            }
            case 141: {
                if (document == null || this.mode != 1) break;
                DocumentBody documentBody = document.getTextPart().getActiveBody();
                if (documentBody == null) break;
                DocumentModel documentModel = documentBody.getModel();
                TextEditor textEditor = documentBody.getEditor();
                // The model is cast to CellRef and its style manager to AttrStyleManager to look
                // up the background index. A ClassCastException follows if either object is of
                // another type.
                int index = ((AttrStyleManager)documentModel.getStyleManager()).getBackgroundIndex((CellRef)documentModel);
                BackgroundSpec backgroundSpec = new BackgroundSpec();
                backgroundSpec.setIndex(index);
                // The dialog takes a list of specs. Here the list holds one entry, at index 0, and
                // that entry carries only the looked-up index.
                Vector<BackgroundSpec> vector = new Vector<BackgroundSpec>(1);
                vector.add(0, backgroundSpec);
                // The current fill of the editor view's page background is passed to the dialog as
                // its starting fill.
                dialog = new BackgroundDialog(this.host, this.host.getFrame(), true, textEditor.getView().getPage().getBackground().getFill(), textEditor, vector, new ShapeMenuHandler(this.host));
                break;
            }
            case 138: 
            case 182: {
                if (document == null) break;
                // Mode 0 reads the font style of the worksheet's active range and pairs the dialog
                // with a BorderDialog, passing 0 as the mode argument. Mode 1 below passes 1 and a
                // ShapeMenuHandler instead.
                if (this.mode == 0) {
                    MWorksheet mWorksheet = document.getSheetPart().getActiveWorksheet();
                    if (mWorksheet == null) break;
                    dialog = new FontDialog(this.host.getFrame(), true, (CharacterStyle)mWorksheet.getActiveRange().getFontStyle(), 0, new BorderDialog(this.host), false, false);
                }
                if (this.mode == 1) {
                    DocumentBody documentBody = document.getTextPart().getActiveBody();
                    if (documentBody == null) break;
                    // The selection's ranges are read first and then passed back to getAttributes,
                    // so the character style comes from the attributes over those ranges.
                    long[] ranges = documentBody.getSelection().getRanges();
                    dialog = new FontDialog(this.host.getFrame(), true, (CharacterStyle)documentBody.getSelection().getAttributes(ranges).toCharacterStyle(), 1, new ShapeMenuHandler(this.host), false, false);
                }
                // For any mode other than 0 or 1, dialog stays null and the method returns null.
                break;
            }
            case 139: {
                if (document == null || this.mode == 0 || this.mode != 1) break;
                DocumentBody documentBody = document.getTextPart().getActiveBody();
                if (documentBody == null) break;
                // FormatUtil converts the editor's paragraph attributes into the format object the
                // dialog starts from.
                dialog = new ParagraphDialog(this.host.getFrame(), true, FormatUtil.getParagraphFormat(documentBody.getEditor().getParagraphAttributes()), new ShapeMenuHandler(this.host), false, false);
                break;
            }
            case 100: {
                if (document == null) break;
                InsertMenuHandler insertMenuHandler = new InsertMenuHandler(this.host);
                DocumentBody documentBody = document.getTextPart().getActiveBody();
                // The toolbar state comes from the same InsertMenuHandler that is passed as the
                // dialog's handler, so both use one instance.
                dialog = new BookmarkDialog(this.host.getFrame(), true, insertMenuHandler.buildToolbarState(), insertMenuHandler, documentBody.getEditor().getDocument(), false);
                break;
            }
            case 93: {
                if (this.mode != 1) break;
                DocumentBody documentBody = document.getTextPart().getActiveBody();
                if (documentBody == null) break;
                TextEditor textEditor = documentBody.getEditor();
                // resetEditorStatue runs on the editor before FormatUtil reads its page number
                // format, so the dialog starts from the state after that reset. Case 94 and the
                // mode 1 page setup keep the same order.
                EditorHelper.resetEditorStatue(textEditor);
                dialog = new PageNumberDialog(this.host.getFrame(), true, FormatUtil.getPageNumberFormat(textEditor), new InsertMenuHandler(this.host), false);
                break;
            }
            case 94: {
                if (this.mode != 1) break;
                DocumentBody documentBody = document.getTextPart().getActiveBody();
                if (documentBody == null) break;
                TextEditor textEditor = documentBody.getEditor();
                EditorHelper.resetEditorStatue(textEditor);
                dialog = new DateTimeDialog(this.host.getFrame(), true, FormatUtil.getDateTimeFormats(textEditor), new InsertMenuHandler(this.host));
                break;
            }
            case 122: {
                if (this.mode != 1) break;
                DocumentBody documentBody = document.getTextPart().getActiveBody();
                if (documentBody == null) break;
                // ListenerHub builds this dialog itself from the document's page settings. A null
                // return from convertSheet therefore yields no handler.
                dialog = ListenerHub.getInstance(documentBody.getEditor()).convertSheet(document.getPageSettings());
                break;
            }
            case 1: {
                // When UIConstants.OS is 1, FileDialogs supplies a java.awt.FileDialog. Otherwise
                // the library's OpenFileDialog is built with the filters from buildFileFilters.
                if (UIConstants.OS == 1) {
                    dialog = FileDialogs.createFileDialog(this.host.getFrame(), this.host, 0, false, "\u6253\u5f00", FileDialogs.getOpenFilters(this.host), null, false, "*");
                    break;
                }
                dialog = new OpenFileDialog(this.host, this.host.getFrame(), this.buildFileFilters(0), false, "", false);
                break;
            }
            case 4: 
            case 6: {
                if (UIConstants.OS == 1) {
                    FileDialog fileDialog = FileDialogs.createFileDialog(this.host.getFrame(), this.host, 1, false, "\u4fdd\u5b58", DocumentFileKit.buildFileFilters(this.host, document), null, true, null);
                    // This path wraps the AWT dialog and returns at once. It runs before the
                    // document check below, so it does not need a focused document.
                    return new DialogHandler(this.host, fileDialog, dialogId);
                }
                if (document == null) break;
                // The save dialog starts from the document's current file name.
                dialog = new FileSaveDialog(this.host, this.host.getFrame(), document.getFileName(), document, false, 0, 0, false);
                break;
            }
            case 9: {
                if (document == null) break;
                if (this.mode == 0) {
                    MWorksheet mWorksheet = document.getSheetPart().getActiveWorksheet();
                    if (mWorksheet == null) break;
                    // Each mode takes the print controller from its own part: the worksheet's
                    // print object, the text editor's print support, or the slide show's print
                    // object. setPrinting(false) is called on the controller before the dialog is
                    // built.
                    PrintController printController = (PrintController)mWorksheet.getPrint();
                    printController.setPrinting(false);
                    dialog = new PrintDialogPanel(this.host, this.host.getFrame(), printController, this.mode);
                    break;
                }
                if (this.mode == 1) {
                    DocumentBody documentBody = document.getTextPart().getActiveBody();
                    if (documentBody == null) break;
                    PrintController printController = documentBody.getEditor().getPrintSupport().getPrintController();
                    printController.setPrinting(false);
                    // If the PrintDialog constructor throws, the exception is only logged.
                    // printDialog then stays null and the method returns null.
                    try {
                        this.printDialog = null;
                        this.printDialog = new PrintDialog(this.host.getFrame(), printController, this.mode);
                    }
                    catch (Exception exception) {
                        ErrorLog.log(exception);
                    }
                    dialog = this.printDialog;
                    break;
                }
                if (this.mode != 2) break;
                SlideView slideView = document.getSlidePart().getActiveView();
                if (slideView == null) break;
                PrintController printController = (PrintController)slideView.getShow().getPrint();
                printController.setPrinting(false);
                dialog = new PrintTabPanel(this.host.getFrame(), printController, this.mode);
                break;
            }
            case 10: {
                if (document == null) break;
                if (this.mode == 0) {
                    SpreadsheetView spreadsheetView = document.getActiveSheet();
                    if (spreadsheetView == null) break;
                    // CellFormatDialog takes the sheet and its selected indices. It is initialised
                    // with the frame before its panel is taken for the setup dialog.
                    CellFormatDialog cellFormatDialog = new CellFormatDialog(spreadsheetView, spreadsheetView.getSelectedIndices());
                    cellFormatDialog.init(this.host.getFrame(), false);
                    dialog = new PrintSetupDialog(this.host.getFrame(), cellFormatDialog.getPanel(), cellFormatDialog);
                    break;
                }
                if (this.mode == 1) {
                    DocumentBody documentBody = document.getTextPart().getActiveBody();
                    if (documentBody == null) break;
                    TextEditor textEditor = documentBody.getEditor();
                    EditorHelper.resetEditorStatue(textEditor);
                    PageSetupPanel pageSetupPanel = new PageSetupPanel(textEditor, document.getPageSettings().pageData);
                    // initialize runs before getPanel is used. The panel then gets a text for item
                    // 775 and has item 14 disabled before it is placed in the setup dialog.
                    pageSetupPanel.initialize();
                    pageSetupPanel.getPanel().setText(775, "\u9875\u9762\u8bbe\u7f6e");
                    pageSetupPanel.getPanel().setItemEnabled(14, false);
                    dialog = new PrintSetupDialog(this.host.getFrame(), pageSetupPanel.getPanel(), pageSetupPanel);
                    break;
                }
                if (this.mode != 2) break;
                // Mode 2 builds the setup handler from the whole document rather than from an
                // active view. Like the other modes, it initialises the handler before taking its
                // panel.
                PageSetupHandler pageSetupHandler = new PageSetupHandler(document);
                pageSetupHandler.init(this.host.getFrame());
                dialog = new PrintSetupDialog(this.host.getFrame(), pageSetupHandler.getPanel(), pageSetupHandler);
                break;
            }
            case 281: {
                dialog = new AboutDialog(this.host, this.host.getFrame(), false);
                break;
            }
            case -102: {
                dialog = new PrinterSettingsDialog(this.host, this.host.getFrame(), true);
                break;
            }
            case 125: {
                if (UIConstants.OS == 1) {
                    // The array alternates pattern and label: even positions hold
                    // semicolon-separated wildcard lists, and odd positions hold the label for the
                    // pattern before them. The first pattern list covers each pattern that
                    // follows, plus fpx, pgm and ppm.
                    dialog = FileDialogs.createFileDialog(this.host.getFrame(), this.host, 0, false, "\u6253\u5f00", new String[]{"*.jpg;*.jpeg;*.bmp;*.png;*.gif;*.tif;*.tiff;*.wmf;*.emf;*.dib;*.fpx;*.pgm;*.ppm", "\u6240\u6709\u56fe\u7247", "*.jpg;*.jpeg", "JPEG \u6587\u4ef6\u4ea4\u6362\u683c\u5f0f", "*.png", "\u53ef\u79fb\u690d\u7f51\u7edc\u56fe\u5f62", "*.bmp;*.dib", "Windows \u4f4d\u56fe", "*.gif", "\u56fe\u5f62\u4ea4\u6362\u683c\u5f0f", "*.emf", "Windows \u589e\u5f3a\u578b\u56fe\u5143\u6587\u4ef6", "*.wmf", "Windows \u56fe\u5143\u6587\u4ef6", "*.tif;*.tiff", "\u6807\u8bb0\u56fe\u50cf\u6587\u4ef6\u683c\u5f0f"}, null, false, "*");
                    break;
                }
                if (document == null) break;
                // Off the AWT path a focused document is required, and the library chooser comes
                // from createInsertPictureDialog.
                dialog = this.createInsertPictureDialog("\u63d2\u5165\u56fe\u7247");
                break;
            }
            case 79: {
                dialog = new NewDialog(this.host, this.host.getFrame(), true, -1);
                break;
            }
            case 16: {
                if (document == null) break;
                dialog = new DocumentInfoDialog(this.host.getFrame(), document, true, false);
                break;
            }
            case -101: {
                // Empty title and path are passed, so the folder chooser shows its default
                // caption.
                dialog = this.createPositionDialog(this.host, "", "");
                break;
            }
            case 53: 
            case 52: 
            case 51: {
                if (document == null || this.mode != 1) break;
                DocumentBody documentBody = document.getTextPart().getActiveBody();
                if (documentBody == null) break;
                // Maps the three ids to the dialog's find mode: 51 gives 0, 52 gives 1, and 53
                // gives 2.
                int findMode = dialogId == 51 ? 0 : (dialogId == 52 ? 1 : 2);
                dialog = new FindReplaceDialog2(documentBody.getEditor(), this.host.getFrame(), findMode, -1, false);
                break;
            }
            default:
                break;
        }
        this.host.getApp().setBusy(false);
        // A case that breaks out before assigning dialog ends here and yields null instead of a
        // handler.
        if (dialog == null) {
            return null;
        }
        return new DialogHandler(this.host, dialog, dialogId);
    }

    private AppContext2 resolveHost(Object source) {
        if (this.host == null) {
            this.host = AppContext2.findContext(source);
        }
        return this.host;
    }

    /**
     * Collects filters in display order for the host's app type, starting with a filter of the
     * common extensions when DocumentFileKit returns any. A negative type takes the union of the
     * per-type branches. PDF types lose the eio/eis/eid/eip, uof, eit and html entries and gain
     * the pdf filter. Example: type 1, not a PDF type, with the feature off, gives the common
     * filter, then eid, doc/docx, xml, txt, rtf, eit, dot/dotx and html/htm.
     */
    private FileFilter[] buildFileFilters(int kind) {
        Vector<FileFilter> vector = new Vector<FileFilter>();
        int appType = this.host.getAppType();
        String[] extensions = DocumentFileKit.getSupportedExtensions();
        if (extensions != null) {
            vector.add(new FileFilter(extensions, "\u5e38\u7528\u6587\u4ef6"));
        }
        if (!PdfSupport.isPdfType(appType)) {
            // At most one of these is added: eio for a negative type, or eis, eid or eip for types
            // 0, 1 and 2. Other types get none.
            if (appType < 0) {
                vector.add(new FileFilter("eio", "\u84dd\u6d77Office \u6587\u4ef6"));
            } else if (appType == 0) {
                vector.add(new FileFilter("eis", "\u84dd\u6d77\u8868\u683c\u6587\u4ef6"));
            } else if (appType == 1) {
                vector.add(new FileFilter("eid", "\u84dd\u6d77\u6587\u5b57\u6587\u4ef6"));
            } else if (appType == 2) {
                vector.add(new FileFilter("eip", "\u84dd\u6d77\u7b80\u62a5\u6587\u4ef6"));
            }
        }
        if (appType < 0 || appType == 1) {
            vector.add(new FileFilter(new String[]{"doc", "docx"}, "Microsoft Word \u6587\u4ef6"));
        }
        if (appType < 0 || appType == 0) {
            vector.add(new FileFilter(new String[]{"xls", "xlsx"}, "Microsoft Excel \u6587\u4ef6"));
        }
        if (appType < 0 || appType == 2) {
            vector.add(new FileFilter(new String[]{"ppt", "pptx"}, "Microsoft PowerPoint \u6587\u4ef6"));
            vector.add(new FileFilter(new String[]{"pps", "ppsx"}, "Microsoft PowerPoint \u653e\u6620\u6587\u4ef6"));
        }
        // This block needs both the DocumentFileKit feature switch and a non-PDF type. uof is then
        // added for such a type, followed by the uot, uos or uop entry that matches the type, or
        // all three in one filter for a negative type.
        if (DocumentFileKit.isFeatureEnabled() && !PdfSupport.isPdfType(appType)) {
            vector.add(new FileFilter("uof", "\u4e2d\u6587\u529e\u516c\u8f6f\u4ef6\u6807\u51c6\u683c\u5f0f"));
            if (appType < 0) {
                vector.add(new FileFilter(new String[]{"uot", "uos", "uop"}, "\u4e2d\u6587\u529e\u516c\u8f6f\u4ef6\u6807\u51c6\u683c\u5f0f 2.0"));
            } else if (appType == 0) {
                vector.add(new FileFilter("uos", "\u4e2d\u6587\u529e\u516c\u8f6f\u4ef6\u6807\u51c6\u683c\u5f0f 2.0"));
            } else if (appType == 1) {
                vector.add(new FileFilter("uot", "\u4e2d\u6587\u529e\u516c\u8f6f\u4ef6\u6807\u51c6\u683c\u5f0f 2.0"));
            } else if (appType == 2) {
                vector.add(new FileFilter("uop", "\u4e2d\u6587\u529e\u516c\u8f6f\u4ef6\u6807\u51c6\u683c\u5f0f 2.0"));
            }
        }
        // Types 0 and below get txt and csv, plus an xml filter whose label depends on whether the
        // type is exactly 0. Type 1 gets xml and txt only, and types above 1 get neither.
        if (appType <= 0) {
            vector.add(new FileFilter("xml", appType == 0 ? "XML \u8868\u683c" : "XML \u6587\u6863"));
            vector.add(new FileFilter(new String[]{"txt", "csv"}, "\u6587\u672c\u6587\u4ef6"));
        } else if (appType == 1) {
            vector.add(new FileFilter("xml", "XML \u6587\u5b57"));
            vector.add(new FileFilter(new String[]{"txt"}, "\u6587\u672c\u6587\u4ef6"));
        }
        if (appType == 1 || appType < 0) {
            vector.add(new FileFilter("rtf", "RTF \u683c\u5f0f"));
        }
        if (!PdfSupport.isPdfType(appType)) {
            vector.add(new FileFilter("eit", "\u84dd\u6d77Office \u6a21\u677f\u6587\u4ef6"));
        }
        if (appType == 1 || appType < 0) {
            vector.add(new FileFilter(new String[]{"dot", "dotx"}, "Microsoft Word \u6a21\u677f\u6587\u4ef6"));
        }
        if (appType == 0 || appType < 0) {
            vector.add(new FileFilter(new String[]{"xlt", "xltx"}, "Microsoft Excel \u6a21\u677f\u6587\u4ef6"));
        }
        if (appType == 2 || appType < 0) {
            vector.add(new FileFilter(new String[]{"pot", "potx"}, "Microsoft PowerPoint \u6a21\u677f\u6587\u4ef6"));
        }
        if (!PdfSupport.isPdfType(appType)) {
            vector.add(new FileFilter(new String[]{"html", "htm"}, "\u7f51\u9875\u6587\u4ef6"));
        }
        if (appType <= 0) {
            vector.add(new FileFilter("dbf", "DBF 4\uff08dBase IV\uff09"));
            vector.add(new FileFilter("db", "Paradox \u6587\u4ef6"));
        }
        if (appType < 0) {
            vector.add(new FileFilter("eiw", "\u84dd\u6d77Office \u5de5\u4f5c\u533a\u6587\u4ef6"));
        }
        // Only type -1, not every negative type, gets pdf here, unless PdfSupport reports a PDF
        // type.
        if (appType == -1 || PdfSupport.isPdfType(appType)) {
            vector.add(new FileFilter("pdf", "Adobe PDF \u6587\u4ef6"));
        }
        // The vector is copied into an array of its exact size, so the result has no empty slots.
        FileFilter[] filters = new FileFilter[vector.size()];
        vector.toArray(filters);
        return filters;
    }

    /**
     * Builds the library chooser for pictures. Preview is enabled through the class-level setter
     * before the dialog is created. The combined picture filter is added and selected first, then
     * one filter per format follows in the same order as the AWT list in createDialog. The OK text
     * is applied through both setters, and the second one also sets S as the mnemonic.
     */
    private EDialog createInsertPictureDialog(String title) {
        OpenFileDialog.setPreviewEnabled(true);
        OpenFileDialog openFileDialog = new OpenFileDialog(this.host, this.host.getFrame(), 2);
        FileFilter fileFilter = new FileFilter(SheetFormulaUtil.imageFormats, "\u6240\u6709\u56fe\u7247");
        openFileDialog.addFilter(fileFilter);
        openFileDialog.selectFilter(fileFilter);
        openFileDialog.addFilter(new FileFilter(new String[]{"jpg", "jpeg"}, "JPEG \u6587\u4ef6\u4ea4\u6362\u683c\u5f0f"));
        openFileDialog.addFilter(new FileFilter("png", "\u53ef\u79fb\u690d\u7f51\u7edc\u56fe\u5f62"));
        openFileDialog.addFilter(new FileFilter(new String[]{"bmp", "dib"}, "Windows \u4f4d\u56fe"));
        openFileDialog.addFilter(new FileFilter("gif", "\u56fe\u5f62\u4ea4\u6362\u683c\u5f0f"));
        openFileDialog.addFilter(new FileFilter("emf", "Windows \u589e\u5f3a\u578b\u56fe\u5143\u6587\u4ef6"));
        openFileDialog.addFilter(new FileFilter("wmf", "Windows \u56fe\u5143\u6587\u4ef6"));
        openFileDialog.addFilter(new FileFilter(new String[]{"tif", "tiff"}, "\u6807\u8bb0\u56fe\u50cf\u6587\u4ef6\u683c\u5f0f"));
        openFileDialog.setDialogTitle(title);
        openFileDialog.setOkButtonText("\u63d2\u5165(S)");
        openFileDialog.setOkTextAndMnemonic("\u63d2\u5165(S)", 'S');
        return openFileDialog;
    }

    /**
     * Returns a FileSaveDialog laid out to pick a folder. A fixed default caption is used unless
     * title is non-null and non-empty. The path and caption are set first, and applyLayout runs
     * last, after the folder-only layout is chosen.
     */
    public Dialog createPositionDialog(AppContext2 appContext, String title, String path) {
        FileSaveDialog fileSaveDialog = new FileSaveDialog(appContext, appContext.getFrame(), "", true);
        String caption = "\u4fee\u6539\u4f4d\u7f6e";
        if (title != null && !title.equals("")) {
            caption = title;
        }
        fileSaveDialog.setPath(path);
        fileSaveDialog.setCaption(caption);
        fileSaveDialog.setFolderOnlyLayout();
        fileSaveDialog.applyLayout();
        return fileSaveDialog;
    }

    /**
     * Starts interactive printer selection with a null first argument and false, then returns
     * PrintController's print error value. The error is read only after selection returns.
     */
    @Override
    public int getPrintKind() {
        PrintController.selectPrinterInteractive(null, false);
        return PrintController.getPrintError();
    }
}
