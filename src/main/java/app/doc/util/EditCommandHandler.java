/*
 * Carries out clipboard, undo, delete and character-formatting commands on a TextEditor and its
 * DocumentModel, and leaves most other editor commands as empty methods or constant returns for a
 * subclass to replace. Selections arrive as a long array: the first slot holds the range count,
 * and each range's start and end offsets follow in pairs from index 2. Most editing commands
 * follow one order: check editability, finish any pending input composition, change the document
 * between beginEdit and endEdit, set an edit name, then call updateView with a bit hint. Character
 * formatting builds an AttributeSet2 and passes it to applyCharacterAttributes. Cut, paste and the
 * delete commands remove text through deleteRange.
 */
package app.doc.util;

import game.commonkit.DlgUtility;
import emo.commonkit.font.TextFontHelper;
import emo.commonkit.font.FontUtils;
import emo.commonkit.spell.spelling.ControlSpelling;
import emo.ebeans.EComboItem;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.file.print.PrintController;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import emo.system.link.IClipBoard;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.fields.CharInfo;
import g.a2.b.text.TextStyleData;
import app.text.run.FlagUtil;
import app.editor.input.DocumentViewUtils;
import app.comment.LayoutTree;
import app.format2.TableSpec;
import app.chart.style.ClipAssistant;
import app.chart.style2.BookmarkEntry;
import app.common.data.FontSettings;
import app.common.data.LayoutInfo;
import app.common.data.SizeUtil;
import g.i.security.PasswordField;
import app.datetime.format.FormatSettings;
import app.props.ColorScheme;
import app.graphics.edit.FontUtilsHolder;
import app.data.record.DataRecord;
import app.record.macro.log.ActionLogger;
import app.core.page.layout.BorderGroup;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.text.core.edit.ActionHandler;
import app.view.text.caret.CaretState;
import app.doc.api.control.DocumentController;
import app.core.text.action.PlaceholderInfo;
import app.core.text.action.SpellEngine;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Each method can be overridden on its own. Most commands consult checkEditable before changing
 * anything and updateView afterwards, so overriding those two changes the guard and the repaint
 * for every command that calls them.
 */
public class EditCommandHandler implements ActionHandler {

    /**
     * Application context read by setFontSizeFromBox and checkSpelling. The no-argument
     * constructor leaves it null, so those two methods need a handler built with a context or
     * given one later. The clipboard code takes its context from te.getMainControl instead.
     */
    public AppContext2 app;

    public EditCommandHandler(){}

    /**
     * Stores the context that setFontSizeFromBox and checkSpelling read.
     */
    public EditCommandHandler(AppContext2 app){
        this.app = app;
    }

    /**
     * Guard consulted before most edits, with a code naming the kind of change. Here it accepts
     * every code, so the early returns that follow it only take effect in a subclass that returns
     * false.
     */
    @Override
    public boolean checkEditable(TextEditor te, int modCode){
        return true;
    }

    /**
     * Nothing happens until the view is ready. Bit value 8 of the hint refreshes the editor and
     * bit value 4 shows the caret. Hint 15 (8+4+2+1) and hint 14 (8+4+2) do both, hint 4 only
     * shows the caret, and hint 1 does neither.
     */
    @Override
    public void updateView(TextEditor te, int hint) {
        if (!te.isViewReady()){
            return;
        }
        if ((hint & 8) == 8){
            te.refresh();
        }
        if ((hint & 4) == 4){
            te.showCaret();
        }
    }

    @Override
    public void applyAttributes(TextEditor te, Object object){}

    @Override
    public void applyAttributesToRanges(TextEditor te, Object attr, long[] sels){}

    @Override
    public void setFormatMode(TextEditor te, boolean format){}

    /**
     * Undoes the last step when the editor has an undo manager. If there is no manager, the undo
     * is skipped, but the refresh and caret display with hint 15 still run.
     */
    @Override
    public void undo(TextEditor te){
        if (!checkEditable(te, 1023)){
            return;
        }
        if (te.getUndoManager() != null){
            te.getUndoManager().undoLast();
        }
        updateView(te, 15);
    }

    /**
     * Passes count unchanged to the undo manager. As in undo, the view is refreshed even when
     * there is no manager.
     */
    @Override
    public void undoSteps(TextEditor te, int count){
        if (!checkEditable(te, 1023)){
            return;
        }
        if (te.getUndoManager() != null){
            te.getUndoManager().undoCount(count);
        }
        updateView(te, 15);
    }

    /**
     * Mirrors undo for one redo step, including the refresh when no undo manager exists.
     */
    @Override
    public void redo(TextEditor te){
        if (!checkEditable(te, 1023)){
            return;
        }
        if (te.getUndoManager() != null){
            te.getUndoManager().redoLast();
        }
        updateView(te, 15);
    }

    /**
     * Mirrors undoSteps, passing count to redoCount.
     */
    @Override
    public void redoSteps(TextEditor te, int count){
        if (!checkEditable(te, 1023)){
            return;
        }
        if (te.getUndoManager() != null){
            te.getUndoManager().redoCount(count);
        }
        updateView(te, 15);
    }

    @Override
    public void repeatLast(TextEditor te){}

    /**
     * Cuts whatever the editor currently reports as selected.
     */
    @Override
    public void cut(TextEditor te){
        cutRanges(te, te.getSelections());
    }

    /**
     * Copies before deleting, so the clipboard receives the text while it still exists. The
     * composition is finished after the copy, and the delete runs through deleteRange with neither
     * the backspace nor the cut flag. A null selection array does nothing, not even the copy.
     */
    @Override
    public void cutRanges(TextEditor te, long[] sels){
        if (sels == null) return;

        copyRanges(te, sels);
        te.finishComposition();
        deleteRange(te, sels, false, false, true);
        te.setEditName("\u526a\u5207");
    }

    /**
     * Only the first selected range reaches the clipboard. The offset pairs are copied out of sels
     * from index 2, so _sels[0] and _sels[1] are the start and end of that range. For sels {2, x,
     * 5, 9, 20, 24}, the span 5 to 9 is copied and 20 to 24 is ignored.
     */
    @Override
    public void copyRanges(TextEditor te, long[] sels){
        if (sels == null) return;

        long[] _sels = new long[(int) sels[0] * 2];
        for (int i = 0; i < sels[0] * 2; i++) {
            _sels[i] = sels[i + 2];
        }

        DocumentModel dm = te.getDocument();
        long sCp = _sels[0];
        long eCp = _sels[1];

        // An empty first range, with start equal to end, leaves the clipboard untouched.
        if (sCp == eCp) {
            return;
        }

        AppContext2 app = te.getMainControl();
        IClipBoard clip = IClipBoard.getClipBoard(app);
        ClipItem clipItem = clip.createSystemClipItem();
        // The document writes the span into the clip item's data binder. The assistant it returns
        // is stored on the item before the item's source type is read below.
        clipItem.setAssistant(dm.copyForClip(sCp, eCp - sCp, clipItem.getDataBinder()));

        // A source type of -1 receives the plain text now, through copyText. Any other type is
        // only flagged for delayed data and carries no text at this point.
        if (clipItem.getSourceObjectType() == -1) {
            clipItem.setData(ClipItem.TEXT_DATAFLAVOR, copyText(sCp, eCp, dm));
        } else {
            clipItem.setDelayFlag(true);
        }
        // The item is registered with the clipboard first, then handed to saveSysItemDataLinux.
        clip.addClip(app, clipItem);
        clip.saveSysItemDataLinux(clipItem);
    }

    /**
     * Protected hook that returns the text form of the copied span: eCp minus sCp characters read
     * from sCp. A subclass can override it to change what goes into the text flavor.
     */
    protected String copyText(long sCp, long eCp, DocumentModel dm) {
        return dm.getString(sCp, eCp - sCp);
    }

    @Override
    public void copy(TextEditor te){
        copyRanges(te, te.getSelections());
    }

    @Override
    public void copySpecial(TextEditor te){}

    /**
     * Pastes only the text form of clipboard item 0, with control characters filtered, in place of
     * the current selection. A null or empty string leaves the document unchanged.
     */
    @Override
    public void pasteSpecialText(TextEditor te){
        AppContext2 app = te.getMainControl();
        String str = app.getClipBoard().getClipItem(app, 0).toString();
        if (str != null && str.length() != 0) {
            long[] sels = te.getSelections();
            te.finishComposition();
            if (sels != null && sels.length >= sels[0] * 2) {
                long[] _sels = new long[(int) sels[0] * 2];
                for (int i = 0; i < sels[0] * 2; i++) {
                    _sels[i] = sels[i + 2];
                }
            } else {
                long[] _sels = new long[2];
                _sels[0] = te.getCaret().getDot();
                _sels[1] = te.getCaret().getDot();
            }
            char[] ch = str.toCharArray();
            StringBuffer sb = new StringBuffer(ch.length);

            // 过滤控制字符
            for (char c : ch) {
                // Characters up to 0x13, other than line feed and tab, are filtered. 0x0B through
                // 0x0F become a newline, 0x02 becomes a space, and the rest are dropped. Line
                // feed, tab and every character above 0x13 pass through. For example, the sequence
                // a, 0x0B, b, 0x05 becomes a, newline, b.
                if (c <= 0x0013 && c != 0x000A && c != 0x0009) {
                    if (c > 0x000A && c < 0x0010) {
                        sb.append('\n');
                    } else if (c == 0x0002) {
                        sb.append(' ');
                    }
                } else {
                    sb.append(c);
                }
            }
            // 插入相应文字
            deleteRange(te, te.getSelections(), false, false, true);
            // The text goes in at the selection start left after the delete, with null attributes.
            // endEdit then closes the edit before the edit name is set.
            te.getDocument().insertString(te.getSelectionStart(), sb.toString(), null);
            te.endEdit();
            te.setEditName("\u9009\u62e9\u6027\u7c98\u8d34");
            return;
        }
    }

    /**
     * Pastes clipboard item 0 through pasteClip.
     */
    public void paste(TextEditor te){
        pasteClip(te, 0);
    }

    /**
     * Runs the shared paste path for the given clipboard index after finishing composition, then
     * sets the edit name and refreshes with hint 15.
     */
    @Override
    public void pasteClip(TextEditor te, int clipIndex){
        checkEditable(te, 1023);
        te.finishComposition();

        pasteFromClipboard(te, clipIndex);
        te.setEditName("\u7c98\u8d34");
        updateView(te, 15);
    }

    /**
     * 从剪贴板粘贴数据
     * @param te
     * @param pasteType 剪贴板条目序号，-1 按 0 处理
     */
    protected void pasteFromClipboard(TextEditor te, int pasteType){
        // -1 is accepted as an alias for the first clipboard item.
        int _pasteType = pasteType;
        if (_pasteType == -1){
            _pasteType = 0;
        }
        ClipItem clipItem;
        AppContext2 app = te.getMainControl();
        // Cell editors fetch the item as a string. An item whose source type is 2, and whose
        // ClipAssistant also reports object type 2, is refused, so nothing is pasted. Other
        // editors fetch the full item.
        if (EditorHelper.isCellEditor(te.getEditorType())) {
            clipItem = IClipBoard.getClipBoard(app).getClipString(app, _pasteType, true);
            if (clipItem != null && clipItem.getSourceObjectType() == 2 && clipItem.getAssistant() instanceof ClipAssistant){
                ClipAssistant assistant = (ClipAssistant) clipItem.getAssistant();
                if (assistant != null && assistant.getObjectType() == 2){
                    return;
                }
            }
        } else {
            clipItem = IClipBoard.getClipBoard(app).getClipItem(app, _pasteType, true);
        }
        // Editor type 15 is treated as an ETextField. The paste stops when
        // docSpinnerETextFieldMode returns false for the item's text.
        if (clipItem != null && te.getEditorType() == 15 && !((ETextField) te).docSpinnerETextFieldMode(clipItem.toString())) {
            return;
        }
        pasteClipItem(te, clipItem);
        // In a cell editor, the caret is set again at its own dot with forced update, so its
        // display follows the pasted text.
        if (EditorHelper.isCellEditor(te.getEditorType())) {
            CaretState cs = te.getCaret();
            long cp = cs.getDot();
            cs.setForceUpdate(true);
            cs.setPosition(cp);
        }
    }

    /**
     * Pastes a given item into caller-supplied ranges instead of reading the clipboard, with the
     * same composition, naming and refresh steps as pasteClip.
     */
    @Override
    public void pasteItemIntoRanges(TextEditor te, ClipItem clipItem, long[] sels){
        te.finishComposition();

        pasteText(te, clipItem, sels);
        te.setEditName("\u7c98\u8d34");
        updateView(te, 15);
    }

