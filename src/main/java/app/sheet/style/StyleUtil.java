/*
 * Keeps sheet cell styles as indexes into a per-sheet style table and builds table edits on top of
 * them: applying a gallery table style to a table shape, merging a cell range, splitting cells
 * into rows and columns, inserting rows and columns, deleting columns and evening out column
 * widths. Structural edits read the layout cells of a ShapeNode, change the sheet through
 * setCellStyle and RangeEditor, and replace layout children between beginBatch and an endBatch in
 * a finally block. While the document records, an undo command is fired before each change, and
 * ActionCommand markers 0 and 1 bracket the work around one TextEvent.
 */
package app.sheet.style;

import app.layout.TableLayout;
import app.jalsalio.JalsaLioData;
import style.gallery.StyleGallery;
import app.sheet.tablestyle.StyleResult;
import app.sheet.tablestyle.StyleSpec;
import app.undo.actions.ChangeAction;
import app.undo.actions.SetValueAction;
import app.undo.actions.ShapeAttributeAction;
import app.sheet.edit4.CellRun;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.TableSegment;
import app.commands.ActionCommand;
import app.commands.CellCommand;
import app.commands.CellMoveAction;
import app.commands.CellRefAction;
import app.commands.ChartStyle;
import app.commands.PropertyChangeAction;
import app.commands.RefreshCommand;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import common.paint.FillData;
import doc.AlignParams;
import app.layout.page.ContainerNode;
import app.layout.page.LineStyle;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.doc.table.api.CharacterRun;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import game.commonkit.AttrStyleApplier;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.ShortPairBuffer;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.CellEditor2;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.MessageBox;
import graphics.units.Defaults;
import app.command2.FieldValueCommand;
import slide.model.PresentationModel;
import app.slide.view.SlideEditorPanel;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.style2.SprmUtil;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.ArrayUtils2;
import app.doc.layout.DocumentHelper2;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.list.format.BorderUndo;
import app.list.format.CellFormatter;
import app.list.format.ListNumbering;
import app.style2.CellLookup;
import app.style2.ViewRefresher;
import app.style2.WpDocument;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Static helpers only: callers pass the document, sheet or table on each call and nothing is kept
 * between calls. Undo is tied to DocumentModel.isRecording, and the lower helpers test it at their
 * own steps, so calling one of them directly still records those steps.
 */
public class StyleUtil {
   /**
    * Resolves the sheet by its index and delegates; the undo record then uses sheet.getIndex() of
    * the resolved sheet.
    */
   public static void setCellStyle(DocumentModel doc, int sheetIndex, int row, int col, CellStyle cellStyle) {
      SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
      setCellStyleInSheet(doc, sheet, row, col, cellStyle);
   }

   /**
    * A cell stores only an index into the sheet's style table. countStyle yields the index under
    * which the given style is held, that index is written to the cell, and while recording a
    * ChangeAction keeps the old and new index so the change can be reversed. The last argument is
    * 10000 here, 10001 for a column and 10002 for the sheet-wide active index in the setters
    * below.
    */
   public static void setCellStyleInSheet(DocumentModel doc, SheetModel2 sheet, int row, int col, CellStyle cellStyle) {
      // Read before setCellEntry; reading it afterwards would record the new index as the old one,
      // and undo would restore nothing.
      int oindex = sheet.resolveIndex(row, col);
      StyleRecordAdapter styleTable = getStyleTable(sheet);
      int windex = styleTable.countStyle(cellStyle);
      sheet.setCellEntry(row, col, windex);
      if (doc.isRecording()) {
         doc.fireCommand(new ChangeAction(doc, sheet.getIndex(), row, col, Integer.valueOf(oindex), Integer.valueOf(windex), 10000));
      }
   }

   /**
    * Can return null; the copy helpers below test for that before cloning.
    */
   public static CellStyle getStyleAt(SheetModel2 sheet, int index) {
      StyleRecordAdapter styleTable = getStyleTable(sheet);
      return styleTable.getStyle(index);
   }

   public static CellStyle getCellStyleAt(SheetModel2 sheet, int row, int col) {
      StyleRecordAdapter styleTable = getStyleTable(sheet);
      return styleTable.getStyle(sheet.resolveIndex(row, col));
   }

   /**
    * Both casts are unchecked. A sheet whose editor is not a CellEditor2, or whose alternate
    * formatter is not a StyleRecordAdapter, throws ClassCastException here and in each getter and
    * setter that goes through this method.
    */
   public static StyleRecordAdapter getStyleTable(SheetModel2 sheet) {
      CellEditor2 cellEditor = (CellEditor2) sheet.getSheet();
      return (StyleRecordAdapter) cellEditor.getAlternateFormatter();
   }

   public static CellStyle getCellStyleForSheet(DocumentModel doc, int sheetIndex, int row, int col) {
      SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
      return getCellStyleAt(sheet, row, col);
   }

   /**
    * Returns a clone, so the caller can change fields without touching the entry reached through
    * the style table. When the cell has no style, a fresh CellStyle owned by the document owner is
    * returned instead, so callers get an object in either case.
    */
   public static CellStyle getCellStyleCopy(DocumentModel doc, int sheetIndex, int row, int col) {
      SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
      CellStyle style = getCellStyleAt(sheet, row, col);
      return style != null ? (CellStyle) style.clone() : new CellStyle(doc.getOwner());
   }

   /**
    * Same as getCellStyleCopy but for an already resolved sheet; the fallback style for an empty
    * cell is owned by the sheet rather than the document owner.
    */
   public static CellStyle getCellStyleCopyInSheet(SheetModel2 sheet, int row, int col) {
      CellStyle style = getCellStyleAt(sheet, row, col);
      return style != null ? (CellStyle) style.clone() : new CellStyle(sheet);
   }

   /**
    * Column counterpart of setCellStyleInSheet: the old index comes from getColumnValue, and the
    * ChangeAction gets the column in the row slot, -1 in the column slot and code 10001.
    */
   public static void setColumnStyle(DocumentModel doc, int sheetIndex, int col, CellStyle cellStyle) {
      SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
      int oindex = sheet.getColumnValue(col);
      StyleRecordAdapter styleTable = getStyleTable(sheet);
      int windex = styleTable.countStyle(cellStyle);
      sheet.setColumnStyleIndex(col, windex);
      if (doc.isRecording()) {
         doc.fireCommand(new ChangeAction(doc, sheet.getIndex(), col, -1, Integer.valueOf(oindex), Integer.valueOf(windex), 10001));
      }
   }

   /**
    * Reads and writes the sheet's active index, the same value that setSheetDefaultStyle changes,
    * and records it with -1 in both position slots and code 10002; no row number is taken.
    */
   public static void setRowStyle(DocumentModel doc, int sheetIndex, CellStyle cellStyle) {
      SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
      int oindex = sheet.getActiveIndex();
      StyleRecordAdapter styleTable = getStyleTable(sheet);
      int windex = styleTable.countStyle(cellStyle);
      sheet.setActiveIndex(windex);
      if (doc.isRecording()) {
         doc.fireCommand(new ChangeAction(doc, sheet.getIndex(), -1, -1, Integer.valueOf(oindex), Integer.valueOf(windex), 10002));
      }
   }

   /**
    * Same steps as setRowStyle, for a sheet that the caller has already resolved.
    */
   public static void setSheetDefaultStyle(DocumentModel doc, SheetModel2 sheet, CellStyle cellStyle) {
      StyleRecordAdapter table = getStyleTable(sheet);
      int oindex = sheet.getActiveIndex();
      int windex = table.countStyle(cellStyle);
      sheet.setActiveIndex(windex);
      if (doc.isRecording()) {
         doc.fireCommand(new ChangeAction(doc, sheet.getIndex(), -1, -1, Integer.valueOf(oindex), Integer.valueOf(windex), 10002));
      }
   }

   /**
    * A column stores a style index just as a cell does; the style table decides what that stored
    * value maps to, possibly null.
    */
   public static CellStyle getColumnStyle(DocumentModel doc, int sheetIndex, int col) {
      SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
      int index = sheet.getColumnValue(col);
      return getStyleAt(sheet, index);
   }

   /**
    * Unlike getCellStyleCopy, the column, row and sheet copy helpers return null when no style is
    * found, so callers must test the result.
    */
   public static CellStyle getColumnStyleCopy(DocumentModel doc, int sheetIndex, int col) {
      CellStyle copy = getColumnStyle(doc, sheetIndex, col);
      return copy != null ? (CellStyle) copy.clone() : null;
   }

   public static CellStyle getRowStyle(DocumentModel doc, int sheetIndex) {
      SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
      return getStyleAt(sheet, sheet.getActiveIndex());
   }

   public static CellStyle getSheetDefaultStyle(SheetModel2 sheet) {
      return getStyleAt(sheet, sheet.getActiveIndex());
   }

   public static CellStyle getRowStyleCopy(DocumentModel doc, int sheetIndex) {
      CellStyle copy = getRowStyle(doc, sheetIndex);
      return copy != null ? (CellStyle) copy.clone() : null;
   }

   public static CellStyle getSheetDefaultStyleCopy(SheetModel2 sheet) {
      CellStyle copy = getSheetDefaultStyle(sheet);
      return copy != null ? (CellStyle) copy.clone() : null;
   }

   /**
    * Uses the attribute library that AttrStyleApplier finds for the shape.
    */
   public static void applyShapeStyle(ISolidObject shape, ShapeNode shapeProp, int[] arrayStyle, boolean fillInherit) {
      applyShapeStyleWithLib(shape, shapeProp, arrayStyle, fillInherit, AttrStyleApplier.getLibrary(shape));
   }

