/*
 * Routes document menu commands to editor actions and dialogs, then applies what those dialogs
 * send back. perform takes a numeric command id plus type and param values, and either calls a
 * method of this class or forwards straight to the active editor's ActionHandler; an unknown id
 * returns false so another handler can try. Dialogs opened here get this object as their callback
 * and report back through execute, which branches on a dialog type and a phase state. Each entry
 * point looks up the active editor again through EditorHelper.getActiveEditor(mainControl) rather
 * than caching it. Signature checks share a failed-attempt counter kept on the owning Document2,
 * which showSignDialog resets.
 */
package app.ui.menu2;

import game.commonkit.InsertQueue;
import emo.commonkit.spell.thesaurus.ThesaurusDialog;
import emo.commonkit.spell.thesaurus.ThesaurusKit;
import emo.doors.DoorsConfig;
import emo.doors.Document2;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPopupMenu;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.file.io.newbook.NewDialog;
import emo.file.print.PrintController;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionInfo;
import emo.system.CallbackHandler;
import emo.system.MessageBox;

import app.text.core.edit.ActionHandler;
import app.doc.api.control.DocumentController;
import app.geom.render.Bounds;
import app.core.text.model.DocumentBase;
import app.doc.model.DocumentModel;
import app.core.text.model.DocumentView;
import app.doc.model.TextRun;
import app.datasource.dialog2.DataSourceDialog;
import app.datasource.dialog2.ImportSource;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.doc.attrs.view.TextView;
import app.doc.base.BorderUtil;
import g.a2.b.text.TextStyleData;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.edit.ShapeController;
import app.shape.draw.ShapeUtil;
import app.office.edit.Edits;
import app.dalsavia.AppState;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.props.CellAddress;
import app.settings.DocumentSettings;
import app.ui.strings.DigitalSignatureStrings;
import app.security.sign.SignatureInfo;
import app.security.sign.SignatureUtil;
import app.shape.menu.ChatMenuActions;
import app.shape.menu.FileDialogs;
import app.options.proofing.OptionDialog;
import app.sheet.edit5.AttrApplier;
import app.command2.UndoManager2;
import app.slide.view.SlideEditorPanel;
import app.autofill.EditorDialog;
import app.revision.AcceptRejectRevisionDialog;
import app.tools.sign.CertificateDialog;
import app.tools.sign.SignDialog;
import app.tools.sign.SignatureInfoDialog;
import app.tools.view.ViewSettings;
import app.tools.view.ViewSettingsDialog;
import app.ui.dialog.docsetup.DocumentOPSetupDialog;
import app.ui.dialog.list.ItemListDialog;
import app.mail.dialog.EnvelopeDialog;
import app.mail.dialog.MergeDialog;
import app.mail.dialog.MergeRangeDialog;
import app.mail.dialog.MergeSourceDialog;
import app.ui.dialog.mode.ModeSwitchDialog;
import g.a9.d.dialog.PasswordDialog;
import app.ui.dialog.stat.WordCountDialog;
import app.ui.dialog.style.TextTypeDialog;
import app.ui.dialog.summary.AutoSummaryDialog;
import app.ui.dialog.zoom.ZoomHelper;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.editor.input.FormatController;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.text.layout3.LayoutUtils;
import app.mail.MailMergeController;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.barcode.ShapeEditor;
import app.ui.model.summary.SummaryOperator;
import app.ui.model.text.TextAttributeOperator;
import app.comment.RevisionPanel;
import app.comment.share.ProtectionPanel;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.quaverio.WordCounter;
import app.ui.util.format.FormatUtil;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * mainControl, dispatchCallback and the other unqualified members come from ChatMenuActions;
 * execute and perform are the DocumentController entry points that tie the menu and the dialogs
 * together.
 */
public class DocumentMenuHandler extends ChatMenuActions implements DocumentController {

    /**
     * Used for command 162; the work is done entirely by the active editor's ActionHandler.
     */
    public void runPrimaryAction() {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        ActionHandler ctrl = e.getActionHandler();
        ctrl.performPrimaryAction(e);
    }

    /**
     * Opens the thesaurus for the active editor; when the kit has no session, no dialog is created
     * and freeThesaurus is never reached.
     */
    public void showThesaurus() {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        ThesaurusKit thesaurus = new ThesaurusKit();
        if (null == thesaurus.getSession()) return;
        ThesaurusDialog dialog = new ThesaurusDialog(thesaurus, mainControl.getFrame(), true, e);
        // Runs once the dialog constructor has returned, so the kit stays allocated for as long as
        // that construction lasts.
        thesaurus.freeThesaurus();
    }

    /**
     * Opens TextTypeDialog for the selection, first widening an empty selection to the word or
     * content control at the caret; the dialog reports back through execute with type 25.
     */
    public void showSelectionDialog() {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        EditorHelper.resetEditorStatue(e);
        DocumentModel doc = e.getDocument();
        long start = e.getSelectionStart();
        long end = e.getSelectionEnd();
        // Keeps the original caret position, because start is moved below and the rule-based word
        // lookup still needs where the caret first was.
        long tmp = start;
        if (start == end) {
            TextRun run = doc.getLeafElement(start);
            long runStart = run.getStart(doc);
            long runEnd = run.getEnd(doc);
            // Skips widening only when the caret sits on a run one character long, e.g. run
            // [10,11) with caret 10; for run [10,15) with caret 14 the next line steps start back
            // to 13 before the character is examined.
            if (start != runEnd - 1 || runEnd - runStart != 1) {
                if (start == runEnd - 1 && runEnd - runStart > 1) --start;
                char cc = doc.getCharAt(start);
                boolean isSdtElem = false;
                // a content control marker selects the whole control
                if (cc == '\u0014') {
                    // The form store may be absent, and indexOf below zero means no control at
                    // this position; in both cases the word logic below runs instead.
                    SdtController sdtc = ContentControls.getFormStore(doc);
                    if (null != sdtc) {
                        int pos = sdtc.indexOf(start);
                        if (pos >= 0) {
                            ShapeElement sc = sdtc.getControl(pos);
                            // The control's getSizeAttr and getPosAttr values become the
                            // selection's start and end, and both are pushed into the caret right
                            // away.
                            start = sc.getSizeAttr(doc);
                            e.getCaret().setStart(start);
                            end = sc.getPosAttr(doc);
                            e.getCaret().setEnd(end);
                            isSdtElem = true;
                        }
                    }
                }
                if (!isSdtElem) {
                    // 获得所选词语起始或结束位置
                    long selStart = -1, selEnd = -1;
                    // The caret is already at a word start when it is at the run start or just
                    // after a space; otherwise findWordStart searches, and -1 from either lookup
                    // means no boundary was found.
                    if (start == runStart) {
                        selStart = runStart;
                    } else if (start > runStart && doc.getCharAt(start - 1) == ' ') {
                        selStart = start;
                    }
                    if (selStart == -1) selStart = SelectionUtil.findWordStart(e, start);
                    selEnd = SelectionUtil.findWordEnd(e, start);
                    // With neither boundary found the selection collapses to the run start, which
                    // the blank check below then rejects.
                    if (selStart == -1 && selEnd == -1) {
                        // 定位到光标当前位置
                        start = runStart;
                        end = runStart;
                    } else {
                        if (selStart != -1) {
                            start = selStart;
                        }
                        if (selEnd != -1) {
                            end = selEnd;
                        }
                    }

                    // Returns a two-element array {start, end}; the rule may move either bound,
                    // using tmp as the original caret position.
                    long[] sel = SelectionUtil.getWordBoundsByRule(mainControl, doc, start, end, tmp);
                    if (start != sel[0] || end != sel[1]) {
                        start = sel[0];
                        end = sel[1];
                    }

                    e.getCaret().setStart(start);
                    e.getCaret().setEnd(end);
                    // Reads the bounds back from the editor so the checks below use what the caret
                    // actually holds, not the local values.
                    start = e.getSelectionStart();
                    end = e.getSelectionEnd();
                }
            }
        }
        // An empty or whitespace-only selection (end equal to start gives an empty string) shows
        // message w10340 and stops before any style lookup.
        if (doc.getString(start, end - start).trim().isEmpty()) {
            MessageBox.show("w10340");
            return;
        }

        // Handler 7 of the document is used as a TextAttributeOperator; its style data lists
        // ranges as int arrays.
        TextAttributeOperator tao = (TextAttributeOperator) doc.getHandler(7);
        TextStyleData tsdCurrent = tao.getStyleData(start, end);
        ArrayList pts = tsdCurrent.getRanges();
        // A null range list counts as zero ranges, which ends in the same w10340 message as a
        // blank selection.
        int ptsLen = (null != pts) ? pts.size() : 0;
        boolean hasContents = false;
        if (ptsLen > 0) {
            for (int i = 0; i < ptsLen; i++) {
                int[] thisPts = (int[]) pts.get(i);
                // Content is present when any range has a positive element at index 2, e.g.
                // {0,5,0} then {5,9,3} sets the flag on the second entry.
                if (thisPts[2] > 0) {
                    hasContents = true;
                    break;
                }
            }
        }
        if (!hasContents) {
            MessageBox.show("w10340");
            return;
        }

        new TextTypeDialog(mainControl.getFrame(), true, tsdCurrent, this);
    }

