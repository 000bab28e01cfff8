/*
 * Inserts the contents of another file or a data buffer at the caret of a TextEditor. Paths arrive
 * through the listener methods (accepts, isMatch, isMatchIgnoringCase, insertData) or through the
 * file dialog opened by reset. Each path is downloaded first if it is an HTTP or FTP address, then
 * classified with DocumentFileKit.detectFileFormat. It is then converted into a Document2, loaded
 * as a document whose sheet or field is chosen, or read as plain text. Loaded content is copied
 * into a ClipItem and pasted through ClipHelper, with caret-cell attributes, italics and
 * document-level attributes adjusted around the paste. The context field is shared state:
 * bindDocument replaces it, and reset and insertFileContent act on whatever editor it holds at
 * that moment.
 */
package app.telriren;

import app.chart.data.ChartObject;
import app.common.dialog.TextInputDialog;
import app.desktop.state.DesktopState;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.layout4.JalsaLioLayout2;
import app.bridge.EditorBridge;
import app.editor.input.ClipHelper;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.editor.paste.dialog.PasteChoiceDialog;
import app.style2.AttrStyleManager;
import app.style2.ObjectNode;
import app.style2.RevisionTracker;
import app.style2.WpDocument;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.dalsavia.AppState;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.shape.menu.FileDialogs;
import app.rentavia.DocumentConverter;
import app.transfer.record.macro.ActionLogger;
import game.commonkit.ChartUtils;
import game.commonkit.DocumentFileKit;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Listener methods that receive a TextEditor parameter work on that parameter, while reset and
 * insertFileContent work on the context field.
 */
class DocumentInserter  implements TextListener {

    /**
     * Editor targeted by reset and insertFileContent; set by the constructor and replaced on each
     * bindDocument call.
     */
    private TextEditor context;

    DocumentInserter(TextEditor context) {
        this.context = context;
    }

    @Override
    public void bindDocument(TextEditor context) {
        this.context = context;
    }

    @Override
    public void reset() {
        // Opens the insert-file dialog for the bound editor; openFileDialog inserts each selected
        // file in order before returning.
        openFileDialog(context);
    }

    @Override
    public void insertData(TextEditor context, byte[] data, String contentType) {
        insertDataContent(context, data, contentType);
    }