   /**
    * arrayStyle[0] picks the gallery style; arrayStyle[1] to [6] are option switches that
    * buildBorderStyle treats as on when equal to 2. When the gallery has a spec, the shape's own
    * fill, shadow and reflection are updated first, then each remaining cell of the table gets its
    * fill, text index and borders for its place in the table. Whether or not a spec was found, the
    * array is stored on the object style and the table range is refreshed.
    */
   public static void applyShapeStyleWithLib(ISolidObject shape, ShapeNode shapeProp, int[] arrayStyle, boolean fillInherit, AlignParams library) {
      AttrTable libraryShape = library.getAttrTable();
      StyleSpec styleSpec = (StyleSpec) StyleGallery.getStyle(library, arrayStyle[0]);
      DocumentModel doc = shapeProp.getDocument();
      ObjectStyle style = shapeProp.getObjectStyle();
      if (styleSpec != null) {
         applyShapeAttributes(shape, style, fillInherit, libraryShape, styleSpec, doc);
         CellRange tableRange = shapeProp.getRange();
         // Table bounds in the order top, left, bottom, right, which buildBorderStyle unpacks as
         // nt, nl, nb, nr. The end column is lowered by one, so a cell counts as last-column when
         // its own end column equals the range's end column minus one.
         int[] range = new int[]{tableRange.getStartRow(), tableRange.getStartColumn(), tableRange.getEndRow(), tableRange.getEndColumn() - 1};

         for (int i = 0; i < shapeProp.getRowCount(); i++) {
            ContainerNode row = shapeProp.getRowAt(i);
            int cellCount = row.getEntryCount();

            for (int j = 0; j < cellCount; j++) {
               PageLayout cell = row.getChild(j);
               // Entries that report isLast or isFull get no styling of their own; isFull entries
               // are the ones this class elsewhere resolves to their parent cell, and the visible
               // branch below handles the positions a merged cell covers.
               if (!cell.isLast() && !cell.isFull()) {
                  // With fillInherit the cell's sheet borders and fill and a fixed set of run
                  // attributes are stripped first, so the style's values replace them instead of
                  // being merged with them.
                  if (fillInherit) {
                     updateCellTexts((SheetModel2) shapeProp.getSheetModel(), libraryShape, doc, cell);
                  }

                  // Each cell is classified by its own range against the table bounds, so a merged
                  // cell is first-row when its start row is the table's top row and last-row when
                  // its end row is the table's bottom row.
                  StyleResult result = buildBorderStyle(cell.getRange(), arrayStyle, range, styleSpec, libraryShape);
                  // A one-attribute array under -662 carries the result's fill index with bit
                  // 0x40000 set; fill index 5 gives 0x40005. With no fill, -1 OR 0x40000 stays -1.
                  // The array is applied over the cell's whole text span.
                  short[] attr = DoorsUtil.setValue(null, -662, 0x40000 | result.getFillIndex(), false);
                  AttributeSet2 attrset = new AttributeSet2(attr);
                  doc.applyAttributes(cell.getStartOffset(), cell.getEndOffset() - cell.getStartOffset(), attrset);
                  // Only a CellFormat text style takes the text index and borders from the result;
                  // other text styles keep just the span attribute applied above.
                  if (cell.getTextStyle() instanceof CellFormat) {
                     ((CellFormat) cell.getTextStyle()).applyAttributes(libraryShape, result);
                  }

                  // For a visible cell, every position of its range except the top-left one gets a
                  // clone of its own sheet style with borders and the hasFlag and flagValue pair
                  // copied from the top-left style, so all positions of a merge carry the same
                  // borders. The top-left style is read once before the loop; a null style there
                  // or at a covered position throws NullPointerException.
                  if (cell.isVisible()) {
                     SheetModel2 sheet = (SheetModel2) shapeProp.getSheetModel();
                     CellRange cr = cell.getTextStyle().getRange();
                     CellStyle mergeCellStyle = getCellStyleAt(sheet, cr.getStartRow(), cr.getStartColumn());

                     for (int r = cr.getStartRow(); r <= cr.getEndRow(); r++) {
                        for (int c = cr.getStartColumn(); c <= cr.getEndColumn(); c++) {
                           if (r != cr.getStartRow() || c != cr.getStartColumn()) {
                              CellStyle temp = (CellStyle) getCellStyleAt(sheet, r, c).clone();
                              temp.clearBorders();
                              temp.copyBorders(mergeCellStyle);
                              temp.hasFlag = mergeCellStyle.hasFlag;
                              temp.flagValue = mergeCellStyle.flagValue;
                              setCellStyleInSheet(doc, sheet, r, c, temp);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Runs even when the gallery had no spec, so the option array is kept on the table either
      // way.
      style.setTableStyle(arrayStyle);
      ((WpDocument) doc).setTableChanged(true);
      ViewRefresher.refreshRange(doc, shapeProp, shapeProp.getStartOffset(), shapeProp.getEndOffset() - shapeProp.getStartOffset());
      // The structure refresh and the RefreshCommand happen only while recording; otherwise the
      // range refresh above is the only view update.
      if (doc.isRecording()) {
         RangeEditor.refreshStructure(shapeProp);
         doc.fireCommand(new RefreshCommand(shapeProp));
      }
   }

   /**
    * Fill, shadow and reflection follow one pattern. The shape's current array is read from the
    * library; if the spec has an entry, an array whose attribute 195 holds the index of the spec's
    * attributes re-added under 268435531 is built and either replaces the current array or is
    * merged into it. Without a spec entry, attribute 195 is removed and fillInherit clears the
    * array. The result is added back and its index set on both the shape and the object style.
    */
   private static void applyShapeAttributes(ISolidObject shape, ObjectStyle style, boolean fillInherit, AttrTable libraryShape, StyleSpec styleSpec, DocumentModel doc) {
      // The three old indexes are captured before any of them changes, so undo can restore all
      // three together.
      if (doc.isRecording()) {
         doc.fireCommand(new ShapeAttributeAction(shape, new int[]{shape.getFillAttLib(), shape.getShadowAttLib(), shape.getReflectAttLib()}));
      }

      short[] attr = null;
      short[] fill = libraryShape.getAttrs(268435479, shape.getFillAttLib());
      if (styleSpec.getFillIndex() != -1) {
         short[] styleFill = DoorsUtil.setValue(attr, 195, libraryShape.addAttrs(libraryShape.getAttrs(268435479, styleSpec.getFillIndex()), 268435531), false);
         // fillInherit discards the shape's own fill; when the shape has none the style array is
         // used as is; otherwise the shape's array is passed to mergeAttrs together with the style
         // array instead of being replaced.
         if (fillInherit) {
            fill = styleFill;
         } else if (fill == null) {
            fill = styleFill;
         } else {
            fill = DoorsUtil.mergeAttrs(fill, styleFill, false);
         }
      } else {
         // Without a spec entry only attribute 195, which the branch above sets to a library index
         // of the spec's attributes, is removed; the rest of the shape's fill stays unless
         // fillInherit is set.
         if (fill != null && DoorsUtil.isValid(DoorsUtil.getValue(fill, 195))) {
            fill = DoorsUtil.removeAttr(fill, 195);
         }

         if (fillInherit) {
            fill = null;
         }
      }

      // Attribute -104 is removed whenever present, after either branch, and only from the fill,
      // not from shadow or reflection.
      if (DoorsUtil.isValid(DoorsUtil.getValue(fill, -104))) {
         fill = DoorsUtil.removeAttr(fill, -104);
      }

      // addAttrs returns the library index of the final array; the same index goes to the shape
      // and to the object style so both report the same fill.
      int fillIndex = libraryShape.addAttrs(fill, 268435479);
      shape.setFillAttLib(fillIndex);
      style.setFillAttLib(fillIndex);
      short[] shadowAttr = null;
      short[] shadow = libraryShape.getAttrs(268435481, shape.getShadowAttLib());
      if (styleSpec.getShadowIndex() != -1) {
         short[] styleShadow = DoorsUtil.setValue(shadowAttr, 195, libraryShape.addAttrs(libraryShape.getAttrs(268435481, styleSpec.getShadowIndex()), 268435531), false);
         if (fillInherit) {
            shadow = styleShadow;
         } else if (shadow == null) {
            shadow = styleShadow;
         } else {
            shadow = DoorsUtil.mergeAttrs(shadow, styleShadow, false);
         }
      } else {
         if (shadow != null && DoorsUtil.isValid(DoorsUtil.getValue(shadow, 195))) {
            shadow = DoorsUtil.removeAttr(shadow, 195);
         }

         if (fillInherit) {
            shadow = null;
         }
      }

      int shadowIndex = libraryShape.addAttrs(shadow, 268435481);
      shape.setShadowAttLib(shadowIndex);
      style.setShadowAttLib(shadowIndex);
      short[] reflectAttr = null;
      short[] reflect = libraryShape.getAttrs(268435528, shape.getReflectAttLib());
      // Same steps as fill and shadow, except that the shape's reflection index is also set inside
      // this branch from the style array alone; the index computed after the branch is set again
      // below and is the one that remains.
      if (styleSpec.getReflectIndex() != -1) {
         short[] styleReflect = DoorsUtil.setValue(reflectAttr, 195, libraryShape.addAttrs(libraryShape.getAttrs(268435528, styleSpec.getReflectIndex()), 268435531), false);
         shape.setReflectAttLib(libraryShape.addAttrs(styleReflect, 268435528));
         if (fillInherit) {
            reflect = styleReflect;
         } else if (reflect == null) {
            reflect = styleReflect;
         } else {
            reflect = DoorsUtil.mergeAttrs(reflect, styleReflect, false);
         }
      } else {
         if (reflect != null && DoorsUtil.isValid(DoorsUtil.getValue(reflect, 195))) {
            reflect = DoorsUtil.removeAttr(reflect, 195);
         }

         if (fillInherit) {
            reflect = null;
         }
      }

      int reflectIndex = libraryShape.addAttrs(reflect, 268435528);
      shape.setReflectAttLib(reflectIndex);
      style.setReflectAttLib(reflectIndex);
   }

   /**
    * Works out one cell's text index, fill and four border values from the spec. Parts are
    * consulted in a fixed order: 12 for the whole table, 8 or 9 for column bands, 10 or 11 for row
    * bands, 7 and 6 for last and first column, 5 and 4 for last and first row, then 3, 2, 1 and 0
    * for the corners. A later part overwrites the text index and any border slot it sets, and its
    * fill is combined with earlier fills.
    */
   public static StyleResult buildBorderStyle(CellRange sr, int[] arrayStyle, int[] range, StyleSpec styleSpec, AttrTable libraryShape) {
      int startRow = sr.getStartRow();
      int endRow = sr.getEndRow();
      int startCol = sr.getStartColumn();
      int endCol = sr.getEndColumn();
      int nt = range[0];
      int nl = range[1];
      int nb = range[2];
      int nr = range[3];
      // A null arrayStyle turns every option on. Otherwise slots 1 to 6 are first row, last row,
      // banded rows, first column, last column and banded columns, each on only when equal to 2.
      boolean firstRow = arrayStyle == null ? true : arrayStyle[1] == 2;
      boolean lastRow = arrayStyle == null ? true : arrayStyle[2] == 2;
      boolean bandedRows = arrayStyle == null ? true : arrayStyle[3] == 2;
      boolean firstColumn = arrayStyle == null ? true : arrayStyle[4] == 2;
      boolean lastColumn = arrayStyle == null ? true : arrayStyle[5] == 2;
      boolean bandedColumns = arrayStyle == null ? true : arrayStyle[6] == 2;
      boolean oddColumn = false;
      boolean evenColumn = false;
      boolean oddRow = false;
      boolean evenRow = false;
      // Offsets of the cell from the table's top-left corner, used only for band parity.
      int rt = startRow - nt;
      int rl = startCol - nl;
      // the band parity is counted from the first body column or row
      if (firstColumn) {
         // With the first-column option on, the count starts after column 0: rl 1, 3 and 5 are odd
         // bands and 2 and 4 even. With it off, rl 0, 2 and 4 are odd. A cell at rl 3 is therefore
         // odd with the option on and even with it off.
         if (rl % 2 == 1) {
            oddColumn = true;
         } else {
            evenColumn = true;
         }
      } else if (rl % 2 == 0) {
         oddColumn = true;
      } else {
         evenColumn = true;
      }

      // Row parity works the same way with rt and the first-row option.
      if (firstRow) {
         if (rt % 2 == 1) {
            oddRow = true;
         } else {
            evenRow = true;
         }
      } else if (rt % 2 == 0) {
         oddRow = true;
      } else {
         evenRow = true;
      }

      // The edge tests compare the cell's range with the table bounds; nr was lowered by one in
      // the caller, so isColLast holds for a cell ending at the range's end column minus one.
      boolean isRowFirst = startRow == nt;
      boolean isColFirst = startCol == nl;
      boolean isRowLast = endRow == nb;
      boolean isColLast = endCol == nr;
      StyleResult styleResult = new StyleResult();
      // The whole-table part reaches every cell before any band or edge part.
      applyAllBorders(styleSpec, libraryShape, isRowFirst, isColFirst, isRowLast, isColLast, styleResult, 12);
      // Column bands are skipped for a cell in an enabled first or last column part; with those
      // options off, edge columns get band styling too.
      if (bandedColumns && (!lastColumn || !isColLast) && (!firstColumn || !isColFirst)) {
         applyBottomEdgeBorders(styleSpec, libraryShape, oddColumn, evenColumn, isRowFirst, isRowLast, styleResult);
      }

      // Row bands follow the same rule with the first-row and last-row options.
      if (bandedRows && (!lastRow || !isRowLast) && (!firstRow || !isRowFirst)) {
         applyTopEdgeBorders(styleSpec, libraryShape, oddRow, evenRow, isColFirst, isColLast, styleResult);
      }

      // Edge parts come after the bands, so for a cell in an enabled edge part they overwrite the
      // text index and border slots that the whole-table part set.
      if (lastColumn && isColLast) {
         applyHorizontalBorders(styleSpec, libraryShape, isRowFirst, isRowLast, styleResult, 7);
      }

      if (firstColumn && isColFirst) {
         applyHorizontalBorders(styleSpec, libraryShape, isRowFirst, isRowLast, styleResult, 6);
      }

      if (lastRow && isRowLast) {
         applyVerticalBorders(styleSpec, libraryShape, isColFirst, isColLast, styleResult, 5);
      }

      if (firstRow && isRowFirst) {
         applyVerticalBorders(styleSpec, libraryShape, isColFirst, isColLast, styleResult, 4);
      }

      // Corner parts need both options and both edges. A single cell spanning the whole table with
      // all options on gets parts 3, 2, 1 and 0 in turn, part 0 being applied last.
      if (lastRow && lastColumn && isRowLast && isColLast) {
         applyCornerBorders(styleSpec, libraryShape, styleResult, 3);
      }

      if (firstRow && lastColumn && isRowFirst && isColLast) {
         applyCornerBorders(styleSpec, libraryShape, styleResult, 2);
      }

      if (lastRow && firstColumn && isRowLast && isColFirst) {
         applyCornerBorders(styleSpec, libraryShape, styleResult, 1);
      }

      if (firstRow && firstColumn && isRowFirst && isColFirst) {
         applyCornerBorders(styleSpec, libraryShape, styleResult, 0);
      }

      return styleResult;
   }

   /**
    * A corner part sets all four slots from its four edge attributes when they are valid, with no
    * position test. Slots 2 and 3 pair with the first-row and last-row edges and slots 0 and 1
    * with the first-column and last-column edges, as the position tests in applyAllBorders show.
    */
   public static void applyCornerBorders(StyleSpec styleSpec, AttrTable libraryShape, StyleResult styleResult, int tbl) {
      if (styleSpec.getTextIndex(tbl) != -1) {
         styleResult.setTextIndex(styleSpec.getTextIndex(tbl));
      }

      if (styleSpec.getCellFillIndex(tbl) != -1) {
         applyBorderFill(styleSpec, libraryShape, styleResult, tbl);
      }

      // A border array missing from the library is skipped, leaving the slots from earlier parts
      // in place.
      if (styleSpec.getBorderIndex(tbl) != -1) {
         short[] border = libraryShape.getAttrs(268435478, styleSpec.getBorderIndex(tbl));
         if (border != null) {
            int value = DoorsUtil.getValue(border, 52);
            if (DoorsUtil.isValid(value)) {
               styleResult.setBorder(2, value);
            }

            value = DoorsUtil.getValue(border, 53);
            if (DoorsUtil.isValid(value)) {
               styleResult.setBorder(0, value);
            }

            value = DoorsUtil.getValue(border, 55);
            if (DoorsUtil.isValid(value)) {
               styleResult.setBorder(3, value);
            }

            value = DoorsUtil.getValue(border, 54);
            if (DoorsUtil.isValid(value)) {
               styleResult.setBorder(1, value);
            }
         }
      }
   }

   /**
    * Used for the first-row and last-row parts. Attributes 52 and 55 go to slots 2 and 3 wherever
    * valid; attribute 212 goes to slots 0 and 1 except at the table's outer columns, where 53 and
    * 54 are used instead. A cell in the middle of the first row gets 212 in slots 0 and 1 and 52
    * and 55 in slots 2 and 3.
    */
   public static void applyVerticalBorders(StyleSpec styleSpec, AttrTable libraryShape, boolean isColFirst, boolean isColLast, StyleResult styleResult, int tbl) {
      if (styleSpec.getTextIndex(tbl) != -1) {
         styleResult.setTextIndex(styleSpec.getTextIndex(tbl));
      }

      if (styleSpec.getCellFillIndex(tbl) != -1) {
         applyBorderFill(styleSpec, libraryShape, styleResult, tbl);
      }

      if (styleSpec.getBorderIndex(tbl) != -1) {
         short[] border = libraryShape.getAttrs(268435478, styleSpec.getBorderIndex(tbl));
         if (border != null) {
            int value = DoorsUtil.getValue(border, 212);
            if (DoorsUtil.isValid(value)) {
               if (!isColFirst) {
                  styleResult.setBorder(0, value);
               }

               if (!isColLast) {
                  styleResult.setBorder(1, value);
               }
            }

            value = DoorsUtil.getValue(border, 52);
            if (DoorsUtil.isValid(value)) {
               styleResult.setBorder(2, value);
            }

            value = DoorsUtil.getValue(border, 53);
            if (isColFirst && DoorsUtil.isValid(value)) {
               styleResult.setBorder(0, value);
            }

            value = DoorsUtil.getValue(border, 55);
            if (DoorsUtil.isValid(value)) {
               styleResult.setBorder(3, value);
            }

            value = DoorsUtil.getValue(border, 54);
            if (isColLast && DoorsUtil.isValid(value)) {
               styleResult.setBorder(1, value);
            }
         }
      }
   }

   /**
    * Mirror of applyVerticalBorders for the first-column and last-column parts: 53 and 54 always
    * go to slots 0 and 1, and 211 goes to slots 2 and 3 except on the table's first or last row,
    * where 52 and 55 take over.
    */
   public static void applyHorizontalBorders(StyleSpec styleSpec, AttrTable libraryShape, boolean isRowFirst, boolean isRowLast, StyleResult styleResult, int tbl) {
      if (styleSpec.getTextIndex(tbl) != -1) {
         styleResult.setTextIndex(styleSpec.getTextIndex(tbl));
      }

      if (styleSpec.getCellFillIndex(tbl) != -1) {
         applyBorderFill(styleSpec, libraryShape, styleResult, tbl);
      }

      if (styleSpec.getBorderIndex(tbl) != -1) {
         short[] border = libraryShape.getAttrs(268435478, styleSpec.getBorderIndex(tbl));
         if (border != null) {
            int value = DoorsUtil.getValue(border, 211);
            if (DoorsUtil.isValid(value)) {
               if (!isRowFirst) {
                  styleResult.setBorder(2, value);
               }

               if (!isRowLast) {
                  styleResult.setBorder(3, value);
               }
            }

            value = DoorsUtil.getValue(border, 52);
            if (isRowFirst && DoorsUtil.isValid(value)) {
               styleResult.setBorder(2, value);
            }

            value = DoorsUtil.getValue(border, 53);
            if (DoorsUtil.isValid(value)) {
               styleResult.setBorder(0, value);
            }

            value = DoorsUtil.getValue(border, 55);
            if (isRowLast && DoorsUtil.isValid(value)) {
               styleResult.setBorder(3, value);
            }

            value = DoorsUtil.getValue(border, 54);
            if (DoorsUtil.isValid(value)) {
               styleResult.setBorder(1, value);
            }
         }
      }
   }

   /**
    * Part 12: attribute 211 fills slots 2 and 3 and 212 fills slots 0 and 1, then the outer-edge
    * attributes replace them only on sides lying on the table's edge. A top-left cell ends with 52
    * in slot 2, 53 in slot 0, 211 in slot 3 and 212 in slot 1.
    */
   public static void applyAllBorders(StyleSpec styleSpec, AttrTable libraryShape, boolean isRowFirst, boolean isColFirst, boolean isRowLast, boolean isColLast, StyleResult styleResult, int tbl) {
      if (styleSpec.getTextIndex(tbl) != -1) {
         styleResult.setTextIndex(styleSpec.getTextIndex(tbl));
      }

      if (styleSpec.getCellFillIndex(tbl) != -1) {
         applyBorderFill(styleSpec, libraryShape, styleResult, tbl);
      }

      if (styleSpec.getBorderIndex(tbl) != -1) {
         short[] border = libraryShape.getAttrs(268435478, styleSpec.getBorderIndex(tbl));
         if (border != null) {
            int value = DoorsUtil.getValue(border, 211);
            if (DoorsUtil.isValid(value)) {
               styleResult.setBorder(2, value);
               styleResult.setBorder(3, value);
            }

            value = DoorsUtil.getValue(border, 212);
            styleResult.setBorder(0, value);
            styleResult.setBorder(1, value);
            value = DoorsUtil.getValue(border, 52);
            if (isRowFirst && DoorsUtil.isValid(value)) {
               styleResult.setBorder(2, value);
            }

            value = DoorsUtil.getValue(border, 53);
            if (isColFirst && DoorsUtil.isValid(value)) {
               styleResult.setBorder(0, value);
            }

            value = DoorsUtil.getValue(border, 55);
            if (isRowLast && DoorsUtil.isValid(value)) {
               styleResult.setBorder(3, value);
            }

            value = DoorsUtil.getValue(border, 54);
            if (isColLast && DoorsUtil.isValid(value)) {
               styleResult.setBorder(1, value);
            }
         }
      }
   }

   /**
    * Combines fills from several parts into one library entry. The first part with a fill just
    * stores its index. A later part clones both arrays, merges them with SprmUtil.merge, the
    * earlier fill passed first, and adds the result as a new entry; which side wins on a shared
    * attribute is up to that merge. When both arrays are missing the index becomes -1, dropping
    * the earlier fill.
    */
   private static void applyBorderFill(StyleSpec styleSpec, AttrTable libraryShape, StyleResult styleResult, int index) {
      if (styleSpec.getCellFillIndex(index) != -1) {
         if (styleResult.getFillIndex() == -1) {
            styleResult.setFillIndex(styleSpec.getCellFillIndex(index));
         } else {
            short[] fill = libraryShape.getAttrs(268435469, styleSpec.getCellFillIndex(index));
            short[] copy = null;
            short[] current = null;
            if (fill != null) {
               copy = (short[]) fill.clone();
            }

            short[] existing = libraryShape.getAttrs(268435469, styleResult.getFillIndex());
            if (existing != null) {
               current = (short[]) existing.clone();
            }

            if (current != null) {
               copy = SprmUtil.merge(current, copy);
            }

            int nindex = -1;
            if (copy != null) {
               nindex = libraryShape.addAttrs(copy, 268435469);
            }

            styleResult.setFillIndex(nindex);
         }
      }
   }

   /**
    * Used for the row-band parts, 10 for odd and 11 for even; buildBorderStyle always sets exactly
    * one of the two flags. Borders follow applyVerticalBorders: 52 and 55 everywhere, 212 only
    * away from the outer columns, 53 and 54 only at them.
    */
   public static void applyTopEdgeBorders(StyleSpec styleSpec, AttrTable libraryShape, boolean oddRow, boolean evenRow, boolean isColFirst, boolean isColLast, StyleResult styleResult) {
      int tbl = -1;
      if (oddRow) {
         tbl = 10;
      }

      if (evenRow) {
         tbl = 11;
      }

      if (styleSpec.getTextIndex(tbl) != -1) {
         styleResult.setTextIndex(styleSpec.getTextIndex(tbl));
      }

      if (styleSpec.getCellFillIndex(tbl) != -1) {
         applyBorderFill(styleSpec, libraryShape, styleResult, tbl);
      }

      if (styleSpec.getBorderIndex(tbl) != -1) {
         short[] border = libraryShape.getAttrs(268435478, styleSpec.getBorderIndex(tbl));
         if (border != null) {
            int value = DoorsUtil.getValue(border, 212);
            if (DoorsUtil.isValid(value)) {
               if (!isColFirst) {
                  styleResult.setBorder(0, value);
               }

               if (!isColLast) {
                  styleResult.setBorder(1, value);
               }
            }

            value = DoorsUtil.getValue(border, 52);
            if (DoorsUtil.isValid(value)) {
               styleResult.setBorder(2, value);
            }

            value = DoorsUtil.getValue(border, 53);
            if (isColFirst && DoorsUtil.isValid(value)) {
               styleResult.setBorder(0, value);
            }

            value = DoorsUtil.getValue(border, 55);
            if (DoorsUtil.isValid(value)) {
               styleResult.setBorder(3, value);
            }

            value = DoorsUtil.getValue(border, 54);
            if (isColLast && DoorsUtil.isValid(value)) {
               styleResult.setBorder(1, value);
            }
         }
      }
   }

   /**
    * Used for the column-band parts, 8 for odd and 9 for even; buildBorderStyle always sets
    * exactly one of the two flags. Borders follow applyHorizontalBorders: 53 and 54 everywhere,
    * 211 only away from the table's first and last rows, 52 and 55 only on them.
    */
   public static void applyBottomEdgeBorders(StyleSpec styleSpec, AttrTable libraryShape, boolean oddColumn, boolean evenColumn, boolean isRowFirst, boolean isRowLast, StyleResult styleResult) {
      int tbl = -1;
      if (oddColumn) {
         tbl = 8;
      }

      if (evenColumn) {
         tbl = 9;
      }

      if (styleSpec.getTextIndex(tbl) != -1) {
         styleResult.setTextIndex(styleSpec.getTextIndex(tbl));
      }

      if (styleSpec.getCellFillIndex(tbl) != -1) {
         applyBorderFill(styleSpec, libraryShape, styleResult, tbl);
      }

      if (styleSpec.getBorderIndex(tbl) != -1) {
         short[] border = libraryShape.getAttrs(268435478, styleSpec.getBorderIndex(tbl));
         if (border != null) {
            int value = DoorsUtil.getValue(border, 211);
            if (DoorsUtil.isValid(value)) {
               if (!isRowFirst) {
                  styleResult.setBorder(2, value);
               }

               if (!isRowLast) {
                  styleResult.setBorder(3, value);
               }
            }

            value = DoorsUtil.getValue(border, 52);
            if (isRowFirst && DoorsUtil.isValid(value)) {
               styleResult.setBorder(2, value);
            }

            value = DoorsUtil.getValue(border, 53);
            if (DoorsUtil.isValid(value)) {
               styleResult.setBorder(0, value);
            }

            value = DoorsUtil.getValue(border, 55);
            if (isRowLast && DoorsUtil.isValid(value)) {
               styleResult.setBorder(3, value);
            }

            value = DoorsUtil.getValue(border, 54);
            if (DoorsUtil.isValid(value)) {
               styleResult.setBorder(1, value);
            }
         }
      }
   }

   /**
    * Sets the presentation's default table style to the run property's style id. Nothing happens
    * unless the active view is a SlideEditorPanel that has a document. The SetValueAction is built
    * from the current default before it is overwritten, so the compound edit holds both values,
    * and the edit is then announced under a fixed name.
    */
   public static void setDefaultValue(AppContext2 appcontext, CharacterRun characterRunProperty) {
      CallbackHandler handler = appcontext.getActiveView();
      PresentationModel doc = null;
      CompoundEdit compoundEdit = new CompoundEdit();
      if (handler != null && handler instanceof SlideEditorPanel) {
         SlideEditorPanel editor = (SlideEditorPanel) handler;
         doc = editor.getDocument();
      }

      if (doc == null) {
         return;
      }

      doc.beginEdit(compoundEdit);
      int value = characterRunProperty.getStyleId();
      compoundEdit.addEdit(new SetValueAction(doc, doc.getDefaultTableStyle(), value));
      doc.setDefaultTableStyle(value);
      doc.fireUndoableEditUpdate(compoundEdit, "\u8bbe\u7f6e\u9ed8\u8ba4\u503c");
   }

   /**
    * Applies the chosen gallery style to the selected free table in a slide. Editability is
    * checked and the shape bound to its sheet editor before anything changes; beginEdit and
    * endEdit enclose the whole change so it forms one named edit, and updateView refreshes
    * afterwards.
    */
   public static void applyTableStyle(AppContext2 appcontext, CharacterRun characterRunProperty, boolean fillInherit) {
      CallbackHandler handler = appcontext.getActiveView();
      PresentationModel doc = null;
      if (handler != null && handler instanceof SlideEditorPanel) {
         SlideEditorPanel editor = (SlideEditorPanel) handler;
         doc = editor.getDocument();
      }

      if (doc == null) {
         return;
      }

      ISolidObject shape = TableHelper.getSelectedFreeTableFromEvent(appcontext);
      ShapeNode shapeProp = TableHelper.getTableOfObject(shape);
      TextEditor textEditor = TableHelper.getSheetFromObject(shape);
      textEditor.getActionHandler().checkEditable(textEditor, 1023);
      TableHelper.bindObjectToSheet(shape, textEditor);
      textEditor.beginEdit();
      // The table's current option array is cloned and only slot 0 replaced by the new style id,
      // so the other switches carry over; the stored array changes only when applyShapeStyle calls
      // setTableStyle.
      int[] attr = (int[]) shapeProp.getObjectStyle().getBorderStyleRaw().clone();
      attr[0] = characterRunProperty.getStyleId();
      applyShapeStyle(shape, shapeProp, attr, fillInherit);
      // Runs after the style is applied and before endEdit, so it belongs to the same named edit.
      RangeEditor.removeShape(shape, shapeProp.getDocument(), true, true);
      textEditor.endEdit("\u8868\u683c\u6837\u5f0f");
      textEditor.getActionHandler().updateView(textEditor, 15);
   }

   /**
    * Prepares a cell for a freshly applied style. Its sheet style loses borders and fill through
    * setCellStyleInSheet; then every text run in the cell has a fixed list of attributes removed
    * and is moved to a new library entry under 268435470, with a FieldValueCommand fired before
    * each run changes.
    */
   public static void updateCellTexts(SheetModel2 sheet, AttrTable libraryShape, DocumentModel doc, PageLayout cell) {
      if (cell.getTextStyle() instanceof CellFormat) {
         CellFormat format = (CellFormat) cell.getTextStyle();
         CellStyle modifiedStyle = format.copyCellAttr();
         modifiedStyle.clearBorders();
         modifiedStyle.setFillIndex(-1);
         setCellStyleInSheet(doc, sheet, format.getRow(), format.getCol(), modifiedStyle);
      }

      // The next offset is taken before the null test, so the continue still advances; a run
      // without raw attributes is left unchanged.
      long lutoffset = cell.getStartOffset();
      while (lutoffset < cell.getEndOffset()) {
         TextRun run = doc.getLeafElement(lutoffset);
         lutoffset = doc.getNextRunOffset(lutoffset);
         if (run.getRawAttributes(doc) == null) {
            continue;
         }

         // Works on a clone, so the run's current array stays as it is until setPosition installs
         // the new entry. Each of the fourteen ids is removed only when present.
         short[] attrs = (short[]) run.getRawAttributes(doc).clone();
         if (SprmUtil.contains(attrs, -306)) {
            attrs = SprmUtil.remove(attrs, -306);
         }

         if (SprmUtil.contains(attrs, -305)) {
            attrs = SprmUtil.remove(attrs, -305);
         }

         if (SprmUtil.contains(attrs, -518)) {
            attrs = SprmUtil.remove(attrs, -518);
         }

         if (SprmUtil.contains(attrs, -303)) {
            attrs = SprmUtil.remove(attrs, -303);
         }

         if (SprmUtil.contains(attrs, -7)) {
            attrs = SprmUtil.remove(attrs, -7);
         }

         if (SprmUtil.contains(attrs, 193)) {
            attrs = SprmUtil.remove(attrs, 193);
         }

         if (SprmUtil.contains(attrs, -519)) {
            attrs = SprmUtil.remove(attrs, -519);
         }

         if (SprmUtil.contains(attrs, -611)) {
            attrs = SprmUtil.remove(attrs, -611);
         }

         if (SprmUtil.contains(attrs, 196)) {
            attrs = SprmUtil.remove(attrs, 196);
         }

         if (SprmUtil.contains(attrs, 106)) {
            attrs = SprmUtil.remove(attrs, 106);
         }

         if (SprmUtil.contains(attrs, 108)) {
            attrs = SprmUtil.remove(attrs, 108);
         }

         if (SprmUtil.contains(attrs, 107)) {
            attrs = SprmUtil.remove(attrs, 107);
         }

         if (SprmUtil.contains(attrs, -58)) {
            attrs = SprmUtil.remove(attrs, -58);
         }

         if (SprmUtil.contains(attrs, -299)) {
            attrs = SprmUtil.remove(attrs, -299);
         }

         // Every run with attributes gets a new entry, even when none of the ids was present, and
         // the undo command is fired before the run's position changes.
         int attrId = libraryShape.addAttrs(attrs, 268435470);
         if (doc.isRecording()) {
            doc.fireCommand(new FieldValueCommand(doc, run, 0));
         }

         run.setPosition(attrId, doc);
      }
   }

   /**
    * Builds a style with alignment 0, wrapping on, shrink off, indent 0, left and right margins
    * from Defaults.DEFAULT_CELL_MARGIN and top and bottom margins 0, and returns its index in the
    * given sheet's style table. Each value has its has-flag set to true, so the style states the
    * value instead of leaving it open.
    */
   public static int createDefaultStyleIndex(DocumentModel doc, int sheet) {
      CellStyle cellStyle = new CellStyle(doc.getAppContext());
      cellStyle.hasHorizontalAlign = true;
      cellStyle.horizontalAlign = 0;
      cellStyle.hasVerticalAlign = true;
      cellStyle.verticalAlign = 0;
      cellStyle.hasWrapText = true;
      cellStyle.wrapText = true;
      cellStyle.hasShrinkToFit = true;
      cellStyle.shrinkToFit = false;
      cellStyle.hasIndent = true;
      cellStyle.indent = 0;
      cellStyle.hasLeftMargin = true;
      // Margins are stored as ints in thousandths: the float passes through roundToThousandth, is
      // multiplied by 1000 and truncated.
      cellStyle.leftMargin = (int) (TableHelper.roundToThousandth(Defaults.DEFAULT_CELL_MARGIN) * 1000.0F);
      cellStyle.hasRightMargin = true;
      cellStyle.rightMargin = (int) (TableHelper.roundToThousandth(Defaults.DEFAULT_CELL_MARGIN) * 1000.0F);
      cellStyle.hasTopMargin = true;
      cellStyle.topMargin = (int) (TableHelper.roundToThousandth(0.0F) * 1000.0F);
      cellStyle.hasBottomMargin = true;
      cellStyle.bottomMargin = (int) (TableHelper.roundToThousandth(0.0F) * 1000.0F);
      StyleRecordAdapter table = getStyleTable(TableHelper.getSheetAt(doc, sheet));
      int index = table.countStyle(cellStyle);
      return index;
   }

   /**
    * Returns a fresh style, not an index, with the same alignment and wrapping as
    * createDefaultStyleIndex, four borders of style 0, width 0.5 and pattern -1 with no colour or
    * image, both diagonals of style -2, and margins of 7.2 on the left and right. Nothing is added
    * to a style table.
    */
   public static CellStyle createDefaultStyle(Object owner) {
      CellStyle cellStyle = new CellStyle(owner);
      cellStyle.hasHorizontalAlign = true;
      cellStyle.horizontalAlign = 0;
      cellStyle.hasVerticalAlign = true;
      cellStyle.verticalAlign = 0;
      cellStyle.hasWrapText = true;
      cellStyle.wrapText = true;
      cellStyle.hasShrinkToFit = true;
      cellStyle.shrinkToFit = false;
      cellStyle.hasBottomBorder = true;
      cellStyle.bottomStyle = 0;
      cellStyle.bottomColor = null;
      cellStyle.bottomWidth = 0.5F;
      cellStyle.bottomPattern = -1;
      cellStyle.bottomImage = null;
      cellStyle.hasLeftBorder = true;
      cellStyle.leftStyle = 0;
      cellStyle.leftColor = null;
      cellStyle.leftWidth = 0.5F;
      cellStyle.leftPattern = -1;
      cellStyle.leftImage = null;
      cellStyle.hasTopBorder = true;
      cellStyle.topStyle = 0;
      cellStyle.topColor = null;
      cellStyle.topWidth = 0.5F;
      cellStyle.topPattern = -1;
      cellStyle.topImage = null;
      cellStyle.hasRightBorder = true;
      cellStyle.rightStyle = 0;
      cellStyle.rightColor = null;
      cellStyle.rightWidth = 0.5F;
      cellStyle.rightPattern = -1;
      cellStyle.rightImage = null;
      cellStyle.hasDiagonalUp = true;
      cellStyle.diagonalUpStyle = -2;
      cellStyle.diagonalUpColor = null;
      cellStyle.diagonalUpWidth = 0.5F;
      cellStyle.diagonalUpPattern = -1;
      cellStyle.diagonalUpImage = null;
      cellStyle.hasDiagonalDown = true;
      cellStyle.diagonalDownStyle = -2;
      cellStyle.diagonalDownColor = null;
      cellStyle.diagonalDownWidth = 0.5F;
      cellStyle.leftMargin = 0;
      cellStyle.diagonalDownPattern = -1;
      cellStyle.diagonalDownImage = null;
      cellStyle.hasIndent = true;
      cellStyle.indent = 0;
      cellStyle.hasLeftMargin = true;
      // If roundToThousandth returns 7.2F, the float product rounds to 7200.0 and the margin
      // stored is 7200.
      cellStyle.leftMargin = (int) (TableHelper.roundToThousandth(7.2F) * 1000.0F);
      cellStyle.hasRightMargin = true;
      cellStyle.rightMargin = (int) (TableHelper.roundToThousandth(7.2F) * 1000.0F);
      cellStyle.hasTopMargin = true;
      cellStyle.topMargin = (int) (TableHelper.roundToThousandth(0.0F) * 1000.0F);
      cellStyle.hasBottomMargin = true;
      cellStyle.bottomMargin = (int) (TableHelper.roundToThousandth(0.0F) * 1000.0F);
      return cellStyle;
   }

   public static CellStyle createDefaultStyleOf(Object owner) {
      return createDefaultStyle(owner);
   }

   /**
    * While recording, a PropertyChangeAction for the column is fired with a freshly built default
    * style rather than with values read from the column; then three column attributes are set
    * through RangeEditor. The action is fired before the sheet is even resolved.
    */
   public static void resetCellFlags(DocumentModel doc, int sheetIndex, int col) {
      if (doc.isRecording()) {
         CellStyle cellStyle = (CellStyle) createDefaultStyle(doc.getAppContext()).clone();
         doc.fireCommand(new PropertyChangeAction(doc, sheetIndex, col, cellStyle, 100002));
      }

      SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
      RangeEditor.setColumnAttribute(sheet, col, 16269, 0);
      RangeEditor.setColumnAttribute(sheet, col, 16261, 1);
      RangeEditor.setColumnAttribute(sheet, col, 16262, 0);
   }

   /**
    * Collects the heights of every row from the selection's first row down to the last row the
    * selection reaches. The bottom comes from the cell at the start of the last range; for a
    * visible cell the row holding its bottom-right position is used, so a merge reaching below the
    * selection is included. A selection starting in row 2 whose last range starts in a visible
    * cell over rows 4 and 5 yields four heights, rows 2 to 5.
    */
   public static float[] getRowHeights(TextEditor te, long[] ranges) {
      ShapeNode table = BorderResolver.findItemForRange(te, ranges);
      int summit = table.getRowAtOffset(ranges[0], te.getDocument()).getIndex();
      PageLayout lastCell = table.getCellAtOffset(ranges[ranges.length - 2], te.getDocument());
      int bottom;
      if (lastCell.isVisible()) {
         bottom = table.getCellAt(lastCell.getRange().getEndRow(), lastCell.getRange().getEndColumn()).getRow().getIndex();
      } else {
         bottom = lastCell.getRow().getIndex();
      }

      int length = bottom - summit + 1;
      float[] heights = new float[length];

      for (int i = 0; i < length; ++i) {
         heights[i] = table.getRowHeight(i + summit);
      }

      return heights;
   }

   /**
    * Writes back heights taken by getRowHeights and then runs clearRangeStyle over the same
    * ranges, returning the cell it produces. Heights are written only when at least two are given;
    * with one, only clearRangeStyle runs. A null table returns null before the ranges are read.
    */
   public static PageLayout setRowHeights(ShapeNode table, DocumentModel doc, long[] ranges, float[] heights) {
      int length = heights.length;
      if (table == null) {
         return null;
      } else {
         int summit = table.getRowAtOffset(ranges[0], doc).getIndex();
         if (length > 1) {
            for (int i = 0; i < length; ++i) {
               if (doc.isRecording()) {
                  int sheet = table.getSheetIndex();
                  float value = RangeEditor.getRowHeight(doc, sheet, summit + i);
                  if (value == heights[i]) {
                     doc.fireCommand(new PropertyChangeAction(doc, sheet, summit + i, Float.valueOf(value), 100000));
                  }
               }

               table.setRowHeightAt(i, heights[i]);
            }
         }

         return clearRangeStyle(table, doc, ranges);
      }
   }

   /**
    * beginBatch runs before the null test, so the endBatch in the finally block always has a
    * matching begin, even on the early return.
    */
   public static PageLayout clearRangeStyle(ShapeNode node, DocumentModel doc, long[] ranges) {
      try {
         doc.beginBatch();
         if (node == null) {
            return null;
         } else {
            int[][] index = RangeEditor.mapRangesToSpans(doc, node, ranges);
            int length = index.length;

            // Clamps each span's first and last entry index so neither points at a row's final
            // entry. With four entries cellCount is 3: an index of 3 becomes 2 and an index of 2
            // stays 2.
            for (int i = 0; i < length; ++i) {
               int cellCount = node.getRowAt(index[i][0]).getEntryCount() - 1;
               index[i][1] = index[i][1] >= cellCount ? cellCount - 1 : index[i][1];
               index[i][2] = index[i][2] >= cellCount ? cellCount - 1 : index[i][2];
            }

            if (doc.isRecording()) {
               doc.fireCommand(new CellRefAction(node));
            }

            // Merging and undo are both on, so this merges the clamped spans into one cell.
            return applyRangeStyle(doc, node, index, true, true);
         }
      } finally {
         doc.endBatch();
      }
   }

   /**
    * Like clearRangeStyle without the clamping, the CellRefAction and the batch; its caller,
    * splitRangeCells, already holds a batch.
    */
   private static PageLayout mergeRangeStyle(DocumentModel doc, ShapeNode table, long[] ranges) {
      return applyRangeStyle(doc, table, RangeEditor.mapRangesToSpans(doc, table, ranges), true, true);
   }

   /**
    * Merges the entries in index into one cell and returns it; each index row is {row, first
    * entry, last entry}. The top-left style is copied, the user may cancel, header flags are
    * extended, sheet ranges cleared, applyMergedRange rebuilds the rows, then nested tables,
    * merges, layout and width are updated. Returns null on cancel and the source cell unchanged
    * for a one-entry selection.
    */
   private static PageLayout applyRangeStyle(DocumentModel doc, ShapeNode table, int[][] index, boolean mergeValues, boolean addUndoAction) {
      PageLayout sourceCell = table.getRowAt(index[0][0]).getChild(index[0][1]);
      CellRange sr = sourceCell.getRange();
      // Copied while the top-left cell still has its own style; applyMergedRange later changes
      // this copy, not the table's entry.
      CellStyle sourceStyle = getCellStyleCopy(doc, table.getSheetIndex(), sr.getStartRow(), sr.getStartColumn());
      // One span covering one entry has nothing to merge; the source cell comes back with no undo
      // record and no change.
      if (index.length == 1 && index[0][1] == index[0][2]) {
         return sourceCell;
      }

      // Only when undo is requested: if flagged cells are in the range, a prompt is shown, and any
      // answer other than 0 cancels before any change, returning null.
      if (addUndoAction && RangeEditor.hasFlaggedCell(table, index) && MessageBox.prompt("w50949") != 0) {
         return null;
      }

      // Tested before the merge; when the range held no content, the merged cell's width is reset
      // to 0 at the end.
      boolean resetWidth = RangeEditor.isRangeBlank(table, index);
      // a merge that starts in a repeated header row extends the header over the merged rows
      if (table.getRowAt(index[0][0]).getLineStyle().isRepeatHeader()) {
         // The flag is set on every row from the one after the first selected row down to the end
         // row of the last selected cell; rows above are not touched.
         int r = index[0][0] + 1;
         int lastRow = table.getRowAt(index[index.length - 1][0]).getChild(index[index.length - 1][1]).getRange().getEndRow();

         for (; r <= lastRow; ++r) {
            table.getRowAt(r).getLineStyle().setRepeatHeader(true);
         }
      }

      RangeEditor.clearCellRanges(doc, table, index);
      PageLayout cellBegin = table.getRowAt(index[0][0]).getChild(index[0][1]);
      PageLayout cellEnd = table.getRowAt(index[index.length - 1][0]).getChild(index[index.length - 1][2]);
      long offsetBegin = cellBegin.getStartOffset();
      long offsetEnd = cellEnd.getEndOffset();
      // Both events span from the first cell's start to the last cell's end as they stand before
      // the merge; eventAfter collects the changes made while the rows are rebuilt, and
      // eventBefore exists only while recording.
      TextEvent eventAfter = RangeEditor.newRangeAt(doc, offsetBegin, offsetEnd - offsetBegin, 1);
      TextEvent eventBefore = null;
      if (doc.isRecording()) {
         eventBefore = RangeEditor.newRangeAt(doc, offsetBegin, offsetEnd - offsetBegin, 2);
         doc.fireCommand(new ActionCommand(table, eventBefore, 9, 0));
      }

      // The ActionCommand with marker 0 is fired before the rebuild and the one with marker 1
      // after it, around the commands the rebuild fires.
      PageLayout cell = applyMergedRange(table, doc, index, eventAfter, eventBefore, sourceStyle, mergeValues, addUndoAction);
      if (doc.isRecording()) {
         doc.fireCommand(new ActionCommand(table, eventAfter, 9, 1));
      }

      // A merged cell of type 1 may hold nested tables; each one not yet marked gets the
      // document's default attributes once and is then marked, and the outer table is flagged as
      // moved by text.
      if (cell.getTextStyle().getType() == 1) {
         ArrayList ftTables = ((TableSegment) cell).getItems();
         if (ftTables != null) {
            int size = ftTables.size();

            for (int i = 0; i < size; ++i) {
               ShapeNode ftTable = (ShapeNode) ftTables.get(i);
               ObjectStyle ftStyle = ftTable.getObjectStyle();
               if (!ftStyle.isAttributesApplied()) {
                  ftStyle.setAttributesApplied(true);
                  AttributeSet2 attrSet = new AttributeSet2();
                  doc.getStyleManager().applyDefaultAttributes(attrSet, true);
                  ((FtRangeAttr) ftTable.getAttributeRange()).applyAttributes(attrSet, doc.getAttrContext());
                  table.setMovedByText(true);
               }
            }
         }
      }

      // Merges are rebuilt and rows laid out before the width reset, so setWidth(0) is the last
      // width written for a blank range.
      RangeEditor.rebuildMerges(doc, table);
      TableHelper.layoutTableRows(table);
      if (resetWidth) {
         cell.getTextStyle().setWidth(0.0F);
      }

      RangeEditor.applyCellUpdate(doc, table, eventAfter);
      return cell;
   }

   /**
    * Rebuilds the rows of the merge, which runs from the top-left cell at rs, rsc down to rec and
    * right to rsec. Row by row the text after the first cell is deleted and the selected entries
    * are replaced by one new segment: the top row's covers the whole area and holds the top-left
    * value, the others cover one row each. Then the sheet range is cleared, rows are optionally
    * compacted, and the top-left style and merged borders written.
    */
   private static PageLayout applyMergedRange(ShapeNode table, DocumentModel doc, int[][] index, TextEvent eventAfter, TextEvent eventBefore, CellStyle sourceStyle, boolean mergeValues, boolean addUndoAction) {
      PageLayout sourceCell = table.getCellAtIndex(index[0][0], index[0][1]);
      PageLayout firstRowEnd = table.getRowAt(index[0][0]).getChild(index[0][2]);
      PageLayout lastRowEnd = table.getRowAt(index[index.length - 1][0]).getChild(index[index.length - 1][2]);
      int rs = sourceCell.getRange().getStartRow();
      int rsc = sourceCell.getRange().getStartColumn();
      int rec = lastRowEnd.getRange().getEndRow();
      int rightStart = firstRowEnd.getRange().getEndColumn();
      int leftStart = lastRowEnd.getRange().getEndColumn();
      // The right edge is the further of the first and last rows' end columns; a first row ending
      // at column 3 and a last row ending at column 2 give rsec 3.
      int rsec = rightStart > leftStart ? rightStart : leftStart;
      CellBorders sourceBorders = sourceCell.getTextStyle().getBorders();
      CellBorders cellStyleRightTop = table.getCellAt(rs, rsec).getTextStyle().getBorders();
      CellBorders cellStyleLeftBottom = table.getCellAt(rec, rsc).getTextStyle().getBorders();
      // the merged cell keeps the top, left and diagonal borders of the first cell,
      // the right border of the top right cell and the bottom border of the bottom left cell
      CellBorders cellStyleMerge = new CellBorders();
      cellStyleMerge.topStyle = sourceBorders.topStyle;
      cellStyleMerge.topColor = sourceBorders.topColor;
      cellStyleMerge.topPattern = sourceBorders.topPattern;
      cellStyleMerge.topImage = sourceBorders.topImage;
      cellStyleMerge.topWidth = sourceBorders.topWidth;
      cellStyleMerge.leftStyle = sourceBorders.leftStyle;
      cellStyleMerge.leftColor = sourceBorders.leftColor;
      cellStyleMerge.leftPattern = sourceBorders.leftPattern;
      cellStyleMerge.leftImage = sourceBorders.leftImage;
      cellStyleMerge.leftWidth = sourceBorders.leftWidth;
      cellStyleMerge.diagonalDownStyle = sourceBorders.diagonalDownStyle;
      cellStyleMerge.diagonalDownColor = sourceBorders.diagonalDownColor;
      cellStyleMerge.diagonalDownPattern = sourceBorders.diagonalDownPattern;
      cellStyleMerge.diagonalDownImage = sourceBorders.diagonalDownImage;
      cellStyleMerge.diagonalDownWidth = sourceBorders.diagonalDownWidth;
      cellStyleMerge.diagonalUpStyle = sourceBorders.diagonalUpStyle;
      cellStyleMerge.diagonalUpColor = sourceBorders.diagonalUpColor;
      cellStyleMerge.diagonalUpPattern = sourceBorders.diagonalUpPattern;
      cellStyleMerge.diagonalUpImage = sourceBorders.diagonalUpImage;
      cellStyleMerge.diagonalUpWidth = sourceBorders.diagonalUpWidth;
      cellStyleMerge.rightStyle = cellStyleRightTop.rightStyle;
      cellStyleMerge.rightColor = cellStyleRightTop.rightColor;
      cellStyleMerge.rightPattern = cellStyleRightTop.rightPattern;
      cellStyleMerge.rightImage = cellStyleRightTop.rightImage;
      cellStyleMerge.rightWidth = cellStyleRightTop.rightWidth;
      cellStyleMerge.bottomStyle = cellStyleLeftBottom.bottomStyle;
      cellStyleMerge.bottomColor = cellStyleLeftBottom.bottomColor;
      cellStyleMerge.bottomPattern = cellStyleLeftBottom.bottomPattern;
      cellStyleMerge.bottomImage = cellStyleLeftBottom.bottomImage;
      cellStyleMerge.bottomWidth = cellStyleLeftBottom.bottomWidth;
      // Width of the merge from table.sumHeights over columns rsc to rsec; for a percent-width
      // table it becomes a percentage of the table width, so 150 of 600 becomes 25.
      float mergedWidth = table.sumHeights(rsc, rsec - rsc + 1);
      if (table.getObjectStyle().isPercentWidth()) {
         mergedWidth = 100.0F * mergedWidth / table.getWidth();
      }

      int sNumber = table.getSheetIndex();
      SheetModel2 sheet = TableHelper.getSheetAt(doc, sNumber);
      PageLayout newSourceCell = null;

      for (int r = rs; r <= rec; ++r) {
         PageLayout startCell = table.getCellAt(r, rsc);
         PageLayout endCell = table.getCellAt(r, rsec);
         ContainerNode row = table.getRowAt(r);
         int begin = startCell.getIndex();
         int endIndex = endCell.getIndex();
         // When the last selected entry is the row's final entry, the one before it is used, so
         // the final entry is not replaced.
         int end = endIndex == row.getEntryCount() - 1 ? row.getEntryCount() - 2 : endIndex;
         // In the top row the deletion starts at the end of the top-left cell, so its text is kept
         // and becomes the merged cell's text; in the other rows it starts at the first cell and
         // removes all their text.
         long beginOffset = r == rs ? startCell.getEndOffset() : startCell.getStartOffset();
         long endOffset = endCell.getEndOffset();
         if (endOffset > beginOffset) {
            if (doc.isRecording()) {
               doc.fireCommand(new CellCommand(doc, beginOffset, endOffset - beginOffset, 1));
            }

            doc.deleteRange(beginOffset, endOffset - beginOffset, true);
         }

         PageLayout[] newCells = new PageLayout[1];
         PageLayout newCell;
         // Only the top-row segment spans rs to rec and carries the top-left cell object; lower
         // rows get single-row segments with no value and the merged borders.
         if (r == rs) {
            Object value = TableHelper.getCellObject(sheet, rs, rsc);
            newCell = new TableSegment(row, new CellRange(rs, rsc, rec, rsec), value, begin, true);
            newSourceCell = newCell;
         } else {
            newCell = new TableSegment(row, new CellRange(r, rsc, r, rsec), null, begin, true);
            newCell.getTextStyle().setBorders(cellStyleMerge);
         }

         newCells[0] = newCell;
         int count = end - begin + 1;
         PageLayout[] oldCells = new PageLayout[count];

         for (int colStart = begin; colStart <= end; ++colStart) {
            oldCells[colStart - begin] = row.getChild(colStart);
            // Replaced cells are cleaned only when undo is requested: cells whose text style
            // reports small caps have their style reset, and cells with comments have their format
            // cleared.
            if (addUndoAction && oldCells[colStart - begin] != null) {
               TextStyle style = oldCells[colStart - begin].getTextStyle();
               if (style.isSmallCaps()) {
                  RangeEditor.resetCellStyle(doc, table, oldCells[colStart - begin]);
               }

               if (style.hasComments()) {
                  RangeEditor.clearCellFormat(doc, table, oldCells[colStart - begin]);
               }
            }
         }

         row.replaceChildren(doc, begin, count, newCells, eventAfter, eventBefore);
      }

      // The sheet range of the whole merge is cleared through one ActionList, fired as a single
      // command while recording.
      ActionList actions = RangeEditor.clearRangeWithUndo(doc, sNumber, rs, rsc, rec - rs + 1, rsec - rsc + 1);
      if (doc.isRecording()) {
         doc.fireCommand(actions);
      }

      // With mergeValues, empty lines are compacted and the rows below the top, rs + 1 to rec,
      // collapsed when short.
      if (mergeValues) {
         RangeEditor.compactEmptyLines(doc, table, null, eventBefore, true);
         RangeEditor.collapseShortRows(doc, table, rs + 1, rec, eventAfter, eventBefore);
      }

      // The six border has-flags are turned off before the copy is written to the top-left cell,
      // so its sheet entry names no border; the merged cell's borders are carried by its text
      // style, set just below from cellStyleMerge.
      sourceStyle.hasRightBorder = false;
      sourceStyle.hasTopBorder = false;
      sourceStyle.hasBottomBorder = false;
      sourceStyle.hasLeftBorder = false;
      sourceStyle.hasDiagonalDown = false;
      sourceStyle.hasDiagonalUp = false;
      setCellStyle(doc, table.getSheetIndex(), rs, rsc, sourceStyle);
      newSourceCell.getTextStyle().setWidth(mergedWidth);
      newSourceCell.getTextStyle().setBorders(cellStyleMerge);
      return newSourceCell;
   }

   /**
    * Sets row heights for a row split, then runs splitRangeCells. Heights are written only for a
    * row split into more than one part when subCount is at least the number of selected ranges;
    * with a single range whose first row has height 0 nothing is written. Rows whose height type
    * is 1 keep their height.
    */
   public static long[] adjustRowHeights(DocumentModel doc, long[] ranges, boolean fRow, int subCount, int fCol, float[] heights) {
      if (fRow && subCount > 1 && subCount >= ranges.length / 2) {
         int length = heights.length;
         ShapeNode table = TableHelper.getTableForRanges(doc, ranges);
         if (table == null) {
            return ranges;
         }

         ContainerNode row = table.getRowAtOffset(ranges[0], doc);
         int summit = row.getIndex();
         if (ranges.length != 2 || row.getLineStyle().getHeight() != 0.0F) {
            for (int i = 0; i < length; ++i) {
               if (table.getRowAt(summit + i).getLineStyle().getHeightType() != 1) {
                  table.setRowHeightAt(summit + i, heights[i]);
               }
            }
         }
      }

      return splitRangeCells(doc, ranges, fRow, subCount, fCol);
   }

   /**
    * Splits the selection into subCount rows and fCol columns and returns the new selection
    * ranges. A column split over several cells splits each selected row span in place; otherwise
    * the selection is merged first unless it is a single cell, and the one resulting cell is
    * split. List numbering, when a handler exists, is suspended during the edit and refreshed in
    * the finally block, which also closes the batch on the early returns.
    */
   public static long[] splitRangeCells(DocumentModel doc, long[] ranges, boolean fRow, int subCount, int fCol) {
      // The handler at slot 6 is used only when DocumentHelper2 reports one; with none, every list
      // numbering step is skipped.
      CellFormatter plg = DocumentHelper2.hasComponentAt(6, doc) ? (CellFormatter) doc.getHandler(6) : null;
      ArrayList<Integer> pBorderList = new ArrayList<>();
      ShapeNode table = null;

      try {
         doc.beginBatch();
         long offset = ranges[0];
         table = TableHelper.getTableForRanges(doc, ranges);
         if (table == null) {
            return ranges;
         }

         // List indexes of the whole table are gathered and queued before the edit and again after
         // it, and both sets go into pBorderList for the final refresh.
         if (plg != null) {
            long[] tableRange = new long[]{table.getStartOffset(), table.getEndOffset()};
            ArrayList indexes = ListNumbering.buildRangeIndexes(doc, tableRange[0], tableRange[1], null);
            ListNumbering.queueListUpdate(doc, plg, tableRange, indexes, true, true);
            if (indexes != null) {
               int size = indexes.size();

               for (int i = 0; i < size; ++i) {
                  pBorderList.add((Integer) indexes.get(i));
               }
            }

            plg.suspend();
         }

         if (doc.isRecording()) {
            doc.fireCommand(new CellRefAction(table));
         }

         PageLayout originalCell = table.getCellAtOffset(offset, doc);
         int rowIndex = originalCell.getRow().getIndex();
         int rangeCount = ranges.length / 2;
         int[] col = new int[rangeCount];

         for (int i = 0; i < rangeCount; ++i) {
            col[i] = table.getCellAtOffset(offset, doc).getIndex();
         }

         long length = ranges[ranges.length - 1] - offset;
         // An empty selection still gets an event of length 1.
         long eventLength = length < 1L ? 1L : length;
         TextEvent eventAfter = RangeEditor.newRangeAt(doc, offset, eventLength, 4);
         TextEvent eventBefore = null;
         ArrayList cells = new ArrayList<>();
         boolean isSingleCell = RangeEditor.isSingleCell(doc, table, ranges);
         int[][] index;
         // Column split over several cells: each selected row span is split in place, without
         // merging.
         if (!fRow && !isSingleCell) {
            if (doc.isRecording()) {
               eventBefore = RangeEditor.newRangeAt(doc, offset, eventLength, 4);
               doc.fireCommand(new ActionCommand(table, eventBefore, 9, 0));
            }

            index = RangeEditor.mapRangesToSpans(doc, table, ranges);
            RangeEditor.isFullRowRange(table, index);
            // Only a single span with subCount above 1 is split into rows; several spans go
            // straight to the column split.
            if (index.length == 1 && subCount > 1) {
               ContainerNode row = table.getRowAt(index[0][0]);
               PageLayout cell1 = row.getChild(index[0][1]);
               PageLayout cell2 = row.getChild(index[0][2]);
               CellRange cellRange = cell1.getRange();
               if (cellRange.getRowCount() > 1) {
                  int rs = cellRange.getStartRow();
                  int rsc = cellRange.getStartColumn();
                  int rec = cellRange.getEndRow();
                  int rself = cell2.getRange().getEndColumn();
                  int[][] rowSpans = new int[cellRange.getRowCount()][3];

                  // A selected cell spanning several rows is cut into one part per row, bottom row
                  // first, so each call cuts the last row off the shrinking origin cell; subCount
                  // only decides that a row split happens, not how many parts result.
                  for (int secRow = rec; secRow > rs; --secRow) {
                     splitRowAt(doc, table, table.getCellAt(secRow, rsc), secRow, eventAfter, eventBefore);
                  }

                  // The spans are rebuilt as one {row, first entry, last entry} triple per row of
                  // the former merge.
                  for (int secRow = rs; secRow <= rec; ++secRow) {
                     int first = table.getCellAt(secRow, rsc).getIndex();
                     int last = table.getCellAt(secRow, rself).getIndex();
                     rowSpans[secRow - rs][0] = secRow;
                     rowSpans[secRow - rs][1] = first;
                     rowSpans[secRow - rs][2] = last;
                  }

                  index = rowSpans;
               } else {
                  // A single-row span is turned into subCount rows by splitIntoColumns.
                  index = splitIntoColumns(doc, table, index, subCount, eventAfter, eventBefore);
               }
            }

            RangeEditor.countFilledCells(table, index);
            // Column splits run after any row split, over the updated spans, and append each
            // span's pieces to cells.
            splitCellVertically2(doc, table, index, fCol, eventAfter, eventBefore, cells);
         } else {
            // Merge path, used for row splits and single cells. A multi-cell selection is merged
            // first; a null result means the user cancelled, and the ranges come back unchanged.
            PageLayout selCell;
            if (!isSingleCell) {
               selCell = mergeRangeStyle(doc, table, ranges);
            } else {
               selCell = originalCell;
            }

            if (selCell == null) {
               return ranges;
            }

            // The before-event and its ActionCommand come after the merge here, because
            // applyRangeStyle fires its own pair.
            if (doc.isRecording()) {
               eventBefore = RangeEditor.newRangeAt(doc, offset, eventLength, 4);
               doc.fireCommand(new ActionCommand(table, eventBefore, 9, 0));
            }

            CellRange sr = selCell.getRange();
            // From here index describes only the merged cell: its row, and its entry index twice.
            index = new int[1][3];
            index[0][0] = selCell.getRow().getIndex();
            index[0][1] = selCell.getIndex();
            index[0][2] = selCell.getIndex();
            if (subCount > 1) {
               int h = sr.getRowCount();
               if (h > 1) {
                  int rs = sr.getStartRow();
                  int rsc = sr.getStartColumn();
                  int rec = sr.getEndRow();
                  int rself = sr.getEndColumn();
                  int[][] rowSpans;
                  // a cell spanning a multiple of the requested rows is split into equal row groups
                  if (h % subCount == 0 && h != subCount) {
                     // A cell over rows 0 to 5 split into 3 gives step 2. The loop cuts at row 4
                     // (ll 5) and row 2 (ll 3) and stops at ll 1, leaving groups 0-1, 2-3 and 4-5,
                     // whose first rows 0, 2 and 4 become rowSpans.
                     int step = h / subCount;

                     for (int ll = rec; ll > step + rs; ll -= step) {
                        splitRowAt(doc, table, table.getCellAt(ll - step + 1, rsc), ll - step + 1, eventAfter, eventBefore);
                     }

                     rowSpans = new int[subCount][3];
                     int j = 0;

                     for (int ll = rs; ll <= rec && j < subCount; ll += step, ++j) {
                        int first = table.getCellAt(ll, rsc).getIndex();
                        int last = table.getCellAt(ll, rself).getIndex();
                        rowSpans[j][0] = ll;
                        rowSpans[j][1] = first;
                        rowSpans[j][2] = last;
                     }
                  } else {
                     // Otherwise, including h equal to subCount or not a multiple of it, the cell
                     // is cut into h one-row parts; h 5 with subCount 2 gives five rows.
                     for (int secRow = rec; secRow > rs; --secRow) {
                        splitRowAt(doc, table, table.getCellAt(secRow, rsc), secRow, eventAfter, eventBefore);
                     }

                     rowSpans = new int[h][3];

                     for (int secRow = rs; secRow <= rec; ++secRow) {
                        int first = table.getCellAt(secRow, rsc).getIndex();
                        int last = table.getCellAt(secRow, rself).getIndex();
                        rowSpans[secRow - rs][0] = secRow;
                        rowSpans[secRow - rs][1] = first;
                        rowSpans[secRow - rs][2] = last;
                     }
                  }

                  index = rowSpans;
               } else {
                  // A one-row cell goes through splitIntoColumns to become subCount rows.
                  index = splitIntoColumns(doc, table, index, subCount, eventAfter, eventBefore);
               }
            }

            splitCellVertically2(doc, table, index, fCol, eventAfter, eventBefore, cells);
         }

         TableHelper.layoutTableRows(table);
         RangeEditor.rebuildMerges(doc, table);
         if (fRow) {
            PageLayout[][] newCells = new PageLayout[1][fCol];

            for (int i = 0; i < fCol; ++i) {
               newCells[0][i] = table.getCellAtIndex(rowIndex, col[0] + i);
            }
         } else {
            int rowCount = ranges.length / 2;
            PageLayout[][] newCells = new PageLayout[rowCount][fCol];

            for (int i = 0; i < rowCount; ++i) {
               for (int j = 0; j < fCol; ++j) {
                  newCells[i][j] = table.getCellAtIndex(rowIndex + i, col[i] + j);
               }
            }
         }

         long[] newRanges;
         // On the per-span path, cells holds one list per span in reverse span order, since
         // splitCellVertically2 walks spans from the last one; span i therefore reads
         // cells.get(size - 1 - i). The lowest and highest entry index in each list give the
         // range, and a covered last entry ends the range at its start offset.
         if (!fRow && !isSingleCell) {
            int count = index.length;
            newRanges = new long[count * 2];

            for (int i = 0; i < count; ++i) {
               ArrayList cellList = (ArrayList) cells.get(cells.size() - 1 - i);
               int firstCol = ((PageLayout) cellList.get(0)).getIndex();
               int lCol = ((PageLayout) cellList.get(0)).getIndex();

               for (int k = 1; k < cellList.size(); ++k) {
                  int c = ((PageLayout) cellList.get(k)).getIndex();
                  firstCol = firstCol > c ? c : firstCol;
                  lCol = lCol > c ? lCol : c;
               }

               newRanges[2 * i] = table.getCellAtIndex(index[i][0], firstCol).getStartOffset();
               PageLayout cell = table.getCellAtIndex(index[i][0], lCol);
               if (cell.isFull()) {
                  newRanges[2 * i + 1] = cell.getStartOffset();
               } else {
                  newRanges[2 * i + 1] = cell.getEndOffset();
               }
            }
         } else {
            // On the merge path, each span's range runs from its first entry to the entry fCol - 1
            // further right, covered entries being replaced by their parent cell.
            int count = index.length;
            newRanges = new long[count * 2];

            for (int i = 0; i < count; ++i) {
               PageLayout firstCell = table.getCellAtIndex(index[i][0], index[i][1]);
               if (firstCell.isFull()) {
                  firstCell = firstCell.getParent();
               }

               newRanges[2 * i] = firstCell.getStartOffset();
               PageLayout lastCell = table.getCellAtIndex(index[i][0], index[i][1] + fCol - 1);
               if (lastCell.isFull()) {
                  lastCell = lastCell.getParent();
               }

               newRanges[2 * i + 1] = lastCell.getEndOffset();
            }
         }

         if (doc.isRecording()) {
            doc.fireCommand(new ActionCommand(table, eventAfter, 9, 1));
         }

         RangeEditor.applyCellUpdate(doc, table, eventAfter);
         return newRanges;
      } finally {
         // Runs after early returns too: the handler is resumed, the table's list indexes are
         // queued again and refreshed together with those gathered before the edit, and the batch
         // is closed last.
         if (plg != null) {
            plg.resume();
            if (table != null) {
               long[] tableRange = new long[]{table.getStartOffset(), table.getEndOffset()};
               ArrayList indexes = ListNumbering.buildRangeIndexes(doc, tableRange[0], tableRange[1], null);
               ListNumbering.queueListUpdate(doc, plg, tableRange, indexes, false, true);
               if (indexes != null) {
                  int size = indexes.size();

                  for (int i = 0; i < size; ++i) {
                     pBorderList.add((Integer) indexes.get(i));
                  }
               }

               plg.refresh(pBorderList, false, tableRange, true);
            }
         }

         doc.endBatch();
      }
   }

   /**
    * Cuts the merged cell that covers cell at row rt: the covering cell keeps rows rs to rt - 1,
    * and cell becomes the origin of rows rt to rec with a new content character. A merge over rows
    * 2 to 5 cut at 4 gives parts 2-3 and 4-5. Callers pass rt after the merge's start row; for rt
    * below the merge nothing happens, since rt - rs is then not less than the row count.
    */
   private static void splitRowAt(DocumentModel doc, ShapeNode table, PageLayout cell, int rt, TextEvent eventAfter, TextEvent eventBefore) {
      PageLayout fellowCell = cell.getParent();
      CellRange fellowCellRange = fellowCell.getRange();
      int rs = fellowCellRange.getStartRow();
      int rsc = fellowCellRange.getStartColumn();
      int rec = fellowCellRange.getEndRow();
      int rSec = fellowCellRange.getEndColumn();
      // Style and borders are captured before attachDoor changes the ranges; the clone keeps the
      // original borders for the lower part, while restoreBorders puts them back on the upper one.
      CellStyle sourceStyle = getCellStyleCopy(doc, table.getSheetIndex(), rs, rsc);
      CellBorders fellowCellStyle = fellowCell.getTextStyle().getBorders();
      CellBorders fellowCellStyleTemp = (CellBorders) fellowCellStyle.clone();
      CellRef[] array = RangeEditor.getRangeDataArray(doc, table, (RowSpanElement) TableHelper.getCellObject(TableHelper.getSheetAt(doc, table.getSheetIndex()), rs, rsc));
      CellRef parentRangeData = array[0];
      CellRef parentRangeDataB = array[1];
      if (rt - fellowCellRange.getStartRow() < fellowCellRange.getRowCount()) {
         CellRange upperRange = new CellRange(rs, rsc, rt - 1, rSec);
         CellRange lowerRange = new CellRange(rt, rsc, rec, rSec);
         if (doc.isRecording()) {
            doc.fireCommand(new CellMoveAction(table, fellowCell.getRow().getIndex(), fellowCell.getIndex(), fellowCell.getRange().clone(), 1));
         }

         fellowCell.attachDoor(upperRange);
         // The upper part's sheet entry is rewritten with the copied top-left style after its
         // range changes.
         setCellStyle(doc, table.getSheetIndex(), upperRange.getStartRow(), upperRange.getStartColumn(), sourceStyle);
         fellowCell.getTextStyle().restoreBorders(fellowCellStyle);
         long offset = cell.getStartOffset();
         if (doc.isRecording()) {
            doc.fireCommand(new CellCommand(doc, offset, 1L, 0));
         }

         // One character is inserted at the covered cell's start to give the new origin its own
         // content, recorded as a CellCommand first.
         doc.insertRange(offset, 1L, true);
         cell.setContent(RangeEditor.createFormulaCell(TableHelper.getDoorsAt(table.getSheetIndex(), doc), doc, offset, parentRangeData, parentRangeDataB));
         if (doc.isRecording()) {
            doc.fireCommand(new CellMoveAction(table, cell.getRow().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
         }

         cell.attachDoor(lowerRange);
         // In layout mode 0 a nonzero indent is not carried into the lower part: a second copy
         // with indent 0 is written instead of sourceStyle.
         if (table.getObjectStyle().getLayoutMode() == 0 && sourceStyle.hasIndent && sourceStyle.indent != 0) {
            CellStyle lowerStyle = getCellStyleCopy(doc, table.getSheetIndex(), rs, rsc);
            lowerStyle.indent = 0;
            setCellStyle(doc, table.getSheetIndex(), lowerRange.getStartRow(), lowerRange.getStartColumn(), lowerStyle);
         } else {
            setCellStyle(doc, table.getSheetIndex(), lowerRange.getStartRow(), lowerRange.getStartColumn(), sourceStyle);
         }

         cell.getTextStyle().setBorders(fellowCellStyleTemp);
         // The lower part's width is reset from its weight.
         cell.getTextStyle().setWidth(cell.getWeight());
         // Each row of the former merge gets a selection change in eventAfter, which callers may
         // pass as null.
         if (eventAfter != null) {
            for (int r = rs; r <= rec; ++r) {
               eventAfter.addChange(RangeEditor.newTableSelection(table, table.getCellAt(r, rsc), eventBefore));
            }
         }
      }
   }

   /**
    * Splits one row into subCount rows: splitRowCells inserts subCount - 1 rows under the span's
    * row, rows below are shifted, and the original row's height is divided evenly over all of
    * them, so a row 30 high split into 3 gives three rows of 10. Returns one span per resulting
    * row, each with the same first and last entry indexes.
    */
   private static int[][] splitIntoColumns(DocumentModel doc, ShapeNode table, int[][] index, int subCount, TextEvent eventAfter, TextEvent eventBefore) {
      ContainerNode row = table.getRowAt(index[0][0]);
      float nRowHeight = table.getRowHeight(index[0][0]) / subCount;
      int eLen = row.getEntryCount();
      CellBorders[] pBorderStyle = new CellBorders[eLen];

      // Borders are taken from each entry's parent cell before any row is inserted.
      for (int i = 0; i < eLen; ++i) {
         pBorderStyle[i] = row.getChild(i).getParent().getTextStyle().getBorders();
      }

      splitRowCells(doc, table, index, subCount - 1, pBorderStyle, eventAfter, eventBefore);
      RangeEditor.shiftRowsBelow(doc, table, index[0][0], subCount - 1);
      int nRowTemp = index[0][0] + subCount - 1;

      for (int i = index[0][0]; i <= nRowTemp; ++i) {
         table.setRowHeightAt(i, nRowHeight);
      }

      int[][] indexNew = new int[subCount][3];

      for (int i = 0; i < indexNew.length; ++i) {
         indexNew[i][0] = index[0][0] + i;
         indexNew[i][1] = index[0][1];
         indexNew[i][2] = index[0][2];
      }

      return indexNew;
   }

   /**
    * Inserts subCount rows (here the count of new rows) below the span's row, copying its column
    * layout. Selected entries and the row's final entry get fresh content; the rest stay empty,
    * and cells outside the selection are stretched down over the new rows. Row formatting,
    * per-column sheet styles and entry borders are copied from the source row.
    */
   private static void splitRowCells(DocumentModel doc, ShapeNode table, int[][] index, int subCount, CellBorders[] pBorderStyle, TextEvent eventAfter, TextEvent eventBefore) {
      ContainerNode row = table.getRowAt(index[0][0]);
      int cellCount = row.getEntryCount();
      int firstCell = index[0][1];
      int lastCell = index[0][2];
      int cellIndexCount = lastCell - firstCell + 1;
      long offset = row.getEndTime();
      int columnCount = table.getColumnCount();
      int selSheet = table.getSheetIndex();
      SheetModel2 sheet = TableHelper.getSheetAt(doc, selSheet);
      CellStyle[] duplicateCellStyles = new CellStyle[columnCount];
      CellRef[] rangeDatas = new CellRef[columnCount];
      CellRef[] rangeDataBs = new CellRef[columnCount];

      // Per column: a copy of the sheet style marked as not merged, and range data from the cell
      // object there or, at a covered position, from its parent cell's content.
      for (int i = 0; i < columnCount; ++i) {
         duplicateCellStyles[i] = getCellStyleCopyInSheet(sheet, index[0][0], i);
         duplicateCellStyles[i].hasMerge = true;
         duplicateCellStyles[i].merged = false;
         RowSpanElement styleCopy = (RowSpanElement) TableHelper.getCellObject(sheet, index[0][0], i);
         if (styleCopy == null) {
            PageLayout fellowCell = table.getCellAt(index[0][0], i);
            if (fellowCell != null && fellowCell.isFull()) {
               styleCopy = (RowSpanElement) fellowCell.getParent().getContent();
            }
         }

         CellRef[] array = RangeEditor.getRangeDataArray(doc, table, styleCopy);
         rangeDatas[i] = array[0];
         rangeDataBs[i] = array[1];
      }

      LineStyle lineStyle = row.getLineStyle();
      float height = lineStyle.getHeight();
      boolean repeatHeader = lineStyle.isRepeatHeader();
      boolean cantSplit = lineStyle.isCantSplit();
      int alignment = lineStyle.getAlignment();
      int heightType = lineStyle.getHeightType();
      // The new rows are rs to rec, directly below the source row.
      int rs = index[0][0] + 1;
      int rec = rs + subCount - 1;
      ActionList actionList = RangeEditor.insertRows(doc, selSheet, rs, subCount);
      if (doc.isRecording()) {
         doc.fireCommand(actionList);
      }

      int sourceRowCount = table.getLastRow();
      int destRowCount = table.getLastRow() + subCount;
      table.setLastRow(destRowCount);
      if (doc.isRecording()) {
         doc.fireCommand(new ChartStyle(table, sourceRowCount, destRowCount, 1));
         // One character per selected entry plus one for the row's final entry, per new row; two
         // selected entries and two new rows insert 6 characters at row.getEndTime().
         doc.fireCommand(new CellCommand(doc, offset, (cellIndexCount + 1) * subCount, 0));
      }

      doc.insertRange(offset, (cellIndexCount + 1) * subCount, true);
      ContainerNode[] rowNew = new ContainerNode[subCount];

      for (int i = rs; i <= rec; ++i) {
         rowNew[i - rs] = new CellRun(table);
      }

      table.replaceChildren(doc, rs, 0, rowNew, eventAfter, eventBefore);

      // Each new row mirrors the source row's entries, with each range narrowed to the new row;
      // content characters are handed out from offset upward in entry order, consuming the
      // characters inserted above one by one.
      for (int i = rs; i <= rec; ++i) {
         PageLayout[] newCells = new PageLayout[cellCount];

         for (int j = 0; j < cellCount; ++j) {
            CellRange styleCellRange = row.getChild(j).getRange();
            int ss = styleCellRange.getStartColumn();
            int se = styleCellRange.getEndColumn();
            CellRange sr = new CellRange(i, ss, i, se);
            Object rh = TableHelper.getCellObject(sheet, i, ss);
            PageLayout pRow = new TableSegment(rowNew[i - rs], sr, rh, -1, true);
            newCells[j] = pRow;
            // The final entry always gets a character; selected entries get one too and have their
            // range applied in the sheet, while unselected entries covering several columns only
            // have their range applied.
            if (j == cellCount - 1) {
               pRow.setContent(RangeEditor.createFormulaCell(TableHelper.getDoorsAt(selSheet, doc), doc, offset, rangeDatas[ss], rangeDataBs[ss]));
               offset += 1L;
            }

            if (j >= firstCell && j <= lastCell) {
               pRow.setContent(RangeEditor.createFormulaCell(TableHelper.getDoorsAt(selSheet, doc), doc, offset, rangeDatas[ss], rangeDataBs[ss]));
               offset += 1L;
               RangeEditor.applyRangeChange(doc, selSheet, sr);
            } else if (se > ss) {
               RangeEditor.applyRangeChange(doc, selSheet, sr);
            }
         }

         rowNew[i - rs].replaceChildren(doc, 0, 0, newCells, eventAfter, eventBefore);
      }

      // Cells before and after the selection, the final entry excluded, have the range of the cell
      // returned by getParent() extended by subCount rows; each change is recorded and added to
      // eventAfter.
      for (int j = 0; j < firstCell; ++j) {
         PageLayout fellowCell = row.getChild(j).getParent();
         CellRange cellRange = fellowCell.getRange();
         CellRange cellRangeNew = new CellRange(cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow() + subCount, cellRange.getEndColumn());
         if (doc.isRecording()) {
            doc.fireCommand(new CellMoveAction(table, fellowCell.getRow().getIndex(), fellowCell.getIndex(), fellowCell.getRange().clone(), 1));
         }

         fellowCell.attachDoor(cellRangeNew);
         eventAfter.addChange(RangeEditor.newTableSelection(table, fellowCell, eventBefore));
      }

      for (int j = lastCell + 1; j < cellCount - 1; ++j) {
         PageLayout fellowCell = row.getChild(j).getParent();
         CellRange cellRange = fellowCell.getRange();
         CellRange cellRangeNew = new CellRange(cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow() + subCount, cellRange.getEndColumn());
         if (doc.isRecording()) {
            doc.fireCommand(new CellMoveAction(table, fellowCell.getRow().getIndex(), fellowCell.getIndex(), fellowCell.getRange().clone(), 1));
         }

         fellowCell.attachDoor(cellRangeNew);
         eventAfter.addChange(RangeEditor.newTableSelection(table, fellowCell, eventBefore));
      }

      // Line style properties, sheet styles and borders are copied last, after the new rows and
      // their cells exist.
      for (int j = rs; j <= rec; ++j) {
         ContainerNode rowTemp = table.getRowAt(j);
         LineStyle styleTemp = rowTemp.getLineStyle();
         styleTemp.setHeightType(heightType);
         styleTemp.setAlignment(alignment);
         styleTemp.setCantSplit(cantSplit);
         styleTemp.setRepeatHeader(repeatHeader);
         styleTemp.setHeight(height);

         for (int k = 0; k < columnCount; ++k) {
            if (duplicateCellStyles[k] != null) {
               setCellStyle(doc, selSheet, j, k, duplicateCellStyles[k]);
            }
         }

         for (int k = 0; k < cellCount; ++k) {
            rowTemp.getChild(k).getTextStyle().applyBorders(pBorderStyle[k]);
         }
      }
   }

   /**
    * Splits each non-covered entry in the spans into pCount parts of equal width and appends one
    * list of the resulting cells per span to pBorderList. Spans are walked from the last one and
    * entries from right to left; new entries are inserted to the right of the cell being split, so
    * the indexes still to be visited do not move.
    */
   private static void splitCellVertically2(DocumentModel doc, ShapeNode table, int[][] index, int pCount, TextEvent eventAfter, TextEvent eventBefore, ArrayList pBorderList) {
      for (int i = index.length - 1; i >= 0; --i) {
         ArrayList cells = new ArrayList<>();
         ContainerNode row = table.getRowAt(index[i][0]);
         int cs = index[i][1];

         for (int ll = index[i][2]; ll >= cs; --ll) {
            PageLayout cell = row.getChild(ll);
            if (!cell.isFull()) {
               float cellWidth = cell.getWidth();
               // For the existing rule: pCount 3 and a cell 40 wide give min 48, so the cell's
               // last column grows by 8 and each part is 16 wide.
               int min = pCount * 16;
               // every part gets at least 16 units, the last column of the cell is widened if needed
               if (cellWidth < min) {
                  int se = cell.getRange().getEndColumn();
                  table.setColumnWidthAt(se, table.getColumnWidth(se) + (min - cellWidth));
                  cellWidth = min;
               }

               float subWidth = cellWidth / pCount;
               cells.add(cell);

               // Each pass cuts a right piece off the remaining left cell. For 48 and three parts,
               // a cut at 32 leaves 32 and 16, then the 32-wide left cell is cut at 16; the list
               // holds the leftmost cell, then the right pieces from the right end inward.
               for (int k = 0; k < pCount - 1; ++k) {
                  ArrayList cellList = splitCellVertically(doc, table, cell, cellWidth - subWidth, eventAfter, eventBefore);
                  cell = (PageLayout) cellList.get(0);
                  if (cell != null) {
                     cellWidth = cell.getWidth();
                  }

                  cells.add((PageLayout) cellList.get(1));
               }
            }
         }

         pBorderList.add(cells);
      }
   }

   /**
    * Cuts cell so its left part is subWidth wide and returns {left, right}, or null when subWidth
    * is not strictly between 0 and the cell width. ce is the column RangeEditor.findRowBoundary
    * gives for the cut. When isHeightChanged reports a difference between subWidth and the width
    * of columns cs to ce - 1, column ce is divided by inserting column ce + 1; otherwise a
    * multi-column cell is cut at ce by splitCellAtColumn.
    */
   private static ArrayList splitCellVertically(DocumentModel doc, ShapeNode table, PageLayout cell, float subWidth, TextEvent eventAfter, TextEvent eventBefore) {
      if (cell == null) {
         return null;
      }

      ArrayList cells = new ArrayList<>();
      if (!(subWidth >= cell.getWidth()) && !(subWidth <= 0.0F)) {
         int selSheet = table.getSheetIndex();
         CellRange sr = cell.getRange();
         int cs = sr.getStartColumn();
         int rs = sr.getStartRow();
         int rec = sr.getEndRow();
         int ce = RangeEditor.findRowBoundary(table, sr, subWidth);
         float sumWidth = 0.0F;

         for (int j = cs; j < ce; ++j) {
            sumWidth += table.getColumnWidth(j);
         }

         if (RangeEditor.isHeightChanged(sumWidth, subWidth)) {
            CellStyle sourceStyle = getCellStyleCopy(doc, selSheet, rs, cs);
            CellBorders cellStyle = cell.getTextStyle().getBorders();
            sourceStyle.hasMerge = true;
            sourceStyle.merged = false;
            if (cell.getRange().getColumnCount() > 1) {
               sourceStyle.hasLeftBorder = cellStyle.rightStyle != -1;
               sourceStyle.leftStyle = cellStyle.rightStyle;
               sourceStyle.leftColor = cellStyle.rightColor;
               sourceStyle.leftWidth = cellStyle.rightWidth;
               sourceStyle.leftPattern = cellStyle.rightPattern;
               sourceStyle.leftImage = cellStyle.diagonalUpImage;
            }

            CellRef[] array = RangeEditor.getRangeDataArray(doc, table, (RowSpanElement) TableHelper.getCellObject(TableHelper.getSheetAt(doc, selSheet), rs, cs));
            CellRef parentRangeData = array[0];
            CellRef parentRangeDataB = array[1];
            int rowCount = table.getRowCount();
            float columnWidth = RangeEditor.getColumnWidth(doc, selSheet, ce);
            // Column ce is divided into width, left of the cut, and width2, the rest. With columns
            // cs to ce - 1 summing to 30, subWidth 45 and column ce 40 wide, width is 15 and
            // width2 25. When the two differ by less than 0.01, width takes width2's value.
            float width = subWidth - sumWidth;
            float width2 = columnWidth - width;
            if (Math.abs(width - width2) < 0.01) {
               width = width2;
            }

            RangeEditor.shiftCellsDown(doc, table, ce, 1, eventAfter, eventBefore);
            ActionList actionList = RangeEditor.insertColumn(doc, selSheet, ce + 1);
            if (doc.isRecording()) {
               doc.fireCommand(actionList);
            }

            PageLayout minCell = null;

            // Rows of the cell itself. In its first row the origin shrinks to end at ce and a new
            // origin from ce + 1 to the old end plus one gets a content character; both get the
            // copied style in the sheet. In the other rows the covered entry shrinks and a covered
            // segment is added after it.
            for (int rt = rs; rt <= rec; ++rt) {
               PageLayout nearCell = table.getCellAt(rt, ce);
               if (nearCell != null && !nearCell.isLast()) {
                  CellRange sr1 = nearCell.getRange();
                  PageLayout[] newCells = new PageLayout[1];
                  if (rt == rs) {
                     CellRange newRange2 = new CellRange(sr1.getStartRow(), ce + 1, sr1.getEndRow(), sr1.getEndColumn() + 1);
                     Object rh = TableHelper.getCellObject(TableHelper.getSheetAt(doc, selSheet), rt, cs);
                     PageLayout pRow = new TableSegment(table.getRowAt(rt), newRange2, rh, -1, true);
                     setCellStyle(doc, selSheet, newRange2.getStartRow(), newRange2.getStartColumn(), sourceStyle);
                     newCells[0] = pRow;
                     long offset = nearCell.getEndOffset();
                     if (doc.isRecording()) {
                        doc.fireCommand(new CellCommand(doc, offset, 1L, 0));
                     }

                     doc.insertRange(offset, 1L, true);
                     pRow.setContent(RangeEditor.createFormulaCell(TableHelper.getDoorsAt(selSheet, doc), doc, offset, parentRangeData, parentRangeDataB));
                     pRow.getTextStyle().setWidth(pRow.getWeight());
                     RangeEditor.applyRangeChange(doc, selSheet, newRange2);
                     pRow.getTextStyle().applyBorders(cellStyle);
                     CellRange newRange = new CellRange(sr1.getStartRow(), sr1.getStartColumn(), sr1.getEndRow(), ce);
                     if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(table, nearCell.getRow().getIndex(), nearCell.getIndex(), nearCell.getRange().clone(), 1));
                     }

                     nearCell.attachDoor(newRange);
                     eventAfter.addChange(RangeEditor.newTableSelection(table, nearCell, eventBefore));
                     RangeEditor.applyRangeChange(doc, selSheet, newRange);
                     // minCell is the cell that was passed in, so it becomes the first list
                     // element.
                     minCell = cell;
                     setCellStyle(doc, selSheet, newRange.getStartRow(), newRange.getStartColumn(), sourceStyle);
                     nearCell.getTextStyle().applyBorders(cellStyle);
                  } else {
                     CellRange newRange2 = new CellRange(rt, ce + 1, rt, sr1.getEndColumn() + 1);
                     Object rh = TableHelper.getCellObject(TableHelper.getSheetAt(doc, selSheet), rt, cs);
                     PageLayout pRow = new TableSegment(table.getRowAt(rt), newRange2, rh, -1, true);
                     pRow.getTextStyle().setBorders(cellStyle);
                     newCells[0] = pRow;
                     CellRange oldRange = new CellRange(rt, sr1.getStartColumn(), rt, ce);
                     if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(table, nearCell.getRow().getIndex(), nearCell.getIndex(), nearCell.getRange().clone(), 1));
                     }

                     nearCell.attachDoor(oldRange);
                     eventAfter.addChange(RangeEditor.newTableSelection(table, nearCell, eventBefore));
                     nearCell.getTextStyle().setBorders(cellStyle);
                  }

                  // The new entry is placed right after the shrunk one; only the first row's pair
                  // is returned.
                  table.getRowAt(rt).replaceChildren(doc, nearCell.getIndex() + 1, 0, newCells, eventAfter, eventBefore);
                  if (rt == rs) {
                     cells.add(minCell);
                     cells.add(newCells[0]);
                  }
               }
            }

            // cells of the other rows that cover the split column are widened by the new column
            for (int rt = 0; rt < rs; ++rt) {
               PageLayout other = table.getCellAt(rt, ce);
               if (other != null && !other.isLast()) {
                  CellRange otherRange = other.getRange();
                  CellRange widened = new CellRange(otherRange.getStartRow(), otherRange.getStartColumn(), otherRange.getEndRow(), otherRange.getEndColumn() + 1);
                  if (widened.getEndColumn() == ce + 1) {
                     CellBorders fellowCellStyle = other.getTextStyle().getBorders();
                     if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(table, other.getRow().getIndex(), other.getIndex(), other.getRange().clone(), 1));
                     }

                     other.attachDoor(widened);
                     other.getTextStyle().setBorders(fellowCellStyle);
                  } else {
                     if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(table, other.getRow().getIndex(), other.getIndex(), other.getRange().clone(), 1));
                     }

                     other.attachDoor(widened);
                  }

                  RangeEditor.applyRangeChange(doc, selSheet, widened);
               }
            }

            // Rows below the cell get the same widening as the rows above: a cell whose end column
            // was ce keeps its borders across attachDoor, a cell reaching further right is widened
            // without that restore.
            for (int rt = rec + 1; rt < rowCount; ++rt) {
               PageLayout other = table.getCellAt(rt, ce);
               if (other != null && !other.isLast()) {
                  CellRange otherRange = other.getRange();
                  CellRange widened = new CellRange(otherRange.getStartRow(), otherRange.getStartColumn(), otherRange.getEndRow(), otherRange.getEndColumn() + 1);
                  if (widened.getEndColumn() == ce + 1) {
                     CellBorders fellowCellStyle = other.getTextStyle().getBorders();
                     if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(table, other.getRow().getIndex(), other.getIndex(), other.getRange().clone(), 1));
                     }

                     other.attachDoor(widened);
                     other.getTextStyle().setBorders(fellowCellStyle);
                  } else {
                     if (doc.isRecording()) {
                        doc.fireCommand(new CellMoveAction(table, other.getRow().getIndex(), other.getIndex(), other.getRange().clone(), 1));
                     }

                     other.attachDoor(widened);
                  }

                  RangeEditor.applyRangeChange(doc, selSheet, widened);
               }
            }

            // The column count grows by one only after all cells are updated, and then the two
            // widths computed above are set on ce and ce + 1.
            if (doc.isRecording()) {
               doc.fireCommand(new ChartStyle(table, table.getColumnCount(), table.getColumnCount() + 1, 2));
            }

            table.setColumnCount(table.getColumnCount() + 1);
            table.setColumnWidthAt(ce, width);
            table.setColumnWidthAt(ce + 1, width2);
            return cells;
         }

         CellRange range = cell.getRange();
         int spanCount = range.getColumnCount();
         int startCol = range.getStartColumn();
         int endCol = range.getEndColumn();
         // No new column: a cell spanning several columns with ce after its start column and not
         // past its end is cut before ce; any other case returns null.
         return spanCount > 1 && ce > startCol && ce <= endCol ? splitCellAtColumn(doc, table, cell, ce, eventAfter, eventBefore) : null;
      }

      return null;
   }

