/*
 * Checks cell values against data-validation rules, shows error alerts, marks every invalid cell
 * on a sheet, builds the items for list-validation dropdowns, and places input-prompt tips and
 * dropdown markers for a sheet view. The entry points validateEdit, validateCurrentCell and
 * isValidCellValue find the ValidationRange that covers a cell, convert the value, and pick one
 * check method per allow type. Those checks share the static criteria1 and criteria2 fields.
 * evaluateCriteria or evaluateCriteriaRange fills these fields from the rule's minimum and
 * maximum, so that evaluation must run before the fields are read, and two validations must not
 * interleave. Alerts pass through showErrorDialog and then resolveAlertAction, and the resolved
 * code is kept in lastResult. Prompt tips are tracked per owning view in the static activePrompts
 * list.
 */
package app.filter.view;

import app.attrs.RowSpanElement;
import app.hyperlink.dialog.WrappedObject;
import app.numfmt.ArgSeparator;
import app.core.ui.action.ColorSetter;
import app.core.ui.action.FormulaWriter;
import app.format2.CellStyle2;
import app.props.ErrorValue;
import app.sheet.drawing.CellValidation;
import app.sheet.drawing.ObjectLayer;
import app.sheet.drawing.RangeEditor;
import app.sheet.drawing.ValidationDialogs;
import app.sheet.drawing.ValidationRange;
import app.sheet.drawing.ValidationRule;
import app.search.RangeHelper;
import app.sheet.calc.RecalcController;
import formula.eval.CellEvaluator;
import formula.eval.FormulaFormatter;
import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.ExternalRefToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NameToken;
import sheet.formula.text.token.ParenToken;
import sheet.formula.text.token.RectObject;
import app.layout.region.RegionSnapshot;
import app.sheet.range.CellLookup;
import app.sheet.selection2.CellStyleAdapter;
import app.chart.interaction.SheetShapeModel;
import app.sheet.text.CellTextHelper;
import app.sheet.view.SheetView;
import app.ui.text4.TextStyle;
import app.value.CellValue;
import app.doc.model.TextRun;
import game.commonkit.CellReferenceParser;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorsObject;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class DataValidation extends ValidationDialogs{
	/**
	 * Allow-type codes as returned by ValidationRule.getAllow: 0 is any value, then 1 to 7 run
	 * from whole number to custom formula. The switch statements below test these as literal
	 * numbers rather than through the constants.
	 */
	private static final int TYPE_NONE = 0;
	private static final int TYPE_WHOLE_NUMBER = 1;
	private static final int TYPE_DECIMAL = 2;
	private static final int TYPE_LIST = 3;
	private static final int TYPE_DATE = 4;
	private static final int TYPE_TIME = 5;
	private static final int TYPE_TEXT_LENGTH = 6;
	private static final int TYPE_CUSTOM = 7;
	/**
	 * Sheet that the last cell-range list source resolved to, set by getListItems and
	 * getListItemsWithSelectAll; it can be a sheet other than the one being validated.
	 */
	static SheetModel2 lastTargetSheet;
	/**
	 * Tip popups, each found by its owning SheetView. showTipPopup searches the list before it
	 * adds an entry, so one view never gets two entries. The list is null until the first kept tip
	 * and is set back to null by closePrompt once it is empty.
	 */
	private static Vector activePrompts;
	/**
	 * Set to true each time showErrorDialog opens an alert; only setErrorAlertActive clears it.
	 */
	private static boolean errorAlertActive = false;
	/**
	 * Last resolved alert code, starting at -2. validateEdit stores the code plus 2, turning -1, 0
	 * and 1 into 1, 2 and 3, while validateCurrentCell stores it unchanged, so readers must know
	 * which path wrote it.
	 */
	private static int lastResult = -2;
	/**
	 * First evaluated criterion from the last evaluateCriteria call: the rule minimum, the list
	 * source, or the custom formula result. The check methods read it after evaluation.
	 */
	private static Object criteria1;
	/**
	 * Second evaluated criterion, the rule maximum. It is written only when two values are asked
	 * for, so it can still hold a value left by an earlier rule.
	 */
	private static Object criteria2;
	/**
	 * When true, validateEdit accepts a null view and returns -1 on failure instead of opening a
	 * dialog.
	 */
	public static boolean headlessMode;
	/**
	 * Global switch read by showTipPopup; when false, the tip is hidden instead of placed.
	 */
	private static boolean tipEnabled = true;
	/**
	 * Function codes that make hasEmptyReference stop scanning and clear its result when a
	 * parenthesis token carries one of them.
	 */
	private static short[] volatileFunctionIds = new short[] { 432, 470, 480, 501, 505, 506, 507, 525, 528, 712 };
	
	
	 /**
	  * Installs or clears the validation helper on the application context through FormulaWriter.
	  * A true enable first switches the ColorSetter mode. A null rule clears the helper; otherwise
	  * a CellStyleAdapter wraps the rule with the start cell and the sheet.
	  */
	 public static void applyValidation(SheetModel2 sheet, int startRow, int startCol, boolean enable, ValidationRule params)
	  {
	    if (enable) {
	      ColorSetter.setMode(18, 0);
	    }
	    if (params == null)
	    {
	      FormulaWriter.setValidation(sheet.getSheet().getAppContext(), null);
	      return;
	    }
	    CellStyleAdapter helper = new CellStyleAdapter(params, startRow, startCol, sheet);

	    FormulaWriter.setValidation(sheet.getSheet().getAppContext(), helper);
	  }
	 
	 /**
	  * Validates a value being entered into a cell. It returns 0 when the value is accepted or no
	  * rule applies, and -1 on failure in headless mode. When an error alert is shown, it returns
	  * the code from resolveAlertAction (-1, 0 or 1). A failing value under a rule whose alert is
	  * off still returns 0.
	  */
	 public static int validateEdit(SheetView view , SheetModel2 sheet , 
			Object value, int row, int col){
		 // Without a view, validation goes on only in headless mode; a null sheet always passes.
		 if((view == null && !headlessMode) || sheet == null){
			 return 0;
		 }
		 SpreadsheetView book = sheet.getSheet();
		 if(book == null){
			 return 0;
		 }
		 boolean notFromEditor = false;
		 // Negative row and column mean the caller gave no cell. The target then comes from the
		 // instant bar's edit position when that bar is open, otherwise from the active cell, and
		 // a trailing carriage return is cut from string input.
		 if(row < 0 && col < 0){
			 notFromEditor = true;
			 if (view != null && view.hasInstantBarOpen()) {
					row = view.getEditRow();
					col = view.getEditRow2();
				} else {
					row = sheet.getActiveRow();
					col = sheet.getActiveColumn();
				}
			 if (value instanceof String) {
		           int len = ((String)value).length();
		           if ((len > 0) && (((String)value).charAt(len - 1) == '\r')) {
		             value = ((String)value).substring(0, len - 1);
		           }
		         }
		 }
		 // Operations index 6 gives the range editor that holds validation ranges. A missing
		 // layer, range or rule leaves params null, and the value is accepted.
		 RangeEditor layer = (RangeEditor) sheet.getOperations(6);
		 ValidationRange cell = layer != null ? layer.findRangeAt(row, col) : null;
		 ValidationRule params = cell != null ? cell.getRule() : null;
		  if (params != null){
			  // With a view, or in headless mode, and with no region overlay on the sheet, a rule
			  // whose error alert is turned off never blocks input.
			  if(((view != null) || ((view == null) && (headlessMode)))
					  && (((SheetContent)sheet).getOverlay() == null) && (!params.isShowError())) {
		          return 0;
		        }
			  // Blank input under ignore-blank passes at once. The markers are refreshed with the
			  // sheet's current defaultFormat state, so highlighting stays as it was.
			  if (params.isIgnoreBlank() && (value == null || value.toString().length() == 0)) {
		          refreshInvalidMarkers(view, book, sheet, ((SheetContent)sheet).defaultFormat, false);
		          return 0;
		        }
			  int type = params.getAllow();
		      boolean pass = true;
		      Object obj = value;
		      // A text-formatted cell typed in the editor, or a cell with format type 9, keeps the
		      // raw value. Otherwise the text is evaluated in the cell's context by
		      // RangeHelper.evaluateAt, so the checks see the converted value rather than the
		      // typed string.
		      CellStyle2 textFormat = sheet.getCellFormat(row, col);
		      if ((textFormat != null) && 
		          (((textFormat.textFormat) && (!notFromEditor)) || 
		          (textFormat.formatType == 9)))
		      {
		        obj = value;
		      }
		      else {
		        obj = RangeHelper.evaluateAt(sheet, row, col, value.toString());
		      }
		      // The evaluated result may again end in a carriage return, which is cut off; a
		      // storage object takes the sheet's compression setting.
		      if ((obj instanceof String)) {
		        int len = ((String)obj).length();
		        if ((len > 0) && (((String)obj).charAt(len - 1) == '\r')) {
		          obj = ((String)obj).substring(0, len - 1);
		        }
		      } else if ((obj instanceof SheetStorage)) {
		        ((SheetStorage)obj).setCompressed(sheet.isCompressionOn());
		      }
		      // The current cell content is saved here because checkCustomFormula writes the
		      // candidate value into the cell while it evaluates; the saved object is written back
		      // after the checks.
		      Object cellObject = sheet.getCellObject(row, col);
		      AppContext2 athis = sheet.getSheet().getAppContext();
		      // Dispatch on the allow type; type 0 and unknown codes leave pass true.
		      switch (type) {
		      case 1:
		        pass = checkNumericValue(sheet, row, col, obj, cell, false);
		        break;
		      case 2:
		        pass = checkDecimalValue(sheet, row, col, obj, cell);
		        break;
		      case 3:
		        pass = checkListValue(sheet, row, col, obj, cell);
		        break;
		      case 4:
		        pass = checkDateValue(sheet, row, col, obj, cell);
		        break;
		      case 5:
		        pass = checkTimeValue(sheet, row, col, obj, cell);
		        break;
		      case 6:
		        pass = checkTextLength(sheet, row, col, obj, cell);
		        break;
		      case 7:
		        pass = checkCustomFormula(sheet, row, col, obj, cell);
		      }

		      if ((cellObject instanceof SheetStorage)) {
		        ((SheetStorage)cellObject).setCompressed(sheet.isCompressionOn());
		      }

		      // Restores the content saved before the checks, so validation never changes the
		      // stored cell.
		      sheet.setCellObject(row, col, cellObject);

		      // The book is marked for recalculation without notification, and the formula range
		      // at this cell is reapplied after the restore.
		      RecalcController.markNoNotify(book, athis);
		      RecalcController.applyFormulaRange(athis, sheet.getSheet().getName(), sheet.getIndex(), row, col);
		      // Headless failure returns -1 with no UI. Otherwise only a rule that shows its error
		      // alert opens a dialog; if it does not, the code falls through to return 0.
		      if (!pass) {
		        if (headlessMode) {
		          return -1;
		        }
		        if (params.isShowError()) {
		          int id = showErrorDialog(params);
		          id = resolveAlertAction(view, id);
		          lastResult = (id + 2);
		          // Code 0 while the sheet's markers are on passes the cell to setFilterValues.
		          // Code 1 puts the rejected text back into the cell editor so the user can change
		          // it.
		          if ((view != null) && (id == 0) && (((SheetContent)sheet).defaultFormat)) {
		            view.setFilterValues(new int[] { row, col });
		          }
		          else if ((view != null) && (id == 1)) {
		            view.getAppContext().cellEditor.setCellText(row, col, value.toString());
		          }
		          return id;
		        }
		      } else if (view != null) {
		        // A passing value with a view is reported through setFilterRange for this cell.
		        view.setFilterRange(row, col);
		      }
		  }
		  return 0;
	 }
	 
	 /**
	  * Validates a new value for the active cell of the view's active sheet. Unlike validateEdit,
	  * it needs a non-null view and keeps a text-formatted cell's raw value even outside the
	  * editor. It also neither saves and restores the cell content nor starts recalculation, and
	  * it checks only rules that show error alerts.
	  */
	 public static int validateCurrentCell(SheetView view, Object newValue) {
		    SpreadsheetView book = view.getSheet();
		    SheetModel2 sheet;
		    if (book == null) return 0; 
		    if ((sheet = book.getActiveSheet()) == null) return 0;
		    int row = sheet.getActiveRow();
		    int col = sheet.getActiveColumn();

		    // The range editor comes from operations index 6, as in validateEdit.
		    RangeEditor layer = (RangeEditor) sheet.getOperations(6);
		    ValidationRange cell = layer != null ? layer.findRangeAt(row, col) : null;
		    ValidationRule params = cell != null ? cell.getRule() : null;
		    int[][] off;
		    // The outer if has no braces, so its body is the whole if/else below. The
		    // setFilterRange call after that block runs when no alert-showing rule applies and
		    // when the value passes. Blank input under ignore-blank is written straight into the
		    // cell, and the markers are refreshed.
		    if ((params != null) && (params.isShowError()))
		      if ((params.isIgnoreBlank()) && (newValue == null || newValue.toString().length() == 0)) {
		        sheet.setCellObject(row, col, newValue);
		        refreshInvalidMarkers(view, book, sheet, ((SheetContent)sheet).defaultFormat, false);
		        return 0;
		      }
		      else {
		        int type = params.getAllow();
		        boolean pass = true;
		        Object obj = newValue;
		        CellStyle2 textFormat = sheet.getCellFormat(row, col);
		        // A text format or format type 9 keeps the raw value here no matter where the edit
		        // came from.
		        if ((textFormat != null) && ((textFormat.textFormat) || (textFormat.formatType == 9)))
		        {
		          obj = newValue;
		        }
		        else {
		          obj = RangeHelper.evaluateAt(sheet, row, col, newValue.toString());
		        }if ((obj instanceof String)) {
		          int len = ((String)obj).length();
		          if ((len > 0) && (((String)obj).charAt(len - 1) == '\r')) {
		            obj = ((String)obj).substring(0, len - 1);
		          }
		        }
		        switch (type) {
		        case 1:
		          pass = checkNumericValue(sheet, row, col, obj, cell, false);
		          break;
		        case 2:
		          pass = checkDecimalValue(sheet, row, col, obj, cell);
		          break;
		        case 3:
		          pass = checkListValue(sheet, row, col, obj, cell);
		          break;
		        case 4:
		          pass = checkDateValue(sheet, row, col, obj, cell);
		          break;
		        case 5:
		          pass = checkTimeValue(sheet, row, col, obj, cell);
		          break;
		        case 6:
		          pass = checkTextLength(sheet, row, col, obj, cell);
		          break;
		        case 7:
		          pass = checkCustomFormula(sheet, row, col, obj, cell);
		          break;
		        case 0:
		        }

		        // On failure the alert code is stored unchanged in lastResult. The overlay cells
		        // are read before the refresh because refreshInvalidMarkers calls setFilterColumns
		        // itself. For codes 0 and 1 those cells are put back afterwards, and code 1 also
		        // returns the rejected text to the editor.
		        if (!pass) {
		          int id = showErrorDialog(params);
		          id = resolveAlertAction(view, id);
		          lastResult = id;
		          SheetContent drawing = (SheetContent)sheet;
		          RegionSnapshot list = drawing.getOverlay();
		          off = (list == null ? null : list.cells);
		          refreshInvalidMarkers(view, book, sheet, ((SheetContent)sheet).defaultFormat, false);
		          if ((id == 0) || (id == 1)) {
		            if (id == 1) {
		              view.getAppContext().cellEditor.setCellText(row, col, newValue.toString());
		            }
		            view.setFilterColumns(off);
		          }
		          return id;
		        }
		      } view.setFilterRange(row, col);
		    return 0;
		  }
	 
	 /**
	  * Shows the rule's input message as a tip by the current cell of the focused view, or
	  * deactivates that view's tip. The column comes from getColumnStart and the row from
	  * getColumnCount, and both go to getCellAt and showTipPopup in that order. The dropdown
	  * marker is updated first through updateCellPrompt.
	  */
	 public static void showInputPrompt(SheetView sheetView) {
		    if ((sheetView == null) || (sheetView != sheetView.getAppContext().getFocusedView())) {
		      return;
		    }
		    SpreadsheetView book = sheetView.getSheet();
		    if (book == null) return;
		    SheetModel2 sheet = book.getActiveSheet();
		    if (sheet == null) return;
		    int col = sheetView.getColumnStart();
		    int row = sheetView.getColumnCount();
		    updateCellPrompt(sheetView);
		    boolean keep = true;
		    RangeEditor layer = (RangeEditor) sheet.getOperations(6);
		    ValidationRule params = layer != null ? layer.getCellAt(col, row) : null;
		    // The message shows only when the rule enables it, no shape is selected on the sheet,
		    // and the selection mediator exists with no current bean.
		    if ((params != null) && (params.isShowMessage()) && (!((SheetShapeModel)sheet.getShapeModel()).hasSelection()) && 
		      (sheetView.getSelectionMediator() != null) && (sheetView.getSelectionMediator().getCurrentBean() == null)) {
		      String text = params.getMessage();
		      if ((text != null) && (text.length() != 0)) {
		        showTipPopup(sheetView, col, row, params.getTitle(), text, true);
		        keep = false;
		      }
		    }
		    // When no message was shown, the most recently added tip owned by this view is
		    // deactivated but stays in the list.
		    if ((keep) && 
		      (activePrompts != null)) {
		      int i = activePrompts.size();
		      while (i-- > 0) {
		        if (((CellFormat)activePrompts.get(i)).getOwner() != sheetView) continue;
		        ((CellFormat)activePrompts.get(i)).setActive(false);
		        break;
		      }
		    }
		  }
	 
	 /**
	  * Finds the most recently added tip owned by the view and passes forceInactive to setActive;
	  * with forceInactive true, the tip is also removed from the list.
	  */
	 public static void closePrompt(SheetView view, boolean forceInactive) {
		    if (activePrompts == null) return;
		    int i = activePrompts.size();
		    while (i-- > 0) {
		      if (((CellFormat)activePrompts.get(i)).getOwner() != view) continue;
		      ((CellFormat)activePrompts.get(i)).setActive(forceInactive);
		      // The break sits outside the if, so only one matching tip is touched in either case.
		      if (forceInactive) activePrompts.remove(i); break;
		    }

		    // Once the last tip is removed, the list is dropped so the next kept tip starts a new
		    // one.
		    if ((forceInactive) && (activePrompts.size() == 0)) {
		      activePrompts = null;
		    }
		  }
	 /**
	  * Sets the visibility of the view's most recently added tip without removing it or changing
	  * its active state.
	  */
	 public static void setPromptVisible(SheetView view, boolean visible) {
		    if (activePrompts == null) return;
		    int i = activePrompts.size();
		    while (i-- > 0) {
		      if (((CellFormat)activePrompts.get(i)).getOwner() != view) continue;
		      ((CellFormat)activePrompts.get(i)).setVisible(visible); break;
		    }
		  }
	 
	 /**
	  * Checks an existing cell value against the range's rule with no dialog; collectInvalidCells
	  * calls it for every cell in a range. A missing rule passes.
	  */
	 public static boolean isValidCellValue(SheetModel2 sheet, Object value, int row, int col, ValidationRange cell)
	  {
	    ValidationRule params = cell.getRule();

	    if (params == null) return true;
	    // Null or empty content passes under ignore-blank; otherwise it becomes "", so the checks
	    // see an empty string instead of null.
	    if ((value == null) || (value.toString().length() == 0)) {
	      if (params.isIgnoreBlank()) return true;
	      value = "";
	    }

	    int type = params.getAllow();
	    boolean pass = true;
	    switch (type) {
	    case 1:
	      pass = checkNumericValue(sheet, row, col, value, cell, false);
	      break;
	    case 2:
	      pass = checkDecimalValue(sheet, row, col, value, cell);
	      break;
	    case 3:
	      pass = checkListValue(sheet, row, col, value, cell);
	      break;
	    case 4:
	      pass = checkDateValue(sheet, row, col, value, cell);
	      break;
	    case 5:
	      pass = checkTimeValue(sheet, row, col, value, cell);
	      break;
	    case 6:
	      pass = checkTextLength(sheet, row, col, value, cell);
	      break;
	    case 7:
	      pass = checkCustomFormula(sheet, row, col, value, cell);
	      break;
	    // Allow type 0 passes, but it also clears the marker highlighting on the focused view and
	    // resets the sheet's defaultFormat flag.
	    case 0:
	      AppContext2 athis = sheet.getSheet().getAppContext();
	      ColorSetter.setFlag(athis, false);
	      SheetView view = (SheetView)athis.getFocusedView();
	      view.setFilterColumns(null);
	      ((SheetContent)sheet).defaultFormat = false;
	    }

	    return pass;
	  }
	 
	 /**
	  * Turns invalid-cell highlighting on or off for a sheet. When enable is on, it collects every
	  * failing cell of the sheet's validation ranges and gives them to the view; showHint records
	  * an undo change in both modes.
	  */
	 public static void refreshInvalidMarkers(SheetView view, SpreadsheetView book, SheetModel2 sheet, boolean enable, boolean showHint)
	  {
	    if (view == null) return;
	    // A null sheet is replaced by the active sheet of the view's own book, which also replaces
	    // the book argument.
	    if (sheet == null) {
	      book = view.getSheet();
	      sheet = book.getActiveSheet();
	    }

	    // Turning off clears the color flag, the filter columns and defaultFormat, whether or not
	    // markers were shown.
	    if (!enable){
	    	if (showHint) {
	    	        SheetFormulaUtil.getCurrentUndoManager(view.getAppContext()).recordChange(book.getName(), sheet.getIndex());
	    	      }
	    	      ColorSetter.setFlag(view.getAppContext(), enable);
	    	      view.setFilterColumns(null);
	    	      ((SheetContent)sheet).defaultFormat = false;
	    	      return;
	    }
	    // A sheet with no validation ranges clears the markers but keeps its flags.
	    Vector drawing = sheet.getValidationRanges();
	    if ((drawing == null) || (drawing.size() == 0)) {
	      view.setFilterColumns(null);return;
	    }

	    int[][] off = collectInvalidCells(drawing, sheet);
	    view.setFilterColumns(off);
	    // A null result covers both no invalid cells and a cancel in collectInvalidCells' prompt;
	    // either way the flags stay unchanged.
	    if (off == null) {
	      return;
	    }
	    if (showHint) {
	      SheetFormulaUtil.getCurrentUndoManager(view.getAppContext()).recordChange(book.getName(), sheet.getIndex());
	    }

	    // The flags are set only once at least one invalid cell is marked.
	    ColorSetter.setFlag(view.getAppContext(), enable);
	    ((SheetContent)sheet).defaultFormat = enable;
	  }
	 
	 /**
	  * Returns a {row, col} pair for each cell inside any validation range whose current content
	  * fails isValidCellValue, or null when none fail. The buffer starts at 50 pairs and doubles
	  * as it fills, and is cut to the exact count at the end.
	  */
	 private static int[][] collectInvalidCells(Vector markers, SheetModel2 sheet)
	  {
	    int pos = 0;
	    int size = 50;
	    int[][] array = new int[size][2];
	    int length = markers.size();
	    SpreadsheetView book = sheet.getSheet();
	    if (length > 0) {
	      // When SheetFormulaUtil.getLevel is nonzero, the user is asked first. Answer 0 applies
	      // pending cell adjustments, answer 2 cancels with null, and any other answer goes on
	      // without adjusting.
	      if (SheetFormulaUtil.getLevel() != 0) {
	    	  switch (MessageBox.prompt("c60871")) {
	          case 0:
	            RecalcController.applyAdjustCells(book);
	            break;
	          case 2:
	            return null;
	          }
	      }
	    }
	    for (int j = 0; j < length; j++) {
	      // Each range is cloned, and its rule is checked cell by cell over the inclusive
	      // top-to-bottom and left-to-right bounds.
	      ValidationRange cell = (ValidationRange)((ValidationRange)markers.elementAt(j)).clone();
	      int top = cell.getTop();
	      int left = cell.getLeft();
	      int bottom = cell.getBottom();
	      int right = cell.getRight();
	      for (int row = top; row <= bottom; row++) {
	        for (int col = left; col <= right; col++)
	          if (!isValidCellValue(sheet, sheet.getCellObject(row, col), row, col, cell)) {
	            // Growth example: the 51st failing cell makes pos 51, which exceeds 50, so size
	            // becomes 100, the first 50 pairs are copied, and the new pair goes at index 50.
	            if (++pos > size) {
	              size *= 2;
	              int[][] temp = new int[size][2];
	              System.arraycopy(array, 0, temp, 0, pos - 1);
	              array = temp;
	            }
	            array[(pos - 1)] = new int[] { row, col };
	          }
	      }
	    }
	    if (pos == 0) {
	      return null;
	    }
	    // The final array holds exactly pos pairs.
	    int[][] result = new int[pos][2];
	    System.arraycopy(array, 0, result, 0, pos);
	    array = result;

	    return array.length == 0 ? null : array;
	  }
	 
	 /**
	  * Whole-number and decimal check, also used by checkTextLength. A numeric minimum of zero or
	  * less accepts the empty string at once. Otherwise both criteria are evaluated and compared
	  * by checkComparisonResult, where isDecimal false rejects a Double with a fraction.
	  */
	 private static boolean checkNumericValue(SheetModel2 sheet, int row, int col, Object value, ValidationRange cell, boolean isDecimal)
	  {
		 ValidationRule params = cell.getRule();
		 Object min = params.getMinimum();

		 if (((min instanceof Number)) && (((Number)min).doubleValue() <= 0.0D) && ("".equals(value))) {
		      return true;
		 }
		 // Evaluation fails only when the range has no rule.
		 if (!evaluateCriteria(sheet, row, col, cell, true)) return false;

		 return checkComparisonResult(sheet, value, cell, isDecimal);
	  }

	 private static boolean checkDecimalValue(SheetModel2 sheet, int row, int col, Object value, ValidationRange markerCell)
	  {
	    return checkNumericValue(sheet, row, col, value, markerCell, true);
	  }
	 
	 /**
	  * Removes nested SheetStorage wrappers one by one until a non-storage payload is left.
	  */
	 private static Object unwrapValue(Object obj)
	  {
	    if ((obj instanceof SheetStorage)) {
	      return unwrapValue(((SheetStorage)obj).getPayload());
	    }
	    return obj;
	  }
	 
	 /**
	  * List validation against the items from getListItems. An item with coordinates matches the
	  * current content of its source cell: numbers by double equality, strings by the value's
	  * display text ignoring case. An item without coordinates matches a number parsed from its
	  * text, decimal-digit text, or the exact display text. Any exception gives false.
	  */
	 private static boolean checkListValue(SheetModel2 sheet, int row, int col, Object value, ValidationRange cell)
	  {
	    Vector data = getListItems(sheet, row, col, cell.getRule());
	    if (data == null) return false;
	    int length = data.size();
	    boolean sharedModel = true;
	    // A cell-range source appends its sheet last. When that sheet is another one, source cells
	    // are read there, and the same-cell shortcut below is turned off. A literal list ends with
	    // a null coordinate, so sharedModel stays true.
	    Object sourceSheet = data.get(length - 1);
	    if ((sourceSheet instanceof SheetModel2) && 
	      (sourceSheet != sheet)) {
	      sharedModel = false;
	    }
	    int cellRow = -1; int cellColumn = -1;
	    Object recordKey = null;
	    value = unwrapValue(value);
	    Object cellRecord = null;
	    // The value's display text uses the validated cell's style; it is computed once and used
	    // in every string comparison.
	    String displayText = SheetUtils.toDisplayString(sheet.getSheet(), value, sheet.getCellStyle(row, col));
	    for (int i = 0; i < length; i += 3)
	      try {
	        String expected = (String)data.elementAt(i);
	        cellRecord = data.elementAt(i + 1);
	        recordKey = data.elementAt(i + 2);
	        Object compareValue = null;
	        // Source cell content is unwrapped from WrappedObject and then SheetStorage before
	        // comparison.
	        if ((cellRecord != null) && (recordKey != null)) {
	          try {
	            cellRow = ((Integer)cellRecord).intValue();
	            cellColumn = ((Integer)recordKey).intValue();
	          }
	          catch (NumberFormatException e) {
	            return false;
	          }
	          // A validated cell that is itself one of the list's source cells on the same sheet
	          // always passes.
	          if ((row == cellRow) && (col == cellColumn) && (sharedModel)) {
	            return true;
	          }
	          compareValue = sharedModel ? sheet.getCellObject(cellRow, cellColumn) : ((SheetModel2)sourceSheet).getCellObject(cellRow, cellColumn);
	          if ((compareValue instanceof WrappedObject)) {
	            compareValue = ((WrappedObject)compareValue).getValue();
	          }
	          if ((compareValue instanceof SheetStorage)) {
	            compareValue = ((SheetStorage)compareValue).getPayload();
	          }
	        }

	        if ((compareValue instanceof Number)) {
	          if (((value instanceof Number)) && (((Number)compareValue).doubleValue() == ((Number)value).doubleValue())) {
	            return true;
	          }
	        }
	        else if ((compareValue instanceof String)) {
	          // Case-insensitive example: a value shown as "apple" matches a source cell holding
	          // "Apple"; a numeric value never matches a string source cell here.
	          if (((value instanceof String)) && (displayText.toUpperCase().equals(((String)compareValue).toUpperCase()))) {
	            return true;
	          }
	        } else {
	          // Literal item example: with item text "2", a value of 2.0 passes through
	          // parseNumber, and so does the string "2.0" through the decimal-text branch.
	          if ((value instanceof Number)) {
	            double ffromSetting = FormulaUtil.parseNumber(expected, sheet);
	            if (((Number)value).doubleValue() == ffromSetting) {
	              return true;
	            }
	          }
	          if (((value instanceof String)) && (isDecimalText(((String)value).trim()))) {
	            double fvalue = new Double((String)value).doubleValue();
	            double fsourcevalue = FormulaUtil.parseNumber(expected, sheet);
	            if (fsourcevalue == fvalue) {
	              return true;
	            }
	          }
	          if (displayText.equals(expected))
	            return true;
	        }
	      } catch (Exception e) {
	        return false;
	      }
	    return false;
	  }
	 
	 /**
	  * True only for plain digits with at most one dot, such as "12", "12.5", ".5", "5." and "."
	  * alone. Blank text, signs, exponents and "1.2.3" give false.
	  */
	 public static boolean isDecimalText(String text) {
		    if ((text == null) || ("".equals(text.trim()))) {
		      return false;
		    }

		    int pos = text.indexOf(".");
		    if (pos == -1) return text.matches("^[0-9]*$");

		    if (pos == text.lastIndexOf(".")) {
		      String s1 = text.substring(0, pos);
		      String s2 = text.substring(pos + 1);
		      if ((s1.matches("^[0-9]*$")) && (s2.matches("^[0-9]*$"))) {
		        return true;
		      }
		    }

		    return false;
		  }
	// Items are stored as triples: display text, row, column; a referenced source sheet is appended last.
	public static Vector getListItems(SheetModel2 sheet, int row, int col, ValidationRule params)
	  {
	    RangeEditor layer = (RangeEditor) sheet.getOperations(6);
	    ValidationRange cell = null;
	    if (layer != null) cell = layer.findRangeAt(row, col);
	    if (cell == null) {
	      return null;
	    }
	    if (!evaluateCriteria(sheet, row, col, cell, false)) {
	      return null;
	    }
	    Vector vector = new Vector();
	    if ((criteria1 instanceof SheetStorage)) {
	      Object obj = ValidationDialogs.createSheetObject(sheet, (SheetStorage)criteria1, 
	        cell.getTop(), cell.getLeft(), row - cell.getTop(), col - cell.getLeft());
	      CellRange cr = CellEvaluator.getCellRange((SheetStorage)obj, sheet, row, col);
	      if (cr == null) {
	        vector.addElement("");
	        vector.addElement(null); vector.addElement(null);
	        return vector;
	      }
	      int startrow = cr.startRow;
	      int startcol = cr.startColumn;
	      int endrow = cr.endRow;
	      int endcol = cr.endColumn;
	      // The book is looked up by book plus document name; an empty document name means the
	      // validated sheet's own book, and an empty sheet name means the validated sheet.
	      Document2 doc = sheet.getBinder().getHub().getRegistry().findDocument(cr.bookName + cr.docName);
	      SpreadsheetView book;
	      if (cr.docName.length() == 0)
	        book = sheet.getSheet();
	      else {
	        book = doc != null ? doc.getView() : null;
	      }
	      if (book == null) {
	        vector.addElement("");
	        vector.addElement(null); vector.addElement(null);
	        return vector;
	      }
	      SheetModel2 csheet;
	      if (cr.sheetName.length() == 0)
	        csheet = sheet;
	      else csheet = book.getSheetByName(cr.sheetName);

	      if (csheet == null) {
	        vector.addElement("");
	        vector.addElement(null); vector.addElement(null);
	        return vector;
	      }
	      lastTargetSheet = csheet;
	      int maxrow = csheet.getRowCount();
	      int maxcol = csheet.getColumnCount();
	      // End rows and columns past the sheet are pulled back to the last index, and an end
	      // before its start is raised to the start, so at least one cell is always read. For
	      // example, with 1000 rows an end row of 1500 becomes 999.
	      if (endrow > maxrow - 1)
	        endrow = maxrow - 1;
	      if (endcol > maxcol - 1)
	        endcol = maxcol - 1;
	      if (endrow < startrow)
	        endrow = startrow;
	      if (endcol < startcol)
	        endcol = startcol;
	      // The zero-display setting of the source sheet decides whether zero cells show their
	      // value.
	      boolean showzeros = csheet.isShowZeros(book.getViewFlags());
	      for (int i = startrow; i <= endrow; i++) {
	        for (int j = startcol; j <= endcol; j++) {
	          Object pObj = csheet.getCellObject(i, j);
	          // DoorsObject cells with either of the two listed type codes produce no item at all.
	          if ((pObj instanceof DoorsObject)) {
	            int objType = ((DoorsObject)pObj).getDoorsObjectType();
	            if ((objType != 65536) && (objType != 3080192)) {
	              vector.addElement(SheetUtils.toDisplayString(book, pObj, csheet.getCellStyle(i, j)));
	              vector.addElement(Integer.valueOf(i)); vector.addElement(Integer.valueOf(j));
	            }
	          } else {
	            // Zero numbers with zero display off become empty items but keep their
	            // coordinates, so checkListValue still compares the real cell content.
	            if (((pObj instanceof Number)) && 
	              (!showzeros) && (((Number)pObj).doubleValue() == 0.0D)) {
	              vector.addElement("");
	              vector.addElement(Integer.valueOf(i)); vector.addElement(Integer.valueOf(j));
	              continue;
	            }

	            vector.addElement(SheetUtils.toDisplayString(book, pObj, csheet.getCellStyle(i, j)));
	            vector.addElement(Integer.valueOf(i)); vector.addElement(Integer.valueOf(j));
	          }
	        }
	      }
	      // The source sheet comes last, outside the triples; checkListValue reads it from the
	      // final index.
	      vector.add(csheet);
	    } else {
	      // Splits the text on the locale's argument separator and skips empty segments. With a
	      // "," separator, "a,,b" gives the items "a" and "b". The stored text keeps surrounding
	      // spaces; only the copy that is parsed is trimmed.
	      String sourcetext = criteria1.toString();
	      int count = sourcetext.length();
	      int start = 0;
	      char listSeparator = ArgSeparator.getSeparator();
	      while (start < count) {
	        int end = sourcetext.indexOf(listSeparator, start);
	        end = end < 0 ? count : end;
	        if (start < end) {
	          Object parsevalue = FormulaUtil.parseLiteral(sourcetext.substring(start, end).trim(), sheet, -1, -1);
	          if ((parsevalue instanceof Number))
	          {
	            // A numeric item is shown through a default style from FormulaUtil.createStyle
	            // when that style reports itself as formatted; otherwise the raw segment text is
	            // kept.
	            CellStyle2 cellstyle = new CellStyle2(sheet);
	            cellstyle.overrideFormat = true;
	            cellstyle.setContext(FormulaUtil.createStyle(sheet.getSheet(), null));
	            if (cellstyle.formatted) {
	              vector.addElement(SheetUtils.toDisplayString(sheet.getSheet(), parsevalue, cellstyle));
	            }
	            else
	              vector.addElement(sourcetext.substring(start, end));
	          }
	          else {
	            vector.addElement(sourcetext.substring(start, end));
	          }
	          vector.addElement(null); vector.addElement(null);
	        }
	        start = end + 1;
	      }
	    }
	    // An empty result still gets one blank triple, so callers always receive at least one
	    // item.
	    if (vector.size() == 0) {
	      vector.addElement("");
	      vector.addElement(null); vector.addElement(null);
	    }
	    return vector;
	  }
	 
	 /**
	  * Same item layout as getListItems, but the rule comes from the object layer at operations
	  * index 42 through CellValidation. Its anchor row and column set the reference offsets, and
	  * evaluateCriteriaRange does the evaluation. A fixed select-all item without coordinates
	  * leads the items once the source resolves.
	  */
	 public static Vector getListItemsWithSelectAll(SheetModel2 sheet, int row, int col, ValidationRule params)
	  {
	    ObjectLayer layer = (ObjectLayer) sheet.getOperations(42);
	    CellValidation cell = null;
	    if (layer != null) cell = layer.getValidation(row, col);
	    if (cell == null) {
	      return null;
	    }
	    if (!evaluateCriteriaRange(sheet, row, col, cell, false)) {
	      return null;
	    }
	    Vector vector = new Vector();
	    if ((criteria1 instanceof SheetStorage)) {
	      Object obj = ValidationDialogs.createSheetObject(sheet, (SheetStorage)criteria1, 
	        cell.getRow(), cell.getCol(), row - cell.getRow(), col - cell.getCol());
	      CellRange cr = CellEvaluator.getCellRange((SheetStorage)obj, sheet, row, col);
	      if (cr == null) {
	        vector.addElement(""); vector.addElement(null); vector.addElement(null);
	        return vector;
	      }
	      int startrow = cr.startRow;
	      int startcol = cr.startColumn;
	      int endrow = cr.endRow;
	      int endcol = cr.endColumn;
	      Document2 doc = sheet.getBinder().getHub().getRegistry().findDocument(cr.bookName + cr.docName);
	      SpreadsheetView book;
	      if (cr.docName.length() == 0)
	        book = sheet.getSheet();
	      else {
	        book = doc != null ? doc.getView() : null;
	      }
	      if (book == null) {
	        vector.addElement("");
	        vector.addElement(null); vector.addElement(null);
	        return vector;
	      }
	      SheetModel2 csheet;
	      if (cr.sheetName.length() == 0)
	        csheet = sheet;
	      else csheet = book.getSheetByName(cr.sheetName);

	      if (csheet == null) {
	        vector.addElement("");
	        vector.addElement(null); vector.addElement(null);
	        return vector;
	      }
	      // The select-all item is added only after book and sheet resolve, so the blank failure
	      // results above do not include it.
	      vector.addElement("全选"); vector.addElement(null); vector.addElement(null);
	      lastTargetSheet = csheet;
	      int maxrow = csheet.getRowCount();
	      int maxcol = csheet.getColumnCount();
	      if (endrow > maxrow - 1)
	        endrow = maxrow - 1;
	      if (endcol > maxcol - 1)
	        endcol = maxcol - 1;
	      if (endrow < startrow)
	        endrow = startrow;
	      if (endcol < startcol)
	        endcol = startcol;
	      boolean showzeros = csheet.isShowZeros(book.getViewFlags());
	      for (int i = startrow; i <= endrow; i++) {
	        for (int j = startcol; j <= endcol; j++) {
	          Object pObj = csheet.getCellObject(i, j);
	          if ((pObj instanceof DoorsObject)) {
	            int objType = ((DoorsObject)pObj).getDoorsObjectType();
	            if ((objType != 65536) && (objType != 3080192)) {
	              vector.addElement(SheetUtils.toDisplayString(book, pObj, csheet.getCellStyle(i, j)));
	              vector.addElement(Integer.valueOf(i)); vector.addElement(Integer.valueOf(j));
	            }
	          } else {
	            if (((pObj instanceof Number)) && 
	              (!showzeros) && (((Number)pObj).doubleValue() == 0)) {
	              vector.addElement("");
	              vector.addElement(Integer.valueOf(i)); vector.addElement(Integer.valueOf(j));
	              continue;
	            }

	            vector.addElement(SheetUtils.toDisplayString(book, pObj, csheet.getCellStyle(i, j)));
	            vector.addElement(Integer.valueOf(i)); vector.addElement(Integer.valueOf(j));
	          }
	        }
	      }
	      vector.add(csheet);
	    } else {
	      String sourcetext = criteria1.toString();
	      int start = 0;
	      int count = sourcetext.length();
	      char listSeparator = ArgSeparator.getSeparator();
	      // The literal-list path also starts with the select-all item, ahead of any parsed
	      // segment.
	      vector.addElement("全选"); vector.addElement(null); vector.addElement(null);
	      while (start < count) {
	        int end = sourcetext.indexOf(listSeparator, start);
	        end = end < 0 ? count : end;
	        if (start < end) {
	          Object parsevalue = FormulaUtil.parseLiteral(sourcetext.substring(start, end).trim(), sheet, -1, -1);
	          if ((parsevalue instanceof Number))
	          {
	            CellStyle2 cellstyle = new CellStyle2(sheet);
	            cellstyle.overrideFormat = true;
	            cellstyle.setContext(FormulaUtil.createStyle(sheet.getSheet(), null));
	            if (cellstyle.formatted) {
	              vector.addElement(SheetUtils.toDisplayString(sheet.getSheet(), parsevalue, cellstyle));
	            }
	            else
	              vector.addElement(sourcetext.substring(start, end));
	          }
	          else {
	            vector.addElement(sourcetext.substring(start, end));
	          }
	          vector.addElement(null); vector.addElement(null);
	        }
	        start = end + 1;
	      }
	    }
	    if (vector.size() == 0) {
	      vector.addElement("");
	      vector.addElement(null); vector.addElement(null);
	    }
	    return vector;
	  }
	
	/**
	 * Date variant of checkDateTimeValue, which also asks for a serial number of at least 2.
	 */
	private static boolean checkDateValue(SheetModel2 sheet, int row, int col, Object value, ValidationRange cell)
	  {
	    return checkDateTimeValue(sheet, row, col, value, cell, true);
	  }
	
	/**
	 * Turns the value into a serial number and compares it with the rule's bounds by operator.
	 * After one storage layer is removed, Long and Double values are parsed from their text, the
	 * empty string counts as 0, and any other type fails.
	 */
	private static boolean checkDateTimeValue(SheetModel2 sheet, int row, int col, Object value, ValidationRange cell, boolean isDate)
	  {
	    ValidationRule params = cell.getRule();

	    if (params == null) {
	      return false;
	    }

	    Object obj = value;
	    if ((obj instanceof SheetStorage)) {
	      obj = ((SheetStorage)obj).getPayload();
	    }
	    if (obj == null) obj = "";
	    double fvalue = -2.0D;

	    if (((obj instanceof SheetStorage)) || ((obj instanceof Long)) || ((obj instanceof Double))) {
	      Double lvalue = FormulaUtil.parseNumber(obj.toString(), sheet);
	      if (!(lvalue instanceof Number)) return false;
	      fvalue = ((Number)lvalue).doubleValue();
	    } else if (((obj instanceof String)) && (obj.toString().length() == 0))
	      fvalue = 0.0D;
	    else {
	      return false;
	    }

	    // A date outside its fixed bounds always fails. A time outside its bounds passes only
	    // through the blank-reference allowances below: a minimum formula that evaluates to "0"
	    // from an empty cell, or isIgnoredByFormula.
	    if (isDate) {
	      if ((fvalue > 2958466.0D) || (fvalue < 2.0D)) {
	        return false;
	      }
	    } else if ((fvalue > 2958466.0D) || (fvalue < 0.0D)) {
	      Object minColumn = params.getMinimum();
	      if ((minColumn instanceof SheetStorage)) {
	        Object valueObj = ValidationDialogs.createSheetObject(sheet, (SheetStorage)minColumn, 
	          cell.getTop(), cell.getLeft(), row - cell.getTop(), col - cell.getLeft());
	        if (valueObj.toString().equals("0")) {
	          String text = FormulaFormatter.toText((SheetStorage)valueObj, sheet, 0, 0);
	          CellRange cr = CellReferenceParser.parseAtRange(text.substring(text.indexOf("=") + 1), sheet.getSheet(), row, col);
	          if ((cr != null) && (sheet.getCellObject(cr.startRow, cr.startColumn) == null)) {
	            return true;
	          }
	        }
	      }
	      if (isIgnoredByFormula(sheet, cell)) {
	        return true;
	      }
	      return false;
	    }

	    // A formula bound is evaluated at this cell's offset and must parse as a number. A literal
	    // bound that does not parse stays at 0 instead of failing.
	    Object maxValue = params.getMaximum();
	    Object minValue = params.getMinimum();
	    double maxdate = 0.0D; double mindate = 0.0D;
	    Object maxObj = null;
	    Object minObj = null;
	    if ((maxValue instanceof SheetStorage)) {
	      maxObj = ValidationDialogs.createSheetObject(sheet, (SheetStorage)maxValue, 
	        cell.getTop(), cell.getLeft(), row - cell.getTop(), col - cell.getLeft());
	      Double maxdateobj = FormulaUtil.parseNumber(maxObj.toString(), sheet);
	      if (!(maxdateobj instanceof Number)) return false;
	      maxdate = ((Number)maxdateobj).doubleValue();
	      // A maximum formula giving 0 from an empty first referenced cell passes; a NaN maximum
	      // passes the same way, but only under ignore-blank.
	      if (maxdate == 0.0D) {
	        String text = FormulaFormatter.toText((SheetStorage)maxObj, sheet, 0, 0);
	        CellRange cr = CellReferenceParser.parseAtRange(text.substring(text.indexOf("=") + 1), sheet.getSheet(), row, col);
	        if ((cr != null) && (sheet.getCellObject(cr.startRow, cr.startColumn) == null)) {
	          return true;
	        }
	      }
	      else if ((Double.isNaN(maxdate)) && (params.isIgnoreBlank())) {
	        // The formula text after "=" is read back as a range to find its first cell.
	        String text = FormulaFormatter.toText((SheetStorage)maxObj, sheet, 0, 0);
	        CellRange cr = CellReferenceParser.parseAtRange(text.substring(text.indexOf("=") + 1), sheet.getSheet(), row, col);
	        if ((cr != null) && (sheet.getCellObject(cr.startRow, cr.startColumn) == null)) {
	          return true;
	        }
	      }
	    }
	    else if (maxValue != null) {
	      Double maxdateobj = FormulaUtil.parseNumber(maxValue.toString(), sheet);
	      if ((maxdateobj instanceof Number)) {
	        maxdate = ((Number)maxdateobj).doubleValue();
	      }
	    }

	    if ((minValue instanceof SheetStorage)) {
	      minObj = ValidationDialogs.createSheetObject(sheet, (SheetStorage)minValue, 
	        cell.getTop(), cell.getLeft(), row - cell.getTop(), col - cell.getLeft());
	      // An empty minimum result becomes the value minus 1, so lower-bound operators pass; for
	      // example, value 45000 gives a minimum of 44999.
	      Double mindateobj;
	      if (minObj.toString().length() == 0)
	        mindateobj = fvalue - 1.0D;
	      else {
	        mindateobj = FormulaUtil.parseNumber(minObj.toString(), sheet);
	      }
	      if (!(mindateobj instanceof Number)) return false;
	      mindate = ((Number)mindateobj).doubleValue();
	      // A minimum of 0 or NaN passes when its first referenced cell is empty; unlike the
	      // maximum, the NaN case does not need ignore-blank.
	      if (mindate == 0.0D) {
	        String text = FormulaFormatter.toText((SheetStorage)minObj, sheet, 0, 0);
	        CellRange cr = CellReferenceParser.parseAtRange(text.substring(text.indexOf("=") + 1), sheet.getSheet(), row, col);
	        if ((cr != null) && (sheet.getCellObject(cr.startRow, cr.startColumn) == null)) {
	          return true;
	        }
	      }
	      else if (Double.isNaN(mindate)) {
	        String text = FormulaFormatter.toText((SheetStorage)minObj, sheet, 0, 0);
	        CellRange cr = CellReferenceParser.parseAtRange(text.substring(text.indexOf("=") + 1), sheet.getSheet(), row, col);
	        if ((cr != null) && (sheet.getCellObject(cr.startRow, cr.startColumn) == null)) {
	          return true;
	        }
	      }
	    }
	    else if (minValue != null) {
	      Double mindateobj = FormulaUtil.parseNumber(minValue.toString(), sheet);
	      if ((mindateobj instanceof Number)) {
	        mindate = ((Number)mindateobj).doubleValue();
	      }
	    }

	    int type = params.getOperator();
	    // The ignore-blank allowance is checked last, just before the operator comparison.
	    if (isIgnoredByFormula(sheet, cell)) {
	      return true;
	    }
	    return compareByOperator(type, fvalue, mindate, maxdate);
	  }
	
	/**
	 * Time variant of checkDateTimeValue; it accepts serial numbers from 0 up.
	 */
	private static boolean checkTimeValue(SheetModel2 sheet, int row, int col, Object value, ValidationRange cell)
	  {
	    return checkDateTimeValue(sheet, row, col, value, cell, false);
	  }
	/**
	 * Text-length check: the length is passed as an Integer to the whole-number check, so the
	 * rule's bounds limit the character count.
	 */
	private static boolean checkTextLength(SheetModel2 sheet, int row, int col, Object value, ValidationRange cell)
	  {
	    if ((value instanceof WrappedObject)) {
	      value = ((WrappedObject)value).getValue();
	    }
	    if ((value instanceof SheetStorage)) {
	      value = ((SheetStorage)value).getPayload();
	    }
	    // A null value, whether direct or after unwrapping, always fails.
	    if ((value == null)) {
	      return false;
	    }
	    int length = 0;
	    if ((value instanceof String)) {
	      String cellvalue = (String)value;
	      if (cellvalue.length() > 0) {
	        // A leading apostrophe and a trailing carriage return are not counted: "'abc" counts 3
	        // and "ab\r" counts 2.
	        if (cellvalue.charAt(0) == '\'')
	          length = cellvalue.length() - 1;
	        else
	          length = cellvalue.length();
	        if (cellvalue.charAt(cellvalue.length() - 1) == '\r')
	          length--;
	      }
	    }
	    else {
	      length = value.toString().length();
	    }
	    // Non-string values are measured by their toString length.
	    return checkNumericValue(sheet, row, col, Integer.valueOf(length), cell, false);
	  }
	
	/**
	 * Custom-formula check: the candidate is written into the cell so the minimum formula sees it,
	 * and the formula's truth value decides the result.
	 */
	private static boolean checkCustomFormula(SheetModel2 sheet, int row, int col, Object value, ValidationRange cell)
	  {
	    Object oldObj = sheet.getCellObject(row, col);
	    Object newObj = value;
	    if ((newObj instanceof SheetStorage)) {
	      newObj = ((SheetStorage)newObj).getPayload();
	    }
	    // The previous content is written back before returning the truth result or an evaluation
	    // failure.
	    sheet.setCellObject(row, col, newObj);
	    if (!evaluateCriteria(sheet, row, col, cell, true)) {
	      sheet.setCellObject(row, col, oldObj);
	      return false;
	    }

	    if (isIgnoredByFormula(sheet, cell)) {
	      return true;
	    }
	    // The formula result stored in criteria1 is judged by CellLookup.isTrueValue.
	    boolean pass = CellLookup.isTrueValue(criteria1);

	    sheet.setCellObject(row, col, oldObj);
	    return pass;
	  }
	
	/**
	 * Opens the alert that matches the rule's alert style. Style 0 shows the message alone, style
	 * 1 uses a confirm box with a continue question, and any other style shows a message box with
	 * that question. A blank title or message falls back to fixed text. The raw button id is
	 * returned for resolveAlertAction.
	 */
	private static int showErrorDialog(ValidationRule params) {
		int id;
	    String title = params.getAlertTitle();
	    if (title == null || title.length() == 0) {
	      title = "ExampleSuite";
	    }
	    errorAlertActive = true;
	    String message = params.getAlertMessage();
	    if (message == null || message.length() == 0) {
	      message = "输入值非法。\n\n某用户已经限定了可以输入该单元格的数值。";
	    }
	    switch (params.getAlertStyle()) {
	    case 0:
	      id = MessageBox.show(title, -1, -4, message);
	      break;
	    case 1:
	      id = MessageBox.showConfirm(title, -2, -6, message + "\n\n" + "继续吗？", 2097152);
	      break;
	    default:
		  id = MessageBox.show(title, -3, -2, message + "\n\n" + "继续吗？");
	      break;
	    }

	    return id;
	  }
	
	/**
	 * Maps a raw dialog id to an action code: 2 becomes 1, 1 and 5 become -1, and anything else
	 * becomes 0, so raw 3 gives 0. The view then gets focus back.
	 */
	private static int resolveAlertAction(SheetView view, int id) {
		switch (id) {
		case 2:
		      id = 1; break;
		case 1:
		case 5:
		      id = -1; break;
		case 3:
		case 4:
		  default:
			      id = 0;
		    }
		    if (view != null) view.requestFocus();
		    return id;
	}
	
	/**
	 * When the cell lies inside a selection range, returns that range's bounds from its top-left
	 * cell; otherwise returns the single cell's bounds. Null means no view, book or active sheet.
	 */
	private static Rectangle getCellBounds(SheetView view, int row, int col) {
		if (view == null) {
		      return null;
		    }
		    SpreadsheetView book = view.getSheet();
		    SheetModel2 sheet;
		    if ((book == null) || ((sheet = book.getActiveSheet()) == null))
		      return null;
		    Vector vector = sheet.getSelectionList();
		    if ((vector != null)) {
		      int size = vector.size();
		      if (size != 0) {
		        for (int i = 0; i < size; i++) {
		          CellRange cr = (CellRange)vector.get(i);
		          // Only the first selection range that contains the cell is used.
		          if ((cr == null) || (!cr.contains(row, col))) continue;
		          Rectangle bounds = view.getCellBounds(cr.getStartRow(), cr.getStartCol());
		          bounds.width = view.sumRowHeights(cr.getStartCol(), cr.getEndCol());
		          bounds.height = view.computeWidthRange(cr.getStartRow(), cr.getEndRow());
		          return bounds;
		        }
		      }
		    }
		    return view.getCellBounds(row, col);
	}
	
	/**
	 * Shows and places a tip for the owner view. With keep set, the owner's CellFormat is reused
	 * from activePrompts, or created and added. The position comes from the sheet's packed anchor
	 * when set, otherwise from the cell bounds, and is then clamped into the pane bounds.
	 */
	private static void showTipPopup(SheetView owner, int col, int row, String title, String text, boolean keep) {
		    if (!owner.isShowing()) return;

		    CellFormat inst = null;
		    if (keep) {
		      if (activePrompts == null) activePrompts = new Vector();
		      int i = activePrompts.size();
		      while (i-- > 0) {
		        if (((CellFormat)activePrompts.get(i)).getOwner() == owner) {
		          inst = (CellFormat)activePrompts.get(i);
		          break;
		        }
		      }

		      if (inst == null) {
		        inst = new CellFormat(owner);
		        activePrompts.add(inst);
		      }
		    }

		    Point pt = owner.getLocationOnScreen();
		    int pos;
		    int x;
		    Rectangle bounds = null;
		    int iAnchor = 0;
		    int width = 0;
		    int height = 0;
		    SheetModel2 sheet = owner.getEditTarget();
		    // When CellTextHelper reports a value at the cell, the tip is shifted left below so it
		    // ends at the anchor point.
		    Boolean rightAlign = CellTextHelper.hasValueAt(sheet, col, row);
		    if (keep)
		      iAnchor = ((SheetContent)sheet).anchorIndex;
		    // The packed anchor is read only for kept tips; a zero anchor falls back to the cell
		    // bounds.
		    if (iAnchor != 0) {
		      // The anchor packs the x offset in the low 16 bits and the y offset in the high bits.
		      pos = (char)iAnchor;
		      // Example: an anchor of 2621540 gives an x offset of 100 and a y offset of 40, each
		      // added to the view's screen position.
		      x = iAnchor >> 16;
		      width = pos + pt.x;
		      height = x + pt.y;
		    } else {
		      bounds = getCellBounds(owner, col, row);
		      if (bounds == null) return;
		      // Mirrored views flip the x coordinate across the view width, taking the tip's own
		      // width into account.
		      if (owner.isMirrored()) {
		        bounds.x = (owner.getWidth() - bounds.x - bounds.width - inst.getWidth());
		      }
		      // The tip starts at the cell's horizontal center. A kept tip sits 5 pixels below the
		      // cell's bottom; any other tip sits 5 pixels above its top, less the title font
		      // height.
		      width = bounds.x + pt.x + bounds.width / 2;
		      height = keep ? bounds.y + pt.y + bounds.height + 5 : bounds.y + pt.y - 5 - inst.getFontMetrics(TextStyle.titleFont).getHeight();
		    }

		    // The pane bounds of the current grid are moved to screen coordinates so they can be
		    // compared with the tip position.
		    Rectangle regBounds = owner.getPaneBounds(owner.getGridIndex());
		    regBounds.x += pt.x; regBounds.y += pt.y;
		    // The tip is filled before its size is read, so the clamps below use its real width
		    // and height.
		    inst.showTip(owner, title, text, keep ? 1 : 4);
		    int ww = inst.getWidth();
		    int wh = inst.getHeight();
		    if (rightAlign.booleanValue()) {
		      width -= ww;
		    }
		    // Right-edge clamp example: with a pane from x 0 and width 800, a tip 200 wide that
		    // starts at 700 moves to 600.
		    if (width + ww > regBounds.x + regBounds.width) {
		      width = regBounds.x + regBounds.width - ww;
		    }
		    if (keep) {
		      if (height < regBounds.y) height = regBounds.y;
		    } else {
		      // A non-kept tip that would rise above the column header moves to the right of the
		      // cell, offset by 5 DPI-adjusted pixels, and down to at least the header's bottom.
		      int topY = regBounds.y + owner.getColumnHeaderHeight();
		      if (height < topY) {
		        width = bounds.x + bounds.width + pt.x + UIConstants.DPIAdjust(5);
		        height = Math.max(bounds.y, topY);
		      }
		    }
		    if (height + wh > regBounds.y + regBounds.height) {
		      height = regBounds.y + regBounds.height - wh;
		    }
		    // The left clamp runs last, so it wins when the tip is wider than the pane.
		    if (width < regBounds.x) width = regBounds.x;
		    // A hidden current column or row, or tips turned off, hides the tip instead of placing
		    // it.
		    if ((sheet.isColumnHidden(owner.getColumnStart())) || 
		      (sheet.isRowHidden(owner.getColumnCount())) || 
		      (!tipEnabled))
		      inst.setVisible(false);
		    else
		      inst.place(width, height, regBounds);
		  }
	
	/**
	 * Chooses the cell marker for the focused view's current cell. A cover in the object layer
	 * gets a dropdown arrow, and a list rule with its dropdown on gets the header dropdown. When
	 * no rule applies, the given list vector opens the header menu.
	 */
	public static void handleCellSelection(SheetView view, Vector listVector) {
		    if ((view == null) || (view != view.getAppContext().getFocusedView())) {
		      return;
		    }
		    SheetModel2 sheet = view.getEditTarget();
		    if (sheet == null) return;
		    ObjectLayer coverLayer = (ObjectLayer)sheet.getOperations(42);
		    Object coverCell = coverLayer != null ? coverLayer.findCoverAt(view.getColumnStart(), view.getColumnCount()) : null;
		    if (coverCell != null) {
		      showDropdownArrow(view);
		      return;
		    }

		    RangeEditor validLayer = (RangeEditor)sheet.getOperations(6);
		    ValidationRule parms = validLayer != null ? validLayer.getCellAt(view.getColumnStart(), view.getColumnCount()) : null;
		    // A rule that is not a list with its dropdown on shows nothing and leaves any existing
		    // marker alone.
		    if (parms != null) {
		      if ((parms.getAllow() != 3) || (!parms.isShowDropDown()))
		        return;
		      showInvalidCellMarker(view);
		    } else if (listVector != null) {
		      // The caller's list is shown through a new or reused header dropdown, opened at
		      // offset 0, 0.
		      showCellMarker(view, false);
		      CellDropdown marker = view.getHeaderModel();
		      marker.setActive(true);
		      marker.openMenu(true, true, 0, 0, null, listVector);
		    } else {
		      CellDropdown marker = view.getHeaderModel();
		      if ((marker != null) && (parms != null)) {
		        marker.setActive(false);
		      }
		    }
	}
	/**
	 * Runs handleCellSelection with no list, so only cover and rule markers can appear.
	 */
	public static void updateCellPrompt(SheetView view) {
		    handleCellSelection(view, null);
	}
	
	/**
	 * Delegates to showMarkerLayer; insertMode applies only when a new marker is created.
	 */
	public static void showCellMarker(SheetView view, boolean insertMode) {
	    showMarkerLayer(view, insertMode);
	  }
	
	  /**
	   * Delegates to showMarkerLayerBasic, which builds the header dropdown without an insert
	   * mode.
	   */
	  public static void showInvalidCellMarker(SheetView view)
	  {
	    showMarkerLayerBasic(view);
	  }
	  
	  /**
	   * Reuses the view's DropDownList or creates one and installs it as the footer model, places
	   * it at the current cell, and enables it.
	   */
	  public static void showDropdownArrow(SheetView view)
	  {
	    DropDownList marker = view.getDropDownList();
	    int col = view.getColumnStart();
	    int row = view.getColumnCount();
	    if (marker == null) {
	      marker = new DropDownList(view, col, row);
	      view.setFooterModel(marker);
	    } else {
	      marker.setPosition(col, row);
	    }
	    marker.setEnabled(true);
	  }

	/**
	 * Reuses the header CellDropdown and moves it, or creates one with insertMode and installs it;
	 * in both cases it is then activated.
	 */
	private static void showMarkerLayer(SheetView view, boolean insertMode) {
		    CellDropdown marker = view.getHeaderModel();
		    int col = view.getColumnStart();
		    int row = view.getColumnCount();
		    if (marker == null) {
		      marker = new CellDropdown(view, col, row, insertMode);
		      view.setHeaderModel(marker);
		    } else {
		      marker.setCell(col, row);
		    }
		    marker.setActive(true);
	}
	  
	/**
	 * Same as showMarkerLayer but builds the marker with the constructor that takes no insert
	 * mode.
	 */
	private static void showMarkerLayerBasic(SheetView view) {
		    CellDropdown marker = view.getHeaderModel();
		    int col = view.getColumnStart();
		    int row = view.getColumnCount();
		    if (marker == null) {
		      marker = new CellDropdown(view, col, row);
		      view.setHeaderModel(marker);
		    } else {
		      marker.setCell(col, row);
		    }
		    marker.setActive(true);
	}
	
	/**
	 * Evaluates the rule minimum into criteria1 and, when twoValues is set, the maximum into
	 * criteria2; the loop runs at most twice. It returns false only when the range has no rule.
	 */
	private static boolean evaluateCriteria(SheetModel2 sheet, int row, int col, ValidationRange cell, boolean twoValues)
	  {
	    ValidationRule params = cell != null ? cell.getRule() : null;
	    if (params == null) return false;

	    Object temp = params.getMinimum();
	    int index = 0;
	    int type = params.getAllow();
	    SpreadsheetView book = sheet.getSheet();
	    while (true) {
	      Object result;
	      // An ErrorValue bound returns true at once and leaves the criteria fields as they were.
	      if ((temp instanceof SheetStorage)) {
	        if ((temp instanceof ErrorValue)) {
	          return true;
	        }
	        // For non-list types, formulas are evaluated at the cell relative to the range's
	        // top-left through CellLookup.lookupValue. For lists, the formula object itself is
	        // kept so getListItems can resolve it as a range.
	        if (type != 3) {
	          result = CellLookup.lookupValue(sheet, (SheetStorage)temp, 
	            cell.getTop(), cell.getLeft(), row, col);
	          if (result == null) result = "";
	        } else {
	          result = temp;
	        }
	        // A result of "0" that comes from an empty first referenced cell becomes Boolean.TRUE,
	        // which checkComparisonResult treats as a pass.
	        if (result.equals("0")) {
	          String text = FormulaFormatter.toText((SheetStorage)temp, sheet, 0, 0);
	          CellRange cr = CellReferenceParser.parseAtRange(text.substring(text.indexOf("=") + 1), book, row, col);
	          if ((cr != null) && (sheet.getCellObject(cr.startRow, cr.startColumn) == null))
	            result = Boolean.TRUE;
	        }
	      }
	      else if ((temp instanceof RowSpanElement)) {
	        // RowSpanElement bounds are reduced to their trimmed text; other values are used as
	        // they are, with null turned into "".
	        result = SheetUtils.getTrimmedText((RowSpanElement)temp);
	      }
	      else {
	        result = temp;
	        if (result == null) result = "";
	      }

	      if (index == 0)
	        criteria1 = result;
	      else {
	        criteria2 = result;
	      }

	      if (!twoValues) break;
	      twoValues = false;
	      index = 1;
	      temp = params.getMaximum();
	    }
	      return true;
	 }
	
	/**
	 * Mirrors evaluateCriteria for a CellValidation: its anchor row and column take the place of
	 * the range's top-left, and flag plays the role of twoValues.
	 */
	private static boolean evaluateCriteriaRange(SheetModel2 sheet, int row, int col, CellValidation cell, boolean flag)
	  {
	    ValidationRule params = cell != null ? cell.getRule() : null;
	    if (params == null) return false;

	    Object temp = params.getMinimum();
	    int index = 0;
	    int type = params.getAllow();
	    SpreadsheetView book = sheet.getSheet();
	    while (true) {
	      Object result;
	      if ((temp instanceof SheetStorage)) {
	        if ((temp instanceof ErrorValue)) {
	          return true;
	        }
	        if (type != 3) {
	          result = CellLookup.lookupValue(sheet, (SheetStorage)temp, 
	            cell.getRow(), cell.getCol(), row, col);
	          if (result == null) result = "";
	        } else {
	          result = temp;
	        }
	        if (result.equals("0")) {
	          String text = FormulaFormatter.toText((SheetStorage)temp, sheet, 0, 0);
	          CellRange cr = CellReferenceParser.parseAtRange(text.substring(text.indexOf("=") + 1), book, row, col);
	          if ((cr != null) && (sheet.getCellObject(cr.startRow, cr.startColumn) == null))
	            result = Boolean.TRUE;
	        }
	      }
	      else if ((temp instanceof RowSpanElement)) {
	        result = SheetUtils.getTrimmedText((RowSpanElement)temp);
	      }
	      else {
	        result = temp;
	        if (result == null) result = "";
	      }

	      if (index == 0)
	        criteria1 = result;
	      else {
	        criteria2 = result;
	      }

	      if (!flag) break;
	      flag = false;
	      index = 1;
	      temp = params.getMaximum();
	    }
	      return true;
	 }
	
	/**
	 * Ignore-blank allowance: true when the minimum or maximum formula references an empty cell.
	 * The formulas are shifted to the sheet's active cell, not the validated cell, relative to the
	 * range's top-left.
	 */
	private static boolean isIgnoredByFormula(SheetModel2 sheet, ValidationRange cell) {
	    ValidationRule params = cell != null ? cell.getRule() : null;
	    if ((params == null) || (!params.isIgnoreBlank())) {
	      return false;
	    }
	    Object temp = params.getMinimum();

	    // Only formula bounds are examined; literal bounds never trigger the allowance.
	    if ((temp instanceof SheetStorage)) {
	      temp = ValidationDialogs.createSheetObject(sheet, (SheetStorage)temp, 
	        cell.getTop(), cell.getLeft(), sheet.getActiveRow() - cell.getTop(), sheet.getActiveColumn() - cell.getLeft());
	      if (hasEmptyReference((CellValue)temp, sheet)) return true;
	    }

	    // The maximum is examined only when it is a formula object not equal to the minimum object
	    // examined above.
	    Object maxValue = params.getMaximum();
	    if ((maxValue != null) && (!maxValue.equals(temp)) && (maxValue instanceof SheetStorage)
	        && hasEmptyReference((CellValue)ValidationDialogs.createSheetObject(sheet, (SheetStorage)maxValue, 
	        cell.getTop(), cell.getLeft(), sheet.getActiveRow() - cell.getTop(), sheet.getActiveColumn() - cell.getLeft()), sheet)) {
	      return true;
	    }

	    return false;
	  }
	
	/**
	 * Decides whether a shifted formula references an empty cell. Tokens are scanned from last to
	 * first, and a cached value of Boolean.TRUE also counts at the end.
	 */
	private static boolean hasEmptyReference(CellValue value, SheetModel2 sheet) {
	    boolean flag = false;
	    boolean volatileFlag = false;
	    SheetModel2 pref;
	    // References without their own sheet resolve against the given sheet.
	    if (value.sheet != null)
	      pref = value.sheet;
	    else {
	      pref = sheet;
	    }
	    FormulaToken[] tks = value.getItems();
	    for (int j = tks.length - 1; (j >= 0) && (!volatileFlag); j--) {
	      // A parenthesis token with a code from volatileFunctionIds clears the result and ends
	      // the scan, even after an empty reference was found; only the cached-value check can
	      // then set it again.
	      if ((tks[j] instanceof ParenToken)) {
	        short fc = (short) ((ParenToken)tks[j]).getCode();
	        for (int m = 0; m < volatileFunctionIds.length; m++) {
	          volatileFlag = fc == volatileFunctionIds[m];
	          if (volatileFlag) {
	            flag = false;
	            break;
	          }
	        }
	      }
	      else if ((!flag) && (((tks[j] instanceof AreaToken)) || ((tks[j] instanceof RectObject)))) {
	        // Once an empty reference is found, later area and name tokens are skipped.
	        flag = isEmptyReference(pref, tks[j]);
	      }
	      else if ((!flag) && ((tks[j] instanceof NameToken))) {
	        NameToken name = (NameToken)tks[j];
	        SheetStorage forulStorage = null;
	        SpreadsheetView book = pref.getSheet();
	        String strNameName = book.getNameAt(name.nameIndex & 0xFFFF);
	        // Name code 107 loads the name's source from the book. Other name tokens resolve an
	        // external sheet and clone that sheet's named storage.
	        if (name.getCode() == 107) {
	          forulStorage = book.loadSource(pref, strNameName);
	        } else {
	          // pref is replaced here, so tokens scanned after this one resolve against the
	          // referenced sheet.
	          pref = resolveReferencedSheet(pref, ((ExternalRefToken)name).refIndex);
	          if (pref != null) {
	            forulStorage = (SheetStorage)pref.getBinder().getNamedObject(pref.getIndex(), strNameName).getStorage().clone(); }
	        }
	        // An unresolved name is skipped without changing the result.
	        if (forulStorage == null) continue;
	        // Each token of the name's formula overwrites flag, so the name's last token decides
	        // the result.
	        FormulaToken[] ets = forulStorage.getItems();
	        for (int k = 0; k < ets.length; k++)
	          flag = isEmptyReference(pref, ets[k]);
	      }
	    }
	    if (!flag) {
	      Object ref = value.getCachedValue();
	      if ((ref != null) && (ref.equals(Boolean.TRUE))) {
	        flag = true;
	      }
	    }
	    return flag;
	  }
	
	/**
	 * True when a single-cell reference points to an empty cell, or when any cell of a rectangle
	 * reference is empty; an unresolved sheet counts as empty. For a rectangle over rows 0 to 1
	 * and columns 0 to 1 with cell (0,1) empty, the scan stops at the second cell.
	 */
	private static boolean isEmptyReference(SheetModel2 pref, FormulaToken token)
	  {
	    boolean flag = false;
	    if ((token instanceof AreaToken)) {
	      AreaToken area = (AreaToken)token;
	      int r1 = area.row;
	      short c1 = area.col;
	      SheetModel2 sbook = pref;
	      // An ArcObject or Area3DToken carries a sheet index that is resolved through
	      // resolveReferencedSheet.
	      if ((area instanceof ArcObject)) {
	        sbook = resolveReferencedSheet(pref, ((ArcObject)area).sheetIndex);
	      }
	      Object temp = sbook != null ? sbook.getCellObject(r1, c1) : null;
	      if (temp == null)
	        flag = true;
	    }
	    else if ((token instanceof RectObject)) {
	      RectObject area = (RectObject)token;
	      int r1 = area.firstRow;
	      short c1 = area.firstCol;
	      int r2 = area.lastRow;
	      short c2 = area.lastCol;
	      SheetModel2 sbook = pref;
	      if ((area instanceof Area3DToken)) {
	        sbook = resolveReferencedSheet(pref, ((Area3DToken)area).sheetIndex);
	      }
	      // brun carries the inner loop's stop out to the outer loop.
	      boolean brun = false;
	      for (int r = r1; r <= r2; r++) {
	        for (int c = c1; c <= c2; c++) {
	          Object temp = sbook != null ? sbook.getCellObject(r, c) : null;
	          if (temp != null) continue;
	          flag = true;
	          brun = true;
	          break;
	        }
	        if (brun) break; 
	      }
	    }
	    return flag;
	  }
	
	/**
	 * Resolves a cross-reference index to a single sheet. The binder's info holds the editor and a
	 * two-element sheet index range, and only a range whose two ends are the same and not -1
	 * resolves; anything else gives null.
	 */
	private static SheetModel2 resolveReferencedSheet(SheetModel2 pref, int ref) {
		SheetModel2 brook = null;
	    Object[] sheetRefsObj = pref.getBinder().getCrossRefInfo(ref);
	    if (sheetRefsObj != null) {
	      CellEditor2 xEditor = (CellEditor2)sheetRefsObj[0];
	      int[] sheetIndex = (int[])sheetRefsObj[1];
	      int n1 = sheetIndex[0];
	      int n2 = sheetIndex[1];
	      if ((n1 != -1) && (n2 != -1) && 
	        (n1 == n2) && (xEditor != null)) {
	        brook = xEditor.getItem((byte)0, n1);
	      }
	    }
	    return brook; }
	
	/**
	 * Number comparison for the whole-number, decimal and length checks: both criteria become
	 * doubles, the value is converted, and compareByOperator decides.
	 */
	private static boolean checkComparisonResult(SheetModel2 sheet, Object value, ValidationRange cell, boolean isDecimal)
	  {
	    int type = -1;
	    if ((cell != null) && (cell.getRule() != null)) {
	      type = cell.getRule().getOperator();
	    }

	    double ivalue1 = 0.0D; double ivalue2 = 0.0D;
	    try
	    {
	      // An empty-string first criterion passes outright, and a null one counts as 0.
	      if ((criteria1 == null) || (((criteria1 instanceof String)) && (((String)criteria1).length() == 0))) {
	        if ("".equals(criteria1)) {
	          return true;
	        }
	        ivalue1 = 0.0D;
	      }
	      else if ((criteria1 instanceof Number)) {
	        ivalue1 = ((Number)criteria1).doubleValue();
	      }
	      else if ((criteria1 instanceof String)) {
	        ivalue1 = Double.parseDouble((String)criteria1);
	      }
	      else {
	        ivalue1 = Double.parseDouble(criteria1.toString());
	      }
	      // An empty-string second criterion passes for operators 0 and 1, the two-bound operators
	      // in compareByOperator; for other operators it counts as 0.
	      if ((criteria2 == null) || (((criteria2 instanceof String)) && (((String)criteria2).length() == 0))) {
	        if (("".equals(criteria2)) && (type >= 0) && (type <= 1)) {
	          return true;
	        }
	        ivalue2 = 0.0D;
	      }
	      else if ((criteria2 instanceof Number)) {
	        ivalue2 = ((Number)criteria2).doubleValue();
	      }
	      else if ((criteria2 instanceof String)) {
	        ivalue2 = Double.parseDouble((String)criteria2);
	      }
	      else {
	        ivalue2 = Double.parseDouble(criteria2.toString());
	      }
	    } catch (NumberFormatException e) {
	      // A criterion that does not parse fails, unless criteria1 is Boolean.TRUE from the
	      // empty-reference rule, since "true" also throws here.
	      if ((criteria1 == null) || (!criteria1.equals(Boolean.TRUE)))
	      {
	        return false;
	      }
	    }
	    // The value is unwrapped from storage or reduced from TextRun to trimmed text;
	    // RowSpanElement and String values then fail, and a null value counts as 0.
	    Object value2 = value;
	    if ((value2 instanceof SheetStorage)) {
	      value2 = ((SheetStorage)value2).getPayload();
	    }
	    else if ((value2 instanceof TextRun)) {
	      value2 = SheetUtils.getTrimmedText((TextRun)value2);
	    }
	    double dblvalue = 0D;
	    if ((value2 instanceof RowSpanElement)) {
	      return false;
	    }
	    if ((value2 instanceof Number)) {
	      dblvalue = ((Number)value2).doubleValue();
	    }
	    else {
	      String svalue = null;
	      if ((value2 instanceof String)) {
	        return false;
	      }
	      if (value2 != null) svalue = value2.toString();
	      if ((svalue != null) && (svalue.length() > 0))
	        try {
	          dblvalue = Double.parseDouble(svalue);
	        } catch (NumberFormatException e) {
	          return false;
	        }
	    }
	    // Only the whole-number checks reject a Double with a fraction: 2.5 fails, while 3.0 and
	    // any Long or Integer go on.
	    if ((!isDecimal) && ((value2 instanceof Double)) && (dblvalue - Math.rint(dblvalue) != 0.0D)) {
	      return false;
	    }
	    if (isIgnoredByFormula(sheet, cell)) {
	      return true;
	    }
	    // A Boolean.TRUE criterion passes before any bound comparison.
	    if ((criteria1 != null) && (criteria1.equals(Boolean.TRUE))) {
	      return true;
	    }

	    int type2 = 0;
	    if ((cell != null) && (cell.getRule() != null)) {
	      type2 = cell.getRule().getOperator();
	    }
	    return compareByOperator(type2, dblvalue, ivalue1, ivalue2);
	  }

	  /**
	   * Operators: 0 is between inclusive, 1 is outside both bounds, and 2 to 7 are equal, not
	   * equal, greater, less, at least and at most, using limit1 only. Unknown codes pass. With
	   * bounds 1 and 10, the value 10 passes 0 and fails 1.
	   */
	  private static boolean compareByOperator(int type, double value, double limit1, double limit2)
	  {
	    switch (type) {
	    case 0:
	      if ((limit1 <= value) && (value <= limit2)) {
	        return true;
	      }
	      return false;
	    case 1:
	      if ((value > limit2) || (value < limit1)) {
	        return true;
	      }
	      return false;
	    case 2:
	      if (value == limit1)
	        return true;
	      return false;
	    case 3:
	      if (value != limit1)
	        return true;
	      return false;
	    case 4:
	      if (value > limit1)
	        return true;
	      return false;
	    case 5:
	      if (value < limit1)
	        return true;
	      return false;
	    case 6:
	      if (value >= limit1)
	        return true;
	      return false;
	    case 7:
	      if (value <= limit1)
	        return true;
	      return false;
	    default:
	      return true;
	    }
	  }

	  /**
	   * Clears only the shared criteria; lastTargetSheet, lastResult and the prompt list are kept.
	   */
	  public static void reset()
	  {
	    criteria1 = null;
	    criteria2 = null;
	  }
	  /**
	   * The rectangles use top as x, left as y, height as width and width as height, matching the
	   * argument order row, col, height, width. Rectangle.intersects is false when either
	   * rectangle has zero or negative size.
	   */
	  public static boolean intersectsValidationRange(SheetModel2 sheet, int row, int col, int height, int width)
	  {
	    Vector drawing = sheet.getValidationRanges();
	    if ((drawing == null) || (drawing.size() == 0)) return false;
	    int i = drawing.size();
	    while (i-- > 0) {
	      ValidationRange cell = (ValidationRange)drawing.get(i);
	      if (new Rectangle(cell.getTop(), cell.getLeft(), cell.getHeight(), cell.getWidth()).intersects(row, col, height, width)) {
	        return true;
	      }
	    }
	    return false;
	  }

	  public static boolean getTipEnabled()
	  {
	    return tipEnabled;
	  }

	  public static void setTipEnabled(boolean enable)
	  {
	    tipEnabled = enable;
	  }
	  public static boolean getErrorAlertActive() {
	    return errorAlertActive;
	  }

	  public static void setErrorAlertActive(boolean flag) {
	    errorAlertActive = flag;
	  }

	  /**
	   * The value carries the plus-2 shift when validateEdit wrote it and no shift when
	   * validateCurrentCell wrote it.
	   */
	  public static int getLastResult() {
	    return lastResult;
	  }

	  public static void setLastResult(int result) {
	    lastResult = result;
	  }
}