    /**
     * Shared helper for the two numbered actions that command 284 switches between.
     */
    private void runDocumentAction(int actionID) {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        ActionHandler ctrl = e.getActionHandler();
        ctrl.performDocumentAction(e, actionID);
    }

    public void runDocumentAction21() {
        runDocumentAction(21);
    }

    public void runDocumentAction20() {
        runDocumentAction(20);
    }

    /**
     * Opens AutoSummaryDialog, which reports back through execute with type 24; handler 10
     * supplies the summary operator.
     */
    public void showParagraphOptions() {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        EditorHelper.resetEditorStatue(e);
        DocumentModel doc = e.getDocument();
        SummaryOperator pOperator = (SummaryOperator) doc.getHandler(10);
        if (!SummaryOperator.canSummarize(doc)) {
            MessageBox.show("w10647");
            return;
        }

        // When a summary already exists, any answer other than 0 to w20564 cancels.
        if (SummaryOperator.hasSummary(doc) && 0 != MessageBox.show("w20564")) {
            return;
        }

        // Dialog parameters by index: 0 holds the constant 1, 1 the current percent, 2 the summary
        // for 10, 3 the allowed {min, max} percent pair.
        Vector v = new Vector();
        v.add(0, new Integer(1));
        v.add(1, new Integer(pOperator.getPercent()));
        v.add(2, pOperator.getSummary(10));
        v.add(3, new int[]{SummaryOperator.MIN_PERCENT, SummaryOperator.MAX_PERCENT});

        AutoSummaryDialog p = new AutoSummaryDialog(mainControl.getFrame(), true, v, this, 0);

        // Clears the operator's state after the dialog constructor returns.
        pOperator.clear();
    }

    /**
     * Counts words first and hands the result to WordCountDialog; that dialog asks for recounts
     * through execute type 21 with states 5 and 6.
     */
    public void showSectionDialog() {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        EditorHelper.resetEditorStatue(e);
        WordCounter statistic = WordCounter.count(e);
        new WordCountDialog(mainControl.getFrame(), true, statistic, this);
    }

    public void showOptionsDialog() {
        new EditorDialog(mainControl, mainControl.getFrame(), true);
    }

    /**
     * Task panel 272 is shown when absent and hidden when present, so each call flips it.
     */
    public void toggleTaskPane() {
        EditorHelper.resetEditorStatue(EditorHelper.getActiveEditor(mainControl));
        mainControl.navPanel.showLeft(272, !mainControl.navPanel.hasPanel(272));
    }

    /**
     * An open ProtectionPanel in slot 272 is only refreshed; otherwise showInsertDialog runs first
     * and the panel is toggled afterwards. The null check on mainControl covers only the lookup.
     */
    public void showOrToggleTaskPane(int type) {
        ITaskPanel protectionPanel = mainControl == null ? null : mainControl.navPanel.getTaskPanel(272);
        if (protectionPanel != null && protectionPanel instanceof ProtectionPanel) {
            ((ProtectionPanel) protectionPanel).refresh();
        } else {
            showInsertDialog(type);
            mainControl.navPanel.showLeft(272, !mainControl.navPanel.hasPanel(272));
        }
    }

    /**
     * Does nothing unless the document has a protection count or is protected. It then either
     * applies protection settings directly or opens PasswordDialog with the current values.
     */
    public void showInsertDialog(int type) {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        EditorHelper.resetEditorStatue(e);
        if (EditorHelper.getProtectionCount(e.getDocument()) == 0 && !EditorHelper.isProtected(e.getDocument())) return;
        String ip = mainControl.getOptions().getLocalAddress(mainControl, null);

        DocumentModel doc = e.getDocument();
        String pwd = BorderUtil.getPassword(doc);
        CellFormat attr = doc.getEditor();
        int selectNum = (attr.getProtectionType((DocumentBase) doc));
        int sheetNum = (attr.getProtectionLevel((DocumentBase) doc));
        String srcStr = (attr.getSourceString((DocumentBase) doc));
        String dstStr = (attr.getTargetString((DocumentBase) doc));
        // With no protection type, no password and a missing source or target string, execute type
        // 33 is called directly with {true}, skipping the dialog.
        if (selectNum == 0 && (pwd == null || "".equals(pwd)) && (srcStr == null || dstStr == null)) {
            Vector v = new Vector(2);
            v.add(Boolean.valueOf(true));
            execute(v, 33, 0);
        } else {
            // PasswordDialog parameters by index: 0 password, 1 local address, 2 protection type,
            // 3 protection level, 4 source string, 5 target string; the Vector grows past its
            // initial capacity of 2 as these are added.
            Vector v = new Vector(2);
            v.add(0, pwd);
            v.add(1, ip);
            v.add(2, Integer.valueOf(selectNum));
            v.add(3, Integer.valueOf(sheetNum));
            v.add(4, srcStr);
            v.add(5, dstStr);
            PasswordDialog pwdDialog = new PasswordDialog(mainControl.getFrame(), true, v, this, type);
        }

    }

    /**
     * Command 173 is routed here and has no effect.
     */
    public void doNothing() {
    }

    /**
     * Opens AcceptRejectRevisionDialog in dialog style 1 with this object as its callback.
     */
    public void showPageSetup() {
        int dialogStyle = 1;
        AcceptRejectRevisionDialog setup = new AcceptRejectRevisionDialog(mainControl.getFrame(), true, dialogStyle, this);
    }

    /**
     * This method and the five that follow each show only message c10299.
     */
    public void showMacroUnavailable() {
        MessageBox.show("c10299");
    }

    public void showScriptUnavailable() {
        MessageBox.show("c10299");
    }

    public void showAddinUnavailable() {
        MessageBox.show("c10299");
    }

    public void showPluginUnavailable() {
        MessageBox.show("c10299");
    }

    public void showWebUnavailable() {
        MessageBox.show("c10299");
    }

    public void showCloudUnavailable() {
        MessageBox.show("c10299");
    }

    /**
     * Documents that are not embedded (embed index -1) and have linked data with at least one
     * record get MergeSourceDialog; every other case goes straight to data-source picking (mode
     * 1).
     */
    public void handleSignatureRequest() {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        if (mainControl.getEmbedIndex() == -1) {
            Document2 doc = mainControl.getDocumentManager().getCurrent();
            if (doc.getLinkedData() == null || doc.getLinkedData().getRecordCount() <= 0) {
                this.processSignatureTask(e, 1);
                return;
            }
            new MergeSourceDialog(mainControl.getFrame(), true, this);
        } else {
            this.processSignatureTask(e, 1);
        }
    }