   /**
    * Cuts a multi-column cell before column ce without inserting a column: the left part keeps cs
    * to ce - 1, the right gets ce to the old end. Rows are handled bottom to top; in the top row
    * the left origin gets a preferred width and the new right origin a content character and the
    * copied style, while lower rows get covered segments. Returns {left, right} of the top row, or
    * null when the cell spans one column or ce is not after its start.
    */
   private static ArrayList splitCellAtColumn(DocumentModel doc, ShapeNode table, PageLayout cell, int ce, TextEvent eventAfter, TextEvent eventBefore) {
      CellRange sr = cell.getRange();
      int selSheet = table.getSheetIndex();
      int rs = sr.getStartRow();
      int rec = sr.getEndRow();
      int cs = sr.getStartColumn();
      ArrayList cells = new ArrayList<>();
      // The right part's style copy is marked as not merged, and its left-border style, colour,
      // width and pattern are taken from the cell's right-border fields.
      CellStyle sourceStyle = getCellStyleCopy(doc, selSheet, rs, cs);
      sourceStyle.hasMerge = true;
      sourceStyle.merged = false;
      CellBorders cellStyle = cell.getTextStyle().getBorders();
      if (sr.getColumnCount() > 1) {
         sourceStyle.hasLeftBorder = cellStyle.rightStyle != -1;
         sourceStyle.leftStyle = cellStyle.rightStyle;
         sourceStyle.leftColor = cellStyle.rightColor;
         sourceStyle.leftWidth = cellStyle.rightWidth;
         sourceStyle.leftPattern = cellStyle.rightPattern;
         sourceStyle.leftImage = cellStyle.diagonalUpImage;
      }

      CellRef[] array = RangeEditor.getRangeDataArray(doc, table, (RowSpanElement) cell.getContent());
      CellRef parentRangeData = array[0];
      CellRef parentRangeDataB = array[1];
      if (sr.getColumnCount() > 1 && sr.getStartColumn() < ce) {
         PageLayout minCell = null;

         for (int rel = rec; rel >= rs; --rel) {
            PageLayout nearCell = table.getCellAt(rel, ce);
            PageLayout[] newCells = new PageLayout[1];
            if (rel == rs) {
               CellRange leftRange = new CellRange(sr.getStartRow(), sr.getStartColumn(), sr.getEndRow(), ce - 1);
               RangeEditor.applyRangeChange(doc, selSheet, leftRange);
               if (doc.isRecording()) {
                  doc.fireCommand(new CellMoveAction(table, nearCell.getRow().getIndex(), nearCell.getIndex(), nearCell.getRange().clone(), 1));
               }

               nearCell.attachDoor(leftRange);
               eventAfter.addChange(RangeEditor.newTableSelection(table, nearCell, eventBefore));
               minCell = nearCell;
               nearCell.getTextStyle().setPreferredWidth(TableHelper.computePreferredWidth(table, nearCell, table.getWidth()));
               nearCell.getTextStyle().setBorders(cellStyle);
               CellRange rightRange = new CellRange(sr.getStartRow(), ce, sr.getEndRow(), sr.getEndColumn());
               RangeEditor.applyRangeChange(doc, selSheet, rightRange);
               Object rh = TableHelper.getCellObject(TableHelper.getSheetAt(doc, selSheet), rel, ce);
               PageLayout pRow = new TableSegment(table.getRowAt(rel), rightRange, rh, -1, true);
               newCells[0] = pRow;
               long offset = nearCell.getEndOffset();
               if (doc.isRecording()) {
                  doc.fireCommand(new CellCommand(doc, offset, 1L, 0));
               }

               doc.insertRange(offset, 1L, true);
               pRow.setContent(RangeEditor.createFormulaCell(TableHelper.getDoorsAt(selSheet, doc), doc, offset, parentRangeData, parentRangeDataB));
               setCellStyle(doc, selSheet, rightRange.getStartRow(), rightRange.getStartColumn(), sourceStyle);
               pRow.getTextStyle().setWidth(pRow.getWeight());
               pRow.getTextStyle().applyBorders(cellStyle);
            } else {
               CellRange leftRange = new CellRange(rel, sr.getStartColumn(), rel, ce - 1);
               if (doc.isRecording()) {
                  doc.fireCommand(new CellMoveAction(table, nearCell.getRow().getIndex(), nearCell.getIndex(), nearCell.getRange().clone(), 1));
               }

               nearCell.attachDoor(leftRange);
               eventAfter.addChange(RangeEditor.newTableSelection(table, nearCell, eventBefore));
               nearCell.getTextStyle().setBorders(cellStyle);
               CellRange rightRange = new CellRange(rel, ce, rel, sr.getEndColumn());
               Object rh = TableHelper.getCellObject(TableHelper.getSheetAt(doc, selSheet), rel, ce);
               PageLayout pRow = new TableSegment(table.getRowAt(rel), rightRange, rh, -1, true);
               pRow.getTextStyle().setBorders(cellStyle);
               newCells[0] = pRow;
            }

            if (rel == rs) {
               cells.add(minCell);
               cells.add(newCells[0]);
            }

            table.getRowAt(rel).replaceChildren(doc, nearCell.getIndex() + 1, 0, newCells, eventAfter, eventBefore);
         }

         return cells;
      } else {
         return null;
      }
   }

