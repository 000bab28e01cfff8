/*
 * Inserts ready-made official-document header, seal, signer and copy-to blocks into a text
 * document, each built as a table at the caret and then filled with styled placeholder text.
 * dispatchTemplate maps a numeric command id to one builder, and the stamp and signer-row builders
 * switch on the same id again to pick a layout. A builder typically opens an update with
 * beginUpdate, asks the editor's action handler to insert a table from a TableSpec, finds that
 * table again at the selection start, adjusts row sizes, merges and widths, and resets its style
 * through applyCellBorders or applyFieldBorders. Text goes in through AttributeSet2 objects whose
 * settings are changed between insertions, so the order of the setter calls decides what each run
 * of text carries. The builders for ids 1071 to 1079 also add bookmarks whose names end in a
 * suffix looked up from the new table, and the two page-anchored builders may merge their table
 * into a matching table just before it.
 */
package app.ui.menu2;

import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.doc.util.TextEditor;
import app.format2.CellStyle;
import app.format2.CellStyle2;
import app.format2.TableSpec;
import app.layout.page.ObjectStyle;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.sheet.edit3.AutoSumHelper;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.TableObject;
import app.commands.StateApplyAction;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import text.lookup.ShortPairTable;
import app.editor.input.DocumentPane;
import app.mark.BookmarkManager;
import app.style2.AttrStyleManager;
import game.commonkit.DlgUtility;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.Color;

/**
 * Inserts the official-document header, seal and signature templates as tables.
 */
public class DocHeaderTemplate {

    // Colors used for the template text and borders.
    private static Color redColor = new Color(255, 0, 0);
    /**
     * Both colors are static and not final, and several builders pass them to setColor; others use
     * Color.red and Color.BLACK directly, which in java.awt carry the same RGB values as redColor
     * and blackColor.
     */
    private static Color blackColor = new Color(0, 0, 0);

    // Routes a command id to its template builder.
    public static void dispatchTemplate(int id, TextEditor editor, AppContext2 appContext2) {

        // Ids with no case, such as 1047 to 1049 or 1055, fall through the switch and nothing is
        // inserted. The grouped ranges 1041 to 1044, 1050 to 1054 and 1056 to 1060 pass the id on,
        // and the receiving methods switch on it again, so a range widened here needs a matching
        // case there: insertMultiLineSeal leaves its text null and its run length 0 for an
        // unlisted id, and insertSignatureRows builds a one-row table.
        switch (id) {

            case 1045:
                insertSignatureBlock(editor, appContext2);
                break;

            case 1046:
                insertSealAndDate(editor, appContext2);
                break;

            case 1050:
            case 1051:
            case 1052:
            case 1053:
            case 1054:
                insertStampLayout(id, editor, appContext2);
                break;

            case 1056:
            case 1057:
            case 1058:
            case 1059:
            case 1060:
                insertSignatureRows(id, editor, appContext2);
                break;

            // 1040 sits apart from 1041 to 1044: it builds a single-cell title table, while 1041
            // to 1044 build a two-cell table with a varying number of stacked lines in the left
            // cell.
            case 1040:
                insertDocFileTitle(editor);
                break;

            // The four ids 1071 to 1074 share the same 6-row, 4-column base table and differ in
            // which rows are merged, whether rows 1 to 3 get title text, and whether a nested
            // five-row table is added into row 1.
            case 1071:
                insertAgencyHeader(editor);
                break;

            case 1072:
                insertAgencyHeaderWithSignatory(editor);
                break;

            case 1073:
                insertAgencyHeaderWithDocNumber(editor);
                break;

            case 1074:
                insertAgencyHeaderWithSignOff(editor);
                break;

            case 1075:
                insertAgencyNameHeader(editor, appContext2);
                break;

            case 1076:
                insertMeetingMinutesHeader(editor);
                break;

            case 1077:
                insertCommandHeader(editor);
                break;

            case 1078:
                insertCopyToHeader(editor);
                break;

            case 1079:
                insertPrintRecordHeader(editor);
                break;

            case 1041:
            case 1042:
            case 1043:
            case 1044:
                insertMultiLineSeal(id, editor);
                break;

        }

    }