    /**
     * Mode 0 reuses the merge sources already in the document and opens MergeRangeDialog; mode 1
     * asks for a new data source and merges; any other mode does nothing.
     */
    public void processSignatureTask(TextEditor e, int type) {
        EditorHelper.resetEditorStatue(e);
        DocumentModel doc = e.getDocument();
        MailMergeController mailMergeController = (MailMergeController) doc.getHandler(8);
        if (type == 0) {
            Document2 doc2 = mainControl.getDocumentManager().getCurrent();
            // Element 0 is the CellAddress of the current source and is null when the document
            // names none.
            List parameters = FormatUtil.getMergeSources(e);
            CellAddress paramsGroup = (CellAddress) parameters.get(0);
            boolean unzip = true;
            if (paramsGroup == null) {
                Document2[] dbs = mainControl.getDocumentManager().getAll();
                // With no named source and exactly one open document that has linked data, its
                // windows are checked. noAction holds when there are none or any of them is busy.
                if (dbs.length == 1 && dbs[0].getLinkedData() != null) {
                    ActionInfo[] actions = mainControl.getWindowManager().findDocWindows(mainControl.getDocumentManager().getCurrent(), 0, null);
                    boolean noAction = actions == null || actions.length == 0;
                    if (!noAction) {
                        for (ActionInfo action : actions) {
                            if (action.busy) {
                                noAction = true;
                                break;
                            }
                        }
                    }
                    if (noAction) {
                        // Answer 0 shows the linked data's view and then shows the previously
                        // active view again, so the user ends where they started; any other answer
                        // sets unzip false and skips the range dialog.
                        if (0 == MessageBox.show("w21261")) {
                            CallbackHandler handler = mainControl.getActiveView();
                            mainControl.getFileManager().showView(doc2, doc2.getLinkedData().getView());
                            mainControl.getFileManager().showView(doc2, handler);
                        } else {
                            unzip = false;
                        }
                    }
                }
            }

            if (paramsGroup != null) {
                // The source is opened only when no binder is loaded for its path, and the binder
                // is then looked up again so a freshly opened one is found.
                if (null == mainControl.getDocumentManager().findBinder(paramsGroup.getPath())) {
                    MailMergeController.openSource(mainControl, paramsGroup);
                }
                Document2 doc3 = null;
                doc3 = mainControl.getDocumentManager().findBinder(paramsGroup.getPath());
                if (doc3 != null && doc3.getLinkedData() != null && null != MailMergeController.findSource(mainControl, paramsGroup)) {
                    ActionInfo[] movie = mainControl.getWindowManager().findDocWindows(doc3, 0, null);
                    boolean noAction = movie == null || movie.length == 0;
                    if (!noAction) {
                        for (ActionInfo info : movie) {
                            if (info.busy) {
                                noAction = true;
                                break;
                            }
                        }
                    }
                    // Same window check as above for the source binder; here a declining answer to
                    // w20362 still lets the range dialog open.
                    if (noAction) {
                        if (0 == MessageBox.show("w20362")) {
                            CallbackHandler handler = mainControl.getActiveView();
                            mainControl.getFileManager().showView(doc3, doc3.getLinkedData().getView());
                            // Restores the current document's view with the handler that was
                            // active before the switch.
                            mainControl.getFileManager().showView(doc2, handler);
                        }
                    }
                }
            }
            if (unzip) {
                EditorHelper.resetEditorStatue(e);
                new MergeRangeDialog(mainControl, mainControl.getFrame(), parameters, true, this);
            }
        } else if (type == 1) {
            // The result list holds a kind flag at index 0: 0 means index 1 is an ImportSource,
            // any other value means a File. A null list means nothing was picked.
            List document = DataSourceDialog.pickDataSource(e, mainControl);
            File doc4 = null;
            ImportSource control = null;
            if (document != null) {
                if (((Integer) document.get(0)).intValue() == 0) {
                    control = (ImportSource) document.get(1);
                } else {
                    doc4 = (File) document.get(1);
                }
            }
            if (doc4 == null && control == null) {
                return;
            }
            // Preparation must succeed, and then source types 0 and 1 need records while type 2
            // needs a database; other types go on with no further check.
            if (!mailMergeController.prepareSource(document, this)) {
                return;
            }
            if (mailMergeController.getSourceType() == 0 || mailMergeController.getSourceType() == 1) {
                if (mailMergeController.getRecords() == null) {
                    return;
                }
            } else if (mailMergeController.getSourceType() == 2) {
                if (mailMergeController.getDatabase() == null) {
                    return;
                }
            }
            applySignatureFile(e, mailMergeController, doc4);
        }
    }

    /**
     * Merges the data into the document, selecting every record when none were chosen. For 3 data
     * rows the selection becomes {true,true,true} and is stored back on the controller; with null
     * or empty data it stays null and is passed on as is.
     */
    private void applySignatureFile(TextEditor e, MailMergeController mailMergeController, File doc4) {
        boolean[] selected = mailMergeController.getSelectedRecords();
        if (selected == null) {
            String[][] data = mailMergeController.getData();
            if (data != null && data.length > 0) {
                selected = new boolean[data.length];
                for (int i = 0; i < selected.length; ++i) {
                    selected[i] = true;
                }
                mailMergeController.setSelectedRecords(selected);
            }
        }
        // Merge parameters are {file, selection}; the file is null when the source came in as an
        // ImportSource.
        List<Object> parameters = new ArrayList();
        parameters.add(doc4);
        parameters.add(selected);
        ActionHandler ctrl = e.getActionHandler();
        ctrl.mergeToDocument(e, parameters);
    }

    /**
     * Shows or hides toolbar 26; command 179 passes param non-zero for visible.
     */
    void setPanelVisible(boolean visible) {
        mainControl.toolBars.setVisible(26, visible);
    }

    /**
     * Copies every configured item into the dialog; the parameter vector is {items, 0}.
     */
    public void showItemList() {
        int listCount = mainControl.getOptions().getItemCount();
        Vector v = new Vector(6);
        for (int i = 0; i < listCount; i++) {
            v.add(i, mainControl.getOptions().getItem(i));
        }
        Vector vectorParam = new Vector();
        vectorParam.add(0, v);
        vectorParam.add(1, Integer.valueOf(0));
        new ItemListDialog(mainControl, mainControl.getFrame(), true, vectorParam, this);
    }

    public void showEnvelopeDialog() {
        // The template lookup uses document kind 2 and subtype 1; when it is missing, OS value 1
        // gets message w11548 and any other OS w10607.
        if (!DoorsConfig.fileExistsForType(2, 1, "\u4fe1\u5c01")) {
            if (1 == UIConstants.OS) {
                MessageBox.show("w11548");
            } else {
                MessageBox.show("w10607");
            }
        } else {
            // Opens NewDialog on the named template group for the current document.
            new NewDialog(mainControl, mainControl.getFrame(), true, "\u4fe1\u51fd\u6a21\u677f", mainControl.getDocumentManager().getCurrent(), true);
        }

    }

    /**
     * This method and the three that follow each show only message c10299.
     */
    public void showTemplateUnavailable() {
        MessageBox.show("c10299");
    }

    public void showMailUnavailable() {
        MessageBox.show("c10299");
    }

    public void showFormUnavailable() {
        MessageBox.show("c10299");
    }

    public void showExtraUnavailable() {
        MessageBox.show("c10299");
    }

    /**
     * Starts an edit on the active editor and opens OptionDialog at page -1; showOptionDialog does
     * the same with page 0.
     */
    public void showMailMergeDialog() {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        EditorHelper.resetEditorStatue(e);
        e.beginEdit();
        new OptionDialog(mainControl, mainControl.getFrame(), true, mainControl.optionModel, this, -1);
    }

    /**
     * Converts the current document to document type 2 and copies attributes from the text
     * document onto the current slide. Each step bails out quietly: unsupported type, a null
     * conversion result, or an application type other than 2 afterwards.
     */
    public void syncCurrentView() {
        if (!AppState.supports(mainControl.getWorkspace().documentType, 2)) {
            return;
        }
        DocumentPanel pnl = (DocumentPanel) mainControl.getActiveView();
        // The text document is read before conversion, because afterwards the active view is cast
        // to SlideEditorPanel and no longer yields it.
        DocumentModel doc = pnl.getCurrentEditor().getDocument();
        mainControl.getModeBar().switchMode(2);
        if (mainControl.getFileManager().convert(mainControl.getDocumentManager().getCurrent(), null, 2, 0, false) == null) {
            return;
        }
        if (mainControl.getApplicationType() != 2) {
            return;
        }
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
        AttrApplier.apply(panel.getViewPanel().getCurrentSlide(), doc);
    }