   /**
    * Spreads the paragraphs of each row's first cell over cellCount cells of that row. Nothing
    * happens when the table holds more than one content control or cellCount is 1, and the method
    * stops at the first row whose first cell has no content element. RangeEditor.distribute
    * decides each cell's share; other cells with a share lose their text, and each cell with a
    * share gets a new content element for its share.
    */
   private static void distributeCellText(DocumentModel doc, ShapeNode table, PageLayout[][] cells, int cellCount) {
      int rows = cells.length;
      long startOffset = table.getStartOffset();
      long endOffset = table.getEndOffset();
      SdtController controller = ContentControls.getFormStore(doc);
      ShapeElement[] treeNodes = controller == null ? null : controller.getControlsIn(startOffset, endOffset, false);
      if (treeNodes != null && treeNodes.length > 1) {
         return;
      }

      if (cellCount == 1) {
         return;
      }

      for (int i = 0; i < rows; ++i) {
         PageLayout cell = cells[i][0];
         // Covered first cells and missing ones are skipped; a cell with one paragraph keeps its
         // text.
         if (cell != null && !cell.isFull()) {
            RowSpanElement sRow = (RowSpanElement) cell.getContent();
            if (sRow == null) {
               return;
            }

            CellRange spanRange = new CellRange();
            CellLookup.findMergedRange(sRow.getData(), spanRange, sRow.getRow(), sRow.getColumn());
            RowSpanElement sRowNew = sRow.copy(sRow.getData(), sRow.getKey(), sRow.getData(), spanRange.getRow(), 1, false);
            int countSize = cell.getParagraphs().size();
            if (countSize > 1) {
               DoorData pane = TableHelper.getDoorsAt(table.getSheetIndex(), doc);
               int pEndOffset = sRowNew.getContentStart(doc);
               int[] pCount = new int[cellCount];

               for (int j = 0; j < cellCount; ++j) {
                  pCount[j] = 0;
               }

               int[] distributed = RangeEditor.distribute(pCount, countSize, cellCount);

               for (int j = 0; j < cellCount; ++j) {
                  if (distributed[j] != 0) {
                     int attr = doc.getStyleManager().createAttribute(-1, 268435468);
                     if (cells[i][j] != cell) {
                        long offset = cells[i][j].getStartOffset();
                        long eOffset = cells[i][j].getEndOffset();
                        if (eOffset > offset) {
                           if (doc.isRecording()) {
                              doc.fireCommand(new CellCommand(doc, offset, eOffset - offset, 1));
                           }

                           doc.deleteRange(offset, eOffset - offset, true);
                        }
                     }

                     // pEndOffset advances by each share, so the new content elements lie end to
                     // end from the copied element's content start.
                     RowSpanElement newRowSpan = new RowSpanElement(pane, pEndOffset, pEndOffset + distributed[j], attr, (short) 10000);
                     pEndOffset += distributed[j];
                     cells[i][j].setContent(newRowSpan);
                  }
               }
            }
         }
      }
   }