    // Header with the agency file title, the copy/classification block, the signer row and the document number.
    private static void insertAgencyHeader(TextEditor editor) {
        // The bookmark manager is fetched before beginUpdate and used for every addMark below; the
        // handler returned for id 23 is cast straight to BookmarkManager, so any other type there
        // throws a ClassCastException before the update starts.
        BookmarkManager bookmArkManager = (BookmarkManager) editor.getDocument().getHandler(23);
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        int[] orders = new int[]{0, 2, 2, 2, 2};
        // The first two arguments match the highest indices used below, row 5 and column 3, so the
        // table has 6 rows and 4 columns; the orders array and the values 0 and 500 are passed
        // through and not read again by this method.
        TableSpec spec = new TableSpec(6, 4, 0, 500, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        // The inserted table is located by looking up the table that contains the selection start,
        // so this relies on applyTableSpec leaving the selection inside the new table. When
        // nothing is found the method returns at once, without adding text, bookmarks, layout or
        // an edit name.
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        // width comes from the border width of the cursor CursorFinder finds for this table and
        // editor, cast from whatever numeric type it returns; every cell width set in this method
        // is width itself or a fraction of it, so the template scales with that value.
        float width = (float) CursorFinder.findCursor(tableObj, editor).getBorderWidth();
        // Rows 2 and 3 get a size value of 30 and row 5 a value of 5, all with unit 1. Row 5 is
        // the row that applyFieldBorders type 1 later draws the red rule on, and this method never
        // inserts text into it.
        tableObj.getRowAt(5).getSize().setUnit(1);
        tableObj.getRowAt(5).getSize().setValue(5);
        tableObj.getRowAt(2).getSize().setUnit(1);
        tableObj.getRowAt(2).getSize().setValue(30);
        tableObj.getRowAt(3).getSize().setUnit(1);
        tableObj.getRowAt(3).getSize().setValue(30);
        // merge cells
        tableObj.mergeRange(editor, tableObj.getCellAt(0, 1), tableObj.getCellAt(0, 2));
        // Merging is done before any width is assigned; the width calls below then address each
        // merged row through its first cell, such as (1,0) for the title row, and row 0 through
        // (0,0) and (0,1).
        tableObj.mergeRange(editor, tableObj.getCellAt(0, 1), tableObj.getCellAt(0, 2));

        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(5, 0), tableObj.getCellAt(5, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(5, 0), tableObj.getCellAt(5, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(5, 0), tableObj.getCellAt(5, 1));
        // cell widths
        tableObj.getCellAt(1, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(2, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(3, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(0, 0).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(0, 1).getTextStyle().setWidth(width / 2);

        // Row 4 stays unmerged and its four shares are 20/40, 9/40, 11/40 and 2/40 of width; with
        // width 400 they come to 200, 90, 110 and 20. Only (4,0), (4,1) and (4,2) receive text
        // below, and (4,3) stays empty.
        tableObj.getCellAt(4, 0).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(4, 1).getTextStyle().setWidth(width / 40 * 9);
        tableObj.getCellAt(4, 2).getTextStyle().setWidth(width / 40 * 11);
        tableObj.getCellAt(4, 3).getTextStyle().setWidth(width / 20);

        // The range updates come after all row sizes, merges and widths are set and before any
        // text goes in; updateRanges receives the table's current start and end offsets as a
        // two-element array, and applyFieldBorders runs between the two updates.
        RangeEditor.updateGroupRange(tableObj, 0, 0);
        // Type 1 gives cells (5,0) and (5,1) a red rule of width 2.25 with line style 0, on the
        // row sized to 5 above.
        applyFieldBorders(tableObj, 1, editor);
        RangeEditor.updateRanges(tableObj, new long[]{tableObj.getStartOffset(), tableObj.getEndOffset()});


        // attrs starts with style index 1, red, 36 points on both size setters and one Asian and
        // symbol font pair; the title text and the first position of rows 1 to 3 get these values.
        // The later calls change only some settings, so style index 1 is still set when cell (0,0)
        // receives its text and changes to 2 only at the signer label.
        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        fModel.setStyleIndex(attrs, 1);
        fModel.setColor(attrs, Color.red);
        fModel.setFontSize(attrs, 36.0f);
        fModel.setFontSizeCs(attrs, 36.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");

        // uniqueId is looked up once, with key 16048, in the data of the table's resolvePrevTable
        // result and is appended to every bookmark name this method creates, so all bookmarks of
        // one inserted header share the same suffix.
        String uniqueId = String.valueOf(ShortPairTable.lookup(tableObj.resolvePrevTable().getData(), 16048));

        // The title text is six characters; the two bookmarks below split it into its first four
        // and last two characters, and each bookmark name is exactly the characters it covers
        // followed by uniqueId.
        doc.insertString(tableObj.getCellAt(1, 0).getStartPos(), "\u53d1\u6587\u673a\u5173\u6587\u4ef6", attrs);
        // The first position of rows 1, 2 and 3 gets the same red 36-point set, so rows 2 and 3,
        // which receive no text, still carry the title's attributes at their start.
        doc.applyAttributes(tableObj.getCellAt(1, 0).getStartPos(), 1, attrs);
        doc.applyAttributes(tableObj.getCellAt(2, 0).getStartPos(), 1, attrs);
        doc.applyAttributes(tableObj.getCellAt(3, 0).getStartPos(), 1, attrs);

        // pStart is read from the cell start after the insertion, so pStart to pStart+4 and
        // pStart+4 to pStart+6 fall on the six inserted characters.
        long pStart = tableObj.getCellAt(1, 0).getStartPos();
        long pEnd = pStart + 4;
        bookmArkManager.addMark(pStart, pEnd, "\u53d1\u6587\u673a\u5173" + uniqueId, false, true, false);
        bookmArkManager.addMark(pEnd, pEnd + 2, "\u6587\u4ef6" + uniqueId, false, true, false);

        fModel.setColor(attrs, Color.BLACK);
        fModel.setFontSize(attrs, 16.0f);
        fModel.setFontSizeCs(attrs, 16.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");


        long pStart1 = tableObj.getCellAt(0, 0).getStartPos();

        // Cell (0,0) is filled in two inserts: two characters in the current font pair, then at
        // pStart1+2 an eleven-character string with another font pair. The combined 13 characters
        // sit at 0–1, a newline at 2, five characters at 3–7, a newline at 8 and four at 9–12.
        doc.insertString(pStart1, "\u4efd\u53f7", attrs);

        fModel.setAsianFontName(attrs, "\u9ed1\u4f53");
        fModel.setSymbolFontName(attrs, "\u9ed1\u4f53");
        doc.insertString(pStart1 + 2, "\n\u5bc6\u7ea7\u2605\u671f\u9650\n\u7d27\u6025\u7a0b\u5ea6", attrs);
        // The bookmarks cover 0–2, 3–5, 6–8 and 9–13 relative to pStart1, so both newlines and the
        // single character at offset 5 stay outside every bookmark; each name repeats the
        // characters it covers.
        bookmArkManager.addMark(pStart1, pStart1 + 2, "\u4efd\u53f7" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 3, pStart1 + 5, "\u5bc6\u7ea7" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 6, pStart1 + 8, "\u671f\u9650" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 9, pStart1 + 13, "\u7d27\u6025\u7a0b\u5ea6" + uniqueId, false, true, false);
        // pStart2 is read only after rows 0 and 1 received their text, so the offset of cell (4,1)
        // already reflects those insertions.
        long pStart2 = tableObj.getCellAt(4, 1).getStartPos();
        // Style index 2 and line spacing 1 are set before applyAttributes marks the first position
        // of cell (4,1), and the same values then go with the four-character label inserted there,
        // which gets no bookmark.
        fModel.setStyleIndex(attrs, 2);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setLineSpacing(attrs, 1);
        doc.applyAttributes(tableObj.getCellAt(4, 1).getStartPos(), 1, attrs);

        doc.insertString(pStart2, "\u7b7e\u53d1\u4eba\uff1a", attrs);

        // For the names the font pair changes again and the style index drops back to 0, while
        // color and size stay black at 16 points from the earlier calls.
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u6977\u4f53_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u6977\u4f53_GBK");
        fModel.setStyleIndex(attrs, 0);

        long pStart3 = tableObj.getCellAt(4, 2).getStartPos();

        // The first insert is eight characters: two three-character names, a one-character
        // separator at offset 3 and a trailing newline at 7; the third name goes in at pStart3+8,
        // right after that newline. The bookmarks 0–3, 4–7 and 8–11 therefore skip the separator
        // and the newline.
        doc.insertString(pStart3, "\u59d3\u540d1\uff0c\u59d3\u540d2\n", attrs);
        doc.insertString(pStart3 + 8, "\u59d3\u540d3", attrs);
        bookmArkManager.addMark(pStart3, pStart3 + 3, "\u59d3\u540d1" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart3 + 4, pStart3 + 7, "\u59d3\u540d2" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart3 + 8, pStart3 + 11, "\u59d3\u540d3" + uniqueId, false, true, false);

        long pStart4 = tableObj.getCellAt(4, 0).getStartPos();

        tableObj.getCellAt(4, 0).getTextStyle().setBorderSide(2);

        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        // The font pair is set again because the names above switched it; style index 3 and line
        // spacing 1 are then applied to the first position of cell (4,0), which received border
        // side 2 on its text style just before.
        fModel.setStyleIndex(attrs, 3);
        fModel.setLineSpacing(attrs, 1);
        doc.applyAttributes(tableObj.getCellAt(4, 0).getStartPos(), 1, attrs);

        // The number text is eleven characters: four at 0–3, a single character at 4, two at 5–6,
        // a single character at 7, two at 8–9 and a final character at 10. The bookmarks 0–4, 5–7
        // and 8–10 leave the characters at 4, 7 and 10 uncovered.
        doc.insertString(pStart4, "\u673a\u5173\u4ee3\u5b57\u3014\u5e74\u4efd\u3015\u5e8f\u53f7\u53f7", attrs);
        bookmArkManager.addMark(pStart4, pStart4 + 4, "\u673a\u5173\u4ee3\u5b57" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart4 + 5, pStart4 + 7, "\u5e74\u4efd" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart4 + 8, pStart4 + 10, "\u5e8f\u53f7" + uniqueId, false, true, false);


        ((DocumentPane) editor).getLayoutService().getLayout().applyLayout(1, fModel, doc, tableObj);
        // Layout runs for the outer table after all text, attributes and bookmarks are in place,
        // and endUpdate then closes the update opened at the start of the method.
        editor.endUpdate();
        // The edit name is set after endUpdate; every header builder in this class uses this same
        // name string, while the stamp and signer-row builders use a different one.
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");
    }

    // Same header as above, with a second table listing several issuing agencies.
    private static void insertAgencyHeaderWithSignatory(TextEditor editor) {
        // The table, merges, widths, borders and the text of rows 0 and 4 are built the same way
        // as in insertAgencyHeader; rows 1 to 3 get no title text here, and a second table is
        // inserted into cell (1,0) after the outer table is filled.
        BookmarkManager bookmArkManager = (BookmarkManager) editor.getDocument().getHandler(23);
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        int[] orders = new int[]{0, 2, 2, 2, 2};
        TableSpec spec = new TableSpec(6, 4, 0, 500, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        float width = (float) CursorFinder.findCursor(tableObj, editor).getBorderWidth();
        tableObj.getRowAt(5).getSize().setUnit(1);
        tableObj.getRowAt(5).getSize().setValue(5);
        tableObj.getRowAt(2).getSize().setUnit(1);
        tableObj.getRowAt(2).getSize().setValue(30);
        tableObj.getRowAt(3).getSize().setUnit(1);
        tableObj.getRowAt(3).getSize().setValue(30);
        // merge cells
        tableObj.mergeRange(editor, tableObj.getCellAt(0, 1), tableObj.getCellAt(0, 2));
        tableObj.mergeRange(editor, tableObj.getCellAt(0, 1), tableObj.getCellAt(0, 2));

        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(5, 0), tableObj.getCellAt(5, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(5, 0), tableObj.getCellAt(5, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(5, 0), tableObj.getCellAt(5, 1));




        // cell widths
        tableObj.getCellAt(1, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(2, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(3, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(0, 0).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(0, 1).getTextStyle().setWidth(width / 2);

        tableObj.getCellAt(4, 0).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(4, 1).getTextStyle().setWidth(width / 40 * 9);
        tableObj.getCellAt(4, 2).getTextStyle().setWidth(width / 40 * 11);
        tableObj.getCellAt(4, 3).getTextStyle().setWidth(width / 20);

        RangeEditor.updateGroupRange(tableObj, 0, 0);
        applyFieldBorders(tableObj, 1, editor);
        RangeEditor.updateRanges(tableObj, new long[]{tableObj.getStartOffset(), tableObj.getEndOffset()});

        // attrs starts here without a style index, unlike insertAgencyHeader, so the copy-number
        // text in cell (0,0) takes only color, size and font from it; style index 2 is first set
        // at the signer label.
        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        fModel.setColor(attrs, Color.black);
        fModel.setFontSize(attrs, 16.0f);
        fModel.setFontSizeCs(attrs, 16.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");

        // This suffix names the bookmarks of the outer table; the nested table's bookmarks get
        // their own suffix, uniqueId2, looked up the same way from the nested table.
        String uniqueId = String.valueOf(ShortPairTable.lookup(tableObj.resolvePrevTable().getData(), 16048));

        long pStart1 = tableObj.getCellAt(0, 0).getStartPos();

        doc.insertString(pStart1, "\u4efd\u53f7", attrs);

        fModel.setAsianFontName(attrs, "\u9ed1\u4f53");
        fModel.setSymbolFontName(attrs, "\u9ed1\u4f53");
        doc.insertString(pStart1 + 2, "\n\u5bc6\u7ea7\u2605\u671f\u9650\n\u7d27\u6025\u7a0b\u5ea6", attrs);
        bookmArkManager.addMark(pStart1, pStart1 + 2, "\u4efd\u53f7" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 3, pStart1 + 5, "\u5bc6\u7ea7" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 6, pStart1 + 8, "\u671f\u9650" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 9, pStart1 + 13, "\u7d27\u6025\u7a0b\u5ea6" + uniqueId, false, true, false);
        long pStart2 = tableObj.getCellAt(4, 1).getStartPos();
        fModel.setStyleIndex(attrs, 2);
        fModel.setLineSpacing(attrs, 1);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");

        doc.applyAttributes(tableObj.getCellAt(4, 1).getStartPos(), 1, attrs);

        doc.insertString(pStart2, "\u7b7e\u53d1\u4eba\uff1a", attrs);

        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u6977\u4f53_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u6977\u4f53_GBK");
        fModel.setStyleIndex(attrs, 0);

        long pStart3 = tableObj.getCellAt(4, 2).getStartPos();

        doc.insertString(pStart3, "\u59d3\u540d1\uff0c\u59d3\u540d2\n", attrs);
        doc.insertString(pStart3 + 8, "\u59d3\u540d3", attrs);
        bookmArkManager.addMark(pStart3, pStart3 + 3, "\u59d3\u540d1" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart3 + 4, pStart3 + 7, "\u59d3\u540d2" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart3 + 8, pStart3 + 11, "\u59d3\u540d3" + uniqueId, false, true, false);

        long pStart4 = tableObj.getCellAt(4, 0).getStartPos();

        tableObj.getCellAt(4, 0).getTextStyle().setBorderSide(2);

        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setStyleIndex(attrs, 3);
        fModel.setLineSpacing(attrs, 1);
        doc.applyAttributes(tableObj.getCellAt(4, 0).getStartPos(), 1, attrs);

        doc.insertString(pStart4, "\u673a\u5173\u4ee3\u5b57\u3014\u5e74\u4efd\u3015\u5e8f\u53f7\u53f7", attrs);
        bookmArkManager.addMark(pStart4, pStart4 + 4, "\u673a\u5173\u4ee3\u5b57" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart4 + 5, pStart4 + 7, "\u5e74\u4efd" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart4 + 8, pStart4 + 10, "\u5e8f\u53f7" + uniqueId, false, true, false);
        // nested table with the issuing agencies, placed in the title row
        int[] orders2 = new int[]{0, 2, 2, 2, 2};
        // The nested table has 5 rows and 2 columns; it is placed by moving the caret to the start
        // of cell (1,0) and calling applyTableSpec with a last argument of false, where the outer
        // table was inserted with true. It is inserted last, after every bookmark of the outer
        // table has been placed at offsets read from its cells.
        TableSpec spec2 = new TableSpec(5, 2, 0, 500, orders2);
        editor.getCaret().setPosition(tableObj.getCellAt(1, 0).getStartPos());
        editor.getActionHandler().applyTableSpec(editor, spec2, false, false);
        // tableObj2 is found through the selection start again, which after the second
        // applyTableSpec is expected to lie inside the nested table rather than the outer one.
        ShapeNode tableObj2 = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        // The chained merges run down column 1 from row 0 to row 4, each starting at the cell the
        // previous merge ended on; afterwards only (0,1) of that column is given a width, text, a
        // bookmark and a border side.
        tableObj2.mergeRange(editor, tableObj2.getCellAt(0, 1), tableObj2.getCellAt(1, 1));
        tableObj2.mergeRange(editor, tableObj2.getCellAt(1, 1), tableObj2.getCellAt(2, 1));
        tableObj2.mergeRange(editor, tableObj2.getCellAt(2, 1), tableObj2.getCellAt(3, 1));
        tableObj2.mergeRange(editor, tableObj2.getCellAt(3, 1), tableObj2.getCellAt(4, 1));

        // Column 0 gets a fixed 260 and the column 1 cell a fixed 110 rather than fractions of
        // width, so the nested table's cell widths do not follow the outer table's border width.
        tableObj2.getCellAt(0, 0).getTextStyle().setWidth((float) 260);
        tableObj2.getCellAt(1, 0).getTextStyle().setWidth((float) 260);
        tableObj2.getCellAt(2, 0).getTextStyle().setWidth((float) 260);
        tableObj2.getCellAt(3, 0).getTextStyle().setWidth((float) 260);
        tableObj2.getCellAt(4, 0).getTextStyle().setWidth((float) 260);

        tableObj2.getCellAt(0, 1).getTextStyle().setWidth((float) 110);

        // Type 0 draws no rule; it resets the nested table's text attributes and sets the six
        // cell-style fields of its else branch to -2.
        applyFieldBorders(tableObj2, 0, editor);
        // The red 36-point title settings and style index 1 are set only now, after the outer
        // table's black text is in, so they reach the five nested agency lines and the text of
        // cell (0,1).
        fModel.setStyleIndex(attrs, 1);
        fModel.setColor(attrs, Color.red);
        fModel.setFontSize(attrs, 36.0f);
        fModel.setFontSizeCs(attrs, 36.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");

        String uniqueId2 = String.valueOf(ShortPairTable.lookup(tableObj2.resolvePrevTable().getData(), 16048));

        // Each of the five inserts is five characters, a shared four-character text plus a digit
        // from 1 to 5, and each bookmark below spans exactly those five characters from its cell's
        // start and is named after them.
        doc.insertString(tableObj2.getCellAt(0, 0).getStartPos(), "\u53d1\u6587\u673a\u51731", attrs);
        doc.insertString(tableObj2.getCellAt(1, 0).getStartPos(), "\u53d1\u6587\u673a\u51732", attrs);
        doc.insertString(tableObj2.getCellAt(2, 0).getStartPos(), "\u53d1\u6587\u673a\u51733", attrs);
        doc.insertString(tableObj2.getCellAt(3, 0).getStartPos(), "\u53d1\u6587\u673a\u51734", attrs);
        doc.insertString(tableObj2.getCellAt(4, 0).getStartPos(), "\u53d1\u6587\u673a\u51735", attrs);
        // The start positions are read after all five inserts, so each one already reflects the
        // text placed in the rows above it.
        long pStart21 = tableObj2.getCellAt(0, 0).getStartPos();

        bookmArkManager.addMark(pStart21, pStart21 + 5, "\u53d1\u6587\u673a\u51731" + uniqueId2, false, true, false);
        long pStart22 = tableObj2.getCellAt(1, 0).getStartPos();
        bookmArkManager.addMark(pStart22, pStart22 + 5, "\u53d1\u6587\u673a\u51732" + uniqueId2, false, true, false);
        long pStart23 = tableObj2.getCellAt(2, 0).getStartPos();
        bookmArkManager.addMark(pStart23, pStart23 + 5, "\u53d1\u6587\u673a\u51733" + uniqueId2, false, true, false);
        long pStart24 = tableObj2.getCellAt(3, 0).getStartPos();
        bookmArkManager.addMark(pStart24, pStart24 + 5, "\u53d1\u6587\u673a\u51734" + uniqueId2, false, true, false);
        long pStart25 = tableObj2.getCellAt(4, 0).getStartPos();
        bookmArkManager.addMark(pStart25, pStart25 + 5, "\u53d1\u6587\u673a\u51735" + uniqueId2, false, true, false);

        // Cell (0,1) receives a two-character string bookmarked over both characters, then border
        // side 1 on its text style.
        doc.insertString(tableObj2.getCellAt(0, 1).getStartPos(), "\u6587\u4ef6", attrs);
        long pStart27 = tableObj2.getCellAt(0, 1).getStartPos();
        bookmArkManager.addMark(pStart27, pStart27 + 2, "\u6587\u4ef6" + uniqueId2, false, true, false);
        tableObj2.getCellAt(0, 1).getTextStyle().setBorderSide(1);

        // Line spacing is set to 0 in the still-red attrs and applied to the first position of
        // (0,1) only, after its text is inserted.
        fModel.setLineSpacing(attrs, 0);
        doc.applyAttributes(tableObj2.getCellAt(0, 1).getStartPos(), 1, attrs);

        ((DocumentPane) editor).getLayoutService().getLayout().applyLayout(1, fModel, doc, tableObj2);
        // Only tableObj2 is passed to applyLayout in this method; the outer table is not passed
        // separately before endUpdate.
        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");
    }

    // Header with the agency file title and the document number row.
    private static void insertAgencyHeaderWithDocNumber(TextEditor editor) {
        // Built like insertAgencyHeader without the signer cells: row 4 is merged from column 0
        // like rows 1 to 3, takes the full width and holds only the number text.
        BookmarkManager bookmArkManager = (BookmarkManager) editor.getDocument().getHandler(23);
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        int[] orders = new int[]{0, 2, 2, 2, 2};
        TableSpec spec = new TableSpec(6, 4, 0, 500, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        float width = (float) CursorFinder.findCursor(tableObj, editor).getBorderWidth();
        tableObj.getRowAt(5).getSize().setUnit(1);
        tableObj.getRowAt(5).getSize().setValue(5);
        tableObj.getRowAt(2).getSize().setUnit(1);
        tableObj.getRowAt(2).getSize().setValue(30);
        tableObj.getRowAt(3).getSize().setUnit(1);
        tableObj.getRowAt(3).getSize().setValue(30);
        // merge cells
        tableObj.mergeRange(editor, tableObj.getCellAt(0, 1), tableObj.getCellAt(0, 2));
        tableObj.mergeRange(editor, tableObj.getCellAt(0, 1), tableObj.getCellAt(0, 2));

        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(4, 0), tableObj.getCellAt(4, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(4, 0), tableObj.getCellAt(4, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(4, 0), tableObj.getCellAt(4, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(5, 0), tableObj.getCellAt(5, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(5, 0), tableObj.getCellAt(5, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(5, 0), tableObj.getCellAt(5, 1));

        // cell widths
        tableObj.getCellAt(1, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(2, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(3, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(0, 0).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(0, 1).getTextStyle().setWidth(width / 2);
        // Row 4 gets the full width because here it is addressed through its first cell after the
        // merge, the same as rows 1 to 3.
        tableObj.getCellAt(4, 0).getTextStyle().setWidth(width);
        RangeEditor.updateGroupRange(tableObj, 0, 0);
        applyFieldBorders(tableObj, 1, editor);
        RangeEditor.updateRanges(tableObj, new long[]{tableObj.getStartOffset(), tableObj.getEndOffset()});

        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        // Style index 1 set here is never changed later in this method, so the title, the
        // copy-number block and the number row all carry it.
        fModel.setStyleIndex(attrs, 1);

        fModel.setColor(attrs, Color.red);
        fModel.setFontSize(attrs, 36.0f);
        fModel.setFontSizeCs(attrs, 36.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");

        String uniqueId = String.valueOf(ShortPairTable.lookup(tableObj.resolvePrevTable().getData(), 16048));

        doc.insertString(tableObj.getCellAt(1, 0).getStartPos(), "\u53d1\u6587\u673a\u5173\u6587\u4ef6", attrs);
        doc.applyAttributes(tableObj.getCellAt(1, 0).getStartPos(), 1, attrs);
        doc.applyAttributes(tableObj.getCellAt(2, 0).getStartPos(), 1, attrs);
        doc.applyAttributes(tableObj.getCellAt(3, 0).getStartPos(), 1, attrs);

        long pStart = tableObj.getCellAt(1, 0).getStartPos();
        long pEnd = pStart + 4;
        bookmArkManager.addMark(pStart, pEnd, "\u53d1\u6587\u673a\u5173" + uniqueId, false, true, false);
        bookmArkManager.addMark(pEnd, pEnd + 2, "\u6587\u4ef6" + uniqueId, false, true, false);

        fModel.setColor(attrs, Color.BLACK);
        fModel.setFontSize(attrs, 16.0f);
        fModel.setFontSizeCs(attrs, 16.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");

        long pStart1 = tableObj.getCellAt(0, 0).getStartPos();

        doc.insertString(pStart1, "\u4efd\u53f7", attrs);

        fModel.setAsianFontName(attrs, "\u9ed1\u4f53");
        fModel.setSymbolFontName(attrs, "\u9ed1\u4f53");
        doc.insertString(pStart1 + 2, "\n\u5bc6\u7ea7\u2605\u671f\u9650\n\u7d27\u6025\u7a0b\u5ea6", attrs);

        bookmArkManager.addMark(pStart1, pStart1 + 2, "\u4efd\u53f7" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 3, pStart1 + 5, "\u5bc6\u7ea7" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 6, pStart1 + 8, "\u671f\u9650" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 9, pStart1 + 13, "\u7d27\u6025\u7a0b\u5ea6" + uniqueId, false, true, false);

        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        // Style index 1 is set again for the number cell without line spacing, while
        // insertAgencyHeader uses style index 3 with line spacing 1 for the number text.
        fModel.setStyleIndex(attrs, 1);

        doc.applyAttributes(tableObj.getCellAt(4, 0).getStartPos(), 1, attrs);

        long pStart2 = tableObj.getCellAt(4, 0).getStartPos();

        // The eleven-character number text and the bookmark offsets 0–4, 5–7 and 8–10 are the same
        // as in insertAgencyHeader, here counted from the start of the merged row 4.
        doc.insertString(pStart2, "\u673a\u5173\u4ee3\u5b57\u3014\u5e74\u4efd\u3015\u5e8f\u53f7\u53f7", attrs);
        bookmArkManager.addMark(pStart2, pStart2 + 4, "\u673a\u5173\u4ee3\u5b57" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart2 + 5, pStart2 + 7, "\u5e74\u4efd" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart2 + 8, pStart2 + 10, "\u5e8f\u53f7" + uniqueId, false, true, false);

        ((DocumentPane) editor).getLayoutService().getLayout().applyLayout(1, fModel, doc, tableObj);
        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");

    }

    // Header with the document number row and a nested table listing several issuing agencies.
    private static void insertAgencyHeaderWithSignOff(TextEditor editor) {
        // Combines the merged row 4 of insertAgencyHeaderWithDocNumber with the nested five-row
        // agency table of insertAgencyHeaderWithSignatory; rows 1 to 3 of the outer table get no
        // title text.
        BookmarkManager bookmArkManager = (BookmarkManager) editor.getDocument().getHandler(23);
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        int[] orders = new int[]{0, 2, 2, 2, 2};
        TableSpec spec = new TableSpec(6, 4, 0, 500, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        float width = (float) CursorFinder.findCursor(tableObj, editor).getBorderWidth();
        tableObj.getRowAt(5).getSize().setUnit(1);
        tableObj.getRowAt(5).getSize().setValue(5);
        tableObj.getRowAt(2).getSize().setUnit(1);
        tableObj.getRowAt(2).getSize().setValue(30);
        tableObj.getRowAt(3).getSize().setUnit(1);
        tableObj.getRowAt(3).getSize().setValue(30);
        // merge cells
        tableObj.mergeRange(editor, tableObj.getCellAt(0, 1), tableObj.getCellAt(0, 2));
        tableObj.mergeRange(editor, tableObj.getCellAt(0, 1), tableObj.getCellAt(0, 2));

        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(4, 0), tableObj.getCellAt(4, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(4, 0), tableObj.getCellAt(4, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(4, 0), tableObj.getCellAt(4, 1));

        tableObj.mergeRange(editor, tableObj.getCellAt(5, 0), tableObj.getCellAt(5, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(5, 0), tableObj.getCellAt(5, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(5, 0), tableObj.getCellAt(5, 1));
        // cell widths
        tableObj.getCellAt(1, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(2, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(3, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(0, 0).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(0, 1).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(4, 0).getTextStyle().setWidth(width);
        RangeEditor.updateGroupRange(tableObj, 0, 0);
        applyFieldBorders(tableObj, 1, editor);
        RangeEditor.updateRanges(tableObj, new long[]{tableObj.getStartOffset(), tableObj.getEndOffset()});

        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        // As in insertAgencyHeaderWithSignatory, attrs starts without a style index, so style
        // index 1 is first set just before the number row and carries on into the nested table.
        fModel.setColor(attrs, Color.black);
        fModel.setFontSize(attrs, 16.0f);
        fModel.setFontSizeCs(attrs, 16.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");

        String uniqueId = String.valueOf(ShortPairTable.lookup(tableObj.resolvePrevTable().getData(), 16048));

        long pStart1 = tableObj.getCellAt(0, 0).getStartPos();

        doc.insertString(pStart1, "\u4efd\u53f7", attrs);

        fModel.setAsianFontName(attrs, "\u9ed1\u4f53");
        fModel.setSymbolFontName(attrs, "\u9ed1\u4f53");
        doc.insertString(pStart1 + 2, "\n\u5bc6\u7ea7\u2605\u671f\u9650\n\u7d27\u6025\u7a0b\u5ea6", attrs);

        bookmArkManager.addMark(pStart1, pStart1 + 2, "\u4efd\u53f7" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 3, pStart1 + 5, "\u5bc6\u7ea7" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 6, pStart1 + 8, "\u671f\u9650" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 9, pStart1 + 13, "\u7d27\u6025\u7a0b\u5ea6" + uniqueId, false, true, false);

        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setStyleIndex(attrs, 1);

        doc.applyAttributes(tableObj.getCellAt(4, 0).getStartPos(), 1, attrs);

        long pStart2 = tableObj.getCellAt(4, 0).getStartPos();

        doc.insertString(pStart2, "\u673a\u5173\u4ee3\u5b57\u3014\u5e74\u4efd\u3015\u5e8f\u53f7\u53f7", attrs);
        bookmArkManager.addMark(pStart2, pStart2 + 4, "\u673a\u5173\u4ee3\u5b57" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart2 + 5, pStart2 + 7, "\u5e74\u4efd" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart2 + 8, pStart2 + 10, "\u5e8f\u53f7" + uniqueId, false, true, false);

        // nested table with the issuing agencies, placed in the title row
        int[] orders2 = new int[]{0, 2, 2, 2, 2};
        TableSpec spec2 = new TableSpec(5, 2, 0, 500, orders2);
        // The caret is moved to the start of cell (1,0) only after the outer text and bookmarks
        // are done, so the nested table is inserted after every outer offset has been used.
        editor.getCaret().setPosition(tableObj.getCellAt(1, 0).getStartPos());
        editor.getActionHandler().applyTableSpec(editor, spec2, false, false);
        ShapeNode tableObj2 = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        tableObj2.mergeRange(editor, tableObj2.getCellAt(0, 1), tableObj2.getCellAt(1, 1));
        tableObj2.mergeRange(editor, tableObj2.getCellAt(1, 1), tableObj2.getCellAt(2, 1));
        tableObj2.mergeRange(editor, tableObj2.getCellAt(2, 1), tableObj2.getCellAt(3, 1));
        tableObj2.mergeRange(editor, tableObj2.getCellAt(3, 1), tableObj2.getCellAt(4, 1));

        tableObj2.getCellAt(0, 0).getTextStyle().setWidth((float) 260);
        tableObj2.getCellAt(1, 0).getTextStyle().setWidth((float) 260);
        tableObj2.getCellAt(2, 0).getTextStyle().setWidth((float) 260);
        tableObj2.getCellAt(3, 0).getTextStyle().setWidth((float) 260);
        tableObj2.getCellAt(4, 0).getTextStyle().setWidth((float) 260);

        tableObj2.getCellAt(0, 1).getTextStyle().setWidth((float) 110);

        applyFieldBorders(tableObj2, 0, editor);
        fModel.setStyleIndex(attrs, 1);
        fModel.setColor(attrs, Color.red);
        fModel.setFontSize(attrs, 36.0f);
        fModel.setFontSizeCs(attrs, 36.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");

        // uniqueId2 comes from the nested table, so the nested bookmarks carry a different suffix
        // than the outer ones whenever the lookup returns different values for the two tables.
        String uniqueId2 = String.valueOf(ShortPairTable.lookup(tableObj2.resolvePrevTable().getData(), 16048));

        doc.insertString(tableObj2.getCellAt(0, 0).getStartPos(), "\u53d1\u6587\u673a\u51731", attrs);
        doc.insertString(tableObj2.getCellAt(1, 0).getStartPos(), "\u53d1\u6587\u673a\u51732", attrs);
        doc.insertString(tableObj2.getCellAt(2, 0).getStartPos(), "\u53d1\u6587\u673a\u51733", attrs);
        doc.insertString(tableObj2.getCellAt(3, 0).getStartPos(), "\u53d1\u6587\u673a\u51734", attrs);
        doc.insertString(tableObj2.getCellAt(4, 0).getStartPos(), "\u53d1\u6587\u673a\u51735", attrs);
        long pStart21 = tableObj2.getCellAt(0, 0).getStartPos();
        bookmArkManager.addMark(pStart21, pStart21 + 5, "\u53d1\u6587\u673a\u51731" + uniqueId2, false, true, false);
        long pStart22 = tableObj2.getCellAt(1, 0).getStartPos();
        bookmArkManager.addMark(pStart22, pStart22 + 5, "\u53d1\u6587\u673a\u51732" + uniqueId2, false, true, false);
        long pStart23 = tableObj2.getCellAt(2, 0).getStartPos();
        bookmArkManager.addMark(pStart23, pStart23 + 5, "\u53d1\u6587\u673a\u51733" + uniqueId2, false, true, false);
        long pStart24 = tableObj2.getCellAt(3, 0).getStartPos();
        bookmArkManager.addMark(pStart24, pStart24 + 5, "\u53d1\u6587\u673a\u51734" + uniqueId2, false, true, false);
        long pStart25 = tableObj2.getCellAt(4, 0).getStartPos();
        bookmArkManager.addMark(pStart25, pStart25 + 5, "\u53d1\u6587\u673a\u51735" + uniqueId2, false, true, false);

        doc.insertString(tableObj2.getCellAt(0, 1).getStartPos(), "\u6587\u4ef6", attrs);
        long pStart27 = tableObj2.getCellAt(0, 1).getStartPos();
        bookmArkManager.addMark(pStart27, pStart27 + 2, "\u6587\u4ef6" + uniqueId2, false, true, false);
        tableObj2.getCellAt(0, 1).getTextStyle().setBorderSide(1);

        fModel.setLineSpacing(attrs, 0);
        doc.applyAttributes(tableObj2.getCellAt(0, 1).getStartPos(), 1, attrs);

        ((DocumentPane) editor).getLayoutService().getLayout().applyLayout(1, fModel, doc, tableObj2);
        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");
    }

    // Header with the agency name, the copy/classification block and the agency document number.
    public static void insertAgencyNameHeader(TextEditor editor, AppContext2 appContext2) {
        // A 3-row, 4-column table: row 0 holds the name text in the merged cells (0,1) and (0,2),
        // row 1 gets no text and a height converted from 0.2, and row 2 holds the copy-number
        // block in (2,1) and the number text in (2,2).
        BookmarkManager bookmArkManager = (BookmarkManager) editor.getDocument().getHandler(23);
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        // defaultHight is converted from 0.2 through DlgUtility.toPoints and toFloatValue with the
        // app context before the table is inserted.
        float defaultHight = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 0.2));
        int[] orders = new int[]{0, 2, 2, 2, 2};
        TableSpec spec = new TableSpec(3, 4, 0, 500, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        float width = (float) CursorFinder.findCursor(tableObj, editor).getBorderWidth();
        tableObj.getRowAt(1).getSize().setUnit(1);
        tableObj.getRowAt(1).getSize().setValue(defaultHight);
        // merge cells
        tableObj.mergeRange(editor, tableObj.getCellAt(0, 1), tableObj.getCellAt(0, 2));

        // setFixed(false) on the object style runs right after the merge and before the widths;
        // insertSealAndDate sets the same flag to true on a table it finds at the selection.
        tableObj.getObjectStyle().setFixed(false);

        // Cell (0,1) gets the full width after the merge, the two middle columns of rows 1 and 2
        // get width/2 each, and the edge cells get width/20; with width 400 the middle cells are
        // 200 and the edge cells 20.
        tableObj.getCellAt(0, 1).getTextStyle().setWidth(width);
        // cell widths
        tableObj.getCellAt(1, 1).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(1, 2).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(2, 1).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(2, 2).getTextStyle().setWidth(width / 2);

        tableObj.getCellAt(0, 0).getTextStyle().setWidth(width / 20);
        tableObj.getCellAt(1, 0).getTextStyle().setWidth(width / 20);
        tableObj.getCellAt(2, 0).getTextStyle().setWidth(width / 20);

        tableObj.getCellAt(0, 2).getTextStyle().setWidth(width / 20);

        tableObj.getCellAt(1, 3).getTextStyle().setWidth(width / 20);
        tableObj.getCellAt(2, 3).getTextStyle().setWidth(width / 20);

        RangeEditor.updateGroupRange(tableObj, 0, 0);
        // Type 2 styles the four cells (0,0) to (0,3) with a red rule of line style 8, matching
        // the four columns requested above.
        applyFieldBorders(tableObj, 2, editor);
        RangeEditor.updateRanges(tableObj, new long[]{tableObj.getStartOffset(), tableObj.getEndOffset()});
        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        fModel.setStyleIndex(attrs, 1);

        fModel.setColor(attrs, Color.red);
        fModel.setFontSize(attrs, 36.0f);
        fModel.setFontSizeCs(attrs, 36.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");

        String uniqueId = String.valueOf(ShortPairTable.lookup(tableObj.resolvePrevTable().getData(), 16048));

        // pStart is read before the insert; the name text goes in at that same cell start, so the
        // bookmark from pStart to pStart+6 covers the six inserted characters.
        long pStart = tableObj.getCellAt(0, 1).getStartPos();
        doc.insertString(tableObj.getCellAt(0, 1).getStartPos(), "\u53d1\u6587\u673a\u5173\u540d\u79f0", attrs);
        doc.applyAttributes(tableObj.getCellAt(0, 1).getStartPos(), 1, attrs);

        bookmArkManager.addMark(pStart, pStart + 6, "\u53d1\u6587\u673a\u5173\u540d\u79f0" + uniqueId, false, true, false);

        fModel.setColor(attrs, Color.BLACK);
        fModel.setFontSize(attrs, 16.0f);
        fModel.setFontSizeCs(attrs, 16.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");

        // The copy-number block goes into cell (2,1), with the same 13-character layout and the
        // bookmark offsets 0–2, 3–5, 6–8 and 9–13 used in the other headers.
        long pStart1 = tableObj.getCellAt(2, 1).getStartPos();

        doc.insertString(pStart1, "\u4efd\u53f7", attrs);

        fModel.setAsianFontName(attrs, "\u9ed1\u4f53");
        fModel.setSymbolFontName(attrs, "\u9ed1\u4f53");
        doc.insertString(pStart1 + 2, "\n\u5bc6\u7ea7\u2605\u671f\u9650\n\u7d27\u6025\u7a0b\u5ea6", attrs);

        bookmArkManager.addMark(pStart1, pStart1 + 2, "\u4efd\u53f7" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 3, pStart1 + 5, "\u5bc6\u7ea7" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 6, pStart1 + 8, "\u671f\u9650" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 9, pStart1 + 13, "\u7d27\u6025\u7a0b\u5ea6" + uniqueId, false, true, false);

        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setStyleIndex(attrs, 2);

        // Style index 2 is applied to the first position of cell (2,2), and the number text is
        // then inserted at pStart1+14. The 13 characters of cell (2,1) occupy pStart1 to
        // pStart1+12, so this offset relies on cell (2,2) starting 14 positions after pStart1.
        doc.applyAttributes(tableObj.getCellAt(2, 2).getStartPos(), 1, attrs);
        doc.insertString(pStart1 + 14, "\u53d1\u6587\u673a\u5173\u4ee3\u5b57\u3014\u5e74\u4efd\u3015\u5e8f\u53f7\u53f7", attrs);

        // The 13-character number text has six characters at 0–5, single characters at 6 and 9,
        // two at 7–8, two at 10–11 and a last one at 12; the bookmarks at +14–20, +21–23 and
        // +24–26 cover the six, the first two and the second two.
        bookmArkManager.addMark(pStart1 + 14, pStart1 + 20, "\u53d1\u6587\u673a\u5173\u4ee3\u5b57" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 21, pStart1 + 23, "\u5e74\u4efd" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 24, pStart1 + 26, "\u5e8f\u53f7" + uniqueId, false, true, false);

        ((DocumentPane) editor).getLayoutService().getLayout().applyLayout(1, fModel, doc, tableObj);
        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");
    }

    // Meeting minutes header with the number, the unit name and a date field.
    private static void insertMeetingMinutesHeader(TextEditor editor) {
        // A 6-row, 2-column table: rows 1 to 4 are each merged once across both columns and take
        // the full width, while rows 0 and 5 keep two half-width cells.
        BookmarkManager bookmArkManager = (BookmarkManager) editor.getDocument().getHandler(23);
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        int[] orders = new int[]{0, 2, 2, 2, 2};
        TableSpec spec = new TableSpec(6, 2, 0, 500, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        float width = (float) CursorFinder.findCursor(tableObj, editor).getBorderWidth();
        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(4, 0), tableObj.getCellAt(4, 1));

        // cell widths
        tableObj.getCellAt(1, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(2, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(3, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(4, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(0, 0).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(0, 1).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(5, 0).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(5, 1).getTextStyle().setWidth(width / 2);

        RangeEditor.updateGroupRange(tableObj, 0, 0);
        // Type 1 puts the red rule on cells (5,0) and (5,1), which here also hold the unit name
        // and the date text.
        applyFieldBorders(tableObj, 1, editor);
        RangeEditor.updateRanges(tableObj, new long[]{tableObj.getStartOffset(), tableObj.getEndOffset()});

        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        fModel.setStyleIndex(attrs, 1);

        fModel.setColor(attrs, Color.red);
        fModel.setFontSize(attrs, 36.0f);
        fModel.setFontSizeCs(attrs, 36.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");

        String uniqueId = String.valueOf(ShortPairTable.lookup(tableObj.resolvePrevTable().getData(), 16048));

        long pStart3 = tableObj.getCellAt(1, 0).getStartPos();
        // The title is eight characters; the bookmarks split it into two halves of four, 0–4 and
        // 4–8, each named after the characters it covers.
        doc.insertString(tableObj.getCellAt(1, 0).getStartPos(), "\u4f1a\u8bae\u540d\u79f0\u4f1a\u8bae\u7eaa\u8981", attrs);
        doc.applyAttributes(tableObj.getCellAt(1, 0).getStartPos(), 1, attrs);
        // Rows 3 and 4 get the red 36-point attributes at their first position; row 3 then
        // receives the number text while style index 1 is still set, and row 4 stays empty.
        doc.applyAttributes(tableObj.getCellAt(3, 0).getStartPos(), 1, attrs);
        doc.applyAttributes(tableObj.getCellAt(4, 0).getStartPos(), 1, attrs);
        bookmArkManager.addMark(pStart3, pStart3 + 4, "\u4f1a\u8bae\u540d\u79f0" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart3 + 4, pStart3 + 8, "\u4f1a\u8bae\u7eaa\u8981" + uniqueId, false, true, false);

        fModel.setColor(attrs, Color.BLACK);
        fModel.setFontSize(attrs, 16.0f);
        fModel.setFontSizeCs(attrs, 16.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");

        long pStart1 = tableObj.getCellAt(0, 0).getStartPos();

        doc.insertString(pStart1, "\u4efd\u53f7", attrs);

        fModel.setAsianFontName(attrs, "\u9ed1\u4f53");
        fModel.setSymbolFontName(attrs, "\u9ed1\u4f53");
        doc.insertString(pStart1 + 2, "\n\u5bc6\u7ea7\u2605\u671f\u9650\n\u7d27\u6025\u7a0b\u5ea6", attrs);

        bookmArkManager.addMark(pStart1, pStart1 + 2, "\u4efd\u53f7" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 3, pStart1 + 5, "\u5bc6\u7ea7" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 6, pStart1 + 8, "\u671f\u9650" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart1 + 9, pStart1 + 13, "\u7d27\u6025\u7a0b\u5ea6" + uniqueId, false, true, false);

        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        // Only the font pair is reset before the number text; style index 1 from the title is
        // still set, and color and size are black at 16 points.
        long pStart2 = tableObj.getCellAt(3, 0).getStartPos();

        // The number text is six characters with its bookmark on offsets 2–4, leaving the first
        // two and last two characters outside.
        doc.insertString(pStart2, "\uff08\u7b2c\u7f16\u53f7\u53f7\uff09", attrs);
        bookmArkManager.addMark(pStart2 + 2, pStart2 + 4, "\u7f16\u53f7" + uniqueId, false, true, false);
        long pStart4 = tableObj.getCellAt(5, 0).getStartPos();

        // Cell (5,0) gets a four-character name bookmarked whole; style index 0 and line spacing 1
        // are applied to the cell's first position only after the text is in.
        doc.insertString(pStart4, "\u5355\u4f4d\u540d\u79f0", attrs);
        bookmArkManager.addMark(pStart4, pStart4 + 4, "\u5355\u4f4d\u540d\u79f0" + uniqueId, false, true, false);

        fModel.setStyleIndex(attrs, 0);
        fModel.setLineSpacing(attrs, 1);
        doc.applyAttributes(tableObj.getCellAt(5, 0).getStartPos(), 1, attrs);

        long pStart5 = tableObj.getCellAt(5, 1).getStartPos();

        // The five-character text of cell (5,1) is bookmarked whole; afterwards style index 2,
        // spacing-before 1 and line spacing 0 are applied to the cell's first position.
        doc.insertString(pStart5, "\u8bf7\u8f93\u5165\u65e5\u671f", attrs);
        bookmArkManager.addMark(pStart5, pStart5 + 5, "\u8bf7\u8f93\u5165\u65e5\u671f" + uniqueId, false, true, false);

        fModel.setStyleIndex(attrs, 2);
        fModel.setSpacingBefore(attrs, 1);
        fModel.setLineSpacing(attrs, 0);
        doc.applyAttributes(tableObj.getCellAt(5, 1).getStartPos(), 1, attrs);
        ((DocumentPane) editor).getLayoutService().getLayout().applyLayout(1, fModel, doc, tableObj);
        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");
    }

    // Order header with the agency name and the order number.
    private static void insertCommandHeader(TextEditor editor) {
        // A 5-row, 2-column table with rows 2 and 3 sized to 30 and rows 1 to 4 merged; the title
        // goes in row 1, the number in row 4, and type 0 resets the style without drawing a rule.
        BookmarkManager bookmArkManager = (BookmarkManager) editor.getDocument().getHandler(23);
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        int[] orders = new int[]{0, 2, 2, 2, 2};
        TableSpec spec = new TableSpec(5, 2, 0, 500, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        float width = (float) CursorFinder.findCursor(tableObj, editor).getBorderWidth();

        tableObj.getRowAt(2).getSize().setUnit(1);
        tableObj.getRowAt(2).getSize().setValue(30);
        tableObj.getRowAt(3).getSize().setUnit(1);
        tableObj.getRowAt(3).getSize().setValue(30);
        // merge cells
        tableObj.mergeRange(editor, tableObj.getCellAt(1, 0), tableObj.getCellAt(1, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(2, 0), tableObj.getCellAt(2, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(3, 0), tableObj.getCellAt(3, 1));
        tableObj.mergeRange(editor, tableObj.getCellAt(4, 0), tableObj.getCellAt(4, 1));

        // cell widths
        tableObj.getCellAt(1, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(2, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(3, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(4, 0).getTextStyle().setWidth(width);
        tableObj.getCellAt(0, 0).getTextStyle().setWidth(width / 2);
        tableObj.getCellAt(0, 1).getTextStyle().setWidth(width / 2);
        RangeEditor.updateGroupRange(tableObj, 0, 0);
        applyFieldBorders(tableObj, 0, editor);
        RangeEditor.updateRanges(tableObj, new long[]{tableObj.getStartOffset(), tableObj.getEndOffset()});

        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        fModel.setStyleIndex(attrs, 1);

        fModel.setColor(attrs, Color.red);
        fModel.setFontSize(attrs, 36.0f);
        fModel.setFontSizeCs(attrs, 36.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");

        String uniqueId = String.valueOf(ShortPairTable.lookup(tableObj.resolvePrevTable().getData(), 16048));

        long pStart3 = tableObj.getCellAt(1, 0).getStartPos();
        // The title is ten characters; the bookmarks split it into the first six and the last
        // four, each named after the characters it covers.
        doc.insertString(tableObj.getCellAt(1, 0).getStartPos(), "\u53d1\u6587\u673a\u5173\u540d\u79f0\uff08\u547d\uff09\u4ee4", attrs);
        doc.applyAttributes(tableObj.getCellAt(1, 0).getStartPos(), 1, attrs);
        // Row 4's first position gets the red 36-point title attributes before its own text is
        // inserted in black at 16 points; style index 1 stays set for that text.
        doc.applyAttributes(tableObj.getCellAt(4, 0).getStartPos(), 1, attrs);
        bookmArkManager.addMark(pStart3, pStart3 + 6, "\u53d1\u6587\u673a\u5173\u540d\u79f0" + uniqueId, false, true, false);
        bookmArkManager.addMark(pStart3 + 6, pStart3 + 10, "\uff08\u547d\uff09\u4ee4" + uniqueId, false, true, false);

        fModel.setColor(attrs, Color.BLACK);
        fModel.setFontSize(attrs, 16.0f);
        fModel.setFontSizeCs(attrs, 16.0f);

        long pStart5 = tableObj.getCellAt(4, 0).getStartPos();
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        // The four-character number text has its bookmark on offsets 1–3, the two middle
        // characters, named after them.
        doc.insertString(pStart5, "\u7b2c\u4ee4\u53f7\u53f7", attrs);
        bookmArkManager.addMark(pStart5 + 1, pStart5 + 3, "\u4ee4\u53f7" + uniqueId, false, true, false);
        ((DocumentPane) editor).getLayoutService().getLayout().applyLayout(1, fModel, doc, tableObj);
        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");
    }

    // Copy-to footer anchored to the page
    public static void insertCopyToHeader(TextEditor editor) {
        BookmarkManager bookmArkManager = (BookmarkManager) editor.getDocument().getHandler(23);
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        // The caret offset and the root index of the block at that offset are captured before the
        // table is inserted, because they decide where the caret is placed at the end.
        long caretPos = editor.getCaret().getDot();

        long paraId = editor.getDocument().getBlockAt(caretPos).getRootIndex(doc);

        int[] orders = new int[]{0, 2, 2, 2, 2};
        TableSpec spec = new TableSpec(1, 1, 0, 600, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);

        //get the table
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        //set the cell border
        applyFieldBorders(tableObj, 3, editor);
        // The reset above used type 3, which draws no rule and leaves fontStyle and borderType as
        // they are; attrs then gets only a 14-point size and a font pair, with no color or style
        // index.
        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        fModel.setFontSize(attrs, 14.0f);
        fModel.setFontSizeCs(attrs, 14.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");

        String uniqueId = String.valueOf(ShortPairTable.lookup(tableObj.resolvePrevTable().getData(), 16048));

        long pStart = tableObj.getCellAt(0, 0).getStartPos();
        // The text is 23 characters: a three-character lead, four four-character items separated
        // by three single characters, and a final character. The bookmark from offset 3 to 22
        // spans the four items and their separators and stops before that final character.
        doc.insertString(pStart, "\u6284\u9001\uff1a\u6284\u9001\u5355\u4f4d\uff0c\u6284\u9001\u5355\u4f4d\uff0c\u6284\u9001\u5355\u4f4d\uff0c\u6284\u9001\u5355\u4f4d\u3002", attrs);
        bookmArkManager.addMark(pStart + 3, pStart + 22, "\u6284\u9001\u5355\u4f4d" + String.valueOf(uniqueId), false, true, false);
        //merge with a directly preceding table that is anchored the same way
        ShapeNode originalTable = (ShapeNode) TableHelper.findTableContaining(doc, tableObj.getStartOffset() - 1);
        // The candidate is the table containing the position one before the new table's start; it
        // is merged only when it exists, has vertical align type 2 and align-to 0, and ends at or
        // before the new table's start. Casting a null reference to TableObject is allowed in
        // Java, and the null test guards the later calls.
        TableObject oldTab = (TableObject) originalTable;
        if (originalTable != null && (oldTab.getVerAlignType() == 2) && (oldTab.getVerAlignTo() == 0) && originalTable.getEndOffset() <= tableObj.getStartOffset()) {
            // After a merge tableObj refers to the table mergeSheetsInto returns, so every step
            // below, including the anchoring, the flag change and the final caret move, works on
            // that table.
            tableObj = RangeEditor.mergeSheetsInto(editor, doc, originalTable, tableObj);
        }
        TableObject newTab = (TableObject) tableObj;

        // These are the same vertical values tested on the preceding table above, so a copy-to or
        // print-record block inserted right after this one can find this table and merge into it.
        newTab.setVerAlignType((byte) 2);
        newTab.setVerAlignTo((byte) 0);
        newTab.setHorAlignType((byte) 1);
        newTab.setHorAlignTo((byte) 0);
        newTab.attachToDocument(doc);
        newTab.setPageY(0.0F);
        newTab.setLevelUp(0.0F);
        newTab.setLevelDown(0.0F);
        newTab.setMovedByText(false);
        newTab.setAllowOverlap(false);
        // The position id is created at the start offset of the possibly merged table, after
        // attachToDocument, so it refers to the start of the table that is kept.
        newTab.setPositionID(doc.createPosition(tableObj.getStartOffset(), false));
        newTab.setWrapTextType((byte) 0);
        newTab.setLayoutType((byte) 0);
        newTab.setCoordinateState((byte) 1);

        // tmpAs carries only the flag, set to true, and is applied to the FtRangeAttr returned by
        // resolvePrevTable. When the document is recording, the flag's current value is read first
        // and passed with true to a StateApplyAction fired before the change, so the command holds
        // both the earlier and the new value.
        AttributeSet2 tmpAs = new AttributeSet2();
        fModel.setFlagged(tmpAs, true);
        FtRangeAttr ftRange = (FtRangeAttr) tableObj.resolvePrevTable();
        if (doc.isRecording()) {
            boolean flagged = fModel.isFlagged(ftRange);
            doc.fireCommand(new StateApplyAction(doc, tableObj, ftRange, flagged, true));
        }

        ftRange.applyAttributes(tmpAs, doc.getDataContext());
        ((DocumentPane) editor).getLayoutService().getLayout().applyLayout(1, fModel, doc, tableObj);

        // The caret returns to its saved offset unless the captured root index was 1, in which
        // case it goes to the table's end offset.
        if (paraId != 1) {
            editor.getCaret().setPosition(caretPos);
        } else {
            editor.getCaret().setPosition(tableObj.getEndOffset());
        }

        // markFormatChanged runs after layout and the caret move and before endUpdate closes the
        // update.
        RangeEditor.markFormatChanged(tableObj);
        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");
    }

    // Copy-to and print record footer anchored to the page
    public static void insertPrintRecordHeader(TextEditor editor) {
        // Follows the same merge and anchoring steps as insertCopyToHeader but builds a 2-by-2
        // table whose row 0 is merged into one cell; it uses border type 4 and calls updateRanges
        // and layout only after the caret move.
        BookmarkManager bookmArkManager = (BookmarkManager) editor.getDocument().getHandler(23);

        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        long caretPos = editor.getCaret().getDot();

        long paraId = editor.getDocument().getBlockAt(caretPos).getRootIndex(doc);

        int[] orders = new int[]{0, 2, 2, 2, 2};
        TableSpec spec = new TableSpec(2, 2, 0, 600, orders);

        editor.getActionHandler().applyTableSpec(editor, spec, false, true);

        //get the table
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        tableObj.mergeRange(editor, tableObj.getCellAt(0, 0), tableObj.getCellAt(0, 1));

        // Type 4 differs from type 3 only in keeping hiddenAttr; neither draws a rule.
        applyFieldBorders(tableObj, 4, editor);

        //format the text
        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        fModel.setFontSize(attrs, 14.0f);
        fModel.setFontSizeCs(attrs, 14.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");

        String uniqueId = String.valueOf(ShortPairTable.lookup(tableObj.resolvePrevTable().getData(), 16048));

        long pStart = tableObj.getCellAt(0, 0).getStartPos();
        // The eight-character text has its bookmark on offsets 3 to 7, the four characters between
        // the three-character lead and the final character.
        doc.insertString(pStart, "\u6284\u9001\uff1a\u6284\u9001\u5355\u4f4d\u3002", attrs);
        bookmArkManager.addMark(pStart + 3, pStart + 7, "\u6284\u9001\u5355\u4f4d" + String.valueOf(uniqueId), false, true, false);

        long pStart2 = tableObj.getCellAt(1, 0).getStartPos();
        // The four-character text of cell (1,0) is bookmarked whole with the same suffix as the
        // row 0 bookmark.
        doc.insertString(pStart2, "\u5370\u53d1\u673a\u5173", attrs);
        bookmArkManager.addMark(pStart2, pStart2 + 4, "\u5370\u53d1\u673a\u5173" + String.valueOf(uniqueId), false, true, false);
        long pStart3 = tableObj.getCellAt(1, 1).getStartPos();
        // Style index 2 is set before the insert, so the text of cell (1,1) already carries it,
        // and the applyAttributes call below covers its first nine positions again.
        fModel.setStyleIndex(attrs, 2);

        // The text is twelve characters: two digits, two spaces, three single characters separated
        // by spaces, then three more characters. The bookmark and the nine-position attribute run
        // both cover offsets 0 to 8 and leave the last three characters out.
        doc.insertString(pStart3, "20  \u5e74 \u6708 \u65e5\u5370\u53d1\u3002", attrs);
        bookmArkManager.addMark(pStart3, pStart3 + 9, "\u65e5\u671f" + String.valueOf(uniqueId), false, true, false);

        doc.applyAttributes(pStart3, 9, attrs);

        //merge with a directly preceding table that is anchored the same way
        ShapeNode originalTable = (ShapeNode) TableHelper.findTableContaining(doc, tableObj.getStartOffset() - 1);
        // Same merge test as in insertCopyToHeader; here it runs after all text and bookmarks are
        // in place.
        TableObject oldTab = (TableObject) originalTable;
        if (originalTable != null && (oldTab.getVerAlignType() == 2) && (oldTab.getVerAlignTo() == 0) && originalTable.getEndOffset() <= tableObj.getStartOffset()) {
            tableObj = RangeEditor.mergeSheetsInto(editor, doc, originalTable, tableObj);
        }
        TableObject newTab = (TableObject) tableObj;
        // As in insertCopyToHeader, the vertical values written here match the test applied to a
        // preceding table, so a later block of either kind can merge into this one.
        newTab.setVerAlignType((byte) 2);
        newTab.setVerAlignTo((byte) 0);
        newTab.setHorAlignType((byte) 1);
        newTab.setHorAlignTo((byte) 0);
        newTab.attachToDocument(doc);
        newTab.setPageY(0.0F);
        newTab.setLevelUp(0.0F);
        newTab.setLevelDown(0.0F);
        newTab.setMovedByText(false);
        newTab.setAllowOverlap(false);
        newTab.setPositionID(doc.createPosition(tableObj.getStartOffset(), false));
        newTab.setWrapTextType((byte) 0);
        newTab.setLayoutType((byte) 0);
        newTab.setCoordinateState((byte) 1);

        AttributeSet2 tmpAs = new AttributeSet2();
        fModel.setFlagged(tmpAs, true);
        FtRangeAttr ftRange = (FtRangeAttr) tableObj.resolvePrevTable();
        if (doc.isRecording()) {
            boolean flagged = fModel.isFlagged(ftRange);
            doc.fireCommand(new StateApplyAction(doc, tableObj, ftRange, flagged, true));
        }
        ftRange.applyAttributes(tmpAs, doc.getDataContext());

        if (paraId != 1) {
            editor.getCaret().setPosition(caretPos);
        } else {
            editor.getCaret().setPosition(tableObj.getEndOffset());
        }

        // updateRanges and applyLayout run after the anchoring and the caret move, over the
        // offsets of the table that remains after a possible merge.
        RangeEditor.updateRanges(tableObj, new long[]{tableObj.getStartOffset(), tableObj.getEndOffset()});
        ((DocumentPane) editor).getLayoutService().getLayout().applyLayout(1, fModel, doc, tableObj);
        RangeEditor.markFormatChanged(tableObj);
        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");
    }

    // Single-cell red agency file title
    public static void insertDocFileTitle(TextEditor editor) {
        // Only the single title cell is built; no bookmark manager is fetched and no bookmarks are
        // created.
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        int[] orders = new int[]{0, 2, 2, 2, 2};
        TableSpec spec = new TableSpec(1, 1, 0, 555, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        // Row 0's size value is set to 80 without a unit call, while rows sized in other builders
        // also receive setUnit(1).
        tableObj.getRowAt(0).getSize().setValue(80);
        RangeEditor.updateGroupRange(tableObj, 0, 0);
        // border false sets the cloned style's borderType to -2 instead of giving the table the
        // red border.
        applyCellBorders(tableObj, false, editor);

        CellRef dRef = editor.getCellRef();
        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        fModel.setStyleIndex(attrs, 1);
        // The six-character text is inserted at the table's start offset with the editor's CellRef
        // as the attribute argument; style index 1 goes on the first position, and layout runs
        // before the red 36-point set is applied.
        doc.insertString(tableObj.getStartOffset(), "\u53d1\u6587\u673a\u5173\u6587\u4ef6", dRef);
        doc.applyAttributes(tableObj.getStartOffset(), 1, attrs);
        ((DocumentPane) editor).getLayoutService().getLayout().applyLayout(1, fModel, doc, tableObj);

        fModel.setColor(attrs, redColor);
        fModel.setFontSize(attrs, 36.0f);
        fModel.setFontSizeCs(attrs, 36.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
        // The length argument is end minus start offset, so the red set covers every position of
        // the table, not only the inserted text.
        doc.applyAttributes(tableObj.getStartOffset(), tableObj.getEndOffset() - tableObj.getStartOffset(), attrs);

        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");

    }

    // Several issuing agencies stacked next to a shared file title
    public static void insertMultiLineSeal(int id, TextEditor editor) {
        // id selects how many stacked agency lines go into the left cell, two for 1041 up to five
        // for 1044; dispatchTemplate routes only these four ids here.
        DocumentModel doc = editor.getDocument();
        String line = null;
        int lable = 0;
        switch (id) {
            case 1041:
                line = "\u53d1\u6587\u673a\u51731\n\u53d1\u6587\u673a\u51732";
                // lable grows by five per line, 10 to 25, the character count of the lines without
                // their newlines; for 1041 the text is 11 characters, two five-character lines and
                // one newline, and the attribute run below covers 10 positions.
                lable = 10;
                break;
            case 1042:
                line = "\u53d1\u6587\u673a\u51731\n\u53d1\u6587\u673a\u51732\n\u53d1\u6587\u673a\u51733";
                lable = 15;
                break;
            case 1043:
                line = "\u53d1\u6587\u673a\u51731\n\u53d1\u6587\u673a\u51732\n\u53d1\u6587\u673a\u51733\n\u53d1\u6587\u673a\u51734";
                lable = 20;
                break;
            case 1044:
                line = "\u53d1\u6587\u673a\u51731\n\u53d1\u6587\u673a\u51732\n\u53d1\u6587\u673a\u51733\n\u53d1\u6587\u673a\u51734\n\u53d1\u6587\u673a\u51735";
                lable = 25;
                break;
        }
        editor.beginUpdate();
        int[] orders = new int[]{0, 2, 2, 2, 2};
        // One row with two cells: (0,0) gets width/2 and the stacked lines, (0,1) gets width/4,
        // border type 1, side 1 and a two-character text.
        TableSpec spec = new TableSpec(1, 2, 0, 800, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }

        // cell widths
        float width = (float) CursorFinder.findCursor(tableObj, editor).getBorderWidth();
        tableObj.getCellAt(0, 0).getTextStyle().setWidth(width * 1 / 2);
        tableObj.getCellAt(0, 1).getTextStyle().setWidth(width / 4);
        tableObj.getCellAt(0, 1).getTextStyle().setBorderType(1);
        tableObj.getCellAt(0, 1).getTextStyle().setBorderSide(1);

        // updateRanges runs after the widths and before applyCellBorders resets the table style;
        // this builder does not call updateGroupRange.
        RangeEditor.updateRanges(tableObj, new long[]{tableObj.getStartOffset(), tableObj.getEndOffset()});
        applyCellBorders(tableObj, false, editor);

        CellRef c0Ref = editor.getCellRef();
        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        fModel.setStyleIndex(attrs, 1);

        // attrs1 and attrs2 both hold only style index 1, one for each cell, while attrs holds the
        // red 36-point set applied over the whole table after layout.
        AttributeSet2 attrs1 = new AttributeSet2();
        fModel.setStyleIndex(attrs1, 1);

        AttributeSet2 attrs2 = new AttributeSet2();
        fModel.setStyleIndex(attrs2, 1);


        doc.insertString(tableObj.getCellAt(0, 0).getStartPos(), line, c0Ref);

        // Cell (0,1)'s start is read after (0,0) received its lines, so the two-character text
        // lands after them in the table.
        doc.insertString(tableObj.getCellAt(0, 1).getStartPos(), "\u6587\u4ef6", c0Ref);
        doc.applyAttributes(tableObj.getCellAt(0, 0).getStartPos(), lable, attrs1);
        doc.applyAttributes(tableObj.getCellAt(0, 1).getStartPos(), 1, attrs2);

        ((DocumentPane) editor).getLayoutService().getLayout().applyLayout(1, fModel, doc, tableObj);

        fModel.setColor(attrs, redColor);
        fModel.setFontSize(attrs, 36.0f);
        fModel.setFontSizeCs(attrs, 36.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
        doc.applyAttributes(tableObj.getStartOffset(), tableObj.getEndOffset() - tableObj.getStartOffset(), attrs);
        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");

    }

    // Document number and signer row under a red rule

    public static void insertSealAndDate(TextEditor editor, AppContext2 appContext2) {

        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();

        // Before anything is inserted, a table that already contains the selection is marked fixed
        // through its object style; when the selection is outside any table this step is skipped.
        ShapeNode tb = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tb != null) {
            tb.getObjectStyle().setFixed(true);
        }

        float defaultHight = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 0.2));
        int[] orders = new int[]{0, 2, 2, 2, 2};
        // Two rows and one column are requested, and row 0 is then split by applyRangeOperation
        // with a last argument of 2, matching the cells (0,0) and (0,1) that receive text below;
        // row 1 gets the height converted from 0.2.
        TableSpec spec = new TableSpec(2, 1, 0, 800, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        tableObj.getRowAt(1).getSize().setUnit(1);
        tableObj.getRowAt(1).getSize().setValue(defaultHight);

        RangeEditor.updateGroupRange(tableObj, 0, 0);
        // border true gives the table border type 0, red and width 2.25 before row 0 is split.
        applyCellBorders(tableObj, true, editor);
        AutoSumHelper.applyRangeOperation(editor, new long[]{tableObj.getCellAt(0, 0).getStartPos(), tableObj.getCellAt(0, 0).getEndPos()}, false, 1, 2);
        //format the content
        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        // c0Ref and c1Ref come from two separate getCellRef calls; attrs1 carries style index 0
        // for the number cell and attrs2 style index 2 for the signer cell.
        CellRef c0Ref = editor.getCellRef();
        AttributeSet2 attrs1 = new AttributeSet2();
        fModel.setStyleIndex(attrs1, 0);
        CellRef c1Ref = editor.getCellRef();
        AttributeSet2 attrs2 = new AttributeSet2();
        fModel.setStyleIndex(attrs2, 2);


        // The second insert reads (0,1)'s start after (0,0) has its text, so it lands after it;
        // each cell then gets its style index on its first position.
        doc.insertString(tableObj.getCellAt(0, 0).getStartPos(), "\u673a\u5173\u4ee3\u5b57\u301420\u00d7\u00d7\u3015\u00d7\u53f7", c0Ref);
        doc.insertString(tableObj.getCellAt(0, 1).getStartPos(), "\u7b7e\u53d1\u4eba\uff1a\u59d3\u540d1 \u59d3\u540d2", c1Ref);
        doc.applyAttributes(tableObj.getCellAt(0, 0).getStartPos(), 1, attrs1);
        doc.applyAttributes(tableObj.getCellAt(0, 1).getStartPos(), 1, attrs2);
        ((DocumentPane) editor).getLayoutService().getLayout().applyLayout(1, fModel, doc, tableObj);

        // After layout, black 16 points and the font pair are applied over the whole table span;
        // attrs1 and attrs2 are then applied again, this time over each cell's full span from
        // getStartPos to getEndPos rather than one position.
        fModel.setColor(attrs, blackColor);
        fModel.setFontSize(attrs, 16.0f);
        fModel.setFontSizeCs(attrs, 16.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");

        doc.applyAttributes(tableObj.getStartOffset(), tableObj.getEndOffset() - tableObj.getStartOffset(), attrs);
        doc.applyAttributes(tableObj.getCellAt(0, 0).getStartPos(), tableObj.getCellAt(0, 0).getEndPos() - tableObj.getCellAt(0, 0).getStartPos(), attrs1);
        doc.applyAttributes(tableObj.getCellAt(0, 1).getStartPos(), tableObj.getCellAt(0, 1).getEndPos() - tableObj.getCellAt(0, 1).getStartPos(), attrs2);
        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");
    }

    // Centered document number under a red rule
    public static void insertSignatureBlock(TextEditor editor, AppContext2 appContext2) {

        // A 2-row, 1-column table: row 0 takes the number text at full width, and row 1 gets the
        // height converted from 0.2 and no text.
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        float defaultHight = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 0.2));
        int[] orders = new int[]{0, 2, 2, 2, 2};
        TableSpec spec = new TableSpec(2, 1, 0, 555, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        tableObj.getRowAt(1).getSize().setUnit(1);
        tableObj.getRowAt(1).getSize().setValue(defaultHight);

        RangeEditor.updateGroupRange(tableObj, 0, 0);
        applyCellBorders(tableObj, true, editor);
        // width is read after applyCellBorders has set the red border, and cell (0,0) is set to it
        // before updateRanges runs over the table's offsets.
        float width = (float) CursorFinder.findCursor(tableObj, editor).getBorderWidth();
        tableObj.getCellAt(0, 0).getTextStyle().setWidth(width);
        RangeEditor.updateRanges(tableObj, new long[]{tableObj.getStartOffset(), tableObj.getEndOffset()});

        CellRef c0Ref = editor.getCellRef();
        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        fModel.setStyleIndex(attrs, 1);

        // Style index 1 goes on the first position, layout runs, and only then are black 16 points
        // and the font pair applied over the whole table span.
        doc.insertString(tableObj.getCellAt(0, 0).getStartPos(), "\u673a\u5173\u4ee3\u5b57\u301420\u00d7\u00d7\u3015\u00d7\u53f7", c0Ref);
        doc.applyAttributes(tableObj.getCellAt(0, 0).getStartPos(), 1, attrs);

        ((DocumentPane) editor).getLayoutService().getLayout().applyLayout(1, fModel, doc, tableObj);

        fModel.setColor(attrs, blackColor);
        fModel.setFontSize(attrs, 16.0f);
        fModel.setFontSizeCs(attrs, 16.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");

        doc.applyAttributes(tableObj.getStartOffset(), tableObj.getEndOffset() - tableObj.getStartOffset(), attrs);

        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");
    }

    // Full header: copy number block, large red title, document number and signer
    public static void insertSignatureAndSealLayout(TextEditor editor, AppContext2 appContext2) {

        // A 5-row, 1-column table: row 0 takes a three-line text, row 1 the large title, row 3 the
        // number and signer cells, and rows 2 and 4 receive no text.
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        // Three values are converted with the app context: 0.2 for row 4 with unit 1, 3.48 for row
        // 0 and 1.85 for row 2; rows 0 and 2 get no unit call.
        float defaultHight = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 0.2));
        float sealWidth = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 3.48));
        float lableWidth = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 1.85));
        int[] orders = new int[]{0, 2, 2, 2, 2};
        TableSpec spec = new TableSpec(5, 1, 0, 800, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        tableObj.getRowAt(0).getSize().setValue(sealWidth);
        tableObj.getRowAt(2).getSize().setValue(lableWidth);
        tableObj.getRowAt(4).getSize().setUnit(1);
        tableObj.getRowAt(4).getSize().setValue(defaultHight);

        RangeEditor.updateGroupRange(tableObj, 0, 0);
        applyCellBorders(tableObj, true, editor);
        // Row 3 is split with a last argument of 2, matching the cells (3,0) and (3,1) filled
        // below; the red border is set before the split.
        AutoSumHelper.applyRangeOperation(editor, new long[]{tableObj.getCellAt(3, 0).getStartPos(), tableObj.getCellAt(3, 0).getEndPos()}, false, 1, 2);
        //format the content
        CellRef c0Ref = editor.getCellRef();
        // The three attribute sets carry style indices 4, 0 and 2 for the title, number and signer
        // cells; their setter calls go through fModel, and fModel2 adds the title's red 48-point
        // settings later.
        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        CellRef c1Ref = editor.getCellRef();
        AttributeSet2 attrs1 = new AttributeSet2();
        AttrStyleManager fModel2 = (AttrStyleManager) doc.getStyleManager();
        fModel.setStyleIndex(attrs1, 4);
        CellRef c2Ref = editor.getCellRef();
        AttributeSet2 attrs2 = new AttributeSet2();
        AttrStyleManager fModel3 = (AttrStyleManager) doc.getStyleManager();
        fModel.setStyleIndex(attrs2, 0);
        CellRef c3Ref = editor.getCellRef();
        AttributeSet2 attrs3 = new AttributeSet2();
        AttrStyleManager fModel4 = (AttrStyleManager) doc.getStyleManager();
        fModel.setStyleIndex(attrs3, 2);

        // Row 0's text contains two newlines, so it spans three lines in the cell; the other
        // inserts are single-line and follow in table order.
        doc.insertString(tableObj.getCellAt(0, 0).getStartPos(), "000001\n\u00d7\u5bc6\u260510\u5e74\n\u7279\u6025", c0Ref);
        doc.insertString(tableObj.getCellAt(1, 0).getStartPos(), "\u53d1\u6587\u673a\u5173\u6587\u4ef6", c1Ref);
        doc.insertString(tableObj.getCellAt(3, 0).getStartPos(), "\u673a\u5173\u4ee3\u5b57\u301420\u00d7\u00d7\u3015\u00d7\u53f7", c2Ref);

        doc.insertString(tableObj.getCellAt(3, 1).getStartPos(), "\u7b7e\u53d1\u4eba\uff1a\u59d3\u540d1 \u59d3\u540d2", c3Ref);

        doc.applyAttributes(tableObj.getCellAt(1, 0).getStartPos(), 1, attrs1);
        doc.applyAttributes(tableObj.getCellAt(3, 0).getStartPos(), 1, attrs2);
        doc.applyAttributes(tableObj.getCellAt(3, 1).getStartPos(), 1, attrs3);

        // The whole table is set to black 16 points first; attrs1 is then given red, 48 points and
        // the title font and applied after it over row 1's full span.
        fModel.setColor(attrs, blackColor);
        fModel.setFontSize(attrs, 16.0f);
        fModel.setFontSizeCs(attrs, 16.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");

        doc.applyAttributes(tableObj.getStartOffset(), tableObj.getEndOffset() - tableObj.getStartOffset(), attrs);

        fModel2.setColor(attrs1, redColor);
        fModel2.setFontSize(attrs1, 48.0f);
        fModel2.setFontSizeCs(attrs1, 48.0f);
        fModel2.setAsianFontName(attrs1, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
        fModel2.setSymbolFontName(attrs1, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");

        doc.applyAttributes(tableObj.getCellAt(1, 0).getStartPos(), tableObj.getCellAt(1, 0).getEndPos() - tableObj.getCellAt(1, 0).getStartPos(), attrs1);
        // attrs2 and attrs3 are applied again over their cells' full spans, so their style indices
        // cover all of the number and signer text, not only the first position.
        doc.applyAttributes(tableObj.getCellAt(3, 0).getStartPos(), tableObj.getCellAt(3, 0).getEndPos() - tableObj.getCellAt(3, 0).getStartPos(), attrs2);
        doc.applyAttributes(tableObj.getCellAt(3, 1).getStartPos(), tableObj.getCellAt(3, 1).getEndPos() - tableObj.getCellAt(3, 1).getStartPos(), attrs3);

        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");
    }

    // Full header without the signer: copy number block, large red title and document number
    public static void insertCompactSignatureLayout(TextEditor editor, AppContext2 appContext2) {
        // Same table, heights and title styling as insertSignatureAndSealLayout, but row 3 is not
        // split, holds only the number text and uses style index 1 instead of 0.
        editor.beginUpdate();
        DocumentModel doc = editor.getDocument();
        float defaultHight = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 0.2));
        float sealWidth = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 3.48));
        float lableWidth = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 1.85));
        int[] orders = new int[]{0, 2, 2, 2, 2};
        TableSpec spec = new TableSpec(5, 1, 0, 800, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
        if (tableObj == null) {
            return;
        }
        tableObj.getRowAt(0).getSize().setValue(sealWidth);
        tableObj.getRowAt(2).getSize().setValue(lableWidth);
        tableObj.getRowAt(4).getSize().setUnit(1);
        tableObj.getRowAt(4).getSize().setValue(defaultHight);

        RangeEditor.updateGroupRange(tableObj, 0, 0);
        applyCellBorders(tableObj, true, editor);
        //format the content
        CellRef c0Ref = editor.getCellRef();
        AttributeSet2 attrs = new AttributeSet2();
        AttrStyleManager fModel = (AttrStyleManager) doc.getStyleManager();
        CellRef c1Ref = editor.getCellRef();
        AttributeSet2 attrs1 = new AttributeSet2();
        AttrStyleManager fModel2 = (AttrStyleManager) doc.getStyleManager();
        fModel.setStyleIndex(attrs1, 4);
        CellRef c2Ref = editor.getCellRef();
        AttributeSet2 attrs2 = new AttributeSet2();
        AttrStyleManager fModel3 = (AttrStyleManager) doc.getStyleManager();
        fModel.setStyleIndex(attrs2, 1);

        doc.insertString(tableObj.getCellAt(0, 0).getStartPos(), "000001\n\u00d7\u5bc6\u260510\u5e74\n\u7279\u6025", c0Ref);
        doc.insertString(tableObj.getCellAt(1, 0).getStartPos(), "\u53d1\u6587\u673a\u5173\u6587\u4ef6", c1Ref);
        doc.insertString(tableObj.getCellAt(3, 0).getStartPos(), "\u673a\u5173\u4ee3\u5b57\u301420\u00d7\u00d7\u3015\u00d7\u53f7", c2Ref);

        doc.applyAttributes(tableObj.getCellAt(1, 0).getStartPos(), 1, attrs1);
        doc.applyAttributes(tableObj.getCellAt(3, 0).getStartPos(), 1, attrs2);

        fModel.setColor(attrs, blackColor);
        fModel.setFontSize(attrs, 16.0f);
        fModel.setFontSizeCs(attrs, 16.0f);
        fModel.setAsianFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel.setSymbolFontName(attrs, "\u65b9\u6b63\u4eff\u5b8b_GBK");

        doc.applyAttributes(tableObj.getStartOffset(), tableObj.getEndOffset() - tableObj.getStartOffset(), attrs);

        fModel2.setColor(attrs1, redColor);
        fModel2.setFontSize(attrs1, 48.0f);
        fModel2.setFontSizeCs(attrs1, 48.0f);
        fModel2.setAsianFontName(attrs1, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
        fModel2.setSymbolFontName(attrs1, "\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");

        doc.applyAttributes(tableObj.getCellAt(1, 0).getStartPos(), tableObj.getCellAt(1, 0).getEndPos() - tableObj.getCellAt(1, 0).getStartPos(), attrs1);
        doc.applyAttributes(tableObj.getCellAt(3, 0).getStartPos(), tableObj.getCellAt(3, 0).getEndPos() - tableObj.getCellAt(3, 0).getStartPos(), attrs2);

        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u7248\u5934");
    }

    // Seal layouts for one to five issuing agencies, with the date under the last seal
    public static void insertStampLayout(int id, TextEditor editor, AppContext2 appContext2) {
        // The five values are converted from 5.0, 2.25, 7.8, 2.79 and 0.1 before the switch;
        // lable1 is the row height in every case and the base width of the seal cells in cases
        // 1050, 1051, 1053 and 1054.
        DocumentModel doc = editor.getDocument();
        float lable1 = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 5.0));
        float lable2 = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 2.25));
        float lable3 = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 7.8));
        float lable4 = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 2.79));
        float lable5 = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 0.1));

        // Each case opens and closes its own update, so an id outside 1050 to 1054 inserts nothing
        // and never calls beginUpdate.
        switch (id) {
            case 1050:
                editor.beginUpdate();
                int[] orders1 = new int[]{0, 2, 2, 2, 2};
                // One row of three cells: lable3 on the left, the seal cell lable1 plus lable5
                // wide, and lable2 on the right, from inputs 7.8, 5.0 plus 0.1, and 2.25.
                TableSpec spec1 = new TableSpec(1, 3, 0, 330, orders1);
                editor.getActionHandler().applyTableSpec(editor, spec1, false, true);
                ShapeNode tableObj1 = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
                tableObj1.getRowAt(0).getSize().setValue(lable1);

                RangeEditor.updateGroupRange(tableObj1, 0, 0);
                tableObj1.getCellAt(0, 0).getTextStyle().setWidth(lable3);
                tableObj1.getCellAt(0, 1).getTextStyle().setWidth(lable1 + lable5);
                tableObj1.getCellAt(0, 2).getTextStyle().setWidth(lable2);
                tableObj1.getCellAt(0, 1).getTextStyle().setBorderType(1);
                tableObj1.getCellAt(0, 1).getTextStyle().setBorderSide(2);

                RangeEditor.updateRanges(tableObj1, new long[]{tableObj1.getStartOffset(), tableObj1.getEndOffset()});
                applyCellBorders(tableObj1, false, editor);
                CellRef c1_0Ref = editor.getCellRef();
                AttributeSet2 attrs_1_0 = new AttributeSet2();
                AttrStyleManager fModel_1_0 = (AttrStyleManager) doc.getStyleManager();
                fModel_1_0.setStyleIndex(attrs_1_0, 1);
                AttributeSet2 attrs2_1_0 = new AttributeSet2();
                AttrStyleManager fMode2l_1_0 = (AttrStyleManager) doc.getStyleManager();
                fMode2l_1_0.setStyleIndex(attrs2_1_0, 2);
                // The first line of the seal text is seven characters and offset 7 is the newline,
                // so getStartPos()+8 is the first character of the date line, which gets style
                // index 2 while the cell's first position gets 1.
                doc.insertString(tableObj1.getCellAt(0, 1).getStartPos(), "\u53d1\u6587\u673a\u51731\u5370\u7ae0\n20  \u5e74 \u6708 \u65e5", c1_0Ref);
                doc.applyAttributes(tableObj1.getCellAt(0, 1).getStartPos(), 1, attrs_1_0);
                doc.applyAttributes(tableObj1.getCellAt(0, 1).getStartPos() + 8, 1, attrs2_1_0);
                // Black 16 points and the font pair are added to attrs_1_0 only after its style-1
                // run is applied, and the whole table span then gets the combined set.
                fModel_1_0.setColor(attrs_1_0, blackColor);
                fModel_1_0.setFontSize(attrs_1_0, 16.0f);
                fModel_1_0.setFontSizeCs(attrs_1_0, 16.0f);
                fModel_1_0.setAsianFontName(attrs_1_0, "\u65b9\u6b63\u4eff\u5b8b_GBK");
                fModel_1_0.setSymbolFontName(attrs_1_0, "\u65b9\u6b63\u4eff\u5b8b_GBK");
                doc.applyAttributes(tableObj1.getStartOffset(), tableObj1.getEndOffset() - tableObj1.getStartOffset(), attrs_1_0);
                editor.endUpdate();
                editor.setEditName("\u63d2\u5165\u516c\u6587\u5370\u7ae0");
                break;
            case 1051:
                editor.beginUpdate();
                int[] orders2 = new int[]{0, 2, 2, 2, 2};
                // One row of four cells: lable4, two seal cells of lable1 each, and lable2, from
                // inputs 2.79, 5.0, 5.0 and 2.25. Both seal cells get border type 1 and side 2.
                TableSpec spec2 = new TableSpec(1, 4, 0, 330, orders2);
                editor.getActionHandler().applyTableSpec(editor, spec2, false, true);
                ShapeNode tableObj2 = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
                tableObj2.getRowAt(0).getSize().setValue(lable1);

                RangeEditor.updateGroupRange(tableObj2, 0, 0);
                tableObj2.getCellAt(0, 0).getTextStyle().setWidth(lable4);
                tableObj2.getCellAt(0, 1).getTextStyle().setWidth(lable1);
                tableObj2.getCellAt(0, 2).getTextStyle().setWidth(lable1);
                tableObj2.getCellAt(0, 3).getTextStyle().setWidth(lable2);
                tableObj2.getCellAt(0, 1).getTextStyle().setBorderType(1);
                tableObj2.getCellAt(0, 1).getTextStyle().setBorderSide(2);
                tableObj2.getCellAt(0, 2).getTextStyle().setBorderType(1);
                tableObj2.getCellAt(0, 2).getTextStyle().setBorderSide(2);

                RangeEditor.updateRanges(tableObj2, new long[]{tableObj2.getStartOffset(), tableObj2.getEndOffset()});
                applyCellBorders(tableObj2, false, editor);
                CellRef c1_1Ref = editor.getCellRef();
                AttributeSet2 attrs_1_1 = new AttributeSet2();
                AttrStyleManager fModel_1_1 = (AttrStyleManager) doc.getStyleManager();
                fModel_1_1.setStyleIndex(attrs_1_1, 1);
                AttributeSet2 attrs2_1_1 = new AttributeSet2();
                AttrStyleManager fMode2l_1_1 = (AttrStyleManager) doc.getStyleManager();
                fMode2l_1_1.setStyleIndex(attrs2_1_1, 2);
                // The first seal text ends in a newline and the date line goes only under the
                // second seal, again starting at offset 8 of its cell.
                doc.insertString(tableObj2.getCellAt(0, 1).getStartPos(), "\u53d1\u6587\u673a\u51731\u5370\u7ae0\n", c1_1Ref);
                doc.insertString(tableObj2.getCellAt(0, 2).getStartPos(), "\u53d1\u6587\u673a\u51732\u5370\u7ae0\n20  \u5e74 \u6708 \u65e5", c1_1Ref);
                doc.applyAttributes(tableObj2.getCellAt(0, 1).getStartPos(), 1, attrs_1_1);
                doc.applyAttributes(tableObj2.getCellAt(0, 2).getStartPos(), 1, attrs_1_1);
                doc.applyAttributes(tableObj2.getCellAt(0, 2).getStartPos() + 8, 1, attrs2_1_1);
                fModel_1_1.setColor(attrs_1_1, blackColor);
                fModel_1_1.setFontSize(attrs_1_1, 16.0f);
                fModel_1_1.setFontSizeCs(attrs_1_1, 16.0f);
                fModel_1_1.setAsianFontName(attrs_1_1, "\u65b9\u6b63\u4eff\u5b8b_GBK");
                fModel_1_1.setSymbolFontName(attrs_1_1, "\u65b9\u6b63\u4eff\u5b8b_GBK");
                doc.applyAttributes(tableObj2.getStartOffset(), tableObj2.getEndOffset() - tableObj2.getStartOffset(), attrs_1_1);
                editor.endUpdate();
                editor.setEditName("\u63d2\u5165\u516c\u6587\u5370\u7ae0");
                break;
            case 1052:
                editor.beginUpdate();
                int[] orders3 = new int[]{0, 2, 2, 2, 2};
                // Three seal cells in one row with no widths set here, so they keep the widths
                // applyTableSpec gave them; each gets border type 1 and side 2, and the date goes
                // under the third.
                TableSpec spec3 = new TableSpec(1, 3, 0, 330, orders3);
                editor.getActionHandler().applyTableSpec(editor, spec3, false, true);
                ShapeNode tableObj3 = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
                tableObj3.getRowAt(0).getSize().setValue(lable1);

                RangeEditor.updateGroupRange(tableObj3, 0, 0);
                tableObj3.getCellAt(0, 0).getTextStyle().setBorderType(1);
                tableObj3.getCellAt(0, 0).getTextStyle().setBorderSide(2);
                tableObj3.getCellAt(0, 1).getTextStyle().setBorderType(1);
                tableObj3.getCellAt(0, 1).getTextStyle().setBorderSide(2);
                tableObj3.getCellAt(0, 2).getTextStyle().setBorderType(1);
                tableObj3.getCellAt(0, 2).getTextStyle().setBorderSide(2);

                RangeEditor.updateRanges(tableObj3, new long[]{tableObj3.getStartOffset(), tableObj3.getEndOffset()});
                applyCellBorders(tableObj3, false, editor);
                CellRef c1_2Ref = editor.getCellRef();
                AttributeSet2 attrs_1_2 = new AttributeSet2();
                AttrStyleManager fModel_1_2 = (AttrStyleManager) doc.getStyleManager();
                fModel_1_2.setStyleIndex(attrs_1_2, 1);
                AttributeSet2 attrs2_1_2 = new AttributeSet2();
                AttrStyleManager fMode2l_1_2 = (AttrStyleManager) doc.getStyleManager();
                fMode2l_1_2.setStyleIndex(attrs2_1_2, 2);

                doc.insertString(tableObj3.getCellAt(0, 0).getStartPos(), "\u53d1\u6587\u673a\u51731\u5370\u7ae0\n", c1_2Ref);
                doc.insertString(tableObj3.getCellAt(0, 1).getStartPos(), "\u53d1\u6587\u673a\u51732\u5370\u7ae0\n", c1_2Ref);
                doc.insertString(tableObj3.getCellAt(0, 2).getStartPos(), "\u53d1\u6587\u673a\u51733\u5370\u7ae0\n20  \u5e74 \u6708 \u65e5", c1_2Ref);

                doc.applyAttributes(tableObj3.getCellAt(0, 0).getStartPos(), 1, attrs_1_2);
                doc.applyAttributes(tableObj3.getCellAt(0, 1).getStartPos(), 1, attrs_1_2);
                doc.applyAttributes(tableObj3.getCellAt(0, 2).getStartPos(), 1, attrs_1_2);
                doc.applyAttributes(tableObj3.getCellAt(0, 2).getStartPos() + 8, 1, attrs2_1_2);
                fModel_1_2.setColor(attrs_1_2, blackColor);
                fModel_1_2.setFontSize(attrs_1_2, 16.0f);
                fModel_1_2.setFontSizeCs(attrs_1_2, 16.0f);
                fModel_1_2.setAsianFontName(attrs_1_2, "\u65b9\u6b63\u4eff\u5b8b_GBK");
                fModel_1_2.setSymbolFontName(attrs_1_2, "\u65b9\u6b63\u4eff\u5b8b_GBK");
                doc.applyAttributes(tableObj3.getStartOffset(), tableObj3.getEndOffset() - tableObj3.getStartOffset(), attrs_1_2);
                editor.endUpdate();
                editor.setEditName("\u63d2\u5165\u516c\u6587\u5370\u7ae0");
                break;
            case 1053:
                editor.beginUpdate();
                int[] orders4 = new int[]{0, 2, 2, 2, 2};
                // Two rows of four cells, both rows lable1 high; the loop gives each row the
                // widths and seal borders of case 1051, and the four seals fill (0,1), (0,2),
                // (1,1) and (1,2) in that order, with the date under the last.
                TableSpec spec4 = new TableSpec(2, 4, 0, 330, orders4);
                editor.getActionHandler().applyTableSpec(editor, spec4, false, true);
                ShapeNode tableObj4 = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
                tableObj4.getRowAt(0).getSize().setValue(lable1);
                tableObj4.getRowAt(1).getSize().setValue(lable1);

                RangeEditor.updateGroupRange(tableObj4, 0, 0);
                for (int i = 0; i < 2; i++) {
                    tableObj4.getCellAt(i, 0).getTextStyle().setWidth(lable4);
                    tableObj4.getCellAt(i, 1).getTextStyle().setWidth(lable1);
                    tableObj4.getCellAt(i, 2).getTextStyle().setWidth(lable1);
                    tableObj4.getCellAt(i, 3).getTextStyle().setWidth(lable2);
                    tableObj4.getCellAt(i, 1).getTextStyle().setBorderType(1);
                    tableObj4.getCellAt(i, 1).getTextStyle().setBorderSide(2);
                    tableObj4.getCellAt(i, 2).getTextStyle().setBorderType(1);
                    tableObj4.getCellAt(i, 2).getTextStyle().setBorderSide(2);
                }
                RangeEditor.updateRanges(tableObj4, new long[]{tableObj4.getStartOffset(), tableObj4.getEndOffset()});
                applyCellBorders(tableObj4, false, editor);
                CellRef c2_1Ref = editor.getCellRef();
                AttributeSet2 attrs_2_1 = new AttributeSet2();
                AttrStyleManager fModel_2_1 = (AttrStyleManager) doc.getStyleManager();
                fModel_2_1.setStyleIndex(attrs_2_1, 1);
                AttributeSet2 attrs2_2_1 = new AttributeSet2();
                AttrStyleManager fMode2l_2_1 = (AttrStyleManager) doc.getStyleManager();
                fMode2l_2_1.setStyleIndex(attrs2_2_1, 2);
                doc.insertString(tableObj4.getCellAt(0, 1).getStartPos(), "\u53d1\u6587\u673a\u51731\u5370\u7ae0\n", c2_1Ref);
                doc.insertString(tableObj4.getCellAt(0, 2).getStartPos(), "\u53d1\u6587\u673a\u51732\u5370\u7ae0\n", c2_1Ref);
                doc.insertString(tableObj4.getCellAt(1, 1).getStartPos(), "\u53d1\u6587\u673a\u51733\u5370\u7ae0\n", c2_1Ref);
                doc.insertString(tableObj4.getCellAt(1, 2).getStartPos(), "\u53d1\u6587\u673a\u51734\u5370\u7ae0\n20  \u5e74 \u6708 \u65e5", c2_1Ref);
                doc.applyAttributes(tableObj4.getCellAt(0, 1).getStartPos(), 1, attrs_2_1);
                doc.applyAttributes(tableObj4.getCellAt(0, 2).getStartPos(), 1, attrs_2_1);
                doc.applyAttributes(tableObj4.getCellAt(1, 1).getStartPos(), 1, attrs_2_1);
                doc.applyAttributes(tableObj4.getCellAt(1, 2).getStartPos(), 1, attrs_2_1);
                doc.applyAttributes(tableObj4.getCellAt(1, 2).getStartPos() + 8, 1, attrs2_2_1);
                fModel_2_1.setColor(attrs_2_1, blackColor);
                fModel_2_1.setFontSize(attrs_2_1, 16.0f);
                fModel_2_1.setFontSizeCs(attrs_2_1, 16.0f);
                fModel_2_1.setAsianFontName(attrs_2_1, "\u65b9\u6b63\u4eff\u5b8b_GBK");
                fModel_2_1.setSymbolFontName(attrs_2_1, "\u65b9\u6b63\u4eff\u5b8b_GBK");
                doc.applyAttributes(tableObj4.getStartOffset(), tableObj4.getEndOffset() - tableObj4.getStartOffset(), attrs_2_1);
                editor.endUpdate();
                editor.setEditName("\u63d2\u5165\u516c\u6587\u5370\u7ae0");
                break;
            case 1054:
                editor.beginUpdate();
                int[] orders5 = new int[]{0, 2, 2, 2, 2};
                TableSpec spec5 = new TableSpec(2, 1, 0, 330, orders5);
                editor.getActionHandler().applyTableSpec(editor, spec5, false, true);
                ShapeNode tableObj5 = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());
                tableObj5.getRowAt(0).getSize().setValue(lable1);
                tableObj5.getRowAt(1).getSize().setValue(lable1);

                RangeEditor.updateGroupRange(tableObj5, 0, 0);
                for (int i = 0; i < 2; i++) {
                    // Each row of the single-column table is split with a last argument of 3 - i,
                    // so 3 for row 0 and 2 for row 1, matching the three and two seal cells used
                    // below.
                    AutoSumHelper.applyRangeOperation(editor, new long[]{tableObj5.getCellAt(i, 0).getStartPos(), tableObj5.getCellAt(i, 0).getEndPos()}, false, 1, 3 - i);
                }

                // Row 0's three cells of lable1 and row 1's two cells of lable1 * 3 / 2 both add
                // up to three times lable1; with lable1 at 100 that is 100+100+100 and 150+150.
                tableObj5.getCellAt(0, 0).getTextStyle().setWidth(lable1);
                tableObj5.getCellAt(0, 1).getTextStyle().setWidth(lable1);
                tableObj5.getCellAt(0, 2).getTextStyle().setWidth(lable1);
                tableObj5.getCellAt(1, 0).getTextStyle().setWidth(lable1 * 3 / 2);
                tableObj5.getCellAt(1, 1).getTextStyle().setWidth(lable1 * 3 / 2);

                for (int i = 0; i < 3; i++) {
                    tableObj5.getCellAt(0, i).getTextStyle().setBorderType(1);
                    tableObj5.getCellAt(0, i).getTextStyle().setBorderSide(2);
                }
                for (int i = 0; i < 2; i++) {
                    tableObj5.getCellAt(1, i).getTextStyle().setBorderType(1);
                    tableObj5.getCellAt(1, i).getTextStyle().setBorderSide(2);
                }
                RangeEditor.updateRanges(tableObj5, new long[]{tableObj5.getStartOffset(), tableObj5.getEndOffset()});
                applyCellBorders(tableObj5, false, editor);
                CellRef c2_2Ref = editor.getCellRef();
                AttributeSet2 attrs_2_2 = new AttributeSet2();
                AttrStyleManager fModel_2_2 = (AttrStyleManager) doc.getStyleManager();
                fModel_2_2.setStyleIndex(attrs_2_2, 1);
                AttributeSet2 attrs2_2_2 = new AttributeSet2();
                AttrStyleManager fMode2l_2_2 = (AttrStyleManager) doc.getStyleManager();
                fModel_2_2.setStyleIndex(attrs2_2_2, 2);
                // Five seals fill row 0 left to right and then row 1, and only the last, (1,1),
                // carries the date line starting at offset 8.
                doc.insertString(tableObj5.getCellAt(0, 0).getStartPos(), "\u53d1\u6587\u673a\u51731\u5370\u7ae0\n", c2_2Ref);
                doc.insertString(tableObj5.getCellAt(0, 1).getStartPos(), "\u53d1\u6587\u673a\u51732\u5370\u7ae0\n", c2_2Ref);
                doc.insertString(tableObj5.getCellAt(0, 2).getStartPos(), "\u53d1\u6587\u673a\u51733\u5370\u7ae0\n", c2_2Ref);
                doc.insertString(tableObj5.getCellAt(1, 0).getStartPos(), "\u53d1\u6587\u673a\u51734\u5370\u7ae0\n", c2_2Ref);
                doc.insertString(tableObj5.getCellAt(1, 1).getStartPos(), "\u53d1\u6587\u673a\u51735\u5370\u7ae0\n20  \u5e74 \u6708 \u65e5", c2_2Ref);
                doc.applyAttributes(tableObj5.getCellAt(0, 0).getStartPos(), 1, attrs_2_2);
                doc.applyAttributes(tableObj5.getCellAt(0, 1).getStartPos(), 1, attrs_2_2);
                doc.applyAttributes(tableObj5.getCellAt(0, 2).getStartPos(), 1, attrs_2_2);
                doc.applyAttributes(tableObj5.getCellAt(1, 0).getStartPos(), 1, attrs_2_2);
                doc.applyAttributes(tableObj5.getCellAt(1, 1).getStartPos(), 1, attrs_2_2);
                doc.applyAttributes(tableObj5.getCellAt(1, 1).getStartPos() + 8, 1, attrs2_2_2);
                fModel_2_2.setColor(attrs_2_2, blackColor);
                fModel_2_2.setFontSize(attrs_2_2, 16.0f);
                fModel_2_2.setFontSizeCs(attrs_2_2, 16.0f);
                fModel_2_2.setAsianFontName(attrs_2_2, "\u65b9\u6b63\u4eff\u5b8b_GBK");
                fModel_2_2.setSymbolFontName(attrs_2_2, "\u65b9\u6b63\u4eff\u5b8b_GBK");
                doc.applyAttributes(tableObj5.getStartOffset(), tableObj5.getEndOffset() - tableObj5.getStartOffset(), attrs_2_2);
                editor.endUpdate();
                editor.setEditName("\u63d2\u5165\u516c\u6587\u5370\u7ae0");
                break;

        }
    }

    // Signer rows (one per signer) followed by a date row

    public static void insertSignatureRows(int id, TextEditor editor, AppContext2 appContext2) {
        DocumentModel doc = editor.getDocument();
        // maxHeigh is converted from 15.6 and passed as the spec's fourth argument, and the three
        // column widths come from 10.39, 2.9 and 2.31, which add up to the same 15.6.
        float maxHeigh = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 15.6));
        float toFill1 = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 10.39));
        float toFill2 = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 2.9));
        float toFill3 = DlgUtility.toFloatValue(DlgUtility.toPoints(appContext2, (float) 2.31));
        // situ is the number of signer rows, 1 to 5 for ids 1056 to 1060; any other id leaves it
        // 0, which gives a one-row table holding only the date row.
        int situ = 0;
        switch (id) {
            case 1056:
                situ = 1;
                break;
            case 1057:
                situ = 2;
                break;
            case 1058:
                situ = 3;
                break;
            case 1059:
                situ = 4;
                break;
            case 1060:
                situ = 5;
                break;
        }
        editor.beginUpdate();
        int[] orders = new int[]{0, 2, 2, 2, 2};
        // situ + 1 rows of one column: rows 0 to situ - 1 are signer rows and row situ is the date
        // row.
        TableSpec spec = new TableSpec(situ + 1, 1, 0, maxHeigh, orders);
        editor.getActionHandler().applyTableSpec(editor, spec, false, true);
        ShapeNode tableObj = (ShapeNode) TableHelper.findTableContaining(doc, editor.getSelectionStart());

        // Each signer row is split with a last argument of 3, matching the three cells (i,0),
        // (i,1) and (i,2) sized below; the date row is not passed to applyRangeOperation.
        for (int i = 0; i < situ; i++) {
            AutoSumHelper.applyRangeOperation(editor, new long[]{tableObj.getCellAt(i, 0).getStartPos(), tableObj.getCellAt(i, 0).getEndPos()}, false, 1, 3);
        }
        // Each signer row gets the widths toFill1, toFill2 and toFill3; inside the same loop the
        // date row's first cell is given border type 0 and side 1 and its second cell type 1 and
        // side 0.
        for (int i = 0; i < situ; i++) {
            tableObj.getCellAt(i, 0).getTextStyle().setWidth(toFill1);
            tableObj.getCellAt(i, 1).getTextStyle().setWidth(toFill2);
            tableObj.getCellAt(i, 2).getTextStyle().setWidth(toFill3);
            tableObj.getCellAt(situ, 0).getTextStyle().setBorderType(0);
            tableObj.getCellAt(situ, 0).getTextStyle().setBorderSide(1);
            tableObj.getCellAt(situ, 1).getTextStyle().setBorderType(1);
            tableObj.getCellAt(situ, 1).getTextStyle().setBorderSide(0);
        }
        // These two calls also run when situ is 0 and the loop body never executes, so the date
        // row's first cell gets border type 0 and side 1 for every id.
        tableObj.getCellAt(situ, 0).getTextStyle().setBorderType(0);
        tableObj.getCellAt(situ, 0).getTextStyle().setBorderSide(1);

        RangeEditor.updateRanges(tableObj, new long[]{tableObj.getStartOffset(), tableObj.getEndOffset()});
        applyCellBorders(tableObj, false, editor);

        // c1_0Ref is reused for every insert; attrs_1_0 holds style index 0 for the first cell of
        // each row, and attrs_1_1 style index 1 for the second cell of each signer row.
        CellRef c1_0Ref = editor.getCellRef();
        AttributeSet2 attrs_1_0 = new AttributeSet2();
        AttrStyleManager fModel_1_0 = (AttrStyleManager) doc.getStyleManager();
        fModel_1_0.setStyleIndex(attrs_1_0, 0);

        AttributeSet2 attrs_1_1 = new AttributeSet2();
        AttrStyleManager fModel_1_1 = (AttrStyleManager) doc.getStyleManager();
        fModel_1_1.setStyleIndex(attrs_1_1, 1);

        // Rows are filled top to bottom and each cell's start is read right before its insert, so
        // text added in earlier rows is already counted. The first cell's text begins with a run
        // of spaces and the second cell gets a three-character text.
        for (int i = 0; i < situ; i++) {
            doc.insertString(tableObj.getCellAt(i, 0).getStartPos(), "                      \u7b7e\u53d1\u4eba\u804c\u52a1  ", c1_0Ref);
            doc.insertString(tableObj.getCellAt(i, 1).getStartPos(), "\u7b7e\u540d\u7ae0", c1_0Ref);
            doc.applyAttributes(tableObj.getCellAt(i, 0).getStartPos(), 1, attrs_1_0);
            doc.applyAttributes(tableObj.getCellAt(i, 1).getStartPos(), 1, attrs_1_1);
        }
        // The date row text also begins with spaces and is written into (situ,0) after all signer
        // rows, with style index 0 on its first position.
        doc.insertString(tableObj.getCellAt(situ, 0).getStartPos(), "                                20   \u5e74  \u6708  \u65e5", c1_0Ref);
        doc.applyAttributes(tableObj.getCellAt(situ, 0).getStartPos(), 1, attrs_1_0);

        // Black 16 points and the font pair are added to attrs_1_0 last and applied over the whole
        // table span, so every row gets the same color, size and font.
        fModel_1_0.setColor(attrs_1_0, blackColor);
        fModel_1_0.setFontSize(attrs_1_0, 16.0f);
        fModel_1_0.setFontSizeCs(attrs_1_0, 16.0f);
        fModel_1_0.setAsianFontName(attrs_1_0, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        fModel_1_0.setSymbolFontName(attrs_1_0, "\u65b9\u6b63\u4eff\u5b8b_GBK");
        doc.applyAttributes(tableObj.getStartOffset(), tableObj.getEndOffset() - tableObj.getStartOffset(), attrs_1_0);

        editor.endUpdate();
        editor.setEditName("\u63d2\u5165\u516c\u6587\u5370\u7ae0");
    }

    // Resets the table style; with border set, a red line is drawn, otherwise the border is cleared.
    public static void applyCellBorders(ShapeNode tableObj, Boolean border, TextEditor editor) {

        // Every caller passes a table it has just inserted; the style is changed by cloning what
        // getFillColor returns as a CellStyle, editing the clone and handing it to applyStyle
        // after beginStyleChange(true).
        ObjectStyle objS = tableObj.getObjectStyle();
        CellStyle cS = (CellStyle) objS.getFillColor().clone();

        objS.beginStyleChange(true);
        // resetRange covers the table from its start offset for end minus start positions; the
        // last argument is Integer.MIN_VALUE.
        editor.getDocument().resetRange(tableObj.getStartOffset(), tableObj.getEndOffset() - tableObj.getStartOffset(), -2147483648);
        // border is a Boolean and is unboxed here, so a null argument would throw a
        // NullPointerException; the callers in this class pass the literals true or false.
        if (border) {
            // With border the clone gets border type 0, red with the same RGB as redColor and
            // width 2.25, the same color and width applyFieldBorders uses for its rules.
            cS.borderType = 0;
            cS.borderColor = new Color(255, 0, 0);
            cS.borderWidth = (float) 2.25;
        } else {
            cS.borderType = -2;
        }
        // These five fields are set to -2 in both branches; only the border fields depend on
        // border.
        cS.fontStyle = -2;
        cS.sizeAttr = -2;
        cS.alignAttr = -2;
        cS.hiddenAttr = -2;
        cS.shadowAttr = -2;

        objS.applyStyle(cS);

    }

    // Resets the table style and draws red rules: type 1 on row 5, type 2 on row 0; types 3 and 4 keep more of the style.
    public static void applyFieldBorders(ShapeNode tableObj, int type, TextEditor editor) {
        // sheetIndex and the sheet model are read from the table before any change; the rule cells
        // are obtained from that sheet model with copyCellStyle, edited, and written back through
        // RangeEditor.applyCellStyle by sheet index, row and column.
        DocumentModel doc = editor.getDocument();
        int sheetIndex = tableObj.getSheetIndex();
        SheetModel2 sheetModel = TableHelper.getSheetAt(doc, sheetIndex);

        ObjectStyle objS = tableObj.getObjectStyle();
        CellStyle cS = (CellStyle) objS.getFillColor().clone();

        objS.beginStyleChange(true);
        // The reset over the whole table span runs before the rule cells are styled, so the red
        // rules are written after it.
        editor.getDocument().resetRange(tableObj.getStartOffset(), tableObj.getEndOffset() - tableObj.getStartOffset(), -2147483648);
        // Type 1 addresses row 5, columns 0 and 1, and every caller passing 1 builds a table with
        // six rows; type 2 addresses row 0, columns 0 to 3, and its only caller builds four
        // columns.
        if (type == 1) {
            CellStyle2 tmpC1 = TableHelper.copyCellStyle(sheetModel, 5, 0);
            CellStyle2 tmpC2 = TableHelper.copyCellStyle(sheetModel, 5, 1);
            // Line style 0 here and 8 for type 2 are the only differences between the two rule
            // types besides the cells they touch; both use redColor, width 2.25 and visible true.
            tmpC1.lineStyle = 0;
            tmpC1.lineColor = redColor;
            tmpC1.visible = true;
            tmpC1.lineWidth = (float) 2.25;
            tmpC2.lineStyle = 0;
            tmpC2.lineColor = redColor;
            tmpC2.visible = true;
            tmpC2.lineWidth = (float) 2.25;
            RangeEditor.applyCellStyle(editor.getDocument(), sheetIndex, 5, 0, tmpC1);
            RangeEditor.applyCellStyle(editor.getDocument(), sheetIndex, 5, 1, tmpC2);
        } else if (type == 2) {
            CellStyle2 tmpC1 = TableHelper.copyCellStyle(sheetModel, 0, 0);
            CellStyle2 tmpC2 = TableHelper.copyCellStyle(sheetModel, 0, 1);
            CellStyle2 tmpC3 = TableHelper.copyCellStyle(sheetModel, 0, 2);
            CellStyle2 tmpC4 = TableHelper.copyCellStyle(sheetModel, 0, 3);
            tmpC1.lineStyle = 8;
            tmpC1.lineColor = redColor;
            tmpC1.visible = true;
            tmpC1.lineWidth = (float) 2.25;
            tmpC2.lineStyle = 8;
            tmpC2.lineColor = redColor;
            tmpC2.visible = true;
            tmpC2.lineWidth = (float) 2.25;
            tmpC3.lineStyle = 8;
            tmpC3.lineColor = redColor;
            tmpC3.visible = true;
            tmpC3.lineWidth = (float) 2.25;
            tmpC4.lineStyle = 8;
            tmpC4.lineColor = redColor;
            tmpC4.visible = true;
            tmpC4.lineWidth = (float) 2.25;
            RangeEditor.applyCellStyle(editor.getDocument(), sheetIndex, 0, 0, tmpC1);
            RangeEditor.applyCellStyle(editor.getDocument(), sheetIndex, 0, 1, tmpC2);
            RangeEditor.applyCellStyle(editor.getDocument(), sheetIndex, 0, 2, tmpC3);
            RangeEditor.applyCellStyle(editor.getDocument(), sheetIndex, 0, 3, tmpC4);
        }

        // Types 3 and 4 leave fontStyle and borderType untouched, and type 4 also leaves
        // hiddenAttr; types 0, 1 and 2, and any other value, set all six fields to -2, including
        // borderType.
        if (type == 3 || type == 4) {
            cS.sizeAttr = -2;
            cS.alignAttr = -2;
            if (type == 3) {
                cS.hiddenAttr = -2;
            }
            cS.shadowAttr = -2;
        } else {
            cS.fontStyle = -2;
            cS.sizeAttr = -2;
            cS.alignAttr = -2;
            cS.borderType = -2;
            cS.hiddenAttr = -2;
            cS.shadowAttr = -2;
        }
        // applyStyle receives the edited clone last, after any rule cells have been written
        // through applyCellStyle.
        objS.applyStyle(cS);
    }
}