    /**
     * Same conversion as syncCurrentView, but the attribute source may be given; null falls back
     * to the active editor's document, read before conversion.
     */
    public void syncViewWith(DocumentModel src) {
        if (!AppState.supports(mainControl.getWorkspace().documentType, 2)) {
            return;
        }
        if (null == src) {
            DocumentPanel pnl = (DocumentPanel) mainControl.getActiveView();
            DocumentModel doc = pnl.getCurrentEditor().getDocument();
            src = doc;
        }
        mainControl.getModeBar().switchMode(2);
        if (mainControl.getFileManager().convert(mainControl.getDocumentManager().getCurrent(), null, 2, 0, false) == null) {
            return;
        }
        if (mainControl.getApplicationType() != 2) {
            return;
        }
        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
        AttrApplier.apply(panel.getViewPanel().getCurrentSlide(), src);
    }

    /**
     * Callback from the dialogs opened here: type names the dialog, state the phase (0 usually
     * means apply). It returns null except for the summary preview list, the "error" strings of
     * the signature check and the password-change result.
     */
    @Override
    public Object execute(Object obj, int type, int state) {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        if (type == 24) {
            // Commits any pending input-method text before summary work reads or changes the
            // document.
            e.finishComposition();
            DocumentModel doc = e.getDocument();
            SummaryOperator propertyOperator = (SummaryOperator) doc.getHandler(10);
            if (state == 8) {
                // Preview request {mode, percent}: mode 0 replaces slot 0 with the key sentences,
                // any other mode with the summary, and the same list is returned, e.g. {0, 25}
                // becomes {keySentences(25), 25}.
                if (((Integer) ((List) obj).get(0)).intValue() == 0) {
                    ((List) obj).set(0, propertyOperator.getKeySentences((Integer) ((List) obj).get(1)));
                } else {
                    ((List) obj).set(0, propertyOperator.getSummary((Integer) ((List) obj).get(1)));
                }
                return (List) obj;
            } else if (state == 0) {
                // Apply request {target, action, percent}. Target 0 writes a summary, into the
                // document for action 0 or as a new document otherwise, then puts the caret at 0
                // and names the edit. Any other target marks or isolates the summary in place.
                if (((Integer) ((List) obj).get(0)).intValue() == 0) {
                    if (((Integer) ((List) obj).get(1)).intValue() == 0) {
                        e.beginEdit();
                        propertyOperator.insertSummary((Integer) ((List) obj).get(2));
                        e.endEdit();
                        SelectionUtil.selectRange(e, 0L, 0L, false);
                        e.setEditName("\u81ea\u52a8\u7f16\u5199\u6458\u8981");
                    } else {
                        e.beginEdit();
                        propertyOperator.createSummaryDocument((Integer) ((List) obj).get(2));
                        e.endEdit();
                        e.refresh();
                        SelectionUtil.selectRange(e, 0L, 0L, false);
                        e.setEditName("\u81ea\u52a8\u7f16\u5199\u6458\u8981");
                    }
                } else {
                    // A workspace in a view mode other than 0 has its selection cleared before the
                    // summary is marked or isolated.
                    if (mainControl.getWorkspace().viewMode != 0) {
                        mainControl.getWorkspace().setSelection(null);
                    }
                    if (((Integer) ((List) obj).get(1)).intValue() == 0) {
                        e.beginEdit();
                        propertyOperator.highlightSummary((Integer) ((List) obj).get(2));
                        e.endEdit();
                    } else {
                        e.beginEdit();
                        propertyOperator.showSummaryOnly((Integer) ((List) obj).get(2));
                        e.endEdit();
                    }
                }
            }
        } else if (type == 25) {
            // Applies the TextTypeDialog result to the current selection range.
            e.getActionHandler().applyTextTypes(e, e.getSelectionStart(), e.getSelectionEnd(), (TextStyleData) obj);
        } else if (type == 37) {
            // Section setup passes the dialog's state straight through to the handler.
            ActionHandler ctrl = e.getActionHandler();
            ctrl.applySectionSetup(e, obj, state);
        } else if (type == 32) {
            // Types 32 and 33 apply protection only in state 0; showInsertDialog calls type 33
            // itself with {true}.
            if (state == 0) {
                ActionHandler ctrl = e.getActionHandler();
                ctrl.applyProtection(e, obj);
            }
        } else if (type == 33) {
            if (state == 0) {
                ActionHandler ctrl = e.getActionHandler();
                ctrl.applyProtectionSettings(e, obj);
            }
        } else if (type == 56) {
            if (state == 0) {
                e.getActionHandler().applyAutoEdition(e, obj);
            }
        } else if (type == 120) {
            if (state == 0) {
                e.getActionHandler().applyTextRefine(e, obj);
            }
        } else if (type == 121) {
            if (state == 0) {
                e.getActionHandler().applyImageCapture(e, obj);
            }
        } else if (type == 122) {
            if (state == 0) {
                e.getActionHandler().applyDiagnosis(e, obj);
            }
        } else if (type == 123) {
            if (state == 0) {
                e.getActionHandler().applyDocumentOptions(e, obj);
            }
        } else if (type == 128) {
            if (state == 0) {
                // Element 0 is the merge mode handed to processSignatureTask.
                int signMode = (Integer) ((List) obj).get(0);
                this.processSignatureTask(e, signMode);
            }
        } else if (type == 129) {
            if (state == 0) {
                // Element 0 names the source; a failed attach returns null without merging,
                // otherwise the merge uses a File built from that path.
                CellAddress paramsGroup = (CellAddress) ((List) obj).get(0);
                MailMergeController ctrl = (MailMergeController) e.getDocument().getHandler(8);
                if (!ctrl.attachSource(paramsGroup, this)) {
                    return null;
                }
                this.applySignatureFile(e, ctrl, new File(paramsGroup.getPath()));
            }
        } else if (type == 62) {
            if (state == 0) {
                e.getActionHandler().applyPictureSize(e, obj);
            }
        } else if (type == 21) {
            // States 5 and 6 set the document attribute for counting notes to true or false,
            // recount, and push the new count into the WordCountDialog passed as obj; state 0
            // marks the statistics as updated and no longer pending.
            if (state == 5) {
                DocumentModel doc = e.getDocument();
                AttributeSet2 attrSet = new AttributeSet2();
                doc.getEditor().setIncludeNotes(attrSet, true);
                doc.setDocumentAttributes(attrSet, false);
                ((WordCountDialog) obj).update(WordCounter.count(e));
            } else if (state == 6) {
                DocumentModel doc = e.getDocument();
                AttributeSet2 attrSet = new AttributeSet2();
                doc.getEditor().setIncludeNotes(attrSet, false);
                doc.setDocumentAttributes(attrSet, false);
                ((WordCountDialog) obj).update(WordCounter.count(e));
            } else if (state == 0) {
                ((WpDocument) e.getDocument()).setStatisticsUpdated(true);
                e.setStatisticsPending(false);
            }
        } else if (type == 37) {
            if (state == 0) {
                ActionHandler ctrl = e.getActionHandler();
                ctrl.applySectionSetup(e, obj, -1);
            }
        } else if (type == 73) {
            if (state == 0) {
                e.repaint();
                // The follow-up task is queued on the Swing event thread, so it runs after the
                // current event and the requested repaint.
                SwingUtilities.invokeLater(new DeferredCallbackTask(this, e, obj));
            }
        } else if (type == 77) {
            if (state == 0) {
                // Command 164 sends its ViewSettings here through dispatchCallback with type 77
                // and state 0.
                e.getActionHandler().applyViewSettings(e, 0, obj);
            }
        } else if (type == 57) {
            // State 0 applies the chosen template; state 1 clears it.
            if (state == 0) {
                e.getActionHandler().applyTemplate(e, obj);
            } else if (state == 1) {
                e.getActionHandler().clearTemplate(e);
            }
        } else if (type == 71) {
            if (state == 0) {
                e.getActionHandler().applyPrint(e, (PrintController) obj);
            }
        } else if (type == 118) {
            if (state == 0) {
                // List layout: 0 owner, 2 and 3 the first two constructor values, 4 the password
                // as characters, 5 the image file, 6 the key file.
                List attrSet = (List) obj;
                SignatureInfo signKey = new SignatureInfo((String) attrSet.get(2), ((Integer) attrSet.get(3)).intValue(), ((String) attrSet.get(4)).toCharArray());
                signKey.setOwner((String) attrSet.get(0));
                signKey.setImagePath(((File) attrSet.get(5)).getPath());
                signKey.setKeyPath(((File) attrSet.get(6)).getPath());
                e.refresh();
            }
        } else if (type == 117) {
            if (state == 0) {
                // List layout: 0 the signature file, 1 its password, 2 the mode (0 show details, 1
                // insert a signature, 2 check the selected one).
                List attrSet = (List) obj;
                int pt = (Integer) attrSet.get(2);
                Document2 originDoc = e.getDocument().getOwner().getBook();
                // Only file names ending in .esg are read; any other returns "error" after message
                // w11514.
                if (!((File) attrSet.get(0)).getName().endsWith(".esg")) {
                    MessageBox.show("w11514");
                    return "error";
                }
                SignatureInfo signInfo = SignatureUtil.read((File) attrSet.get(0));
                boolean result = SignatureUtil.checkPassword((File) attrSet.get(0), (String) attrSet.get(1));
                if (!result) {
                    // Each wrong password adds one attempt; the first two give w11504 and "error".
                    // The third gives w11506 and a view refresh, and since every mode below needs
                    // a correct password, nothing else happens.
                    originDoc.addFailedAttempt();
                    if (originDoc.getFailedAttempts() < 3) {
                        MessageBox.show("w11504");
                        return "error";
                    }
                    MessageBox.show("w11506");
                    e.getViewManager().refreshView(e);
                }
                if (pt == 0) {
                    if (result) {
                        // Details are listed as owner, file name, description, type name and date.
                        List desc = new ArrayList<>();
                        desc.add(signInfo.getOwner());
                        desc.add(((File) attrSet.get(0)).getName());
                        desc.add(signInfo.getDescription());
                        desc.add(DigitalSignatureStrings.TYPE_NAMES[signInfo.getType()]);
                        desc.add(signInfo.getDate().toLocaleString());
                        new SignatureInfoDialog(mainControl.getFrame(), true, desc);
                    }
                } else if (pt == 1) {
                    if (result) {
                        DocumentModel doc = e.getDocument();
                        // The modified flag is cleared while the signature shape goes in and
                        // restored afterwards, so inserting the signature leaves the document's
                        // modified state as it was.
                        boolean isModified = doc.isModified();
                        doc.setModified(false);
                        long pos = e.getSelectionStart();
                        if (!originDoc.addSignature(signInfo)) {
                            return null;
                        }
                        Bounds bk = new Bounds();
                        // The caret's model position is mapped to view bounds, whose x and y place
                        // the signature shape.
                        Bounds bk2 = LayoutUtils.getLayout(e, pos).getView().modelToView(pos, e.getCaret().isBack(), bk);
                        // The shape name is a fixed prefix plus the signature id, and the same
                        // name is used to find the signature and set its state to 1, which
                        // verifySignature checks for.
                        String name = "YozoSign" + signInfo.getId();
                        ((ShapeEditor) e.getShapeEditor()).insertSignature(name, signInfo.getDescription(), signInfo.getType(), (int) bk2.getX(), (int) bk2.getY());
                        originDoc.getSignature(name).setState(1);
                        this.refreshDocumentView(e.getDocument());
                        doc.setModified(isModified);
                        e.refresh();
                        e.getViewManager().refreshView(e);
                    }
                } else if (pt == 2 && result) {
                    ShapeController ctrl = (ShapeController) e.getShapeEditor();
                    final ISolidObject[] sds = ctrl.getSelectedObjects();
                    // Exactly one selected shape is required; none or several return null.
                    if (sds == null || sds.length == 0 || sds.length > 1) {
                        return null;
                    }
                    if (sds[0] != null) {
                        SignatureInfo myShape = originDoc.getSignature(sds[0].getName());
                        // A signature that does not match the selected shape resets the attempt
                        // counter and returns "error" after c11503; a match re-signs the
                        // selection.
                        if (!SignatureUtil.matches(signInfo, myShape)) {
                            originDoc.resetFailedAttempts();
                            MessageBox.show("c11503");
                            return "error";
                        }
                        this.resignSelection(e, originDoc);
                    } else {
                        MessageBox.show("c11515");
                    }
                }
            }
        } else if (type == 119 && state == 0) {
            // List layout: 0 the file, 1 the old password, 2 the new password. A result of -1
            // shows c11516, refreshes and returns null; any other result is returned.
            List attrSet = (List) obj;
            int res = SignatureUtil.changePassword((File) attrSet.get(0), ((String) attrSet.get(1)).toCharArray(), ((String) attrSet.get(2)).toCharArray());
            if (res == -1) {
                MessageBox.show("c11516");
            } else {
                return res;
            }
            e.refresh();
        }
        return null;
    }