   /**
    * Inserts columns at a position derived from the selection; computeSpan gives {column, count}.
    * The column is clamped to rec1, the end column of the first row's final entry, when fRow, or
    * to rec1 - 1 otherwise, and the count to rec1. With rec1 4, a column of 6 becomes 4 for fRow
    * and 3 without, and a count of 7 becomes 4.
    */
   public static long[] splitRanges(DocumentModel doc, long[] ranges, boolean fRow) {
      ShapeNode table = TableHelper.getTableForRanges(doc, ranges);
      if (table == null) {
         return ranges;
      } else {
         int[] index = RangeEditor.computeSpan(table, doc, ranges, fRow);
         ContainerNode row = table.getRowAtOffset(ranges[0], doc);
         int rec1 = row.getChild(row.getEntryCount() - 1).getRange().getEndColumn();
         int rec2 = rec1 + 1;
         if (fRow && index[0] >= rec1) {
            index[0] = rec1;
         } else {
            index[0] = index[0] >= rec1 ? rec1 - 1 : index[0];
         }

         index[1] = index[1] >= rec2 ? rec2 - 1 : index[1];
         return insertColumns(doc, table, index, fRow);
      }
   }

   /**
    * Inserts count columns before or after column. Inserting before a column at or past the last
    * allows appending at columnCount; inserting after is clamped to the last column. With 5
    * columns, after column 4 gives target 5, clamped to 4, and insertColumns places the new
    * columns from 5; before column 5 keeps 5.
    */
   public static long[] getRangeBounds(DocumentModel doc, ShapeNode table, int column, int count, boolean before) {
      int columnCount = table.getColumnCount();
      int target = before ? column : column + 1;
      int[] index = new int[2];
      index[0] = before && target >= columnCount ? columnCount : (target >= columnCount ? columnCount - 1 : target);
      index[1] = count;
      return insertColumns(doc, table, index, before);
   }