    /**
     * Inserts the text form of clipItem at the start of the first range in sels, replacing that
     * range, and leaves the caret after the inserted text. A null sels or a null item does
     * nothing. The text is rewritten character by character before insertion.
     */
    public void pasteText(TextEditor te, ClipItem clipItem, long[] sels){
        if (sels == null || clipItem == null) {
            return;
        }
        long[] _sels = new long[(int) sels[0] * 2];
        for (int i = 0; i < sels[0] * 2; i++) {
            _sels[i] = sels[i + 2];
        }

        long oldCP = _sels[0];
        // Password fields skip this early delete because the length limit below must be checked
        // before anything is removed.
        if (_sels[1] > oldCP && !(te instanceof PasswordField)){
            deleteRange(te, sels, false, false, true);
        }
        String str = clipItem.toString();
        if (str == null || str.length() == 0) {
            return;
        }
        char[] ch = str.toCharArray();
        StringBuffer sb = new StringBuffer(ch.length);
        // 换行类控制字符转为段落符，部分控制字符丢弃
        for (int i = 0; i < ch.length; i++) {
            // Character mapping: 0x01 is kept; 0x02 and carriage return become a space; 0x05, 0x06
            // and 0x08 are dropped; line feed, 0x0B, 0x0C, 0x0E and 0x0F become a carriage return;
            // everything else is kept. So text with CRLF line ends, a, CR, LF, b, becomes a,
            // space, CR, b.
            switch (ch[i]) {
                case (char) 0x0001:
                    sb.append(ch[i]);
                    break;
                case (char) 0x0002:
                case (char) 0x000D:
                    sb.append(' ');
                    break;
                case (char) 0x0005:
                case (char) 0x0006:
                case (char) 0x0008:
                    break;
                case (char) 0x000A:
                case (char) 0x000B:
                case (char) 0x000C:
                case (char) 0x000E:
                case (char) 0x000F:
                    sb.append('\r');
                    break;
                default:
                    sb.append(ch[i]);
                    break;
            }
        }
        // 插入相应文字
        if (sb.length() <= 0) return;
        // Only the first carriage return is checked. When it is also the last character it is
        // dropped, so abc followed by a line feed pastes as abc. Text a, LF, b, LF keeps both
        // breaks, because its first carriage return is at index 1.
        int index = sb.indexOf(String.valueOf((char) 0x0D));
        if (index == sb.length() - 1){
            sb.deleteCharAt(index);
        }

        // Password fields cap the result at 16 characters, counted as current text length plus
        // pasted length minus selected length. With 10 characters, 3 of them selected, and 10
        // pasted, the total is 17: the caret returns to oldCP, the edit is closed, message w12049
        // is shown, and nothing is inserted. Within the limit, the selection is removed only now.
        if (te instanceof PasswordField) {
            String copyStr = sb.toString().toString();
            int textLength = te.getText() != null ? te.getText().length() : 0;
            int selectedLength = te.getSelectedText() != null ? te.getSelectedText().length() : 0;
            if (copyStr != null && copyStr.length() + textLength - selectedLength > 16) {
                te.getCaret().setPosition(oldCP);
                te.endEdit();
                MessageBox.show("w12049");
                return;
            }
            deleteRange(te, sels, false, false, true);
        }

        // The text takes the character attributes found at oldCP. oldCP stays the insertion point
        // because the deletes removed text from oldCP onward, not before it.
        te.getDocument().insertString(oldCP, sb.toString(), te.getCharacterAttributes(oldCP));
        te.getCaret().setPosition(oldCP + sb.length());
        te.endEdit();
    }

    /**
     * Pastes a given clip item into the editor's paste selections rather than its plain
     * selections, then names the edit and refreshes with hint 15.
     */
    public void pasteItem(TextEditor te, ClipItem clipItem){
        te.finishComposition();

        pasteClipItem(te, clipItem);
        te.setEditName("\u7c98\u8d34");
        updateView(te, 15);
    }

    /**
     * Shared by pasteFromClipboard and pasteItem. te.getPasteSelections supplies the ranges that
     * pasteText replaces.
     */
    protected void pasteClipItem(TextEditor te, ClipItem clipItem){
        pasteText(te, clipItem, te.getPasteSelections());
        if (-1 == 1){
            te.getCaret().setAdjusting(true);
        }
    }

    /**
     * data must be a Vector whose first element is an Integer. The graphic is handed to
     * tryPasteGraphic, and the edit name is set only when that reports success. The refresh runs
     * either way.
     */
    @Override
    public void pasteGraphic(TextEditor te, IShapeMediator me, Object data){
        if (!checkEditable(te, 1023)){
            return;
        }
        Vector v = (Vector) data;
        if (((Integer) v.get(0)).intValue() == 1) {
            te.finishComposition();
        } else {
            te.finishComposition();
        }

        if (tryPasteGraphic(te, me, v)){
            te.setEditName("\u9009\u62e9\u6027\u7c98\u8d34");
        }
        updateView(te, 15);
    }

    /**
     * Returns false here, so pasteGraphic only finishes composition and refreshes until a subclass
     * handles the Vector.
     */
    protected boolean tryPasteGraphic(TextEditor te, IShapeMediator me, Vector data){
        return false;
    }

    @Override
    public void pasteLink(TextEditor te){}

    @Override
    public void pasteData(TextEditor te, Object data){}

    /**
     * Empties the caret's paragraph but keeps its paragraph mark, because the length is end minus
     * start minus one. For a paragraph spanning 10 to 16, the five characters 10 through 14 are
     * removed, the mark at 15 remains, and the caret lands at 10.
     */
    @Override
    public void clearParagraph(TextEditor te){
        if (!checkEditable(te, 1023)){
            return;
        }

        te.beginEdit();
        te.finishComposition();

        DocumentModel dm = te.getDocument();

        long cp = te.getCaret().getDot();
        long paraCp = dm.getParagraphStart(cp);
        long len = dm.getParagraphEnd(cp) - paraCp - 1;
        te.remove(paraCp, len);
        te.endEdit();
        te.getCaret().setPosition(paraCp);
        te.setEditName("\u6e05\u9664");
        // Hint 1 sets neither bit that updateView tests, so in this class this call neither
        // refreshes nor shows the caret.
        updateView(te, 1);
    }

    /**
     * Builds one attribute set from a three-slot key array whose first key is -9, the same key set
     * deleteRange writes. It is applied to the selections or, with none, to the caret's run, all
     * inside one edit.
     */
    @Override
    public void clearFormat(TextEditor te){
        if (!checkEditable(te, 1023)){
            return;
        }
        te.beginEdit();
        te.finishComposition();

        short[] keys = new short[3];
        keys[0] = -9;
        AttributeSet2 attr = new AttributeSet2(keys);

        long[] sels = te.getSelections();
        clearFormatRanges(te, sels, attr);
        te.endEdit();
        te.setEditName("\u6e05\u9664\u683c\u5f0f");
        updateView(te, 15);
    }

    /**
     * Character attributes are applied to each range as given. Paragraph attributes are applied as
     * well only when the range runs past the end of the run holding its start, so clearing inside
     * one run leaves paragraph formatting alone. The return after the loop keeps the caret branch
     * from also running.
     */
    private void clearFormatRanges(TextEditor te, long[] sels, AttributeSet2 attr) {
        DocumentModel dm = te.getDocument();
        if (sels != null) {
            for (int j = 1; j <= sels[0]; j++) {
                long cp = sels[j << 1];
                long endCp = sels[(j << 1) + 1];
                TextRun run = dm.getLeafElement(cp);
                run.getStartOffset(dm);
                long runECP = run.getEndOffset(dm);
                if (endCp <= runECP) {
                    dm.applyAttributes(cp, endCp - cp, attr);
                } else {
                    dm.applyAttributes(cp, endCp - cp, attr);
                    dm.setParagraphAttributes(cp, endCp - cp, attr);
                }
            }
            return;
        }
        // Without a selection array, the caret's whole run receives the paragraph attributes. The
        // character attributes cover the run minus its last character, unless the caret is on that
        // last character. For a run from 4 to 10, caret 9 clears 6 characters and caret 5 clears
        // 5.
        long cp = te.getCaret().getDot();
        TextRun run = dm.getLeafElement(cp);
        if (run == null) return;
        long sCP = run.getStartOffset(dm);
        long eCP = run.getEndOffset(dm);
        dm.setParagraphAttributes(sCP, eCP - sCP, attr);
        if (cp == eCP - 1) {
            dm.applyAttributes(sCP, eCP - sCP, attr);
        } else {
            dm.applyAttributes(sCP, eCP - sCP - 1, attr);
        }
    }

    /**
     * Deletes the current selections through deleteSelections, which marks the call as a backspace
     * so the edit gets its name. Composition is finished first so pending input is not lost in the
     * delete.
     */
    @Override
    public void delete(TextEditor te){
        if (!checkEditable(te, 1023)){
            return;
        }
        te.finishComposition();

        long[] sels = te.getSelections();
        deleteSelections(te, sels);
        updateView(te, 15);
    }

    /**
     * Same as delete, but for caller-supplied ranges in the usual count-then-pairs layout.
     */
    @Override
    public void deleteRanges(TextEditor te, long[] sels) {
        if (!checkEditable(te, 1023)){
            return;
        }
        te.finishComposition();

        deleteSelections(te, sels);
        updateView(te, 15);
    }

    /**
     * From here, many commands have empty bodies or return fixed values in this base handler. They
     * take effect only when a subclass overrides them.
     */
    @Override
    public void deleteWord(TextEditor te){}

    @Override
    public void insertBreak(TextEditor te, Object data){}

    @Override
    public void insertPageNumber(TextEditor te, Object data){}

    @Override
    public void insertDate(TextEditor te, Object data){}

    @Override
    public void insertTime(TextEditor te, Object data){}

    @Override
    public void insertComment(TextEditor te, Object data){}

    @Override
    public void insertHyperlink(TextEditor te, Object data){}

    /**
     * Selects the paragraph that holds the selection start, through selectParagraphAt.
     */
    @Override
    public void selectParagraph(TextEditor te){
        long cp = te.getSelectionStart();
        selectParagraphAt(te, cp);
    }

    @Override
    public void insertSpecialChar(TextEditor te, int charNo){}

    @Override
    public void selectWord(TextEditor te){}

    @Override
    public void selectLine(TextEditor te){}

    @Override
    public void selectSentence(TextEditor te){}

    @Override
    public void switchGroup(TextEditor te, int groupType){}

    @Override
    public void insertEquation(TextEditor te, boolean math){}

    @Override
    public void editEquation(TextEditor te, boolean math){}

    @Override
    public void insertObject(TextEditor te, boolean presentation, int taskType){}

    @Override
    public void insertFormula(TextEditor te, boolean math){}

    @Override
    public void insertSheet(TextEditor te, boolean sheet){}

    @Override
    public void runTask(TextEditor te, int taskType){}

    @Override
    public void wrapEditor(TextEditor te, TextEditor wrap, boolean isInsert){}

    @Override
    public void insertPicture(TextEditor te){}

    @Override
    public void insertTable(TextEditor te, Object data){}

    @Override
    public void selectFont(TextEditor te, String fontName, EComboItem item){}

    @Override
    public void applyFilter(TextEditor te, int fiter){}

    @Override
    public void showMarks(TextEditor te, boolean show){}

    @Override
    public void setLocked(TextEditor te, boolean locked){}

    @Override
    public void insertSymbolData(TextEditor te, Object data){}

    @Override
    public void insertBookmark(TextEditor te, Object data){}

    @Override
    public void insertCrossReference(TextEditor te, Object data){}

    @Override
    public void insertFootnote(TextEditor te, Object data){}

    /**
     * The find entry points return null in this class, so callers must accept a null TextRun or
     * CharInfo as no match.
     */
    @Override
    public TextRun findNext(TextEditor te, Object data, long cp, long limit){
        return null;
    }

    @Override
    public TextRun findText(TextEditor te, Object data, long cp, long limit, boolean match, String str, AttributeSet2 attr){
        return null;
    }

    @Override
    public void replaceText(TextEditor te, Object data){}

    @Override
    public void replaceRange(TextEditor te, Object data, long sCp, long eCp){}

    @Override
    public void replaceAll(TextEditor te, Object listObj){}

    /**
     * Returns a single space rather than a match. searchBackward below does the same.
     */
    @Override
    public String searchForward(TextEditor te, long cp, String search, boolean isCase, boolean isregex, CellRef ref){
        return " ";
    }

    @Override
    public String searchBackward(TextEditor te, long cp, String search, boolean isCase, boolean isregex, CellRef ref){
        return " ";
    }

    @Override
    public void markAll(TextEditor te, Object data){}

    @Override
    public void updateField(TextEditor te, String fieldName, boolean check){}

    @Override
    public void insertMergeField(TextEditor te, long record, long position, String fieldName, CellRef ref){}

    @Override
    public void highlightAll(TextEditor te, Object data){}

    @Override
    public void defineName(TextEditor te, long record, long position, String range, boolean isTable, String name){}

    /**
     * The format-aware find and replace queries below also return null here, and their follow-up
     * actions are empty.
     */
    @Override
    public CharInfo findWithFormat(TextEditor te, long maxRun, long maxChar, String key, String text, AttributeSet2 ref){
        return null;
    }

    @Override
    public CharInfo replaceNext(TextEditor te, long pasteChar, long loopStart, int option, String replaceText, boolean foReplaceAll) {
        return null;
    }

    @Override
    public CharInfo findNextMatch(TextEditor te, long pasteChar, long end, int maxFind, String findText, Object findData, boolean foFindAll) {
        return null;
    }

    @Override
    public void applyReplace(TextEditor te, CharInfo charInfo, int option){}

    @Override
    public void selectMatch(TextEditor te, CharInfo charInfo){}

