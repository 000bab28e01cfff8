/*
 * Evaluates a cell's formula by running its postfix token list on a fixed-size token stack, then
 * turns the popped result into a cell value and stores it. Each public entry point calls beginCell
 * to reset the stack and the per-kind object pools and to pick the array scope, then hands over to
 * run, which chooses the token list and the reference offsets by evaluation mode before calling
 * evaluateTokens. evaluateTokens pushes operands, moves through jump tokens for conditional
 * functions, applies operators, and passes functions their arguments, gathered in argStack,
 * through FunctionDispatcher. Pooled tokens and values are handed out again after the next
 * beginCell or beginSheet, so none may be kept beyond one cell. For array formulas,
 * prepareArrayArgs sizes and converts range arguments and starts evalState. collectArrayElement
 * then stores each element and steps tokenIndex back so the same operator runs for the next
 * element.
 */
package formula.eval;

import game.commonkit.CompareContext;
import game.commonkit.Constants;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.MacroContext;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import emo.system.AppContext2;
import app.format2.IntList;
import app.props.ErrorValue;
import app.layout.CellStyleHelper;
import app.value.CellValue;
import app.value.DecimalValue;
import app.value.LongValue;
import app.numfmt.DoubleUtil;
import office.sheet.array.ArrayFormulaCache;
import office.sheet.edit.EditState;
import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.ArrayToken;
import sheet.formula.text.token.BlockRefToken;
import sheet.formula.text.token.ExternalRefToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.ParenToken;
import sheet.formula.text.token.JumpToken;
import sheet.formula.text.token.LongToken;
import sheet.formula.text.token.NameToken;
import sheet.formula.text.token.NamedFuncToken;
import sheet.formula.text.token.DoubleToken;
import sheet.formula.text.token.PackedRefToken;
import sheet.formula.text.token.RectObject;
import sheet.formula.text.token.StringToken;
import sheet.formula.text.token.UserFunctionToken;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.ItemFlags;
import office.sheet.pivot.model.field.ItemReference;
import app.sheet.filter2.Series;
import sheet.cell.CellLink;
import office.sheet.pivot.view.PivotTableView;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class FormulaEvaluator {
   /**
    * Set by hasSpecialFunction when the token list being run contains a function token of type
    * 457. While it is true, run ignores any cached array-formula result and evaluates again.
    */
   boolean hasArrayRef;
   /**
    * Application context of the current sheet, refreshed only when the sheet changes. It is passed
    * to FunctionDispatcher.callFunction, and when no sheet is set, shiftReference reaches the
    * active document's view through it.
    */
   protected AppContext2 book;
   /**
    * Sheet whose cells unqualified references read. evaluateName swaps in the name's target sheet
    * while the name's tokens run and puts this one back afterwards.
    */
   private SheetModel2 sheet;
   /**
    * Formula storage of the cell being evaluated. run reads its tokens and its count (an index
    * into areas or into the array-formula cache) and writes the converted result back into it.
    */
   private SheetStorage formulaCell;
   /**
    * Evaluation mode taken from the formula. In run, mode 1 takes its tokens from a shared area,
    * mode 4 measures offsets from EditState's anchor, mode 6 uses the cell position itself as the
    * offset, and mode 2 marks an array formula. evaluateTokens shifts references in modes 1, 4 and
    * 6, and lets them wrap only in modes 4 and 6.
    */
   private int evalMode;
   /**
    * Row and column of the evaluated cell. Besides anchoring offsets, they drive implicit
    * intersection, where a multi-cell range is reduced to the cell in this row or column.
    */
   private int row;
   private int col;
   /**
    * Amounts shiftReference adds to the relative parts of each reference. When both are zero,
    * references are pushed as written.
    */
   private int offsetRow;
   private int offsetCol;
   /**
    * Shared formula areas of the current sheet, looked up in mode 1 by the formula's count.
    */
   private CellArea[] areas;
   /**
    * Passed to every cell evaluation. beginCell writes its readOnly and encrypted flags, so
    * setContext has to be called before the first evaluation or those writes fail on null.
    */
   CellEvaluator evalContext;
   /**
    * Converts tokens to numbers, text, ranges and arrays. When a conversion fails it leaves an
    * error token on the stack, which is why callers here return at once, or pop that token with
    * popError, after a NaN or null result.
    */
   protected StringEncoder valueResolver;
   // the evaluators FunctionCalculator.dispatch hands each function group to; sheetContext (which
   // also raises to a power) is made with this evaluator, the others on first use
   MathFunctions cellRefs;
   FunctionEvaluator2 sheetContext;
   InfoFunctions names;
   StatsCalculator opCache;
   FormulaEvaluator2 sheetRefs;
   ReferenceFunctions functions;
   TextFunctions flowControl;
   FormulaFunctions dispatcher;
   LookupFunctions funcLookup;
   OpEvaluator errorTable;
   FunctionEvaluator formulaSink;
   /**
    * Cells covered by the array formula being evaluated, or null for a single-cell formula.
    * tokenToValueAt measures this cell's offset from its top-left corner, and isArrayContext
    * reports true while it is set.
    */
   CellRange scope;
   /**
    * Reused one-cell scope that evaluateName installs when no scope is set and clears again
    * afterwards.
    */
   private CellRange tmpArea = new CellRange();
   /**
    * Pivot table view for the formula, if any. Pivot references (type 2) read from it, and
    * arithmetic is routed to applyArithWithContext while its renderer has entries.
    */
   private PivotTableView calcEngine;
   /**
    * Size of the result area. run sets it from the scope's row and column counts in array mode and
    * to 1 by 1 otherwise; updateArraySize starts unflagged operands from it.
    */
   private int anchorRow;
   private int anchorCol;
   /**
    * Operand stack of 1024 slots. Pushes never check the bound, so a formula must not hold more
    * than 1024 pending operands at once.
    */
   protected FormulaToken[] tokenStack = new FormulaToken[1024];
   /**
    * Index of the next free slot. beginCell and beginSheet reset it to zero, and run asserts it is
    * zero again once the final result has been popped.
    */
   protected int stackTop;
   /**
    * The token being executed and the cursor into the current list. tokenIndex already points past
    * currentToken; jumps overwrite it, and collectArrayElement steps it back by one to repeat an
    * operator. tokenIndex reaching tokenCount means the current operator is the formula's last.
    */
   protected FormulaToken currentToken;
   protected int tokenIndex;
   protected int tokenCount;
   /**
    * Final token popped by run, kept for getResult even when store is false.
    */
   private FormulaToken result;
   /**
    * Function arguments in left-to-right order, filled just before a function is dispatched and
    * cleared right after.
    */
   protected ArrayList argStack = new ArrayList<>();
   /**
    * Scratch list used by prepareArrayArgs for the stack positions of range arguments that must be
    * converted to arrays. It has 255 entries.
    */
   private int[] jumpIndexes = new int[255];
   /**
    * True while the current operator is flagged 3. It makes isArrayContext report true even
    * without a scope, and it is cleared before every operator.
    */
   private boolean forceRecalc;
   /**
    * Object pools, each starting with ten preallocated objects. The next* methods hand them out in
    * order and double a pool when it runs out. The counts below are reset per cell, so handed-out
    * objects are recycled rather than freed.
    */
   private LongValue[] longPool;
   private DecimalValue[] doublePool;
   private DoubleToken[] numberPool;
   private StringToken[] stringPool;
   private AreaToken[] refPool;
   private ArcObject[] arrayPool;
   private RectObject[] rangePool;
   private Area3DToken[] dynRangePool;
   private ArrayToken[] arrayValPool;
   /**
    * Number of objects handed out from each pool since the last beginCell or beginSheet.
    */
   private int longCount;
   private int doubleCount;
   private int numCount;
   private int strCount;
   private int refCount;
   private int arrCount;
   private int rangeCount;
   private int dynRangeCount;
   private int arrayValCount;
   /**
    * State of an element-by-element array evaluation: the target size, the current row and column,
    * the saved operands and the result array being filled.
    */
   ArrayEvalState evalState = new ArrayEvalState();
   /**
    * Per-sheet used-area bounds for toArrayToken, keyed by sheet id, sheet index and a fixed
    * suffix. It is cleared once it grows past 60000 entries, and also by clearReferences.
    */
   HashMap formulaCache = new HashMap<>();
   /**
    * How far jumpChoose has advanced through a jump's branch offsets across successive calls. Zero
    * means no cycle is in progress.
    */
   private int repeatCount;
   HashMap resultCache = new HashMap<>();
   /**
    * Whole-range arrays built for flagged range arguments, keyed by rangeKey, so a range repeated
    * within this evaluator is read only once.
    */
   HashMap sharedRanges = new HashMap<>();
   /**
    * Concatenation results of two arrays, keyed first by the left array and then by the right one.
    */
   HashMap subResultCache = new HashMap<>();

   FormulaEvaluator() {
   }

   /**
    * Links the value resolver to this evaluator and to its owner, creates the shared function
    * evaluator and fills the pools. setContext must still be called before any evaluation.
    */
   public FormulaEvaluator(FormulaUtil context) {
      this.valueResolver = new StringEncoder(context);
      this.valueResolver.owner = context;
      this.valueResolver.worker = this;
      this.sheetContext = new FunctionEvaluator2(this);
      this.initPools();
   }

   /**
    * Creates the evaluator on first request and returns the same instance afterwards.
    */
   public StatsCalculator getOpCache() {
      if(this.opCache == null) {
         this.opCache = new StatsCalculator(this);
      }

      return this.opCache;
   }

   private void initPools() {
      this.longPool = new LongValue[10];
      this.doublePool = new DecimalValue[10];
      this.numberPool = new DoubleToken[10];
      this.stringPool = new StringToken[10];
      this.refPool = new AreaToken[10];
      this.arrayPool = new ArcObject[10];
      this.rangePool = new RectObject[10];
      this.dynRangePool = new Area3DToken[10];
      this.arrayValPool = new ArrayToken[10];

      // Every slot is filled here, so the first ten requests of each kind per cell allocate
      // nothing.
      for(int i = 0; i < 10; ++i) {
         this.longPool[i] = new LongValue(0L);
         this.doublePool[i] = new DecimalValue(0.0D);
         this.numberPool[i] = new DoubleToken();
         this.stringPool[i] = new StringToken((short)109);
         this.refPool[i] = new AreaToken();
         this.arrayPool[i] = new ArcObject();
         this.rangePool[i] = new RectObject();
         this.dynRangePool[i] = new Area3DToken();
         this.arrayValPool[i] = new ArrayToken(5, 5);
      }

   }

   /**
    * The resolver gets the same cell evaluator, so both see the flags beginCell sets.
    */
   public void setContext(CellEvaluator context) {
      this.evalContext = context;
      this.valueResolver.setEvaluator(context);
   }

   /**
    * Prepares for one cell. Sheet-wide data (book, read-only flag, resolver sheet, shared areas)
    * is fetched only when the sheet differs from the previous call. Position, mode, formula and
    * every stack and pool counter are reset each time, which recycles all pooled tokens handed out
    * for the previous cell.
    */
   private void beginCell(SheetModel2 newSheet, int row, int col, SheetStorage formula, int mode) {
      if(this.sheet != newSheet) {
         this.sheet = newSheet;
         this.book = newSheet.getSheet().getAppContext();
         this.evalContext.readOnly = ((CellEditor2)newSheet.getSheet()).isReadOnly();
         this.valueResolver.setSheet(newSheet);
         this.areas = this.sheet.getSharedAreas();
      }

      // Drops any cache held on the cell object before the cell is evaluated again.
      if(formula != null) {
         ((CellValue)formula).cache = null;
      }

      this.formulaCell = formula;
      this.evalMode = mode;
      this.row = row;
      this.col = col;
      // The encrypted flag follows the formula on every call, unlike readOnly, which changes only
      // when the sheet changes.
      this.evalContext.encrypted = formula.isEncrypted();
      this.stackTop = 0;
      this.rangeCount = 0;
      this.refCount = 0;
      this.numCount = 0;
      this.longCount = 0;
      this.doubleCount = 0;
      this.strCount = 0;
      this.dynRangeCount = 0;
      this.arrayValCount = 0;
      this.arrCount = 0;
   }

   /**
    * Does the same reset as beginCell for callers that evaluate without a formula cell. It neither
    * changes the position nor touches the evaluator's read-only and encrypted flags.
    */
   protected void beginSheet(SheetModel2 newSheet) {
      if(this.sheet != newSheet) {
         this.sheet = newSheet;
         this.book = newSheet.getSheet().getAppContext();
         this.valueResolver.setSheet(newSheet);
         this.areas = this.sheet.getSharedAreas();
      }

      this.stackTop = 0;
      this.rangeCount = 0;
      this.refCount = 0;
      this.numCount = 0;
      this.longCount = 0;
      this.doubleCount = 0;
      this.strCount = 0;
      this.dynRangeCount = 0;
      this.arrayValCount = 0;
      this.arrCount = 0;
   }

   /**
    * Moves to another sheet and cell without resetting the stack or the pools, so tokens already
    * pushed stay usable. The book and shared areas are not refreshed here.
    */
   protected void setSheetPosition(SheetModel2 newSheet, int row, int col) {
      if(this.sheet != newSheet) {
         this.sheet = newSheet;
         this.valueResolver.setSheet(newSheet);
      }

      this.row = row;
      this.col = col;
   }

   public void setCalcEngine(PivotTableView view) {
      this.calcEngine = view;
   }

   /**
    * Public push used by function code; it does the same as appendToken.
    */
   public final void pushToken(FormulaToken token) {
      this.tokenStack[this.stackTop] = token;
      this.stackTop++;
   }

   private void appendToken(FormulaToken token) {
      this.tokenStack[this.stackTop++] = token;
   }

   /**
    * Hands out the next pooled LongValue, growing the pool when every object is in use. Growth
    * happens only when the count equals the length, so the new array is twice as long. With 10 in
    * use, a 20-slot array receives the old 10, slots 10 to 19 get fresh objects, and slot 10 is
    * returned.
    */
   public LongValue nextLongValue() {
      if(this.longCount >= this.longPool.length) {
         LongValue[] grown = new LongValue[this.longCount << 1];
         System.arraycopy(this.longPool, 0, grown, 0, this.longCount);
         this.longPool = grown;

         for(int index = this.longCount; index < this.longCount << 1; ++index) {
            this.longPool[index] = new LongValue(0L);
         }
      }

      return this.longPool[this.longCount++];
   }

   /**
    * Same growth rule as nextLongValue, applied to DecimalValue objects.
    */
   public DecimalValue nextDoubleValue() {
      if(this.doubleCount >= this.doublePool.length) {
         DecimalValue[] grown = new DecimalValue[this.doubleCount << 1];
         System.arraycopy(this.doublePool, 0, grown, 0, this.doubleCount);
         this.doublePool = grown;

         for(int index = this.doubleCount; index < this.doubleCount << 1; ++index) {
            this.doublePool[index] = new DecimalValue(0.0D);
         }
      }

      return this.doublePool[this.doubleCount++];
   }

   /**
    * Pooled number tokens; each caller overwrites the value before pushing.
    */
   public DoubleToken nextNumberToken() {
      if(this.numCount >= this.numberPool.length) {
         DoubleToken[] grown = new DoubleToken[this.numCount << 1];
         System.arraycopy(this.numberPool, 0, grown, 0, this.numCount);
         this.numberPool = grown;

         for(int index = this.numCount; index < this.numCount << 1; ++index) {
            this.numberPool[index] = new DoubleToken();
         }
      }

      return this.numberPool[this.numCount++];
   }

   /**
    * Pooled string tokens are created with type 109, the type that tokenToValue and toResultValue
    * read as text.
    */
   public StringToken nextStringToken() {
      if(this.strCount >= this.stringPool.length) {
         StringToken[] grown = new StringToken[this.strCount << 1];
         System.arraycopy(this.stringPool, 0, grown, 0, this.strCount);
         this.stringPool = grown;

         for(int index = this.strCount; index < this.strCount << 1; ++index) {
            this.stringPool[index] = new StringToken((short)109);
         }
      }

      return this.stringPool[this.strCount++];
   }

   /**
    * Pooled cell-reference tokens, filled by pushRefToken, copyRefToken and the resolver.
    */
   public AreaToken nextRefToken() {
      if(this.refCount >= this.refPool.length) {
         AreaToken[] grown = new AreaToken[this.refCount << 1];
         System.arraycopy(this.refPool, 0, grown, 0, this.refCount);
         this.refPool = grown;

         for(int index = this.refCount; index < this.refCount << 1; ++index) {
            this.refPool[index] = new AreaToken();
         }
      }

      return this.refPool[this.refCount++];
   }

   /**
    * ArcObject pool, used for cell references that carry a sheet index.
    */
   public ArcObject nextArrayToken() {
      if(this.arrCount >= this.arrayPool.length) {
         ArcObject[] grown = new ArcObject[this.arrCount << 1];
         System.arraycopy(this.arrayPool, 0, grown, 0, this.arrCount);
         this.arrayPool = grown;

         for(int index = this.arrCount; index < this.arrCount << 1; ++index) {
            this.arrayPool[index] = new ArcObject();
         }
      }

      return this.arrayPool[this.arrCount++];
   }

   /**
    * Range pool, used for shifted ranges, intersections and bounding ranges.
    */
   public RectObject nextRangeToken() {
      if(this.rangeCount >= this.rangePool.length) {
         RectObject[] grown = new RectObject[this.rangeCount << 1];
         System.arraycopy(this.rangePool, 0, grown, 0, this.rangeCount);
         this.rangePool = grown;

         for(int index = this.rangeCount; index < this.rangeCount << 1; ++index) {
            this.rangePool[index] = new RectObject();
         }
      }

      return this.rangePool[this.rangeCount++];
   }

   /**
    * Area3DToken pool, used where a range carries a sheet index.
    */
   public Area3DToken nextDynRangeToken() {
      if(this.dynRangeCount >= this.dynRangePool.length) {
         Area3DToken[] grown = new Area3DToken[this.dynRangeCount << 1];
         System.arraycopy(this.dynRangePool, 0, grown, 0, this.dynRangeCount);
         this.dynRangePool = grown;

         for(int index = this.dynRangeCount; index < this.dynRangeCount << 1; ++index) {
            this.dynRangePool[index] = new Area3DToken();
         }
      }

      return this.dynRangePool[this.dynRangeCount++];
   }

   /**
    * Pooled array tokens are created 5 by 5; setDims gives a reused token the shape the caller
    * asks for.
    */
   public ArrayToken nextArrayValToken(int rows, int cols) {
      if(this.arrayValCount >= this.arrayValPool.length) {
         ArrayToken[] grown = new ArrayToken[this.arrayValCount << 1];
         System.arraycopy(this.arrayValPool, 0, grown, 0, this.arrayValCount);
         this.arrayValPool = grown;

         for(int index = this.arrayValCount; index < this.arrayValCount << 1; ++index) {
            this.arrayValPool[index] = new ArrayToken(5, 5);
         }
      }

      ArrayToken array = this.arrayValPool[this.arrayValCount++];
      array.setDims(rows, cols);
      return array;
   }

   /**
    * Pushes without the finiteness check that pushFiniteNumber makes.
    */
   void pushNumber(double value) {
      DoubleToken token = this.nextNumberToken();
      token.value = value;
      this.tokenStack[this.stackTop++] = token;
   }

   /**
    * value == value is false only for NaN. NaN and both infinities therefore push error code 12
    * instead of a number; 1e308 * 10, for example, ends up here as an error.
    */
   public final void pushFiniteNumber(double value) {
      if(value == value && !Double.isInfinite(value)) {
         DoubleToken token = this.nextNumberToken();
         token.value = value;
         this.tokenStack[this.stackTop++] = token;
      } else {
         this.pushErrorCode((short)12);
      }

   }

   /**
    * Text is pushed as given; length limits are applied by the callers that build the text.
    */
   public void pushString(String text) {
      StringToken token = this.nextStringToken();
      token.value = text;
      this.appendToken(token);
   }

   /**
    * Booleans use the shared constant tokens rather than pool entries.
    */
   public void pushBoolean(boolean value) {
      this.appendToken(value?FormulaToken.TRUE_VALUE:FormulaToken.FALSE_VALUE);
   }

   /**
    * Builds a shifted cell reference in a pooled token. The flags are copied so that array
    * handling of the result stays as the source token requested.
    */
   private void pushRefToken(int row, int col, boolean rowRelative, boolean colRelative, byte flags) {
      AreaToken token = this.nextRefToken();
      token.setPosition(row, col, rowRelative, colRelative);
      token.setFlags(flags);
      this.appendToken(token);
   }

   /**
    * Like pushRefToken, but keeps the sheet index of a sheet-qualified reference.
    */
   private void pushArrayRefToken(int sheetIndex, int row, int col, boolean rowRelative, boolean colRelative, byte flags) {
      ArcObject token = this.nextArrayToken();
      token.setFlags(flags);
      token.setSheetIndex(sheetIndex);
      token.setPosition(row, col, rowRelative, colRelative);
      this.appendToken(token);
   }

   /**
    * Pushes a pooled range with the given corners; callers pass corners that are already ordered.
    */
   private void pushRangeToken(byte flags, int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative, boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
      RectObject token = this.nextRangeToken();
      token.setFlags(flags);
      token.setRange(firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative, lastColRelative);
      this.appendToken(token);
   }

   private void pushDynRangeToken(int sheetIndex, byte flags, int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative, boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
      Area3DToken token = this.nextDynRangeToken();
      token.setSheetIndex(sheetIndex);
      token.setFlags(flags);
      token.setRange(firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative, lastColRelative);
      this.appendToken(token);
   }

   /**
    * Error codes 7 to 14 map onto ERROR_VALUES by index, so code 13 is ERROR_VALUES[6].
    */
   public final void pushErrorCode(short code) {
      assert code >= 7 && code <= 14;

      this.appendToken(FormulaToken.ERROR_VALUES[code - 7]);
   }

   /**
    * Maps a Java value returned by function code onto the stack. null becomes 0, numbers go
    * through the finiteness check, and an ErrorValue pushes its own code, which must lie in 7 to
    * 14. Any other type pushes code 7.
    */
   public final void pushValue(Object value) {
      if(value == null) {
         this.pushFiniteNumber(0.0D);
      } else if(value instanceof Number) {
         Number number = (Number)value;
         this.pushFiniteNumber(number.doubleValue());
      } else if(value instanceof Boolean) {
         this.pushBoolean((Boolean)value);
      } else if(value instanceof String) {
         this.pushString((String)value);
      } else if(value instanceof ErrorValue) {
         ErrorValue error = (ErrorValue)value;
         this.pushErrorCode((short)error.getCode());
      } else {
         this.pushErrorCode((short)7);
      }

   }

   /**
    * Neither pop nor peek checks for an empty stack.
    */
   protected final FormulaToken popToken() {
      return this.tokenStack[--this.stackTop];
   }

   protected final FormulaToken peekToken() {
      return this.tokenStack[this.stackTop - 1];
   }

   /**
    * Copies only the row and column into a fresh pooled token, detaching the result from the name
    * definition's own token. evaluateName sets the flags on the copy.
    */
   private FormulaToken copyRefToken(AreaToken source) {
      AreaToken copy = this.nextRefToken();
      copy.row = source.row;
      copy.col = source.col;
      return copy;
   }

   /**
    * Range counterpart of copyRefToken; only the four corners are copied.
    */
   private FormulaToken copyRangeToken(RectObject source) {
      RectObject copy = this.nextRangeToken();
      copy.firstRow = source.firstRow;
      copy.firstCol = source.firstCol;
      copy.lastRow = source.lastRow;
      copy.lastCol = source.lastCol;
      return copy;
   }

   /**
    * Turns one token into the Java value used for comparison. Numbers become pooled LongValue or
    * DecimalValue objects, references become the evaluated value of one cell, booleans become
    * Boolean and text becomes String. Type 118 becomes null, which typeRank treats as empty, and
    * any unknown type becomes ERROR_VALUE.
    */
   protected Object tokenToValue(FormulaToken token) {
      short type = token.type();
      switch(type) {
      case 0:
         LongValue longValue = this.nextLongValue();
         longValue.value = ((LongToken)token).value;
         return longValue;
      case 1:
         DecimalValue decimal = this.nextDoubleValue();
         decimal.value = ((DoubleToken)token).value;
         return decimal;
      case 3:
         AreaToken ref = (AreaToken)token;
         return this.sheet.evaluateCell(ref.row, ref.col, this.evalContext);
      case 4:
         RectObject range = (RectObject)token;
         // A plain range is reduced, by implicit intersection with the evaluated cell on the
         // current sheet, to one value; see resolveRangeValue.
         return this.resolveRangeValue(-1, range.firstRow, range.firstCol, range.lastRow, range.lastCol, false);
      case 5:
         return Boolean.FALSE;
      case 6:
         return Boolean.TRUE;
      case 11:
         return ErrorValue.fromCode(11);
      case 16:
         ArrayToken array = (ArrayToken)token;
         // During array collection the element at the current position is read; otherwise the
         // top-left element stands for the whole array.
         return this.evalState.collecting?array.getShifted(this.evalState.curRow, this.evalState.curCol):array.getCell(0, 0);
      case 17:
         ArcObject cellRef = (ArcObject)token;
         return this.resolveRangeValue(cellRef.sheetIndex, cellRef.row, cellRef.col, cellRef.row, cellRef.col, cellRef.dynamic);
      case 18:
         Area3DToken area = (Area3DToken)token;
         return this.resolveRangeValue(area.sheetIndex, area.firstRow, area.firstCol, area.lastRow, area.lastCol, area.dynamic);
      case 23:
         // resolveReference pushes the table's area or an error. That token is popped straight
         // away and turned into a number by the resolver.
         this.resolveReference((NamedFuncToken)token, false);
         return this.valueResolver.toDouble(this.popToken());
      case 118:
         return null;
      case 109:
         return ((StringToken)token).value;
      default:
         return CellStyleHelper.ERROR_VALUE;
      }
   }

   /**
    * Variant of tokenToValue for one cell of an array formula, so scope must be set. Ranges and
    * arrays yield the element at this cell's offset inside scope. With scope starting at row 5,
    * column 2 and the cell at row 7, column 3, the offsets are 2 and 1. A range from row 10,
    * column 0 to row 14, column 3 then gives the value at row 12, column 1.
    */
   protected Object tokenToValueAt(FormulaToken token) {
      int rowOffset = this.row - this.scope.getTop();
      int colOffset = this.col - this.scope.getLeft();
      short type = token.type();
      Object value;
      switch(type) {
      case 0:
         LongValue longValue = this.nextLongValue();
         longValue.value = ((LongToken)token).value;
         value = longValue;
         break;
      case 1:
         DecimalValue decimal = this.nextDoubleValue();
         decimal.value = ((DoubleToken)token).value;
         value = decimal;
         break;
      case 2:
      case 7:
      case 8:
      case 9:
      case 10:
      case 12:
      case 13:
      case 14:
      case 15:
      case 19:
      case 20:
      case 21:
      case 22:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 72:
      case 73:
      case 74:
      case 75:
      case 76:
      case 77:
      case 78:
      case 79:
      case 80:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
      case 93:
      case 94:
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
      case 100:
      case 101:
      case 102:
      case 103:
      case 104:
      case 105:
      case 106:
      case 107:
      case 108:
      case 110:
      case 111:
      case 112:
      case 113:
      case 114:
      case 115:
      case 116:
      case 117:
      default:
         // Type 109 is not among the listed cases, so the default branch must pick out text before
         // falling back to ERROR_VALUE.
         if(type == 109) {
            value = ((StringToken)token).value;
         } else {
            value = CellStyleHelper.ERROR_VALUE;
         }
         break;
      case 3:
         AreaToken ref = (AreaToken)token;
         value = this.sheet.evaluateCell(ref.row, ref.col, this.evalContext);
         break;
      case 4:
         RectObject range = (RectObject)token;
         // A range one row high keeps that row for every cell of the scope, and a range one column
         // wide keeps that column. A single row or column is therefore repeated across the other
         // dimension.
         int cellRow = range.firstRow + rowOffset;
         int cellCol = range.firstCol + colOffset;
         if(range.lastRow == range.firstRow) {
            cellRow = range.firstRow;
         }

         if(range.lastCol == range.firstCol) {
            cellCol = range.firstCol;
         }

         // An offset that runs past the range's last row or column gives ERROR_REF. For example, a
         // scope of 5 rows over a 3-row range fails for its last two rows.
         if(cellRow <= range.lastRow && cellCol <= range.lastCol) {
            value = this.sheet.evaluateCell(cellRow, cellCol, this.evalContext);
         } else {
            value = CellStyleHelper.ERROR_REF;
         }
         break;
      case 5:
         value = Boolean.FALSE;
         break;
      case 6:
         value = Boolean.TRUE;
         break;
      case 16:
         ArrayToken array = (ArrayToken)token;
         value = array.getShifted(rowOffset, colOffset);
         break;
      case 17:
         ArcObject cellRef = (ArcObject)token;
         value = this.resolveRangeValue(cellRef.sheetIndex, cellRef.row, cellRef.col, cellRef.row, cellRef.col, cellRef.dynamic);
         break;
      case 18:
         // Uses the same bounds logic as for plain ranges; the token is read as an Area3DToken
         // only for its sheet index and dynamic flag.
         RectObject area = (RectObject)token;
         int areaRow = area.firstRow + rowOffset;
         int areaCol = area.firstCol + colOffset;
         if(area.lastRow == area.firstRow) {
            areaRow = area.firstRow;
         }

         if(area.lastCol == area.firstCol) {
            areaCol = area.firstCol;
         }

         if(areaRow <= area.lastRow && areaCol <= area.lastCol) {
            Area3DToken area3D = (Area3DToken)token;
            value = this.resolveRangeValue(area3D.sheetIndex, areaRow, areaCol, areaRow, areaCol, area3D.dynamic);
         } else {
            value = CellStyleHelper.ERROR_REF;
         }
         break;
      case 118:
         value = null;
      }

      return value;
   }

   /**
    * Pops the right operand first, because operands are pushed in formula order. A failed
    * conversion leaves the resolver's error as the result, so the method returns without pushing.
    */
   protected void applyBinaryArith(short op) {
      FormulaToken rightToken = this.tokenStack[--this.stackTop];
      double left = this.valueResolver.toDoubleOrNaN(this.tokenStack[--this.stackTop], false);
      if(left != left) {
         return;
      } else {
         double right = this.valueResolver.toDoubleOrNaN(rightToken, false);
         if(right != right) {
            return;
         } else {
            double value = 0.0D;
            switch(op) {
            case 200:
               // Only the formula's final operator routes adding and subtracting through
               // DoubleUtil.subtractSafe, with adding written as subtracting the negated right
               // value. Intermediate steps use plain arithmetic.
               if(this.tokenIndex >= this.tokenCount) {
                  value = DoubleUtil.subtractSafe(left, -right);
               } else {
                  value = left + right;
               }
               break;
            case 201:
               if(this.tokenIndex >= this.tokenCount) {
                  value = DoubleUtil.subtractSafe(left, right);
               } else {
                  value = left - right;
               }
               break;
            case 202:
               value = left * right;
               break;
            case 203:
               // A zero divisor pushes error code 8 instead of dividing.
               if(right == 0.0D) {
                  this.pushErrorCode((short)8);
                  return;
               }

               value = left / right;
               break;
            case 204:
               value = this.sheetContext.power(left, right);
            }

            // Overflow and NaN from any operator become error code 12 in pushFiniteNumber.
            this.pushFiniteNumber(value);
         }
      }
   }

   // Arithmetic inside a pivot table: the right operand is scaled by the item counts of the fields around the data cell.
   private void applyArithWithContext(short op, FormulaToken[] tokens) {
      // The left operand is converted at once, but its failure is checked only after all the
      // multipliers below have been worked out. The right operand is converted only at that point.
      FormulaToken rightToken = this.tokenStack[--this.stackTop];
      double left = this.valueResolver.toDoubleOrNaN(this.tokenStack[--this.stackTop], false);
      int lastRowOwner = -1;
      int rowMultiplier = 1;
      Vector rowItems = new Vector<>();
      // Row-header position, derived from the field count and the title area and made relative to
      // the header area before collectItems lists the row items leading to it.
      int rowPosition = this.calcEngine.getFieldCount() + this.calcEngine.getTitleArea().getLeft();
      CellRangeResolver resolver = this.calcEngine.getCurrentResolver();
      // The layout of the current span's Series selects which of the numbered rules below adjust
      // the multipliers.
      int layout = ((Series)resolver.getListEntries().get(this.calcEngine.getSpan())).getRow();
      resolver.collectItems(rowItems, rowPosition - this.calcEngine.getHeaderArea().getLeft(), false);
      IntList rowOwners = new IntList();
      IntList rowArgs = new IntList();
      int count = rowItems.size();

      // Walks the items from last to first and drops those whose owner is -2, so rowOwners and
      // rowArgs end up as parallel lists in reverse order.
      while(count-- > 0) {
         ItemReference reference = (ItemReference)rowItems.get(count);
         int owner = reference.getOwner();
         if(owner != -2) {
            rowOwners.add(owner);
            rowArgs.add(reference.getArg());
         }
      }

      Vector rightItems = resolver.getRightItems();
      Vector leftItems = resolver.isLoaded();
      // atRowEnd is 1 when two things hold. First, a test on summary placement and the item lists
      // must pass. Second, the field count must reach the header width minus an amount: 1 when
      // isPending2 is set, otherwise the number of list entries.
      int atRowEnd = (!resolver.isSummaryBelow() && (!rightItems.isEmpty() || resolver.getListEntries().isEmpty()) || rightItems.size() <= 0 && resolver.getListEntries().size() <= 0?0:1) != 0 && this.calcEngine.getFieldCount() >= this.calcEngine.getHeaderArea().getRight() - this.calcEngine.getHeaderArea().getLeft() + 1 - (resolver.isPending2()?1:resolver.getListEntries().size())?1:0;
      // atColumnEnd is 1 when two things hold. First, a test on filtering and the item lists must
      // pass. Second, the cell index must reach the data area's height minus an amount: the number
      // of list entries when isPending2 is set, otherwise 1.
      int atColumnEnd = (resolver.isFilterEnabled() && (leftItems.size() > 0 || resolver.getListEntries().size() > 0) || leftItems.size() == 0 && resolver.getListEntries().size() > 0?1:0) != 0 && this.calcEngine.getCellIndex() >= this.calcEngine.getDataArea().getBottom() - this.calcEngine.getDataArea().getTop() - (resolver.isPending2()?resolver.getListEntries().size():1)?1:0;
      int rowSpan = 1;
      int dataField = -1;
      Vector links = this.calcEngine.getRenderer().getEntries();

      // The data field comes from the first renderer link whose formula equals this cell's
      // formula; it stays -1 when no link matches.
      for(int index = 0; index < links.size(); ++index) {
         CellLink link = (CellLink)links.get(index);
         if(link.getFormula().equals(this.formulaCell)) {
            dataField = link.getIndexes()[0];
            break;
         }
      }

      int matchedRowIndex = -1;
      int rowReadOnly = 0;
      int rowEditable = 0;

      // Each disabled row item becomes lastRowOwner. When its column matches a right item, the
      // item's read-only state is recorded and that position becomes matchedRowIndex, with the
      // last match winning.
      for(int index = 0; index < rowOwners.size(); ++index) {
         int owner = rowOwners.get(index);
         int arg = rowArgs.get(index);
         ItemFlags flags = resolver.setType(owner).getItem(arg);
         if(!flags.isEnabled()) {
            lastRowOwner = owner;

            for(int item = 0; item < rightItems.size(); ++item) {
               if(resolver.setType(owner).equals(rightItems.get(item))) {
                  if(flags.isReadOnly()) {
                     rowReadOnly = 1;
                  } else {
                     rowEditable = 1;
                  }

                  matchedRowIndex = item;
               }
            }
         }
      }

      int dataFieldType = resolver.setType(dataField).getType();

      // rowMultiplier is the product of the item counts of the right columns after the matched
      // one, skipping owner -2 and lastRowOwner, unless the layout rule sets skip. With the match
      // at index 0 and later columns of 3 and 4 items, it becomes 12.
      for(int index = 0; index < rightItems.size(); ++index) {
         FilterColumn column = (FilterColumn)rightItems.get(index);
         int skip = dataFieldType == 3 && (layout == 1 || layout == 3 || layout == 2 || layout == 0) || layout == 6 || layout == 5 || layout == 7?1:0;
         if(column.findIndex() != -2 && column.findIndex() != lastRowOwner && matchedRowIndex != -1 && index > matchedRowIndex && skip == 0) {
            rowMultiplier = column.getItems().size() * rowMultiplier;
         }
      }

      int columnMultiplier = 1;
      // The column side repeats the row-side steps, using the data area and the left items.
      int columnPosition = this.calcEngine.getCellIndex() + this.calcEngine.getTitleArea().getTop();
      Vector columnItems = new Vector<>();
      resolver.collectItems(columnItems, columnPosition - this.calcEngine.getDataArea().getTop() - 1, true);
      IntList columnOwners = new IntList();
      IntList columnArgs = new IntList();
      int columnCount = columnItems.size();

      while(columnCount-- > 0) {
         ItemReference reference = (ItemReference)columnItems.get(columnCount);
         int owner = reference.getOwner();
         if(owner == -2) {
            continue;
         }

         columnOwners.add(owner);
         columnArgs.add(reference.getArg());
      }

      int lastColumnOwner = -1;
      int matchedColumnIndex = -1;
      int columnEditable = 0;
      int columnReadOnly = 0;

      for(int index = 0; index < columnOwners.size(); ++index) {
         int owner = columnOwners.get(index);
         int arg = columnArgs.get(index);
         ItemFlags flags = resolver.setType(owner).getItem(arg);
         if(!flags.isEnabled()) {
            lastColumnOwner = owner;

            for(int item = 0; item < leftItems.size(); ++item) {
               if(resolver.setType(owner).equals(leftItems.get(item))) {
                  if(flags.isReadOnly()) {
                     columnReadOnly = 1;
                  } else {
                     columnEditable = 1;
                  }

                  matchedColumnIndex = item;
               }
            }
         }
      }

      int totalMultiplier = 1;

      // Columns after the matched one multiply columnMultiplier when the matched item was
      // read-only or, if it was editable, when they are not the data field. At the column end in
      // layouts 0, 3 and 4, every non-data column other than owner -2 multiplies it as well.
      for(int index = 0; index < leftItems.size(); ++index) {
         FilterColumn column = (FilterColumn)leftItems.get(index);
         if(column.findIndex() != -2 && column.findIndex() != lastColumnOwner && matchedColumnIndex != -1 && index > matchedColumnIndex) {
            if(columnReadOnly != 0) {
               columnMultiplier = column.getItems().size() * columnMultiplier;
            }

            if(columnEditable != 0 && dataField != column.findIndex()) {
               if(atRowEnd == 0) {
                  columnMultiplier = column.getItems().size() * columnMultiplier;
               } else {
                  columnMultiplier = column.getItems().size() * columnMultiplier;
               }
            }
         }

         if(column.findIndex() != -2 && atColumnEnd != 0 && (layout == 4 || layout == 3 || layout == 0) && column.findIndex() != dataField) {
            columnMultiplier = column.getItems().size() * columnMultiplier;
         }
      }

      int dataIsColumn = 0;
      if(dataFieldType == 3) {
         dataIsColumn = 1;
      }

      // The span's start field and its type decide between the variants below.
      int spanField = ((Series)resolver.getListEntries().get(this.calcEngine.getSpan())).getStart();
      int spanFieldType = resolver.setType(spanField).getType();
      // Layouts 10 and 11 multiply totalMultiplier by the item counts of the left and right
      // columns. Which columns count depends on the scroll and wrap settings and on whether the
      // data field has the span field's type.
      if((this.calcEngine.isScrollable() || this.calcEngine.getWrapText() || atColumnEnd != 0 || atRowEnd != 0) && (layout == 11 || layout == 10)) {
         if(spanFieldType == 2) {
            if(spanFieldType == dataFieldType) {
               if(this.calcEngine.isScrollable()) {
                  for(int index = leftItems.size() - 1; index >= 0; --index) {
                     FilterColumn column = (FilterColumn)leftItems.get(index);
                     Vector items = column.getItems();
                     if(column.findIndex() != dataField && column.findIndex() != -2) {
                        totalMultiplier *= items.size();
                     }
                  }
               }

               if(this.calcEngine.getWrapText()) {
                  for(int index = rightItems.size() - 1; index >= 0; --index) {
                     FilterColumn column = (FilterColumn)rightItems.get(index);
                     Vector items = column.getItems();
                     if(column.findIndex() != dataField && column.findIndex() != -2) {
                        totalMultiplier *= items.size();
                     }
                  }
               }
            } else {
               if(this.calcEngine.getWrapText()) {
                  for(int index = rightItems.size() - 1; index >= 0; --index) {
                     FilterColumn column = (FilterColumn)rightItems.get(index);
                     Vector items = column.getItems();
                     if(column.findIndex() != dataField && column.findIndex() != -2) {
                        totalMultiplier *= items.size();
                     }
                  }
               }

               if(this.calcEngine.isScrollable()) {
                  for(int index = leftItems.size() - 1; index >= 0; --index) {
                     FilterColumn column = (FilterColumn)leftItems.get(index);
                     Vector items = column.getItems();
                     if(column.findIndex() != -2) {
                        totalMultiplier *= items.size();
                     }
                  }
               }
            }
         } else if(spanFieldType == 3) {
            if(dataFieldType == spanFieldType) {
               if(this.calcEngine.getWrapText()) {
                  for(int index = rightItems.size() - 1; index >= 0; --index) {
                     FilterColumn column = (FilterColumn)rightItems.get(index);
                     Vector items = column.getItems();
                     if(column.findIndex() != dataField && column.findIndex() != -2) {
                        totalMultiplier *= items.size();
                     }
                  }
               }

               if(this.calcEngine.isScrollable()) {
                  for(int index = leftItems.size() - 1; index >= 0; --index) {
                     FilterColumn column = (FilterColumn)leftItems.get(index);
                     Vector items = column.getItems();
                     if(column.findIndex() != dataField && column.findIndex() != -2) {
                        totalMultiplier *= items.size();
                     }
                  }
               }
            } else {
               if(this.calcEngine.getWrapText()) {
                  for(int index = rightItems.size() - 1; index >= 0; --index) {
                     FilterColumn column = (FilterColumn)rightItems.get(index);
                     Vector items = column.getItems();
                     if(column.findIndex() != dataFieldType && column.findIndex() != -2) {
                        totalMultiplier *= items.size();
                     }
                  }
               }

               if(this.calcEngine.isScrollable()) {
                  for(int index = leftItems.size() - 1; index >= 0; --index) {
                     FilterColumn column = (FilterColumn)leftItems.get(index);
                     Vector items = column.getItems();
                     if(column.findIndex() != dataFieldType && column.findIndex() != -2) {
                        totalMultiplier *= items.size();
                     }
                  }
               }
            }
         }
      }

      // Layout 6 rules. The expanded row path multiplies by the item counts of the row owners up
      // to and including the first enabled item. Without column items, the non-data left columns
      // count as well, and a data field of type 3 adds further left and right columns.
      if(layout == 6) {
         if(dataFieldType == 2) {
            if(this.calcEngine.isExpanded() && rowOwners.size() >= 1) {
               for(int index = 0; index < rowOwners.size(); ++index) {
                  FilterColumn column = resolver.setType(rowOwners.get(index));
                  Vector items = column.getItems();
                  ItemFlags flags = column.getItem(rowArgs.get(index));
                  totalMultiplier *= items.size();
                  if(flags.isEnabled()) {
                     break;
                  }
               }
            }

            if(columnItems.size() == 0) {
               for(int index = leftItems.size() - 1; index >= 0; --index) {
                  FilterColumn column = (FilterColumn)leftItems.get(index);
                  Vector items = column.getItems();
                  if(column.findIndex() != dataField && column.findIndex() != -2) {
                     totalMultiplier *= items.size();
                     if(!this.calcEngine.isExpanded()) {
                        columnMultiplier *= items.size();
                     }
                  }
               }
            }
         }

         if(dataIsColumn != 0) {
            if(atColumnEnd != 0 && leftItems.size() >= 1) {
               for(int index = leftItems.size() - 1; index >= 0; --index) {
                  FilterColumn column = (FilterColumn)leftItems.get(index);
                  Vector items = column.getItems();
                  if(column.findIndex() != -2) {
                     totalMultiplier *= items.size();
                     if(!this.calcEngine.isExpanded()) {
                        columnMultiplier *= items.size();
                     }
                  }
               }
            }

            if(this.calcEngine.isExpanded()) {
               for(int index = rightItems.size() - 1; index >= 0; --index) {
                  FilterColumn column = (FilterColumn)rightItems.get(index);
                  Vector items = column.getItems();
                  if(column.findIndex() == dataField) {
                     break;
                  }

                  if(column.findIndex() != -2) {
                     totalMultiplier *= items.size();
                  }
               }
            }
         }
      }

      // Layout 7 rules, split by expansion and by the span and data field types. The collapsed
      // variants scale columnMultiplier instead of totalMultiplier.
      if(layout == 7) {
         if(this.calcEngine.isExpanded()) {
            if(spanFieldType == 2) {
               if(dataIsColumn != 0) {
                  for(int index = leftItems.size() - 1; index >= 0; --index) {
                     FilterColumn column = (FilterColumn)leftItems.get(index);
                     if(column.findIndex() == spanField) {
                        break;
                     }

                     totalMultiplier = column.getItems().size() * totalMultiplier;
                  }

                  if(atRowEnd != 0) {
                     for(int index = rightItems.size() - 1; index >= 0; --index) {
                        FilterColumn column = (FilterColumn)rightItems.get(index);
                        if(column.findIndex() != dataField) {
                           totalMultiplier = column.getItems().size() * totalMultiplier;
                        }
                     }
                  }
               }

               if(dataFieldType == 2) {
                  for(int index = leftItems.size() - 1; index >= 0; --index) {
                     FilterColumn column = (FilterColumn)leftItems.get(index);
                     if(column.findIndex() == spanField) {
                        break;
                     }

                     if(spanField == dataField || column.findIndex() != dataField) {
                        totalMultiplier = column.getItems().size() * totalMultiplier;
                     }
                  }

                  if(atRowEnd != 0) {
                     for(int index = rightItems.size() - 1; index >= 0; --index) {
                        totalMultiplier = ((FilterColumn)rightItems.get(index)).getItems().size() * totalMultiplier;
                     }
                  }
               }
            }

            if(spanFieldType == 3) {
               if(dataFieldType == 2) {
                  for(int index = leftItems.size() - 1; index >= 0; --index) {
                     if(atColumnEnd != 0) {
                        FilterColumn column = (FilterColumn)leftItems.get(index);
                        if(column.findIndex() != dataField) {
                           totalMultiplier = column.getItems().size() * totalMultiplier;
                        }
                     }
                  }

                  if(rowEditable == 0) {
                     for(int index = rightItems.size() - 1; index >= 0; --index) {
                        FilterColumn column = (FilterColumn)rightItems.get(index);
                        if(column.findIndex() == spanField) {
                           break;
                        }

                        totalMultiplier = column.getItems().size() * totalMultiplier;
                     }
                  }
               } else if(dataFieldType == 3) {
                  if(dataField == spanField) {
                     for(int index = 0; index < rowOwners.size(); ++index) {
                        FilterColumn column = resolver.setType(rowOwners.get(index));
                        Vector items = column.getItems();
                        if(column.findIndex() == spanField) {
                           break;
                        }

                        if(column.findIndex() != dataField) {
                           totalMultiplier *= items.size();
                        }
                     }

                     if(atColumnEnd != 0) {
                        for(int index = leftItems.size() - 1; index >= 0; --index) {
                           FilterColumn column = (FilterColumn)leftItems.get(index);
                           if(column.findIndex() != dataField) {
                              totalMultiplier = column.getItems().size() * totalMultiplier;
                           }
                        }
                     }
                  } else {
                     for(int index = 0; index < rowOwners.size(); ++index) {
                        FilterColumn column = resolver.setType(rowOwners.get(index));
                        Vector items = column.getItems();
                        if(column.findIndex() == spanField) {
                           break;
                        }

                        if(column.findIndex() != dataField) {
                           totalMultiplier *= items.size();
                        }
                     }

                     if(columnItems.size() == 0) {
                        for(int index = 0; index < leftItems.size(); ++index) {
                           totalMultiplier *= ((FilterColumn)leftItems.get(index)).getItems().size();
                        }
                     }
                  }
               }
            }
         } else if(dataIsColumn != 0) {
            if(atRowEnd != 0) {
               for(int index = rightItems.size() - 1; index >= 0; --index) {
                  FilterColumn column = (FilterColumn)rightItems.get(index);
                  if(column.findIndex() != dataField) {
                     columnMultiplier = column.getItems().size() * columnMultiplier;
                  }
               }
            } else if(atColumnEnd != 0) {
               for(int index = leftItems.size() - 1; index >= 0; --index) {
                  columnMultiplier = ((FilterColumn)leftItems.get(index)).getItems().size() * columnMultiplier;
               }
            }
         } else {
            if(spanFieldType == 3 && atColumnEnd != 0) {
               for(int index = leftItems.size() - 1; index >= 0; --index) {
                  FilterColumn column = (FilterColumn)leftItems.get(index);
                  if(column.findIndex() != dataField) {
                     columnMultiplier = column.getItems().size() * columnMultiplier;
                  }
               }
            }

            if(spanFieldType == 2 && atRowEnd != 0) {
               for(int index = rightItems.size() - 1; index >= 0; --index) {
                  FilterColumn column = (FilterColumn)rightItems.get(index);
                  if(column.findIndex() != dataField) {
                     columnMultiplier = column.getItems().size() * columnMultiplier;
                  }
               }
            }
         }
      }

      // Closing rules. Outside layouts 4 to 7, 10 and 11, left columns multiply totalMultiplier.
      // At a row or column end, or in layouts 3 and 4, right columns multiply totalMultiplier and
      // rowSpan. Narrower rules apply to collapsed layout 3 at the column end and to layout 4 away
      // from the row end.
      if(this.calcEngine.isExpanded() || columnEditable == 0 || atRowEnd != 0 || dataIsColumn != 0) {
         for(int index = 0; index < leftItems.size(); ++index) {
            FilterColumn column = (FilterColumn)leftItems.get(index);
            if(layout != 4 && layout != 7 && layout != 6 && layout != 5 && layout != 10 && layout != 11 && column.findIndex() != -2 && (column.findIndex() != dataField || dataIsColumn != 0)) {
               totalMultiplier = column.getItems().size() * totalMultiplier;
            }
         }

         if(this.calcEngine.isExpanded() && layout == 5 && !columnOwners.isEmpty()) {
            FilterColumn column = (FilterColumn)leftItems.get(leftItems.size() - 1);
            if(column.findIndex() != dataField) {
               rowMultiplier = column.getItems().size() * rowMultiplier;
            }
         }

         if(layout != 7 && layout != 6 && layout != 11 && layout != 10 && (atColumnEnd != 0 || atRowEnd != 0 || layout == 3 || layout == 4)) {
            for(int index = 0; index < rightItems.size(); ++index) {
               FilterColumn column = (FilterColumn)rightItems.get(index);
               if(column.findIndex() != -2 && (dataFieldType != 3 || column.findIndex() != dataField)) {
                  if(layout == 3 && !this.calcEngine.isExpanded() && atColumnEnd != 0 || layout == 4 && atRowEnd == 0) {
                     int itemCount = column.getItems().size();
                     if(column.findIndex() != -2 && column.findIndex() != lastRowOwner && matchedRowIndex != -1 && index > matchedRowIndex) {
                        if(rowReadOnly != 0) {
                           rowSpan *= itemCount;
                        }

                        if(rowEditable != 0 && dataField != column.findIndex()) {
                           rowSpan *= itemCount;
                        }
                     }
                  } else {
                     int itemCount = column.getItems().size();
                     totalMultiplier *= itemCount;
                     rowSpan *= itemCount;
                  }
               }
            }
         }
      }

      // Failure of either conversion leaves the resolver's error token as the result.
      if(left != left) {
         return;
      }

      double right = this.valueResolver.toDoubleOrNaN(rightToken, false);
      if(right != right) {
         return;
      }

      double value;
      switch(op) {
      // When adding is the last operator, the right value is scaled by the multipliers chosen for
      // the layout. Take the default layout, not expanded, atRowEnd 0, rowMultiplier 3,
      // columnMultiplier 2 and right 2. That passes 3 * 2 * -2 = -12 to subtractSafe.
      case 200:
         if(this.tokenIndex >= this.tokenCount) {
            switch(layout) {
            case 2:
               value = DoubleUtil.subtractSafe(left, this.calcEngine.isExpanded()?rowMultiplier * totalMultiplier * -right:(atRowEnd != 0?rowSpan * columnMultiplier * -right:rowMultiplier * columnMultiplier * -right));
               break;
            case 3:
            case 4:
            case 8:
               value = DoubleUtil.subtractSafe(left, !this.calcEngine.isExpanded() && atRowEnd == 0 && atColumnEnd == 0?rowMultiplier * columnMultiplier * -right:rowSpan * columnMultiplier * -right);
               break;
            default:
               value = DoubleUtil.subtractSafe(left, this.calcEngine.isExpanded()?rowMultiplier * totalMultiplier * -right:(atRowEnd != 0?rowSpan * columnMultiplier * -right:rowMultiplier * columnMultiplier * -right));
            }
            break;
         }

         // Before the last operator, adding and subtracting are plain and unscaled; multiplying,
         // dividing and powers are never scaled.
         value = left + right;
         break;
      case 201:
         if(this.tokenIndex >= this.tokenCount) {
            switch(layout) {
            case 2:
               value = DoubleUtil.subtractSafe(left, this.calcEngine.isExpanded()?rowMultiplier * totalMultiplier * right:(atRowEnd != 0?rowSpan * columnMultiplier * right:rowMultiplier * columnMultiplier * right));
               break;
            case 3:
            case 4:
            case 8:
               value = DoubleUtil.subtractSafe(left, !this.calcEngine.isExpanded() && atRowEnd == 0 && atColumnEnd == 0?rowMultiplier * columnMultiplier * right:rowSpan * columnMultiplier * right);
               break;
            default:
               value = DoubleUtil.subtractSafe(left, this.calcEngine.isExpanded()?rowMultiplier * totalMultiplier * right:(atRowEnd != 0?rowSpan * columnMultiplier * right:rowMultiplier * columnMultiplier * right));
            }
            break;
         }

         value = left - right;
         break;
      case 202:
         value = left * right;
         break;
      case 203:
         if(right == 0.0D) {
            this.pushErrorCode((short)8);
            return;
         }

         value = left / right;
         break;
      case 204:
         value = this.sheetContext.power(left, right);
         break;
      default:
         value = 0.0D;
      }

      this.pushFiniteNumber(value);
   }

   /**
    * Negation skips the finiteness check, since negating a finite number stays finite. A failed
    * conversion leaves the resolver's error.
    */
   protected void negateTop() {
      double value = this.valueResolver.toDoubleOrNaN(this.tokenStack[--this.stackTop], false);
      if(value != value) {
         return;
      } else {
         this.pushNumber(-value);
      }
   }

   /**
    * Divides by 100 through multiplication, so 50 becomes 0.5.
    */
   protected void percentOfTop() {
      double value = this.valueResolver.toDoubleOrNaN(this.tokenStack[--this.stackTop], false);
      if(value != value) {
         return;
      } else {
         this.pushNumber(value * 0.01D);
      }
   }

   /**
    * Joins two texts and cuts the result to TextFunctions.charFromCode. A conversion failure
    * leaves the converter's error in place.
    */
   protected void concatStrings() {
      // Operands are popped in reverse, so first holds the left-hand text.
      FormulaToken second = this.popToken();
      FormulaToken first = this.popToken();
      String text = this.valueResolver.toText(first);
      if(text == null) {
         return;
      } else {
         String tail = this.valueResolver.toText(second);
         if(tail == null) {
            return;
         } else {
            text = text.concat(tail);
            if(text.length() > TextFunctions.charFromCode) {
               text = text.substring(0, TextFunctions.charFromCode);
            }

            this.pushString(text);
         }
      }
   }

   /**
    * Errors pass through in order: an error token or error value on the left wins before the right
    * side is converted. The sign of compareValues then picks the outcome. Op 205 is less, 206 less
    * or equal, 207 equal, 208 greater or equal, 209 greater, and 210 not equal.
    */
   protected void applyCompare(short op) {
      FormulaToken second = this.popToken();
      FormulaToken first = this.popToken();
      short firstType = first.type();
      if(CellStyleHelper.isErrorType(firstType)) {
         this.pushErrorCode(firstType);
      } else {
         Object firstValue = this.tokenToValue(first);
         if(firstValue instanceof ErrorValue) {
            ErrorValue error = (ErrorValue)firstValue;
            this.pushErrorCode((short)error.getCode());
         } else {
            short secondType = second.type();
            if(CellStyleHelper.isErrorType(secondType)) {
               this.pushErrorCode(secondType);
            } else {
               Object secondValue = this.tokenToValue(second);
               if(secondValue instanceof ErrorValue) {
                  ErrorValue error = (ErrorValue)secondValue;
                  this.pushErrorCode((short)error.getCode());
               } else {
                  double comparison = this.compareValues(firstValue, secondValue);
                  if(Double.isNaN(comparison)) {
                     return;
                  } else {
                     boolean matches = false;
                     switch(op) {
                     case 205:
                        matches = comparison < 0.0D;
                        break;
                     case 206:
                        matches = comparison <= 0.0D;
                        break;
                     case 207:
                        matches = comparison == 0.0D;
                        break;
                     case 208:
                        matches = comparison >= 0.0D;
                        break;
                     case 209:
                        matches = comparison > 0.0D;
                        break;
                     case 210:
                        matches = comparison != 0.0D;
                     }

                     this.pushBoolean(matches);
                  }
               }
            }
         }
      }
   }

   /**
    * Value used when the other side is empty (rank 0). Empty gives zero, a number gives itself,
    * text gives its length, and TRUE and FALSE give 1 and 0. Comparing "abc" with an empty cell
    * therefore yields 3, so the text counts as greater.
    */
   private double coerceToDouble(Object value, int rank) {
      switch(rank) {
      case 0:
         return 0.0D;
      case 1:
         return ((Number)value).doubleValue();
      case 2:
         return (double)((String)value).length();
      case 3:
         return ((Boolean)value).booleanValue()?1.0D:0.0D;
      default:
         return 0.0D;
      }
   }

   /**
    * Ranks empty, number, text, boolean and anything else as 0 to 4.
    */
   private int typeRank(Object value) {
      return value == null?0:(value instanceof Number?1:(value instanceof String?2:(value instanceof Boolean?3:4)));
   }

   /**
    * Values of the same rank compare by value. Different non-empty ranks compare by rank
    * difference, so any number sorts before any text and any text before any boolean; 5 against
    * "a" gives 1 - 2 = -1. Two values of rank 4 fall through and compare as equal.
    */
   private double compareValues(Object first, Object second) {
      int firstRank = this.typeRank(first);
      int secondRank = this.typeRank(second);
      if(firstRank == secondRank) {
         switch(firstRank) {
         case 0:
            return 0.0D;
         case 1:
            double firstNumber = ((Number)first).doubleValue();
            double secondNumber = ((Number)second).doubleValue();
            return DoubleUtil.compare(firstNumber, secondNumber);
         case 2:
            String firstText = (String)first;
            String secondText = (String)second;
            return compareStrings(firstText, secondText);
         case 3:
            Boolean firstBool = (Boolean)first;
            Boolean secondBool = (Boolean)second;
            return (double)firstBool.compareTo(secondBool);
         }
      }

      return secondRank == 0?this.coerceToDouble(first, firstRank):(firstRank == 0?-this.coerceToDouble(second, secondRank):(double)(firstRank - secondRank));
   }

   /**
    * Same ordering as compareValues, but with the ranks supplied, so the array loops rank a scalar
    * operand once instead of for every element.
    */
   private double compareTyped(Object first, int firstRank, Object second, int secondRank) {
      if(firstRank == secondRank) {
         switch(firstRank) {
         case 0:
            return 0.0D;
         case 1:
            double firstNumber = ((Number)first).doubleValue();
            double secondNumber = ((Number)second).doubleValue();
            return DoubleUtil.compare(firstNumber, secondNumber);
         case 2:
            String firstText = (String)first;
            String secondText = (String)second;
            return compareStrings(firstText, secondText);
         case 3:
            Boolean firstBool = (Boolean)first;
            Boolean secondBool = (Boolean)second;
            return (double)firstBool.compareTo(secondBool);
         }
      }

      return secondRank == 0?this.coerceToDouble(first, firstRank):(firstRank == 0?-this.coerceToDouble(second, secondRank):(double)(firstRank - secondRank));
   }

   /**
    * Grows target to cover the token. A corner of -1 means target is still empty, so it takes the
    * token's value. Starting empty, rows 2 to 4 in column 1 and then row 6 in column 3 give rows 2
    * to 6, columns 1 to 3. Non-reference tokens return false and leave target unchanged.
    */
   private static boolean unionRangeBounds(RectObject target, FormulaToken token) {
      int firstRow;
      int lastRow;
      short firstCol;
      short lastCol;
      switch(token.type()) {
      case 3:
      case 17:
         AreaToken ref = (AreaToken)token;
         firstRow = lastRow = ref.row;
         firstCol = lastCol = ref.col;
         break;
      case 4:
      case 18:
         RectObject range = (RectObject)token;
         firstRow = range.firstRow;
         firstCol = range.firstCol;
         lastRow = range.lastRow;
         lastCol = range.lastCol;
         break;
      default:
         return false;
      }

      target.firstRow = target.firstRow == -1?firstRow:Math.min(target.firstRow, firstRow);
      target.firstCol = (short)(target.firstCol == -1?firstCol:Math.min(target.firstCol, firstCol));
      target.lastRow = target.lastRow == -1?lastRow:Math.max(target.lastRow, lastRow);
      target.lastCol = (short)(target.lastCol == -1?lastCol:Math.max(target.lastCol, lastCol));
      return true;
   }

   /**
    * Returns the overlap of two references, or null when they do not overlap or either one is not
    * a reference. Rows 1 to 5, columns 0 to 2 and rows 3 to 8, columns 2 to 4 give rows 3 to 5 in
    * column 2. A non-negative sheetIndex makes the result an Area3DToken on that sheet.
    */
   private RectObject intersectRanges(FormulaToken first, FormulaToken second, int sheetIndex) {
      int firstTop;
      short firstLeft;
      int firstBottom;
      short firstRight;
      switch(first.type()) {
      case 3:
      case 17:
         AreaToken ref = (AreaToken)first;
         firstTop = ref.row;
         firstLeft = ref.col;
         firstBottom = ref.row;
         firstRight = ref.col;
         break;
      case 4:
      case 18:
         RectObject range = (RectObject)first;
         firstTop = range.firstRow;
         firstLeft = range.firstCol;
         firstBottom = range.lastRow;
         firstRight = range.lastCol;
         break;
      default:
         return null;
      }

      int secondTop;
      short secondLeft;
      int secondBottom;
      short secondRight;
      switch(second.type()) {
      case 3:
      case 17:
         AreaToken ref = (AreaToken)second;
         secondTop = ref.row;
         secondLeft = ref.col;
         secondBottom = ref.row;
         secondRight = ref.col;
         break;
      case 4:
      case 18:
         RectObject range = (RectObject)second;
         secondTop = range.firstRow;
         secondLeft = range.firstCol;
         secondBottom = range.lastRow;
         secondRight = range.lastCol;
         break;
      default:
         return null;
      }

      int top = Math.max(firstTop, secondTop);
      int leftCol = Math.max(firstLeft, secondLeft);
      int bottom = Math.min(firstBottom, secondBottom);
      int rightCol = Math.min(firstRight, secondRight);
      if(top <= bottom && leftCol <= rightCol) {
         RectObject intersection;
         if(sheetIndex < 0) {
            intersection = this.nextRangeToken();
         } else {
            Area3DToken area = this.nextDynRangeToken();
            area.setSheetIndex(sheetIndex);
            intersection = area;
         }

         intersection.firstRow = top;
         intersection.firstCol = (short)leftCol;
         intersection.lastRow = bottom;
         intersection.lastCol = (short)rightCol;
         return intersection;
      } else {
         return null;
      }
   }

   /**
    * Returns the sheet index of a sheet-qualified reference, and -1 for every other token.
    */
   private static int dynIndexOf(FormulaToken token) {
      int sheetIndex;
      switch(token.type()) {
      case 17:
         sheetIndex = ((ArcObject)token).sheetIndex;
         break;
      case 18:
         sheetIndex = ((Area3DToken)token).sheetIndex;
         break;
      default:
         sheetIndex = -1;
      }

      return sheetIndex;
   }

   /**
    * Returns the sheet index shared by both operands; a list (a one-row array of references)
    * contributes each of its elements. -2 means they disagree, including a qualified reference
    * paired with a local one (-1).
    */
   private static int commonDynIndex(FormulaToken first, boolean firstIsList, int firstCount, FormulaToken second, boolean secondIsList, int secondCount) {
      int common = -1;
      if(firstIsList) {
         ArrayToken list = (ArrayToken)first;

         for(int index = 0; index < firstCount; ++index) {
            int sheetIndex = dynIndexOf((FormulaToken)list.getCell(0, index));
            if(index == 0) {
               common = sheetIndex;
            } else if(sheetIndex != common) {
               return -2;
            }
         }
      } else {
         common = dynIndexOf(first);
      }

      if(secondIsList) {
         ArrayToken list = (ArrayToken)second;

         for(int index = 0; index < secondCount; ++index) {
            if(dynIndexOf((FormulaToken)list.getCell(0, index)) != common) {
               return -2;
            }
         }
      } else if(common != dynIndexOf(second)) {
         return -2;
      }

      return common;
   }

   /**
    * Only intersection of two pivot references is supported, and first's packed value, cut to int,
    * must not be -1. Equal packed values keep the first reference, and different ones give
    * FALSE_TOKEN_NA. Any other combination pushes code 7.
    */
   private void applyMatchOp(FormulaToken first, FormulaToken second, short op) {
      if(second.type() == 2 && op == 211 && (int)((PackedRefToken)first).packed != -1) {
         if(((PackedRefToken)first).packed != ((PackedRefToken)second).packed) {
            this.appendToken(FormulaToken.FALSE_TOKEN_NA);
            return;
         }

         this.appendToken(first);
      } else {
         this.pushErrorCode((short)7);
      }

   }

   /**
    * Applies a reference operator. 211 collects the overlaps of all pairs, 214 builds the smallest
    * range covering both sides, and 255 joins both sides into a one-row list. Type 121 operands
    * are such lists, and their elements are used one by one.
    */
   protected void applyLogicalOp(short op) {
      FormulaToken second = this.popToken();
      FormulaToken first = this.popToken();
      short firstType = first.type();
      if(CellStyleHelper.isErrorType(firstType)) {
         this.pushErrorCode(firstType);
      } else {
         boolean firstIsList = false;
         if(CellStyleHelper.isReferenceType(firstType)) {
            if(this.valueResolver.cellCount(second) > 1) {
               this.pushErrorCode((short)7);
               return;
            }
         } else if(firstType == 121) {
            firstIsList = true;
         } else {
            if(firstType != 16) {
               this.pushErrorCode((short)7);
               return;
            }

            if(first instanceof ArrayToken) {
               ArrayToken array = (ArrayToken)first;
               if(array.resolved) {
                  first = this.elementOf(array);
               }
            }
         }

         short secondType = second.type();
         if(CellStyleHelper.isErrorType(secondType)) {
            this.pushErrorCode(secondType);
         } else {
            boolean secondIsList = false;
            if(CellStyleHelper.isReferenceType(secondType)) {
               if(this.valueResolver.cellCount(second) > 1) {
                  this.pushErrorCode((short)7);
                  return;
               }
            } else if(secondType == 121) {
               secondIsList = true;
            } else {
               if(firstType != 16) {
                  this.pushErrorCode((short)7);
                  return;
               }

               if(first instanceof ArrayToken) {
                  ArrayToken array = (ArrayToken)first;
                  if(array.resolved) {
                     first = this.elementOf(array);
                  }
               }
            }

            if(firstType == 2) {
               this.applyMatchOp(first, second, op);
            } else {
               ArrayToken firstList = null;
               ArrayToken secondList = null;
               short firstCount = 1;
               if(firstIsList) {
                  firstList = (ArrayToken)first;
                  firstCount = (short) firstList.cols;
               }

               short secondCount = 1;
               if(secondIsList) {
                  secondList = (ArrayToken)second;
                  secondCount = (short) secondList.cols;
               }

               // All references involved must sit on one sheet; otherwise the result is code 7.
               int sheetIndex = commonDynIndex(first, firstIsList, firstCount, second, secondIsList, secondCount);
               if(sheetIndex == -2) {
                  this.pushErrorCode((short)7);
               } else {
                  switch(op) {
                  case 211:
                     int found = 0;
                     RectObject intersection = null;
                     // Makes room for every pair, while found counts the overlaps actually stored.
                     // No overlap gives code 10, one is pushed as a plain range, and several are
                     // pushed as a list cut to size.
                     ArrayToken intersections = this.nextArrayValToken(1, firstCount * secondCount);
                     intersections.setFlag(false);
                     if(firstIsList) {
                        if(secondIsList) {
                           for(int outer = 0; outer < firstCount; ++outer) {
                              FormulaToken element = (FormulaToken)firstList.getCell(0, outer);

                              for(int inner = 0; inner < secondCount; ++inner) {
                                 intersection = this.intersectRanges(element, (FormulaToken)secondList.getCell(0, inner), sheetIndex);
                                 if(intersection != null) {
                                    intersections.setCell(0, found++, intersection);
                                 }
                              }
                           }
                        } else {
                           for(int index = 0; index < firstCount; ++index) {
                              intersection = this.intersectRanges((FormulaToken)firstList.getCell(0, index), second, sheetIndex);
                              if(intersection != null) {
                                 intersections.setCell(0, found++, intersection);
                              }
                           }
                        }
                     } else if(secondIsList) {
                        for(int index = 0; index < secondCount; ++index) {
                           intersection = this.intersectRanges(first, (FormulaToken)secondList.getCell(0, index), sheetIndex);
                           if(intersection != null) {
                              intersections.setCell(0, found++, intersection);
                           }
                        }
                     } else {
                        intersection = this.intersectRanges(first, second, sheetIndex);
                        if(intersection != null) {
                           intersections.setCell(0, found++, intersection);
                        }
                     }

                     if(found == 0) {
                        this.pushErrorCode((short)10);
                     } else if(found == 1) {
                        this.appendToken(intersection);
                     } else {
                        intersections.resize(1, found);
                        this.appendToken(intersections);
                     }
                     break;
                  case 214:
                     RectObject bounds;
                     if(sheetIndex < 0) {
                        bounds = this.nextRangeToken();
                     } else {
                        Area3DToken area = this.nextDynRangeToken();
                        area.setSheetIndex(sheetIndex);
                        bounds = area;
                     }

                     // -1 corners mark bounds as empty for unionRangeBounds.
                     bounds.firstRow = -1;
                     bounds.firstCol = -1;
                     bounds.lastRow = -1;
                     bounds.lastCol = -1;
                     if(firstIsList) {
                        for(int index = 0; index < firstList.cols; ++index) {
                           unionRangeBounds(bounds, (FormulaToken)firstList.getCell(0, index));
                        }
                     } else {
                        unionRangeBounds(bounds, first);
                     }

                     if(secondIsList) {
                        for(int index = 0; index < secondList.cols; ++index) {
                           unionRangeBounds(bounds, (FormulaToken)secondList.getCell(0, index));
                        }
                     } else {
                        unionRangeBounds(bounds, second);
                     }

                     this.appendToken(bounds);
                     break;
                  case 255:
                     int position = 0;
                     // The list holds the left elements followed by the right ones; a two-element
                     // list joined with one range gives three elements.
                     ArrayToken union = this.nextArrayValToken(1, firstCount + secondCount);
                     union.setFlag(false);
                     if(firstIsList) {
                        for(int index = 0; index < firstCount; ++index) {
                           union.setCell(0, position++, firstList.getCell(0, index));
                        }
                     } else {
                        union.setCell(0, position++, first);
                     }

                     if(secondIsList) {
                        for(int index = 0; index < secondCount; ++index) {
                           union.setCell(0, position++, secondList.getCell(0, index));
                        }
                     } else {
                        union.setCell(0, position++, second);
                     }

                     this.appendToken(union);
                  }

               }
            }
         }
      }
   }

   /**
    * Compares with CompareContext's suspension lifted and restores the suspended state afterwards,
    * so the comparison itself always runs unsuspended.
    */
   private static int compareStrings(String first, String second) {
      if(CompareContext.isSuspended()) {
         CompareContext.setSuspended(false);
         int comparison = CompareContext.compareString(first, second, false);
         CompareContext.setSuspended(true);
         return comparison;
      }

      return CompareContext.compareString(first, second, false);
   }

   /**
    * Replaces a range on top of the stack with the value form the resolver gives, keeping the
    * token's flags; other tokens are pushed back unchanged.
    */
   private void popAsValue() {
      FormulaToken token = this.popToken();
      short type = token.type();
      FormulaToken value;
      if(type != 4 && type != 18) {
         value = token;
      } else {
         value = this.valueResolver.toRange((RectObject)token);
      }

      if(token.flags != 0) {
         value.setFlags(token.flags);
      }

      this.appendToken(value);
   }

   private void setJump(int index) {
      this.tokenIndex = index;
   }

   /**
    * Handles the conditional jump token now being executed; its last offset marks the end of the
    * construct. A multi-cell array condition is pushed back for element-wise handling, and the end
    * is stored negative. evaluateTokens performs an end jump only for a positive end offset. In
    * every other case the end is stored positive again.
    */
   protected void jumpChoose(boolean arrayContext) {
      if(arrayContext) {
         this.popAsValue();
      }

      JumpToken jump = (JumpToken)this.currentToken;
      short[] offsets = jump.offsets;
      int last = offsets.length - 1;
      short end = offsets[last];
      FormulaToken condition = this.popToken();
      if(condition.type() == 16 && (arrayContext || condition.flags != 0)) {
         ArrayToken array = (ArrayToken)condition;
         int rows = array.rows;
         int cols = array.cols & 0xffff;
         if(rows > 1 || cols > 1) {
            offsets[last] = (short)(-Math.abs(end));
            this.appendToken(condition);
            return;
         }
      }

      short endIndex = (short)Math.abs(end);
      offsets[last] = endIndex;
      // A NaN condition skips past the end and ends any cycle. Value 1 takes the first branch, or
      // for type 799 the branch reached in the current cycle. Values other than 0 and 1 leave
      // tokenIndex where it is.
      double value = this.valueResolver.toDouble(condition);
      if(Double.isNaN(value)) {
         this.setJump(endIndex + 1);
         this.repeatCount = 0;
      } else if(value == 1.0D) {
         if(jump.type() == 799) {
            this.setJump(offsets[this.repeatCount]);
            this.repeatCount = 0;
         } else {
            this.setJump(offsets[0]);
         }
      } else if(value == 0.0D) {
         // Type 792 with a single branch offset and a false condition yields FALSE and skips the
         // rest.
         if(jump.type() == 792 && offsets.length == 2) {
            this.pushBoolean(false);
            this.setJump(endIndex + 1);
            return;
         }

         if(jump.type() == 792) {
            this.setJump(offsets[1]);
         } else if(jump.type() == 799 || this.repeatCount != 0) {
            // Cycles through the branch offsets on each false condition. With offsets a, b, c and
            // end, the first false sets repeatCount to 1, jumps to b and leaves repeatCount at 2.
            // The next false raises it to 3, the branch count, so code 9 is pushed and execution
            // resumes after the end.
            ++this.repeatCount;
            if(this.repeatCount >= offsets.length - 1) {
               this.repeatCount = 0;
               this.pushErrorCode((short)9);
               this.setJump(endIndex + 1);
               return;
            }

            this.setJump(offsets[this.repeatCount]);
            ++this.repeatCount;
         }
      }

   }

   /**
    * Selects a branch by a 1-based number, cutting off fractions, so 2.7 gives index 1. With three
    * branch offsets plus the end offset, selectors 1 to 3 are valid; 4 or 0 push code 7 and skip
    * past the end. An array selector is handled as in jumpChoose.
    */
   protected void jumpIndex(boolean arrayContext) {
      if(arrayContext) {
         this.popAsValue();
      }

      short[] offsets = ((JumpToken)this.currentToken).offsets;
      int last = offsets.length - 1;
      short end = offsets[last];
      FormulaToken selector = this.popToken();
      if(selector.type() == 16 && (arrayContext || selector.flags != 0)) {
         ArrayToken array = (ArrayToken)selector;
         int rows = array.rows;
         int cols = array.cols & 0xffff;
         if(rows > 1 || cols > 1) {
            offsets[last] = (short)(-Math.abs(end));
            this.appendToken(selector);
            return;
         }
      }

      short endIndex = (short)Math.abs(end);
      offsets[last] = endIndex;
      double value = this.valueResolver.toDouble(selector);
      if(Double.isNaN(value)) {
         this.setJump(endIndex + 1);
      } else {
         double choice = Math.floor(value - 1.0D);
         if(choice >= 0.0D && choice < (double)(offsets.length - 1)) {
            this.setJump(offsets[(short)(int)choice]);
         } else {
            this.pushErrorCode((short)7);
            this.setJump(endIndex + 1);
         }
      }

   }

   /**
    * Evaluates a defined name in place, leaving its value on the stack. A local name (type 107)
    * loads its definition from this sheet. An external name needs a target covering exactly one
    * sheet, and its cloned definition is pointed at the reference's book index. A missing
    * definition, or one already marked with 2048 because its tokens are running, gives code 11.
    */
   protected void evaluateName(NameToken token) {
      SheetModel2 targetSheet = null;
      SpreadsheetView view = this.sheet.getSheet();
      SheetStorage formula = null;
      String name = view.getName(token.nameIndex & 0xffff);
      if(token.type() == 107) {
         targetSheet = this.sheet;
         formula = view.loadSource(targetSheet, name);
      } else {
         int bookIndex = ((ExternalRefToken)token).refIndex;
         Object[] external = view.getRefTarget(bookIndex);
         if(external != null) {
            SpreadsheetView externalView = (CellEditor2)external[0];
            if(externalView != null) {
               int[] sheetIndexes = (int[])external[1];
               if(sheetIndexes[0] == sheetIndexes[1] && sheetIndexes[0] >= 0) {
                  targetSheet = externalView.getSheetByIndex(sheetIndexes[0]);
               }

               if(targetSheet != null) {
                  SheetClipboard definition = externalView.getNamedObject(targetSheet.getIndex(), name);
                  if(definition != null) {
                     formula = (SheetStorage)definition.getStorage().clone();
                     FormulaToken[] tokens = formula.getItems();

                     // Qualified tokens in the clone are pointed at the referring book entry; a
                     // token equal to the name itself stops with code 11.
                     for(int index = 0; index < tokens.length; ++index) {
                        if(tokens[index] instanceof Area3DToken) {
                           ((Area3DToken)tokens[index]).sheetIndex = bookIndex;
                        } else if(tokens[index] instanceof ArcObject) {
                           ((ArcObject)tokens[index]).sheetIndex = bookIndex;
                        } else if(tokens[index] instanceof ExternalRefToken && ((ExternalRefToken)tokens[index]).equals(token)) {
                           this.pushErrorCode((short)11);
                           return;
                        }
                     }
                  }
               }
            }
         }
      }

      if(formula != null && !formula.hasFlag(2048)) {
         if(formula.isEncrypted()) {
            this.evalContext.setEncrypted();
         }

         FormulaToken[] tokens = formula.getItems();
         // The name token's flags are written onto every token of the definition, so array
         // handling inside the name matches the place where the name is used.
         if(token.flags != 0) {
            for(int index = 0; index < tokens.length; ++index) {
               tokens[index].flags = token.flags;
            }
         }

         // evaluateTokens overwrites the cursor, and this method changes the sheet and offsets, so
         // all of them are saved here and restored after the name's tokens have run.
         SheetModel2 savedSheet = this.sheet;
         this.sheet = targetSheet;
         int savedCount = this.tokenCount;
         int savedIndex = this.tokenIndex;
         int savedOffsetRow = this.offsetRow;
         int savedOffsetCol = this.offsetCol;
         // Setting the offsets to the cell position makes the definition's relative references
         // relative to the cell; mode 6 lets them wrap at the sheet edges.
         this.offsetRow = this.row;
         this.offsetCol = this.col;
         boolean usedTmpArea = false;
         if(this.scope == null) {
            usedTmpArea = true;
            this.tmpArea.setStartRow(this.row);
            this.tmpArea.setStartCol(this.col);
            this.tmpArea.setEndRow(this.row);
            this.tmpArea.setEndCol(this.col);
            this.scope = this.tmpArea;
         }

         // the flag guards against a name that refers to itself
         synchronized(formula) {
            formula.setOffset(2048);
            this.hasArrayRef = this.hasSpecialFunction(tokens);
            this.evaluateTokens(tokens, 6, true);
            // The name's value stays on the stack. Local references are replaced by pooled copies
            // carrying the name token's flags. Qualified ones are marked dynamic, so a target
            // spanning several sheets later reads as ERROR_VALUE rather than INVALID_REF.
            FormulaToken top = this.peekToken();
            short type = top.type();
            switch(type) {
            case 3:
            case 4:
               FormulaToken copy;
               if(type == 3) {
                  copy = this.copyRefToken((AreaToken)top);
               } else {
                  copy = this.copyRangeToken((RectObject)top);
               }

               copy.flags = token.flags;
               this.popToken();
               this.appendToken(copy);
               break;
            case 17:
               ((ArcObject)top).dynamic = true;
               break;
            case 18:
               ((Area3DToken)top).dynamic = true;
            }

            formula.clearFlag(2048);
         }

         this.sheet = savedSheet;
         this.tokenIndex = savedIndex;
         this.tokenCount = savedCount;
         this.offsetRow = savedOffsetRow;
         this.offsetCol = savedOffsetCol;
         if(usedTmpArea) {
            this.scope = null;
         }

      } else {
         this.pushErrorCode((short)11);
      }
   }

   /**
    * Resolves a structured table reference to a cell area and pushes it. specifiers[0] is the item
    * (a keyword, a column name or "@") and specifiers[1] is the column part. The table is found by
    * name, or, when the name is empty, as the table covering this cell. shifted is true when
    * shiftReference has already moved the token's bounds, so they only need to be used.
    */
   protected void resolveReference(NamedFuncToken token, boolean shifted) {
      SpreadsheetView view = this.sheet.getSheet();
      AutoFilter table = null;
      int bookIndex = -1;
      String tableName = view.getName(token.nameIndex & 0xffff);
      CellRange target = new CellRange();
      String item = token.specifiers[0];
      String column = token.specifiers[1];
      // Type 24 refers to another workbook, whose view replaces this sheet's view.
      if(token.type() == 24) {
         bookIndex = ((BlockRefToken)token).refIndex;
         Object[] external = view.getRefTarget(bookIndex);
         if(external != null) {
            view = (CellEditor2)external[0];
         }
      }

      if(view != null) {
         TableStyleManager manager = (TableStyleManager)view.findEntry(10);
         if(manager != null) {
            table = tableName != null && !tableName.equals("")?manager.findCellByName(tableName):manager.findCellAt(this.sheet, this.row, this.col, this.row, this.col);
            if(table != null) {
               CellRange tableRange = table.getRange();
               CellRange dataRange = table.getContentRange();
               if(!shifted) {
                  String[] names;
                  if(table.hasHeaderRow()) {
                     names = table.getHeaderTexts();
                  } else {
                     names = table.getColumnNames();
                  }

                  // Without a column part, the keywords choose whole rows and columns. #ALL is the
                  // table, #DATA the data area, #HEADERS the first row if a header row exists, and
                  // #TOTALS the last row if a total row exists. "@" is the data cells of this row.
                  // Each keyword is also accepted in the escaped spelling beside it.
                  if(column.length() == 0) {
                     if(!item.equals("#\u5168\u90e8") && !item.equalsIgnoreCase("#ALL")) {
                        if(!item.equals("#\u6570\u636e") && !item.equalsIgnoreCase("#DATA")) {
                           if(!item.equals("#\u6807\u9898") && !item.equalsIgnoreCase("#HEADERS") || !table.hasHeaderRow()) {
                              if(!item.equals("#\u6c47\u603b") && !item.equalsIgnoreCase("#TOTALS") || !table.hasTotalRow()) {
                                 if(item.equals("@") && this.row >= dataRange.getStartRow() && this.row <= dataRange.getEndRow()) {
                                    target.setStartRow(this.row);
                                    target.setStartCol(dataRange.getStartCol());
                                    target.setEndRow(this.row);
                                    target.setEndCol(dataRange.getEndCol());
                                 }
                              } else {
                                 target.setStartRow(tableRange.getEndRow());
                                 target.setStartCol(tableRange.getStartCol());
                                 target.setEndRow(tableRange.getEndRow());
                                 target.setEndCol(tableRange.getEndCol());
                              }
                           } else {
                              target.setStartRow(tableRange.getStartRow());
                              target.setStartCol(tableRange.getStartCol());
                              target.setEndRow(tableRange.getStartRow());
                              target.setEndCol(tableRange.getEndCol());
                           }
                        } else {
                           target.setStartRow(dataRange.getStartRow());
                           target.setStartCol(dataRange.getStartCol());
                           target.setEndRow(dataRange.getEndRow());
                           target.setEndCol(dataRange.getEndCol());
                        }
                     } else {
                        target.setStartRow(tableRange.getStartRow());
                        target.setStartCol(tableRange.getStartCol());
                        target.setEndRow(tableRange.getEndRow());
                        target.setEndCol(tableRange.getEndCol());
                     }
                  } else if(!item.equals("#\u5168\u90e8") && !item.equalsIgnoreCase("#ALL")) {
                     if(!item.equals("#\u6570\u636e") && !item.equalsIgnoreCase("#DATA")) {
                        if(!item.equals("#\u6807\u9898") && !item.equalsIgnoreCase("#HEADERS") || !table.hasHeaderRow()) {
                           if(!item.equals("#\u6c47\u603b") && !item.equalsIgnoreCase("#TOTALS") || !table.hasTotalRow()) {
                              if(item.equalsIgnoreCase("#THIS ROW") && this.row >= dataRange.getStartRow() && this.row <= dataRange.getEndRow()) {
                                 target.setStartRow(this.row);
                                 target.setEndRow(this.row);
                              }
                           } else {
                              target.setStartRow(tableRange.getEndRow());
                              target.setEndRow(tableRange.getEndRow());
                           }
                        } else {
                           target.setStartRow(tableRange.getStartRow());
                           target.setEndRow(tableRange.getStartRow());
                        }
                     } else {
                        target.setStartRow(dataRange.getStartRow());
                        target.setEndRow(dataRange.getEndRow());
                     }
                  } else {
                     target.setStartRow(tableRange.getStartRow());
                     target.setEndRow(tableRange.getEndRow());
                  }

                  String firstColumn = "";
                  String lastColumn = "";
                  // A column part holding a colon is split into two names, with one character
                  // stripped from each end. "[Qty]:[Cost]" gives Qty and Cost.
                  if(column.indexOf(":") != -1) {
                     int separator = column.indexOf(":");
                     firstColumn = column.substring(1, separator - 1);
                     lastColumn = column.substring(separator + 2, column.length() - 1);
                  }

                  // Header names are normalized before matching. An item naming a column selects
                  // that column's data rows; with a column part, it becomes the start of a span
                  // ending at the column part. When the column part names a column, it fixes the
                  // end column, and with a keyword item the start column too. A colon span takes
                  // its start and end from the two names.
                  for(int index = 0; index < names.length; ++index) {
                     String columnName = SheetUtils.normalizeColumnName(names[index]);
                     if(column.length() == 0) {
                        if(item.equalsIgnoreCase(columnName)) {
                           target.setStartRow(dataRange.getStartRow());
                           target.setStartCol(dataRange.getStartCol() + index);
                           target.setEndRow(dataRange.getEndRow());
                           target.setEndCol(dataRange.getStartCol() + index);
                           break;
                        }
                     } else if(item.equalsIgnoreCase(columnName)) {
                        target.setStartRow(dataRange.getStartRow());
                        target.setStartCol(dataRange.getStartCol() + index);
                        target.setEndRow(dataRange.getEndRow());
                        continue;
                     }

                     if(column.equalsIgnoreCase(columnName)) {
                        if(item.equals("#\u5168\u90e8") || item.equalsIgnoreCase("#ALL") || item.equals("#\u6570\u636e") || item.equalsIgnoreCase("#DATA") || item.equals("#\u6807\u9898") || item.equalsIgnoreCase("#HEADERS") || item.equals("#\u6c47\u603b") || item.equalsIgnoreCase("#TOTALS") || item.equalsIgnoreCase("#THIS ROW")) {
                           target.setStartCol(tableRange.getStartCol() + index);
                        }

                        target.setEndCol(tableRange.getStartCol() + index);
                        break;
                     }

                     if(column.indexOf(":") != -1) {
                        if(firstColumn.equalsIgnoreCase(columnName)) {
                           target.setStartCol(dataRange.getStartCol() + index);
                        } else if(lastColumn.equalsIgnoreCase(columnName)) {
                           target.setEndCol(dataRange.getStartCol() + index);
                           break;
                        }
                     }
                  }
               } else if(item.equalsIgnoreCase("#This Row") && (token.firstRow < dataRange.getStartRow() || token.firstRow > dataRange.getEndRow())) {
                  target.setBounds(-1, -1, -1, -1);
               } else {
                  target.setBounds(token.firstRow, token.firstCol, token.lastRow, token.lastCol);
               }
            }
         }
      }

      // The resolved corners are stored in the token when it had none yet, or when a keyword was
      // used without a column, so later shifts start from them.
      if(token.firstRow == -1 && token.firstCol == -1 && token.lastRow == -1 && token.lastCol == -1 || column.length() == 0 && (item.equals("#\u5168\u90e8") || item.equalsIgnoreCase("#ALL") || item.equals("#\u6570\u636e") || item.equalsIgnoreCase("#DATA") || item.equals("#\u6807\u9898") || item.equalsIgnoreCase("#HEADERS") || item.equals("#\u6c47\u603b") || item.equalsIgnoreCase("#TOTALS") || item.equals("@") || item.equalsIgnoreCase("#THIS Row"))) {
         token.setBounds(target.getStartRow(), target.getStartCol(), target.getEndRow(), target.getEndCol());
      }

      // A complete target becomes a new range token for a type 23 reference when table.getView()
      // is the current sheet. Otherwise the first token of the table's formula receives the new
      // corners and is pushed, and a type 24 reference also sets its book index.
      if(target.getStartRow() != -1 && target.getStartCol() != -1 && target.getEndRow() != -1 && target.getEndCol() != -1) {
         token.setBounds(target.getStartRow(), target.getStartCol(), target.getEndRow(), target.getEndCol());
         if(this.sheet == table.getView() && token.type() == 23) {
            RectObject range = new RectObject(target.getStartRow(), target.getStartCol(), target.getEndRow(), target.getEndCol(), false, false, false, false);
            range.flags = token.flags;
            this.appendToken(range);
            return;
         }

         FormulaToken[] tokens = table.getFormula().getTokens();
         if(tokens[0] instanceof RectObject) {
            RectObject range = (RectObject)tokens[0];
            range.firstRow = target.getStartRow();
            range.firstCol = (short)target.getStartCol();
            range.lastRow = target.getEndRow();
            range.lastCol = (short)target.getEndCol();
            if(token.flags != 0) {
               range.flags = token.flags;
            }

            if(token.type() == 24 && range instanceof Area3DToken) {
               Area3DToken area = (Area3DToken)range;
               area.setSheetIndex(bookIndex);
               this.appendToken(area);
            } else {
               this.appendToken(range);
            }
         } else if(tokens[0] instanceof AreaToken) {
            if(token.type() == 24 && tokens[0] instanceof ArcObject) {
               ArcObject cellRef = (ArcObject)tokens[0];
               cellRef.setSheetIndex(bookIndex);
               this.appendToken(cellRef);
            } else {
               this.appendToken((AreaToken)tokens[0]);
            }
         } else {
            this.pushErrorCode((short)13);
         }
      } else if(table != null && (item.equals("@") || item.equalsIgnoreCase("#THIS ROW"))) {
         token.setBounds(-1, target.getStartCol(), -1, target.getEndCol());
         this.pushErrorCode((short)7);
      } else {
         this.pushErrorCode((short)13);
      }
   }

   /**
    * Reads a pivot value from a packed reference. The high 32 bits are the field index and the low
    * 32 bits the item id, so (3 << 32) | 7 is field 3, item 7. An item id of -1 reads the whole
    * field. A hidden field reads as 0, a read-only item evaluates its own formula, and other items
    * are looked up by item key.
    */
   private void evaluatePivotReference(PackedRefToken token, PivotTableView view) {
      long packed = token.packed;
      int fieldIndex = (int)(packed >> 32);
      int itemId = (int)(packed & ~0L);
      Object value = null;
      FilterColumn column = null;
      if(fieldIndex != -1) {
         column = view.getPivotModel().getResolver().getColumn(fieldIndex);
      }

      if(column != null) {
         if(view.getFieldSettings().isHidden(column.findIndex())) {
            value = 0;
         } else {
            int position = 0;
            if(itemId != -1) {
               Vector items = column.getItems();

               // The item's position is the last one whose id matches, or 0 when none matches.
               for(int index = 0; index < items.size(); ++index) {
                  if(((ItemFlags)items.get(index)).getId() == itemId) {
                     position = index;
                  }
               }
            }

            if(itemId != -1 && column.getItem(position).isReadOnly()) {
               SheetStorage formula = view.getRenderer().getEntry(fieldIndex, itemId).getTarget();
               value = this.evalContext.evaluatePivotFormula(formula, view.getDataSheet(), 0, 0, view);
            } else {
               long key = view.getItemKey(fieldIndex, itemId, view.getItemKey(fieldIndex, itemId, token.itemKey));
               if(itemId != -1) {
                  value = view.getItemValue(key);
               } else {
                  value = view.getFieldValue(key, fieldIndex);
               }
            }
         }
      }

      // No value gives FALSE_TOKEN_NA; a value of an unhandled type is pushed back as a new
      // reference token.
      if(value == null) {
         this.appendToken(FormulaToken.FALSE_TOKEN_NA);
      } else if(value instanceof Number) {
         this.pushFiniteNumber(((Number)value).doubleValue());
      } else if(value instanceof String) {
         this.pushString((String)value);
      } else if(value instanceof ErrorValue) {
         this.pushErrorCode((short)((ErrorValue)value).getCode());
      } else {
         this.appendToken(new PackedRefToken(token.packed, token.itemKey));
      }
   }

   protected boolean hasOffset() {
      if(this.offsetRow == 0 && this.offsetCol == 0) {
         return false;
      }

      return true;
   }

   /**
    * Moves a reference by offsetRow and offsetCol and pushes the result; only relative parts move.
    * Without wrap, a result outside rows 0 to 1048575 or columns 0 to 16383 pushes code 13. With
    * wrap, the result is masked into range: row 1048570 moved by 10 becomes 4, and column 0 moved
    * by -1 becomes 16383.
    */
   protected final void shiftReference(FormulaToken token, short type, boolean wrap) {
      switch(type) {
      case 3:
      case 17: {
         // Cell references are read from currentToken; evaluateTokens always passes that same
         // token.
         AreaToken ref = (AreaToken)this.currentToken;
         int refRow = ref.row;
         int refCol = ref.col;
         boolean rowRelative = ref.rowRelative;
         boolean colRelative = ref.columnRelative;
         if(rowRelative && this.offsetRow != 0) {
            refRow += this.offsetRow;
            if(refRow < 0 || refRow > 1048575) {
               if(!wrap) {
                  this.pushErrorCode((short)13);
                  break;
               }

               refRow &= 0xfffff;
            }
         }

         if(colRelative && this.offsetCol != 0) {
            refCol += this.offsetCol;
            if(refCol < 0 || refCol > 16383) {
               if(!wrap) {
                  this.pushErrorCode((short)13);
                  break;
               }

               refCol &= 0x3fff;
            }
         }

         if(type == 3) {
            this.pushRefToken(refRow, refCol, rowRelative, colRelative, ref.flags);
            break;
         }

         this.pushArrayRefToken(((ArcObject)token).sheetIndex, refRow, refCol, rowRelative, colRelative, token.flags);
         break;
      }
      case 4:
      case 18: {
         RectObject range = (RectObject)token;
         int firstRow = range.firstRow;
         int firstCol = range.firstCol;
         int lastRow = range.lastRow;
         int lastCol = range.lastCol;
         boolean firstRowRelative = range.firstRowRelative;
         boolean firstColRelative = range.firstColRelative;
         boolean lastRowRelative = range.lastRowRelative;
         boolean lastColRelative = range.lastColRelative;
         // Range corners are moved even when the offset is zero, which leaves them unchanged.
         if(firstRowRelative) {
            firstRow += this.offsetRow;
            if((firstRow & ~0xfffff) != 0) {
               if(!wrap) {
                  this.pushErrorCode((short)13);
                  break;
               }

               firstRow &= 0xfffff;
            }
         }

         if(firstColRelative) {
            firstCol += this.offsetCol;
            if((firstCol & ~0x3fff) != 0) {
               if(!wrap) {
                  this.pushErrorCode((short)13);
                  break;
               }

               firstCol &= 0x3fff;
            }
         }

         if(lastRowRelative) {
            lastRow += this.offsetRow;
            if((lastRow & ~0xfffff) != 0) {
               if(!wrap) {
                  this.pushErrorCode((short)13);
                  break;
               }

               lastRow &= 0xfffff;
            }
         }

         if(lastColRelative) {
            lastCol += this.offsetCol;
            if((lastCol & ~0x3fff) != 0) {
               if(!wrap) {
                  this.pushErrorCode((short)13);
                  break;
               }

               lastCol &= 0x3fff;
            }
         }

         // A shift that crosses the corners is undone by ordering them again, so rows 5 to 3
         // become 3 to 5.
         if(firstRow > lastRow) {
            int swap = firstRow;
            firstRow = lastRow;
            lastRow = swap;
         }

         if(firstCol > lastCol) {
            int swap = firstCol;
            firstCol = lastCol;
            lastCol = swap;
         }

         if(type == 4) {
            this.pushRangeToken(token.flags, firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative, lastColRelative);
            break;
         }

         this.pushDynRangeToken(((Area3DToken)token).sheetIndex, ((Area3DToken)token).flags, firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative, lastColRelative);
         break;
      }
      case 23:
      case 24: {
         // Table references move inside their table. An empty table name or an unknown table gives
         // code 13, and a reference without bounds is resolved afresh from a clone.
         NamedFuncToken tableRef = (NamedFuncToken)token;
         int firstRow = tableRef.firstRow;
         int firstCol = tableRef.firstCol;
         int lastRow = tableRef.lastRow;
         int lastCol = tableRef.lastCol;
         SpreadsheetView view;
         if(this.sheet != null) {
            view = this.sheet.getSheet();
         } else {
            view = this.book.getMainControl().getActiveDocument().getView();
         }

         String tableName = view.getName(tableRef.nameIndex & 0xffff);
         if(tableName != null && !tableName.equals("")) {
            TableStyleManager manager = (TableStyleManager)view.findEntry(10);
            AutoFilter table = manager != null?manager.findCellByName(tableName):null;
            if(table == null) {
               this.pushErrorCode((short)13);
               break;
            }

            if(firstRow == -1 && firstCol == -1 && lastRow == -1 && lastCol == -1) {
               this.resolveReference((NamedFuncToken)tableRef.clone(), false);
               break;
            }

            CellRange tableRange = table.getRange();
            int tableFirstCol = tableRange.getStartCol();
            int tableLastCol = tableRange.getEndCol();
            // A single-column reference rotates through the table's columns instead of leaving the
            // table. With columns 2 to 4, column 4 moved by 2 passes to 2 and ends at 3. offsetCol
            // is then zeroed for the rest of this evaluation.
            if(firstCol == lastCol) {
               if((firstCol + this.offsetCol & ~0x3fff) != 0 && !wrap) {
                  this.pushErrorCode((short)13);
                  break;
               }

               if((lastCol + this.offsetCol & ~0x3fff) != 0 && !wrap) {
                  this.pushErrorCode((short)13);
                  break;
               }

               // column offsets wrap around inside the table
               if(this.offsetCol > 0) {
                  for(int step = 1; step <= this.offsetCol; ++step) {
                     if(++firstCol > tableLastCol) {
                        firstCol = tableFirstCol;
                     }
                  }

                  lastCol = firstCol;
                  this.offsetCol = 0;
               } else if(this.offsetCol < 0) {
                  for(int step = 1; step <= Math.abs(this.offsetCol); ++step) {
                     if(--firstCol < tableFirstCol) {
                        firstCol = tableLastCol;
                     }
                  }

                  lastCol = firstCol;
                  this.offsetCol = 0;
               }
            }

            // A single-row reference moves by offsetRow and wraps like a cell reference.
            if(firstRow == lastRow) {
               firstRow += this.offsetRow;
               lastRow = firstRow;
               if((firstRow & ~0xfffff) != 0) {
                  if(!wrap) {
                     this.pushErrorCode((short)13);
                     break;
                  }

                  firstRow &= 0xfffff;
               }
            }

            // The shifted copy is resolved with shifted set, so resolveReference takes its bounds
            // as given.
            NamedFuncToken shiftedRef = (NamedFuncToken)tableRef.clone();
            shiftedRef.setBounds(firstRow, firstCol, lastRow, lastCol);
            this.resolveReference(shiftedRef, true);
            break;
         }

         this.pushErrorCode((short)13);
         break;
      }
      }
   }

   /**
    * Scans for a function token of type 457; the answer sets hasArrayRef.
    */
   private boolean hasSpecialFunction(FormulaToken[] tokens) {
      for(int index = 0; index < tokens.length; ++index) {
         if(tokens[index].isFunction() && tokens[index].type == 457) {
            return true;
         }
      }

      return false;
   }

   /**
    * Runs one token list to completion, leaving the result on top of the stack. Operands are
    * pushed, with references shifted when the mode and offsets call for it. Jump tokens move
    * tokenIndex, and operators and functions pop their operands and push one result. tokenIndex
    * and tokenCount are reset here, so nested runs must save and restore them.
    */
   private void evaluateTokens(FormulaToken[] tokens, int mode, boolean arrayContext) {
      this.tokenIndex = 0;
      this.tokenCount = tokens.length;
      boolean wrap = mode == 4 || mode == 6;
      boolean shiftRefs = wrap || mode == 1;

      while(this.tokenIndex < this.tokenCount) {
         this.currentToken = tokens[this.tokenIndex++];
         short type = this.currentToken.type;
         if(!this.currentToken.operation) {
            switch(type) {
            case 2:
               this.evaluatePivotReference((PackedRefToken)this.currentToken, this.calcEngine);
               continue;
            case 3:
            case 4:
            case 17:
            case 18:
               if(shiftRefs && (this.offsetRow != 0 || this.offsetCol != 0)) {
                  this.shiftReference(this.currentToken, type, wrap);
                  continue;
               }

               this.appendToken(this.currentToken);
               continue;
            // Types 15 and 107 are names, evaluated inline; types 19 to 22 push code 13; types
            // 215, 219 and 220 are skipped with no effect.
            case 15:
            case 107:
               this.evaluateName((NameToken)this.currentToken);
               continue;
            case 19:
            case 20:
            case 21:
            case 22:
               this.pushErrorCode((short)13);
               continue;
            case 23:
            case 24:
               // Table references are not shifted in mode 6, the mode used for names.
               if(shiftRefs && (this.offsetRow != 0 || this.offsetCol != 0) && mode != 6) {
                  this.shiftReference(this.currentToken, type, wrap);
                  continue;
               }

               this.resolveReference((NamedFuncToken)this.currentToken, false);
               continue;
            case 215:
            case 219:
            case 220:
               continue;
            default:
               this.appendToken(this.currentToken);
               continue;
            }
         }

         // Types 792 and 799 test a condition, and 602 selects by number. Any other jump token
         // tests again when a repeat cycle is in progress. Otherwise it skips to just past its end
         // offset when that offset is positive, and a negative one lets execution run on.
         if(this.currentToken instanceof JumpToken) {
            if(type != 792 && type != 799) {
               if(type == 602) {
                  this.jumpIndex(arrayContext);
                  continue;
               }

               JumpToken jump = (JumpToken)this.currentToken;
               if(this.repeatCount != 0 && this.repeatCount < jump.offsets.length) {
                  this.jumpChoose(arrayContext);
                  continue;
               }

               short end = jump.offsets[jump.offsets.length - 1];
               if(end > 0) {
                  this.setJump(end + 1);
               }
               continue;
            }

            this.jumpChoose(arrayContext);
            continue;
         }

         this.forceRecalc = false;
         // Array arguments are prepared before the operator runs when the formula or the token
         // asks for array handling, but never while an element-wise pass is in progress. Types
         // 792, 602, 799, 110 (user functions), 622 and 617 are excluded.
         if(type != 792 && type != 602 && type != 799 && type != 110 && type != 622 && type != 617 && (arrayContext || this.currentToken.flags != 0) && !this.evalState.collecting) {
            this.prepareArrayArgs(this.currentToken.flags);
            if(this.currentToken.flags == 3) {
               this.forceRecalc = true;
            }
         }

         switch(type) {
         case 200:
         case 201:
         case 202:
         case 203:
         case 204:
            if(this.calcEngine != null && this.calcEngine.getRenderer().getEntries() != null && this.calcEngine.getRenderer().getEntries().size() != 0) {
               this.applyArithWithContext(type, tokens);
               break;
            }

            this.applyBinaryArith(type);
            break;
         case 205:
         case 206:
         case 207:
         case 208:
         case 209:
         case 210:
            this.applyCompare(type);
            break;
         case 211:
         case 214:
         case 255:
            this.applyLogicalOp(type);
            break;
         case 212:
            this.concatStrings();
            break;
         case 213:
            this.percentOfTop();
            break;
         case 216:
            break;
         case 217:
            this.negateTop();
            break;
         default:
            if(FunctionIds.isFunction(type)) {
               // The low byte of argCount is the number of arguments. They are popped last-first
               // and stored by index, so for f(a, b, c) argStack reads a, b, c. During collection,
               // a resolved array argument is replaced by its current element.
               int last = (((ParenToken)this.currentToken).argCount & 0xff) - 1;

               for(int index = last; index >= 0; --index) {
                  this.argStack.add(null);
               }

               for(int index = last; index >= 0; --index) {
                  FormulaToken arg = this.popToken();
                  if(arg instanceof ArrayToken) {
                     ArrayToken array = (ArrayToken)arg;
                     if(array.resolved) {
                        arg = this.elementOf(array);
                     }
                  }

                  this.argStack.set(index, arg);
               }

               if(type == 110) {
                  String functionName = ((UserFunctionToken)this.currentToken).functionName;
                  MacroContext context = null;
                  if(this.sheet != null) {
                     context = this.sheet.getMacroContext();
                  }

                  // User functions are found by name and run with the sheet's macro context, or
                  // with null when no sheet is set.
                  FunctionDispatcher.callUserFunction(this, functionName, this.argStack, context);
               } else {
                  // For code 606 the text form of the first argument is kept in displayText. When it
                  // cannot be converted, the error token the converter pushed is removed again.
                  if(type == 606) {
                     String text = this.valueResolver.getText((FormulaToken)this.argStack.get(0));
                     if(text == null) {
                        this.popToken();
                     }

                     this.valueResolver.displayText = text;
                  }

                  FunctionDispatcher.callFunction(this.book, this, type, this.argStack);
               }

               // Cleared after every call so the next function starts from an empty list.
               this.argStack.clear();
            }
         }

         // In an element-wise pass, the result just pushed is stored as the current element;
         // collectArrayElement may step tokenIndex back to repeat this operator.
         if(this.evalState.collecting) {
            this.collectArrayElement();
         }
      }

   }

   /**
    * Mode 2 is an array formula, whose result area comes from ArrayFormulaCache by the cell's
    * count; other modes have no scope. The result is always stored.
    */
   void evaluateCell(CellValue cell, int mode) {
      this.beginCell(cell.sheet, cell.row, cell.column, cell, mode);
      boolean arrayMode = mode == 2;
      if(arrayMode) {
         this.scope = ArrayFormulaCache.getRange(this.sheet, cell.getCount());
      } else {
         this.scope = null;
      }

      this.run(arrayMode, true);
   }

   /**
    * Evaluates the formula and stores the result into its cell.
    */
   public void evaluate(SheetModel2 targetSheet, int row, int col, SheetStorage formula) {
      this.evaluateFormula(targetSheet, row, col, formula, true);
   }

   /**
    * With store false, the result is available only through getResult.
    */
   public void evaluateFormula(SheetModel2 targetSheet, int row, int col, SheetStorage formula, boolean store) {
      this.beginCell(targetSheet, row, col, formula, formula.getMode());
      boolean arrayMode = this.evalMode == 2;
      if(arrayMode) {
         this.scope = ArrayFormulaCache.getRange(targetSheet, formula.getCount());
      } else {
         this.scope = null;
      }

      this.run(arrayMode, store);
   }

   /**
    * The caller supplies the result area and the pivot view; array mode still depends on the
    * formula's mode.
    */
   public void evaluateCellInArea(SheetModel2 targetSheet, int row, int col, PivotTableView view, SheetStorage formula, CellRange scope, boolean store) {
      this.beginCell(targetSheet, row, col, formula, formula.getMode());
      this.setCalcEngine(view);
      this.scope = scope;
      this.run(this.evalMode == 2, store);
   }

   protected void setOffset(int rowOffset, int colOffset) {
      this.offsetRow = rowOffset;
      this.offsetCol = colOffset;
   }

   /**
    * Offset of the cell from an area's origin. A cell at row 10, column 4 in an area starting at
    * row 8, column 2 gives 2 and 2.
    */
   protected int[] computeOffset(CellArea area) {
      this.offsetRow = this.row - area.getRow();
      this.offsetCol = this.col - area.getColumn();
      return new int[]{this.offsetRow, this.offsetCol};
   }

   protected void setAnchor(int rows, int cols) {
      this.anchorRow = rows;
      this.anchorCol = cols;
   }

   protected void getAnchor(int[] target) {
      target[0] = this.anchorRow;
      target[1] = this.anchorCol;
   }

   /**
    * Picks the tokens and offsets for the mode, evaluates, and stores the result. Mode 1 takes the
    * shared area's tokens and offsets from the area's origin, mode 4 offsets from EditState's
    * anchor, and mode 6 offsets by the cell position itself. Other modes keep the offsets already
    * set.
    */
   private void run(boolean arrayMode, boolean store) {
      FormulaToken[] tokens;
      switch(this.evalMode) {
      case 1: {
         CellArea area = this.areas[this.formulaCell.getCount()];
         tokens = area.getFormat().getItems();
         this.offsetRow = this.row - area.getRow();
         this.offsetCol = this.col - area.getColumn();
         break;
      }
      case 4: {
         tokens = this.formulaCell.getItems();
         int[] anchor = EditState.getAnchor();
         this.offsetRow = this.row - anchor[0];
         this.offsetCol = this.col - anchor[1];
         break;
      }
      case 6:
         tokens = this.formulaCell.getItems();
         this.offsetRow = this.row;
         this.offsetCol = this.col;
         break;
      default:
         tokens = this.formulaCell.getItems();
      }

      this.hasArrayRef = this.hasSpecialFunction(tokens);
      // In array mode the anchor is the scope size, and a cached result is reused unless the
      // formula has a function of type 457. A cached array is spread cell by cell over the scope,
      // each element converted against that cell's current payload; a scalar is stored on the
      // formula cell. Either way, evaluation is skipped.
      if(arrayMode && this.scope != null) {
         this.anchorRow = this.scope.getRowCount();
         this.anchorCol = this.scope.getColumnCount();
         Object cached = ArrayFormulaCache.getCachedValue(this.sheet, this.formulaCell.getCount());
         if(!this.hasArrayRef && cached != null) {
            Object oldValue = ((CellValue)this.formulaCell).getValue();
            if(cached instanceof ArrayToken) {
               ArrayToken array = (ArrayToken)cached;
               int top = this.scope.getTop();
               int left = this.scope.getLeft();
               int bottom = this.scope.getBottom();
               int right = this.scope.getRight();

               for(int cellRow = top; cellRow <= bottom; ++cellRow) {
                  for(int cellCol = left; cellCol <= right; ++cellCol) {
                     try {
                        CellValue cell = (CellValue)this.sheet.getCellObject(cellRow, cellCol);
                        Object stored = cell.getPayload();
                        Object element = array.getShifted(cellRow - top, cellCol - left);
                        if(element instanceof FormulaToken) {
                           element = this.toResultValue((FormulaToken)element, stored, false);
                        }

                        cell.setFormulaValue(this.sheet, cellRow, cellCol, this.formulaCell, stored, element, this.evalContext);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               }

               return;
            }

            CellValue cell = (CellValue)this.formulaCell;
            cell.setFormulaValue(this.sheet, cell.row, cell.column, this.formulaCell, oldValue, cached, this.evalContext);
            return;
         }
      } else {
         this.anchorRow = 1;
         this.anchorCol = 1;
      }

      this.evaluateTokens(tokens, this.evalMode, arrayMode);
      // The final result is popped, so the stack must be empty afterwards.
      this.result = this.popToken();

      assert this.stackTop == 0;

      if(!store) {
         return;
      }

      Object oldValue = ((CellValue)this.formulaCell).getValue();
      // An array-mode result is cached per formula before it is spread over the scope, so later
      // runs can reuse it.
      Object newValue = this.toResultValue(this.result, oldValue, arrayMode);
      if(arrayMode && this.scope != null) {
         ArrayFormulaCache.putCachedValue(this.sheet, this.formulaCell.getCount(), newValue);
         ArrayToken array = null;
         if(newValue instanceof ArrayToken) {
            array = (ArrayToken)newValue;
         }

         int top = this.scope.getTop();
         int left = this.scope.getLeft();
         int bottom = this.scope.getBottom();
         int right = this.scope.getRight();
         if(array != null) {
            for(int cellRow = top; cellRow <= bottom; ++cellRow) {
               for(int cellCol = left; cellCol <= right; ++cellCol) {
                  try {
                     CellValue cell = (CellValue)this.sheet.getCellObject(cellRow, cellCol);
                     Object stored = cell.getPayload();
                     Object element = array.getShifted(cellRow - top, cellCol - left);
                     if(element instanceof FormulaToken) {
                        element = this.toResultValue((FormulaToken)element, stored, false);
                     }

                     cell.setFormulaValue(this.sheet, cellRow, cellCol, this.formulaCell, stored, element, this.evalContext);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }

            return;
         }

         CellValue cell = (CellValue)this.formulaCell;
         cell.setFormulaValue(this.sheet, cell.row, cell.column, this.formulaCell, oldValue, newValue, this.evalContext);
      } else {
         // Outside array mode, the top-left element of an array result may itself be a token, so
         // it is converted once more before storing.
         if(newValue instanceof FormulaToken) {
            newValue = this.toResultValue((FormulaToken)newValue, oldValue, false);
         }

         this.formulaCell.setValue(oldValue, newValue, this.evalContext);
      }
   }

   public FormulaToken getResult() {
      return this.result;
   }

   /**
    * Converts the final token into the value stored in a cell. A number reuses the previous value
    * object when it has the same class, and otherwise takes one from the pool. keepArray keeps
    * ranges and arrays whole; without it they reduce to one cell. Errors become ErrorValue
    * objects, type 118 the empty object, lists code 7, and type 122 code 13.
    */
   private Object toResultValue(FormulaToken token, Object previous, boolean keepArray) {
      short type = token.type;
      switch(type) {
      case 0: {
         long value = ((LongToken)token).value;
         LongValue longValue;
         if(previous instanceof LongValue) {
            longValue = (LongValue)previous;
         } else {
            longValue = this.nextLongValue();
         }

         longValue.value = value;
         return longValue;
      }
      case 1: {
         double value = ((DoubleToken)token).value;
         DecimalValue decimal;
         if(previous instanceof DecimalValue) {
            decimal = (DecimalValue)previous;
         } else {
            decimal = this.nextDoubleValue();
         }

         decimal.value = value;
         return decimal;
      }
      case 2:
         return null;
      case 3: {
         AreaToken ref = (AreaToken)token;
         return this.sheet.evaluateCell(ref.row, ref.col, this.evalContext);
      }
      case 4:
      case 18: {
         RectObject range = (RectObject)token;
         if(keepArray) {
            FormulaToken values = this.valueResolver.toRange(range);
            if(values instanceof ArrayToken) {
               return values;
            }

            // A range that cannot be read as an array yields the error matching the type of the
            // token the resolver returned.
            return ErrorValue.fromCode(values.type());
         }

         int firstRow = range.firstRow;
         short firstCol = range.firstCol;
         int lastRow = range.lastRow;
         short lastCol = range.lastCol;
         int sheetIndex;
         boolean dynamic;
         if(type == 18) {
            Area3DToken area = (Area3DToken)token;
            sheetIndex = area.sheetIndex;
            dynamic = area.dynamic;
         } else {
            sheetIndex = -1;
            dynamic = false;
         }

         return this.resolveRangeValue(sheetIndex, firstRow, firstCol, lastRow, lastCol, dynamic);
      }
      case 5:
         return Boolean.FALSE;
      case 6:
         return Boolean.TRUE;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 25:
         return ErrorValue.fromCode(type);
      case 16:
         if(keepArray) {
            return token;
         }

         return ((ArrayToken)token).getCell(0, 0);
      case 17: {
         ArcObject cellRef = (ArcObject)token;
         int refRow = cellRef.row;
         short refCol = cellRef.col;
         int sheetIndex = cellRef.sheetIndex;
         boolean dynamic = cellRef.dynamic;
         // A qualified reference with row and column both -1 is invalid.
         if(refRow == -1 && refCol == -1) {
            return CellStyleHelper.INVALID_REF;
         }

         return this.resolveRangeValue(sheetIndex, refRow, refCol, refRow, refCol, dynamic);
      }
      case 117:
         return ((StringToken)token).value;
      case 118:
         return Constants.EMPTY_OBJECT;
      case 121:
         return ErrorValue.fromCode(7);
      case 122:
         return ErrorValue.fromCode(13);
      case 109:
         return ((StringToken)token).value;
      default:
         return null;
      }
   }

   /**
    * Implicit intersection without reading the cell. A single cell is itself, and a row or column
    * range gives the cell in line with the evaluated cell. A block gives the evaluated cell if it
    * lies inside, and anything else gives -1, -1. Rows 2 to 10 in column 3, seen from row 5, give
    * row 5, column 3.
    */
   protected void intersectPosition(int firstRow, int firstCol, int lastRow, int lastCol, int[] target) {
      int cellRow;
      int cellCol;
      if(firstRow == lastRow && firstCol == lastCol) {
         cellRow = firstRow;
         cellCol = firstCol;
      } else if(firstRow == lastRow && firstCol <= this.col && this.col <= lastCol) {
         cellRow = firstRow;
         cellCol = this.col;
      } else if(firstCol == lastCol && firstRow <= this.row && this.row <= lastRow) {
         cellRow = this.row;
         cellCol = firstCol;
      } else if(firstCol <= this.col && this.col <= lastCol && firstRow <= this.row && this.row <= lastRow) {
         cellRow = this.row;
         cellCol = this.col;
      } else {
         cellRow = -1;
         cellCol = -1;
      }

      target[0] = cellRow;
      target[1] = cellCol;
   }

   /**
    * Reads one value from a reference by implicit intersection with the evaluated cell. A
    * qualified reference needs a target of exactly one sheet: several sheets give ERROR_VALUE when
    * dynamic and INVALID_REF otherwise. Rows 0 to 9 in column 0, seen from row 4, read row 4; seen
    * from row 12, they give ERROR_VALUE. Without a loaded target sheet, the value comes from the
    * external value store.
    */
   Object resolveRangeValue(int sheetIndex, int firstRow, int firstCol, int lastRow, int lastCol, boolean dynamic) {
      SheetModel2 source = null;
      if(sheetIndex < 0) {
         source = this.sheet;
      } else {
         // Both the first row and the first column at -1 mark an invalid reference.
         if(firstRow == -1 && firstRow == firstCol) {
            return CellStyleHelper.INVALID_REF;
         }

         Object[] external = this.sheet.getSheet().getRefTarget(sheetIndex);
         if(external != null) {
            CellEditor2 externalView = (CellEditor2)external[0];
            int[] indexes = (int[])external[1];
            int first = indexes[0];
            int last = indexes[1];
            if(first != -1 && last != -1) {
               if(first != last) {
                  if(dynamic) {
                     return CellStyleHelper.ERROR_VALUE;
                  }

                  return CellStyleHelper.INVALID_REF;
               }

               if(externalView != null) {
                  source = externalView.getItem((byte)0, first);
               }
            }
         }
      }

      int cellRow;
      int cellCol;
      if(firstRow == lastRow && firstCol == lastCol) {
         cellRow = firstRow;
         cellCol = firstCol;
      } else if(firstRow == lastRow && firstCol <= this.col && this.col <= lastCol) {
         cellRow = firstRow;
         cellCol = this.col;
      } else if(firstCol == lastCol && firstRow <= this.row && this.row <= lastRow) {
         cellRow = this.row;
         cellCol = firstCol;
      } else {
         if(firstCol > this.col || this.col > lastCol || firstRow > this.row || this.row > lastRow) {
            return CellStyleHelper.ERROR_VALUE;
         }

         cellRow = this.row;
         cellCol = this.col;
      }

      if(source == null) {
         return this.sheet.getSheet().getExternalCellValue(sheetIndex, cellRow, cellCol);
      }

      return source.evaluateCell(cellRow, cellCol, this.evalContext);
   }

   /**
    * Returns the stored cell object without evaluating it or intersecting. A qualified reference
    * whose sheet is not loaded falls back to the external value, or to INVALID_REF when there is
    * none.
    */
   Object resolveCell(int sheetIndex, int cellRow, int cellCol, int lastRow, int lastCol, boolean dynamic) {
      SheetModel2 source = null;
      if(sheetIndex < 0) {
         source = this.sheet;
      } else {
         Object[] external = this.sheet.getSheet().getRefTarget(sheetIndex);
         if(external != null) {
            CellEditor2 externalView = (CellEditor2)external[0];
            int[] indexes = (int[])external[1];
            int first = indexes[0];
            int last = indexes[1];
            if(first != -1 && last != -1) {
               if(first != last) {
                  if(dynamic) {
                     return CellStyleHelper.ERROR_VALUE;
                  }

                  return CellStyleHelper.INVALID_REF;
               }

               if(externalView != null) {
                  source = externalView.getItem((byte)0, first);
               }
            }
         }

         if(source == null) {
            Object value = this.sheet.getSheet().getExternalCellValue(sheetIndex, cellRow, cellCol);
            if(value != null) {
               return value;
            }

            return CellStyleHelper.INVALID_REF;
         }
      }

      return source.getCellObject(cellRow, cellCol);
   }

   /**
    * Copies a range into a pooled array. Non-negative limits cap the size, so a 100 by 3 range
    * with limits 10 and 5 gives 10 by 3; negative limits take the full range. A qualified range
    * reads its loaded sheet, or without one the flat external values. A target that is not exactly
    * one sheet gives ERROR_VALUES[0] when dynamic and ERROR_VALUES[6] otherwise.
    */
   FormulaToken toArrayToken(RectObject range, int sheetIndex, int maxRows, int maxCols) {
      SheetModel2 source = null;
      Object[] externalValues = null;
      int local = 0;
      if(sheetIndex < 0) {
         source = this.sheet;
         local = 1;
      }

      int firstRow = range.firstRow;
      short firstCol = range.firstCol;
      int lastRow = range.lastRow;
      short lastCol = range.lastCol;
      int rangeRows = lastRow - firstRow + 1;
      int rangeCols = lastCol - firstCol + 1;
      if(maxRows >= 0 && maxCols >= 0) {
         if(rangeRows < maxRows) {
            maxRows = rangeRows;
         }

         if(rangeCols < maxCols) {
            maxCols = rangeCols;
         }
      } else {
         maxRows = rangeRows;
         maxCols = rangeCols;
      }

      if(local == 0) {
         FormulaToken refError = FormulaToken.ERROR_VALUES[6];
         Object[] external = this.sheet.getSheet().getRefTarget(sheetIndex);
         if(external != null && external[0] != null) {
            CellEditor2 externalView = (CellEditor2)external[0];
            int[] indexes = (int[])external[1];
            int first = indexes[0];
            int last = indexes[1];
            if(first == -1 || last == -1 || first != last) {
               if(range instanceof Area3DToken && ((Area3DToken)range).dynamic) {
                  return FormulaToken.ERROR_VALUES[0];
               }

               return refError;
            }

            source = externalView.getItem((byte)0, first);
            if(source == null) {
               return refError;
            }

            local = 1;
         } else {
            Object[][] values = this.sheet.getSheet().getExternalRangeValues(sheetIndex, firstRow, firstCol, lastRow, lastCol);
            if(values != null) {
               externalValues = values[0];
            }
         }
      }

      ArrayToken array = this.nextArrayValToken(maxRows, maxCols);
      // Inside an array formula, the copy is also limited to the sheet's own row and column
      // counts.
      if(this.scope != null && local != 0) {
         int maxDataRow = 0;
         int maxDataCol = 0;
         int sheetRows = source.getRowCount();
         int sheetCols = source.getColumnCount();
         maxRows = Math.min(sheetRows, maxRows);
         maxCols = Math.min(sheetCols, maxCols);
      }

      int maxDataRow = 0;
      int maxDataCol = 0;
      if(local != 0) {
         // Used bounds are cached per sheet, so repeated ranges on the same sheet ask for them
         // only once.
         String key = new StringBuilder(String.valueOf(source.getSheet().getId())).append(source.getIndex()).append("maxCellDataRC").toString();
         Object cached = this.formulaCache.get(key);
         if(cached instanceof int[] && ((int[])cached).length == 2) {
            int[] bounds = (int[])cached;
            maxDataRow = bounds[0];
            maxDataCol = bounds[1];
         } else {
            maxDataRow = source.getMaxRow();
            maxDataCol = source.getMaxColumn();
            if(this.formulaCache.size() > 60000) {
               this.formulaCache.clear();
            }

            this.formulaCache.put(key, new int[]{maxDataRow, maxDataCol});
         }
      }

      int rowIndex = 0;
      rows:
      while(rowIndex < maxRows) {
         int colIndex = 0;

         while(true) {
            if(colIndex < maxCols) {
               Object value;
               if(local == 0) {
                  if(externalValues == null) {
                     value = CellStyleHelper.INVALID_REF;
                  } else {
                     // External values are laid out row after row, so element (r, c) sits at r *
                     // rangeCols + c.
                     value = externalValues[rowIndex * rangeCols + colIndex];
                     if(value == null && !this.sheet.getSheet().isExternalDataLoaded()) {
                        value = CellStyleHelper.INVALID_REF;
                     }
                  }

                  array.setCell(rowIndex, colIndex, value);
                  ++colIndex;
                  continue;
               }

               int cellRow = firstRow + rowIndex;
               int cellCol = firstCol + colIndex;
               int slot = rowIndex * (maxCols & 0xffff) + colIndex;
               if(slot <= array.values.length - 1 && slot >= 0) {
                  // cells past the last used row end the whole copy
                  if(cellRow > maxDataRow) {
                     break;
                  }

                  // A column past the last used column, or a slot outside the array, ends the
                  // current row; the skipped cells are not written.
                  if(cellCol <= maxDataCol) {
                     value = source.evaluateCell(cellRow, cellCol, this.evalContext);
                     array.setCell(rowIndex, colIndex, value);
                     ++colIndex;
                     continue;
                  }
               }
            }

            ++rowIndex;
            continue rows;
         }

         break;
      }

      // The range's flags carry over to the array.
      array.setFlags(range.flags);
      return array;
   }

   /**
    * Records an operand's size in evalState, along with the sheet of the deciding operand.
    * Unflagged operands shrink the target from the anchor size to the smallest multi-cell
    * dimension. A 5 by 5 anchor with a 3 by 1 range gives 3 rows and keeps 5 columns, since
    * one-wide dimensions are ignored. Flagged operands grow the target and fail once rows times
    * columns reach 16777216, for example 4096 by 4096.
    */
   private boolean updateArraySize(FormulaToken token, byte flags, byte tokenFlags) {
      SheetModel2 source = this.sheet;
      int rows;
      int cols;
      if(token.type() == 16) {
         source = null;
         ArrayToken array = (ArrayToken)token;
         // An array limited to a row window counts only those rows; the first array seen also
         // fixes dataRows.
         if(array.startRow >= 0 && array.endRow >= 0) {
            rows = array.endRow - array.startRow + 1;
         } else {
            rows = array.rows;
         }

         cols = array.cols & 0xffff;
         if(this.evalState.dataRows == -1) {
            this.evalState.dataRows = array.getDataRowCount();
         }
      } else {
         RectObject range = (RectObject)token;
         int firstRow = range.firstRow;
         short firstCol = range.firstCol;
         int lastRow = range.lastRow;
         short lastCol = range.lastCol;
         rows = lastRow - firstRow + 1;
         cols = lastCol - firstCol + 1;
         if(token.type() == 18 || token.type() == 17) {
            int sheetIndex = ((Area3DToken)range).sheetIndex;
            if(sheetIndex >= 0) {
               Object[] external = this.sheet.getSheet().getRefTarget(sheetIndex);
               if(external != null && external[0] != null) {
                  CellEditor2 externalView = (CellEditor2)external[0];
                  int[] indexes = (int[])external[1];
                  int first = indexes[0];
                  int last = indexes[1];
                  if(first != -1 && last != -1 && externalView != null) {
                     source = externalView.getItem((byte)0, first);
                  }
               }
            }
         }
      }

      if(flags == 0 && tokenFlags == 0) {
         if(this.evalState.rows == 0) {
            this.evalState.rows = this.anchorRow;
         }

         if(this.evalState.cols == 0) {
            this.evalState.cols = this.anchorCol;
         }

         if(rows > 1 && rows < this.evalState.rows) {
            this.evalState.rows = rows;
            this.evalState.sheet = source;
         }

         if(cols > 1 && cols < this.evalState.cols) {
            this.evalState.cols = cols;
            this.evalState.sheet = source;
         }

         return true;
      }

      if(rows > this.evalState.rows) {
         this.evalState.rows = rows;
         this.evalState.sheet = source;
         if(token instanceof RectObject && this.evalState.dataRows == -1) {
            this.evalState.dataRows = rows;
         }
      }

      if(cols > this.evalState.cols) {
         this.evalState.cols = cols;
         this.evalState.sheet = source;
      }

      if(this.evalState.rows * this.evalState.cols >= 16777216) {
         return false;
      }

      return true;
   }

   /**
    * Converts the current operator's arguments for element-wise evaluation. Position 1 is the top
    * of the stack, so index argCount - position counts from the first argument. Single cells and
    * flag 1 leave a range untouched, and reference parameters ('R', 'r') keep references. For
    * value parameters ('V'), ranges size the pass; a multi-cell 3D range becomes ERROR_VALUES[6]
    * and an oversized one ERROR_VALUES[5].
    */
   protected void prepareArrayArgs(byte flags) {
      byte argCount = this.currentToken.getArgCount();
      if(argCount == 0) {
         return;
      }

      short type = this.currentToken.type();

      assert argCount <= this.stackTop;

      boolean collect = false;
      int convertCount = 0;

      for(int position = 1; position <= argCount; ++position) {
         FormulaToken arg = this.tokenStack[this.stackTop - position];
         short argType = arg.type();
         byte argFlags = arg.flags;
         switch(argType) {
         case 4:
         case 18: {
            if(CellStyleHelper.rowCount(arg) == 1 && CellStyleHelper.colCount(arg) == 1 || flags == 1) {
               break;
            }

            char paramClass = ParamClasses.getParamClass(type, argCount - position);
            if(paramClass != 'R' && paramClass != 'r') {
               if(paramClass == 'V') {
                  if(arg instanceof Area3DToken && this.valueResolver.cellCount(arg) > 1) {
                     this.tokenStack[this.stackTop - position] = FormulaToken.ERROR_VALUES[6];
                     break;
                  }

                  if(!this.updateArraySize(arg, flags, argFlags)) {
                     this.tokenStack[this.stackTop - position] = FormulaToken.ERROR_VALUES[5];
                     break;
                  }

                  collect = true;
               }

               this.jumpIndexes[convertCount++] = position;
            }
            break;
         }
         // For value parameters, array arguments size the pass. For reference parameters, an array
         // holding references is marked resolved so its elements are used one at a time.
         case 16: {
            char paramClass = ParamClasses.getParamClass(type, argCount - position);
            if(paramClass == 'V') {
               collect |= this.updateArraySize(arg, flags, argFlags);
               if(position == argCount) {
                  ArrayToken array = (ArrayToken)arg;
                  this.evalState.dataRows = array.getDataRowCount();
               }
               break;
            }

            if(paramClass != 'R' && paramClass != 'r') {
               break;
            }

            ArrayToken array = (ArrayToken)arg;
            if(array.holdsReferences) {
               collect |= this.updateArraySize(arg, flags, argFlags);
               array.resolved = true;
            }
            break;
         }
         }
      }

      // Unflagged ranges become arrays of the pass size, and ranges flagged 2 or more become
      // whole-range arrays shared through sharedRanges. An argument flagged 1 stays as it is.
      for(int index = convertCount - 1; index >= 0; --index) {
         int position = this.jumpIndexes[index];
         FormulaToken arg = this.tokenStack[this.stackTop - position];
         if(arg.flags == 0) {
            FormulaToken sized = this.valueResolver.toSizedArray((RectObject)arg, this.evalState.rows, this.evalState.cols);
            this.tokenStack[this.stackTop - position] = sized;
         } else if(arg.flags >= 2) {
            RectObject range = (RectObject)arg;
            String key = this.rangeKey(range);
            ArrayToken array = (ArrayToken)this.sharedRanges.get(key);
            if(array == null) {
               array = (ArrayToken)this.valueResolver.toRange(range).clone();
               this.sharedRanges.put(key, array);
            }

            this.tokenStack[this.stackTop - position] = array;
         }
      }

      // The operands are saved in argument order so each step can push them again. The result
      // keeps references when the operator returns a reference and the flags are 1 or 3.
      if(collect) {
         this.evalState.start();
         int first = this.stackTop - argCount;

         for(int position = 1; position <= argCount; ++position) {
            this.evalState.operands.add(this.tokenStack[first + (position - 1)]);
         }

         this.evalState.collecting = true;
         if(ParamClasses.getReturnClass(type) == 'R') {
            if(flags == 1 || flags == 3) {
               this.evalState.result.holdsReferences = true;
            }

            this.evalState.result.setFlag(flags != 3);
         }
      }
   }

   /**
    * Qualified ranges are keyed by sheet index and A1 text, and local ones by book index, sheet
    * index and A1 text, so the same text on different sheets never collides.
    */
   private String rangeKey(RectObject range) {
      if(range.type == 18) {
         Area3DToken area = (Area3DToken)range;
         return new StringBuilder(String.valueOf(area.sheetIndex)).append("_").append(SheetUtils.getA1Reference(area.firstRow, area.firstCol, area.lastRow, area.lastCol)).toString();
      }

      return new StringBuilder(String.valueOf(this.sheet.getSheet().getBookIndex())).append("_").append(this.sheet.getIndex()).append("_").append(SheetUtils.getA1Reference(range.firstRow, range.firstCol, range.lastRow, range.lastCol)).toString();
   }

   /**
    * Stores the value the operator just produced as the current element, converting numbers,
    * booleans and text and keeping references as tokens. While elements remain, it pushes the
    * saved operands again, gives their common flags to a result that has none, steps tokenIndex
    * back and returns false. When the pass is finished, it pushes the result, or the produced
    * token for a one-by-one reference result, and returns true.
    */
   protected boolean collectArrayElement() {
      FormulaToken token = this.popToken();
      ArrayToken result = this.evalState.result;
      int curRow = this.evalState.curRow;
      int curCol = this.evalState.curCol;
      short type = token.type();
      Object value;
      switch(type) {
      case 0: {
         LongValue longValue = this.nextLongValue();
         longValue.value = ((LongToken)token).value;
         value = longValue;
         break;
      }
      case 1: {
         DecimalValue decimal = this.nextDoubleValue();
         decimal.value = ((DoubleToken)token).value;
         value = decimal;
         break;
      }
      case 3:
      case 4:
      case 17:
      case 18:
         value = token;
         break;
      case 5:
         value = Boolean.FALSE;
         break;
      case 6:
         value = Boolean.TRUE;
         break;
      case 16: {
         ArrayToken array = (ArrayToken)token;
         // An array smaller than the pass gives code 9 outside its bounds, for example at element
         // (2, 0) of a 2 by 3 array.
         if(curRow < array.rows && curCol < (array.cols & 0xffff)) {
            value = array.getCell(curRow, curCol);
            break;
         }

         value = ErrorValue.fromCode(9);
         break;
      }
      case 109:
         value = ((StringToken)token).value;
         break;
      default:
         if(result.holdsReferences) {
            value = token;
            break;
         }

         value = ErrorValue.fromCode(type);
      }

      result.setCell(curRow, curCol, value);
      if(this.evaluateArrayOp()) {
         ArrayList operands = this.evalState.operands;
         int size = operands.size();
         byte commonFlags = ((FormulaToken)operands.get(0)).flags;

         for(int index = 0; index < size; ++index) {
            if(result.flags == 0 && commonFlags != -1 && commonFlags != ((FormulaToken)operands.get(index)).flags) {
               commonFlags = -1;
            }

            this.appendToken((FormulaToken)operands.get(index));
         }

         if(result.flags == 0 && commonFlags > 0) {
            result.flags = commonFlags;
         }

         --this.tokenIndex;
         return false;
      }

      ArrayToken finished = this.evalState.result;
      this.evalState.finish();
      if(finished.holdsReferences && finished.rows == 1 && finished.cols == 1) {
         this.appendToken(token);
      } else {
         this.appendToken(finished);
      }

      return true;
   }

   /**
    * Arithmetic, comparison and joining fill the whole result at once and report the pass
    * finished. Every other operator advances one element and reports whether more remain.
    * Arithmetic also advances one element at a time when a pivot view's renderer has no entries.
    */
   private boolean evaluateArrayOp() {
      short type = this.currentToken.type();
      switch(type) {
      case 200:
      case 201:
      case 202:
      case 203:
      case 204:
         if(this.calcEngine != null) {
            Vector entries = this.calcEngine.getRenderer().getEntries();
            if(entries != null && entries.size() == 0) {
               break;
            }
         }

         this.arithArrays(type);
         return false;
      case 205:
      case 206:
      case 207:
      case 208:
      case 209:
      case 210:
         this.compareArrays(type);
         return false;
      case 212:
         this.concatArrays();
         return false;
      }

      if(this.evalState.next()) {
         return true;
      }

      return false;
   }

   /**
    * Compares the two saved operands for every element of the pass. A scalar operand is converted
    * and ranked once, and a scalar error fills the whole result. An array element that is an error
    * fills only its own cell, and an element whose comparison gives NaN is left unset.
    */
   private void compareArrays(short op) {
      this.applyCommonFlags();
      ArrayEvalState state = this.evalState;
      FormulaToken first = (FormulaToken)state.operands.get(0);
      short firstType = first.type();
      boolean firstIsArray = firstType == 16;
      int firstRank = -1;
      ArrayToken result = state.result;
      Object firstValue;
      ArrayToken firstArray;
      if(firstIsArray) {
         firstValue = null;
         firstArray = (ArrayToken)first;
      } else {
         if(CellStyleHelper.isErrorType(firstType)) {
            firstValue = ErrorValue.fromCode(firstType);
         } else {
            firstValue = this.tokenToValue(first);
         }

         if(firstValue instanceof ErrorValue) {
            while(state.next()) {
               result.setCell(state.curRow, state.curCol, firstValue);
            }

            return;
         }

         firstArray = null;
         firstRank = this.typeRank(firstValue);
      }

      FormulaToken second = (FormulaToken)state.operands.get(1);
      short secondType = second.type();
      boolean secondIsArray = secondType == 16;
      int secondRank = -1;
      Object secondValue;
      ArrayToken secondArray;
      if(secondIsArray) {
         secondValue = null;
         secondArray = (ArrayToken)second;
      } else {
         if(CellStyleHelper.isErrorType(secondType)) {
            secondValue = ErrorValue.fromCode(secondType);
         } else {
            secondValue = this.tokenToValue(second);
         }

         if(secondValue instanceof ErrorValue) {
            while(state.next()) {
               result.setCell(state.curRow, state.curCol, secondValue);
            }

            return;
         }

         secondArray = null;
         secondRank = this.typeRank(secondValue);
      }

      while(state.next()) {
         if(firstIsArray) {
            firstValue = firstArray.getShifted(state.curRow, state.curCol);
            if(firstValue instanceof ErrorValue) {
               result.setCell(state.curRow, state.curCol, firstValue);
               continue;
            }

            firstRank = this.typeRank(firstValue);
         }

         if(secondIsArray) {
            secondValue = secondArray.getShifted(state.curRow, state.curCol);
            if(secondValue instanceof ErrorValue) {
               result.setCell(state.curRow, state.curCol, secondValue);
               continue;
            }

            secondRank = this.typeRank(secondValue);
         }

         double comparison = this.compareTyped(firstValue, firstRank, secondValue, secondRank);
         if(comparison != comparison) {
            continue;
         }

         switch(op) {
         case 205:
            result.setCell(state.curRow, state.curCol, comparison < 0.0D);
            break;
         case 206:
            result.setCell(state.curRow, state.curCol, comparison <= 0.0D);
            break;
         case 207:
            result.setCell(state.curRow, state.curCol, comparison == 0.0D);
            break;
         case 208:
            result.setCell(state.curRow, state.curCol, comparison >= 0.0D);
            break;
         case 209:
            result.setCell(state.curRow, state.curCol, comparison > 0.0D);
            break;
         case 210:
            result.setCell(state.curRow, state.curCol, comparison != 0.0D);
         }
      }
   }

   /**
    * Does the arithmetic for every element of the pass. A scalar operand that fails to convert
    * fills the whole result with the error taken from the stack. Within the loop, a failed
    * conversion, a zero divisor (code 8) or a failed power fills only that cell. The final
    * operator again uses subtractSafe for adding and subtracting.
    */
   private void arithArrays(short op) {
      this.applyCommonFlags();
      ArrayEvalState state = this.evalState;
      FormulaToken first = (FormulaToken)state.operands.get(0);
      boolean firstIsArray = first.type() == 16;
      ArrayToken result = state.result;
      double left;
      if(firstIsArray) {
         left = Double.NaN;
      } else {
         left = this.valueResolver.toDoubleOrNaN(first, false);
         if(left != left) {
            Object error = this.popError(result.holdsReferences);

            while(state.next()) {
               result.setCell(state.curRow, state.curCol, error);
            }

            return;
         }
      }

      FormulaToken second = (FormulaToken)state.operands.get(1);
      boolean secondIsArray = second.type() == 16;
      double right;
      if(secondIsArray) {
         right = Double.NaN;
      } else {
         right = this.valueResolver.toDoubleOrNaN(second, false);
         if(right != right) {
            Object error = this.popError(result.holdsReferences);

            while(state.next()) {
               result.setCell(state.curRow, state.curCol, error);
            }

            return;
         }
      }

      boolean atEnd = this.tokenIndex >= this.tokenCount;
      Object error = null;

      while(state.next()) {
         if(firstIsArray) {
            left = this.valueResolver.toDoubleOrNaN(first, false);
            if(left != left) {
               result.setCell(state.curRow, state.curCol, this.popError(result.holdsReferences));
               continue;
            }
         }

         if(secondIsArray) {
            right = this.valueResolver.toDoubleOrNaN(second, false);
            if(right != right) {
               result.setCell(state.curRow, state.curCol, this.popError(result.holdsReferences));
               continue;
            }
         }

         double value = Double.NaN;
         switch(op) {
         case 200:
            if(atEnd) {
               value = DoubleUtil.subtractSafe(left, -right);
               break;
            }

            value = left + right;
            break;
         case 201:
            if(atEnd) {
               value = DoubleUtil.subtractSafe(left, right);
               break;
            }

            value = left - right;
            break;
         case 202:
            value = left * right;
            break;
         case 203:
            if(right == 0.0D) {
               error = ErrorValue.fromCode(8);
               break;
            }

            value = left / right;
            break;
         case 204:
            value = this.sheetContext.power(left, right);
            if(value != value) {
               error = this.popError(result.holdsReferences);
            }
         }

         if(value != value) {
            result.setCell(state.curRow, state.curCol, error);
            continue;
         }

         DecimalValue decimal = this.nextDoubleValue();
         decimal.value = value;
         result.setCell(state.curRow, state.curCol, decimal);
      }
   }

   /**
    * Joins the two saved operands for every element, cutting each result to
    * TextFunctions.charFromCode. A scalar that cannot become text fills the whole result with its
    * error. When both operands are arrays, a result cached for the same pair is reused, and a new
    * result is cached as a copy.
    */
   protected void concatArrays() {
      this.applyCommonFlags();
      ArrayEvalState state = this.evalState;
      FormulaToken first = (FormulaToken)state.operands.get(0);
      boolean firstIsArray = first.type() == 16;
      ArrayToken result = state.result;
      String firstText;
      if(firstIsArray) {
         firstText = null;
      } else {
         firstText = this.valueResolver.toText(first);
         if(firstText == null) {
            Object error = this.popError(result.holdsReferences);

            while(state.next()) {
               result.setCell(state.curRow, state.curCol, error);
            }

            return;
         }
      }

      FormulaToken second = (FormulaToken)state.operands.get(1);
      boolean secondIsArray = second.type() == 16;
      String secondText;
      if(secondIsArray) {
         secondText = null;
      } else {
         secondText = this.valueResolver.toText(second);
         if(secondText == null) {
            Object error = this.popError(result.holdsReferences);

            while(state.next()) {
               result.setCell(state.curRow, state.curCol, error);
            }

            return;
         }
      }

      boolean bothArrays = firstIsArray && secondIsArray;
      HashMap cache = null;
      if(bothArrays) {
         cache = this.lookupConcatCache((ArrayToken)first, (ArrayToken)second);
         if(cache == null) {
            return;
         }
      }

      while(state.next()) {
         if(firstIsArray) {
            firstText = this.valueResolver.toText(first);
            if(firstText == null) {
               result.setCell(state.curRow, state.curCol, this.popError(result.holdsReferences));
               continue;
            }
         }

         if(secondIsArray) {
            secondText = this.valueResolver.toText(second);
            if(secondText == null) {
               result.setCell(state.curRow, state.curCol, this.popError(result.holdsReferences));
               continue;
            }
         }

         String text = firstText.concat(secondText);
         if(text.length() > TextFunctions.charFromCode) {
            text = text.substring(0, TextFunctions.charFromCode);
         }

         result.setCell(state.curRow, state.curCol, text);
      }

      if(bothArrays) {
         cache.put((ArrayToken)second, result.clone());
      }
   }

   /**
    * When the result has no flags of its own, it takes the operands' flags if all of them are
    * equal and positive.
    */
   private void applyCommonFlags() {
      if(this.evalState.result.flags == 0) {
         ArrayList operands = this.evalState.operands;
         int size = operands.size();
         byte commonFlags = ((FormulaToken)operands.get(0)).flags;

         for(int index = 1; index < size; ++index) {
            if(commonFlags != ((FormulaToken)operands.get(index)).flags) {
               commonFlags = -1;
               break;
            }
         }

         if(commonFlags > 0) {
            this.evalState.result.flags = commonFlags;
         }
      }
   }

   /**
    * Takes the error token the resolver left on the stack. It is kept as a token when the result
    * holds references, and otherwise turned into an ErrorValue.
    */
   private Object popError(boolean keepToken) {
      FormulaToken token = this.popToken();
      if(keepToken) {
         return token;
      }

      return ErrorValue.fromCode(token.type());
   }

   /**
    * Returns the inner map for the left array, creating it if needed. Returns null after
    * installing a cached result for this pair as the pass result.
    */
   private HashMap lookupConcatCache(ArrayToken first, ArrayToken second) {
      HashMap cache = (HashMap)this.subResultCache.get(first);
      if(cache == null) {
         cache = new HashMap<>();
         this.subResultCache.put(first, cache);
      } else {
         ArrayToken cached = (ArrayToken)cache.get(second);
         if(cached != null) {
            this.evalState.result = cached;
            return null;
         }
      }

      return cache;
   }

   /**
    * During collection, a reference-holding array stands for its element at the current position.
    */
   protected FormulaToken elementOf(ArrayToken array) {
      if(this.evalState.collecting && array.holdsReferences) {
         return (FormulaToken)array.getCell(this.evalState.curRow, this.evalState.curCol);
      }

      return array;
   }

   public int getRow() {
      return this.row;
   }

   public int getColumn() {
      return this.col;
   }

   protected void setScope(CellRange scope) {
      this.scope = scope;
   }

   public CellRange getScope() {
      return this.scope;
   }

   /**
    * True inside an array formula, or while the current operator is flagged 3.
    */
   public boolean isArrayContext() {
      if(this.scope == null && !this.forceRecalc) {
         return false;
      }

      return true;
   }

   public SheetModel2 getSheet() {
      return this.sheet;
   }

   protected boolean isCollecting() {
      return this.evalState.collecting;
   }

   /**
    * Cuts each pool back to its first ten objects. Only reset calls it, and beginCell resets the
    * counts before any pool is used again.
    */
   private void trimPools() {
      if(this.longPool.length > 10) {
         LongValue[] trimmed = new LongValue[10];
         System.arraycopy(this.longPool, 0, trimmed, 0, 10);
         this.longPool = trimmed;
      }

      if(this.doublePool.length > 10) {
         DecimalValue[] trimmed = new DecimalValue[10];
         System.arraycopy(this.doublePool, 0, trimmed, 0, 10);
         this.doublePool = trimmed;
      }

      if(this.numberPool.length > 10) {
         DoubleToken[] trimmed = new DoubleToken[10];
         System.arraycopy(this.numberPool, 0, trimmed, 0, 10);
         this.numberPool = trimmed;
      }

      if(this.stringPool.length > 10) {
         StringToken[] trimmed = new StringToken[10];
         System.arraycopy(this.stringPool, 0, trimmed, 0, 10);
         this.stringPool = trimmed;
      }

      if(this.refPool.length > 10) {
         AreaToken[] trimmed = new AreaToken[10];
         System.arraycopy(this.refPool, 0, trimmed, 0, 10);
         this.refPool = trimmed;
      }

      if(this.arrayPool.length > 10) {
         ArcObject[] trimmed = new ArcObject[10];
         System.arraycopy(this.arrayPool, 0, trimmed, 0, 10);
         this.arrayPool = trimmed;
      }

      if(this.rangePool.length > 10) {
         RectObject[] trimmed = new RectObject[10];
         System.arraycopy(this.rangePool, 0, trimmed, 0, 10);
         this.rangePool = trimmed;
      }

      if(this.dynRangePool.length > 10) {
         Area3DToken[] trimmed = new Area3DToken[10];
         System.arraycopy(this.dynRangePool, 0, trimmed, 0, 10);
         this.dynRangePool = trimmed;
      }

      if(this.arrayValPool.length > 10) {
         ArrayToken[] trimmed = new ArrayToken[10];
         System.arraycopy(this.arrayValPool, 0, trimmed, 0, 10);
         this.arrayValPool = trimmed;
      }
   }

   /**
    * Drops every link to sheets, documents and pivot views and clears the caches. Because the
    * sheet becomes null, the next beginCell fetches all sheet-wide data again.
    */
   protected void clearReferences() {
      this.book = null;
      this.sheet = null;
      this.areas = null;
      this.formulaCell = null;
      this.scope = null;
      this.currentToken = null;
      this.calcEngine = null;
      this.formulaCache.clear();
      this.sharedRanges.clear();
      this.subResultCache.clear();
   }

   /**
    * Returns the evaluator to its idle size between uses.
    */
   public void reset() {
      this.clearReferences();
      this.trimPools();
      this.resultCache.clear();
   }

   public SheetStorage getFormula() {
      return this.formulaCell;
   }
}