   /**
    * Inserts index[1] new columns, at index[0] when fCol and after it otherwise, and returns
    * selection ranges over them. Blank flags and row bounds are taken before anything changes; in
    * each row the cell at index[0], or the entry before it when that is a final entry, supplies
    * the style, range data and, for merged cells, borders for the new cells.
    */
   private static long[] insertColumns(DocumentModel doc, ShapeNode table, int[] index, boolean fCol) {
      if (doc.isRecording()) {
         doc.fireCommand(new CellRefAction(table));
      }

      boolean[][] flags = RangeEditor.findBlankFlags(table, index, fCol);
      long[][] offsets = RangeEditor.collectBounds(table, index, fCol);
      CellFormatter plg = DocumentHelper2.hasComponentAt(6, doc) ? (CellFormatter) doc.getHandler(6) : null;
      ArrayList pBorderList = null;

      try {
         doc.beginBatch();
         long co = table.getStartOffset();
         // The start never lies before the table start, and a length of 0 or less becomes 1.
         long offset = offsets[0][0] < co ? co : offsets[0][0];
         long eOffset = offsets[offsets.length - 1][0];
         long r = eOffset > offset ? eOffset - offset : 1L;
         TextEvent eventAfter = RangeEditor.newRangeAt(doc, offset, r, 1);
         TextEvent eventBefore = null;
         if (doc.isRecording()) {
            eventBefore = RangeEditor.newRangeAt(doc, offset, r, 2);
            doc.fireCommand(new ActionCommand(table, eventBefore, 9, 0));
            // While recording, a BorderUndo is fired with an empty list that collectListIndexes
            // fills after the edit.
            if (plg != null) {
               pBorderList = new ArrayList<>();
               doc.fireCommand(new BorderUndo(plg, pBorderList, false));
            }
         }

         int rowCount = table.getRowCount();
         CellStyle[] sourceStyles = new CellStyle[rowCount];
         CellRef[] oldCellRanges = new CellRef[rowCount];
         CellRef[] oldCellRangeBs = new CellRef[rowCount];
         CellBorders[] oldStyles = new CellBorders[rowCount];
         int y0 = table.getFirstRow();
         int y1 = table.getLastRow();

         for (int row = y0; row <= y1; ++row) {
            PageLayout cell = table.getCellAt(row, index[0]);
            if (cell != null) {
               PageLayout nCell = cell.isLast() ? cell.getPrevious() : cell;
               // The text style must be a CellFormat here; any other type throws
               // ClassCastException.
               sourceStyles[row] = ((CellFormat) nCell.getTextStyle()).copyCellAttr();
               sourceStyles[row].hasMerge = true;
               sourceStyles[row].merged = false;
               CellRef[] arr = RangeEditor.getRangeDataArray(doc, table, (RowSpanElement) nCell.getContent());
               oldCellRanges[row] = arr[0];
               oldCellRangeBs[row] = arr[1];
               CellRange cr1 = nCell.getRange();
               // Borders are kept only for cells spanning more than one row or column; new cells
               // next to single cells keep the borders their constructor gives.
               if (cr1.getRowCount() > 1 || cr1.getColumnCount() > 1) {
                  oldStyles[row] = nCell.getTextStyle().getBorders();
               }
            }
         }

         // Cells are shifted before the new ones are built, and heights of merged rows are
         // adjusted after.
         RangeEditor.shiftAfter(doc, table, index, fCol, eventAfter, eventBefore);
         insertColumnCells(table, doc, offsets, index, flags, fCol, eventAfter, eventBefore, sourceStyles, oldCellRanges, oldCellRangeBs, oldStyles);
         adjustMergedRowHeights(doc, table, index, fCol);
         int[] pBorderRel = new int[index[1]];

         // New column numbers: with index[0] 2 and three columns, 2, 3 and 4 when inserting before
         // and 3, 4 and 5 when inserting after.
         for (int i = 0; i < pBorderRel.length; ++i) {
            pBorderRel[i] = fCol ? index[0] + i : index[0] + i + 1;
         }

         long[] nRanges = getColumnRanges(table, pBorderRel, table.getFirstRow(), table.getRowCount());
         if (doc.isRecording()) {
            doc.fireCommand(new ActionCommand(table, eventAfter, 9, 1));
         }

         RangeEditor.rebuildMerges(doc, table);
         if (pBorderList != null) {
            long[] pBorderRange = new long[]{1L, 0L, offset, offset + r};
            ListNumbering.collectListIndexes(doc, pBorderList, pBorderRange);
         }

         RangeEditor.applyCellUpdate(doc, table, eventAfter);
         return nRanges;
      } finally {
         doc.endBatch();
      }
   }

   /**
    * Re-applies row heights next to the inserted columns. ingsSec is the first column after the
    * new ones when inserting before, else index[0]. Without a container or an active editor
    * nothing is done. Heights are read once from the current layout; for each new column and each
    * row whose cell at ingsSec spans several rows, setRowHeights runs over that column's ranges,
    * which also calls clearRangeStyle on them.
    */
   private static void adjustMergedRowHeights(DocumentModel doc, ShapeNode table, int[] index, boolean fCol) {
      int ingsSec = fCol ? index[0] + index[1] : index[0];
      int rs = table.getFirstRow();
      int rec = table.getLastRow();
      int ing = index[1];
      if (table.getContainer() == null) {
         return;
      }

      JalsaLioData nDoorsData = (JalsaLioData) table.getContainer().getDataByPointer();
      if (nDoorsData != null && nDoorsData.activeEditor() != null) {
         TextEditor te = nDoorsData.activeEditor();
         float[] pBorderHeight = CursorFinder.getRowHeights((TableLayout) CursorFinder.getLayout(table, te), null);

         for (int rsec = 0; rsec < ing; ++rsec) {
            for (int rel = rs; rel <= rec; ++rel) {
               PageLayout cCell = table.getCellAt(rel, ingsSec);
               if (cCell != null) {
                  CellRange nrsr = cCell.getRange();
                  if (nrsr.getStartRow() != nrsr.getEndRow()) {
                     int ings = nrsr.getEndRow() - nrsr.getStartRow() + 1;
                     long[] pBorderRange = getColumnRanges(table, new int[]{fCol ? index[0] + rsec : index[0] + rsec + 1}, rel, ings);
                     setRowHeights(table, te.getDocument(), pBorderRange, pBorderHeight);
                  }
               }
            }
         }
      }
   }

   /**
    * Builds selection offsets for the columns in pBorderRel over y1 rows starting at row left. Per
    * row, sc and ec are the first and last wanted columns; the walk turns column numbers into
    * entry indexes through diffCount and moves a bound that falls inside a merged cell to that
    * cell's first column. A row contributes a start offset from the element at sc and an end
    * offset from the one at ec, each only when it is a RowSpanElement.
    */
   private static long[] getColumnRanges(ShapeNode table, int[] pBorderRel, int left, int y1) {
      ArrayList<Long> li = new ArrayList<>();
      DoorData nDoorsData = table.getSheetModel();
      DocumentModel doc = table.getDocument();

      for (int r = left; r < left + y1; ++r) {
         int sc = pBorderRel[0];
         int ec = pBorderRel[pBorderRel.length - 1];
         int pBorderBottom = table.getColumnCount();
         int diffCount = 0;

         for (int rsc = 0; rsc < pBorderBottom; ++rsc) {
            PageLayout cCell = table.getCellAtIndex(r, rsc - diffCount);
            if (cCell.isFull()) {
               PageLayout ppaCell = cCell.getParent();
               cCell = table.getCellAtIndex(ppaCell.getRow().getIndex(), ppaCell.getIndex());
            }

            CellRange cr1 = cCell.getRange();
            int startCol = cr1.getStartColumn();
            int endCol = cr1.getEndColumn();
            int span = endCol - startCol + 1;
            // a merged cell moves the bounds inside it to its first column
            if (span > 1) {
               // With columns 1 and 2 merged, column 1 maps to entry 1 and column 3 to entry 2; a
               // wanted sc of 2 lies inside and becomes 1, and rsc jumps to 2 so the loop goes on
               // at column 3.
               diffCount += span - 1;
               if (sc > rsc && sc < rsc + span) {
                  sc = rsc;
               }

               if (ec > rsc && ec < rsc + span) {
                  ec = rsc;
               }

               rsc += endCol - startCol;
            }
         }

         Object oFieldSec = TableHelper.getCellObject((SheetModel2) nDoorsData, r, sc);
         Object cFieldSec = TableHelper.getCellObject((SheetModel2) nDoorsData, r, ec);
         if (oFieldSec instanceof RowSpanElement) {
            li.add(Long.valueOf(((RowSpanElement) oFieldSec).getStartOffset(doc)));
         }

         if (cFieldSec instanceof RowSpanElement) {
            li.add(Long.valueOf(((RowSpanElement) cFieldSec).getEndOffset(doc)));
         }
      }

      long[] nRanges = new long[li.size()];
      int nSize = li.size();

      for (int i = 0; i < nSize; ++i) {
         nRanges[i] = (Long) li.get(i);
      }

      return nRanges;
   }

   /**
    * Builds the cells of the new columns ut to usec, rows from bottom to top, and returns one
    * start and end offset per row. Rows whose first flag is set are skipped; rows whose second
    * flag is set get cells without content characters. Characters go in at the start of the entry
    * at the recorded index, or at the end of the entry before it when that entry is the row's
    * final one.
    */
   private static long[] insertColumnCells(ShapeNode table, DocumentModel doc, long[][] range, int[] index, boolean[][] flags, boolean fCol, TextEvent eventAfter, TextEvent eventBefore, CellStyle[] sourceStyles, CellRef[] oldCellRanges, CellRef[] oldCellRangeBs, CellBorders[] oldStyles) {
      int y0 = table.getFirstRow();
      int y1 = table.getLastRow();
      int sheet = table.getSheetIndex();
      int ut = fCol ? index[0] : index[0] + 1;
      int count = index[1];
      int usec = ut + count - 1;
      int cur = index[0];
      int minWidth = table.getColumnMinWidth(cur);

      // Walks left from index[0] until a column's minimum width is at least 5 or column 0 is
      // reached; column 3 at 2 and column 2 at 8 give the new columns a minimum of 8.
      for (; minWidth < 5.0F && cur > 0; cur--, minWidth = table.getColumnMinWidth(cur)) {
      }

      ActionList actionList = RangeEditor.insertColumns(doc, sheet, ut, count);
      if (doc.isRecording()) {
         doc.fireCommand(actionList);
      }

      for (int c = ut; c <= usec; ++c) {
         table.setColumnMinWidth(c, minWidth);
      }

      if (doc.isRecording()) {
         doc.fireCommand(new ChartStyle(table, table.getColumnCount(), table.getColumnCount() + count, 2));
      }

      table.setColumnCount(table.getColumnCount() + count);
      DoorData nDoorsData = TableHelper.getDoorsAt(sheet, doc);

      for (int rel = y1; rel >= y0; --rel) {
         ContainerNode rCellRun = table.getRowAt(rel);
         if (!flags[rel][0]) {
            PageLayout[] pCells = new PageLayout[count];
            PageLayout cCell = rCellRun.getChild((int) range[rel][1]);
            long rOffset;
            if (cCell.isLast()) {
               rOffset = cCell.getPrevious().getEndOffset();
            } else {
               rOffset = cCell.getStartOffset();
            }

            cCell.getRange();

            for (int i = ut; i <= usec; ++i) {
               CellRange newRange2 = new CellRange(rel, i, rel, i);
               Object rh = TableHelper.getCellObject(TableHelper.getSheetAt(doc, sheet), rel, i);
               PageLayout pRow = new TableSegment(rCellRun, newRange2, rh, -1, true);
               pCells[i - ut] = pRow;
               // The offset moves on by one after each character, so the new cells of a row get
               // consecutive characters.
               if (!flags[rel][1]) {
                  if (doc.isRecording()) {
                     doc.fireCommand(new CellCommand(doc, rOffset, 1L, 0));
                  }

                  doc.insertRange(rOffset, 1L, true);
                  pRow.setContent(RangeEditor.createFormulaCell(nDoorsData, doc, rOffset, oldCellRanges[rel], oldCellRangeBs[rel]));
                  if (sourceStyles[rel] != null) {
                     setCellStyle(doc, sheet, newRange2.getRow(), newRange2.getColumn(), sourceStyles[rel]);
                  }

                  if (oldStyles[rel] != null) {
                     pRow.getTextStyle().setBorders(oldStyles[rel]);
                  }

                  rOffset += 1L;
               }
            }

            // The entries are inserted at the recorded index once all of the row's characters
            // exist.
            rCellRun.replaceChildren(doc, (int) range[rel][1], 0, pCells, eventAfter, eventBefore);
         }
      }

      TableHelper.layoutTableRows(table);
      long[] nRanges = new long[2 * table.getRowCount()];
      SdtController controller = ContentControls.getFormStore(doc);

      // nRanges has a pair of slots for each table row, indexed by row number; a row with no cell
      // at ut keeps zeros.
      for (int rel = y0; rel <= y1; ++rel) {
         PageLayout cCell = table.getCellAt(rel, ut);
         if (cCell != null) {
            // Covered cells are replaced by their parent, so the range covers the whole merge.
            if (cCell.isFull()) {
               cCell = cCell.getParent();
            }

            nRanges[2 * rel] = cCell.getStartOffset();
            PageLayout lastCell = table.getCellAt(rel, usec);
            if (lastCell.isFull()) {
               lastCell = lastCell.getParent();
            }

            nRanges[2 * rel + 1] = lastCell.getEndOffset();
            if (controller != null) {
               ContainerNode rowNode = table.getRowAtOffset(nRanges[2 * rel], doc);
               rowNode.getEntryCount();
               // a row inside a content control keeps the selection inside the control
               if (controller.getElementAt(rowNode.getStartTime(), rowNode.getEndTime()) != null) {
                  // Inserting before moves the end one character before the end of the column
                  // after the new ones; inserting after moves the start one past the start of the
                  // column before them.
                  if (fCol) {
                     nRanges[2 * rel + 1] = table.getCellAt(rel, usec + 1).getEndOffset() - 1L;
                  } else {
                     nRanges[2 * rel] = table.getCellAt(rel, ut - 1).getStartOffset() + 1L;
                  }
               }
            }
         }
      }

      return nRanges;
   }

   /**
    * Finds the table for the ranges and inserts rows as getRangeRowInfo describes, above the
    * selection when fRow and below it otherwise; without a table nothing happens.
    */
   public static void fitRangeToContent(DocumentModel doc, long[] ranges, boolean fRow, boolean isRowAutoFit) {
      ShapeNode table = TableHelper.getTableForRanges(doc, ranges);
      if (table == null) {
         return;
      }

      insertRows(doc, table, getRangeRowInfo(table, doc, ranges, fRow, isRowAutoFit), fRow);
   }