    /**
     * Loads the raw bytes as a document of the given content type, looks it up again by that same
     * content type, and pastes its whole content at the caret with copyStyles true. A failed load
     * or paste is printed and swallowed, and the finally block closes the loaded document whether
     * or not the paste happened.
     */
    public void insertDataContent(TextEditor context, byte[] data, String contentType) {
        AppContext2 aco = context.getMainControl();
        Document2 doc = null;
            try {
                // The content type also serves as the name under which findBinder retrieves the
                // loaded document; a null result ends the method with nothing inserted.
                aco.loader.loadData(data, contentType, 1, 1, "");
                doc = aco.getDocumentManager().findBinder(contentType);
                if (doc == null) return;
                insertClip(context, doc, contentType, true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                aco.closeDocument(doc, false, false);
            }
    }

    /**
     * Copies all of area 0 from the document's data for contentType into a clip item and pastes it
     * at the caret of context. If the caret lies in a table cell, that cell's attributes are
     * captured before the paste and reapplied to the cell afterwards, and italics are switched off
     * over the inserted range.
     */
    private void insertClip(TextEditor context, Document2 doc, String contentType, boolean copyStyles) {
        DoorData data = doc.getData(contentType, 1);

        // createModel wraps the source data in a DocumentModel so that a range of it can be copied
        // to the clip.
        DocumentModel d = EditorHelper.getNavigationService().createModel(data);

        ClipItem clipItem = doc.getBinder().getClipFactory().createClipItem(doc.getBinder());

        // The target's changing flag and current paragraph are read before anything is pasted so
        // that the single-layer branch below can put them back.
        DocumentModel m = context.getDocument();
        boolean lastChanging = m.isChanging();
        int iCurParg = m.getCurrentParagraph();
        // The whole main area, from 0 to its end, is copied, and the clip's assistant is detached
        // before the paste.
        d.copyToClip(0, d.getAreaEnd(0), clipItem);
        ((ObjectNode)clipItem.getAssistant()).setAttached(false);

        // savedPos starts at the caret and moves to the start of the containing cell when there is
        // one, so the italic-off range below begins at the cell start instead of the caret.
        long curPos = context.getCaretPosition();
        RowSpanElement ele = null;
        long savedPos = curPos;
        AttributeSet2 savedAttr = null;
        // A negative index means the caret is outside any cell; ele then stays null and the cell
        // restore at the end is skipped.
        int index = m.indexOfCell(curPos);
        if (index >= 0) {
            ele = (RowSpanElement)m.getCell(index);
        }
        if (ele != null) {
            savedAttr = new AttributeSet2(ele, m);
            savedPos = ele.getStartOffset(m);
        }

        // For a single-layer target, attribute 268435467 of the source is resolved into the
        // target's attribute table, and that set replaces all of the target's document attributes.
        // setChanging and setCurrentParagraph then write back the two values read before the copy,
        // so both are the same after this block as on entry.
        if (isSingleLayer(m)) {
            int value = AttrTable.resolveAttribute(d.getAttrTable(), m.getAttrTable(), 268435467, d.getAttrIndex(), d.getOwner().getId());
            AttributeSet2 tmpAs = new AttributeSet2(m.getAttrTable().getAttrs(268435467, value));
            m.setAllAttributes(tmpAs);
            m.setChanging(lastChanging);
            m.setCurrentParagraph(iCurParg);
        }
        // copyStyles true pastes in mode 1. Otherwise mode 2 is used when the edit state carries
        // the paste flag, and a plain paste is used in every remaining case. insertDataContent
        // always passes true.
        if (copyStyles) {
            ClipHelper.instance.pasteWithMode(1, context, clipItem, null);
        } else {
            if (context.getEditState().hasPasteFlag()) {
                ClipHelper.instance.pasteWithMode(2, context, clipItem, null);
            } else {
                ClipHelper.instance.paste(context, clipItem, null);
            }
        }
        // After the paste, the assistant's offset marks the end of the inserted range, and
        // [savedPos, offset] receives an attribute set that only turns italics off.
        long offset = ((ObjectNode)clipItem.getAssistant()).getOffset();

        AttributeSet2 attr = new AttributeSet2();
        m.getEditor().setItalic(attr, false);
        m.applyAttributes(savedPos, offset, attr);
        if (ele != null && savedAttr != null) {
            // An empty captured set is given entry -9 set to 0, so applyAttributes receives a
            // non-empty set.
            if (savedAttr.size() == 0) {
                StyleUtil.putAttrOnto(savedAttr, -9, 0);
            }

            // The cell is fetched again by its index so that the saved attributes are reapplied
            // over the cell's start and end offsets as they stand after the paste.
            if (index >= 0) {
                ele = (RowSpanElement)m.getCell(index);
            }

            m.applyAttributes(ele.getStartOffset(m), ele.getEndOffset(m), savedAttr);
        }
        context.refresh();
    }

    @Override
    public boolean accepts(TextEditor context, String sourcePath,  String options, int insertFlag) {
        // Delegates with contentFlag 0, so loadFileByPath performs a normal paste that is neither
        // locked nor pasted as data.
        return isMatch(context, sourcePath, options, insertFlag, 0);
    }

    @Override
    public boolean isMatch(TextEditor context, String sourcePath, String options, int insertFlag, int contentFlag) {
        // Although it returns a boolean, this loads and inserts sourcePath. It returns true unless
        // loadFileByPath takes one of its early false returns for a missing, unreadable or
        // unloadable file.
        return loadFileByPath(context, sourcePath, options, insertFlag, contentFlag);
    }

    @Override
    public boolean isMatchIgnoringCase(TextEditor context,  String sourcePath,  String options,  int insertFlag, int contentFlag, boolean flag) {
        // Same as isMatch but routed through loadFileByPathWithOptions, with flag passed on as
        // isOwnFormatting.
        return loadFileByPathWithOptions(context, sourcePath, options, insertFlag, contentFlag, flag);
    }

    /**
     * Builds the non-native chooser: the all-files filter is added first, then the format filters,
     * and the OK button label is replaced and given the mnemonic S. The caller owns the dialog and
     * must call releaseResources after reading its selection, as openFileDialog does.
     */
    public OpenFileDialog createFileChooser(AppContext2 aco) {
        OpenFileDialog fileChooser = new OpenFileDialog(aco, aco.getFrame(), 11);
        fileChooser.setTitle("插入文档");

        FileFilter docFileFilter = new FileFilter("*", "所有文件");
        // clearFilters runs before the first addFilter so that only the filters listed here are
        // offered.
        fileChooser.clearFilters();
        fileChooser.addFilter(docFileFilter);

        docFileFilter = new FileFilter("eio", "Lumenwrite 文件");
        fileChooser.addFilter(docFileFilter);

        fileChooser.setOkTextAndMnemonic("插入(S)", 'S');

        docFileFilter = new FileFilter("eit","Lumenwrite 模板文件" );
        fileChooser.addFilter(docFileFilter);

        docFileFilter = new FileFilter(new String[] { "doc", "docx", "docm" }, "Microsoft Word 文件");
        fileChooser.addFilter(docFileFilter);
        // Selecting the doc/docx/docm filter right after adding it makes it the filter shown when
        // the dialog opens, even though it is not first in the list.
        fileChooser.selectFilter(docFileFilter);

        docFileFilter = new FileFilter("txt", "文本文件");
        fileChooser.addFilter(docFileFilter);

        docFileFilter = new FileFilter("rtf", "RTF 格式");
        fileChooser.addFilter(docFileFilter);

        docFileFilter = new FileFilter("uot", "中文办公软件标准格式 2.0");
        fileChooser.addFilter(docFileFilter);

        docFileFilter = new FileFilter(new String[] { "html", "htm" }, "网页文件");
        fileChooser.addFilter(docFileFilter);

        return fileChooser;
    }

    /**
     * Shows a file chooser and passes each selected file in turn to insertFileContent. When
     * UIConstants.OS is 1, the FileDialogs chooser is used with pattern and label pairs. Every
     * other platform uses the OpenFileDialog built by createFileChooser in single-select mode.
     */
    public void openFileDialog(TextEditor context) {
        File[] selectedFiles = null;
        String url = null;
        AppContext2 aco = context.getMainControl();
        if (UIConstants.OS == 1) {
            // Entries alternate pattern and label, and a pattern can join several extensions with
            // ';'. The pair order places the doc/docx filter first here.
            String[] filters = new String[] {
                    "*.doc;*.docx", "Microsoft Word 文件",
                    "*.*", "所有文件",
                    "*.eio", "Lumenwrite 文件",
                    "*.eit", "Lumenwrite 模板文件",
                    "*.txt", "文本文件",
                    "*.rtf", "RTF 格式",
                    "*.uot", "中文办公软件标准格式 2.0",
                    "*.html;*.htm", "网页文件" };
            selectedFiles = FileDialogs.chooseFiles(aco, true, true, "插入文档", filters);
            // This chooser yields no URL, so cachedName is cleared instead of keeping a value from
            // an earlier dialog.
            url = null;
            ListenerHub.cachedName = url;
        } else {
            OpenFileDialog.setSingleSelect(true);
            OpenFileDialog fileChooser = createFileChooser(aco);
            fileChooser.show();
            selectedFiles = fileChooser.getSelectedFiles();
            // The dialog can also return an HTTP URL. It is stored in ListenerHub.cachedName,
            // which insertFileContent downloads when it is handed a null file.
            url = fileChooser.getHttpUrl();
            ListenerHub.cachedName = url;
            // Resources are released only after both the files and the URL have been read from the
            // dialog.
            fileChooser.releaseResources();
        }

        // A null selection counts as zero files, so the loop does nothing.
        int number = selectedFiles != null ? selectedFiles.length : 0;
        for (int i = 0; i < number; i++) {
            insertFileContent(aco, selectedFiles[i]);
        }
    }

    /**
     * Inserts one file into the bound editor. A document that ListenerHub.findSheet already holds
     * for the path is pasted from a chosen field; otherwise the file's detected type selects
     * conversion, sheet loading or a text dialog. A null file falls back to downloading
     * ListenerHub.cachedName into AppState.tempDir under the name File.getName gives for that
     * address. A failed or throwing download returns without inserting.
     */
    public void insertFileContent(AppContext2 aco, File selectedFile) {
        if (selectedFile == null) {
            if (ListenerHub.cachedName != null && ListenerHub.cachedName.length() > 0) {
                String path = AppState.tempDir + File.separator
                            + new File(ListenerHub.cachedName).getName();
                try {
                    if (DocumentFileKit.copyUrlToFile(ListenerHub.cachedName, path)) {
                        selectedFile = new File(path);
                    }
                } catch (Exception ex) {
                    return;
                }
                if (selectedFile == null)
                    return;

            } else
                return;


        }
        // Nothing is inserted into a non-editable editor. This check comes after the download, so
        // a cached address is still fetched first.
        if (!context.isEditable())
            return;

        // Files of 76000000 bytes or more are refused with message w11405 before any loading.
        if (selectedFile.length() >= 76000000L) {
            MessageBox.show("w11405");
            return;
        }

        String filename = selectedFile.getPath();
        // basename is lower-cased; for converted files it later loses its extension and becomes
        // the data name passed to placeDocument.
        String basename = selectedFile.getName().toLowerCase();

        // When findSheet returns a document for this path, no format detection or conversion takes
        // place.
        Document2 doc = ListenerHub.findSheet(aco, filename);
        if (doc != null) {
            String[] names = ListenerHub.getFieldNames(doc);
            if (names != null && names.length > 0) {
                String name = names[0];
                // A single field name is used directly. With several, PasteChoiceDialog asks, and
                // a null choice ends the method without inserting.
                if (names.length > 1) {
                    Frame owner = aco.getFrame();
                    PasteChoiceDialog chooser = new PasteChoiceDialog(owner, true, doc);
                    name = chooser.getSelectedName();
                }

                if (name == null)
                    return;

                insertDocumentClip(context, doc, name);
                // The insertion is recorded with type 3 for this path whatever the file format,
                // and only when isInputAllowed returns true.
                if(EditorHelper.isInputAllowed(context))
                    ActionLogger.record(context, 0, 3, filename, name);
            } else {
                // A document with no field names shows w10755 and inserts nothing.
                MessageBox.show("w10755");
            }
        } else {
            // Types 1, 7, 28, 8, 31 and 13 are converted into a document and pasted. Type 2 is
            // loaded and a sheet is chosen, and any other type goes to showTextDialog.
            int iType = DocumentFileKit.detectFileFormat(selectedFile);
            String name;
            try {
                if (iType == 1
                        || iType == 7
                        || iType == 28
                        || iType == 8
                        || iType == 31
                        || iType == 13) {

                    if (iType == 1) {
                        // Only type 1 disables the desktop around its conversion. The
                        // unconditional setEnabled(true) at the end of this method enables it
                        // again even when the conversion throws, because the exception is caught
                        // before that line.
                        DesktopState.setEnabled(false);
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                selectedFile,
                                1,
                                2,
                                false);
                        DesktopState.setEnabled(true);
                    } else if (iType == 7) {
                        // Types 7, 31 and 13 pass their own type value as the conversion mode.
                        // Type 28 is the remaining else case, and type 8 is loaded directly with
                        // AppState.loadDocument.
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                selectedFile,
                                7,
                                2,
                                false);
                    } else if (iType == 31) {
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                selectedFile,
                                31,
                                2,
                                false);
                    } else if (iType == 13) {
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                selectedFile,
                                13,
                                2,
                                false);
                    } else if (iType == 8) {
                        doc = AppState.loadDocument(aco, filename, false);
                    } else {
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                selectedFile,
                                28,
                                2,
                                false);
                    }