    @Override
    public boolean perform(int cmdType, int id, EMenuItem menuItem, int type, int param) {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        boolean isPdf = e instanceof DocumentPane && ((DocumentPane) e).isPdfMode();
        // In PDF mode with a selection that cannot be edited, the listed text commands are
        // swallowed: they report handled but do nothing.
        if (isPdf && !LockedTextHelper.canEditSelection((DocumentPane) e, false)
                && (cmdType == 166 || cmdType == 163 ||
                cmdType == 285 || cmdType == 286 || cmdType == 287 ||
                cmdType == 183 || cmdType == 468)) {
            return true;
        }
        switch (cmdType) {
            case 162:
                this.runPrimaryAction();
                break;
            case 163:
                this.showParagraphOptions();
                break;
            case 164: {
                // Each type value sets one display flag on a fresh ViewSettings and sends it to
                // execute type 77. Types 54 to 56 also save their mode into the document settings,
                // and type 6 opens the full settings dialog instead.
                DocumentSettings settings = mainControl.getOptions();
                ViewSettings ss = new ViewSettings();
                if (type == 50) {
                    ss.setShowInsertions(true);
                    this.dispatchCallback(ss, 77, 0);
                } else if (type == 51) {
                    ss.setShowDeletions(true);
                    this.dispatchCallback(ss, 77, 0);
                } else if (type == 52) {
                    ss.setShowFormatting(true);
                    this.dispatchCallback(ss, 77, 0);
                } else if (type == 53) {
                    ss.setShowComments(true);
                    this.dispatchCallback(ss, 77, 0);
                } else if (type == 54) {
                    ss.setShowBalloons(true);
                    ss.setBalloonMode(2);
                    settings.setBalloonMode(2);
                    this.dispatchCallback(ss, 77, 0);
                } else if (type == 55) {
                    ss.setShowMarkup(true);
                    ss.setMarkupMode(2);
                    settings.setMarkupMode(2);
                    this.dispatchCallback(ss, 77, 0);
                } else if (type == 56) {
                    ss.setShowFinal(true);
                    ss.setDisplayMode(1);
                    settings.setDisplayMode(1);
                    this.dispatchCallback(ss, 77, 0);
                } else if (type == 6) {
                    ViewSettingsDialog dialog = new ViewSettingsDialog(mainControl.getFrame(), true, settings, this);
                }
                break;
            }
            case 165:
                this.showThesaurus();
                break;
            case 166:
                this.showSelectionDialog();
                break;
            case 167:
                this.showSectionDialog();
                break;
            case 169:
                this.showOptionsDialog();
                break;
            case 170: {
                // Any showing input helper is hidden first. Type 1 always toggles; otherwise the
                // stored option for 170 picks: 0 toggles, 1 goes through the protection panel
                // path, other values do nothing.
                if (e.getInputHelper().showing) {
                    e.getInputHelper().hide();
                }
                if (type == 1) {
                    this.toggleTaskPane();
                    break;
                }
                switch (mainControl.getOptions().getInt(cmdType, -1)) {
                    case 0: {
                        this.toggleTaskPane();
                        break;
                    }
                    case 1: {
                        this.showOrToggleTaskPane(0);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 173: {
                this.doNothing();
                break;
            }
            case 174: {
                this.showPageSetup();
                break;
            }
            case 178: {
                this.handleSignatureRequest();
                break;
            }
            case 179: {
                // Non-zero param means visible.
                this.setPanelVisible(param != 0);
                break;
            }
            case 180: {
                this.showItemList();
                break;
            }
            case 181: {
                this.showEnvelopeDialog();
                break;
            }
            case 182: {
                // With pending changes, any answer other than 0 to c50984 ends the command.
                if (Edits.countChanges(e) > 0 && 0 != MessageBox.show("c50984")) {
                    return true;
                }
                // A locked document asks w61067. Answer 0 applies protection with no settings;
                // answer 1 opens the protection panel and opens the setup dialog only if the lock
                // has gone; other answers do nothing.
                int cmd = LockedTextHelper.getLockState(e.getDocument());
                if (cmd != 0) {
                    int rc = MessageBox.showMessage(mainControl.getFrame(), "w61067");
                    if (rc == 0) {
                        applyDocumentProtection(e, null);
                    } else if (rc == 1) {
                        this.showOrToggleTaskPane(1);
                        cmd = LockedTextHelper.getLockState(e.getDocument());
                        if (cmd != 0) {
                            return true;
                        }
                        Vector v = new Vector();
                        DocumentOPSetupDialog setup = new DocumentOPSetupDialog(mainControl, mainControl.getFrame(), true, v, this);
                    }
                } else {
                    Vector v = new Vector();
                    DocumentOPSetupDialog setup = new DocumentOPSetupDialog(mainControl, mainControl.getFrame(), true, v, this);
                }
                break;
            }
            case 183: {
                restrictEditing(e);
                break;
            }
            case 184: {
                stopRestriction(e);
                break;
            }
            case 185: {
                showRestrictedRegions(e);
                break;
            }
            case 186: {
                this.syncCurrentView();
                break;
            }
            case 187: {
                return false;
            }
            case 190: {
                // Handled only for type 0 and when the workspace has a current frame that is not
                // iconified; otherwise reported unhandled.
                if (type != 0) {
                    return false;
                }
                if (mainControl.getWorkspace().currentFrame != null && !mainControl.getWorkspace().currentFrame.isIcon()) {
                    this.showMailMergeDialog();
                    return true;
                }
                return false;
            }
            case 284: {
                // The stored option for 284 pairs state 0 with action 20 and state 1 with action
                // 21. Type 2 replays the stored choice, type 0 stores 1 and runs 21, and any other
                // type stores 0 and runs 20.
                if (type == 2) {
                    if (mainControl.getOptions().getInt(284, -1) == 0) {
                        this.runDocumentAction20();
                    } else {
                        this.runDocumentAction21();
                    }
                    break;
                }
                if (type == 0) {
                    mainControl.getOptions().setState(284, 1);
                    this.runDocumentAction21();
                    break;
                }
                mainControl.getOptions().setState(284, 0);
                this.runDocumentAction20();
                break;
            }
            case 285:
            case 286:
            case 287: {
                // the order of the submenu that opened this item
                int order = 0;
                Container parent = menuItem.getParent();
                Component invoker;
                if (parent instanceof EPopupMenu && (invoker = ((EPopupMenu) parent).getInvoker()) instanceof EMenu) {
                    order = ((EMenu) invoker).order;
                }
                if (cmdType == 285) {
                    e.getActionHandler().applyBullets(e, type, order);
                } else if (cmdType == 286) {
                    e.getActionHandler().applyNumbering(e, type, order);
                } else {
                    e.getActionHandler().applyMultilevelList(e, type, order);
                }
                break;
            }
            case 468: {
                // The menu item's visible text is used as the style name.
                e.getActionHandler().applyStyleByName(e, menuItem.getText());
                break;
            }
            case 469: {
                e.getActionHandler().setOutlineMode(e, param != 0);
                break;
            }
            case 470: {
                switch (type) {
                    case 0: {
                        // Type 0 uses param: 38 promotes, 40 demotes, 0 sets the level read from
                        // menu property 7. An unparseable or missing property leaves level 0.
                        if (param == 38) {
                            e.getActionHandler().promote(e);
                            break;
                        }
                        if (param == 40) {
                            e.getActionHandler().demote(e);
                            break;
                        }
                        if (param == 0) {
                            int i = 0;
                            try {
                                i = Integer.parseInt(menuItem.getProperty(7).toString());
                            }
                            catch (Throwable th) {}
                            e.getActionHandler().setOutlineLevel(e, i);
                        }
                        break;
                    }
                    case 1: {
                        e.getActionHandler().promoteToHeading(e);
                        break;
                    }
                    case 2: {
                        e.getActionHandler().promote(e);
                        break;
                    }
                    case 3: {
                        e.getActionHandler().demote(e);
                        break;
                    }
                    case 4: {
                        e.getActionHandler().demoteToBody(e);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 471:
            case 826: {
                this.handleSignatureRequest();
                break;
            }
            case 472: {
                break;
            }
            case 473: {
                // Commands 473, 474 and 476 open MergeDialog in modes 0, 1 and 2, and 475 opens
                // EnvelopeDialog; each needs at least one printer, otherwise message w10016.
                if (PrintController.getPrinterNames(false) != null && PrintController.getPrinterNames(false).length > 0) {
                    MergeDialog pp = new MergeDialog(mainControl, mainControl.getFrame(), true, 0, this);
                } else {
                    MessageBox.showMessage(mainControl.getFrame(), "w10016");
                }
                break;
            }
            case 474: {
                if (PrintController.getPrinterNames(false) != null && PrintController.getPrinterNames(false).length > 0) {
                    MergeDialog pp = new MergeDialog(mainControl, mainControl.getFrame(), true, 1, this);
                } else {
                    MessageBox.showMessage(mainControl.getFrame(), "w10016");
                }
                break;
            }
            case 475: {
                PrintController sprint;
                if (PrintController.getPrinterNames(false) != null && PrintController.getPrinterNames(false).length > 0) {
                    sprint = new PrintController(mainControl, 1);
                    EnvelopeDialog ed = new EnvelopeDialog(mainControl.getFrame(), true, sprint, true, this);
                } else {
                    MessageBox.showMessage(mainControl.getFrame(), "w10016");
                }
                break;
            }
            case 476: {
                if (PrintController.getPrinterNames(false) != null && PrintController.getPrinterNames(false).length > 0) {
                    MergeDialog pp = new MergeDialog(mainControl, mainControl.getFrame(), true, 2, this);
                } else {
                    MessageBox.showMessage(mainControl.getFrame(), "w10016");
                }
                break;
            }
            case 590:
            case 591:
            case 593:
            case 594: {
                this.adjustPosition(e, cmdType);
                break;
            }
            case 592: {
                // With param 0 the value read from menu property 7 (default 1 if unreadable) goes
                // as the second zoom argument with 0 first; otherwise param goes first with -1.
                if (param == 0) {
                    int alignNum = 1;
                    try {
                        alignNum = Integer.parseInt(menuItem.getProperty(7).toString());
                    }
                    catch (Throwable th) {}
                    ZoomHelper.applyZoom(mainControl, 0, alignNum);
                    break;
                }
                ZoomHelper.applyZoom(mainControl, param, -1);
                break;
            }
            case 747: {
                // Sign dialog modes: 0 from command 752, 1 from startSigning, 2 from
                // verifySignature.
                this.startSigning(e);
                break;
            }
            case 748: {
                this.removeSignature(e);
                break;
            }
            case 749: {
                this.verifySignature(e);
                break;
            }
            case 750: {
                this.showSignatureState(e);
                break;
            }
            case 751: {
                this.exportSignatureKey(e);
                break;
            }
            case 752: {
                this.showSignDialog(e, 0);
                break;
            }
            case 754: {
                this.showCertificateDialog(e);
                break;
            }
            case 824: {
                new ModeSwitchDialog(mainControl.getFrame(), true, mainControl, true);
                break;
            }
            case 825: {
                new ModeSwitchDialog(mainControl.getFrame(), true, mainControl, false);
                break;
            }
            case 827: {
                e.getActionHandler().showRevisionDialog(e, null, this, false);
                break;
            }
            case 828: {
                e.getActionHandler().setShowOutlineFormatting(e, param != 0);
                break;
            }
            case 855: {
                this.showOptionDialog();
                break;
            }
            case 856: {
                this.acceptRevisionInPanel();
                break;
            }
            case 857: {
                this.rejectRevisionInPanel();
                break;
            }
            case 971: {
                this.goToNextChange();
                break;
            }
            case 972: {
                this.goToPreviousChange();
                break;
            }
            case 1065: {
                // The cast requires the active editor's handler to be a FormatController.
                FormatController ftCtrl = (FormatController) e.getActionHandler();
                ftCtrl.toggleTrackChanges(e);
                break;
            }
            case 1066: {
                this.applyKeepNamesTogether(e, param != 0);
                break;
            }
            case 1067: {
                this.applyAvoidSingleCharLine(e, param != 0);
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts an edit on the active editor and opens OptionDialog at page 0.
     */
    public void showOptionDialog() {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        e.beginEdit();
        new OptionDialog(mainControl, mainControl.getFrame(), true, mainControl.optionModel, this, 0);
    }

    /**
     * When revision panel 4112 is open and its own editor has focus, the change is accepted in
     * that editor; otherwise in the main editor. Either way the main editor's revisions are
     * refreshed afterwards.
     */
    public void acceptRevisionInPanel() {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        ITaskPanel taskPanel = mainControl.navPanel.getTaskPanel(4112);
        if (taskPanel != null && taskPanel instanceof RevisionPanel) {
            TextEditor revEditor = ((RevisionPanel) taskPanel).getView();
            if (revEditor != null && revEditor.hasFocus()) {
                FormatController ftCtrl = (FormatController) e.getActionHandler();
                ftCtrl.acceptChange(revEditor);
                ftCtrl = (FormatController) e.getActionHandler();
                ftCtrl.refreshRevisions(e);
            } else {
                e.getActionHandler().acceptChange(e);
                e.getActionHandler().refreshRevisions(e);
            }
        } else {
            e.getActionHandler().acceptChange(e);
            e.getActionHandler().refreshRevisions(e);
        }
    }

    /**
     * Mirrors acceptRevisionInPanel, rejecting instead of accepting.
     */
    public void rejectRevisionInPanel() {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        ITaskPanel taskPanel = mainControl.navPanel.getTaskPanel(4112);
        if (taskPanel != null && taskPanel instanceof RevisionPanel) {
            TextEditor revEditor = ((RevisionPanel) taskPanel).getView();
            if (revEditor != null && revEditor.hasFocus()) {
                FormatController ftCtrl = (FormatController) e.getActionHandler();
                ftCtrl.rejectChange(revEditor);
                ftCtrl = (FormatController) e.getActionHandler();
                ftCtrl.refreshRevisions(e);
            } else {
                e.getActionHandler().rejectChange(e);
                e.getActionHandler().refreshRevisions(e);
            }
        } else {
            e.getActionHandler().rejectChange(e);
            e.getActionHandler().refreshRevisions(e);
        }
    }

    /**
     * Moves to the next change and then updates the revision panel with false.
     */
    public void goToNextChange() {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        ActionHandler ctrl = e.getActionHandler();
        ctrl.nextChange(e);
        ctrl.updateRevisionPanel(e, false);
    }

    /**
     * Moves to the previous change and then updates the revision panel with false.
     */
    public void goToPreviousChange() {
        TextEditor e = EditorHelper.getActiveEditor(mainControl);
        ActionHandler ctrl = e.getActionHandler();
        ctrl.previousChange(e);
        ctrl.updateRevisionPanel(e, false);
    }

    public void startSigning(TextEditor e) {
        long pos = e.getSelectionStart();
        // A non-zero style index at the caret blocks signing with w11517; only index 0 opens the
        // sign dialog in mode 1.
        if (SelectionUtil.getStyleIndex(pos) != 0) {
            int i = 524289;
            MessageBox.show("w11517");
        } else {
            this.showSignDialog(e, 1);
        }
    }

    public void removeSignature(TextEditor e) {
        int res = SelectionUtil.getStyleIndex(e.getSelectionStart());
        // Style indexes 1 and 2 leave the special mode before the shape selection is read.
        if (res == 1 || res == 2) {
            e.getActionHandler().leaveSpecialMode(e, false);
        }
        Document2 originDoc = e.getDocument().getOwner().getBook();
        ShapeController ctrl = (ShapeController) e.getShapeEditor();
        final ISolidObject[] sds = ctrl.getSelectedObjects();
        // Exactly one selected shape is required, and only answer 0 to q21507 goes ahead.
        if (sds == null || sds.length == 0 || sds.length > 1) return;
        int rc = MessageBox.show("q21507");
        if (rc == 0) {
            try {
                // Signatures are cleared only when the selected shape's name maps to a signature
                // and the book is signed. The removing flag is set around this and reset in
                // finally, and exceptions are swallowed.
                if (originDoc.getSignature(sds[0].getName()) != null) {
                    originDoc.setRemoving(true);
                    if (originDoc.isSigned()) {
                        originDoc.getSettings().clearSignatures();
                    }
                }
            }
            catch (Exception exe) {
            }
            finally {
                originDoc.setRemoving(false);
            }
            e.refresh();
            e.getViewManager().refreshView(e);
        }
    }

    /**
     * A single selected shape whose signature is in state 1 (set when inserted through execute
     * type 117) is re-signed at once; any other case opens the sign dialog in mode 2.
     */
    public void verifySignature(TextEditor e) {
        ShapeController ctrl = (ShapeController) e.getShapeEditor();
        final ISolidObject[] sds = ctrl.getSelectedObjects();
        if (sds == null || sds.length == 0 || sds.length > 1) return;

        Document2 originDoc = e.getDocument().getOwner().getBook();
        SignatureInfo sigInfo = originDoc.getSignature(sds[0].getName());
        if (sigInfo != null && sigInfo.getState() == 1) {
            this.resignSelection(e, originDoc);
        } else {
            this.showSignDialog(e, 2);
        }
    }

    /**
     * Re-signs the single selected shape while the document's modified flag is cleared and then
     * restored, with the resigning flag on from before the re-sign to after the views are
     * refreshed.
     */
    private void resignSelection(TextEditor e, final Document2 originDoc) {
        ShapeController ctrl = (ShapeController) e.getShapeEditor();
        final ISolidObject[] sds = ctrl.getSelectedObjects();
        if (sds == null || sds.length == 0 || sds.length > 1) return;
        DocumentModel doc = e.getDocument();
        boolean modified2 = doc.isModified();
        doc.setModified(false);
        SignatureUtil.setResigning(true);
        originDoc.resign(sds[0].getName());
        SelectionUtil.fireChanged(e);
        this.refreshDocumentView(e.getDocument());
        doc.setModified(modified2);
        e.refresh();
        e.getViewManager().refreshView(e);
        SignatureUtil.setResigning(false);
    }

    /**
     * Checks every signature in the book and shows c11508 when all pass, w11509 otherwise.
     */
    public void showSignatureState(TextEditor e) {
        if (e.getDocument().getOwner().getBook().verifyAll()) {
            MessageBox.show("c11508");
        } else {
            MessageBox.show("w11509");
        }
        e.refresh();
    }

    /**
     * Checks the selected signature against a public-key file chosen by the user and shows its
     * details when they match.
     */
    public void exportSignatureKey(TextEditor doc) {
        ShapeController ctrl = (ShapeController) doc.getShapeEditor();
        final ISolidObject[] sds = ctrl.getSelectedObjects();
        if (sds == null || sds.length == 0 || sds.length > 1) return;
        int os = UIConstants.OS;
        File file = null;
        OpenFileDialog fileDialog = null;
        // OS value 1 uses FileDialogs.chooseFiles and takes the first file; any other uses
        // OpenFileDialog with the esp filter preselected.
        if (!((UIConstants.OS == 1))) {
            fileDialog = new OpenFileDialog(mainControl, mainControl.getFrame());
            FileFilter filter = new FileFilter("esp", "\u793a\u4f8b\u529e\u516c \u81ea\u7b7e\u7ae0\u516c\u94a5");
            fileDialog.addFilter(filter);
            fileDialog.selectFilter(filter);
            fileDialog.show();
            file = fileDialog.getSelectedFile();
        } else {
            File[] file2 = FileDialogs.chooseFiles(mainControl, true, false, null, new String[] {"*.esp", "\u793a\u4f8b\u529e\u516c \u81ea\u7b7e\u7ae0\u516c\u94a5"});
            if (file2 != null && file2.length > 0)
                file = file2[0];
        }
        // Only an existing regular file is checked; a cancelled dialog skips to releasing the
        // dialog's resources.
        if (file != null && file.isFile()) {
            SignatureInfo sigInfo;
            sigInfo = doc.getDocument().getOwner().getBook().getSignature(sds[0].getName());
            if (SignatureUtil.verifyWithKey(sigInfo, file)) {
                List li = new ArrayList();
                li.add(sigInfo.getOwner());
                li.add(file.getName());
                li.add(sigInfo.getDescription());
                li.add(DigitalSignatureStrings.TYPE_NAMES[sigInfo.getType()]);
                li.add(sigInfo.getDate().toLocaleString());
                new SignatureInfoDialog(mainControl.getFrame(), true, li);
            } else {
                MessageBox.show("w11511");
            }
            doc.refresh();
        }
        if (fileDialog != null) {
            fileDialog.releaseResources();
        }
    }

    /**
     * Resets the book's failed-attempt counter, so each opening of the sign dialog starts again
     * from zero of the three tries counted in execute type 117.
     */
    public void showSignDialog(TextEditor doc, int handleType) {
        Document2 originDoc = doc.getDocument().getOwner().getBook();
        originDoc.resetFailedAttempts();
        SignDialog dialog = new SignDialog(mainControl, true, this, handleType);
    }

    public void showCertificateDialog(TextEditor doc) {
        CertificateDialog cSelectDialog = new CertificateDialog(mainControl, true, this);
    }

    /**
     * A TextView is updated for the document; the status bar is refreshed for every view type.
     */
    public void refreshDocumentView(DocumentModel doc) {
        DocumentView op = doc.getView();
        if (op instanceof TextView) {
            ((TextView) op).update(doc);
        } else if (!(op instanceof UndoManager2)) {
            boolean bl = op instanceof InsertQueue;
        }
        mainControl.getStatusBar().refresh();
    }

    /**
     * Lock state 5 or a failed protection check stops at once. Settings in the vector are applied
     * only when protection is enabled, its type is non-zero and at least one editor exists;
     * element 0 equal to 5 also stops the restriction.
     */
    public void applyDocumentProtection(TextEditor e, Vector vector) {
        if (LockedTextHelper.getLockState(e.getDocument()) == 5) {
            return;
        }
        if (!e.getActionHandler().checkProtection(e)) {
            return;
        }
        Document2 book = e.getDocument().getHost().getBook();
        if (vector != null) {
            int intValue = (Integer) vector.get(0);
            AppState state = book.getSettings();
            boolean enabled = state.protectionEnabled;
            boolean unprotected = state.getProtectionType() == 0;
            int editors = Edits.getEditorCount(mainControl);
            if (enabled && !unprotected && editors > 0) {
                e.getActionHandler().applyProtection(e, vector);
                if (intValue == 5) {
                    stopRestriction(e);
                }
            }
        }
        // Runs whenever the two checks above pass, including the null-vector call from command
        // 182.
        mainControl.protectionManager.apply(book);
        book.setProtection(1);
    }

    public void restrictEditing(TextEditor e) {
        e.getActionHandler().restrictEditing(e);
    }

    /**
     * Stops the restriction through the handler and sets option 549 back to 0.
     */
    public void stopRestriction(TextEditor e) {
        e.getActionHandler().stopRestriction(e);
        mainControl.getOptions().setState(549, 0);
    }

    public void showRestrictedRegions(TextEditor e) {
        e.getActionHandler().showRestrictedRegions(e);
    }

    /**
     * Applies only when the handler allows edit kind 1023. Pending input is committed, the setting
     * is written as a document-level attribute, listeners are told, the edit is named and view
     * update 15 runs.
     */
    public void applyKeepNamesTogether(TextEditor editor, boolean enabled) {
        ActionHandler ctrl = editor.getActionHandler();
        if (ctrl != null && ctrl.checkEditable(editor, 1023)) {
            editor.finishComposition();
            DocumentModel doc = editor.getDocument();
            AttributeSet2 attrSet = new AttributeSet2();
            ((AttrStyleManager) doc.getEditor()).setKeepNamesTogether(attrSet, enabled);
            doc.setDocumentAttributes(attrSet, false);
            SelectionUtil.fireChanged(editor);
            editor.setEditName("\u7279\u5b9a\u540d\u79f0\u4e0d\u8de8\u884c");
            ctrl.updateView(editor, 15);
        }
    }

    /**
     * Same steps as applyKeepNamesTogether for the single-character-line setting.
     */
    public void applyAvoidSingleCharLine(TextEditor editor, boolean enabled) {
        ActionHandler ctrl = editor.getActionHandler();
        if (ctrl != null && ctrl.checkEditable(editor, 1023)) {
            editor.finishComposition();
            DocumentModel doc = editor.getDocument();
            AttributeSet2 attrSet = new AttributeSet2();
            ((AttrStyleManager) doc.getEditor()).setAvoidSingleCharLine(attrSet, enabled);
            doc.setDocumentAttributes(attrSet, false);
            SelectionUtil.fireChanged(editor);
            editor.setEditName("\u5355\u5b57\u4e0d\u6210\u884c");
            ctrl.updateView(editor, 15);
        }
    }

    /**
     * Changes the zoom of the editor for the zoom menu commands 590, 591, 593 and 594.
     */
    public void adjustPosition(TextEditor editor, int cmdType) {
        // In view mode 2 during picture export, the border service zooms instead: 593 and 594 pass
        // true as the first flag, and 590 and 594 use step 8 while the others use 1, so 591 passes
        // (false, 1).
        boolean isCompose = mainControl.getWorkspace().viewMode == 2 && ShapeUtil.inPictureExport;
        if (isCompose) {
            EditorHelper.getBorderService().zoom(editor, cmdType == 593 || cmdType == 594, cmdType == 590 || cmdType == 594 ? 8 : 1);
            return;
        }
        // Otherwise 590 picks step 0, 591 and 593 step down or up from the current zoom index, and
        // 594 one below the fit index; with zoom index 5, 591 gives 4 and 593 gives 6.
        float unit = EditorHelper.getMeasure().getUnit(editor);
        switch (cmdType) {
            case 590: {
                editor.getActionHandler().changeZoomStep(editor, 0, unit);
                return;
            }
            case 591: {
                int gridSpacing = EditorHelper.getBorderService().getZoomIndex(mainControl);
                editor.getActionHandler().changeZoomStep(editor, gridSpacing - 1, unit);
                return;
            }
            case 593: {
                int gridSpacing = EditorHelper.getBorderService().getZoomIndex(mainControl);
                editor.getActionHandler().changeZoomStep(editor, gridSpacing + 1, unit);
                return;
            }
            case 594: {
                int gridSpacing = EditorHelper.getBorderService().getFitIndex(editor);
                editor.getActionHandler().changeZoomStep(editor, gridSpacing - 1, unit);
                return;
            }
            default: {
                return;
            }
        }
    }
}