   /**
    * Returns {source row, its entry count, rows to add, content cells per new row}. The source row
    * is the selection's first row when fRow and its last row otherwise. Rows to add is the number
    * of selected rows, or 1 when the selection lies in one cell and isRowAutoFit is off. The end
    * is looked up at er - 1, inside the selection's last character when the selection is not
    * empty.
    */
   public static int[] getRangeRowInfo(ShapeNode table, DocumentModel doc, long[] ranges, boolean fRow, boolean isRowAutoFit) {
      long sr = ranges[0];
      long er = ranges[ranges.length - 1];
      ContainerNode sRow = table.getRowAtOffset(sr, doc);
      int startRow = sRow.getIndex();
      boolean span1 = false;
      int endRow;
      ContainerNode eRow;
      // With isRowAutoFit the last row is the end row of the cell at the end: a selection from row
      // 2 ending in a cell over rows 4 to 6 gives 5 rows.
      if (isRowAutoFit) {
         endRow = table.getCellAtOffset(er > sr ? er - 1L : er, doc).getRange().getEndRow();
         eRow = table.getRowAt(endRow);
      } else {
         // Without isRowAutoFit, a start and end in the same cell add one row, and the end row is
         // that cell's end row.
         if (table.getCellAtOffset(sr, doc) == table.getCellAtOffset(er > sr ? er - 1L : er, doc)) {
            span1 = true;
         }

         if (span1) {
            eRow = table.getRowAt(table.getCellAtOffset(er > sr ? er - 1L : er, doc).getRange().getEndRow());
            endRow = eRow.getIndex();
         } else {
            eRow = table.getRowAtOffset(er > sr ? er - 1L : er, doc);
            endRow = eRow.getIndex();
         }
      }

      int[] info = new int[4];
      // For rows above, every entry not covered from above needs content.
      if (fRow) {
         info[0] = startRow;
         info[1] = sRow.getEntryCount();
         int count = 0;

         for (int i = 0; i < info[1]; ++i) {
            if (!table.getCellAtIndex(info[0], i).isFull()) {
               ++count;
            }
         }

         info[3] = count;
      } else {
         info[0] = endRow;
         info[1] = eRow.getEntryCount();
         int count = 0;

         // For rows below, origins spanning one row need content, and covered entries count only
         // when their parent ends in this row; cells that continue further down do not count.
         for (int i = 0; i < info[1]; ++i) {
            PageLayout cCell = table.getCellAtIndex(endRow, i);
            if (cCell.isOrigin()) {
               if (cCell.getRange().getRowCount() <= 1) {
                  ++count;
               }
            } else if (cCell.getRange().getEndRow() == cCell.getParent().getRange().getEndRow()) {
               ++count;
            }
         }

         info[3] = count;
      }

      info[2] = span1 ? 1 : endRow - startRow + 1;
      return info;
   }

   /**
    * Inserts the rows in a batch. The offset is the start of the source row for inserting above
    * and its end for inserting below; covered flags and per-entry borders are taken first, then
    * cells are shifted, rows built and trailing cells shifted, in that order, between the
    * ActionCommand pair while recording.
    */
   private static void insertRows(DocumentModel doc, ShapeNode table, int[] rangeRowInfo, boolean fRow) {
      ContainerNode row = table.getRowAt(rangeRowInfo[0]);
      long offset = fRow ? row.getStartTime() : row.getEndTime();
      long length = row.getEndTime() - row.getStartTime();
      boolean[] covered = RangeEditor.markChangedCells(table, rangeRowInfo[0], fRow);
      CellFormatter plg = DocumentHelper2.hasComponentAt(6, doc) ? (CellFormatter) doc.getHandler(6) : null;
      ArrayList pBorderList = null;

      try {
         doc.beginBatch();
         TextEvent eventAfter = RangeEditor.newRangeAt(doc, offset, length, 1);
         TextEvent eventBefore = null;
         if (doc.isRecording()) {
            eventBefore = RangeEditor.newRangeAt(doc, offset, length, 2);
            doc.fireCommand(new ActionCommand(table, eventBefore, 9, 0));
            if (plg != null) {
               pBorderList = new ArrayList<>();
               doc.fireCommand(new BorderUndo(plg, pBorderList, false));
            }
         }

         int sourceSpan = row.getEntryCount();
         CellBorders[] sourceStyle = new CellBorders[sourceSpan];

         for (int i = 0; i < sourceSpan; ++i) {
            sourceStyle[i] = row.getChild(i).getParent().getTextStyle().getBorders();
         }

         RangeEditor.shiftCellRanges(doc, table, rangeRowInfo, fRow, eventAfter, eventBefore);
         insertRowCells(doc, table, rangeRowInfo, offset, covered, fRow, sourceStyle, eventAfter, eventBefore);
         RangeEditor.shiftTrailingCells(doc, table, rangeRowInfo, fRow);
         if (doc.isRecording()) {
            doc.fireCommand(new ActionCommand(table, eventAfter, 9, 1));
         }

         RangeEditor.rebuildMerges(doc, table);
         if (pBorderList != null) {
            long[] pBorderRange = new long[]{1L, 0L, offset, offset + length};
            ListNumbering.collectListIndexes(doc, pBorderList, pBorderRange);
         }

         RangeEditor.applyCellUpdate(doc, table, eventAfter);
      } finally {
         doc.endBatch();
      }
   }

   /**
    * Builds rangeRowInfo[2] new rows at rs, copying the source row's entries with each range
    * narrowed to one row. Only entries not marked covered get a content character, a preferred
    * width and range data from the source row's column. Per-column sheet styles, the line style,
    * borders and, for rows below, the vertical alignment of tall cells above are copied.
    */
   private static void insertRowCells(DocumentModel doc, ShapeNode table, int[] rangeRowInfo, long offset, boolean[] covered, boolean fRow, CellBorders[] sourceStyle, TextEvent eventAfter, TextEvent eventBefore) {
      ContainerNode sourceRow = table.getRowAt(rangeRowInfo[0]);
      int columnCount = table.getColumnCount();
      int selSheet = table.getSheetIndex();
      CellStyle[] duplicateCellStyles = new CellStyle[columnCount];
      SheetModel2 sheet = TableHelper.getSheetAt(doc, selSheet);
      CellRef[] rangeDatas = new CellRef[columnCount];
      AttributeSet2[] frames = new AttributeSet2[columnCount];
      int[] preferredWidths = new int[columnCount];
      boolean percentWidth = table.getObjectStyle().isPercentWidth();
      int[] pDirection = null;
      // Directions are applied to the copied frames only with track changes on and a view mode
      // from 0 to 5.
      if (doc.isTrackChanges() && doc.getViewMode() >= 0 && doc.getViewMode() <= 5) {
         pDirection = ((WpDocument) doc).getDirectionHandler().getDirections(null, 1);
      }

      for (int i = 0; i < columnCount; ++i) {
         duplicateCellStyles[i] = getCellStyleCopyInSheet(sheet, rangeRowInfo[0], i);
         preferredWidths[i] = RangeEditor.readCellValue(sheet, rangeRowInfo[0], i, percentWidth);
         duplicateCellStyles[i].hasMerge = true;
         duplicateCellStyles[i].merged = false;
         RowSpanElement styleCopy = (RowSpanElement) TableHelper.getCellObject(sheet, rangeRowInfo[0], i);
         if (styleCopy == null) {
            PageLayout fellowCell = table.getCellAt(rangeRowInfo[0], i);
            if (fellowCell != null && fellowCell.isFull()) {
               PageLayout parentCell = fellowCell.getParent();
               styleCopy = (RowSpanElement) fellowCell.getParent().getContent();
               // At a covered position the preferred width comes from the parent cell's getKerning
               // value instead of from the sheet.
               preferredWidths[i] = parentCell.getTextStyle().getKerning();
            }
         }

         CellRef[] array = RangeEditor.getRangeDataArray(doc, table, styleCopy);
         rangeDatas[i] = array[0];
         frames[i] = (AttributeSet2) array[1];
         if (pDirection != null && frames[i] != null) {
            doc.getStyleManager().applyDirections(frames[i], pDirection);
         }
      }

      LineStyle lineStyle = table.getRowAt(rangeRowInfo[0]).getLineStyle();
      int heightRule = lineStyle.getStyleIndex();
      boolean repeatHeader = lineStyle.isRepeatHeader();
      boolean cantSplit = lineStyle.isCantSplit();
      int alignment = lineStyle.getAlignment();
      int heightType = lineStyle.getHeightType();
      int rs = fRow ? rangeRowInfo[0] : rangeRowInfo[0] + 1;
      int rec = rs + rangeRowInfo[2] - 1;
      ActionList actionList = RangeEditor.insertRows(doc, selSheet, rs, rangeRowInfo[2]);
      if (doc.isRecording()) {
         doc.fireCommand(actionList);
      }

      int sourceRowCount = table.getLastRow();
      int destRowCount = table.getLastRow() + rangeRowInfo[2];
      table.setLastRow(destRowCount);
      if (doc.isRecording()) {
         doc.fireCommand(new ChartStyle(table, sourceRowCount, destRowCount, 1));
         doc.fireCommand(new CellCommand(doc, offset, rangeRowInfo[3] * rangeRowInfo[2], 0));
      }

      // rangeRowInfo[3] characters per new row; four content cells and two rows insert 8
      // characters, consumed in order by the loop below.
      doc.insertRange(offset, rangeRowInfo[3] * rangeRowInfo[2], true);
      ContainerNode[] rowNew = new ContainerNode[rangeRowInfo[2]];

      for (int i = rs; i <= rec; ++i) {
         rowNew[i - rs] = new CellRun(table);
      }

      table.replaceChildren(doc, rs, 0, rowNew, eventAfter, eventBefore);
      DoorData nDoorsData = TableHelper.getDoorsAt(selSheet, doc);

      for (int i = rs; i <= rec; ++i) {
         PageLayout[] newCells = new PageLayout[rangeRowInfo[1]];

         for (int j = 0; j < rangeRowInfo[1]; ++j) {
            CellRange styleCellRange = sourceRow.getChild(j).getRange();
            int sc = styleCellRange.getStartColumn();
            int se = styleCellRange.getEndColumn();
            CellRange sr = new CellRange(i, sc, i, se);
            Object rh = TableHelper.getCellObject(sheet, i, sc);
            PageLayout pRow = new TableSegment(rowNew[i - rs], sr, rh, -1, true);
            newCells[j] = pRow;
            if (!covered[j]) {
               pRow.setContent(RangeEditor.createFormulaCell(nDoorsData, doc, offset, rangeDatas[sc], frames[sc]));
               pRow.getTextStyle().setPreferredWidth(preferredWidths[sc]);
               offset += 1L;
               if (sr.getColumnCount() > 1) {
                  RangeEditor.applyRangeChange(doc, selSheet, sr);
               }
            } else if (se > sc) {
               RangeEditor.applyRangeChange(doc, selSheet, sr);
            }
         }

         rowNew[i - rs].replaceChildren(doc, 0, 0, newCells, eventAfter, eventBefore);
      }

      ContainerNode fellowRow = null;
      if (!fRow) {
         fellowRow = table.getRowAt(rs - 1);
      }

      for (int i = rs; i <= rec; ++i) {
         ContainerNode newRow = table.getRowAt(i);
         LineStyle newStyle = newRow.getLineStyle();
         newStyle.setHeightType(heightType);
         newStyle.setCantSplit(cantSplit);
         newStyle.setRepeatHeader(repeatHeader);
         newStyle.setHeightRule(heightRule);
         newStyle.setAlignment(alignment);

         for (int k = 0; k < columnCount; ++k) {
            if (duplicateCellStyles[k] != null) {
               setCellStyle(doc, selSheet, i, k, duplicateCellStyles[k]);
            }
         }

         // A new row whose copied style index, heightRule, is 0 and whose spans are all single
         // gets height 21.
         if (heightRule == 0 && RangeEditor.allSpansSingle(newRow)) {
            newStyle.setHeight(21.0F);
         }

         for (int k = 0; k < rangeRowInfo[1]; ++k) {
            PageLayout pRow = newRow.getChild(k);
            pRow.getTextStyle().applyBorders(sourceStyle[k]);
            // When inserting below, an entry takes the vertical alignment of the matching entry of
            // the row above if that one reports a visible range over more than one row.
            if (!fRow) {
               PageLayout topCell = fellowRow.getChild(k).getRow();
               int topRow = topCell.getRange().getStartRow();
               int bottomRow = topCell.getRange().getEndRow();
               if (topCell.isVisible() && bottomRow - topRow > 0) {
                  int verticalAlign = topCell.getTextStyle().getVerticalAlign();
                  pRow.getTextStyle().setVerticalAlign(verticalAlign);
               }
            }
         }
      }
   }

   /**
    * Returns the merged range that holds the cell, or null. Only a cell whose style is marked
    * merged is searched for, by scanning the sheet's merged ranges in order; the first containing
    * range wins.
    */
   public static CellRange findCellRangeAt(SheetModel2 sheet, int row, int col) {
      CellStyle style = getCellStyleAt(sheet, row, col);
      if (style != null && style.merged) {
         Vector vector = sheet.getMergedRanges();
         if (vector != null) {
            int size = vector.size();

            for (int n = 0; n < size; ++n) {
               CellRange range = (CellRange) vector.get(n);
               if (range != null && range.contains(row, col)) {
                  return range;
               }
            }
         }

         // the cell is marked as merged but no merged range holds it, so the mark is cleared
         if (style.merged) {
            // No undo command is fired here for the cleared mark.
            CellStyle temp = TableHelper.createCellAttributes(sheet, row, col);
            temp.hasMerge = true;
            temp.merged = false;
            TableHelper.setCellAttributes(sheet, row, col, temp);
         }
      }

      return null;
   }

   /**
    * Builds a pattern attribute in the library and returns its index. A value of -2 sets only
    * attribute -233 to 0. A value from 0 to 11, or any value with a colour, writes a fixed set of
    * pairs including the value itself, a fill object when the value is not -1 and a fill is given,
    * and the colour's RGB. Other values set 193 and -230 to -1.
    */
   public static int buildPatternAttribute(AttrTable library, int r, int c, int value, FillData fill, Color color) {
      if (value == -2) {
         return library.setAttribute(r, c, -233, 0);
      } else {
         // Non-negative values are cut to a short before the range test: 12 fails, 65536 becomes 0
         // and passes, and the pair written is value itself, not px.
         int px = value >= 0 ? (int) (short) value : value;
         if (px >= 0 && px <= 11 || color != null) {
            ShortPairBuffer shortSet = library.getPairBuffer();
            shortSet.putPair(-233, 1);
            shortSet.putPair(-480, 0);
            shortSet.putPair(-231, -1);
            shortSet.putPair(-104, 0);
            shortSet.putPair(-230, value);
            if (value != -1 && fill != null) {
               shortSet.putPair(193, library.addObject(fill, 536870986));
            } else {
               shortSet.putPair(193, -1);
            }

            if (color != null) {
               shortSet.putPair(-229, color.getRGB());
            }

            return shortSet.flushTo(r, AttrStyleApplier.combineAttr(library, r, c));
         } else {
            return library.setAttribute(r, AttrStyleApplier.combineAttr(library, r, library.setAttribute(r, c, 193, -1)), -230, -1);
         }
      }
   }

   /**
    * Chooses among RangeEditor edits for the selected cells. Whole rows, or border state 2 on a
    * row whose entry count equals the column count with a first span over several entries, hand
    * the table to RangeEditor.deleteRange. Otherwise, when the span edges can move, one group is
    * re-laid out and several are trimmed; when they cannot, the common column span goes to
    * deleteColumnRange.
    */
   public static void applyCellFormat(TextEditor te, ShapeNode table, DocumentModel doc, long[] ranges) {
      int[][][] index = RangeEditor.splitSpanGroups(doc, table, ranges);
      if (te == null) {
         te = EditorHelper.getActiveEditor(doc.getOwner().getContext().getActiveEditor());
      }

      // Without an editor the state is -2, which never enables the split case.
      int mode = te != null ? BorderResolver.getBorderState(te) : -2;
      boolean split = false;
      if (mode == 2 && table.getRowAtOffset(ranges[0], doc).getEntryCount() == table.getColumnCount() && index[0][0][1] != index[0][0][2]) {
         split = true;
      }

      if (!RangeEditor.isFullRowRange(table, index[0]) && !split) {
         int[] index1 = RangeEditor.getSpanEdgeBounds(table, index[0]);
         if (RangeEditor.canMoveSpan(table, index[0], index1)) {
            if (index.length <= 1) {
               if (RangeEditor.isFullRowRange(table, index[0])) {
                  RangeEditor.deleteRange(table);
                  return;
               }

               // A span ending at the row's final entry and covering more than one entry is pulled
               // back by one, as in clearRangeStyle.
               int length = index[0].length;

               for (int i = 0; i < length; ++i) {
                  int last = table.getRowAt(index[0][i][0]).getEntryCount() - 1;
                  if (last == index[0][i][2] && index[0][i][2] > index[0][i][1]) {
                     index[0][i][2] = last - 1;
                  }
               }

               RangeEditor.relayoutRanges(doc, table, index[0]);
               return;
            }

            int[][] index0 = RangeEditor.computeSpanBounds(doc, table, index1[0], index1[1]);
            if (RangeEditor.isFullRowRange(table, index0)) {
               RangeEditor.deleteRange(table);
               return;
            }

            RangeEditor.trimRanges(doc, table, index0);
         } else {
            int[] textToTable2 = getSelectedColumnSpan(doc, table, ranges);
            deleteColumnRange(table, doc, BorderResolver.computeRanges(textToTable2[0], textToTable2[1], table), textToTable2);
         }

         return;
      }

      RangeEditor.deleteRange(table);
   }

   /**
    * Works on the spans of the given offset ranges. Whole rows, and with one group full column
    * spans, go to RangeEditor directly; several groups are trimmed or sent to deleteRange when
    * movable and otherwise left as they are; a single group that is not a full column span is
    * clamped and passed to deleteColumns.
    */
   public static void deleteColumnRange(ShapeNode table, DocumentModel doc, long[] nRanges, int[] textToTable2) {
      int[][][] index = RangeEditor.splitRanges(doc, table, nRanges);
      // A null split result means nothing is done.
      if (index == null) {
         return;
      }

      int sLen = index.length;
      int[][] first = index[0];
      if (RangeEditor.isFullRowRange(table, first)) {
         RangeEditor.deleteRange(table);
         return;
      }

      if (sLen == 1 && RangeEditor.isFullColumnSpan(table, first)) {
         int rowCount = first.length;
         // Rows 1, 2 and 4 are three rows over four row numbers, so each row is handled on its
         // own, from the bottom up.
         if (rowCount != first[rowCount - 1][0] - first[0][0] + 1) {
            for (int i = rowCount - 1; i >= 0; --i) {
               RangeEditor.applyRowSpanEdits(doc, table, table.getRowAt(first[i][0]), table.getRowAt(first[i][0]));
            }

            return;
         }

         RangeEditor.applyEdits(doc, table, first);
         return;
      }

      if (sLen != 1) {
         int[] index1 = RangeEditor.getSpanEdgeBounds(table, first);
         if (RangeEditor.canMoveSpan(table, first, index1)) {
            int[][] index0 = RangeEditor.computeSpanBounds(doc, table, index1[0], index1[1]);
            if (RangeEditor.isFullRowRange(table, index0)) {
               RangeEditor.deleteRange(table);
               return;
            }

            RangeEditor.trimRanges(doc, table, index0);
            return;
         }

         return;
      }

      // Reached only with one group, because every other count returned above, so this loop runs
      // once.
      for (int k = sLen - 1; k >= 0; --k) {
         int sLen1 = index[k].length;

         for (int i = 0; i < sLen1; ++i) {
            int last = table.getRowAt(index[k][i][0]).getEntryCount() - 1;
            if (last == index[k][i][2] && index[k][i][2] > index[k][i][1]) {
               index[k][i][2] = last - 1;
            }
         }

         deleteColumns(doc, table, index[k], textToTable2);
      }
   }

   /**
    * Returns {first, last} column common to all rows the selection touches. Each row's lowest
    * start and highest end column are gathered, rows reached by a tall first or last cell get that
    * cell's bounds, and the result takes the greatest start and the smallest end over rows with
    * values. Row 0 over columns 1 to 3 and row 1 over 2 to 4 give {2, 3}.
    */
   public static int[] getSelectedColumnSpan(DocumentModel doc, ShapeNode table, long[] ranges) {
      int[] result = new int[2];
      int rangeStart = Integer.MAX_VALUE;
      int rangeEnd = Integer.MIN_VALUE;
      int[][] rowRange = new int[table.getRowCount()][2];

      for (int i = 0; i < rowRange.length; ++i) {
         ArrayUtils2.fill(rowRange[i], -1);
      }

      for (int i = 0; i < ranges.length; i += 2) {
         PageLayout cell1 = table.getCellAtOffset(ranges[i], doc);
         int rs = cell1.getRow().getIndex();
         int startCol = cell1.getRange().getStartColumn();
         if (rowRange[rs][0] == -1 || rowRange[rs][0] > startCol) {
            rowRange[rs][0] = startCol;
         }

         // A cell over several rows also sets the start of each lower row it reaches, and that
         // row's end when it is not yet set.
         int cdlen = cell1.getRange().getEndRow() - cell1.getRange().getStartRow();

         for (int k = 0; k < cdlen; ++k) {
            rowRange[rs + k + 1][0] = startCol;
            if (rowRange[rs + k + 1][1] == -1) {
               rowRange[rs + k + 1][1] = cell1.getRange().getEndColumn();
            }
         }

         int endCol;
         PageLayout cell2;
         // A range ending inside its first cell uses that cell's end; otherwise the cell just
         // before the end offset is used, or the entry before it when that is a row's final entry.
         if (ranges[i + 1] <= cell1.getEndOffset()) {
            endCol = cell1.getRange().getEndColumn();
            cell2 = cell1;
         } else {
            PageLayout lastCell = table.getCellAtOffset(ranges[i + 1] - 1L, doc);
            cell2 = lastCell.isLast() ? lastCell.getPrevious() : lastCell;
            endCol = cell2.getRange().getEndColumn();
         }

         if (rowRange[rs][1] == -1 || rowRange[rs][1] < endCol) {
            rowRange[rs][1] = endCol;
         }

         int cdlen2 = cell2.getRange().getEndRow() - cell2.getRange().getStartRow();

         for (int k = 0; k < cdlen2; ++k) {
            rowRange[rs + k + 1][1] = endCol;
            if (rowRange[rs + k + 1][0] == -1) {
               rowRange[rs + k + 1][0] = cell1.getRange().getStartColumn();
            }
         }
      }

      // Rows holding -1 are ignored on both sides; with no row set, the result stays at
      // Integer.MAX_VALUE and Integer.MIN_VALUE.
      for (int i = 0; i < rowRange.length; ++i) {
         if (rowRange[i][0] != -1 && rangeStart == Integer.MAX_VALUE) {
            rangeStart = rowRange[i][0];
         }

         if (rangeStart < rowRange[i][0]) {
            rangeStart = rowRange[i][0];
         }

         if (rowRange[i][1] != -1 && rangeEnd == Integer.MIN_VALUE) {
            rangeEnd = rowRange[i][1];
         }

         if (rangeEnd > rowRange[i][1] && rowRange[i][1] != -1) {
            rangeEnd = rowRange[i][1];
         }
      }

      result[0] = rangeStart;
      result[1] = rangeEnd;
      return result;
   }