    @Override
    public void setFindFocus(TextEditor te, boolean hasFocus){}

    @Override
    public void endFind(TextEditor te){}

    @Override
    public CharInfo insertAtStage(TextEditor te, int insertStage, long aEnd, String pasteText){
        return null;
    }

    @Override
    public CharInfo gotoRange(TextEditor te, String range) {
        return null;
    }

    @Override
    public void gotoName(TextEditor te, String name) {}

    @Override
    public void addBookmark(TextEditor te, BookmarkEntry range){}

    @Override
    public void removeBookmark(TextEditor te, BookmarkEntry range){}

    @Override
    public void gotoBookmark(TextEditor te, BookmarkEntry range){}

    @Override
    public void renameBookmark(TextEditor te, BookmarkEntry range){}

    @Override
    public void applyNumberFormat(TextEditor te, FormatSettings setting){}

    @Override
    public void applyDateFormat(TextEditor te, FormatSettings setting, boolean isdate){}

    @Override
    public void previewFormat(TextEditor te, FormatSettings setting){}

    @Override
    public void insertCaption(TextEditor te, Object data){}

    @Override
    public void insertIndex(TextEditor te, Object o){}

    @Override
    public void insertTableOfContents(TextEditor te, Object data){}

    /**
     * data is a Vector: element 0 is the text to insert and element 1 is the font name. Any
     * selection is removed first. The text then goes in at the old selection start, with the input
     * attributes' keys plus the given font, and the caret moves past it.
     */
    @Override
    public void insertSymbol(TextEditor te, Object data){
        if (!checkEditable(te, 1023)){
            return;
        }

        te.beginEdit();
        te.finishComposition();
        DocumentModel dm = te.getDocument();
        CellFormat cf = dm.getEditor();

        AttributeSet2 attr;
        long sCp = te.getSelectionStart();
        long eCp = te.getSelectionEnd();
        if (sCp != eCp) {
            attr = (AttributeSet2) te.getInputAttributes();
            te.remove(sCp, eCp - sCp);
        } else {
            if (sCp == 0) {
                attr = (AttributeSet2) te.getInputAttributes();
            } else {
                attr = (AttributeSet2) te.getInputAttributes();
            }
        }

        // Order matters: the new set is built from the keys that extractKeys returns, the font is
        // set on it, and StyleUtil.inherit is called with the input attributes before insertString
        // receives the set.
        short[] ss = cf.extractKeys(null, attr);
        attr = new AttributeSet2(ss);
        Vector v = (Vector) data;
        String str = v.get(0).toString();
        String fontName = v.get(1).toString();
        cf.setFontName(attr, fontName);
        StyleUtil.inherit(attr, (AttributeSet2) te.getInputAttributes());
        te.insertString(sCp, str, attr);

        te.setEditName("\u7b26\u53f7");
        te.endEdit();
        // The caret moves by the full string length, so a multi-character symbol leaves the caret
        // after all of it.
        te.getCaret().setPosition(sCp + str.length());
        updateView(te, 15);
    }

    @Override
    public void showSymbols(TextEditor te){}

    @Override
    public void insertLineBreak(TextEditor te){}

    @Override
    public void insertColumnBreak(TextEditor te){}

    @Override
    public void setLanguage(TextEditor te, Object obj){}

    @Override
    public void setWordSpacing(TextEditor te, Object data){}

    @Override
    public void setCharacterScale(TextEditor editor, Object data){}

    @Override
    public void setCharacterPosition(TextEditor editor, Object data){}

    @Override
    public void setKerning(TextEditor editor, Object data){}

    @Override
    public void setTextEffect(TextEditor editor, Object data){}

    @Override
    public void setHighlight(TextEditor editor, Object data){}

    /**
     * Returns text only when exactly one range is selected. A null array, zero ranges or several
     * ranges give null. The length is the absolute difference of the range's two offsets, read
     * starting at sels[2].
     */
    @Override
    public String getSingleSelectionText(TextEditor te){
        DocumentModel dm = te.getDocument();
        long[] sels = te.getSelections();

        if (sels == null || sels[0] == 0){
            return null;
        } else if (sels[0] == 1) {
            return dm.getString(sels[2], Math.abs(sels[3] - sels[2]));
        }
        return null;
    }

    @Override
    public void addToDictionary(TextEditor te, Object dicName){}

    @Override
    public void replaceWord(TextEditor te, long sCp, long eCp, String str){}

    @Override
    public void convertToTable(TextEditor te, long rectCp, long offset, String table){}

    @Override
    public void convertToText(TextEditor editor){}

    /**
     * Returns null here, so callers get no sheet from this handler.
     */
    @Override
    public SheetComponent createSheet(TextEditor te, Object objs){
        return null;
    }

    /**
     * Painting and table refresh hooks are empty; they draw nothing in this class.
     */
    public void paintCaret(TextEditor te, Object caret, Rectangle rect, int intersect){}

    public void paintTable(TableSpec spec, boolean locked, Rectangle rect, int intersect){}

    public void refreshTable(TableSpec spec, boolean locked){}

    @Override
    public void insertImages(TextEditor editor, Object imageNodes){}

    @Override
    public void insertFiles(TextEditor editor, String[] infos, int mode){}

    @Override
    public void openDocument(TextEditor editor, String docId){}

    @Override
    public void closeDocument(TextEditor editor, String docId){}

    @Override
    public void saveDocument(TextEditor editor, String docId){}

    @Override
    public void attachView(TextEditor editor, Object view){}

    @Override
    public void setRangeAttributes(TextEditor te, long anchor, long limit, Object attr){}

    @Override
    public void beginBatch(TextEditor te){}

    @Override
    public void insertRecord(TextEditor te, DataRecord record, long cp){}

    @Override
    public void markRange(TextEditor te, long sCp, long eCp){}

    @Override
    public void endBatch(TextEditor te){}

    @Override
    public void unmarkRange(TextEditor te, long sCp, long eCp){}

    /**
     * With a valid selection array, the color goes into a fresh attribute set that is applied to
     * the ranges, and the view is refreshed with hint 15. Otherwise the color is set on the
     * editor's input attributes and the update only shows the caret. A second editability check
     * with code 322 runs after the color is set and before anything is applied.
     */
    @Override
    public void changeFontColor(TextEditor te, Color color){
        if (!checkEditable(te, 1023)){
            return;
        }
        te.finishComposition();
        CellFormat cf = te.getDocument().getEditor();
        long[] sels = te.getSelections();
        AttributeSet2 attr;
        // An array counts as valid when its length is at least twice the count plus two. One range
        // needs four slots, {1, x, start, end}; a shorter or null array is treated as no
        // selection.
        if (sels != null && sels.length >= sels[0] * 2 + 2) {
            attr = new AttributeSet2();
        } else {
            attr = (AttributeSet2) te.getInputAttributes();
        }
        cf.setColor(attr, color);
        if (!checkEditable(te, 322)){
            return;
        }
        applyCharacterAttributes(te, sels, attr, false, true);
        te.setEditName("\u5b57\u4f53\u989c\u8272");
        if (sels != null && sels.length >= sels[0] * 2 + 2) {
            updateView(te, 15);
        } else {
            updateView(te, 4);
        }
    }

    /**
     * Delegates to applyFont with notify set to true.
     */
    @Override
    public void setFont(TextEditor te, Object data){
        applyFont(te, data, true);
    }

    /**
     * Accepts either a combo item whose selected item is a String, or a String itself; anything
     * else returns without effect. Documents for which usesDirectFormatting is true get a fresh
     * attribute set even with no selection. Other documents with no selection write into the input
     * attributes.
     */
    @Override
    public void applyFont(TextEditor te, Object data, boolean notify){
        String fontName;
        if (data instanceof EComboItem) {
            Object selectedItem = ((EComboItem) data).getSelectedItem();
            if (!(selectedItem instanceof String)) {
                return;
            }
            fontName = (String) selectedItem;
        } else {
            if (!(data instanceof String)) {
                return;
            }
            fontName = (String) data;
        }
        if (fontName != null) {
            te.finishComposition();
            long[] sels = te.getSelections();
            boolean direct = EditorHelper.usesDirectFormatting(te.getDocument().getDocType());
            AttributeSet2 attr;
            if (sels != null && sels.length >= sels[0] * 2 + 2 || direct) {
                attr = new AttributeSet2();
            } else {
                attr = (AttributeSet2) te.getInputAttributes();
            }
            // The editability check comes after the set is chosen but before
            // TextFontHelper.applyFontName and the shared apply step receive it.
            if (!checkEditable(te, 1023)){
                return;
            }
            TextFontHelper.applyFontName(fontName, te, attr, sels);
            applyCharacterAttributes(te, sels, attr, false, true);
            te.setEditName("\u5b57\u4f53");
            if (sels != null && sels.length >= sels[0] * 2 + 2) {
                updateView(te, 15);
            } else {
                updateView(te, 4);
            }
        }
    }

    /**
     * Reads the combo item's text through trimNumber and parseFontSize. A result of -1 shows
     * w10611; a size below 1 or above 1638 shows w10347. In both cases the box value is restored
     * to its earlier value cast to int and the main control is refreshed. Sizes from 1 to 1638
     * inclusive go to changeFontSize. A non-String selection does nothing.
     */
    @Override
    public void setFontSizeFromBox(TextEditor te, EComboItem item){
        float lastSize = app.getFontSizeBox().value;
        Object selectedItem = item.getSelectedItem();
        if (selectedItem instanceof String) {
            float size = EditorHelper.parseFontSize(DlgUtility.trimNumber((String) selectedItem));
            if (size == -1.0F) {
                MessageBox.show("w10611");
                app.getFontSizeBox().value = (int) lastSize;
                app.getMainControl().refresh();
                return;
            }
            if (!(size < 1.0F) && !(size > 1638.0F)) {
                changeFontSize(te, size);
                return;
            }
            MessageBox.show("w10347");
            app.getFontSizeBox().value = (int) lastSize;
            app.getMainControl().refresh();
            return;
        }
    }

    /**
     * Applies the parsed size only when it lies between 1 and 1638 inclusive. Any other result,
     * including -1 from a failed parse, is ignored without a message.
     */
    @Override
    public void setFontSizeText(TextEditor te, String text){
        float size = EditorHelper.parseFontSize(text);
        if (!(size < 1.0F) && !(size > 1638.0F)) {
            changeFontSize(te, size);
            return;
        }
    }

    /**
     * Normalizes the size with SizeUtil.normalize and writes it through both setFontSize and
     * setFontSizeCs on one set, then applies the set to the current selections. The set is chosen
     * as in applyFont: fresh with selections or direct formatting, otherwise the input attributes.
     */
    public void changeFontSize(TextEditor te, float fontSize){
        te.finishComposition();
        DocumentModel dm = te.getDocument();
        CellFormat cf = dm.getEditor();
        long[] sels = te.getSelections();
        boolean direct = EditorHelper.usesDirectFormatting(dm.getDocType());
        AttributeSet2 attr;
        if (sels != null && sels.length >= sels[0] * 2 + 2 || direct) {
            attr = new AttributeSet2();
        } else {
            attr = (AttributeSet2) te.getInputAttributes();
        }
        float size = SizeUtil.normalize(fontSize);
        cf.setFontSize(attr, size);
        cf.setFontSizeCs(attr, size);
        if (!checkEditable(te, 1023)){
            return;
        }
        // Selections are read again here rather than reusing sels. Only the view hint below
        // depends on the earlier read.
        applyCharacterAttributes(te, te.getSelections(), attr, false, true);
        te.setEditName("\u5b57\u4f53\u5927\u5c0f");
        if (sels != null && sels.length >= sels[0] * 2 + 2) {
            updateView(te, 15);
        } else {
            updateView(te, 4);
        }
    }

    /**
     * Sets both setBold and setAsianBold to the given value rather than flipping the current
     * state, so the caller decides on or off. Unlike toggleItalic, composition is finished after
     * the attribute set has been prepared.
     */
    @Override
    public void toggleBold(TextEditor te, boolean bold){
        DocumentModel dm = te.getDocument();
        CellFormat cf = dm.getEditor();
        long[] sels = te.getSelections();
        boolean direct = EditorHelper.usesDirectFormatting(dm.getDocType());
        CellRef attr;
        if (sels != null && sels.length >= sels[0] * 2 + 2 || direct) {
            attr = new AttributeSet2();
        } else {
            attr = te.getInputAttributes();
        }
        cf.setBold((AttributeSet2) attr, bold);
        cf.setAsianBold((AttributeSet2) attr, bold);
        te.finishComposition();
        if (!checkEditable(te, 1023)){
            return;
        }
        applyCharacterAttributes(te, te.getSelections(), attr, false, true);
        te.setEditName("\u7c97\u4f53");
        if (sels != null && sels.length >= sels[0] * 2 + 2) {
            updateView(te, 15);
        } else {
            updateView(te, 4);
        }
    }

