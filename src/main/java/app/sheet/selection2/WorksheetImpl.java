/*
 * Wraps one sheet model as the worksheet object used by macros. It turns range text and defined
 * names into CellSelection wrappers, reads and writes cell values and whole-sheet default styles,
 * and passes protection, filter, print, comment, hyperlink and shape requests on to the sheet
 * model, its workbook view and helper classes. Trace arrows for precedents, dependents and errors
 * live as a ClickRegion array on the SheetContent and are rebuilt and written back there, while
 * validation circles are a RegionSnapshot overlay on the same content. Several helper objects are
 * built on first use and cached in fields. The constructor registers this instance with the
 * sheet's operations, and a calc event with id 83 later drops the sheet, workbook and shape
 * references.
 */
package app.sheet.selection2;

import app.api.chart.ChartFrame;
import app.model.attr.AttributeSink;
import app.api.format.BorderSource;
import app.text.attrs.FontAttributes;
import app.api.format.FormatSource;
import app.api.link.HyperlinkData;
import app.api.print.PrintManager;
import app.api.shape.CommentItem;
import app.api.shape.ShapeCollection;
import tools.graphics.shape.ShapeBase;
import app.chart.data.ChartObject;
import app.clipboard.ShapeObject;
import app.shape.edit.PictureFormat;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.rentavia.DocumentConverter;
import app.view.control.ControlEditor;
import app.hyperlink.dialog.BorderState;
import app.media.MediaInserter;
import app.media.MediaObject;
import emo.doors.CellRange;
import emo.eiobeans.com.MacroComponentContainer;
import app.format2.CellStyle2;
import app.format2.DocumentProperties2;
import app.format2.PictureObject;
import app.chart.style2.CharacterStyle;
import app.chart.style2.ChartStyle;
import app.filter.dialog.ConditionState;
import app.search.CellRangeSelector;
import app.search.FindReplace;
import app.search.RangeHelper;
import app.search.ReplaceCommand;
import app.filter.view.DataValidation;
import app.sheet.drawing.RangeEditor;
import app.sheet.drawing.ValidationRange;
import app.sheet.edit.CellSizeUtils;
import app.sheet.edit.ProtectionHandler;
import app.sheet.edit2.CellEditor2;
import app.sheet.edit2.CellRefs;
import app.sheet.fill.PageBreakEditor;
import app.sheet.fill.PrintNames;
import app.sheet.edit2.fill.TextConverter;
import app.sheet.format.PictureInserter;
import app.names.DefinedName;
import app.range.model.RangeEditHandler;
import app.sheet.calc.RecalcController;
import emo.spreadsheet.CellOperations;
import sheet.formula.text.CellRef;
import app.layout.region.ClickRegion;
import app.layout.region.RegionSnapshot;
import app.chart.interaction.CommentShape;
import app.chart.interaction.SheetShapeModel;
import app.sheet.picture.MacroControlFactory;
import app.sheet.view.SheetView;
import app.sheet.border.PrintJobUtil;
import app.attrs.RowSpanElement;
import sheet.edit.CompoundEdit;
import emo.chart.control.ChartControl;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import game.commonkit.UnitConverter;
import emo.commonkit.spell.spelling.ControlSpelling;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.file.print.PrintController;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.FilterListener;
import emo.interfaces.spreadsheet.SheetEditor;
import emo.interfaces.spreadsheet.SheetExtension;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.ComponentManager;
import emo.interfaces.ss.ma.FilterColumnList;
import emo.interfaces.ss.ma.FilterProperties;
import emo.interfaces.ss.ma.FilterRowList;
import emo.interfaces.ss.ma.SelectionSink;
import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.BreakListener;
import emo.interfaces.ss.ma.PageSetup;
import emo.interfaces.ss.ma.ProtectProperties;
import emo.interfaces.ss.ma.ScenarioCollection;
import emo.interfaces.ss.ma.SearchCriteria;
import emo.interfaces.ss.ma.SheetRangeSource;
import emo.interfaces.ss.ma.SheetNames;
import emo.interfaces.ss.ma.SelectionControl;
import emo.interfaces.ss.ma.TimeSeries;
import emo.interfaces.ss.ma.Workbook2;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.SheetEventAdapter;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class WorksheetImpl extends SheetEventAdapter implements MWorksheet {
   /**
    * The wrapped sheet model behind nearly every call. It is set by the constructor and set to
    * null by applyStyle on event 83, so later calls that dereference it fail.
    */
   protected SheetModel2 sheet;
   /**
    * The workbook view taken from the sheet at construction. It is used for range parsing, defined
    * names, the document title that trace code compares against, and for checking whether this
    * sheet is the active one.
    */
   private SpreadsheetView workbook;
   /**
    * Cached ShapeObject built by getShapes; each later getShapes call reloads its object list
    * instead of building a new wrapper.
    */
   private ShapeObject shapes;
   /**
    * Replaced by a new SelectionTracker on every getFreezePane call, so it holds only the object
    * handed out most recently.
    */
   private SelectionSink freezePane;
   /**
    * Replaced by a new RangeSelector on every getSplit call, like freezePane.
    */
   private SelectionControl split;
   private SheetNames manager;
   private PrintSettingsAdapter pageSetup;
   private MacroControlFactory componentManager;
   private SearchTaskFactory queryTables;
   private ColumnFilterList hPageBreaks;
   private RowFilterList vPageBreaks;
   private SheetViewOptions protectProperties;
   /**
    * Opaque value kept for the host through setSheetInfo; applyStyle passes its low 32 bits,
    * through the int cast, to the layout manager's restoreSheetInfo.
    */
   private long sheetInfo;

   /**
    * The workbook is read from the sheet before this object registers itself with addOperations,
    * so both fields are set before the sheet can call back into this instance.
    */
   protected WorksheetImpl(SheetModel2 sheet) {
      this.sheet = sheet;
      this.workbook = sheet.getSheet();
      sheet.addOperations(this);
   }

   @Override
   public SheetModel2 getSheet() {
      return this.sheet;
   }

   @Override
   public SpreadsheetView getWorkBook() {
      return this.workbook;
   }

   @Override
   public int getID() {
      return this.sheet.getIndex();
   }

   /**
    * One-based position in the workbook's sheet order, unlike getID, which returns the model's own
    * index; for example the third sheet gives indexOfSheet 2 and a result of 3.
    */
   public int getIndex() {
      return this.workbook.indexOfSheet(this.sheet) + 1;
   }

   @Override
   public String getName() {
      return this.sheet.getName();
   }

   /**
    * Names that SheetUtils.isValidName rejects are ignored without any error or return value, so
    * callers cannot tell that the rename did not happen.
    */
   @Override
   public void setName(String name) {
      if (SheetUtils.isValidName(name)) {
         this.workbook.renameSheet(this.sheet, name);
      }

   }

   /**
    * Parses with the last flag false and accepts the text only when parsing succeeds and every
    * parsed range has a non-negative end row and end column. A parsed but empty list counts as
    * valid, and a null parse result returns false.
    */
   @Override
   public boolean isRangeValide(String text) {
      Vector ranges = RangeHelper.parseRangesChecked(this.workbook, text, false);
      if (ranges != null) {
         for(int i = 0; i < ranges.size(); ++i) {
            CellRange range = (CellRange)ranges.get(i);
            int endRow = range.getEndRow();
            int endCol = range.getEndCol();
            if (endRow < 0 || endCol < 0) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public emo.interfaces.ss.ma.CellRange getRange(String text) {
      // Returns null when the text does not parse; otherwise all parsed areas go into one
      // CellSelection with mode 1.
      Vector ranges = RangeHelper.parseRangesChecked(this.workbook, text, true);
      return ranges == null ? null : new CellSelection(this, ranges, 1);
   }

   /**
    * Builds a whole-row reference covering rows 1 to 1048576, with an R prefix when the workbook
    * uses R1C1 notation, and resolves it through getRange(String).
    */
   public emo.interfaces.ss.ma.CellRange getWholeRange() {
      String text;
      if (this.workbook.isR1C1Style()) {
         text = "R1:R1048576";
      } else {
         text = "1:1048576";
      }

      return this.getRange(text);
   }

   /**
    * When the second text also parses, every area of both texts is folded one after another with
    * CellRange.union, and that single result replaces the list. When second is null or fails to
    * parse, only the first text's areas are returned, and a failed first text gives null.
    */
   @Override
   public emo.interfaces.ss.ma.CellRange getRange(String first, String second) {
      Vector ranges = this.parseRangeCells(first);
      if (ranges == null) {
         return null;
      } else {
         if (second != null) {
            Vector others = this.parseRangeCells(second);
            if (others != null) {
               CellRange union = (CellRange)ranges.get(0);

               for(int i = 1; i < ranges.size(); ++i) {
                  union = union.union((CellRange)ranges.get(i));
               }

               for(int i = 0; i < others.size(); ++i) {
                  union = union.union((CellRange)others.get(i));
               }

               ranges.clear();
               ranges.add(union);
               return new CellSelection(this, ranges, 1);
            }
         }

         return new CellSelection(this, ranges, 1);
      }
   }

   /**
    * Resolves a defined name on this sheet before trying plain reference text. A name whose
    * resolveCells gives null yields null, and an empty area array also yields null because the
    * vector is created only inside the loop.
    */
   private Vector parseRangeCells(String text) {
      PrintNames names = PrintNames.find(this.workbook);
      if (names != null) {
         DefinedName name = names.findName(this.sheet, text);
         if (name != null) {
            app.format2.CellRange[] areas = name.resolveCells(this.sheet);
            if (areas == null) {
               return null;
            }

            Vector ranges = null;
            ConfigStore config = this.workbook.getAppContext().getDocumentManager();
            int sheetId = this.sheet.getIndex();

            for(int i = 0; i < areas.length; ++i) {
               app.format2.CellRange area = areas[i];
               // The first area fixes the reference sheet; each later area is rejected, making the
               // whole name null, when its start sheet is known and differs from that sheet, or
               // when its known end sheet differs from its own start sheet.
               if (i == 0) {
                  sheetId = area.resolveStartSheet(config);
               } else {
                  int startSheet = area.resolveStartSheet(config);
                  int endSheet = area.resolveEndSheet(config);
                  // all areas of the name must lie on the same sheet
                  if ((startSheet != -1 && startSheet != sheetId) || (endSheet != -1 && startSheet != endSheet)) {
                     return null;
                  }
               }

               int endRow = area.endRow;
               int endCol = area.endCol;
               // A negative end coordinate marks a single-cell area, so the end takes the start;
               // for example an area starting at row 2, column 3 with both ends -1 becomes
               // CellRange(2, 3, 2, 3).
               if (endRow < 0) {
                  endRow = area.startRow;
               }

               if (endCol < 0) {
                  endCol = area.startCol;
               }

               if (ranges == null) {
                  ranges = new Vector();
               }

               ranges.add(new CellRange(area.startRow, area.startCol, endRow, endCol));
            }

            return ranges;
         }
      }

      // Text of the exact form R<digits>C<digits>, in any letter case, is parsed with the R1C1
      // flag set; for example "r2c3" matches, while "A1" and "R2C3:R4C4" go through the other call
      // with the flag cleared.
      if (text.matches("^(?i)r[0-9]+c[0-9]+$")) {
         return RangeHelper.parseRangesWith(this.workbook, text, true, true);
      } else {
         return RangeHelper.parseRangesWith(this.workbook, text, false, true);
      }
   }

   @Override
   public emo.interfaces.ss.ma.CellRange getRange(int startRow, int startCol, int endRow, int endCol) {
      // Wraps the given corners with mode 1 as given; no bounds or order check is made here.
      CellRange range = new CellRange(startRow, startCol, endRow, endCol);
      Vector ranges = new Vector();
      ranges.add(range);
      return new CellSelection(this, ranges, 1);
   }

   @Override
   public Object getCellValue(int row, int col) {
      // Unwraps the stored cell object by its type so callers get a plain value: storage payloads,
      // text, media text, an image path or a control's text. Any other object, including null for
      // an empty cell, is returned as stored.
      Object value = this.sheet.getCellObject(row, col);
      if (value instanceof SheetStorage) {
         value = ((SheetStorage)value).getPayload();
      } else if (value instanceof RowSpanElement) {
         // The application's document flag chooses between the full cell text and the trimmed text
         // of a RowSpanElement.
         if (this.sheet.getBinder().getApp().getOptions().isDocFlag()) {
            value = SheetUtils.getCellText((RowSpanElement)value);
         } else {
            value = SheetUtils.getTrimmedText((RowSpanElement)value);
         }
      } else if (value instanceof MediaObject) {
         value = ((MediaObject)value).getSheetText();
      } else if (value instanceof PictureObject) {
         value = ((PictureObject)value).resolveImagePath();
      } else if (value instanceof ControlEditor) {
         value = ((ControlEditor)value).getText();
      }

      return value;
   }

   @Override
   public emo.interfaces.ss.ma.CellRange getActiveCell() {
      // Builds a one-cell selection at the active row and column, using the CellSelection
      // constructor without a mode argument.
      int row = this.sheet.getActiveRow();
      int col = this.sheet.getActiveColumn();
      CellRange range = new CellRange(row, col, row, col);
      Vector ranges = new Vector();
      ranges.add(range);
      return new CellSelection(this, ranges);
   }

   @Override
   public emo.interfaces.ss.ma.CellRange getActiveRange() {
      return new CellSelection(this, this.sheet.getSelectedRanges());
   }

   @Override
   public void gotoRange(String text) {
      // Resolves through getRange(String) and then selects through RangeHelper by document title
      // and this sheet's ID, so the selection targets this sheet rather than whatever sheet is
      // active.
      emo.interfaces.ss.ma.CellRange range = this.getRange(text);
      int startRow = range.getStartRow();
      int startCol = range.getStartCol();
      int endRow = range.getEndRow();
      int endCol = range.getEndCol();
      RangeHelper.selectRange(this.workbook.getAppContext(), this.workbook.getDocument().getTitle(), this.getID(), startRow, startCol, endRow, endCol);
   }

   @Override
   public emo.interfaces.ss.ma.CellRange gotoSpecial(int kind, int option) {
      // Kind 6 is answered with null; any other kind and its option are passed as a two-element
      // array to a new CellRangeSelector for this sheet, and its result is wrapped.
      if (kind == 6) {
         return null;
      } else {
         return new CellSelection(this, (new CellRangeSelector(this.sheet)).collectByKind(new int[]{kind, option}));
      }
   }

   @Override
   public void setView(int view) {
      // Does nothing when there is no active view; otherwise applies the value to the view's
      // currently selected indexes through applyZoomToSelection.
      SheetView sheetView = (SheetView)this.sheet.getSheet().getAppContext().getActiveView();
      if (sheetView != null) {
         sheetView.applyZoomToSelection(sheetView.getSelectedIndexes(), view);
      }

   }

   @Override
   public void setDefaultFormat(FormatSource format) {
      // A null format does nothing. The passed style object itself is changed: when its override
      // flag is set and it has no format code, the format id picks a built-in code, and ids
      // outside 0 to 10 fall back to General.
      CellStyle2 style = (CellStyle2)format;
      if (style != null) {
         if (style.formatOverride && (style.getFormatCode() == null || style.getFormatCode().equals(""))) {
            switch(style.getFormatId()) {
            case 0:
               style.setFormatCode("General");
               break;
            case 1:
               style.setFormatCode("0.00_ ");
               break;
            case 2:
               style.setFormatCode("￥#,##0.00;￥-#,##0.00");
               break;
            case 3:
               style.setFormatCode("_ ￥* #,##0.00_ ;_ ￥* -#,##0.00_ ;_ ￥* \"-\"??_ ;_ @_ ");
               break;
            case 4:
               style.setFormatCode("yyyy\"年\"m\"月\"d\"日\"");
               break;
            case 5:
               style.setFormatCode("h:mm");
               break;
            case 6:
               style.setFormatCode("0.00%");
               break;
            case 7:
               style.setFormatCode("# ?/?");
               break;
            case 8:
               style.setFormatCode("0.00E+00");
               break;
            case 9:
               style.setFormatCode("@");
               break;
            case 10:
               style.setFormatCode("000000");
               break;
            default:
               style.setFormatCode("General");
            }
         }

         // Styles the whole grid, rows 0 to 1048575 and columns 0 to 16383, which is 1,048,576
         // rows by 16,384 columns, with no undo edit passed.
         this.sheet.setRangeStyle(0, 0, 1048575, 16383, style, null);
      }

   }

   @Override
   public void setDefaultBackground(AttributeSink background) {
      if (background != null) {
         FormatAttributes attributes = (FormatAttributes)background;
         // When both the bold flag and spacing rule 3 are set, the attributes' language field is
         // passed on as a background image path instead of building a fill.
         if (attributes.bold && attributes.spacingRule == 3) {
            this.setBackground(attributes.language);
         } else {
            // Otherwise a fresh style carries only the background fill, which StyleUtils builds
            // from the attributes and the document palette, and it is applied across the whole
            // grid.
            CellStyle2 style = new CellStyle2(this.sheet);
            style.hasBackground = true;
            style.backgroundFill = StyleUtils.applyStyleFlags(attributes, this.sheet.getBinder().getPalette(), 268435479);
            this.sheet.setRangeStyle(0, 0, 1048575, 16383, style, null);
         }
      }

   }

   @Override
   public void setDefaultFont(FontAttributes font) {
      // A fresh style with only the font set is applied across the whole grid, with no undo edit
      // passed.
      CellStyle2 style = new CellStyle2(this.sheet);
      style.setFont((CharacterStyle)font);
      this.sheet.setRangeStyle(0, 0, 1048575, 16383, style, null);
   }

   @Override
   public void setDefaultBorder(BorderSource border) {
      // Same pattern as setDefaultFont, with the border object applied to the style through
      // applyChartStyle.
      CellStyle2 style = new CellStyle2(this.sheet);
      style.applyChartStyle((ChartStyle)border);
      this.sheet.setRangeStyle(0, 0, 1048575, 16383, style, null);
   }

   @Override
   public void setZoomPercent(float percent) {
      // After the scale changes, the shape model is flagged so that shapes lay themselves out
      // again at the new zoom.
      this.sheet.setScale(percent);
      ((SheetShapeModel)this.sheet.getShapeModel()).setLayoutChanged(true);
   }

   @Override
   public float getZoomPercent() {
      return this.sheet.getScale();
   }

   @Override
   public void setBackground(String imagePath) {
      // The cached image is cleared along with the new path, so the painter cannot keep showing
      // the old picture. The active view must be a SheetView, because its painter's hasBackground
      // flag is set from whether a path was given.
      this.sheet.setImagePath(imagePath);
      this.sheet.setImage(null);
      this.refresh();
      if (imagePath != null) {
         ((SheetView)this.sheet.getSheet().getAppContext().getActiveView()).getPainter().hasBackground = true;
      } else {
         ((SheetView)this.sheet.getSheet().getAppContext().getActiveView()).getPainter().hasBackground = false;
      }

   }

   @Override
   public void setTabColor(Color color) {
      this.sheet.applyTabColor(color, null);
   }

   @Override
   public void setTabFontColor(Color color) {
      this.sheet.applyTabFontColor(color, null);
   }

   @Override
   public Color getTabColor() {
      return this.sheet.getTabColorValue();
   }

   @Override
   public Color getTabFontColor() {
      return this.sheet.getTabFontColorValue();
   }

   @Override
   public void setStandardRowHeight(double height) {
      // Standard sizes go through UnitConverter with unit code 3 in both directions, while the
      // per-row and per-column setters below use unit code 1.
      this.sheet.setDefaultRowHeight(UnitConverter.floatToUnitInt(3, (float)height), null);
   }

   @Override
   public double getStandardRowHeight() {
      return UnitConverter.unitToFloat(3, this.sheet.getDefaultRowHeight());
   }

   @Override
   public void setStandardColumnWidth(double width) {
      this.sheet.setDefaultColumnWidth(UnitConverter.floatToUnitInt(3, (float)width), null);
   }

   @Override
   public double getStandardColumnWidth() {
      return UnitConverter.unitToFloat(3, this.sheet.getDefaultColumnWidth());
   }

   /**
    * Gives the default column width as a character count through SheetUtils.pixelsToCharacters,
    * instead of the unit-3 value that getStandardColumnWidth returns.
    */
   public float getNormalizedColumnWidth() {
      return SheetUtils.pixelsToCharacters(this.sheet.getSheet(), this.sheet.getDefaultColumnWidth());
   }

   @Override
   public void setColumnWidth(int col, double width) {
      // Converts with unit code 1, passes true as the third argument and no undo edit.
      this.sheet.setColumnWidth(col, UnitConverter.floatToUnitInt(1, (float)width), true, null);
   }

   @Override
   public void setRowHeight(int row, double height) {
      this.sheet.setRowHeight(row, UnitConverter.floatToUnitInt(1, (float)height), true, null);
   }

   @Override
   public void spellingGrammar() {
      // The sheet is activated first so that the active view handed to ControlSpelling shows this
      // sheet.
      this.activate();
      AppContext2 context = this.sheet.getSheet().getAppContext();
      new ControlSpelling(context, context.getParentFrame(), true, (SheetView)context.getActiveView());
   }

   @Override
   public void translateToSimple() {
      // Conversion runs in place on every cell of this sheet through TextConverter;
      // translateToTraditional below does the same in the other direction.
      TextConverter.toSimplified(this.sheet);
   }

   @Override
   public void translateToTraditional() {
      TextConverter.toTraditional(this.sheet);
   }

   @Override
   public boolean isHide() {
      return this.sheet.isHiddenFlag();
   }

   @Override
   public ShapeCollection getShapes() {
      // The handler for the shape mediator is found by scanning the action table for the entry
      // whose document is this sheet's binder.
      if (this.shapes == null) {
         Document2 document = this.sheet.getBinder();
         AppContext2 context = this.sheet.getSheet().getAppContext();
         ActionInfo[] actions = context.getActionTable().items;
         ActionInfo action = null;

         for(int i = 0; i < actions.length; ++i) {
            if (actions[i].document == document) {
               action = actions[i];
               break;
            }
         }

         // When no action matches or there is no binder, nothing is cached and null is returned,
         // so the next call searches again.
         if (action != null && document != null) {
            // The handler is asked for the mediator with query 18; the new ShapeObject is then
            // filled with its own current object list.
            IShapeMediator mediator = (IShapeMediator)action.getHandler().queryValue(18, null);
            this.shapes = new ShapeObject(context, mediator, null, 0, this.sheet);
            this.shapes.setObjects(this.shapes.getObjects());
         }
      } else {
         // A cached wrapper gets its object list reset from getObjects on every call, so shapes
         // added since the last call are included.
         this.shapes.setObjects(this.shapes.getObjects());
      }

      return this.shapes;
   }

   public ShapeCollection createShapeGroup(ISolidObject[] objects) {
      // Returns null unless objects are given, this sheet is the workbook's active one, and an
      // active view exists, because the wrapper is built on the active view's selection mediator.
      if (objects != null && this.workbook.getActiveId() == this.sheet.getIndex() && this.sheet.getSheet().getAppContext().getActiveView() != null) {
         return new ShapeObject(this.sheet.getSheet().getAppContext(), ((SheetView)this.sheet.getSheet().getAppContext().getActiveView()).getSelectionMediator(), objects, 0, this.sheet);
      } else {
         return null;
      }
   }

   public SheetNames getSheetManager() {
      // Built on first use and then reused.
      if (this.manager == null) {
         this.manager = new NameManager2(this);
      }

      return this.manager;
   }

   @Override
   public int getMaxDataRow() {
      return this.sheet.getMaxRow();
   }

   @Override
   public int getMaxDataColumn() {
      return this.sheet.getMaxColumn();
   }

   @Override
   public boolean hasAutoFilter() {
      // Operations slot 5 holds the filter handler; without a handler the answer is false, and
      // otherwise the handler says whether it has a range.
      RangeEditHandler handler = (RangeEditHandler)this.sheet.getOperations(5);
      return handler != null ? handler.hasRange() : false;
   }

   @Override
   public void setCellText(int row, int col, String text) {
      // Writes the text with undo, recalculates only the one-cell rectangle, then requests a
      // repaint with code 4.
      this.sheet.setCellWithUndo(row, col, text, null);
      RecalcController.applyRect(this.workbook, this.sheet, row, col, row, col);
      this.sheet.requestRepaint(4);
   }

   @Override
   public void setCellValue(int row, int col, Object value) {
      try {
         if (value != null) {
            // Every value is converted through its string form, so it is parsed as typed input; an
            // Integer 5 is turned into "5" before convertValue decides what to store.
            Object converted = CellOperations.convertValue(value.toString(), this.sheet, row, col);
            this.sheet.setCellObject(row, col, converted);
         } else {
            // A null value empties the cell.
            this.sheet.setCellObject(row, col, null);
         }

         // Recalculates and notifies for this one cell only. Any exception during conversion,
         // storing or recalculation is swallowed, so a failure is invisible to the caller.
         RecalcController.applyRect(this.workbook, this.sheet, row, col, row, col);
         this.sheet.notifyRangeChanged(4, new CellRange(row, col, row, col));
      } catch (Exception e) {
      }

   }

   @Override
   public void setCellValue(int row, int col, Object[] values, boolean horizontal) {
      // Values are stored as given, without conversion or recalculation, and null entries are
      // skipped so the existing cell stays. For example row 2, column 1 with three values and
      // horizontal true fills (2,1), (2,2) and (2,3); with horizontal false it fills (2,1), (3,1)
      // and (4,1).
      if (values != null) {
         if (horizontal) {
            for(int i = values.length - 1; i >= 0; --i) {
               if (values[i] != null) {
                  this.sheet.setCellObject(row, col + i, values[i]);
               }
            }
         } else {
            for(int i = values.length - 1; i >= 0; --i) {
               if (values[i] != null) {
                  this.sheet.setCellObject(row + i, col, values[i]);
               }
            }
         }

         // One dirty mark with bit 33554432 covers the whole batch; refresh uses the same bit.
         this.sheet.markDirty(33554432L);
      }
   }

   @Override
   public void setCellValue(int row, int col, Object[][] values, boolean byRow) {
      if (values != null) {
         // With byRow, values[i][j] goes to (row + i, col + j); otherwise the array is transposed
         // to (row + j, col + i). Null inner arrays are skipped, but null elements inside an inner
         // array are written and clear their cells.
         if (byRow) {
            for(int i = values.length - 1; i >= 0; --i) {
               if (values[i] != null) {
                  for(int j = values[i].length - 1; j >= 0; --j) {
                     this.sheet.setCellObject(row + i, col + j, values[i][j]);
                  }
               }
            }
         } else {
            for(int i = values.length - 1; i >= 0; --i) {
               if (values[i] != null) {
                  for(int j = values[i].length - 1; j >= 0; --j) {
                     this.sheet.setCellObject(row + j, col + i, values[i][j]);
                  }
               }
            }
         }

         this.sheet.markDirty(33554432L);
      }
   }

   @Override
   public String getCellString(int row, int col) {
      // Media cells give their sheet text and picture cells their image path. Values that
      // SheetUtils.isConstantValue rejects give an empty string, and constants are formatted with
      // the cell's own style.
      Object value = this.sheet.getCellObject(row, col);
      if (value instanceof MediaObject) {
         return ((MediaObject)value).getSheetText();
      } else if (value instanceof PictureObject) {
         return ((PictureObject)value).resolveImagePath();
      } else {
         return SheetUtils.isConstantValue(value) ? SheetUtils.toDisplayString(this.workbook, value, this.sheet.getCellStyle(row, col)) : "";
      }
   }

   @Override
   public PrintManager getPrint() {
      // A new print controller is created on every call.
      return new PrintController(this.sheet.getSheet().getAppContext(), 0);
   }

   @Override
   public void showPreview() {
      PrintJobUtil.showPreview(this.workbook, this.sheet, this.workbook.getPreviewSettings(), false);
   }

   @Override
   public void select(String text) {
      // Text that does not parse changes nothing; the active cell is left where it was, unlike
      // select with four coordinates.
      Vector ranges = RangeHelper.parseRangesChecked(this.workbook, text, true);
      if (ranges != null) {
         this.sheet.applySelections(ranges, true);
         this.refresh();
      }
   }

   @Override
   public void select(int startRow, int startCol, int endRow, int endCol) {
      CellRange range = new CellRange(startRow, startCol, endRow, endCol);
      Vector ranges = new Vector();
      ranges.add(range);
      // The active cell moves to the top-left corner before the selection is applied.
      this.sheet.setActiveCell(startRow, startCol);
      this.sheet.applySelections(ranges, true);
      this.refresh();
   }

   @Override
   public void selectAll() {
      // Selects the whole grid from (0,0) to (1048575,16383).
      this.select(0, 0, 1048575, 16383);
      this.refresh();
   }

   @Override
   public void addMultiMedia(String path) {
      // Inserts the file at the sheet's active cell.
      MediaInserter.insertFile(path, this.sheet, this.sheet.getActiveRow(), this.sheet.getActiveColumn());
   }

   @Override
   public void caclulate() {
      // Runs RecalcController's local-change recalculation for this sheet.
      RecalcController.applyLocalChange(this.workbook, this.sheet);
   }

   @Override
   public void protect(int option, String password) {
      // The option argument is not used, and protection flags 0 are passed. Operations slot 0
      // holds the protection handler; when it is empty a new handler is made for this call.
      ProtectionHandler handler = (ProtectionHandler)this.sheet.getOperations(0);
      if (handler == null) {
         handler = new ProtectionHandler(this.sheet);
      }

      // The result of applyPassword is ignored here, and the undo manager is notified and the view
      // refreshed either way, unlike protect(String).
      handler.applyPassword(password, 0);
      SheetFormulaUtil.getCurrentUndoManager(this.sheet.getSheet().getAppContext()).notifyProtectionChanged(this.workbook.getDocument().getTitle(), this.sheet.getIndex());
      this.refresh();
   }

   @Override
   public boolean unProtect(String password) {
      ProtectionHandler handler = (ProtectionHandler)this.sheet.getOperations(0);
      if (handler == null) {
         handler = new ProtectionHandler(this.sheet);
      }

      // The view is refreshed whether or not the password was accepted.
      boolean result = handler.unprotect(password);
      this.refresh();
      return result;
   }

   @Override
   public PageSetup getPageSetup() {
      // Built on first use and then reused.
      if (this.pageSetup == null) {
         this.pageSetup = new PrintSettingsAdapter(this.sheet);
      }

      return this.pageSetup;
   }

   @Override
   public boolean equals(MWorksheet worksheet) {
      // Identity comparison: two wrappers of the same sheet are equal only when they are the same
      // object.
      return this == worksheet;
   }

   @Override
   public Workbook2 getParent() {
      return this.sheet.getBinder();
   }

   @Override
   public ComponentManager getMaComponentManager() {
      if (this.componentManager == null) {
         this.componentManager = new MacroControlFactory(this.sheet);
      }

      return this.componentManager;
   }

   @Override
   public boolean getSheetChartFlag() {
      return this.sheet.isChartSheet();
   }

   @Override
   public BreakListener getPageBreak() {
      // A new page-break editor with arguments 0, 0 is created on every call.
      return PageBreakEditor.create(this.sheet, 0, 0);
   }

   @Override
   public ScenarioCollection getScenarios() {
      // A new NameManager over the workbook and this sheet is returned on every call.
      return new NameManager(this.workbook, this.sheet);
   }

   @Override
   public SelectionSink getFreezePane() {
      this.freezePane = new SelectionTracker(this.sheet, this.workbook.getViewState());
      return this.freezePane;
   }

   @Override
   public SelectionControl getSplit() {
      this.split = new RangeSelector(this.sheet, this.workbook.getViewState());
      return this.split;
   }

   @Override
   public boolean addFatherTrace(int row, int col) {
      // The workbook's suspended flag is cleared while tracing and restored in finally, so an
      // exception cannot leave it changed.
      boolean suspended = this.workbook.isSuspended();
      this.workbook.setSuspended(false);
      boolean added = false;

      try {
         Vector refLists = new Vector();
         Vector points = new Vector();
         Point point = new Point(row, col);
         // Only a cell with at least one precedent starts a trace; the return value says whether a
         // trace pass ran.
         Vector refs = CellRefs.getCellRefs(this.sheet.getSheet().getAppContext(), this.workbook.getDocument().getTitle(), this.sheet.getIndex(), point.x, point.y);
         if (refs != null && refs.size() > 0) {
            points.add(point);
            refLists.add(refs);
            ((SheetContent)this.sheet).setRanges(this.buildFatherTraces(points, refLists));
            added = true;
         }

         // The dirty bit 2147483648 is set on the workbook's active sheet, which may differ from
         // this one, whether or not a trace was added.
         this.workbook.getActiveSheet().markDirty(2147483648L);
      } finally {
         this.workbook.setSuspended(suspended);
      }

      return added;
   }

   // Adds precedent arrows level by level until a new arrow has been drawn.
   private ClickRegion[] buildFatherTraces(Vector points, Vector refLists) {
      // Starts from the regions stored on the sheet content and returns a grown copy; the caller
      // writes it back with setRanges. Each pass of the outer loop is one level of the
      // breadth-first walk, where points and refLists are parallel vectors of cells and their
      // precedent lists.
      ClickRegion[] regions = ((SheetContent)this.sheet).getRanges();
      if (refLists != null && points != null) {
         Vector currentRefs = refLists;
         Vector currentPoints = points;
         boolean expand = true;
         if (refLists.size() <= 0) {
            return regions;
         }

         Vector lastRefs = null;
         String docId = this.workbook.getDocument().getTitle();
         float scale = this.sheet.getScale();

         // Stops when a level has no cells left to expand, or right after a level drew at least
         // one new arrow, because expand is then false.
         while(currentPoints != null && currentPoints.size() > 0) {
            Vector nextPoints = new Vector();
            Vector nextRefs = new Vector();
            int count = currentRefs.size();

            for(int i = 0; i < count; ++i) {
               Vector refs = (Vector)currentRefs.get(i);
               Point point = (Point)currentPoints.get(i);
               int refCount = refs.size();
               // A cell without its own anchor region gets a new one appended. The anchor point is
               // a quarter of the cell width in and half its height down; for bounds x=100, y=40,
               // width 64 and height 20, the anchor sits at (116, 50).
               int index = this.indexOfRegion(point.x, point.y);
               if (index == -1) {
                  int length = regions.length;
                  Rectangle bounds = CellSizeUtils.getCellBounds(this.sheet, point.x, point.y, point.x, point.y, scale, scale);
                  ClickRegion[] old = regions;
                  regions = new ClickRegion[length + 1];
                  regions[length] = new ClickRegion();
                  System.arraycopy(old, 0, regions, 0, length);
                  regions[length].setAnchor(point.x, point.y, bounds.x + (bounds.width >> 2), bounds.y + (bounds.height >> 1));
                  index = length;
               }

               boolean outside = false;

               for(int j = 0; j < refCount; ++j) {
                  Object ref = refs.get(j);
                  if (ref instanceof CellRange) {
                     CellRange area = (CellRange)ref;
                     // A range counts as local only when its document name equals this document's
                     // title and this sheet's index lies between its minimum and maximum sheet
                     // ids; anything else marks the cell as having an off-sheet precedent.
                     if (docId != null && docId.equals(area.sheetName) && this.sheet.getIndex() >= area.minSheetId && this.sheet.getIndex() <= area.maxSheetId) {
                        int startRow = area.startRow;
                        int startCol = area.startColumn;
                        int endRow = area.endRow;
                        int endCol = area.endColumn;
                        // A single-cell range becomes an arrow point if that cell is still free in
                        // the region; any new arrow sets expand to false, so this level is the
                        // last one drawn.
                        if (startRow == endRow && startCol == endCol) {
                           if (regions[index].isFree(startRow, startCol)) {
                              Rectangle bounds = CellSizeUtils.getCellBounds(this.sheet, startRow, startCol, startRow, startCol, scale, scale);
                              regions[index].addPoint(startRow, startCol, bounds.x + (bounds.width >> 2), bounds.y + (bounds.height >> 1));
                              expand = false;
                           }
                        } else {
                           // This Rectangle holds cell coordinates rather than pixels: x is the
                           // start row, y the start column, width the end row and height the end
                           // column.
                           Rectangle cells = new Rectangle(startRow, startCol, endRow, endCol);
                           if (regions[index].isNewRect(cells)) {
                              Rectangle first = CellSizeUtils.getCellBounds(this.sheet, startRow, startCol, startRow, startCol, scale, scale);
                              Rectangle area2 = CellSizeUtils.getCellBounds(this.sheet, endRow, endCol, endRow, endCol, scale, scale);
                              // Grows the last cell's bounds back to the first cell's corner; with
                              // the first cell at (100,40) and the last at (228,80), each 64 by
                              // 20, the box becomes x 100, y 40, width 192, height 60.
                              area2.width += area2.x - first.x;
                              area2.height += area2.y - first.y;
                              area2.x = first.x;
                              area2.y = first.y;
                              regions[index].addRectPair(cells, area2, first.x + (first.width >> 2), first.y + (first.height >> 1));
                              expand = false;
                           }
                        }

                        // A range that spans several sheets is drawn locally and also flagged as
                        // reaching outside.
                        if (area.minSheetId != area.maxSheetId) {
                           outside = true;
                        }

                        // Only while nothing new has been drawn is each cell of the range queried
                        // for its own precedents and queued for the next level. Cells already
                        // queued are skipped, and a cell is queued only when the last queued list
                        // does not refer back to any starting point.
                        if (expand) {
                           for(int r = startRow; r <= endRow; ++r) {
                              for(int c = startCol; c <= endCol; ++c) {
                                 if (!this.containsPoint(nextPoints, r, c)) {
                                    Vector precedents = CellRefs.getCellRefs(this.sheet.getSheet().getAppContext(), docId, this.sheet.getIndex(), r, c);
                                    if (precedents != null && precedents.size() > 0 && !this.containsTrace(lastRefs, points)) {
                                       nextPoints.add(new Point(r, c));
                                       nextRefs.add(precedents);
                                       lastRefs = precedents;
                                    }
                                 }
                              }
                           }
                        }
                     } else {
                        outside = true;
                     }
                  } else if (ref instanceof CellRef) {
                     CellRef cellRef = (CellRef)ref;
                     if (docId != null && docId.equals(cellRef.sheetName) && this.sheet.getIndex() == cellRef.sheetId) {
                        int r = cellRef.row;
                        int c = cellRef.col;
                        // Single-cell references use the same free-slot test and the same
                        // quarter-width, half-height arrow point as single-cell ranges.
                        if (regions[index].isFree(r, c)) {
                           Rectangle bounds = CellSizeUtils.getCellBounds(this.sheet, r, c, r, c, scale, scale);
                           regions[index].addPoint(r, c, bounds.x + (bounds.width >> 2), bounds.y + (bounds.height >> 1));
                           expand = false;
                        }

                        if (expand && !this.containsPoint(nextPoints, r, c)) {
                           Vector precedents = CellRefs.getCellRefs(this.sheet.getSheet().getAppContext(), docId, this.sheet.getIndex(), r, c);
                           if (precedents != null && precedents.size() > 0 && !this.containsTrace(lastRefs, points)) {
                              nextPoints.add(new Point(r, c));
                              nextRefs.add(precedents);
                              lastRefs = precedents;
                           }
                        }
                     } else {
                        outside = true;
                     }
                  }
               }

               if (outside) {
                  // references to other sheets are shown as an arrow from a neighbouring cell
                  int[] neighbor = this.getTraceNeighbor(regions[index].anchorX, regions[index].anchorY);
                  if (regions[index].canStart(neighbor[0], neighbor[1])) {
                     Rectangle bounds = CellSizeUtils.getCellBounds(this.sheet, neighbor[0], neighbor[1], neighbor[0], neighbor[1], scale, scale);
                     regions[index].tryAddPoint(neighbor[0], neighbor[1], bounds.x + (bounds.width >> 2), bounds.y + (bounds.height >> 1));
                     expand = false;
                  }
               }
            }

            // A level that drew nothing hands its queued cells on as the next level; once
            // something was drawn, both vectors are nulled to end the loop.
            if (expand) {
               currentPoints = nextPoints;
               currentRefs = nextRefs;
            } else {
               currentPoints = null;
               currentRefs = null;
            }
         }

         return regions;
      } else {
         return regions;
      }
   }

   @Override
   public boolean addSonTrace(int row, int col) {
      // Same suspended-flag handling and dirty marking as addFatherTrace, but it starts from the
      // cells that refer to this cell.
      boolean suspended = this.workbook.isSuspended();
      this.workbook.setSuspended(false);

      try {
         Vector refLists = new Vector();
         Vector points = new Vector();
         Point point = new Point(row, col);
         Vector refs = CellRefs.findReferences(this.sheet.getSheet().getAppContext(), this.workbook.getDocument().getTitle(), this.sheet.getIndex(), point.x, point.y);
         boolean added = false;
         if (refs != null && refs.size() > 0) {
            points.add(point);
            refLists.add(refs);
            ((SheetContent)this.sheet).setRanges(this.buildSonTraces(points, refLists));
            added = true;
         }

         this.workbook.getActiveSheet().markDirty(2147483648L);
         return added;
      } finally {
         this.workbook.setSuspended(suspended);
      }
   }

   // Adds dependent arrows level by level until a new arrow has been drawn.
   private ClickRegion[] buildSonTraces(Vector points, Vector refLists) {
      // Unlike the precedent walk, each dependent gets its own anchor region and the arrow points
      // back to the source cell. The array is grown ahead by one slot per reference and trimmed
      // once the real count is known.
      ClickRegion[] regions = ((SheetContent)this.sheet).getRanges();
      if (refLists != null && points != null) {
         boolean expand = true;
         if (refLists.size() <= 0) {
            return ((SheetContent)this.sheet).getRanges();
         }

         Vector currentRefs = refLists;
         Vector currentPoints = points;
         Vector lastRefs = null;
         String docId = this.workbook.getDocument().getTitle();

         while(currentPoints != null && currentPoints.size() > 0) {
            Vector nextPoints = new Vector();
            Vector nextRefs = new Vector();
            int count = currentPoints.size();

            for(int i = 0; i < count; ++i) {
               Vector refs = (Vector)currentRefs.get(i);
               Point point = (Point)currentPoints.get(i);
               int refCount = refs.size();
               int length = regions.length;
               ClickRegion[] old = regions;
               // The reserved slots are all filled with empty regions first, so the anchors set
               // below never meet a null entry.
               regions = new ClickRegion[length + refCount];
               System.arraycopy(old, 0, regions, 0, length);

               for(int j = 0; j < refCount; ++j) {
                  regions[length + j] = new ClickRegion();
               }

               int added = 0;
               boolean outside = false;
               float scale = this.sheet.getScale();

               for(int j = 0; j < refCount; ++j) {
                  CellRef cellRef = (CellRef)refs.get(j);
                  if (docId != null && docId.equals(cellRef.sheetName) && this.sheet.getIndex() == cellRef.sheetId) {
                     int r = cellRef.row;
                     int c = cellRef.col;
                     // An existing anchor for the dependent is reused; otherwise the next reserved
                     // slot, counted by added, gets one.
                     int index = this.indexOfRegion(r, c);
                     if (index == -1) {
                        index = length + added;
                        Rectangle bounds = CellSizeUtils.getCellBounds(this.sheet, r, c, r, c, scale, scale);
                        regions[index].setAnchor(r, c, bounds.x + (bounds.width >> 2), bounds.y + (bounds.height >> 1));
                        ++added;
                     }

                     // The arrow from the dependent's region to the source cell is added only if
                     // that cell is still free there; drawing anything ends the walk after this
                     // level.
                     if (regions[index].isFree(point.x, point.y)) {
                        Rectangle bounds = CellSizeUtils.getCellBounds(this.sheet, point.x, point.y, point.x, point.y, scale, scale);
                        regions[index].addPoint(point.x, point.y, bounds.x + (bounds.width >> 2), bounds.y + (bounds.height >> 1));
                        expand = false;
                     }

                     // The expansion rules match the precedent walk: only while nothing was drawn,
                     // skipping cells already queued, and only when the last queued list does not
                     // point back to a starting cell.
                     if (expand && !this.containsPoint(nextPoints, r, c)) {
                        Point next = new Point(r, c);
                        Vector dependents = CellRefs.findReferences(this.sheet.getSheet().getAppContext(), docId, this.sheet.getIndex(), r, c);
                        if (dependents != null && dependents.size() > 0 && !this.containsTrace(lastRefs, points)) {
                           nextPoints.add(next);
                           nextRefs.add(dependents);
                           lastRefs = dependents;
                        }
                     }
                  } else {
                     outside = true;
                  }
               }

               if (outside) {
                  // A dependent elsewhere never takes a slot, so whenever outside is set at least
                  // one reserved slot is still free for the marker region built from the neighbour
                  // cell toward the source.
                  int index = length + added;
                  int[] neighbor = this.getTraceNeighbor(point.x, point.y);
                  Rectangle bounds = CellSizeUtils.getCellBounds(this.sheet, neighbor[0], neighbor[1], neighbor[0], neighbor[1], scale, scale);
                  regions[index].start(neighbor[0], neighbor[1], bounds.x + (bounds.width >> 2), bounds.y + (bounds.height >> 1));
                  ++added;
                  if (regions[index].canStart(point.x, point.y)) {
                     Rectangle target = CellSizeUtils.getCellBounds(this.sheet, point.x, point.y, point.x, point.y, scale, scale);
                     regions[index].addPoint(point.x, point.y, target.x + (target.width >> 2), target.y + (target.height >> 1));
                     expand = false;
                  }
               }

               // Unused reserved slots are cut off; for example with 4 existing regions, 3
               // references and 2 placed regions, the array shrinks from 7 to 6.
               if (added != refCount) {
                  ClickRegion[] trimmed = regions;
                  regions = new ClickRegion[length + added];
                  System.arraycopy(trimmed, 0, regions, 0, length + added);
               }
            }

            if (expand) {
               currentRefs = nextRefs;
               currentPoints = nextPoints;
            } else {
               currentRefs = null;
               currentPoints = null;
            }
         }

         return regions;
      } else {
         return ((SheetContent)this.sheet).getRanges();
      }
   }

   private boolean containsTrace(Vector refs, Vector points) {
      // Null or empty inputs give false. Otherwise the answer is true when any reference is a
      // one-cell range or cell reference on this document and sheet that sits at one of the
      // points.
      if (refs != null && refs.size() >= 1 && points != null && points.size() >= 1) {
         int refCount = refs.size();
         int pointCount = points.size();
         String docId = this.workbook.getDocument().getTitle();

         for(int i = 0; i < pointCount; ++i) {
            Point point = (Point)points.get(i);

            for(int j = 0; j < refCount; ++j) {
               Object ref = refs.get(j);
               if (ref instanceof CellRange) {
                  CellRange area = (CellRange)ref;
                  // Sheet names are compared ignoring case here, while the trace walks use equals.
                  if (area.sheetName.equalsIgnoreCase(docId) && area.minSheetId == this.sheet.getIndex() && area.maxSheetId == this.sheet.getIndex() && area.startRow == point.x && area.endRow == point.x && area.startColumn == point.y && area.endColumn == point.y) {
                     return true;
                  }
               } else if (ref instanceof CellRef) {
                  CellRef cellRef = (CellRef)ref;
                  if (cellRef.sheetName.equalsIgnoreCase(docId) && cellRef.sheetId == this.sheet.getIndex() && cellRef.row == point.x && cellRef.col == point.y) {
                     return true;
                  }
               }
            }
         }

         return false;
      } else {
         return false;
      }
   }

   private boolean containsPoint(Vector points, int row, int col) {
      // Linear scan over Point entries, with x holding the row and y the column.
      for(int i = points.size() - 1; i >= 0; --i) {
         Point point = (Point)points.get(i);
         if (point.x == row && point.y == col) {
            return true;
         }
      }

      return false;
   }

   private int[] getTraceNeighbor(int row, int col) {
      // Picks the cell diagonally up and to the left. A row or column minus one that is zero or
      // less flips to plus one, so (5,0) gives (4,1) and (1,1) gives (2,2).
      int[] neighbor = new int[]{row - 1, col - 1};
      if (row - 1 <= 0) {
         neighbor[0] = row + 1;
      }

      if (col - 1 <= 0) {
         neighbor[1] = col + 1;
      }

      return neighbor;
   }

   private int indexOfRegion(int row, int col) {
      // Searches the array stored on the sheet content, not any copy being built, and skips
      // regions whose started flag is set. It returns the first anchor at the cell, or -1.
      ClickRegion[] regions = ((SheetContent)this.sheet).getRanges();

      for(int i = 0; i < regions.length; ++i) {
         if (!regions[i].started && regions[i].anchorX == row && regions[i].anchorY == col) {
            return i;
         }
      }

      return -1;
   }

   @Override
   public void removeFatherTrace(int row, int col) {
      boolean suspended = this.workbook.isSuspended();
      this.workbook.setSuspended(false);

      try {
         ClickRegion[] regions = ((SheetContent)this.sheet).getRanges();
         // Removes the whole anchor region for the cell, taking all its arrows with it; a cell
         // without one changes nothing, but the finally block still restores the suspended flag.
         int index = this.indexOfRegion(row, col);
         if (index == -1) {
            return;
         }

         int length = regions.length;
         ClickRegion[] remaining = new ClickRegion[length - 1];
         System.arraycopy(regions, 0, remaining, 0, index);
         System.arraycopy(regions, index + 1, remaining, index, length - index - 1);
         ((SheetContent)this.sheet).setRanges(remaining);
         this.workbook.getActiveSheet().markDirty(2147483648L);
      } finally {
         this.workbook.setSuspended(suspended);
      }

   }

   @Override
   public void removeSonTrace(int row, int col) {
      boolean suspended = this.workbook.isSuspended();
      this.workbook.setSuspended(false);

      try {
         ClickRegion[] regions = ((SheetContent)this.sheet).getRanges();
         int length = regions.length;
         if (length == 0) {
            return;
         }

         // Every region holding an arrow point at the cell, other than its activeIndex point,
         // loses that point; only the first such point in a region is handled.
         for(int i = 0; i < length; ++i) {
            int pointCount = regions[i].pointsX.length;

            for(int j = 0; j < pointCount; ++j) {
               if (regions[i].pointsX[j] == row && regions[i].pointsY[j] == col && regions[i].activeIndex != j) {
                  regions = this.removeArrowTarget(regions, i, row, col);
                  // When a region was dropped entirely, the index steps back so that the region
                  // shifted into this slot is checked too.
                  if (length > regions.length) {
                     length = regions.length;
                     --i;
                  }
                  break;
               }
            }
         }

         ((SheetContent)this.sheet).setRanges(regions);
         this.workbook.getActiveSheet().markDirty(2147483648L);
      } finally {
         this.workbook.setSuspended(suspended);
      }

   }

   private ClickRegion[] removeArrowTarget(ClickRegion[] regions, int index, int row, int col) {
      // A region whose only content is this one point and no rectangles is removed from the array;
      // otherwise just the point is removed, and the same array is returned.
      if (regions[index].pointsX.length == 1 && regions[index].rects.length == 0 && regions[index].pointsX[0] == row && regions[index].pointsY[0] == col) {
         int length = regions.length;
         ClickRegion[] old = regions;
         regions = new ClickRegion[length - 1];
         System.arraycopy(old, 0, regions, 0, index);
         System.arraycopy(old, index + 1, regions, index, length - index - 1);
      } else {
         regions[index].removePoint(row, col);
      }

      return regions;
   }

   @Override
   public void showTraceError(int row, int col) {
      boolean suspended = this.workbook.isSuspended();
      this.workbook.setSuspended(false);

      try {
         Vector refs = CellRefs.getCellRefs(this.sheet.getSheet().getAppContext(), this.workbook.getDocument().getTitle(), this.sheet.getIndex(), row, col);
         Object value = this.sheet.getCellObject(row, col);
         // Only a storage cell whose flags equal 2752512 starts the trace; any other cell shows
         // the message w10139 instead.
         if (value instanceof SheetStorage) {
            if (((SheetStorage)value).getFlags() == 2752512) {
               this.showTraceRecursive(row, col, refs);
               this.workbook.getActiveSheet().markDirty(2147483648L);
            } else {
               MessageBox.showMessage(this.sheet.getSheet().getAppContext().getParentFrame(), "w10139");
            }
         } else {
            MessageBox.showMessage(this.sheet.getSheet().getAppContext().getParentFrame(), "w10139");
         }
      } finally {
         this.workbook.setSuspended(suspended);
      }

   }

   // Follows the first precedent holding an error value; otherwise draws all precedents.
   private boolean showTraceRecursive(int row, int col, Vector refs) {
      // Recursion follows one chain of precedents; each level reads the stored regions again, so
      // the array is written back with setRanges before recursing, or the nested call would lose
      // the anchor just added. Empty refs give false.
      float scale = this.sheet.getScale();
      Rectangle cellBounds = CellSizeUtils.getCellBounds(this.sheet, row, col, row, col, scale, scale);
      int size = refs.size();
      if (size == 0) {
         return false;
      }

      ClickRegion[] regions = ((SheetContent)this.sheet).getRanges();
      int length = regions.length;
      int index = this.indexOfRegion(row, col);
      if (index == -1) {
         ClickRegion[] old = regions;
         regions = new ClickRegion[length + 1];
         regions[length] = new ClickRegion();
         System.arraycopy(old, 0, regions, 0, length);
         regions[length].setAnchor(row, col, cellBounds.x + (cellBounds.width >> 2), cellBounds.y + (cellBounds.height >> 1));
         index = length;
      }

      boolean searching = true;
      String docId = this.workbook.getDocument().getTitle();
      int sheetId = this.sheet.getIndex();

      // The first matching precedent found in reference order is followed; once searching turns
      // false, no other precedent at this level is drawn.
      for(int i = 0; i < size && searching; ++i) {
         Object ref = refs.get(i);
         if (ref instanceof CellRange) {
            CellRange area = (CellRange)ref;
            int startRow = area.startRow;
            int startCol = area.startColumn;
            int endRow = area.endRow;
            int endCol = area.endColumn;
            if (docId != null && docId.equals(area.sheetName) && sheetId >= area.minSheetId && sheetId <= area.maxSheetId) {
               for(int r = startRow; r <= endRow && searching; ++r) {
                  for(int c = startCol; c <= endCol; ++c) {
                     Object value = this.sheet.getCellObject(r, c);
                     // Cells that are not storage objects with flags 2752512 are passed over.
                     if (!(value instanceof SheetStorage) || ((SheetStorage)value).getFlags() != 2752512) {
                        continue;
                     }

                     Rectangle bounds = CellSizeUtils.getCellBounds(this.sheet, r, c, r, c, scale, scale);
                     regions[index].addPoint(r, c, bounds.x + (bounds.width >> 2), bounds.y + (bounds.height >> 1));
                     Vector precedents = CellRefs.getCellRefs(this.sheet.getSheet().getAppContext(), docId, sheetId, r, c);
                     ((SheetContent)this.sheet).setRanges(regions);
                     // Recursion is skipped when the next cell's precedents include the current
                     // cell, so two cells referring to each other do not loop forever.
                     if (!this.containsCell(row, col, precedents)) {
                        this.showTraceRecursive(r, c, precedents);
                     }

                     searching = false;
                     break;
                  }
               }
            }
         } else if (ref instanceof CellRef) {
            CellRef cellRef = (CellRef)ref;
            int r = cellRef.row;
            int c = cellRef.col;
            Object value = this.sheet.getCellObject(r, c);
            if (value instanceof SheetStorage && docId != null && docId.equals(cellRef.sheetName) && sheetId == cellRef.sheetId && ((SheetStorage)value).getFlags() == 2752512) {
               Rectangle bounds = CellSizeUtils.getCellBounds(this.sheet, r, c, r, c, scale, scale);
               regions[index].addPoint(r, c, bounds.x + (bounds.width >> 2), bounds.y + (bounds.height >> 1));
               Vector precedents = CellRefs.getCellRefs(this.sheet.getSheet().getAppContext(), docId, sheetId, r, c);
               ((SheetContent)this.sheet).setRanges(regions);
               if (!this.containsCell(row, col, precedents)) {
                  this.showTraceRecursive(r, c, precedents);
               }

               searching = false;
               break;
            }
         }
      }

      // When no precedent matched, every precedent is drawn at once, as a rectangle for ranges and
      // a point for single cells, and off-sheet ones get a neighbour-cell marker.
      if (searching) {
         boolean outside = false;

         for(int i = 0; i < size; ++i) {
            Object ref = refs.get(i);
            if (ref instanceof CellRange) {
               CellRange area = (CellRange)ref;
               int startRow = area.startRow;
               int startCol = area.startColumn;
               int endRow = area.endRow;
               int endCol = area.endColumn;
               Rectangle cells = new Rectangle(startRow, startCol, endRow, endCol);
               Rectangle first = CellSizeUtils.getCellBounds(this.sheet, startRow, startCol, startRow, startCol, scale, scale);
               Rectangle bounds = CellSizeUtils.getCellBounds(this.sheet, endRow, endCol, endRow, endCol, scale, scale);
               bounds.width += bounds.x - first.x;
               bounds.height += bounds.y - first.y;
               bounds.x = first.x;
               bounds.y = first.y;
               if (docId != null && docId.equals(area.sheetName) && sheetId >= area.minSheetId && sheetId <= area.maxSheetId) {
                  regions[index].addRectPair(cells, bounds, first.x + (first.width >> 2), first.y + (first.height >> 1));
                  if (area.minSheetId != area.maxSheetId) {
                     outside = true;
                  }
               } else {
                  outside = true;
               }
            } else if (ref instanceof CellRef) {
               CellRef cellRef = (CellRef)ref;
               if (docId != null && docId.equals(cellRef.sheetName) && sheetId == cellRef.sheetId) {
                  int r = cellRef.row;
                  int c = cellRef.col;
                  Rectangle bounds = CellSizeUtils.getCellBounds(this.sheet, r, c, r, c, scale, scale);
                  regions[index].addPoint(r, c, bounds.x + (bounds.width >> 2), bounds.y + (bounds.height >> 1));
                  ((SheetContent)this.sheet).setRanges(regions);
               } else {
                  outside = true;
               }
            }
         }

         if (outside) {
            int[] neighbor = this.getTraceNeighbor(regions[index].anchorX, regions[index].anchorY);
            Rectangle bounds = CellSizeUtils.getCellBounds(this.sheet, neighbor[0], neighbor[1], neighbor[0], neighbor[1], scale, scale);
            regions[index].tryAddPoint(neighbor[0], neighbor[1], bounds.x + (bounds.width >> 2), bounds.y + (bounds.height >> 1));
            ((SheetContent)this.sheet).setRanges(regions);
         }
      }

      // At the end of every level that had references, the selection is set to the cell traced
      // from.
      CellRange range = new CellRange(row, col, row, col);
      Vector ranges = new Vector();
      ranges.add(range);
      this.sheet.applySelections(ranges, true);
      return true;
   }

   private boolean containsCell(int row, int col, Vector refs) {
      // Null or empty refs give false.
      if (refs == null) {
         return false;
      }

      int size = refs.size();
      if (size < 1) {
         return false;
      }

      String docId = this.workbook.getDocument().getTitle();
      int sheetId = this.sheet.getIndex();

      for(int i = 0; i < size; ++i) {
         Object ref = refs.get(i);
         if (ref instanceof CellRange) {
            CellRange area = (CellRange)ref;
            int startRow = area.startRow;
            int startCol = area.startColumn;
            int endRow = area.endRow;
            int endCol = area.endColumn;
            // A local range contains the cell when the cell lies inside its bounds; the nested
            // loops visit every cell of the range to check this.
            if (docId != null && docId.equals(area.sheetName) && sheetId >= area.minSheetId && sheetId <= area.maxSheetId) {
               for(int r = startRow; r <= endRow; ++r) {
                  for(int c = startCol; c <= endCol; ++c) {
                     if (r == row && c == col) {
                        return true;
                     }
                  }
               }
            }
         } else if (ref instanceof CellRef) {
            CellRef cellRef = (CellRef)ref;
            int r = cellRef.row;
            int c = cellRef.col;
            Object value = this.sheet.getCellObject(r, c);
            // A single cell reference counts only if it is local, points at the cell, and that
            // cell holds a storage object with flags 2752512.
            if (value instanceof SheetStorage && docId != null && docId.equals(cellRef.sheetName) && sheetId == cellRef.sheetId && ((SheetStorage)value).getFlags() == 2752512 && r == row && c == col) {
               return true;
            }
         }
      }

      return false;
   }

   @Override
   public void clearArrows() {
      // The sheet is marked dirty only when there were arrows to clear; a null array is written
      // back as null.
      ClickRegion[] regions = ((SheetContent)this.sheet).getRanges();
      if (regions != null && regions.length != 0) {
         regions = new ClickRegion[0];
         this.sheet.markDirty(2147483648L);
      }

      // The sheet's hidden flag is cleared on every call, whether or not arrows existed.
      this.sheet.setHidden(false);
      ((SheetContent)this.sheet).setRanges(regions);
   }

   @Override
   public void circleInvalid() {
      // Operations slot 6 holds the validation editor; without it, or without ranges, the overlay
      // is cleared through drawCircles(null).
      RangeEditor editor = (RangeEditor)this.sheet.getOperations(6);
      Vector ranges = editor != null ? editor.getRanges() : null;
      if (ranges != null && ranges.size() != 0) {
         this.drawCircles(collectCircleCells(ranges, this.sheet));
         // The undo manager is notified and overlayShown is set even when collectCircleCells
         // returned null because no cell failed or the user cancelled.
         SheetFormulaUtil.getCurrentUndoManager(this.sheet.getSheet().getAppContext()).notifyCirclesChanged(this.workbook.getDocument().getTitle(), this.sheet.getIndex());
         ((SheetContent)this.sheet).overlayShown = true;
         return;
      }

      this.drawCircles(null);
   }

   // Collects the cells whose values fail their validation rule.
   private static int[][] collectCircleCells(Vector ranges, SheetModel2 sheet) {
      // Cells are collected into a buffer of 50 pairs that doubles when full; finding the 51st
      // invalid cell grows it to 100 and copies the first 50 pairs.
      int count = 0;
      int capacity = 50;
      int[][] cells = new int[capacity][2];
      int size = ranges.size();
      SpreadsheetView book = sheet.getSheet();

      for(int i = 0; i < size; ++i) {
         // Each validation range is cloned before its bounds are read.
         ValidationRange range = (ValidationRange)((ValidationRange)ranges.elementAt(i)).clone();
         int top = range.getTop();
         int left = range.getLeft();
         int bottom = range.getBottom();
         int right = range.getRight();
         // When SheetFormulaUtil.getLevel() is not zero, the message c60871 is shown for each
         // range. Answer 0 recalculates the workbook's adjusted cells first, answer 2 cancels the
         // whole scan with null, and any other answer goes on without recalculating.
         if (SheetFormulaUtil.getLevel() != 0) {
            switch(MessageBox.showMessage(sheet.getSheet().getAppContext().getParentFrame(), "c60871")) {
            case 0:
               RecalcController.applyAdjustCells(book);
               break;
            case 2:
               return null;
            default:
               break;
            }
         }

         for(int row = top; row <= bottom; ++row) {
            for(int col = left; col <= right; ++col) {
               if (!DataValidation.isValidCellValue(sheet, sheet.getCellObject(row, col), row, col, range)) {
                  ++count;
                  if (count > capacity) {
                     capacity *= 2;
                     int[][] grown = new int[capacity][2];
                     System.arraycopy(cells, 0, grown, 0, count - 1);
                     cells = grown;
                  }

                  cells[count - 1] = new int[]{row, col};
               }
            }
         }
      }

      // The result is trimmed to exactly the number found, or null when no cell failed.
      if (count == 0) {
         return null;
      } else {
         int[][] result = new int[count][2];
         System.arraycopy(cells, 0, result, 0, count);
         return result.length == 0 ? null : result;
      }
   }

   /**
    * Null or empty input clears the overlay instead.
    */
   private void drawCircles(int[][] cells) {
      if (cells != null && cells.length != 0) {
         RegionSnapshot snapshot = new RegionSnapshot();
         snapshot.cells = cells;
         int length = cells.length;
         if (length < 1) {
            return;
         }

         snapshot.bounds = new Rectangle[length];
         Vector merged = this.sheet.getRangeList();
         int mergedCount = merged != null ? merged.size() : 0;
         float scale = this.sheet.getScale();

         for(int i = 0; i < length; ++i) {
            boolean single = true;

            // A cell covered by a range in the sheet's range list is circled over that whole
            // range, using the first matching range; any other cell uses its own bounds.
            for(int j = 0; j < mergedCount; ++j) {
               CellRange range = (CellRange)merged.get(j);
               if (range.contains(cells[i][0], cells[i][1])) {
                  int startRow = range.getStartRow();
                  int endRow = range.getEndRow();
                  int startCol = range.getStartCol();
                  int endCol = range.getEndCol();
                  snapshot.bounds[i] = CellSizeUtils.getCellBounds(this.sheet, startRow, startCol, endRow, endCol, scale, scale);
                  single = false;
                  break;
               }
            }

            if (single) {
               snapshot.bounds[i] = CellSizeUtils.getCellBounds(this.sheet, cells[i][0], cells[i][1], cells[i][0], cells[i][1], scale, scale);
            }
         }

         ((SheetContent)this.sheet).setOverlay(snapshot);
         return;
      }

      this.clearCircles();
   }

   @Override
   public void clearCircles() {
      // Clearing also notifies the undo manager, then installs an empty snapshot and clears
      // overlayShown.
      SheetFormulaUtil.getCurrentUndoManager(this.workbook.getAppContext()).notifyCirclesChanged(this.workbook.getDocument().getTitle(), this.sheet.getIndex());
      RegionSnapshot snapshot = new RegionSnapshot();
      snapshot.cells = new int[0][0];
      snapshot.bounds = new Rectangle[0];
      ((SheetContent)this.sheet).setOverlay(snapshot);
      ((SheetContent)this.sheet).overlayShown = false;
   }

   @Override
   public void addHyperlink(int row, int col, HyperlinkData data) {
      // The data must be a DocumentProperties2. Each of its getters feeds the BorderState setter
      // paired with it below, and the string overload repeats the same pairing, so both must
      // change together.
      DocumentProperties2 properties = (DocumentProperties2)data;
      BorderState link = new BorderState(this.sheet.getAppContext());
      link.setAddress(properties.getAuthor());
      link.setLocation(link.getSheetName(), properties.getKeywords(), properties.getVersion());
      link.setHeader(properties.getHeader());
      link.setHint(properties.getRightMargin());
      link.setCellLink(properties.getZoom());
      link.setTextValue(properties.getFlags());
      link.setLinkType(properties.getDocumentId());
      link.setTarget(properties.getSelectedItem());
      link.setHintText(properties.getLinkText());
      link.setAnchorCell(properties.getFrame());
      link.setSubAddress(properties.getLinkTarget());
      link.setDisplayTarget(properties.getHint());
      // The link is stored for the single cell through setRangeBorder, with no undo edit passed.
      this.sheet.setRangeBorder(row, col, row, col, link, null);
   }

   @Override
   public HyperlinkData getHyperlink(int row, int col) {
      // A cell without a link gives null; otherwise a new DocumentProperties2 is filled from the
      // link's accessors as paired below.
      BorderState link = this.sheet.getCellHyperlink(row, col);
      if (link == null) {
         return null;
      } else {
         DocumentProperties2 properties = new DocumentProperties2(link);
         properties.setTitle(link.getTooltip());
         properties.setSubject(link.getSubject());
         properties.setPageCount(link.getFrameName());
         properties.setLeftMargin(link.getBookmarkName());
         properties.setTopMargin(link.getTextValue());
         properties.setViewMode(link.getDescription());
         properties.setSelectedIndex(link.getBookmarkName());
         properties.setDocument(link.getTextCount());
         properties.setHintText(link.getHintText());
         properties.setAnchorCell(link.getAnchorCell());
         properties.setLinkKind(link.getLinkType());
         properties.setRefName(link.getRefName());
         properties.setDisplayTarget(link.getDisplayTarget());
         return properties;
      }
   }

   @Override
   public void addHyperlink(String text, HyperlinkData data) {
      // Acts only when the text parses to exactly one range; multi-area or unparseable text is
      // ignored silently, and the whole range gets the one link.
      Vector ranges = RangeHelper.parseRanges(this.workbook, text);
      if (ranges != null && ranges.size() == 1) {
         DocumentProperties2 properties = (DocumentProperties2)data;
         BorderState link = new BorderState(this.sheet.getAppContext());
         link.setAddress(properties.getAuthor());
         link.setLocation(link.getSheetName(), properties.getKeywords(), properties.getVersion());
         link.setHeader(properties.getHeader());
         link.setHint(properties.getRightMargin());
         link.setCellLink(properties.getZoom());
         link.setTextValue(properties.getFlags());
         link.setLinkType(properties.getDocumentId());
         link.setTarget(properties.getSelectedItem());
         link.setHintText(properties.getLinkText());
         link.setAnchorCell(properties.getFrame());
         link.setSubAddress(properties.getLinkTarget());
         link.setDisplayTarget(properties.getHint());
         CellRange range = (CellRange)ranges.get(0);
         int startRow = range.getStartRow();
         int startCol = range.getStartCol();
         this.sheet.setRangeBorder(startRow, startCol, range.getEndRow(), range.getEndCol(), link, null);
      }
   }

   @Override
   public void removeHyperlink(String text) {
      // Same single-range rule as the string addHyperlink; each cell of the range is handled by
      // removeHyperlink(row, col).
      Vector ranges = RangeHelper.parseRanges(this.workbook, text);
      if (ranges != null && ranges.size() == 1) {
         CellRange range = (CellRange)ranges.get(0);
         int startRow = range.getStartRow();
         int startCol = range.getStartCol();
         int endRow = range.getEndRow();
         int endCol = range.getEndCol();

         for(int row = startRow; row <= endRow; ++row) {
            for(int col = startCol; col <= endCol; ++col) {
               this.removeHyperlink(row, col);
            }
         }

      }
   }

   @Override
   public void removeHyperlink(int row, int col) {
      // Acts only when SheetUtils.isFullWidthChar accepts the value of findCellIndex for code
      // 32715. It clears the cell format, then resets underline and sets the font to black on the
      // cell's style.
      if (SheetUtils.isFullWidthChar(this.sheet.findCellIndex(row, col, 32715))) {
         this.sheet.clearCellFormat(row, col);
         CellStyle2 style = this.sheet.getCellStyle(row, col);
         if (style != null) {
            style.underlineType = 0;
            style.fontColor = Color.black;
         }

         // The edited style is registered through countStyle to get its index, which is then
         // stored as the cell's entry.
         int styleIndex = this.workbook.getSheetFlags().countStyle(style);
         this.sheet.setCellEntry(row, col, styleIndex);
         this.refresh();
      }

   }

   @Override
   public boolean hasHyperlink(int row, int col) {
      return this.sheet.getCellHyperlink(row, col) != null;
   }

   @Override
   public CommentItem getComment(int row, int col) {
      // When this sheet is active, the wrapper uses the active view's selection mediator;
      // otherwise it uses a CommentShape over the sheet's shape model, with no view attached.
      ISolidObject comment = this.sheet.getShapeAt(row, col);
      if (comment == null) {
         return null;
      } else if (this.workbook.getActiveId() == this.sheet.getIndex()) {
         return new ShapeObject(this.sheet.getSheet().getAppContext(), ((SheetView)this.sheet.getBinder().getApp().getActiveView()).getSelectionMediator(), new ISolidObject[]{comment}, 0);
      } else {
         return new ShapeObject(this.sheet.getSheet().getAppContext(), new CommentShape(this.sheet.getShapeModel(), this.sheet.getSheet().getAppContext()), new ISolidObject[]{comment}, 0);
      }
   }

   @Override
   public CommentItem insertComment(int row, int col) {
      CommentShape commentShape;
      // Same choice of mediator as getComment. For an inactive sheet, the view from mediator hub
      // query 18 is registered on the new CommentShape when one is available.
      if (this.workbook.getActiveId() == this.sheet.getIndex()) {
         commentShape = ((SheetView)this.sheet.getSheet().getAppContext().getActiveView()).getSelectionMediator();
      } else {
         AppContext2 context = this.sheet.getBinder().getApp();
         IShapeMediator mediator = (IShapeMediator)context.getMediatorHub().invoke(18, null);
         commentShape = new CommentShape(this.sheet.getShapeModel(), context);
         if (mediator != null && commentShape != null) {
            commentShape.registerView(mediator.getView());
         }
      }

      ISolidObject comment = commentShape.createComment(this.sheet, row, col);
      return new ShapeObject(this.sheet.getSheet().getAppContext(), commentShape, new ISolidObject[]{comment}, 0, this.sheet);
   }

   @Override
   public void editComment() {
      CommentShape commentShape;
      // The inactive-sheet CommentShape here is built from the binder's application context rather
      // than the sheet's.
      if (this.workbook.getActiveId() == this.sheet.getIndex()) {
         commentShape = ((SheetView)this.sheet.getSheet().getAppContext().getActiveView()).getSelectionMediator();
      } else {
         commentShape = new CommentShape(this.sheet.getShapeModel(), this.sheet.getBinder().getApp());
      }

      commentShape.editSelectedComment();
   }

   @Override
   public CommentItem removeComment(int row, int col) {
      CommentShape commentShape;
      if (this.workbook.getActiveId() == this.sheet.getIndex()) {
         commentShape = ((SheetView)this.sheet.getSheet().getAppContext().getActiveView()).getSelectionMediator();
      } else {
         commentShape = new CommentShape(this.sheet.getShapeModel(), this.sheet.getSheet().getAppContext());
      }

      // After the comment shape is removed, the cell attribute 32716 is set on the cell.
      ISolidObject comment = commentShape.removeComment(this.sheet, row, col);
      this.sheet.setCellAttributeValue(row, col, 32716);
      return new ShapeObject(this.sheet.getSheet().getAppContext(), commentShape, new ISolidObject[]{comment}, 0, this.sheet);
   }

   @Override
   public int getCommentCount() {
      // Counts every object on the shape model's layers, returning 0 when there are none.
      ISolidObject[] comments = ((SheetShapeModel)this.sheet.getShapeModel()).getAllLayerObjects();
      return comments != null ? comments.length : 0;
   }

   @Override
   public boolean hasComment(int row, int col) {
      return this.sheet.getShapeAt(row, col) != null;
   }

   @Override
   public CommentItem previousComment() {
      CommentShape commentShape;
      if (this.workbook.getActiveId() == this.sheet.getIndex()) {
         commentShape = ((SheetView)this.sheet.getSheet().getAppContext().getActiveView()).getSelectionMediator();
      } else {
         commentShape = new CommentShape(this.sheet.getShapeModel(), this.sheet.getSheet().getAppContext());
      }

      ISolidObject comment = commentShape.findPreviousComment();
      return comment == null ? null : new ShapeObject(this.sheet.getSheet().getAppContext(), commentShape, new ISolidObject[]{comment}, 0, this.sheet);
   }

   @Override
   public CommentItem nextComment() {
      CommentShape commentShape;
      if (this.workbook.getActiveId() == this.sheet.getIndex()) {
         commentShape = ((SheetView)this.sheet.getSheet().getAppContext().getActiveView()).getSelectionMediator();
      } else {
         commentShape = new CommentShape(this.sheet.getShapeModel(), this.sheet.getSheet().getAppContext());
      }

      ISolidObject comment = commentShape.findNextComment();
      return comment == null ? null : new ShapeObject(this.sheet.getSheet().getAppContext(), commentShape, new ISolidObject[]{comment}, 0, this.sheet);
   }

   @Override
   public boolean isCommentVisible() {
      // Reads the application-wide options mode rather than anything on this sheet, so it does not
      // reflect per-comment settings.
      return this.sheet.getSheet().getAppContext().getOptions().getMode() == 2;
   }

   @Override
   public void setCommentVisible(boolean visible) {
      // Sets the visibility of every layer object to 1 or 0, then refreshes once.
      ISolidObject[] comments = ((SheetShapeModel)this.sheet.getShapeModel()).getAllLayerObjects();
      if (comments != null) {
         for(int i = 0; i < comments.length; ++i) {
            comments[i].setCommentVisible(visible ? 1 : 0);
         }
      }

      this.refresh();
   }

   @Override
   public void setCommentVisible(int row, int col, boolean visible) {
      ISolidObject comment = this.sheet.getShapeAt(row, col);
      if (comment != null) {
         comment.setCommentVisible(visible ? 1 : 0);
      }

   }

   @Override
   public CommentItem[] getAllComments() {
      CommentShape commentShape;
      if (this.workbook.getActiveId() == this.sheet.getIndex()) {
         commentShape = ((SheetView)this.sheet.getSheet().getAppContext().getActiveView()).getSelectionMediator();
      } else {
         commentShape = new CommentShape(this.sheet.getShapeModel(), this.sheet.getSheet().getAppContext());
      }

      ISolidObject[] comments = ((SheetShapeModel)this.sheet.getShapeModel()).getAllLayerObjects();
      // Returns an empty array rather than null when there are no layer objects.
      if (comments == null) {
         return new ShapeObject[0];
      }

      ShapeObject[] items = new ShapeObject[comments.length];

      for(int i = 0; i < comments.length; ++i) {
         items[i] = new ShapeObject(this.sheet.getSheet().getAppContext(), commentShape, new ISolidObject[]{comments[i]}, 0, this.sheet);
      }

      return items;
   }

   @Override
   public void removeAllComments() {
      // Passes the rectangle from (0,0) to the sheet's max data row and column to
      // CellEditor2.clearRange, with no undo edit.
      CellEditor2.clearRange(this.sheet, new CellRange(0, 0, this.sheet.getMaxRow(), this.sheet.getMaxColumn()), null);
   }

   @Override
   public void setHide(boolean hide) {
      // Unhiding clears the flag directly and pushes view option 9 with the current view state;
      // hiding goes through the workbook's hideSheet.
      if (!hide) {
         this.sheet.setHiddenFlag(hide);
         this.workbook.setViewOption(9, this.workbook.getViewState());
      } else {
         this.workbook.hideSheet(this.sheet, this.workbook.getViewState(), hide);
      }

   }

   /**
    * Returns the form controls of one type on this sheet, in shape order. The type is the code of
    * MacroComponentContainer: 2 check box, 6 combo box and so on.
    */
   public Vector getValidationsAt(int type) {
      Vector controls = new Vector();
      // getShapes can return null, in which case the result is empty; shapes whose data is not a
      // control container are skipped.
      ShapeObject shapeObject = (ShapeObject)this.getShapes();
      ISolidObject[] objects = shapeObject == null ? null : shapeObject.getObjects();
      if (objects != null) {
         for(int i = 0; i < objects.length; ++i) {
            Object data = objects[i].getDataByPointer();
            if (data instanceof MacroComponentContainer && ((MacroComponentContainer)data).getState() == type) {
               controls.add(data);
            }
         }
      }

      return controls;
   }

   @Override
   public ChartFrame[] getCharts() {
      // A chart sheet answers with its single chart editor. Otherwise shapes of object type 3 are
      // collected, and null is returned when there are none.
      if (this.getSheetChartFlag()) {
         ChartControl chart = ((ChartObject)this.workbook.getSheetObject(this.sheet.getIndex())).getChartEditor();
         return new ChartFrame[]{chart};
      } else {
         ISolidObject[] objects = ((ShapeObject)this.getShapes()).getObjects();
         if (objects != null && objects.length != 0) {
            Vector charts = new Vector();

            for(int i = 0; i < objects.length; ++i) {
               if (objects[i].getObjectType() == 3) {
                  charts.add(((ChartObject)objects[i].getDataByPointer()).getChartEditor());
               }
            }

            if (charts.size() > 0) {
               return (ChartFrame[])charts.toArray(new ChartFrame[charts.size()]);
            } else {
               return null;
            }
         } else {
            return null;
         }
      }
   }

   @Override
   public void requestFocus() {
      // Does nothing when there is no active view.
      SheetView view = (SheetView)this.sheet.getSheet().getAppContext().getActiveView();
      if (view != null) {
         view.requestFocus();
      }

   }

   @Override
   public void activate() {
      // Asks the application's view manager to show this sheet of its binder.
      this.sheet.getBinder().getApp().getViewManager().activate(this.sheet.getBinder(), this.sheet);
   }

   @Override
   public TimeSeries createTimeSeries() {
      return null;
   }

   @Override
   public TimeSeries getTimeSeries() {
      return null;
   }

   @Override
   public void insertWorksheet() {
      this.sheet.getSheet().addSheet(this.sheet);
   }

   @Override
   public void insertWordDocument(int row, int col) {
      // The active cell is moved to the target for the insert and then put back, so the inserted
      // object of type 1 is placed at (row, col) and the caller's cursor is unchanged.
      int activeRow = this.sheet.getActiveRow();
      int activeCol = this.sheet.getActiveColumn();
      this.sheet.setActiveCell(row, col);
      this.sheet.getBinder().insertSheetOfType(1);
      this.sheet.setActiveCell(activeRow, activeCol);
   }

   @Override
   public void insertPresentation(int row, int col) {
      // Same save, move and restore of the active cell, inserting type 2.
      int activeRow = this.sheet.getActiveRow();
      int activeCol = this.sheet.getActiveColumn();
      this.sheet.setActiveCell(row, col);
      this.sheet.getBinder().insertSheetOfType(2);
      this.sheet.setActiveCell(activeRow, activeCol);
   }

   @Override
   public emo.interfaces.ss.ma.CellRange findNext(SearchCriteria criteria) {
      SearchSettings settings = (SearchSettings)criteria;
      // Index 10 of the settings' value array is set to zero before the search; this changes the
      // caller's settings object.
      int[] values = settings.getValues();
      if (values[10] != 0) {
         values[10] = 0;
      }

      if ((new FindReplace(this.workbook)).searchBook(values, settings.getFindText(), settings.getStartRange())) {
         SheetModel2 activeSheet = this.workbook.getActiveSheet();
         // The hit is read from the workbook's active sheet, which may not be this sheet, but it
         // is wrapped with this worksheet.
         return new CellSelection(this, activeSheet.getSelectedRanges());
      } else {
         return null;
      }
   }

   @Override
   public void replaceWith(SearchCriteria criteria) {
      SearchSettings settings = (SearchSettings)criteria;
      // Single-sheet mode replaces only within this sheet's selected ranges and passes this
      // sheet's index; otherwise the workbook-wide command runs.
      if (settings.isSingleSheet()) {
         (new ReplaceCommand(this.sheet.getSheet())).replaceInRanges(settings.getValues(), settings.getFindText(), settings.getStartRange(), settings.getReplaceText(), settings.getEndRange(), null, this.sheet.getSelectedRanges(), new int[]{this.sheet.getIndex()}, null, null);
      } else {
         (new ReplaceCommand(this.sheet.getSheet())).executeWithListener(settings.getValues(), settings.getFindText(), settings.getStartRange(), settings.getReplaceText(), settings.getEndRange(), null, null);
      }

   }

   @Override
   public void refresh() {
      // Uses the same dirty bit 33554432 that the array value setters use.
      this.sheet.markDirty(33554432L);
   }

   @Override
   public void insertPicture(String path) {
      // Needs an active view; the picture is placed at the active cell, and the call returns
      // quietly when there is no view.
      SheetView view = (SheetView)this.sheet.getSheet().getAppContext().getActiveView();
      if (view == null) {
         return;
      }

      PictureInserter.placePicture(view, path, this.sheet, this.sheet.getActiveRow(), this.sheet.getActiveColumn(), false, false, null);
   }

   @Override
   public void addWorksheetListener(FilterListener listener) {
      this.sheet.addFilterListener(listener);
   }

   @Override
   public void removeWorksheetListener(FilterListener listener) {
      this.sheet.removeFilterListener(listener);
   }

   @Override
   public SheetRangeSource getFilter() {
      // A new SheetRanges is created on every call.
      return new SheetRanges(this.sheet, null);
   }

   public void reapplyFilter() {
      // Re-applies the existing filter of the handler's grid; nothing happens when there is no
      // handler or grid.
      RangeEditHandler handler = (RangeEditHandler)this.sheet.getOperations(5);
      if (handler == null) {
         return;
      }

      SheetGrid grid = handler.getRange();
      if (grid != null) {
         grid.getFilter().apply(this.sheet, null);
      }

   }

   @Override
   public FilterProperties getFilterProperties() {
      RangeEditHandler handler = (RangeEditHandler)this.sheet.getOperations(5);
      return handler != null ? (FilterProperties)handler.getRange() : null;
   }

   @Override
   public int[] setFilterProperties(FilterProperties properties) {
      // A null argument re-applies the current filter. A grid lacking one gets a new
      // ConditionState first, and without a grid a throwaway ConditionState is applied to the
      // sheet; null is returned in these cases.
      if (properties == null) {
         RangeEditHandler handler = (RangeEditHandler)this.sheet.getOperations(5);
         SheetGrid grid = handler != null ? handler.getRange() : null;
         if (grid != null) {
            ConditionState filter = grid.getFilter();
            if (filter == null) {
               filter = new ConditionState();
               grid.setFilter(filter);
            }

            filter.apply(this.sheet, null);
         } else {
            (new ConditionState()).apply(this.sheet, null);
         }

         return null;
      } else {
         // The properties must be a SheetGrid. It becomes the range of the filter handler, which
         // is created when operations slot 5 is empty, and gets a ConditionState if it has none
         // before applyFilter runs.
         SheetGrid grid = (SheetGrid)properties;
         RangeEditHandler handler = (RangeEditHandler)this.sheet.getOperations(5);
         if (handler == null) {
            handler = new RangeEditHandler(this.sheet);
         }

         handler.setRange(grid);
         ConditionState filter = grid.getFilter();
         if (filter == null) {
            filter = new ConditionState();
            grid.setFilter(filter);
         }

         filter.applyFilter(this.sheet, null, grid);
         // Sheet property 216 is read after filtering; anything that is not an int array gives
         // null.
         Object hidden = this.sheet.getProperty(216, 0);
         if (!(hidden instanceof int[])) {
            return null;
         } else {
            // convert to one-based indexes
            int[] result = (int[])((int[])hidden).clone();
            int length = result.length;

            while(length-- > 0) {
               ++result[length];
            }

            return result;
         }
      }
   }

   @Override
   public boolean protect(String password) {
      // Unlike protect(int, String), the undo manager is told only when applyPassword succeeds,
      // and the view is not refreshed.
      ProtectionHandler handler = (ProtectionHandler)this.sheet.getOperations(0);
      if (handler == null) {
         handler = new ProtectionHandler(this.sheet);
      }

      if (handler.applyPassword(password, 0)) {
         SheetFormulaUtil.getCurrentUndoManager(this.sheet.getSheet().getAppContext()).notifyProtectionChanged(this.workbook.getDocument().getTitle(), this.sheet.getIndex());
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean setUnProtected(String password) {
      // Returns the handler's result directly, without refreshing the view.
      ProtectionHandler handler = (ProtectionHandler)this.sheet.getOperations(0);
      if (handler == null) {
         handler = new ProtectionHandler(this.sheet);
      }

      return handler.unprotect(password);
   }

   @Override
   public boolean isProtected() {
      // Reports the sheet's isShapeSelected flag, the same flag getProtectState and
      // getProtectProperties test.
      return this.sheet.isShapeSelected();
   }

   @Override
   public boolean isEditing() {
      SheetEditor editor = this.sheet.getCellEditor();
      return editor == null ? false : editor.isReadOnly();
   }

   @Override
   public ControlEditor insertCellComponent(int row, int col, int type) {
      return this.getRange(row, col, row, col).insertComponent(type);
   }

   @Override
   public ControlEditor insertCellComponent(String text, int type) {
      return this.getRange(text).insertComponent(type);
   }

   @Override
   public ChartFrame locateChart(int index, String name, ChartFrame chart) {
      return null;
   }

   @Override
   public void compressPicture(boolean compress, boolean deleteCropped) {
      // The two booleans become a two-bit mode: neither gives 0, compress only 1, deleteCropped
      // only 2, both 3. The mode applies to the whole workbook.
      int mode = 0;
      if (compress && !deleteCropped) {
         mode = 1;
      }

      if (!compress && deleteCropped) {
         mode = 2;
      }

      if (compress && deleteCropped) {
         mode = 3;
      }

      PictureFormat.compressPictures(this.sheet.getSheet().getAppContext(), this.getWorkBook(), mode);
   }

   @Override
   public boolean getProtectState(int flag) {
      // True only when the sheet's isShapeSelected flag holds and the given bits overlap the
      // protection flags; for example flag 4 against flags 6 gives true.
      return this.sheet.isShapeSelected() && (flag & this.sheet.getProtectionFlags()) != 0;
   }

   @Override
   public boolean protectWorksheet(String password, ProtectProperties properties) {
      ProtectionHandler handler = (ProtectionHandler)this.sheet.getOperations(0);
      if (handler == null) {
         handler = new ProtectionHandler(this.sheet);
      }

      // The binder is flushed before protecting; the properties must be a SheetViewOptions, whose
      // flags are passed on.
      this.sheet.getBinder().flush();
      return handler.applyPassword(password, ((SheetViewOptions)properties).flags);
   }

   @Override
   public ProtectProperties getProtectProperties() {
      // Built once. When isShapeSelected is false, the default flags combine the first two entries
      // of ProtectionHandler.flagBits; otherwise the options are read from this worksheet. Later
      // calls reload the cached object's flags.
      if (this.protectProperties == null) {
         if (!this.sheet.isShapeSelected()) {
            int length = ProtectionHandler.flagBits.length;
            boolean[] enabled = new boolean[length];

            for(int i = 0; i < length; ++i) {
               enabled[i] = false;
            }

            enabled[0] = true;
            enabled[1] = true;
            int flags = 0;

            for(int i = 0; i < length; ++i) {
               if (enabled[i]) {
                  flags |= ProtectionHandler.flagBits[i];
               }
            }

            this.protectProperties = new SheetViewOptions(this, flags);
         } else {
            this.protectProperties = new SheetViewOptions(this);
         }
      } else {
         this.protectProperties.reloadFlags();
      }

      return this.protectProperties;
   }

   @Override
   public boolean saveAsDBF(String path) {
      // Saves the whole workbook with converter format 11 to the given path and returns the
      // converter's result.
      return DocumentConverter.saveToFile(this.workbook.getAppContext(), this.workbook, 11, new File(path), null);
   }

   @Override
   public SearchTaskFactory getQueryTables() {
      // Built on first use and then reused; the two page-break getters below follow the same
      // pattern.
      if (this.queryTables == null) {
         this.queryTables = new SearchTaskFactory(this.workbook, this);
      }

      return this.queryTables;
   }

   @Override
   public FilterColumnList getHPageBreaks() {
      if (this.hPageBreaks == null) {
         this.hPageBreaks = new ColumnFilterList(this);
      }

      return this.hPageBreaks;
   }

   @Override
   public FilterRowList getVPageBreaks() {
      if (this.vPageBreaks == null) {
         this.vPageBreaks = new RowFilterList(this);
      }

      return this.vPageBreaks;
   }

   public void updatePageBreaks() {
      // Recomputes page breaks through a new editor, then flags the layout as dirty so it is
      // rebuilt.
      PageBreakEditor.create(this.sheet).refreshPageBreaks();
      this.sheet.setLayoutDirty(true);
   }

   @Override
   public emo.interfaces.ss.ma.CellRange getUsedRange() {
      // last row holding data
      int lastRow = this.sheet.getMaxRow() - 1;
      // Scans rows from getMaxRow() - 1 upward for the first row with a cell that has a content
      // type above zero, content or attributes. Each row is checked up to getColumnCountForRow
      // inclusive, and when no row qualifies, lastRow keeps its starting value.
      if (lastRow >= 0) {
         boolean found = false;

         for(int row = lastRow; row >= 0; --row) {
            int maxCol = this.sheet.getColumnCountForRow(row);

            for(int col = 0; col <= maxCol; ++col) {
               CellData data = this.sheet.getCellData(row, col);
               if (data != null && (data.getContentType() > 0 || data.getContent() != null || data.getAttributes() != null)) {
                  lastRow = row;
                  found = true;
                  break;
               }
            }

            if (found) {
               break;
            }
         }
      } else {
         lastRow = 0;
      }

      // last column holding data
      int lastCol = this.sheet.getMaxColumn() - 1;
      // The same scan runs over columns from right to left, checking each column up to
      // findRow(col) inclusive.
      if (lastCol >= 0) {
         boolean found = false;

         for(int col = lastCol; col >= 0; --col) {
            int maxRow = this.sheet.findRow(col);

            for(int row = 0; row <= maxRow; ++row) {
               CellData data = this.sheet.getCellData(row, col);
               if (data != null && (data.getContentType() > 0 || data.getContent() != null || data.getAttributes() != null)) {
                  lastCol = col;
                  found = true;
                  break;
               }
            }

            if (found) {
               break;
            }
         }
      } else {
         lastCol = 0;
      }

      int firstRow = -1;

      // The first non-empty row and column are then found from the top-left, using the same
      // emptiness test.
      for(int row = 0; row <= lastRow; ++row) {
         int maxCol = this.sheet.getColumnCountForRow(row);

         for(int col = 0; col <= maxCol; ++col) {
            CellData data = this.sheet.getCellData(row, col);
            if (data != null && (data.getContentType() > 0 || data.getContent() != null || data.getAttributes() != null)) {
               firstRow = row;
               break;
            }
         }

         if (firstRow != -1) {
            break;
         }
      }

      int firstCol = -1;

      for(int col = 0; col <= lastCol; ++col) {
         int maxRow = this.sheet.findRow(col);

         for(int row = 0; row <= maxRow; ++row) {
            CellData data = this.sheet.getCellData(row, col);
            if (data != null && (data.getContentType() > 0 || data.getContent() != null || data.getAttributes() != null)) {
               firstCol = col;
               break;
            }
         }

         if (firstCol != -1) {
            break;
         }
      }

      // A sheet with no qualifying cell collapses to the single cell A1. Otherwise, for example
      // with data at rows 1 and 2 and columns 1 and 3 (zero-based), the result runs from (1,1) to
      // (2,3).
      if (firstRow < 0 || firstCol < 0) {
         firstRow = 0;
         firstCol = 0;
         lastRow = 0;
         lastCol = 0;
      }

      CellRange range = new CellRange(firstRow, firstCol, lastRow, lastCol);
      Vector ranges = new Vector();
      ranges.add(range);
      return new CellSelection(this, ranges);
   }

   @Override
   public void setSheetInfo(long info) {
      this.sheetInfo = info;
   }

   @Override
   public long getSheetInfo() {
      return this.sheetInfo;
   }

   @Override
   public void printPreview() {
      // The sheet is activated before the command runs, because doSpecial acts on the
      // application's current view; the call then waits until printing ends.
      this.activate();
      this.sheet.getSheet().getAppContext().getCommands().doSpecial(0, 13, -1, null);
      this.waitForRepaint();
   }

   // Blocks callers outside the event dispatch thread while printing is in progress.
   public void waitForRepaint() {
      // On the event dispatch thread it returns at once, because sleeping there would block the
      // Swing event queue.
      if (!SwingUtilities.isEventDispatchThread()) {
         while(SheetFormulaUtil.printing) {
            try {
               Thread.currentThread();
               // Polls the shared printing flag every 500 ms; an interruption is logged and the
               // loop keeps waiting.
               Thread.sleep(500L);
            } catch (InterruptedException e) {
               ErrorLog.log(e);
            }
         }

      }
   }

   public void setGridlinesShown(boolean shown) {
      this.sheet.setGridlinesShown(shown);
   }

   public boolean isGridlinesShown() {
      return this.sheet.isGridlinesShown();
   }

   @Override
   public void applyStyle(CalcEvent event, CompoundEdit edit) {
      // Event 83 restores the layout info from sheetInfo before the references are nulled, since
      // that restore still goes through the sheet; every later call that uses sheet or workbook
      // will fail.
      if (event.getId() == 83) {
         this.sheet.getSheet().getAppContext().getLayoutManager().restoreSheetInfo(0, (int)this.sheetInfo);
         this.sheet = null;
         this.workbook = null;
         this.shapes = null;
      }

   }

   @Override
   public Object fetchValue(CalcEvent event, boolean flag) {
      return null;
   }

   @Override
   public int getLayoutMode() {
      return 100;
   }

   @Override
   public void markFlags(int[] values, boolean[][] flags) {
   }

   @Override
   public void dispose() {
   }

   @Override
   public String createPreviewPicForOle(int startRow, int startCol, int endRow, int endCol, int width, int height) {
      // Renders the given cell range at the requested size through the active view and returns the
      // string that PictureInserter gives back.
      return PictureInserter.renderRangeToFile((SheetView)this.sheet.getSheet().getAppContext().getActiveView(), this.sheet, startRow, startCol, endRow, endCol, width, height);
   }

   @Override
   public String createPreviewChartForOle() {
      return PictureInserter.exportSelectionToFile((SheetView)this.sheet.getSheet().getAppContext().getActiveView(), this.sheet);
   }

   @Override
   public int getTotalPages() {
      // Returns 0 once applyStyle has released the workbook; otherwise it prepares a print with a
      // new controller and returns that page count.
      if (this.workbook != null) {
         PrintController printer = new PrintController(this.workbook.getAppContext(), 0);
         return this.workbook.preparePrint(printer).getPageCount();
      } else {
         return 0;
      }
   }

   public ShapeBase createShapeSelection(ISolidObject[] objects) {
      // Same conditions as createShapeGroup: objects present, this sheet active, and an active
      // view whose selection mediator backs the wrapper.
      if (objects != null && this.workbook.getActiveId() == this.sheet.getIndex() && this.sheet.getSheet().getAppContext().getActiveView() != null) {
         return new ShapeObject(this.sheet.getSheet().getAppContext(), ((SheetView)this.sheet.getSheet().getAppContext().getActiveView()).getSelectionMediator(), objects, 0, this.sheet);
      } else {
         return null;
      }
   }

   public Vector getExtensionItems(int index) {
      // Operations slot 22 holds the extension; null is returned when it is absent.
      SheetExtension extension = (SheetExtension)this.sheet.getOperations(22);
      return extension != null ? extension.getItems(index) : null;
   }
}