   /**
    * Deletes the column span textToTable2 from the rows in index. Text is cleared first, outside
    * the batch; then cells crossing the span are split, spanning rows cut, cells shifted and
    * deleted, cells that crossed the span merged again, empty and short rows cleaned up, and
    * widths right of the span restored when it could move. List numbering is gathered before the
    * edit and refreshed after it.
    */
   public static void deleteColumns(DocumentModel doc, ShapeNode table, int[][] index, int[] textToTable2) {
      if (doc.isRecording()) {
         doc.fireCommand(new CellRefAction(table));
      }

      int sLen = index.length;
      ContainerNode newRow1 = table.getRowAt(index[0][0]);
      ContainerNode newRow2 = table.getRowAt(index[sLen - 1][0]);
      long offsetBegin = newRow1.getStartTime();
      long offsetEnd = newRow2.getEndTime();
      int[] index0 = RangeEditor.getSpanEdgeBounds(table, index);
      boolean firstLast = RangeEditor.canMoveSpan(table, index, index0);
      float[] rightWidths = null;
      // widths of the columns right of the deleted ones are restored afterwards
      if (firstLast) {
         // Saves the widths of every column right of index0[1]; with five columns and index0[1] 2,
         // columns 3 and 4 are saved.
         int rLen = table.getColumnCount() - 1 - index0[1];
         if (rLen > 0) {
            rightWidths = new float[rLen];

            for (int i = 0; i < rLen; ++i) {
               rightWidths[i] = table.getColumnWidth(index0[1] + 1 + i);
            }
         }
      }

      CellFormatter plg = DocumentHelper2.hasComponentAt(6, doc) ? (CellFormatter) doc.getHandler(6) : null;
      ArrayList pBorderList = null;
      long[] pBorderRange = null;
      if (plg != null) {
         boolean enabled = plg.isPaused();
         // The formatter is unpaused only while it gathers the cells, then set back to its earlier state.
         plg.setPaused(false);
         plg.gatherSelection(table, index);
         plg.setPaused(enabled);
         // The index list gathered here is queued now and, after the edit, queued again and
         // refreshed.
         pBorderList = plg.getIndexList();
         plg.suspend();
         pBorderRange = new long[]{offsetBegin};
         ListNumbering.queueListUpdate(doc, plg, pBorderRange, pBorderList, true, true);
      }

      // Text removal happens before the batch and the events are created.
      clearCellContents(doc, table, index, textToTable2);

      try {
         doc.beginBatch();
         TextEvent eventAfter = RangeEditor.newRangeAt(doc, offsetBegin, offsetEnd - offsetBegin, 2);
         TextEvent eventBefore = null;
         if (doc.isRecording()) {
            eventBefore = RangeEditor.newRangeAt(doc, offsetBegin, offsetEnd - offsetBegin, 1);
            doc.fireCommand(new ActionCommand(table, eventBefore, 9, 0));
         }

         int[][] splitSpans = splitCellsAtBounds(doc, table, index, eventAfter, eventBefore, textToTable2);

         // Spans that crossed the deleted columns lose that width: a span from 1 to 5 with columns
         // 2 to 3 deleted ends at 3.
         for (int i = 0; i < splitSpans.length; ++i) {
            if (splitSpans[i][1] != splitSpans[i][2]) {
               splitSpans[i][2] -= textToTable2[1] - textToTable2[0] + 1;
            }
         }

         // Spans are computed again for the column span, after the crossing cells were split.
         int[][][] index1 = RangeEditor.splitRanges(doc, table, BorderResolver.computeRanges(textToTable2[0], textToTable2[1], table));
         int[][] removedSpans = new int[sLen][3];
         int[][] spans = index1[0];
         boolean[][] deleteRowFlag = RangeEditor.computeWrapFlags(table, spans, removedSpans);
         float[] removedWidths = null;
         splitSpannedRows(doc, table, spans, deleteRowFlag, eventAfter, eventBefore);
         long[][] deleteOffsets = RangeEditor.toCellBounds(table, spans, deleteRowFlag);
         RangeEditor.shiftCellsLeft(doc, table, spans, removedSpans, removedWidths);
         boolean parentTableDeleted = RangeEditor.deleteCellRanges(doc, table, spans, removedSpans, deleteOffsets, deleteRowFlag, true, eventAfter, eventBefore);
         // The cells recorded by splitCellsAtBounds are merged back over their reduced spans.
         mergeSplitRows(doc, table, splitSpans);
         RangeEditor.compactEmptyLines(doc, table, eventAfter, eventBefore, true);
         boolean hasAddedBefore = RangeEditor.collapseShortRows(doc, table, table.getFirstRow(), table.getLastRow(), eventAfter, eventBefore);
         if (doc.isRecording()) {
            doc.fireCommand(new ActionCommand(table, eventAfter, 9, 1));
         }

         if (firstLast && rightWidths != null) {
            int count = rightWidths.length;
            int lastColumn = table.getColumnCount() - 1;
            int firstColumn = index0[0];
            // Widths are restored only when the saved count equals the number of columns from
            // index0[0] to the new last column, written from the right end leftward.
            if (count == lastColumn - firstColumn + 1 && lastColumn >= firstColumn) {
               for (int i = 0; i < count && i <= lastColumn && lastColumn - i >= firstColumn; ++i) {
                  table.setColumnWidthAt(lastColumn - i, rightWidths[count - 1 - i]);
               }
            }
         }

         RangeEditor.rebuildMerges(doc, table);
         TableHelper.layoutTableRows(table);
         // A full cell update runs only when no parent table was deleted and no row was added
         // before; otherwise only the structure is refreshed.
         if (!parentTableDeleted && !hasAddedBefore) {
            RangeEditor.applyCellUpdate(doc, table, eventAfter);
         } else {
            RangeEditor.refreshStructure(table);
         }
      } finally {
         doc.endBatch();
         if (plg != null) {
            plg.resume();
         }
      }

      if (pBorderList != null && plg != null) {
         ListNumbering.queueListUpdate(doc, plg, pBorderRange, pBorderList, false, true);
         plg.refresh(pBorderList, false, pBorderRange, true);
      }
   }

   /**
    * For each span with different start and end columns, the entries whose ranges start at the
    * span's start column and end at its end column are found, all entries except the final one
    * being searched and the last match kept, and merged with applyRangeStyle. After the merge, one
    * character at end - 2 is removed when the cell holds more than 2.
    */
   private static void mergeSplitRows(DocumentModel doc, ShapeNode table, int[][] spans) {
      int[][] index = new int[1][3];

      for (int k = 0; k < spans.length; ++k) {
         if (spans[k][1] != spans[k][2]) {
            index[0][0] = k;
            ContainerNode row = table.getRowAt(spans[k][0]);

            for (int c = 0; c < row.getEntryCount() - 1; ++c) {
               PageLayout cell = row.getChild(c);
               if (cell.getRange().getStartColumn() == spans[k][1]) {
                  index[0][1] = c;
               }

               if (cell.getRange().getEndColumn() == spans[k][2]) {
                  index[0][2] = c;
               }
            }

            PageLayout cell = applyRangeStyle(doc, table, index, true, true);
            long start = cell.getStartOffset();
            long end = cell.getEndOffset();
            if (end - start > 2L) {
               doc.deleteChars(end - 2L, 1L);
            }
         }
      }
   }

   /**
    * Splits each cell that crosses a bound of the column span cs to ce so that no cell lies partly
    * inside it, and returns one triple per row; a triple is filled only for a cell that reaches
    * past both bounds, the others keep zeros.
    */
   private static int[][] splitCellsAtBounds(DocumentModel doc, ShapeNode table, int[][] index, TextEvent eventAfter, TextEvent eventBefore, int[] textToTable) {
      int rs = index.length;
      int selCellsCs = textToTable[0];
      int selCellsCe = textToTable[1];
      int[][] index1 = new int[rs][3];

      for (int k = 0; k < rs; ++k) {
         ContainerNode row = table.getRowAt(k);
         index1[k][0] = k;

         for (int i = 0; i < row.getEntryCount() - 1; ++i) {
            PageLayout cell = row.getChild(i);
            CellRange sr = cell.getRange();
            // The cell overlaps the span and reaches outside it on at least one side.
            if (sr.getEndColumn() >= selCellsCs && sr.getStartColumn() <= selCellsCe && (sr.getStartColumn() < selCellsCs || sr.getEndColumn() > selCellsCe)) {
               if (sr.getStartColumn() < selCellsCs && sr.getEndColumn() > selCellsCe) {
                  index1[k][1] = sr.getStartColumn();
                  index1[k][2] = sr.getEndColumn();
               }

               PageLayout sCell = null;
               // A cell starting left of the span is cut after column cs - 1; a cell ending right
               // of it is cut after ce, on the returned piece when the first cut produced one
               // whose end is still past ce, otherwise on the cell itself.
               if (sr.getStartColumn() < selCellsCs) {
                  sCell = splitCellAfterColumn(doc, table, cell, selCellsCs - 1, eventAfter, eventBefore);
               }

               if (sCell != null && sCell.getRange().getEndColumn() > selCellsCe) {
                  splitCellAfterColumn(doc, table, sCell, selCellsCe, eventAfter, eventBefore);
               }

               if (sCell == null && sr.getEndColumn() > selCellsCe) {
                  splitCellAfterColumn(doc, table, cell, selCellsCe, eventAfter, eventBefore);
               }
            }
         }
      }

      return index1;
   }

   /**
    * Cuts cell after column rt, here a column number: the left part keeps columns up to rt and a
    * new right part gets rt + 1 to the old end. Rows run bottom to top; only the top row's right
    * part gets a content character, range data and the sheet style through
    * RangeEditor.applyCellStyle. Returns the left cell of the top row.
    */
   private static PageLayout splitCellAfterColumn(DocumentModel doc, ShapeNode table, PageLayout cell, int rt, TextEvent eventAfter, TextEvent eventBefore) {
      CellRange sr = cell.getRange();
      int selSheet = table.getSheetIndex();
      int rs = sr.getStartRow();
      int rec = sr.getEndRow();
      // Taken from TableHelper.getCellAttributes and marked as not merged, for the right part.
      CellStyle cellStyle = TableHelper.getCellAttributes(doc, selSheet, rs, sr.getStartColumn());
      cellStyle.hasMerge = true;
      cellStyle.merged = false;
      CellBorders cellStyleTemp = cell.getTextStyle().getBorders();
      CellRef[] array = RangeEditor.getRangeDataArray(doc, table, (RowSpanElement) cell.getContent());
      CellRef parentRangeData = array[0];
      CellRef parentRangeDataB = array[1];
      PageLayout firstCell = null;

      for (int ll = rec; ll >= rs; --ll) {
         PageLayout nearCell = table.getCellAt(ll, rt);
         PageLayout[] cells = new PageLayout[1];
         if (ll == rs) {
            CellRange leftRange = new CellRange(sr.getStartRow(), sr.getStartColumn(), sr.getEndRow(), rt);
            RangeEditor.applyRangeChange(doc, selSheet, leftRange);
            if (doc.isRecording()) {
               doc.fireCommand(new CellMoveAction(table, nearCell.getRow().getIndex(), nearCell.getIndex(), nearCell.getRange().clone(), 1));
            }

            nearCell.attachDoor(leftRange);
            eventAfter.addChange(RangeEditor.newTableSelection(table, nearCell, eventBefore));
            firstCell = nearCell;
            nearCell.getTextStyle().setPreferredWidth(TableHelper.computePreferredWidth(table, nearCell, table.getWidth()));
            nearCell.getTextStyle().setBorders(cellStyleTemp);
            CellRange rightRange = new CellRange(sr.getStartRow(), rt + 1, sr.getEndRow(), sr.getEndColumn());
            RangeEditor.applyRangeChange(doc, selSheet, rightRange);
            PageLayout pRow = new TableSegment(table.getRowAt(ll), rightRange, null, -1, true);
            cells[0] = pRow;
            long offset = nearCell.getEndOffset();
            if (doc.isRecording()) {
               doc.fireCommand(new CellCommand(doc, offset, 1L, 0));
            }

            doc.insertRange(offset, 1L, true);
            pRow.setContent(RangeEditor.createFormulaCell(TableHelper.getDoorsAt(selSheet, doc), doc, offset, parentRangeData, parentRangeDataB));
            RangeEditor.applyCellStyle(doc, selSheet, rightRange.getStartRow(), rightRange.getStartColumn(), cellStyle);
            pRow.getTextStyle().setWidth(pRow.getWeight());
            pRow.getTextStyle().applyBorders(cellStyleTemp);
         } else {
            CellRange leftRange = new CellRange(sr.getStartRow(), sr.getStartColumn(), sr.getEndRow(), rt);
            if (doc.isRecording()) {
               doc.fireCommand(new CellMoveAction(table, nearCell.getRow().getIndex(), nearCell.getIndex(), nearCell.getRange().clone(), 1));
            }

            nearCell.attachDoor(leftRange);
            eventAfter.addChange(RangeEditor.newTableSelection(table, nearCell, eventBefore));
            nearCell.getTextStyle().setBorders(cellStyleTemp);
            CellRange rightRange = new CellRange(sr.getStartRow(), rt + 1, sr.getEndRow(), sr.getEndColumn());
            PageLayout pRow = new TableSegment(table.getRowAt(ll), rightRange);
            pRow.getTextStyle().setBorders(cellStyleTemp);
            cells[0] = pRow;
         }

         table.getRowAt(ll).replaceChildren(doc, nearCell.getIndex() + 1, 0, cells, eventAfter, eventBefore);
      }

      return firstCell;
   }

   /**
    * Cuts merged cells that reach into the spans' rows from above, and those that continue below
    * the last span. A span with deleteRowFlag[k][1] set is excluded and row 0 has nothing above;
    * the first span scans from its first entry, later spans from after their last entry.
    */
   public static void splitSpannedRows(DocumentModel doc, ShapeNode table, int[][] index, boolean[][] deleteRowFlag, TextEvent eventAfter, TextEvent eventBefore) {
      int sLen = index.length;

      for (int k = 0; k < sLen; ++k) {
         if (!deleteRowFlag[k][1]) {
            int row = index[k][0];
            if (row != 0) {
               int start = k == 0 ? index[k][1] : index[k][2] + 1;
               ContainerNode oldRow = table.getRowAt(row);

               for (int c = start; c < oldRow.getEntryCount(); ++c) {
                  PageLayout sCell = oldRow.getChild(c);
                  if (sCell != null && sCell.isFull()) {
                     splitRowAt(doc, table, sCell, row, eventAfter, eventBefore);
                  }
               }
            }
         }
      }

      // When a row follows the last span, covered visible entries in that row from the first
      // span's start column on are cut at that row; a start entry of -1 is read as 0.
      if (index[sLen - 1][0] < table.getRowsSize() - 1) {
         int row = index[sLen - 1][0];
         int startCell = index[sLen - 1][1];
         if (startCell == -1) {
            startCell = 0;
         }

         int startColumn = table.getRowAt(row).getChild(startCell).getRange().getStartColumn();
         ++row;
         ContainerNode nextRow = table.getRowAt(row);
         int first = RangeEditor.indexOfCellAt(nextRow, startColumn);
         if (first == -1) {
            first = 0;
         }

         for (int c = first; c < nextRow.getEntryCount(); ++c) {
            PageLayout eCell = nextRow.getChild(c);
            if (eCell != null && eCell.isVisible() && eCell.isFull()) {
               splitRowAt(doc, table, eCell, row, eventAfter, eventBefore);
            }
         }
      }
   }

   /**
    * Removes the text of the selected cells, rows from last to first and entries from right to
    * left. Entries starting before column selCells2[0], row final entries and empty cells are
    * skipped. Track changes is switched off around removeText and switched back on only when it
    * was on before.
    */
   public static void clearCellContents(DocumentModel doc, ShapeNode table, int[][] index, int[] selCells2) {
      for (int k = index.length - 1; k >= 0; --k) {
         ContainerNode row = table.getRowAt(index[k][0]);
         int rsc = index[k][1];

         for (int rec = index[k][2]; rec >= rsc; --rec) {
            if (row != null) {
               PageLayout cell = row.getChild(rec);
               if (cell.getRange().getStartColumn() >= selCells2[0] && cell != null && !cell.isLast()) {
                  long offsetBegin = cell.getStartOffset();
                  long offsetEnd = cell.getEndOffset();
                  if (offsetEnd > offsetBegin) {
                     boolean enableFlag = doc.isTrackChanges();
                     if (enableFlag) {
                        doc.setTrackChanges(false);
                     }

                     ((WpDocument) doc).removeText(offsetBegin, offsetEnd - offsetBegin);
                     if (enableFlag) {
                        doc.setTrackChanges(true);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Gives the columns common to all selected rows the average of their current widths and turns
    * auto fit off: widths 20, 40 and 60 become 40 each. The common columns run from the greatest
    * start to the smallest end over rows with both bounds; a -1 bound is ignored.
    */
   public static void distributeColumnWidths(ShapeNode table, DocumentModel doc, TextEditor te, long[] ranges, float height) {
      te.beginEdit();
      int[][] index = getSelectedColumnIndexes(doc, table, ranges);
      doc.beginBatch();
      long offsetBegin = ranges[0];
      long offsetEnd = ranges[ranges.length - 1];
      if (doc.isRecording()) {
         TextEvent eventAfter = RangeEditor.newRangeAt(doc, offsetBegin, offsetEnd - offsetBegin, 4);
         doc.fireCommand(new ActionCommand(table, eventAfter, 9, 0));
      }

      int startCol = index[0][1];
      int endCol = index[0][2];

      for (int k = 1; k < index.length; ++k) {
         if (index[k][1] != -1 && index[k][2] != -1) {
            startCol = startCol == -1 ? index[k][1] : Math.max(startCol, index[k][1]);
            endCol = endCol == -1 ? index[k][2] : Math.min(endCol, index[k][2]);
         }
      }

      float widthSum = 0.0F;

      for (int i = startCol; i <= endCol; ++i) {
         widthSum += table.getColumnWidth(i);
      }

      float average = widthSum / (endCol - startCol + 1);

      for (int i = startCol; i <= endCol; ++i) {
         table.setColumnWidthAt(i, average);
      }

      te.endEdit();
      table.getObjectStyle().setAutoFit(false);
      TableHelper.layoutTableRows(table);
      RangeEditor.rebuildMerges(doc, table);
      RangeEditor.restoreSelection(table, ranges);
   }

   /**
    * Returns {row, start column, end column} per selected range. A bound is set to -1 when the
    * entry beyond it reports isFull; if at least one range keeps both bounds this marked list is
    * returned, otherwise the unmarked one.
    */
   private static int[][] getSelectedColumnIndexes(DocumentModel doc, ShapeNode table, long[] range) {
      int selCellsLen = range.length / 2;
      int[][] index = new int[selCellsLen][3];
      int[][] index1 = new int[selCellsLen][3];

      for (int k = 0; k < selCellsLen; ++k) {
         int r = table.indexOfRow(doc, range[k * 2]);
         ContainerNode row = table.getRowAt(r);
         PageLayout sCell = row.findChildAt(doc, range[k * 2]);
         // The end is looked up one offset before the range end, or at the start for an empty
         // range, and moved off the row's final entry.
         PageLayout eCell = row.findChildAt(doc, range[k * 2 + 1] > range[k * 2] ? range[k * 2 + 1] - 1L : range[k * 2]);
         if (eCell.isLast()) {
            eCell = eCell.getPrevious();
         }

         CellRange sr = sCell.getRange();
         CellRange er = eCell.getRange();
         int sc = sr.getStartColumn();
         int ec = er.getEndColumn();
         index1[k][0] = r;
         index1[k][1] = sc;
         index1[k][2] = ec;
         PageLayout prevCell = sCell.getPrevious();
         if (prevCell != null && prevCell.isFull()) {
            sc = -1;
         }

         PageLayout nextCell = eCell.getNext();
         if (nextCell != null && nextCell.isFull()) {
            ec = -1;
         }

         index[k][0] = r;
         index[k][1] = sc;
         index[k][2] = ec;
      }

      for (int k = 0; k < index.length; ++k) {
         if (index[k][1] != -1 && index[k][2] != -1) {
            return index;
         }
      }

      return index1;
   }
}