    /**
     * Repaints the caret bounds first, then sets italic and Asian italic together, following the
     * same set choice and refresh rules as toggleBold.
     */
    @Override
    public void toggleItalic(TextEditor te, boolean italic){
        te.finishComposition();
        te.safeRepaint(te.getCaret().getCaretBounds());
        DocumentModel dm = te.getDocument();
        CellFormat cf = dm.getEditor();
        long[] sels = te.getSelections();
        boolean direct = EditorHelper.usesDirectFormatting(dm.getDocType());
        AttributeSet2 attr;
        if (sels != null && sels.length >= sels[0] * 2 + 2 || direct) {
            attr = new AttributeSet2();
        } else {
            attr = (AttributeSet2) te.getInputAttributes();
        }
        cf.setItalic(attr, italic);
        cf.setAsianItalic(attr, italic);
        if (!checkEditable(te, 1023)){
            return;
        }
        applyCharacterAttributes(te, te.getSelections(), attr, false, true);
        te.setEditName("\u659c\u4f53");
        if (sels != null && sels.length >= sels[0] * 2 + 2) {
            updateView(te, 15);
        } else {
            updateView(te, 4);
        }
    }

    /**
     * Passes mode on with colorOnly false, so only type -1 under mode 2 reaches the color-only
     * branches.
     */
    @Override
    public void setUnderline(TextEditor te, int type, Color color, int themeIndex, ColorScheme scheme, int mode){
        applyUnderline(te, type, color, themeIndex, scheme, mode, false);
    }

    /**
     * Mode 1 sets the given type in both branches. Mode 2, or type -1 together with colorOnly,
     * changes only the color and adds underline type 2 where none exists. Other calls toggle:
     * choosing the type already present removes the underline (type 0), and choosing another type
     * sets it with the color. The theme color is recorded only in direct-formatting documents.
     */
    public void applyUnderline(TextEditor te, int type, Color color, int themeIndex, ColorScheme scheme, int mode, boolean colorOnly){
        te.finishComposition();
        if (!checkEditable(te, 1023)){
            return;
        }
        long[] sels = te.getSelections();
        DocumentModel dm = te.getDocument();
        CellFormat cf = dm.getEditor();
        boolean direct = EditorHelper.usesDirectFormatting(dm.getDocType());
        AttributeSet2 attr;
        // With no selection array, the current state is read from and written to one attribute
        // set: the input attributes, or a fresh set for direct formatting.
        if (sels == null) {
            if (direct) {
                attr = new AttributeSet2();
            } else {
                attr = (AttributeSet2) te.getInputAttributes();
            }
            if (mode == 1) {
                cf.setUnderline(attr, type);
            } else if (mode != 2 && (type != -1 || !colorOnly)) {
                // If the current type is 0, the new type and color are set. If it equals type, for
                // example both 3, it becomes 0. If the current type is 1 and type is 3, type 3 and
                // the color replace it.
                if (cf.getUnderlineType(attr) == 0) {
                    cf.setUnderline(attr, type);
                    cf.setUnderlineColor(attr, color);
                    if (direct) {
                        cf.setUnderlineThemeColor(attr, themeIndex, scheme);
                    }
                } else if (cf.getUnderlineType(attr) == type) {
                    cf.setUnderline(attr, 0);
                } else {
                    cf.setUnderline(attr, type);
                    cf.setUnderlineColor(attr, color);
                    if (direct) {
                        cf.setUnderlineThemeColor(attr, themeIndex, scheme);
                    }
                }
            } else {
                // Color-only path at the caret: a missing underline first becomes type 2 so the
                // new color has something to show on.
                if (cf.getUnderlineType(attr) == 0) {
                    cf.setUnderline(attr, 2);
                }
                if (direct) {
                    cf.setUnderlineThemeColor(attr, themeIndex, scheme);
                }
                cf.setUnderlineColor(attr, color);
            }
        } else {
            attr = new AttributeSet2();
            if (mode == 1) {
                cf.setUnderline(attr, type);
            } else if (mode == 2 || type == -1 && colorOnly) {
                // 选区中已有下划线时只改颜色
                boolean found = false;
                // Each range is walked run by run, stepping with getRunEnd, until an underline
                // resolved from the paragraph and run is found or the range ends. A missing
                // paragraph or run ends that range's walk. One underlined run anywhere keeps the
                // existing types, and only the color is set.
                for (int j = 1; j <= (int) sels[0]; j++) {
                    long start = sels[j * 2];
                    long end = sels[j * 2 + 1];
                    dm.getParagraphElement(start);
                    dm.getLeafElement(start);
                    long pos = start;
                    do {
                        TextRun para = dm.getParagraphElement(pos);
                        TextRun run = dm.getLeafElement(pos);
                        if (para == null || run == null) {
                            break;
                        }
                        if (cf.resolveUnderlineType(para.getCellRef(), run.getCellRef()) != 0) {
                            found = true;
                            break;
                        }
                        pos = dm.getRunEnd(pos);
                    } while (pos < end);
                    if (found) {
                        break;
                    }
                }
                // When no range had an underline, type 2 is added together with the color.
                if (!found) {
                    cf.setUnderline(attr, 2);
                }
                cf.setUnderlineColor(attr, color);
                if (direct) {
                    cf.setUnderlineThemeColor(attr, themeIndex, scheme);
                }
            } else {
                // With selections, the toggle decision uses only the paragraph and run at the
                // selection start. A differing type other than -1 is set with the color. The same
                // type, or -1, clears the underline across every range.
                long cp = te.getSelectionStart();
                TextRun para = dm.getParagraphElement(cp);
                TextRun run = dm.getLeafElement(cp);
                if (cf.resolveUnderlineType(para.getCellRef(), run.getCellRef()) != type && type != -1) {
                    cf.setUnderline(attr, type);
                    cf.setUnderlineColor(attr, color);
                    if (direct) {
                        cf.setUnderlineThemeColor(attr, themeIndex, scheme);
                    }
                } else {
                    cf.setUnderline(attr, 0);
                }
            }
        }
        applyCharacterAttributes(te, sels, attr, false, true);
        // Mode 2 gets its own edit name; every other mode shares one.
        if (mode == 2) {
            te.setEditName("\u4e0b\u5212\u7ebf\u989c\u8272");
        } else {
            te.setEditName("\u8bbe\u7f6e\u4e0b\u5212\u7ebf\u7c7b\u578b");
        }
        if (sels == null) {
            updateView(te, 4);
        } else {
            updateView(te, 15);
        }
    }

    /**
     * Uses mode 0 with the caller's colorOnly, so type -1 with colorOnly true takes the color-only
     * path.
     */
    @Override
    public void setUnderlineStyle(TextEditor te, int type, Color color, int themeIndex, ColorScheme scheme, boolean colorOnly){
        applyUnderline(te, type, color, themeIndex, scheme, 0, colorOnly);
    }

    /**
     * Changes the size by exactly one point. With selections, each range is stepped by
     * EditorHelper.stepRangeFontSize. Without them, the current size is taken from the input
     * attributes when they contain key -304, and is otherwise resolved from the paragraph and run
     * at the caret.
     */
    @Override
    public void stepFontSize(TextEditor te, boolean increase){
        if (!checkEditable(te, 1023)){
            return;
        }
        te.finishComposition();
        DocumentModel dm = te.getDocument();
        CellFormat cf = dm.getEditor();
        long[] sels = te.getSelections();
        if (sels != null && sels.length >= sels[0] * 2 + 2) {
            for (int i = 1; i <= (int) sels[0]; i++) {
                EditorHelper.stepRangeFontSize(dm, sels[i * 2], sels[i * 2 + 1], increase);
            }
        } else {
            AttributeSet2 attr = (AttributeSet2) te.getInputAttributes();
            float size;
            if (!StyleUtil.contains(attr, -304)) {
                long dot = te.getCaret().getDot();
                size = cf.resolveFontSize(dm.getParagraphElement(dot).getCellRef(), dm.getLeafElement(dot).getCellRef());
            } else {
                size = cf.getFontSize(attr);
            }
            float newSize = increase ? size + 1.0F : size - 1.0F;
            // Size 1 stepped down gives 0 and size 1638 stepped up gives 1639. Both return early,
            // with no edit name and no view update.
            if (newSize < 1.0F || newSize > 1638.0F) {
                return;
            }
            cf.setFontSize(attr, newSize);
            long cp = te.getSelectionStart();
            // When the caret sits on the last character of its run, the new size also goes to that
            // character through EditorHelper.applyToParagraphMark.
            if (dm.getLeafElement(cp).getEndOffset(dm) == cp + 1) {
                EditorHelper.applyToParagraphMark(te, cp, 1L, attr);
            }
        }
        if (increase) {
            te.setEditName("\u5c06\u5b57\u4f53\u589e\u5927 1 \u78c5");
        } else {
            te.setEditName("\u5c06\u5b57\u4f53\u7f29\u5c0f 1 \u78c5");
        }
        if (sels != null && sels.length >= sels[0] * 2 + 2) {
            updateView(te, 15);
        } else {
            updateView(te, 4);
        }
        AttributeSet2 probe = new AttributeSet2();
        long cp = te.getSelectionStart();
        cf.setFontSize(probe, cf.resolveFontSize(dm.getParagraphElement(cp).getCellRef(), dm.getLeafElement(cp).getCellRef()));
    }

    /**
     * Moves to the next or previous entry of EditorHelper.getFontSizeList rather than by one
     * point, and clamps the result to 1 through 1638. With selections, documents other than type 7
     * handle each range through growRangeFont. Type 7 computes one new size from the caret and
     * applies it to all ranges.
     */
    @Override
    public void growFont(TextEditor te, boolean grow){
        if (!checkEditable(te, 1023)){
            return;
        }
        te.finishComposition();
        DocumentModel dm = te.getDocument();
        CellFormat cf = dm.getEditor();
        long[] sels = te.getSelections();
        if (sels != null && sels.length >= sels[0] * 2 + 2) {
            if (dm.getDocType() != 7) {
                for (int i = 1; i <= (int) sels[0]; i++) {
                    EditorHelper.growRangeFont(dm, sels[i * 2], sels[i * 2 + 1], grow);
                }
            } else {
                AttributeSet2 attr = (AttributeSet2) te.getInputAttributes();
                AttributeSet2 target;
                if (sels != null && sels.length >= sels[0] * 2 + 2) {
                    target = new AttributeSet2();
                } else {
                    target = (AttributeSet2) te.getInputAttributes();
                }
                float size;
                if (!StyleUtil.contains(attr, -304)) {
                    long dot = te.getCaret().getDot();
                    size = cf.resolveFontSize(dm.getParagraphElement(dot).getCellRef(), dm.getLeafElement(dot).getCellRef());
                } else {
                    size = cf.getFontSize(attr);
                }
                // In the type 7 branch, sizes 1 and 1638 may still move. The caret-only branch
                // below returns at 1 or 1638 as well as outside that range.
                if (size < 1.0F || size > 1638.0F) {
                    return;
                }
                float newSize = EditorHelper.nextFontSize(size, EditorHelper.getFontSizeList(), grow);
                if (newSize < 1.0F) {
                    newSize = 1.0F;
                } else if (newSize > 1638.0F) {
                    newSize = 1638.0F;
                }
                // Both size setters get the new value before it is applied to the ranges, as in
                // changeFontSize.
                cf.setFontSize(target, newSize);
                cf.setFontSizeCs(target, newSize);
                applyCharacterAttributes(te, te.getSelections(), target, false, true);
            }
        } else {
            AttributeSet2 attr = (AttributeSet2) te.getInputAttributes();
            float size;
            if (!StyleUtil.contains(attr, -304)) {
                long dot = te.getCaret().getDot();
                size = cf.resolveFontSize(dm.getParagraphElement(dot).getCellRef(), dm.getLeafElement(dot).getCellRef());
            } else {
                size = cf.getFontSize(attr);
            }
            if (size <= 1.0F || size >= 1638.0F) {
                return;
            }
            float newSize = EditorHelper.nextFontSize(size, EditorHelper.getFontSizeList(), grow);
            if (newSize < 1.0F) {
                newSize = 1.0F;
            } else if (newSize > 1638.0F) {
                newSize = 1638.0F;
            }
            // Without selections, the new size is written only into the input attributes, and
            // nothing in the document changes.
            cf.setFontSize(attr, newSize);
        }
        if (grow) {
            te.setEditName("\u589e\u5927\u5b57\u4f53");
        } else {
            te.setEditName("\u7f29\u5c0f\u5b57\u4f53");
        }
        if (sels != null && sels.length >= sels[0] * 2 + 2) {
            // The refresh goes through the editor's own action handler, which need not be this
            // object.
            te.getActionHandler().updateView(te, 15);
        } else {
            te.getActionHandler().updateView(te, 4);
        }
    }

