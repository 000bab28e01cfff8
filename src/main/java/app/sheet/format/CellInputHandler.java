/*
 * Inserts a string, such as a picked symbol, into the cell text of the active sheet view. onInsert
 * and insertText both lead into onInsertFont. It either writes into an already open CellEditor2 or
 * first starts editing the target cell, once isBlockedCell has refused cells that hold objects or
 * fail the sheet checks. Every call that gets past the two early returns is then passed to
 * CustomBarActionListener.record, whether or not text was placed.
 */
package app.sheet.format;

import app.chart.data.ChartObject;
import app.doc.util.TextEditor;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.macro.support.action.CustomBarActionListener;
import app.media.MediaObject;
import app.sheet.edit2.DoorStateCache;
import app.pivot.SheetInteractions;
import app.text.layout.CellEditor2;
import app.sheet.view.SheetView;
import app.symbol.SymbolListener;
import app.view.control.ControlEditor;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import emo.commonkit.font.TextFontHelper;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.MessageSink;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.event.MouseEvent;

public class CellInputHandler implements MessageSink, SymbolListener {

    /**
     * Holds the last string given to write; it starts empty rather than null.
     */
    public String text = "";

    private AppContext2 app;

    public CellInputHandler(AppContext2 app){
        this.app = app;
    }

    @Override
    public void write(String string) {
        text = string;
    }

    @Override
    public void onInsert(String s, String fontName) {
        // A range of -1 is passed on when the caller gives no range.
        onInsertFont(s, fontName, -1);
    }

    @Override
    public void onInsertFont(String string, String fontName, int range) {
        SheetView view = (SheetView) app.getActiveView();
        if (view == null) {
            return;
        }
        // Nothing is inserted while the view's text editor has a selection.
        if (view.getTextEditor() != null && view.getTextEditor().isSelected()) {
            return;
        }
        // These two values are used as the row and column of the target cell in isBlockedCell and
        // startEditing.
        int level = view.getColumnStart();
        int type = view.getColumnCount();
        if (view != null && view.hasInstantBarOpen() && view.getActiveEditor() instanceof CellEditor2) {
            CellEditor2 tf = ((CellEditor2) view.getActiveEditor());
            CaretState caret = tf.getEditor().getCaret();
            // The caret's active flag is saved and the caret hidden during the change. Both are
            // then restored and the caret is set again at its dot, so the insert leaves the
            // reading state as it was.
            boolean isReading = caret.isActive();
            tf.setCaretVisible(false);
            // A non-empty font name means formatted insertion through applyFormat; a null or empty
            // name falls back to plain replaceSelection.
            if (fontName != null && !fontName.equals("")) {
                tf.applyFormat(string, fontName);
            } else {
                tf.replaceSelection(string);
            }
            tf.setCaretVisible(true);
            caret.setActive(isReading);
            caret.setPosition(caret.getDot());
        } else {
            // Start editing the active cell first, then insert at the end of its text.
            if (!isBlockedCell(view, level, type)
                    && view.startEditing(level, type, new MouseEvent(view, 0, 0, 2, 1, 1, 2, false))) {
                ObjectView oView = view.getActiveEditor();
                if (oView instanceof CellEditor2) {
                    CellEditor2 tf = ((CellEditor2) view.getActiveEditor());
                    CaretState caret = tf.getEditor().getCaret();
                    boolean isReading = caret.isActive();
                    tf.setCaretVisible(false);
                    TextEditor textEditor = oView.getEditor();
                    textEditor.requestFocus();
                    DocumentModel document = textEditor.getDocument();
                    long offset = textEditor.getEditorUI().getRoot().getEndOffset(document);
                    // The caret is set one before the root's end offset, so the new text lands
                    // after the existing cell content.
                    textEditor.getCaret().setPosition(offset - 1);
                    if (fontName != null && !fontName.equals("")) {
                        ((CellEditor2) oView).applyFormat(string, fontName);
                    } else {
                        ((CellEditor2) oView).replaceSelection(string);
                    }
                    tf.setCaretVisible(true);
                    caret.setActive(isReading);
                    caret.setPosition(caret.getDot());
                }
            }
        }
        // This is reached on every path past the early returns, including a blocked cell or a
        // failed startEditing, so recording does not depend on whether text was inserted.
        CustomBarActionListener.record(app, string, fontName);
    }

    public void insertText(String s) {
        // The text is inserted in the default CJK font from the options, after its punctuation is
        // mapped by mapVerticalPunctuation with false.
        String fontName = app.getOptions().getDefaultCjkFont();
        String verticalUnicode = TextFontHelper.mapVerticalPunctuation(s, false);
        onInsert(verticalUnicode, fontName);
    }

    /**
     * Returns true when the cell must not be edited, showing a message for every case except the
     * last. Checks run in order and stop at the first hit, so a cell holding a chart that also has
     * a door state of 1 shows only the chart message.
     */
    public boolean isBlockedCell(SheetView sv, int row, int col){
        Object cell = sv.getCellValue(row, col);
        if (cell instanceof DataSeries) {
            MessageBox.show("w10505");
            return true;
        }
        if (cell instanceof PictureObject) {
            MessageBox.show("w10867");
            return true;
        }
        if (cell instanceof ControlEditor) {
            MessageBox.show("w10868");
            return true;
        }
        if (cell instanceof ChartObject) {
            MessageBox.show("w10866");
            return true;
        }
        if(cell instanceof MediaObject){
            MessageBox.show("w10869");
            return true;
        }

        // Only a door state of exactly 1 blocks editing; any other result falls through to the
        // next check.
        if (DoorStateCache.checkDoorOpening(sv.getSheet(), row, col) == 1) {
            MessageBox.show("w10013");
            return true;
        }

        if(SheetInteractions.viewHitTest(sv.getEditTarget(),row,col,row,col)){
            MessageBox.show("w10941");
            return true;
        }

        SheetModel2 sheet = sv.getEditTarget();
        // A matching object over the single-cell range blocks editing silently, with no message
        // shown.
        if(sheet.findObject(sheet.getIndex(), new CellRange(row, col, row, col), true, 77) != null){
            return true;
        }
        // Reached only when no check matched, so editing may start.
        return false;
    }
}