                    if (doc != null) {
                        // The extension is cut at the last dot only when that dot is not the first
                        // character: "Report.DOCX" becomes "report", while ".docx" and "notes"
                        // stay as they are.
                        int index = basename.lastIndexOf(".");
                        basename = basename.substring(0, index > 0 ? index : basename.length());

                        // The converted document's data is looked up under this base name. Flags 0
                        // and 0 mean no revision-tracking change and a normal paste.
                        placeDocument(context, doc, basename, 0, 0);

                        if(EditorHelper.isInputAllowed(context))
                            ActionLogger.record(context, 0, iType, filename, basename);
                    } else {
                        // When conversion returns null, the file is offered as text instead, and
                        // the dialog receives the canonical path.
                        name = DocumentFileKit.canonicalPathOf(selectedFile);

                        showTextDialog(context, basename, name);
                    }
                } else if (iType != 2) {
                    name = DocumentFileKit.canonicalPathOf(selectedFile);
                    showTextDialog(context, basename, name);
                } else {
                    // Type 2 is loaded whole, and then the same field choice as in the findSheet
                    // case decides which part to place.
                    doc = AppState.loadDocument(aco, filename, false);
                    if (doc == null) {
                        return;
                    }

                    String[] names = ListenerHub.getFieldNames(doc);
                    if (names == null || names.length <= 0) {
                        MessageBox.show("w10755");
                    } else {
                        String nameOfSheet = names[0];
                        if (names.length > 1) {
                            Frame frame = aco.getFrame();
                            PasteChoiceDialog dlg = new PasteChoiceDialog(frame, true, doc);
                            nameOfSheet = dlg.getSelectedName();
                        }

                        if (nameOfSheet == null)
                            return;

                        // Flags 0 and 0 give a normal paste with no revision-tracking change.
                        placeDocument(context, doc, nameOfSheet, 0, 0);

                        if(EditorHelper.isInputAllowed(context))
                            ActionLogger.record(context, 0, iType, filename, nameOfSheet);
                    }
                }
            } catch (Exception e) {
                // Any exception in loading or placing shows w10418, and the finally block still
                // releases loaded documents.
                MessageBox.show("w10418");
            } finally {
                // releaseDocuments is called only when this branch obtained a document.
                if (doc != null) {
                    doc = null;
                    aco.getDocumentManager().releaseDocuments();
                }
            }
        }
        // This line is reached on normal completion and after a caught exception, so a desktop
        // disabled for a type 1 conversion is enabled again.
        DesktopState.setEnabled(true);
    }

    /**
     * Pastes the whole main area of the field called name from doc at the caret. It works like
     * insertClip but has no copyStyles choice: mode 2 is used when the paste flag is set, and a
     * plain paste otherwise. Italics are turned off from the caret, not the cell start, to the end
     * of the pasted range, and a caret cell's attributes are reapplied afterwards.
     */
    private void insertDocumentClip(TextEditor context, Document2 doc, String name) {
        DoorData data = doc.getData(name, 1);

        DocumentModel d = EditorHelper.getNavigationService().createModel(data);

        ClipItem clipItem = doc.getBinder().getClipFactory().createClipItem(doc.getBinder());

        boolean lastChanging = context.getDocument().isChanging();
        int directPos = context.getDocument().getCurrentParagraph();
        d.copyToClip(0, d.getAreaEnd(0), clipItem);
        ((ObjectNode) clipItem.getAssistant()).setAttached(false);


        long curPos = context.getCaretPosition();
        RowSpanElement cellEle = null;
        AttributeSet2 savedAttr = null;
        int index = context.getDocument().indexOfCell(curPos);
        if (index >= 0) {
            cellEle = (RowSpanElement) context.getDocument().getCell(index);
        }
        if (cellEle != null) {
            savedAttr = new AttributeSet2(cellEle, context.getDocument());
        }

        // Applies the same single-layer attribute adoption as insertClip, and the changing flag
        // and current paragraph read earlier are restored after setAllAttributes.
        if (isSingleLayer(context.getDocument())) {
            int value = AttrTable.resolveAttribute(d.getAttrTable(), context.getDocument()
                            .getAttrTable(), 268435467, d.getAttrIndex(), d.getOwner().getId());

            AttributeSet2 as = new AttributeSet2(context.getDocument()
                    .getAttrTable().getAttrs(268435467, value));
            context.getDocument().setAllAttributes(as);
            context.getDocument().setChanging(lastChanging);
            context.getDocument().setCurrentParagraph(directPos);
        }

        if (context.getEditState().hasPasteFlag()) {
            ClipHelper.instance.pasteWithMode(2, context, clipItem, null);
        } else {
            ClipHelper.instance.paste(context, clipItem, null);
        }
        long offset = ((ObjectNode)clipItem.getAssistant()).getOffset();

        AttributeSet2 attr = new AttributeSet2();
        context.getDocument().getEditor().setItalic(attr, false);
        context.getDocument().applyAttributes(curPos, offset, attr);
        if (cellEle != null && savedAttr != null) {
            if (savedAttr.size() == 0) {
                StyleUtil.putAttrOnto(savedAttr, -9, 0);
            }

            // The cell is read again by index after the paste, before its offsets are used.
            if (index >= 0) {
                cellEle = (RowSpanElement) context.getDocument().getCell(index);
            }

            context.getDocument().applyAttributes(cellEle.getStartOffset(context.getDocument()), cellEle.getEndOffset(context.getDocument()), savedAttr);
        }
        context.refresh();
    }

    /**
     * Pastes the document data named s into the editor. Before copying, the source's section flag
     * is cleared, revision tracking is set by insertFlag, shape layouts are updated, and italics
     * are turned off across the source. contentFlag chooses the paste: 1 locks the target during a
     * normal paste, 2 pastes as data, 3 pastes in mode 2, and any other value pastes normally.
     * Returns false when doc is null or has no data under s, and true otherwise.
     */
    private boolean placeDocument(TextEditor context, Document2 doc, String s, int insertFlag, int contentFlag) {
        DoorData data = null;
        if (doc != null)
            data = doc.getData(s, 1);
        if (data == null)
            return false;

        DocumentModel addDoc = ListenerHub.openDocument(data);

        AttrStyleManager addHelpper = (AttrStyleManager) addDoc.getEditor();
        // A non-zero section flag on the source is reset to 0 in its document attributes before
        // the clip is taken.
        if (addHelpper.getSectionFlag((CellRef) addDoc) != 0) {
            AttributeSet2 tmpAS = new AttributeSet2();
            addHelpper.setSectionFlag(tmpAS, 0);
            addDoc.setDocumentAttributes(tmpAS, false);
        }

        // insertFlag 2 turns revision tracking on for the source, 3 turns it off, and any other
        // value leaves it as loaded.
        if (insertFlag == 2)
            RevisionTracker.setTrackingFor(addDoc, true);
        else if (insertFlag == 3)
            RevisionTracker.setTrackingFor(addDoc, false);

        IShapeMediator mediator = (IShapeMediator) addDoc.getShapeMediator(
                doc.getBinder(), 2);
        // JalsaLio layouts are recomputed against the source binder's shape mediator before
        // copying, so the clip carries laid-out shapes.
        JalsaLioLayout2.updateAllJalsaLioCans(addDoc.getShapes(), mediator);

        // Italics are cleared over the source's entire main area before copying, so the pasted
        // content arrives non-italic.
        AttributeSet2 tmpAS = new AttributeSet2();
        addHelpper.setItalic(tmpAS, false);
        addDoc.applyAttributes(0, addDoc.getAreaEnd(0), tmpAS);

        ClipItem clipItem = doc.getBinder().getClipFactory().createClipItem(doc.getBinder());

        // curPos may grow by one below when an extra element is inserted near its end.
        long curPos = addDoc.getAreaEnd(0); // paste [0, curPos]

        DocumentModel curDoc = context.getDocument();
        RowSpanElement cellEle = null;
        long currentPos = context.getCaretPosition();
        long currentPosReal = context.getRealCaretOffset();
        long directPos = DocumentViewUtils.getEndPosition(
                curDoc, currentPos);

        int index = curDoc.indexOfCell(currentPos);
        if (index >= 0) {
            cellEle = (RowSpanElement) curDoc.getCell(index);
        }

        // pasting is true only when the format flag is set and the real caret offset equals
        // directPos or directPos - 1, where directPos is the end position that DocumentViewUtils
        // computes for the caret.
        boolean formatFlag = context.getEditState().hasFormatFlag();
        boolean singleLayer = isSingleLayer(curDoc);
        boolean pasting = (formatFlag && (currentPosReal == directPos || currentPosReal == directPos - 1));
        CellFormat helpper = curDoc.getEditor();
        boolean bMoveCell = false;
        // When the format flag is set and the dash-pattern kind of the caret cell differs from
        // that of the source's last element, there are two outcomes. For a target that is not
        // single-layer, with pasting false, an empty element of kind 3 is inserted before the
        // source's last position and curPos grows by one, so an area ending at 10 gets the element
        // at 9 and is copied as [0, 11]. Otherwise bMoveCell makes the paste run with the format
        // flag off.
        if(formatFlag&&helpper.getPatternKind(helpper.getDashPattern(cellEle)) != addHelpper.getPatternKind(addHelpper.getDashPattern(addDoc.getElementAt(curPos - 1)))) {
            if(!singleLayer && !pasting) {
                addDoc.insertElement(curPos - 1, new AttributeSet2(), 3, 1);
                curPos++;
            } else
                bMoveCell = true;
        }
        addDoc.copyToClip(0, curPos, clipItem);

        // For a single-layer target, the source's attribute 268435467 is resolved into the target
        // table, attributes -65 and 61 are removed from the result, and what remains becomes the
        // target's full attribute set.
        if (singleLayer) {
            int value = AttrTable.resolveAttribute(addDoc.getAttrTable(), curDoc.getAttrTable(),
                            268435467,
                            addDoc.getAttrIndex(), addDoc.getOwner().getId());
            AttributeSet2 tmpAttr = new AttributeSet2(curDoc.getAttrTable().getAttrs(
                    268435467, value));
            tmpAttr.removeAttribute(-65);
            tmpAttr.removeAttribute(61);
            curDoc.setAllAttributes(tmpAttr);
        }

        // contentFlag 1 locks the target during the paste. The lock state read here is written
        // back in finally, so a document that was already locked stays locked.
        boolean undo = contentFlag == 1;
        boolean lock = ((WpDocument)curDoc).isLocked();
        try {
            if (undo)
                ((WpDocument)curDoc).setLocked(true);

            if (contentFlag == 2) {
                // contentFlag 2 pastes the clip as data and skips the chart and format-flag
                // handling.
                ClipHelper.instance.pasteAsData(context, clipItem, null);
            } else if (contentFlag == 3) {
                ClipHelper.instance.pasteWithMode(2, context, clipItem, null);
            } else {
                // The format flag is cleared only for this paste and set back to its earlier value
                // right after it.
                if (bMoveCell)
                    ((EditorBridge)context.getEditState()).setFormatFlag(false);
                IShapeMediator sm = context.getShapeMediator();

                // If the first selected shape holds a ChartObject, the chart editor is opened
                // before the paste.
                if (sm != null) {
                    ISolidObject[] objs = sm.getSelectedObjects();
                    ISolidObject obj = null;
                    if (objs != null && objs.length > 0) {
                        obj = objs[0];
                        if (obj.getDataByPointer() instanceof ChartObject) {
                            ChartUtils.openChartEditor(sm, context.getMainControl());
                        }
                    }

                }

                if (context.getEditState().hasPasteFlag()) {
                    ClipHelper.instance.pasteWithMode(2, context, clipItem, null);
                } else {
                    ClipHelper.instance.paste(context, clipItem, null);
                }
                if (bMoveCell)
                    ((EditorBridge)context.getEditState()).setFormatFlag(formatFlag);
            }
        } finally {
            if (undo) {
                ((WpDocument)curDoc).setLocked(lock);
            }
        }
        context.refresh();
        return true;
    }

    /**
     * Variant of placeDocument used by isMatchIgnoringCase. With isOwnFormatting, the target first
     * takes the source's layout mode and its vertical, text-wrapped and reversed settings, each
     * written only when it differs. contentFlag 2 pastes as data, and every other value pastes
     * normally, with 1 also locking the target. There is no separate mode for 3. contentFlag 0
     * also clears the object-placement flag afterwards.
     */
    private boolean placeDocumentWithOptions(TextEditor context, Document2 doc, String s, int insertFlag, int contentFlag, boolean isOwnFormatting) {
        DoorData data = null;
        if (doc != null)
            data = doc.getData(s, 1);
        if (data == null)
            return false;

        DocumentModel addDoc = ListenerHub.openDocument(data);

        AttrStyleManager addHelpper = (AttrStyleManager) addDoc.getEditor();

        DocumentModel curDoc = context.getDocument();

        // Each of the four settings is written with its own new attribute set and
        // setDocumentAttributes call, so a setting that already matches adds no attribute.
        if (isOwnFormatting) {
            CellFormat helpper = curDoc.getEditor();
            int previousVal = helpper.getLayoutMode((CellRef) curDoc);
            int newVal = addHelpper.getLayoutMode((CellRef) addDoc);
            if (previousVal != newVal) {
                AttributeSet2 as = new AttributeSet2();
                helpper.setLayoutMode(as, newVal);
                curDoc.setDocumentAttributes(as, false);
            }

            boolean previousValue = helpper.isVertical((CellRef) curDoc);
            boolean newValue = addHelpper.isVertical((CellRef) addDoc);
            if (previousValue != newValue) {
                AttributeSet2 as_1 = new AttributeSet2();
                helpper.setVertical(as_1, newValue);
                curDoc.setDocumentAttributes(as_1, false);
            }

            previousValue = helpper.isTextWrapped((CellRef) curDoc);
            newValue = addHelpper.isTextWrapped((CellRef) addDoc);
            if (previousValue != newValue) {
                AttributeSet2 as_2 = new AttributeSet2();
                helpper.setTextWrapped(as_2, newValue);
                curDoc.setDocumentAttributes(as_2, false);
            }

            previousValue = helpper.isReversed((CellRef) curDoc);
            newValue = addHelpper.isReversed((CellRef) addDoc);
            if (previousValue != newValue) {
                AttributeSet2 as3 = new AttributeSet2();
                helpper.setReversed(as3, newValue);
                curDoc.setDocumentAttributes(as3, false);
            }
        }

        if (addHelpper.getSectionFlag((CellRef) addDoc) != 0) {
            AttributeSet2 tmpAS = new AttributeSet2();
            addHelpper.setSectionFlag(tmpAS, 0);
            addDoc.setDocumentAttributes(tmpAS, false);
        }

        if (insertFlag == 2)
            RevisionTracker.setTrackingFor(addDoc, true);
        else if (insertFlag == 3)
            RevisionTracker.setTrackingFor(addDoc, false);

        IShapeMediator mediator = (IShapeMediator) addDoc.getShapeMediator(
                doc.getBinder(), 2);
        JalsaLioLayout2.updateAllJalsaLioCans(addDoc.getShapes(), mediator);

        AttributeSet2 tmpAS = new AttributeSet2();
        addHelpper.setItalic(tmpAS, false);
        addDoc.applyAttributes(0, addDoc.getAreaEnd(0), tmpAS);

        ClipItem clipItem = doc.getBinder().getClipFactory().createClipItem(doc.getBinder());
        long curPos = addDoc.getAreaEnd(0);
        RowSpanElement cellEle = null;
        long currentPos = context.getCaretPosition();
        long currentPosReal = context.getRealCaretOffset();
        long directPos = DocumentViewUtils.getEndPosition(
                curDoc, currentPos);

        int index = curDoc.indexOfCell(currentPos);
        if (index >= 0) {
            cellEle = (RowSpanElement) curDoc.getCell(index);
        }

        boolean formatFlag = context.getEditState().hasFormatFlag();
        boolean singleLayer = isSingleLayer(curDoc);
        boolean pasting = (formatFlag && (currentPosReal == directPos || currentPosReal == directPos - 1));
        CellFormat helpper = curDoc.getEditor();
        boolean bMoveCell = false;
        // The dash-pattern mismatch handling is the same as in placeDocument, including the
        // one-element growth of curPos.
        if(formatFlag&&helpper.getPatternKind(helpper.getDashPattern(cellEle)) != addHelpper.getPatternKind(addHelpper.getDashPattern(addDoc.getElementAt(curPos - 1)))) {
            if(!singleLayer && !pasting) {
                addDoc.insertElement(curPos - 1, new AttributeSet2(), 3, 1);
                curPos++;
            } else
                bMoveCell = true;
        }
        addDoc.copyToClip(0, curPos, clipItem);

        // Unlike placeDocument, the resolved set is applied without removing attributes -65 and
        // 61.
        if (singleLayer) {
            int value = AttrTable.resolveAttribute(addDoc.getAttrTable(), curDoc.getAttrTable(), 268435467,
                            addDoc.getAttrIndex(), addDoc.getOwner().getId());

            AttributeSet2 tmpAttr = new AttributeSet2(curDoc.getAttrTable().getAttrs(
                    268435467, value));
            curDoc.setAllAttributes(tmpAttr);
        }

        boolean tracking = contentFlag == 1;
        boolean lock = ((WpDocument)curDoc).isLocked();
        try {
            if (tracking)
                ((WpDocument)curDoc).setLocked(true);
            if (contentFlag == 2) {
                ClipHelper.instance.pasteAsData(context, clipItem, null);
            } else {
                if (bMoveCell)
                    ((EditorBridge)context.getEditState()).setFormatFlag(false);
                IShapeMediator sm = context.getShapeMediator();

                if (sm != null) {
                    ISolidObject[] objs = sm.getSelectedObjects();
                    ISolidObject obj = null;
                    if (objs != null && objs.length > 0) {
                        obj = objs[0];
                        if (obj.getDataByPointer() instanceof ChartObject) {
                            ChartUtils.openChartEditor(sm, context.getMainControl());
                        }
                    }
                }

                if (context.getEditState().hasPasteFlag()) {
                    ClipHelper.instance.pasteWithMode(2, context, clipItem, null);
                } else {
                    ClipHelper.instance.paste(context, clipItem, null);
                }
                if (bMoveCell)
                    ((EditorBridge)context.getEditState()).setFormatFlag(formatFlag);
            }
        } finally {
            if (tracking) {
                ((WpDocument)curDoc).setLocked(lock);
            }

            // This runs in finally, so a contentFlag 0 call clears object placement even if the
            // paste throws.
            if (contentFlag == 0)
                ((EditorBridge) context.getEditState()).setObjectPlacement(false);
        }
        context.refresh();
        return true;
    }

    /**
     * A main area ending at offset 1 counts as single-layer; any other end offset, including 0,
     * does not.
     */
    private boolean isSingleLayer(DocumentModel m) {
        long offset = m.getAreaEnd(0);
        if (offset == 1) {
            return true;
        }
        return false;
    }

    /**
     * Opens a TextInputDialog with the path and base name, and inserts the dialog's text at the
     * selection only when its result is 0; any other result inserts nothing. Empty text is
     * replaced by one newline, so an accepted dialog always inserts something.
     */
    private void showTextDialog(TextEditor c, String fileName, String path) {
        TextInputDialog d;
        AppContext2 aco = c.getMainControl();
        d = new TextInputDialog(aco, aco.getFrame(), path, fileName, true);
        d.setOption(0, false);
        d.show();
        if (d.getResult() != 0) {
            return;
        }
        String text = d.getText();
        if (text.length() == 0)
            text = String.valueOf('\n');
        SelectionUtil.insertText(text, c);
    }

    /**
     * Inserts the file at sourcePath into context and reports success. An address starting with
     * HTTP: or FTP:, in any letter case, is first copied to AppState.tempDir under its file name;
     * if the copy reports failure, the original path is kept and the isFile check decides.
     * Converted formats go to placeDocument under the lower-cased base name, type 2 places the
     * sheet named by options, and everything else is read as text.
     */
    private boolean loadFileByPath(TextEditor context, String sourcePath, String options, int insertFlag, int contentFlag) {
        Document2 doc = null;
            File file = new File(sourcePath);
            if (sourcePath.toUpperCase().startsWith("HTTP:")
                    || sourcePath.toUpperCase().startsWith("FTP:")) {

                String path = AppState.tempDir + File.separator
                            + file.getName();
                try {
                    if (DocumentFileKit.copyUrlToFile(sourcePath, path)) {

                        sourcePath = path;
                        file = new File(path);
                    }
                } catch (Exception ex) {
                    return false;
                }

            }

            // Directories and missing paths return false before any format detection.
            if (!file.isFile()) {
                return false;
            }

            int iType = DocumentFileKit.detectFileFormat(file);
            if (iType == 1
                    || iType == 7
                    || iType == 28
                    || iType == 8
                    || iType == 31
                    || iType == 13) {
                try {
                    String basename = file.getName().toLowerCase();
                    // Type 1 converts with mode 4 here, whereas insertFileContent uses mode 1 for
                    // the same type.
                    if (iType == 1) {
                        DesktopState.setEnabled(false);
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                file,
                                4,
                                2,
                                false);
                        DesktopState.setEnabled(true);
                    } else if (iType == 7) {
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                file,
                                7,
                                2,
                                false);
                    } else if (iType == 31) {
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                file,
                                31,
                                2,
                                false);
                    } else if (iType == 13) {
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                file,
                                13,
                                2,
                                false);
                    } else if (iType == 8) {
                        doc = AppState.loadDocument(context.getMainControl(), file.getPath(), false);
                    } else {
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                file,
                                28,
                                2,
                                false);
                    }

                    if (doc == null) {
                        return false;
                    }

                    // Applies the same extension cut as insertFileContent: only a dot after the
                    // first character ends the base name.
                    int index = basename.lastIndexOf(".");
                    basename = basename.substring(0, index > 0 ? index : basename.length());

                    placeDocument(context, doc, basename, insertFlag, contentFlag);

                } catch (Exception ex) {
                    return false;
                }
            } else if (iType == 2) {
                doc = AppState.loadDocument(context.getMainControl(), sourcePath, false);
                if (doc == null) {
                    return false;
                }

                // Without options, the sheet table is scanned in order for the first row whose
                // int[] in column 0 has 1 at index 1, and that row's String in column 2 becomes
                // the name. If no row matches, options keeps its null or empty value.
                if (options == null || options.length() == 0) {
                    // pick the first visible sheet
                    Object[][] datas = doc.getSheetTable();
                    int size = datas.length;
                    for (int i = 0; i < size; i++) {
                        Object[] objects = datas[i];
                        int[] filed = (int[]) objects[0];
                        if (filed[1] == 1) {
                            options = (String) objects[2];
                            break;
                        }
                    }
                }

                placeDocument(context, doc, options, insertFlag, contentFlag);

            } else {
                String s = DocumentFileKit.canonicalPathOf(file);

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(s);
                } catch (FileNotFoundException e) {
                    ErrorLog.log("WP235033", e);
                    return false;
                }
                InputStreamReader isr = null;
                try {
                    // The text is decoded with the JVM's file.encoding property, not with a
                    // charset taken from the file itself.
                    isr = new InputStreamReader(fis, System.getProperties()
                            .getProperty("file.encoding"));
                } catch (UnsupportedEncodingException e) {
                    ErrorLog.log("WP235033", e);
                    return false;
                }
                BufferedReader br = new BufferedReader(isr);
                StringBuffer sb = new StringBuffer();
                try {
                    // readLine drops each line terminator and one '\n' is appended per line, so
                    // "a\r\nb" becomes "a\nb\n" and a file without a final newline gains one.
                    String line = br.readLine();
                    while (line != null) {
                        sb.append(line);
                        sb.append('\n');
                        line = br.readLine();
                    }
                    br.close();
                } catch (Exception ex) {
                    return false;
                }

                // An empty file still inserts a single newline.
                if (sb.length() == 0) {
                    sb.append('\n');
                }
                SelectionUtil.insertText(sb.toString(), context);
            }

            // Closes the loaded document and has the document manager release documents; the text
            // branch leaves doc null and skips this step.
            if (doc != null) {
                doc.close();
                doc = null;
                context.getMainControl().getDocumentManager().releaseDocuments();
            }
        return true;
    }

    /**
     * Follows the same flow as loadFileByPath, except that converted formats go to
     * placeDocumentWithOptions with isOwnFormatting. Type 2 sheets still use placeDocument, so
     * isOwnFormatting has no effect on them.
     */
    private boolean loadFileByPathWithOptions(TextEditor context,  String sourcePath, String options, int insertFlag, int contentFlag,  boolean isOwnFormatting) {
        Document2 doc = null;
            File file = new File(sourcePath);
            if (sourcePath.toUpperCase().startsWith("HTTP:")
                    || sourcePath.toUpperCase().startsWith("FTP:")) {

                String path = AppState.tempDir + File.separator
                            + file.getName();
                try {
                    if (DocumentFileKit.copyUrlToFile(sourcePath, path)) {

                        sourcePath = path;
                        file = new File(path);
                    }
                } catch (Exception ex) {
                    return false;
                }

            }

            if (!file.isFile()) {
                return false;
            }

            int iType = DocumentFileKit.detectFileFormat(file);
            if (iType == 1
                    || iType == 7
                    || iType == 28
                    || iType == 8
                    || iType == 31
                    || iType == 13) {
                try {
                    String basename = file.getName().toLowerCase();
                    // Type 1 uses conversion mode 4, as in loadFileByPath.
                    if (iType == 1) {
                        DesktopState.setEnabled(false);
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                file,
                                4,
                                2,
                                false);
                        DesktopState.setEnabled(true);
                    } else if (iType == 7) {
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                file,
                                7,
                                2,
                                false);
                    } else if (iType == 31) {
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                file,
                                31,
                                2,
                                false);
                    } else if (iType == 13) {
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                file,
                                13,
                                2,
                                false);
                    } else if (iType == 8) {
                        doc = AppState.loadDocument(context.getMainControl(), file.getPath(), false);
                    } else {
                        doc = DocumentConverter.loadDocument(
                                context.getMainControl(),
                                file,
                                28,
                                2,
                                false);
                    }

                    if (doc == null) {
                        return false;
                    }

                    int index = basename.lastIndexOf(".");
                    basename = basename.substring(0, index > 0 ? index : basename.length());

                    placeDocumentWithOptions(context, doc, basename, insertFlag, contentFlag, isOwnFormatting);

                } catch (Exception ex) {
                    return false;
                }
            } else if (iType == 2) {
                doc = AppState.loadDocument(context.getMainControl(), sourcePath, false);
                if (doc == null) {
                    return false;
                }

                // Sheet selection matches loadFileByPath: the first sheet-table row flagged 1 at
                // index 1 of its int[] supplies the name.
                if (options == null || options.length() == 0) {
                    // pick the first visible sheet
                    Object[][] datas = doc.getSheetTable();
                    int size = datas.length;
                    for (int i = 0; i < size; i++) {
                        Object[] objects = datas[i];
                        int[] filed = (int[]) objects[0];
                        if (filed[1] == 1) {
                            options = (String) objects[2];
                            break;
                        }
                    }
                }

                placeDocument(context, doc, options, insertFlag, contentFlag);

            } else {
                String s = DocumentFileKit.canonicalPathOf(file);

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(s);
                } catch (FileNotFoundException e) {
                    ErrorLog.log("WP235033", e);
                    return false;
                }
                InputStreamReader isr = null;
                try {
                    isr = new InputStreamReader(fis, System.getProperties()
                            .getProperty("file.encoding"));
                } catch (UnsupportedEncodingException e) {
                    ErrorLog.log("WP235033", e);
                    return false;
                }
                BufferedReader br = new BufferedReader(isr);
                StringBuffer sb = new StringBuffer();
                try {
                    // Lines are rejoined with '\n' exactly as in loadFileByPath, including the
                    // trailing newline and the single newline for an empty file.
                    String line = br.readLine();
                    while (line != null) {
                        sb.append(line);
                        sb.append('\n');
                        line = br.readLine();
                    }
                    br.close();
                } catch (Exception ex) {
                    return false;
                }

                if (sb.length() == 0) {
                    sb.append('\n');
                }
                SelectionUtil.insertText(sb.toString(), context);
            }

            // Cleanup mirrors loadFileByPath and runs only when a document was loaded.
            if (doc != null) {
                doc.close();
                doc = null;
                context.getMainControl().getDocumentManager().releaseDocuments();
            }
        return true;
    }

}