    /**
     * data must be a FontSettings. buildFontAttributes turns its values into an attribute set.
     * Nothing is applied when that set has no raw attributes, though the edit is still named and
     * closed.
     */
    @Override
    public void applyFontDialog(TextEditor te, IShapeMediator me, Object data){
        if (!checkEditable(te, 1023)){
            return;
        }
        AttributeSet2 base = new AttributeSet2();
        te.beginEdit();
        te.finishComposition();
        AttributeSet2 attr = EditorHelper.buildFontAttributes(te.getDocument().getEditor(), base, (FontSettings) data);
        if (attr.getRawAttributes(te.getDocument()).length > 0) {
            TextFontHelper.applyFontName(((FontSettings) data).getFontName(), te, attr, te.getSelections());
            applyCharacterAttributes(te, te.getSelections(), attr, false, true);
        }
        te.setEditName("\u8bbe\u7f6e\u5b57\u4f53\u683c\u5f0f");
        te.endEdit();
        FontSettings settings = (FontSettings) data;
        // For effect type 2 with selections, the caret moves to the lower of dot and mark. It
        // moves one position earlier when isAfterSpecialChar reports true for that offset.
        if (te.getSelections() != null && settings.hasEffect() && settings.getEffectType() == 2) {
            long cp = te.getCaret().getDot() > te.getCaret().getMark() ? te.getCaret().getMark() : te.getCaret().getDot();
            te.finishComposition();
            if (EditorHelper.isAfterSpecialChar(te, cp, true)) {
                cp -= 1L;
            }
            te.getCaret().setPosition(cp);
        }
        // The hint is chosen from the selection as it stands after the caret move above.
        if (te.getSelectionStart() != te.getSelectionEnd()) {
            updateView(te, 15);
        } else {
            updateView(te, 4);
        }
    }

    /**
     * The paragraph, list, style, section, shape and proofing commands from here are empty, or
     * return null, -1 or false.
     */
    @Override
    public void applyParagraphDialog(TextEditor te, IShapeMediator me, Object data){}

    @Override
    public void setParagraphFormat(TextEditor te, Object data){}

    @Override
    public void increaseIndent(TextEditor editor){}

    @Override
    public void decreaseIndent(TextEditor editor){}

    @Override
    public void setTabs(TextEditor te, Object data){}

    @Override
    public void insertIndexEntry(TextEditor editor, Object indexCls, long[] cp, long offset){}

    @Override
    public void setBorders(TextEditor te, Object node){}

    @Override
    public void removeBorders(TextEditor editor){}

    @Override
    public void setShading(TextEditor te, Object objs){}

    @Override
    public FontUtilsHolder getShading(TextEditor te, Object objs, long cp){
        return null;
    }

    @Override
    public void clearShading(TextEditor editor){}

    @Override
    public void setListStyle(TextEditor editor, Object listStyle){}

    @Override
    public void setNumbering(TextEditor te, Object data){}

    @Override
    public LayoutInfo getLayoutInfo(TextEditor te, Object node){
        return null;
    }

    @Override
    public void setTextMode(TextEditor editor, Object textMode){}

    @Override
    public void setColumns(TextEditor te, Object data){}

    @Override
    public void setStyle(TextEditor te, Object data, boolean batch){}

    @Override
    public int getStyleIndex(TextEditor te, Object data){
        return -1;
    }

    @Override
    public void clearStyle(TextEditor te){}

    @Override
    public boolean canApplyStyle(TextEditor te, Object data){
        return false;
    }

    @Override
    public boolean applyStyleTask(TextEditor te, Object data, int taskType){
        return false;
    }

    @Override
    public void lockItem(TextEditor te, int id, boolean lock){}

    @Override
    public void setElriNor(TextEditor te, Object data){}

    @Override
    public void setPageSetup(TextEditor te, Object data){}

    @Override
    public void setSectionFormat(TextEditor te, Object data, long[] sels){}

    @Override
    public void runShapeCommand(int cmdId, TextEditor textEdit, IShapeMediator shpMediator){}

    @Override
    public void runRangeCommand(int cmdId, TextEditor textEdit, long[] sels){}

    @Override
    public FontUtilsHolder getSelectedShapes(TextEditor textEdit, int cpStart, ISolidObject[] takedObjs, boolean isHtml){
        return null;
    }

    @Override
    public void editShape(TextEditor textEdit, int cp, ISolidObject editObject){}

    @Override
    public void selectShape(TextEditor te, int cp, ISolidObject node, boolean sel){}

    @Override
    public void insertShape(TextEditor te, Object data){}

    @Override
    public void insertShapeInRanges(TextEditor te, Object data, long[] range){}

    @Override
    public void setTextFrame(TextEditor te, Object range){}

    @Override
    public void insertRecordData(TextEditor te, Object record){}

    @Override
    public void setDictionary(TextEditor editor, Object dicName){}

    @Override
    public void setProofing(TextEditor te, Object data){}

    /**
     * Marks the spell target as checked and runs the spell engine on it when both a spell context
     * and an engine exist. It then opens the spelling dialog with this handler's app, the app's
     * frame and the editor's spell scope, so app must be non-null. A macro log entry is written
     * while recording is on.
     */
    @Override
    public void checkSpelling(TextEditor editor){
        if (editor.getSpellContext() != null) {
            editor.getSpellContext().getTarget().setChecked(true);
            SpellEngine spellEngine = editor.getSpellContext().getSpellEngine();
            if (spellEngine != null) {
                spellEngine.check(editor.getSpellContext().getTarget());
            }
        }
        new ControlSpelling(app, app.getFrame(), true, editor.getSpellScope());

        if (EditorHelper.isMacroRecording(editor)) ActionLogger.logSpellCheck(editor);
    }

    @Override
    public void countWords(TextEditor te, int counts){}

    /**
     * Reports every range as invalid in this class.
     */
    @Override
    public boolean validateRange(TextEditor te, int sCp, long[] range){
        return false;
    }

    @Override
    public void setCharSpacing(TextEditor te, Object char_spacing){}

    @Override
    public void reset(){}

    @Override
    public void applyTextStyle(TextEditor editor, long sCP, long eCP, TextStyleData textStyleData){}

    @Override
    public void startNumbering(TextEditor te, Object start){}

    @Override
    public void continueNumbering(TextEditor te, Object data){}

    @Override
    public void saveStyle(TextEditor te, Object save){}

    @Override
    public void insertCodes(TextEditor editor, Object codes){}

    @Override
    public void insertNote(TextEditor te, Object data){}

    @Override
    public void openPath(TextEditor te, String path, DocumentController controller, boolean show){}

    @Override
    public void insertAutoText(TextEditor te, Object data){}

    /**
     * Returns true, so this class does not block closing.
     */
    @Override
    public boolean canClose(TextEditor te){
        return true;
    }

    /**
     * Revision, favorite, zoom and state commands below are empty here.
     */
    @Override
    public void acceptRevision(TextEditor te){}

    @Override
    public void rejectRevision(TextEditor te){}

    @Override
    public void nextRevision(TextEditor te){}

    @Override
    public void setRevisionState(TextEditor editor, Object bookState){}

    @Override
    public void previousRevision(TextEditor te){}

    @Override
    public void addFavorite(TextEditor te, Object view, int favIndex){}

    @Override
    public void zoomIn(TextEditor editor){}

    @Override
    public void zoomRanges(TextEditor editor, long[] sels){}

    @Override
    public void zoomOut(TextEditor editor){}

    @Override
    public void zoomReset(TextEditor editor){}

    @Override
    public void setFontState(TextEditor editor, int fontSizeType, int fontStatusType){}

    @Override
    public void setColorState(TextEditor editor, int colorType, int repeat){}

    @Override
    public void setRepeatState(TextEditor editor, int repeat, int state){}

    @Override
    public void setRepeatCount(TextEditor editor, int repeat){}

    @Override
    public void showRuler(TextEditor editor){}

    @Override
    public void hideRuler(TextEditor editor){}

    @Override
    public void setHighlightColor(TextEditor editor, Color color, boolean saveGview){}

    @Override
    public void setRangeHighlightColor(TextEditor editor, Color color, long[] sels, boolean saveGview){}

    @Override
    public void setShapeFillColor(TextEditor editor, IShapeMediator m, Color color, boolean saveGview){}

    @Override
    public void setRangeFillColor(TextEditor editor, long[] sels, Color color, boolean saveGview){}

    @Override
    public void setShapeLineColor(TextEditor editor, IShapeMediator m, Color color, boolean saveGview){}

    @Override
    public void setRangeLineColor(TextEditor editor, long[] sels, Color color, boolean saveGview){}

    /**
     * Inserts a symbol at the selection start. Nothing happens when canEdit refuses the selected
     * span. TextFontHelper is switched into symbol mode, and the symbol is converted by
     * convertSymbol according to whether the input attributes' direction equals 1.
     */
    @Override
    public void insertSymbolText(TextEditor editor, String symbol) {
        if (!checkEditable(editor, 1023)){
            return;
        }
        long anchor = editor.getSelectionStart();
        long limit = editor.getSelectionEnd();
        if (!editor.canEdit(anchor, limit - anchor)){
            return;
        }
        TextFontHelper.setSymbolMode(true);

        DocumentModel dm = editor.getDocument();
        CellFormat format = dm.getEditor();
        CellRef attr = editor.getInputAttributes();
        boolean uiRight = format.getDirection(attr) == 1;
        symbol = TextFontHelper.convertSymbol(symbol, uiRight);

        editor.finishComposition();
        editor.beginEdit();
        // The selection is removed only when getEditState reports 0 for it. Otherwise the symbol
        // goes in at anchor and the selected text stays after it.
        if (anchor != limit && editor.getEditState(anchor, limit - anchor) == 0) {
            editor.remove(anchor, limit - anchor);
        }

        // Direction 1 is written into the input attributes, or attribute -145 is removed
        // otherwise, so the inserted symbol carries the direction used for its conversion.
        if (uiRight) {
            format.setDirection((AttributeSet2) attr, 1);
        } else {
            ((AttributeSet2) attr).removeAttribute(-145);
        }
        // Direct-formatting documents get a false font hint; other documents take
        // FontUtils.useSymbolFont.
        if (EditorHelper.usesDirectFormatting(dm.getDocType())) {
            format.setFontHint((AttributeSet2) attr, false);
        } else {
            format.setFontHint((AttributeSet2) attr, FontUtils.useSymbolFont);
        }

        editor.insertString(anchor, symbol, attr);
        editor.endEdit();
        // The caret is placed one position after anchor. Hint 14 both refreshes and shows the
        // caret.
        editor.getCaret().setPosition(anchor + 1);
        editor.setEditName("\u7b26\u53f7");
        updateView(editor, 14);
    }

    @Override
    public void setStyleName(TextEditor te, String name){}

    @Override
    public void setMixedScript(TextEditor editor, boolean mixed){}

    @Override
    public void setMixedFont(TextEditor editor, boolean mixed){}

    /**
     * Alignment, spacing, print and slide commands below are empty in this class.
     */
    @Override
    public void alignLeft(TextEditor editor){}

    @Override
    public void alignCenter(TextEditor editor){}

    @Override
    public void alignRight(TextEditor editor){}

    @Override
    public void justify(TextEditor editor){}

    @Override
    public void setAlignment(TextEditor editor, int cp){}

    @Override
    public void setTabStops(TextEditor editor, Object colorsOrTab){}

    @Override
    public void distribute(TextEditor editor){}

    @Override
    public void setLineSpacing(TextEditor editor, Object nodes){}

    @Override
    public void setSpacing(TextEditor te, Object nodes){}

    @Override
    public void exportPrint(TextEditor te, PrintController pc){}

    @Override
    public void setSlideOption(TextEditor te, Object arg0){}

    @Override
    public void setNodes(TextEditor te, Object nodes){}

    /**
     * Table, row, column and cell commands below are empty in this class. getTableNode, findTab
     * and countTabs return null or 0.
     */
    @Override
    public void insertRowAbove(TextEditor editor){}

    @Override
    public void insertRowBelow(TextEditor editor){}

    @Override
    public void insertColumnLeft(TextEditor editor){}

    @Override
    public void insertColumnRight(TextEditor editor){}

    @Override
    public void deleteRows(TextEditor editor){}

    @Override
    public void alignCellBottom(TextEditor editor, boolean heightBottom){}

    @Override
    public void setFullWidth(TextEditor editor, boolean isFull){}

    @Override
    public void setState(TextEditor editor, int state){}

    @Override
    public void openFile(TextEditor editor, int fileId){}

    /**
     * Calls updateFields with force false. updateFields is empty here, so a subclass that
     * overrides it changes both entry points.
     */
    @Override
    public void refreshFields(TextEditor te){ updateFields(te, false); }

    @Override
    public void updateFields(TextEditor te, boolean force){}

    @Override
    public void deleteFields(TextEditor te, boolean isbkSpace, long[] range){}

    @Override
    public void attachController(TextEditor editor, DocumentController documentController){}

    @Override
    public void setPage(TextEditor editor, int p){}

    @Override
    public void scrollTo(TextEditor te, int h, boolean c){}

    @Override
    public void deleteColumns(TextEditor editor){}

    @Override
    public void setRemoveMode(TextEditor te, boolean isRemove){}

    public void mergeFormat(TextEditor editor, boolean ignoreFormat, boolean ignoreModify){}

    @Override
    public void setEasyMode(TextEditor editor, boolean easyToOp){}

    @Override
    public void insertTextBox(TextEditor te, int type, ISolidObject textBoxNode, boolean isDoc){}

    @Override
    public void editTextBox(TextEditor te, int type, ISolidObject textBoxNode){}

    @Override
    public void mergeCells(TextEditor te){}

    @Override
    public void splitCells(TextEditor te){}

    @Override
    public void splitTable(TextEditor te){}

    @Override
    public void deleteTable(TextEditor te){}

    @Override
    public void setTableStyle(TextEditor te, int style){}

    @Override
    public void setCrossOver(TextEditor te, boolean crossOver){}

    @Override
    public void selectTable(TextEditor te){}

    @Override
    public void moveRows(TextEditor editor, int cp, int len, boolean isUp){}

    @Override
    public void resizeTable(TextEditor te, boolean increase){}

    @Override
    public void selectCell(TextEditor te){}

    public int findTab(TextEditor editor, int cp, char tab){
        return 0;
    }

    public int countTabs(TextEditor editor, char tab){
        return 0;
    }

    public ShapeNode getTableNode(TextEditor editor, long cp, TableSpec tableSpec, boolean isTabCell){
        return null;
    }

    @Override
    public void addTable(TextEditor editor, TableSpec tableSpec, boolean toLeft){}

    @Override
    public void lockTable(TextEditor editor, TableSpec spec, boolean locked, boolean tableCell){}

    @Override
    public void alignTable(TextEditor editor, boolean align){}

    @Override
    public void setVerticalText(TextEditor editor, boolean isVertical){}

    @Override
    public void setAutoResize(TextEditor editor, boolean autoResize){}

    @Override
    public void distributeRows(TextEditor editor){}

    @Override
    public void distributeColumns(TextEditor editor){}

    @Override
    public void insertRow(TextEditor editor){}

    @Override
    public void insertColumn(TextEditor editor){}

    @Override
    public void setGridVisible(TextEditor editor, boolean visible){}

    @Override
    public void markCells(TextEditor editor, int toRed){}

    @Override
    public void deleteCells(TextEditor editor){}

    @Override
    public void insertCells(TextEditor editor, int row, int col, boolean isLeft){}

    @Override
    public void equalizeHeights(TextEditor editor, boolean heightEqual){}

    public void moveBy(TextEditor editor, int[] offset){}

    @Override
    public void setCellType(TextEditor editor, int type){}

    @Override
    public void clearCells(TextEditor editor){}

    @Override
    public void setCellInfo(TextEditor editor, Object info){}

    @Override
    public void setCellView(TextEditor editor, Object view){}

    @Override
    public void setCellNode(TextEditor editor, Object node){}

    @Override
    public void setCellData(TextEditor editor, Object info){}

    @Override
    public void setClosePosition(TextEditor editor, boolean closePosition){}

    @Override
    public void setManager(TextEditor editor, Object mgr){}

    @Override
    public void resetManager(TextEditor editor){}

    @Override
    public void setCellText(TextEditor editor, Object text){}

    /**
     * The header, footer, page layout, margin and line commands below are empty here. getPageText
     * returns an empty string.
     */
    public void applyHeader(TextEditor editor, Object data){}

    public void applyFooter(TextEditor editor, Object data){}

    public void applyPageNumber(TextEditor editor, Object data){}

    @Override
    public void setBorderWidth(TextEditor editor, BorderGroup group, float width){}

    @Override
    public void movePage(TextEditor editor, PageLayout page, float dis, boolean moveUp, boolean doKey, boolean attr){}

    public void shiftPage(TextEditor editor, PageLayout page, float dis, boolean attr, boolean doKey){}

    public void moveFooter(TextEditor editor, DocumentModel dm, ShapeNode timeFooter, PageLayout page, float dis, boolean moveUp){}

    @Override
    public void moveNodes(TextEditor editor, ShapeNode obj, PageLayout[] pos, float dis, boolean moveUp, boolean attr){}

    public void shiftNodes(TextEditor editor, ShapeNode footer, PageLayout[] layout, float dis, boolean moveUp, boolean attr, boolean doKey){}

    public void setIndents(TextEditor editor, float leftInden, float firstInden, ShapeNode header){}

    @Override
    public void setMargins(TextEditor editor, float left, float top, float[] lefts, float[] tops, ShapeNode node){}

    @Override
    public void setLineStyle(TextEditor editor, ShapeNode data, byte tip, byte style, int lineWidth){}

    @Override
    public void clearLine(TextEditor editor){}

    @Override
    public void resetLine(TextEditor editor){}

    @Override
    public void setLineWidth(TextEditor editor, int cp){}

    @Override
    public String getPageText(TextEditor te, Object page){
        return "";
    }

    /**
     * The comment and change-tracking commands below are empty in this class.
     */
    @Override
    public void addComment(TextEditor editor){}

    @Override
    public void addComments(TextEditor editor, long[] sels){}

    @Override
    public void deleteComment(TextEditor editor){}

    @Override
    public void deleteComments(TextEditor editor, long[] sels){}

    @Override
    public void showComment(TextEditor editor){}

    @Override
    public void showComments(TextEditor editor, long[] sels){}

    @Override
    public void hideComment(TextEditor editor){}

    @Override
    public void hideComments(TextEditor editor, long[] sels){}

    @Override
    public void nextComment(TextEditor editor){}

    @Override
    public void previousComment(TextEditor editor){}

    @Override
    public void replyComment(TextEditor editor, long sCp, long eCp){}

    @Override
    public void resolveComment(TextEditor editor, long cp, long eCp){}

    @Override
    public void trackChanges(TextEditor editor){}

    @Override
    public void acceptAll(TextEditor editor){}

    @Override
    public void rejectAll(TextEditor editor){}

    @Override
    public void showChanges(TextEditor editor){}

    /**
     * Indent, writing-mode, scale and case commands below are empty in this class.
     */
    @Override
    public void changeIndent(TextEditor editor, long[] sels, boolean incDec){}

    @Override
    public void resetIndent(TextEditor editor){}

    @Override
    public void setWrittenFont(TextEditor editor, boolean isWrittenFont){}

    @Override
    public void setWritingMode(TextEditor editor, int ids){}

    @Override
    public void setRangeState(TextEditor editor, long[] sels, int state){}

    @Override
    public void startWriting(TextEditor editor){}

    @Override
    public void endWriting(TextEditor editor){}

    @Override
    public void setScale(TextEditor editor, int percent){}

    @Override
    public void resetScale(TextEditor editor){}

    @Override
    public void setWrittenDelete(TextEditor editor, boolean isWrittenDelete){}

    @Override
    public void showHandwriting(TextEditor editor){}

    @Override
    public void hideHandwriting(TextEditor editor){}

    @Override
    public void changeCase(TextEditor editor, int value){}

    /**
     * attr selects the effect and type turns it on or off. Code 1 calls setOutline and 7
     * setShadow. Code 4 calls setAttr298 with 2 or 0, and codes 5 and 6 call setAttr297 with 1 or
     * 2, or 0. Codes 8 and 9 call setRelief with 4 or 8, or 0, and codes 10 and 11 call setAttr295
     * with 1 or 2, or 0. Any other code applies the set unchanged.
     */
    @Override
    public void setFontEffect(TextEditor te, int attr, boolean type) {
        if (!checkEditable(te, 1023)){
            return;
        }
        te.finishComposition();

        DocumentModel dm = te.getDocument();
        CellFormat cf = dm.getEditor();
        AttributeSet2 attr2;
        long[] sels = te.getSelections();
        Color color = null;
        int intVal2 = 0;
        String editType = null;

        // As in the other formatting commands, selections get a fresh set and a caret-only call
        // writes into the input attributes.
        if (sels != null && sels.length >= sels[0] * 2 + 2) {
            attr2 = new AttributeSet2();
        } else {
            attr2 = (AttributeSet2) te.getInputAttributes();
        }

        CaretState caret = te.getCaret();
        switch (attr) {
            case 1:
                if (type && color != null && intVal2 == 0 && color.equals(UIConstants.WINDOW_BACKCOLOR)) {
                    cf.setColor(attr2, null);
                }
                cf.setOutline(attr2, type);
                editType = "\u7a7a\u5fc3";
                break;
            case 4:
                cf.setAttr298(attr2, type ? 2 : 0);
                editType = "\u53cc\u5220\u9664\u7ebf";
                break;
            case 5: {
                cf.setAttr297(attr2, type ? 1 : 0);
                editType = "\u4e0a\u6807";
                // The repaint area grows to three times the caret bounds in each direction, around
                // the same center. Bounds x 100, y 50, width 2, height 16 become x 98, y 34, width
                // 6, height 48.
                Rectangle rec = caret.getCaretBounds();
                rec.x -= rec.width;
                rec.y -= rec.height;
                rec.width += 2 * rec.width;
                rec.height += 2 * rec.height;
                te.safeRepaint(rec);
                break;
            }
            case 6: {
                cf.setAttr297(attr2, type ? 2 : 0);
                editType = "\u4e0b\u6807";
                Rectangle rec = caret.getCaretBounds();
                rec.x -= rec.width;
                rec.y -= rec.height;
                rec.width += 2 * rec.width;
                rec.height += 2 * rec.height;
                te.safeRepaint(rec);
                break;
            }
            case 7:
                if (type && color != null && intVal2 == 0 && color.equals(UIConstants.WINDOW_BACKCOLOR)) {
                    cf.setColor(attr2, null);
                }
                cf.setShadow(attr2, type);
                editType = "\u9634\u5f71";
                break;
            case 8: {
                // When type is true, the color is set to UIConstants.WINDOW_BACKCOLOR before
                // relief value 4 is written.
                int intVal = type ? 4 : 0;
                if (!type) {
                    if (color != null && intVal2 == 0 && color.equals(UIConstants.WINDOW_BACKCOLOR)) {
                        cf.setColor(attr2, null);
                    }
                } else if (color == null && intVal2 == 0) {
                    cf.setColor(attr2, UIConstants.WINDOW_BACKCOLOR);
                }
                cf.setRelief(attr2, intVal);
                editType = "\u9633\u6587";
                break;
            }
            case 9: {
                // When type is false the color is cleared to null; when it is true the color is
                // set to WINDOW_BACKCOLOR, then relief value 8 or 0 is written.
                int intVal = type ? 8 : 0;
                if (!type) {
                    cf.setColor(attr2, null);
                } else if (color == null && intVal2 == 0) {
                    cf.setColor(attr2, UIConstants.WINDOW_BACKCOLOR);
                }
                cf.setRelief(attr2, intVal);
                editType = "\u9634\u6587";
                break;
            }
            case 10:
                cf.setAttr295(attr2, type ? 1 : 0);
                editType = "\u5c0f\u578b\u5927\u5199\u5b57\u6bcd";
                break;
            case 11:
                cf.setAttr295(attr2, type ? 2 : 0);
                editType = "\u5168\u90e8\u5927\u5199\u5b57\u6bcd";
                break;
            default:
                break;
        }

        // Applied without the isVisbool flag and inside one edit, the same as the other formatting
        // commands.
        applyCharacterAttributes(te, sels, attr2, false, true);
    }

    /**
     * The rating, lock and protection commands below are empty, and their queries return false.
     */
    @Override
    public void setRating(TextEditor editor, int rating){}

    @Override
    public void setTrackingOff(TextEditor editor, boolean off){}

    @Override
    public boolean hasComments(TextEditor editor){ return false; }

    @Override
    public boolean isRangeLocked(TextEditor editor, long sCp, long len){ return false; }

    @Override
    public boolean containsPosition(TextEditor editor, long staCP, long endCP, long selCP){ return false; }

    @Override
    public void lockDocument(TextEditor da){}

    @Override
    public void unlockDocument(TextEditor da){}

    @Override
    public void protectDocument(TextEditor da){}

    @Override
    public void unprotectDocument(TextEditor da){}

    @Override
    public void compareDocument(TextEditor docController){}

    /**
     * The sorting, outline, range-visibility and navigation commands below are empty, and their
     * queries return null or false.
     */
    @Override
    public void sortText(TextEditor te, Object sort){}

    @Override
    public void sortAscending(TextEditor te){}

    @Override
    public void sortDescending(TextEditor te){}

    @Override
    public void removeDuplicates(TextEditor te){}

    @Override
    public void setSubValue(TextEditor te, int subValue){}

    @Override
    public void setReplaceMode(TextEditor te, boolean replace){}

    @Override
    public void setLineMode(TextEditor te, boolean line){}

    @Override
    public void setAbovePara(TextEditor te, boolean abovePara){}

    @Override
    public void setUnderMode(TextEditor te, boolean under){}

    @Override
    public void setRect(TextEditor te, String rect){}

    @Override
    public void insertSource(TextEditor te, String sourecePath, boolean isPicture){}

    @Override
    public void setGroup(TextEditor te, int group){}

    @Override
    public void setDate(TextEditor te, Object date){}

    @Override
    public void showOutline(TextEditor te){}

    @Override
    public void hideOutline(TextEditor te){}

    @Override
    public void promote(TextEditor te){}

    @Override
    public void demote(TextEditor te){}

    @Override
    public void expandAll(TextEditor te){}

    @Override
    public void collapseAll(TextEditor editor){}

    @Override
    public void toggleOutline(TextEditor editor){}

    @Override
    public void hideRange(TextEditor te, long sCp, long endCP){}

    @Override
    public void showRange(TextEditor te, long sCp, long eCp){}

    @Override
    public void lockRange(TextEditor te, long sCp, long eCp){}

    @Override
    public void setAnchor(TextEditor te, long sCp){}

    @Override
    public void gotoPosition(TextEditor te, long cp){}

    @Override
    public void selectToStart(TextEditor te){}

    @Override
    public void selectToEnd(TextEditor te){}

    @Override
    public CharInfo findStyled(TextEditor te, long start, long end, int toFind, String findstr, AttributeSet2 ref){
        return null;
    }

    @Override
    public boolean isParagraphStart(TextEditor te, long paraCp, long cp){
        return false;
    }

    @Override
    public void extendSelection(TextEditor te, long sels, long eels){}

    @Override
    public void extendSelectionTo(TextEditor te, long sels, long eels, boolean returnValue){}

    /**
     * Marks the delete as a backspace so deleteRange names the edit. addRenderArea is passed as
     * true.
     */
    @Override
    public void deleteSelections(TextEditor te, long[] sels){
        deleteRange(te, sels, true, false, true);
    }

    /**
     * Routes to deleteOrCut with isCut false, keeping the caller's backspace flag.
     */
    @Override
    public void deleteWithBackspace(TextEditor te, long[] sels, boolean isbkSpace){
        deleteOrCut(te, sels, isbkSpace, false);
    }

    /**
     * With isCut true, deleteRange's range path skips caret placement and naming and only drops
     * its cache mark.
     */
    @Override
    public void deleteOrCut(TextEditor te, long[] sels, boolean isbkSpace, boolean isCut) {
        deleteRange(te, sels, isbkSpace, isCut, false);
    }

    /**
     * Deletes every range in sels or, when sels is null, one character forward from the caret.
     * Where the delete would change the formatting of a neighboring character or paragraph, it
     * saves that formatting and writes it back. The work runs after beginEdit. The starting
     * paragraph bounds come from the caret's mark, not its dot.
     */
    protected void deleteRange(TextEditor te, long[] sels, boolean isbkSpace, boolean isCut, boolean addRenderArea) {
        DocumentModel dm = te.getDocument();
        te.beginEdit();

        long cp = te.getCaret().getDot();
        long markCP = te.getCaret().getMark();
        long eTP = dm.getParagraphEnd(markCP);
        long sTP = dm.getParagraphStart(markCP);

        // 占位符内以占位符起点作为段首
        if (EditorHelper.getFieldId(cp) == 5764607523034234880L) {
            PlaceholderInfo placeholder = te.getPlaceholder();
            if (placeholder != null) {
                sTP = placeholder.getStart();
            }
        }

        if (sels != null) {
            long oldCP = te.getSelectionStart();
            // A layout cache mark set at the old selection start is read back after all removals
            // as the new caret position. It is removed on both exits of this path.
            int tid = dm.getLayoutCache().insert(oldCP, true);
            boolean needClearAttributes = false;
            boolean needSetParaAttr = false;
            boolean renderSurrogate = false;

            // Ranges are processed from last to first, so removing one does not shift the offsets
            // of those still waiting. With ranges 2 to 5 and 10 to 12, deleting 2 to 5 first would
            // move the second range to 7 to 9.
            for (int i = (int) sels[0]; i > 0; i--) {
                AttributeSet2 oldAttr = null;
                AttributeSet2 tmpParaAttr = null;
                AttributeSet2 tmpAttr = null;
                long tmpSTP = -1;
                long sCp = sels[i << 1];
                long endCp = sels[(i << 1) + 1];
                long paraEnd = dm.getParagraphEnd(sCp);
                sTP = dm.getParagraphStart(sCp);
                EditorHelper.getFieldId(sCp);

                // A range that reaches the paragraph end is cut back by one so the paragraph mark
                // survives; for a paragraph 0 to 11, range 4 to 11 becomes 4 to 10. The range may
                // start at or before the run of its new last character, but not at the paragraph
                // start. Then the attributes of the character before it are saved, and its offset
                // is kept in tmpSTP.
                if (endCp == paraEnd) {
                    endCp--;
                    needClearAttributes = true;
                    TextRun run = dm.getLeafElement(endCp);
                    if (sCp <= run.getStartOffset(dm) && sCp != dm.getParagraphElement(sCp).getStartOffset(dm) && sCp - 1 >= sTP) {
                        long prevCp = sCp - 1;
                        TextRun run1 = dm.getLeafElement(prevCp);
                        oldAttr = new AttributeSet2(run1.getCellRef().getRawAttributes(dm));
                        if (sCp == run.getStartOffset(dm)) {
                            tmpParaAttr = new AttributeSet2(dm.getParagraphElement(prevCp).getRawAttributes(dm));
                        }
                        tmpAttr = new AttributeSet2();
                        tmpSTP = sCp - 1;
                        // If the start is also the start of its own run, the start itself moves
                        // back one, to prevCp.
                        if (sCp == dm.getLeafElement(sCp).getStartOffset(dm)) {
                            sCp = prevCp;
                        }
                    }
                } else if ((sCp + 1 != endCp) && (endCp - 1 > sTP)
                        && (endCp == dm.getLeafElement(endCp - 1).getEndOffset(dm))
                        && (sCp != dm.getLeafElement(sCp).getStartOffset(dm))) {
                    TextRun mergeRun = dm.getLeafElement(sCp);
                    if (mergeRun == dm.getLeafElement(endCp - 1)) {
                        if (mergeRun.getParent() != dm.getLeafElement(endCp).getParent()) {
                            endCp--;
                        }
                    } else {
                        endCp--;
                    }
                } else if (sCp + 1 == endCp && sCp != dm.getParagraphElement(sCp).getStartOffset(dm)) {
                    TextRun run = dm.getLeafElement(sCp);
                    if (endCp == run.getEndOffset(dm) && sCp != run.getStartOffset(dm)) {
                        oldAttr = new AttributeSet2(dm.getLeafElement(sCp).getCellRef().getRawAttributes(dm));
                        tmpSTP = sCp;
                    }
                }

                // Spans whose edit state is 1 are left in place. For a one-character span, the two
                // characters before the caret are read. A high surrogate followed by a low one
                // means the caret follows a supplementary character, and both halves are removed
                // from sCp - 1. An emoji stored at 7 and 8, with the range 8 to 9 and the caret at
                // 9, is removed as remove(7, 2).
                if (te.getEditState(sCp, endCp - sCp) != 1){
                    char ch1 = 0, ch0 = 0;
                    if (endCp - sCp == 1 && (cp - 2) >= sTP) {
                        ch1 = dm.getCharAt(cp - 2);
                        ch0 = dm.getCharAt(cp - 1);
                    }
                    // 代理对整体删除
                    if (ch0 != 0 && ch1 != 0 && Character.isHighSurrogate(ch1) && Character.isLowSurrogate(ch0)){
                        renderSurrogate = true;
                        te.remove(sCp - 1, 2, true, false, false);
                    } else {
                        te.remove(sCp, endCp - sCp, true, false, false);
                    }
                    // Saved attributes go back on the one character at tmpSTP as paragraph
                    // attributes, in three steps: the -9 key set, an empty set, then the saved run
                    // attributes. Saved paragraph attributes then go as character attributes on
                    // the last character of that run.
                    if (oldAttr != null && tmpAttr != null && tmpSTP != -1){
                        short[] ks = new short[3];
                        ks[0] = -9;
                        dm.setParagraphAttributes(tmpSTP, 1, new AttributeSet2(ks));
                        dm.setParagraphAttributes(tmpSTP, 1, tmpAttr);
                        dm.setParagraphAttributes(tmpSTP, 1, oldAttr);
                        TextRun run = dm.getLeafElement(tmpSTP);
                        if (tmpParaAttr != null && run != null && run.getEndOffset(dm) > 0){
                            dm.applyAttributes(run.getEndOffset(dm) - 1, 1, tmpParaAttr);
                        }
                    }
                    needSetParaAttr = true;
                }
            }

            // After at least one removal, unless cutting, the caret goes to the tracked position,
            // one lower when a surrogate pair was removed. The position may be a paragraph start
            // whose paragraph now holds only its mark, after a range that reached a paragraph end.
            // In that case the mark is also given the -9 key set, except in editor type 7.
            if (needSetParaAttr && !isCut) {
                boolean skiped = false;
                long newCP = dm.getLayoutCache().getPosition(tid) - (renderSurrogate ? 1 : 0);
                if (newCP == sTP && dm.getParagraphEnd(newCP) == sTP + 1 && needClearAttributes && te.getEditorType() != 7) {
                    short[] ks = new short[3];
                    ks[0] = -9;
                    AttributeSet2 attr = new AttributeSet2(ks);
                    dm.setParagraphAttributes(newCP, 1, attr);
                    dm.applyAttributes(newCP, 1, attr);
                }
                dm.getLayoutCache().removeMark(tid);
                te.endEdit();
                if (skiped) {
                    CaretState cs = te.getCaret();
                    cs.setAutoScroll(false);
                    cs.setUpdate(false);
                    cs.setPosition(newCP);
                    cs.setUpdate(true);
                    cs.setAutoScroll(true);
                } else {
                    // Caret updates are suppressed while the caret is positioned, then turned back
                    // on.
                    CaretState cs = te.getCaret();
                    cs.setUpdate(false);
                    cs.setPosition(newCP);
                    cs.setUpdate(true);
                }
                if (isbkSpace) {
                    te.setEditName("\u6e05\u9664");
                }
                return;
            }
            // When nothing was removed, or when cutting, only the cache mark is dropped.
            dm.getLayoutCache().removeMark(tid);
            return;
        }

        // Single-character forward delete at the caret, with the same save-and-restore of
        // formatting as the range path.
        AttributeSet2 oldAttr = null, tmpAttr = null, oldParaAttr = null;
        long sCp = -1;
        boolean afterLineNoChar = false;
        // The caret may sit on the paragraph mark at the start of a run, with a character before
        // it in the same paragraph, in an editor type other than 12. Then it steps back one, so
        // the character before the mark is the one deleted. That character's run and paragraph
        // attributes are saved when FlagUtil.adjustPosition leaves the position unchanged.
        if (cp == eTP - 1 && cp == dm.getLeafElement(cp).getStartOffset(dm) && te.getEditorType() != 12
                && (cp - 1) >= sTP && cp != dm.getParagraphElement(cp).getStartOffset(dm)) {
            cp--;
            afterLineNoChar = true;
            if (cp == FlagUtil.adjustPosition(te, cp, false)) {
                oldAttr = new AttributeSet2(dm.getLeafElement(cp).getCellRef().getRawAttributes(dm));
                oldParaAttr = new AttributeSet2(dm.getParagraphElement(cp).getRawAttributes(dm));
                tmpAttr = new AttributeSet2();
                sCp = cp;
            }
        }
        // A caret still on or past the paragraph mark deletes nothing, so this path does not join
        // paragraphs.
        if (cp == eTP - 1) {
            return;
        } else if (cp >= eTP - 1) {
            return;
        }
        TextRun run = dm.getLeafElement(cp);
        // If the character is the last but not the first of its run, its run attributes are saved
        // so they can be written back at sCp after the removal.
        if (cp + 1 == run.getEndOffset(dm) && cp != run.getStartOffset(dm)) {
            oldAttr = new AttributeSet2(dm.getLeafElement(cp).getCellRef().getRawAttributes(dm));
            if (afterLineNoChar && oldParaAttr == null) {
                oldParaAttr = new AttributeSet2(dm.getParagraphElement(cp).getRawAttributes(dm));
            }
            tmpAttr = new AttributeSet2();
            sCp = cp;
        }
        if (te.getEditState(cp, 1) == 1){
            return;
        }
        boolean renderSurrogate = false;
        char ch = dm.getCharAt(cp);
        char next = 0;
        if (cp + 1 < eTP) {
            next = dm.getCharAt(cp + 1);
        }
        // A high surrogate at cp followed by a low surrogate before the paragraph end is removed
        // as a pair, so a supplementary character is not split.
        if (next != 0 && Character.isHighSurrogate(ch) && Character.isLowSurrogate(next)) {
            renderSurrogate = true;
        }
        if (renderSurrogate){
            te.remove(cp, 2, true, false, false);
        } else {
            te.remove(cp, 1, true, false, false);
        }

        // Same three-step restore as the range path, with the saved paragraph attributes applied
        // to the last character of the run now at sCp.
        if (oldAttr != null && tmpAttr != null && sCp != -1) {
            short[] ks = new short[3];
            ks[0] = -9;
            dm.setParagraphAttributes(sCp, 1, new AttributeSet2(ks));
            dm.setParagraphAttributes(sCp, 1, tmpAttr);
            dm.setParagraphAttributes(sCp, 1, oldAttr);

            TextRun tmprun = dm.getLeafElement(sCp);
            if (oldParaAttr != null && tmprun != null && tmprun.getEndOffset(dm) > 0){
                dm.applyAttributes(tmprun.getEndOffset(dm) - 1, 1, oldParaAttr);
            }
        }

        te.endEdit();
        te.getCaret().setUpdate(false);
        // The caret stays at cp, which now holds the character that followed the deleted one.
        te.getCaret().setPosition(cp);
        te.getCaret().setUpdate(true);

        if (isbkSpace) {
            te.setEditName("\u6e05\u9664");
        }
    }

    @Override
    public void deleteWords(TextEditor te, long[] sels){}

    @Override
    public void deletePoints(TextEditor te, long[] points){}

    /**
     * Selects from the paragraph start to its end offset, mark included, inside one edit. It
     * places the caret at the start and then moves the dot to the end. A macro log entry is
     * written while recording is on.
     */
    @Override
    public void selectParagraphAt(TextEditor te, long cp) {
        checkEditable(te, 1022);
        DocumentModel dm = te.getDocument();
        te.beginEdit();
        long eCP = dm.getParagraphEnd(cp);
        long sCP = dm.getParagraphStart(cp);
        CaretState caret = te.getCaret();
        caret.isSelecting();
        caret.placeAt(sCP, false, false, false, false);
        caret.moveDot(eCP);

        updateView(te, 15);
        te.endEdit();
        if (EditorHelper.isMacroRecording(te)) ActionLogger.logSelectParagraph(te);
    }

    /**
     * The backspace, drag and drop entry points below are empty in this class.
     */
    @Override
    public void backspaceRanges(TextEditor te, long[] sels1, boolean isbkSpace){}

    @Override
    public void backspaceRangesCut(TextEditor te, long[] sels, boolean isbkSpace, boolean returnValue){}

    @Override
    public void dragRanges(TextEditor te, long[] points, boolean isDragMode){}

    @Override
    public void dropRanges(TextEditor te, long[] points, boolean isDragMode, boolean returnValue){}

    @Override
    public void execute(TextEditor te, int type, Object data){}

    /**
     * Static helpers here and colorRanges further down are empty and touch no state.
     */
    public static void pasteCells(IShapeMediator m, ISolidObject[] sobj, Object cells){}

    public void releaseNode(ISolidObject node){}

    @Override
    public void setNode(TextEditor editor, Object node){}

    @Override
    public void setHiddenSheet(TextEditor te, boolean foHidenSheet, float diestance){}

    @Override
    public void setNotebook(TextEditor te, boolean foNoteBook){}

    @Override
    public void setColumnSelect(TextEditor te, boolean columnSelect){}

    public static void colorRanges(DocumentModel dm, long[] sels, boolean color){}

    /**
     * The visibility, view, resize and insertion commands below are empty here.
     */
    @Override
    public void setHidden(TextEditor te, boolean hide){}

    @Override
    public void showHidden(TextEditor te){}

    @Override
    public void setViewName(TextEditor te, String name, int viewType){}

    @Override
    public void setName(TextEditor te, String name){}

    @Override
    public void nextView(TextEditor te){}

    @Override
    public void previousView(TextEditor te){}

    @Override
    public void closeView(TextEditor editor){}

    @Override
    public void formatRange(TextEditor te, long start, long limit, boolean format){}

    @Override
    public void setRowHeight(TextEditor te, int rowFromTopIndexs, float newHeights){}

    @Override
    public void setColumnWidth(TextEditor te, int colstart, float width){}

    @Override
    public void autoFit(TextEditor editor){}

    @Override
    public void setFixedHeight(TextEditor te, boolean isFixedHeight){}

    @Override
    public void setAutoFit(TextEditor te, boolean autoFit){}

    @Override
    public void setShowProtect(TextEditor editor, boolean showProtect){}

    @Override
    public void resizeFrom(TextEditor editor, int sCp, long size){}

    @Override
    public void resizeRange(TextEditor te, int sCp, int size, long paraCp){}

    @Override
    public void resizeAsian(TextEditor te, int sCp, int size, long paraCp, boolean asian){}

    @Override
    public void insertDateValue(TextEditor te, Object date, boolean xlsDate){}

    @Override
    public void insertDocument(TextEditor te, Object doc, long cp){}

    @Override
    public void clearDocument(TextEditor editor){}

    @Override
    public void setThemeColor(TextEditor editor, int type, ColorScheme cs, Color color, boolean indUnder){}

    public void beginUpdate(){}

    public void endUpdate(){}

    @Override
    public void showGrid(TextEditor editor){}

    @Override
    public void hideGrid(TextEditor editor){}

    /**
     * Reports every command id as not runnable in this class.
     */
    @Override
    public boolean canRun(TextEditor editor, int paramInt){
        return false;
    }

    @Override
    public void firstPage(TextEditor editor){}

    @Override
    public void lastPage(TextEditor editor){}

    @Override
    public void nextPage(TextEditor editor){}

    @Override
    public void previousPage(TextEditor editor){}

    @Override
    public void setIgnoreFormat(TextEditor editor, boolean ignoreFormat){}

    @Override
    public void gotoPage(TextEditor editor, long cp){}

    @Override
    public void setGraphics(TextEditor editor, Object g){}

    @Override
    public void setView(TextEditor editor, Object view){}

    @Override
    public void runCommand(TextEditor editor, int type, Object data){}

    @Override
    public void setMode(TextEditor editor, int paramInt){}

    @Override
    public boolean accepts(TextEditor editor, Object paramObject){
        return false;
    }

    @Override
    public void setOption(TextEditor editor, Object paramObject){}

    @Override
    public void applyOptions(TextEditor editor){}

    @Override
    public void resetOptions(TextEditor te){}

    /**
     * Returns null for every query code. Most of the getters that follow return null too.
     */
    @Override
    public Object query(TextEditor te, short b, Object data){
        return null;
    }

    @Override
    public void collectObjects(TextEditor editor, int type, Object object, ArrayList oles){}

    @Override
    public void configure(TextEditor te, int configure){}

    @Override
    public void stop(TextEditor te){}

    @Override
    public void attachMediator(TextEditor te, IShapeMediator me){}

    @Override
    public void setProperty(TextEditor editor, Object paramObject){}

    @Override
    public void setOneLook(TextEditor editor, boolean oneLook){}

    @Override
    public void setPageMargins(TextEditor editor, Object mg){}

    @Override
    public void removeNode(ISolidObject tmpNode){}

    @Override
    public void setTransform(TextEditor te, Object matrix){}

    @Override
    public void setFindData(TextEditor editor, Object findData){}

    @Override
    public void setReplaceData(TextEditor editor, Object replaceData){}

    @Override
    public IShapeMediator getMediator(TextEditor te){
        return null;
    }

    @Override
    public Object createShapes(TextEditor te, int id, ArrayList ashs){
        return null;
    }

    @Override
    public void setAppCode(TextEditor te, int appId, int code){}

    @Override
    public void setTitle(TextEditor editor, String paramString){}

    @Override
    public void setBackground(TextEditor editor, Object paramObject){}

    @Override
    public void hideCells(TextEditor te, long cp, int hiddenCellsLen){}

    @Override
    public void showCells(TextEditor editor){}

    @Override
    public void setDrawingMode(TextEditor te, boolean xddf){}

    @Override
    public void refreshDrawing(TextEditor editor){}

    @Override
    public void selectAt(TextEditor te, long cp){}

    @Override
    public void renameItem(TextEditor te, String name, int id){}

    @Override
    public void setTheme(TextEditor editor, Object paramObject){}

    @Override
    public void setWatermark(TextEditor editor, Object paramObject){}

    @Override
    public void setPicture(TextEditor editor, Object picture){}

    /**
     * Paragraph attributes supplied as a CellRef are not applied here; only character attributes
     * have a working path.
     */
    @Override
    public void applyParagraphAttributes(TextEditor te, long[] sels, CellRef cellRef){}

    @Override
    public Object getStageData(TextEditor editor, int stage, Object paramObject){
        return null;
    }

    @Override
    public void setGraphicsData(TextEditor editor, Object g){}

    /**
     * Applies ref as character formatting. A valid selection array whose single range is empty is
     * treated like a caret: ref becomes the selection style, and if the caret is on its run's last
     * character, that character gets ref too. With forRender, the work sits between beginEdit and
     * endEdit, including on the early return.
     */
    @Override
    public void applyCharacterAttributes(TextEditor te, long[] sels, CellRef ref, boolean isVisbool, boolean forRender) {
        if (forRender) te.beginEdit();
        DocumentModel dm = te.getDocument();
        if (sels != null && sels.length >= sels[0] * 2 + 2) {
            if (sels[0] == 1 && sels[2] == sels[3]) {
                long cp = sels[2];
                te.applySelectionStyle((AttributeSet2) ref);
                if (dm.getLeafElement(cp).getEndOffset(dm) == cp + 1) {
                    EditorHelper.applyToParagraphMark(te, cp, 1, ref);
                }

                if (forRender) te.endEdit();

                return;
            }
            // splitScriptRanges may return replacement ranges with one type per range. Type 1
            // ranges get the script set without attribute 107. Type 2 ranges get the copy without
            // 106 and -58. Type 0, or no split at all, uses ref unchanged.
            long[][] ret = EditorHelper.splitScriptRanges(te, ref, sels);
            long[] types = null;
            if (ret != null && ret[0].length > 0) {
                sels = ret[0];
                types = ret[1];
            }
            AttributeSet2 ref_superScript = EditorHelper.scriptAttributes(dm, ref);
            AttributeSet2 ref_subScript = ref_superScript.copy();
            ref_superScript.removeAttribute(107);
            ref_subScript.removeAttribute(106);
            ref_subScript.removeAttribute(-58);
            boolean inTable = te.isInTable();
            for (int i = (int) sels[0]; i > 0; i--) {
                long start = sels[i << 1];
                long end = sels[(i << 1) + 1];
                // Outside tables, or in document type 7, and when isVisbool is false, a range that
                // covers a whole run except its last character is widened by one to take that
                // character, provided it ends before the cell end. For a run from 20 to 30, the
                // range 20 to 29 becomes 20 to 30.
                if (!isVisbool && (!inTable || dm.getDocType() == 7) && end < DocumentViewUtils.getCellEnd(dm, start)) {
                    TextRun run = dm.getLeafElement(end - 1);
                    if (start == run.getStartOffset(dm) && end == run.getEndOffset(dm) - 1) {
                        end++;
                    }
                }
                if (types != null && types[i - 1] != 0L) {
                    if (types[i - 1] == 1L) {
                        dm.applyAttributes(start, end - start, ref_superScript);
                    } else if (types[i - 1] == 2L) {
                        dm.applyAttributes(start, end - start, ref_subScript);
                    }
                } else {
                    dm.applyAttributes(start, end - start, ref);
                }
            }
        } else {
            // Without a valid selection array, ref is merged into a new set built from the input
            // attributes' raw attributes, and that merged set becomes the selection style. The
            // character at the end of the run receives ref alone.
            long cp = te.getSelectionStart();
            AttributeSet2 attr = new AttributeSet2(te.getInputAttributes().getRawAttributes(dm));

            StyleUtil.merge(attr, ref, dm);

            te.applySelectionStyle(attr);
            if (dm.getLeafElement(cp).getEndOffset(dm) == cp + 1) {
                EditorHelper.applyToParagraphMark(te, cp, 1, ref);
            }
        }
        if (forRender) te.endEdit();
    }

    /**
     * Section, table and shape attribute entry points are empty here, as are the activation and
     * disposal hooks.
     */
    @Override
    public void applySectionAttributes(TextEditor te, long[] sels, CellRef ref){}

    @Override
    public void applyTableAttributes(TextEditor te, long[] sels, CellRef ref){}

    @Override
    public void applyShapeAttributes(Component v, ISolidObject[] obj, CellRef ref, int id){}

    @Override
    public void setActive(TextEditor te, boolean active){}

    @Override
    public void dispose(){}

    /**
     * The image, scroll, zoom and flag commands below are empty in this class.
     */
    @Override
    public void insertImageData(TextEditor editor, byte[] data, String newname){}

    @Override
    public void setScrollMode(TextEditor editor, boolean scroll){}

    @Override
    public void setFocusMode(TextEditor editor, boolean focus){}

    @Override
    public void setZoom(TextEditor editor, float percent){}

    @Override
    public void setOffset(TextEditor editor, float offset){}

    @Override
    public void setModal(TextEditor editor, boolean modal){}

    @Override
    public void setRangeFlag(TextEditor editor, long[] fl, byte b){}

    @Override
    public void clearFlags(TextEditor editor){}

    @Override
    public void setTableZone(TextEditor editor, boolean zoneOfTable){}

    @Override
    public void moveTo(TextEditor editor, int x, int y){}

    @Override
    public void relayout(TextEditor te, LayoutTree tree, long cp){}

    @Override
    public void repaintTree(TextEditor editor, LayoutTree tree, long cp){}

    @Override
    public void setExtension(TextEditor te, String ext){}

    @Override
    public void appendText(TextEditor te, String str){}

    /**
     * Reports no offset as hidden. isProtected below likewise reports nothing as protected.
     */
    @Override
    public boolean isHidden(TextEditor editor, long cp){
        return false;
    }

    @Override
    public boolean isProtected(TextEditor editor, long paramLong){
        return false;
    }

    @Override
    public void setFileValue(TextEditor editor, String fileName, String value){}

    @Override
    public void restoreRanges(TextEditor editor, long[] cps, boolean original){}

    /**
     * The map-based apply commands below are empty, so no attribute maps are applied here.
     */
    @Override
    public void applyMap(TextEditor editor, HashMap map, int type){}

    @Override
    public void applyCharMap(TextEditor editor, HashMap map){}

    @Override
    public void applyParaMap(TextEditor editor, HashMap map){}

    @Override
    public void applyTableMap(TextEditor editor, HashMap map){}

    /**
     * The closing flag and finish commands do nothing in this class.
     */
    @Override
    public void setAlignMode(TextEditor editor, boolean align){}

    @Override
    public void setFlag(TextEditor editor, Boolean flag){}

    @Override
    public void clearFlag(TextEditor editor){}

    @Override
    public void finish(TextEditor editor){}

}
