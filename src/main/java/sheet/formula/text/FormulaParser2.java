/*
 * Compiles a queue of lexer tokens for one formula into a CellValue that holds FormulaToken items
 * in postfix order, using recursive descent. compile resets the per-formula state and calls
 * parseExpression, which descends through one method per precedence level down to parsePrimary.
 * Each level appends its operator token after its operands, so the output comes out in postfix
 * order. Alongside this, the levels return a CellStyle2 inferred from the operands' number
 * formats, which pickResult later weighs against the target cell's own style. recFlags[1] records
 * whether the expression so far is a reference-style operand; the union, intersection and range
 * operators demand this. References are resolved through CellReferenceParser behind valueCache,
 * wildcard sheet names expand into several references, and external workbooks may be located
 * through file dialogs. Instance state serves one parse at a time, and reset drops it.
 */
package sheet.formula.text;

import app.sheet.formula.text.BorderWidths;
import game.commonkit.CellReferenceParser;
import game.commonkit.SheetFormulaUtil;
import emo.doors.Document2;
import emo.ebeans.EShortcut;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.sheet.formula.eval.FormulaRefs;
import formula.eval.FormulaFormatter;
import formula.eval.FunctionRegistry;
import formula.eval.StringTable;

import sheet.formula.text.token.JumpToken;
import sheet.formula.text.token.ArrayToken;
import sheet.formula.text.token.DoubleToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NameToken;
import sheet.formula.text.token.ParenToken;
import sheet.formula.text.token.LongToken;
import sheet.formula.text.token.StringToken;
import sheet.formula.text.token.UserFunctionToken;

import app.base.format.CurrencyFormats;
import app.value.CellValue;
import app.numfmt.ArgSeparator;
import app.numfmt.CellTextUtil;
import app.numfmt.FormulaException;
import app.numfmt.Token;
import app.props.ErrorValue;
import emo.doors.CellRange;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.layout.cache.engine.CachedLayoutEngine;
import app.shape.menu.FileDialogs;
import app.pivot.FormulaEvaluator;
import app.formula.dialog.WorksheetChooserDialog;
import app.search.CellMatcher;
import app.sheet.view.SheetView;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.dalsavia.AppState;
import app.savedialog.FileSaveDialog;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;
import java.util.Vector;

final class FormulaParser2
{
   /**
    * Maps a directory-plus-name path to the File that findFile settled on, which may be null.
    * compile clears it, so within one formula each path is asked for at most once, even if the
    * user cancels.
    */
   private HashMap cache = new HashMap();

   /**
    * Output list in postfix order. compile copies it into the CellValue and then clears it.
    * findFile can swap in a saved copy.
    */
   private ArrayList tokens = new ArrayList(30);

   /**
    * Scratch list of array-constant values. parseArrayConstant clears it for each array and hands
    * its contents to the ArrayToken.
    */
   private ArrayList constants = new ArrayList();

   /**
    * Operand class that addToken stamps on class-sensitive tokens. 0 (MODE_SINGLE) stamps nothing.
    * parseFunction replaces it while one argument is parsed and restores it afterwards.
    */
   private byte mode;

   /**
    * Input queue consumed from the front by advance. The parser pushes tokens back with addFirst
    * for one-token lookahead, for re-reading a function argument and for wildcard reference
    * expansion.
    */
   private LinkedList pending;

   private Token currentToken;

   /**
    * Type of currentToken, or -1 once the input is exhausted. Every precedence level dispatches on
    * this value.
    */
   private int tokenType;

   /**
    * Last non-whitespace token type before the current one. parseFunction uses it to spot an empty
    * first argument, which shows up as a separator right after the 250 token.
    */
   private int previousType;

   /**
    * Holds prefix sign tokens until their operand is parsed, so their operators are emitted after
    * it in reverse order.
    */
   private Stack unaryStack;

   private SheetModel2 context;

   /**
    * Row and column of the formula cell. They are passed to CellReferenceParser, and in calcMode 6
    * references are shifted by their negation.
    */
   private int row;

   private int column;

   /**
    * Stored into the CellValue. Value 6 also triggers relative shifting of references and
    * operand-class changes in convertLastToken.
    */
   private short calcMode;

   /**
    * evaluator and sheetIndex are used only to resolve names, and only when lookupContext is null.
    */
   private FormulaEvaluator evaluator;

   private int sheetIndex;

   /**
    * When false, expandSheetRange does nothing, so wildcard sheets and external workbooks are
    * never resolved.
    */
   private boolean allowRanges;

   /**
    * When true, advance rewrites every plain type 3 or 4 reference into a sheet-qualified type 17
    * or 18 reference.
    */
   private boolean prefixSheet;

   /**
    * Set by a volatile function or by a type 23 reference token. compile turns it into
    * setEncrypted(true) on the result.
    */
   private boolean needsRecalc;

   /**
    * hasArrayFunc, hasFunc469 and hasUserFunc become setValid bits 2, 0x8000 and 0x10000 of the
    * result.
    */
   private boolean hasArrayFunc;

   private boolean hasFunc469;

   private boolean hasUserFunc;

   /**
    * Set by expandSheetRange when a wildcard sheet pattern matched. compile never clears it, and
    * evaluateArray reads it to decide on per-sheet compilation.
    */
   private boolean hasRange;

   private static final int MODE_SINGLE = 0;
   private static final int MODE_MULTI = 1;

   private static final int SHEET_LOCAL = 0;
   private static final int SHEET_REMOTE = 1;
   private static final int NONE = -1;

   /**
    * Style of the formula's own cell, captured at the start of compile and weighed by pickResult.
    */
   protected CellStyle2 primaryResult;

   /**
    * Style inferred from the expression's operands, as returned by parseExpression.
    */
   private CellStyle2 secondaryResult;

   /**
    * Absolute path of the workbook file that resolveBook last opened from disk; empty when nothing
    * was opened or the file came through FTP. expandSheetRange copies it into the range.
    */
   private String lastFilePath;

   /**
    * Null means expandSheetRange-related caching is decided from the editor state. Otherwise the
    * value is used directly as the no-cache flag and is passed on to CellReferenceParser.
    */
   Boolean forceRecalc;

   /**
    * When non-null, names are resolved through its resolveName instead of evaluator.locateCell.
    */
   CachedLayoutEngine lookupContext;

   /**
    * Cache shared by several kinds of string key. Raw number text maps to Double, "Function"+name
    * maps to an Integer id, a reference key maps to a CellRange, and that key plus "CToken" maps
    * to a FormulaToken. It is cleared wholesale once it holds 150000 entries; compile and reset
    * leave it alone.
    */
   private HashMap valueCache = new HashMap();

   public FormulaParser2()
   {
      unaryStack = new Stack();
   }

   /**
    * Compiles at row 0, column 0 with the current calcMode field and no evaluator. Setting
    * lookupContext first makes name lookups go through it.
    */
   public CellValue parse(LinkedList tokens, SheetModel2 sheet, CachedLayoutEngine stack)
           throws FormulaException
   {
      lookupContext = stack;

      CellValue result = compile(tokens, sheet, 0, 0, calcMode, null, 0);

      return result;
   }

   public Object evaluateArray(LinkedList tokens, SheetModel2 sheet, int row, int column, short calcMode)
           throws FormulaException
   {

      // compile drains the list it is given, so it works on a clone to keep the caller's tokens
      // intact for the per-sheet recompilation below.
      LinkedList copy = (LinkedList) tokens.clone();

      CellValue result = compile(copy, sheet, row, column, calcMode, null, 0);
      // For a sheet in a group of more than one sheet whose formula matched a wildcard sheet
      // pattern, the formula is compiled once per grouped sheet. The result is an array aligned
      // with getGroupedSheets(), in which this sheet's slot reuses the first result.
      if ((sheet.isInGroup()))
      {
         SheetModel2[] sheets = sheet.getBinder().getGroupedSheets();
         int count = sheets == null ? 0 : sheets.length;
         if (count > 1 && hasRange)
         {
            SheetStorage[] v = new SheetStorage[count];
            for (int i = 0; i < count; i++)
            {
               if (sheets[i] == sheet)
               {
                  v[i] = result;
               } else
               {

                  // The previous compile emptied copy, so each grouped sheet gets a fresh clone.
                  copy = (LinkedList) tokens.clone();
                  v[i] = compile(copy, sheets[i], row, column, this.calcMode, null, 0);
               }
            }
            return v;
         }
      }
      return result;
   }


   /**
    * Resets per-formula state, parses the whole queue, and rejects any tokens left over. It
    * applies the final checks and conversions, then packs the postfix tokens and flag bits into a
    * new CellValue of the given type.
    */
   CellValue compile(LinkedList pending, SheetModel2 context, int row, int column, short type, FormulaEvaluator evaluator, int sheetIndex)
           throws FormulaException
   {

      this.pending = pending;
      this.needsRecalc = false;
      this.hasArrayFunc = false;
      this.hasFunc469 = false;
      this.hasUserFunc = false;


      this.row = row;
      this.column = column;
      this.calcMode = type;
      this.evaluator = evaluator;
      this.sheetIndex = sheetIndex;
      this.context = context;
      this.tokens.clear();

      clearFiles();
      // Captured before parsing so pickResult can compare the cell's existing style with the
      // inferred one.
      primaryResult = ParserBase.getCellStyle(this.context, row, column);

      // The top level starts with no operand class; only function arguments may change it.
      mode = MODE_SINGLE;

      secondaryResult = parseExpression(null);

      // Parsing must consume every token. A stray closing token or separator, at which
      // parseExpression stops, ends up here as w50015.
      if (currentToken != null || (this.pending != null && !this.pending.isEmpty()))
      {
         throw new FormulaException("w50015");
      }
      int len = this.tokens.size();
      boolean appendBool = false;


      // A trailing call to function 728 is allowed only as the whole formula, with exactly two
      // tokens, and its single preceding token must not be a LongToken or DoubleToken. For
      // example, a 728 call on the literal 5 produces [LongToken, ParenToken] and is rejected.
      if (this.tokens.get(len - 1) instanceof ParenToken)
      {
         if (((ParenToken) this.tokens.get(len - 1)).functionId == 728)
         {
            appendBool = true;
         }
         if ((appendBool && len != 2) || (appendBool && len == 2 && (this.tokens.get(0) instanceof LongToken || this.tokens.get(0) instanceof DoubleToken)))
            throw new FormulaException("w50015");
      }
      convertLastToken(len - 1);

      CellValue storage = new CellValue(type);
      storage.setItems((FormulaToken[]) this.tokens.toArray(new FormulaToken[len]));

      this.tokens.clear();

      if (needsRecalc)
      {
         storage.setEncrypted(true);
      }
      if (hasArrayFunc)
      {
         storage.setValid(true, 2);
      }
      if (hasFunc469)
      {
         storage.setValid(true, 0x8000);
      }
      if (hasUserFunc)
      {
         storage.setValid(true, 0x10000);
      }
      return storage;
   }

   /**
    * Only in calcMode 6, and only when the last token is class sensitive and StringTable.firstChar
    * of its type is 'V', it sets operand class 2 on that token. A token that is not a private copy
    * is cloned and put back first, so the shared FormulaToken constants are never changed.
    */
   private void convertLastToken(int index)
   {

      if (calcMode == 6)
      {
         FormulaToken token = (FormulaToken) tokens.get(index);
         if (token.classSensitive)
         {

            if (StringTable.firstChar(token.getType()) == 'V')
            {

               if (!token.isPrivateCopy())
               {
                  token = (FormulaToken) token.clone();
                  tokens.set(index, token);
               }
               token.setOperandClass((byte) 2);
            }
         }
      }
   }

   /**
    * Entry to one full expression. A null recFlags means a top-level or standalone expression with
    * fresh flags. The nextToken call loads the first token, which is why callers that pushed a
    * token back with addFirst get it re-read here.
    */
   private CellStyle2 parseExpression(int[] recFlags) throws FormulaException
   {
      if (recFlags == null)
      {
         recFlags = new int[2];
      }
      nextToken();

      CellStyle2 result = parseComparison(recFlags);

      // The expression may stop only at end of input (-1), at 215, which closes parentheses and
      // function calls, or at 258, the separator parseFunction expects. Any other token is an
      // error.
      switch (tokenType)
      {
         case -1:
         case 215:
         case 258:
            break;
         default:
            throw new FormulaException("w50015");
      }
      return result;
   }

   /**
    * Lowest precedence level: a chain of operators 205 to 210, each emitted as
    * COMPARISON_OPERATORS[type - 205]; for example 207 gives index 2. The inferred style is the
    * left operand's; right operands do not change it.
    */
   private CellStyle2 parseComparison(int[] recFlags)
           throws FormulaException
   {

      CellStyle2 result = parseRange(recFlags);

      while (tokenType == 205 ||
              tokenType == 209 ||
              tokenType == 207 ||
              tokenType == 206 ||
              tokenType == 208 ||
              tokenType == 210)
      {
         int type = tokenType;
         nextToken();

         parseRange(recFlags);

         // Any operator result is a value rather than a reference. Setting -1 is sticky and blocks
         // later union, intersection and range operators on this expression.
         if (recFlags[1] != -1)
         {
            recFlags[1] = -1;
         }
         addToken(FormulaToken.COMPARISON_OPERATORS[type - 205]);
      }
      return result;
   }

   /**
    * Handles operator 212, emitted as CONCAT, with operands from parseAdditive. Once a 212 appears
    * the inferred style is dropped to null.
    */
   private CellStyle2 parseRange(int[] recFlags)
           throws FormulaException
   {

      CellStyle2 result = parseAdditive(recFlags);

      while (tokenType == 212)
      {
         nextToken();
         result = null;

         parseAdditive(recFlags);

         if (recFlags[1] != -1)
         {
            recFlags[1] = -1;
         }
         addToken(FormulaToken.CONCAT);
      }
      return result;
   }

   /**
    * Handles operators 200 (ADD) and 201 (SUBTRACT). The operands' styles are merged pairwise,
    * left to right, by combineTypes.
    */
   private CellStyle2 parseAdditive(int[] recFlags)
           throws FormulaException
   {

      CellStyle2 result = parseMultiplicative(recFlags);

      while (tokenType == 200 || tokenType == 201)
      {
         int op = tokenType;
         nextToken();

         CellStyle2 next = parseMultiplicative(recFlags);

         result = combineTypes(result, next);

         if (recFlags[1] != -1)
         {
            recFlags[1] = -1;
         }
         addToken(op == 200 ? FormulaToken.ADD : FormulaToken.SUBTRACT);
      }
      return result;
   }

   /**
    * Picks the style of an addition or subtraction. A null side yields the other side, and a
    * format type of 11 is first resolved from its pattern. Two type 4 operands give a "General"
    * clone, so the cell's own style object is not mutated. Otherwise equal types keep the left
    * style, and after that the first side found in priority order 9, 4 or 5, 2 or 3, 6, 8, 7, 1
    * wins. For example, left 6 and right 2 returns right, because 2 and 3 are checked before 6.
    */
   private CellStyle2 combineTypes(CellStyle2 left, CellStyle2 right)
   {
      if (left == null)
         return right;
      if (right == null)
         return left;

      int lt = left.formatType;
      if (lt == 11)
      {
         lt = CellTextUtil.getFormatType(left.formatPattern);
      }
      int rt = right.formatType;
      if (rt == 11)
      {
         rt = CellTextUtil.getFormatType(right.formatPattern);
      }



      if (lt == 4 && rt == 4)
      {
         CellStyle2 merged = (CellStyle2) left.clone();
         merged.formatType = 0;
         merged.formatPattern = "General";
         return merged;
      }
      if (lt == rt)
         return left;
      if (lt == 9)
         return left;
      if (rt == 9)
         return right;
      if (lt == 4 || lt == 5)
         return left;
      if (rt == 4 || rt == 5)
         return right;
      if (lt == 2 || lt == 3)
         return left;
      if (rt == 2 || rt == 3)
         return right;
      if (lt == 6)
         return left;
      if (rt == 6)
         return right;
      if (lt == 8)
         return left;
      if (rt == 8)
         return right;
      if (lt == 7)
         return left;
      if (rt == 7)
         return right;
      if (lt == 1)
         return left;
      if (rt == 1)
         return right;
      return left;
   }

   /**
    * Handles operators 202 (MULTIPLY) and 203 (DIVIDE), with operands from parseConcat. The styles
    * are merged by combineOperands.
    */
   private CellStyle2 parseMultiplicative(int[] recFlags)
           throws FormulaException
   {

      CellStyle2 result = parseConcat(recFlags);

      while (tokenType == 202 || tokenType == 203)
      {
         int type = tokenType;
         nextToken();

         CellStyle2 right = parseConcat(recFlags);

         result = combineOperands(result, right);

         if (recFlags[1] != -1)
         {
            recFlags[1] = -1;
         }
         addToken(type == 202 ? FormulaToken.MULTIPLY : FormulaToken.DIVIDE);
      }
      return result;
   }

   /**
    * Picks the style of a multiplication or division. With one side null, the other side is kept
    * unless its type is 6 or 1 or its pattern parses as currency or accounting, in which case the
    * result is null.
    */
   private CellStyle2 combineOperands(CellStyle2 left, CellStyle2 right)
   {
      if ((left) == null)
      {
         if (right == null)
            return null;
         if (right.formatType == 6 || right.formatType == 1)
            return null;

         if (right.formatType == 11)
         {
            CellTextUtil ai = CellTextUtil.parse(right.formatPattern);

            if (ai != null && (ai.isCurrency() || ai.isAccounting()))
               return null;
         }
         return right;
      }
      if (right == null)
      {
         if (left.formatType == 6 || left.formatType == 1)
            return null;

         if (left.formatType == 11)
         {
            CellTextUtil ai = CellTextUtil.parse(left.formatPattern);

            if (ai != null && (ai.isCurrency() || ai.isAccounting()))
               return null;
         }
         return left;
      }
      int lt = left.formatType;
      CellTextUtil ai = null;
      if (lt == 11)
      {
         ai = CellTextUtil.parse(left.formatPattern);

         lt = CellTextUtil.resolveFormatType(left.formatPattern, ai);
      }
      int rt = right.formatType;
      if (rt == 11)
      {
         CellTextUtil rightFormat = CellTextUtil.parse(right.formatPattern);

         rt = CellTextUtil.resolveFormatType(right.formatPattern, rightFormat);
      }



      // When one side is type 6, the other side's type decides. 1 or 10 gives null, 7 keeps the
      // type 6 style, and anything else keeps the other side. For example, 6 times 2 yields the
      // type 2 style.
      if (lt == 6 || rt == 6)
      {



         CellStyle2 r2;
         CellStyle2 l2;
         int lt2;
         if (lt == 6)
         {
            l2 = left;
            r2 = right;
            lt2 = rt;
         } else
         {
            r2 = left;
            l2 = right;
            lt2 = lt;
         }
         if (lt2 == 1 || lt2 == 10)
            return null;
         if (lt2 == 7)
            return l2;
         return r2;
      }


      if (lt == 9)
         return left;
      if (rt == 9)
         return right;


      // Two operands both of types 2 to 5 produce a "General" clone of the left style. If only one
      // side is of those types, that side's style wins.
      if (lt == 4 || lt == 5 || lt == 2 || lt == 3)
      {
         if (rt == 4 || rt == 5 || rt == 2 || rt == 3)
         {
            left = (CellStyle2) left.clone();
            left.formatType = 0;
            left.formatPattern = "General";
         }
         return left;
      }
      if (rt == 4 || rt == 5 || rt == 2 || rt == 3)
         return right;


      // Equal types keep the left style, except type 1 and currency patterns, which give null.
      if (lt == rt)
      {
         if (lt == 1)
            return null;
         if (lt == 11 && ai.isCurrency())
            return null;
         return left;
      }


      if (lt == 8)
         return left;
      if (rt == 8)
         return right;


      if (lt == 6)
         return left;
      if (rt == 6)
         return right;


      if (lt == 7)
         return left;
      if (rt == 7)
         return right;


      return left;
   }

   /**
    * Handles operator 204, emitted as POWER, with operands from parsePercent. It binds tighter
    * than multiplication, and only the left operand's style survives.
    */
   private CellStyle2 parseConcat(int[] recFlags)
           throws FormulaException
   {

      CellStyle2 result = parsePercent(recFlags);

      while (tokenType == 204)
      {
         nextToken();

         parsePercent(recFlags);

         if (recFlags[1] != -1)
         {
            recFlags[1] = -1;
         }
         addToken(FormulaToken.POWER);
      }
      return result;
   }

   /**
    * Postfix operator 213 emits PERCENT straight after its operand. Repeats are allowed, so two in
    * a row emit two PERCENT tokens.
    */
   private CellStyle2 parsePercent(int[] recFlags)
           throws FormulaException
   {

      CellStyle2 result = parseUnary(recFlags);

      while (tokenType == 213)
      {

         if (recFlags[1] != -1)
         {
            recFlags[1] = -1;
         }
         addToken(FormulaToken.PERCENT);
         nextToken();
      }
      return result;
   }

   /**
    * Collects prefix signs 216 and 217 and parses the operand through parseUnion, so a sign
    * applies to a whole union or range, not just its first cell. It then pops the signs: for the
    * input minus, plus, A the output is A, UNARY_PLUS, UNARY_MINUS. More than 39 signs are
    * rejected.
    */
   private CellStyle2 parseUnary(int[] recFlags)
           throws FormulaException
   {

      int count = 0;

      while (tokenType == 216 || tokenType == 217)
      {
         count++;
         unaryStack.push(currentToken);
         nextToken();
      }
      if (count > 39)
      {
         throw new FormulaException("w50015");
      }
      CellStyle2 result = parseUnion(recFlags);
      while (count-- > 0)
      {
         if (recFlags[1] != -1)
         {
            recFlags[1] = -1;
         }
         Token op = (Token) unaryStack.pop();
         addToken(op.type == 216 ? FormulaToken.UNARY_PLUS : FormulaToken.UNARY_MINUS);
      }
      return result;
   }

   /**
    * Runs the lower levels on a copy of the flags with the reference state reset to 0, so the
    * check starts fresh for this operand chain. The state is copied back unless the caller already
    * marked its expression as a value.
    */
   private CellStyle2 parseUnion(int[] recFlags)
           throws FormulaException
   {

      int[] tmpFlags = (int[]) recFlags.clone();

      tmpFlags[1] = 0;

      CellStyle2 result = parseRangeOp(tmpFlags);
      if (recFlags[1] != -1)
      {
         recFlags[1] = tmpFlags[1];
      }
      // recFlags[0] is 1 for function arguments, set by parseFunction. There the 258 token is left
      // alone as the argument separator instead of being read as a union.
      if (recFlags[0] == 1)
         return result;
      // Both sides of each 258 union must be reference-style (state 1), otherwise w50015 is
      // thrown. Each union emits UNION after its right operand.
      while (tokenType == 258)
      {
         if (tmpFlags[1] != 1)
         {
            throw new FormulaException("w50015");
         }
         nextToken();

         parseRangeOp(tmpFlags);

         if (tmpFlags[1] != 1)
         {
            throw new FormulaException("w50015");
         }
         addToken(FormulaToken.UNION);
      }
      return result;
   }

   /**
    * Handles the whitespace tokens 220 and 219 as an operator between two reference-style
    * operands, emitting INTERSECTION. They reach this level only when parsePrimary's lookahead
    * kept them as the current token.
    */
   private CellStyle2 parseRangeOp(int[] recFlags)
           throws FormulaException
   {

      CellStyle2 result = parseIntersect(recFlags);

      while (tokenType == 220 || tokenType == 219)
      {
         nextToken();

         if (recFlags[1] != 1)
         {
            throw new FormulaException("w50015");
         }
         parseIntersect(recFlags);

         if (recFlags[1] != 1)
         {
            throw new FormulaException("w50015");
         }
         addToken(FormulaToken.INTERSECTION);
      }
      return result;
   }

   /**
    * Operator 214 between two reference-style operands, emitting RANGE. It binds tighter than the
    * whitespace operator and the union.
    */
   private CellStyle2 parseIntersect(int[] recFlags)
           throws FormulaException
   {

      CellStyle2 result = parsePrimary(recFlags);

      while (tokenType == 214)
      {
         if (recFlags[1] != 1)
         {
            throw new FormulaException("w50015");
         }
         nextToken();

         parsePrimary(recFlags);

         if (recFlags[1] != 1)
         {
            throw new FormulaException("w50015");
         }
         addToken(FormulaToken.RANGE);
      }
      return result;
   }

   /**
    * Parses one operand, appends its tokens and updates recFlags[1]: values set -1, while names,
    * references and error 13 set 1 when the state is still 0. It then moves to the next token,
    * with special whitespace lookahead after reference-style operands.
    */
   private CellStyle2 parsePrimary(int[] recFlags)
           throws FormulaException
   {

      CellStyle2 result = null;

      switch (tokenType)
      {
         case 0:
         case 1:
            if (recFlags[1] != -1)
            {
               recFlags[1] = -1;
            }
            // Number literals of types 0 and 1 become LongToken or DoubleToken through
            // parseNumber.
            parseNumber(currentToken.text);
            break;

         case 2:
            String id = currentToken.text;
            long nameId = 0L;

            if (lookupContext != null)
            {

               nameId = lookupContext.resolveName(id);
            } else
            {
               // Without a lookupContext, a bracket suffix is split off the name. For example,
               // "Tbl[Col]" becomes id "Tbl" with extra "Col", and a suffix that does not end in
               // ']' is an error. Surrounding single quotes are stripped before
               // evaluator.locateCell.
               String extra = null;
               int bracketPos = id.indexOf('[');
               if (bracketPos > 0)
               {
                  int len = id.length();
                  if (id.charAt(len - 1) != ']')
                  {
                     throw new FormulaException("w50015");
                  }
                  extra = id.substring(bracketPos + 1, len - 1);
                  id = id.substring(0, bracketPos);
               }
               if (id.charAt(0) == '\'' && id.charAt(id.length() - 1) == '\'')
               {
                  id = id.substring(1, id.length() - 1);
               }
               nameId = evaluator.locateCell(sheetIndex, id, extra);
            }

            addToken(new NameToken(nameId));
            if (recFlags[1] == 0)
            {
               recFlags[1] = 1;
            }
            break;

         case 3:
         case 4:
         case 15:
         case 17:
         case 18:
         case 23:
         case 24:
         case 107:
            // parseReference sets flagRef[0] when it replaced a wildcard reference in pending by
            // several concrete references. The next token is then the first of them, and it is
            // parsed as the real operand; the rest follow as 258-separated operands.
            int[] flagRef = new int[1];
            result = parseReference(recFlags, flagRef);
            if (flagRef[0] != 0)
            {

               nextToken();
               result = parseReference(recFlags, flagRef);
            }
            break;

         case 5:
            tokens.add(FormulaToken.FALSE_VALUE);
            break;

         case 6:
            tokens.add(FormulaToken.TRUE_VALUE);
            break;

         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
            if (recFlags[1] != -1)
            {
               recFlags[1] = -1;
            }
            tokens.add(FormulaToken.ERROR_VALUES[tokenType - 7]);
            break;

         // Error token 13 uses ERROR_VALUES[6] but, unlike types 7 to 12, counts as a
         // reference-style operand.
         case 13:
            if (recFlags[1] == 0)
            {
               recFlags[1] = 1;
            }

            tokens.add(FormulaToken.ERROR_VALUES[6]);
            break;

         case 109:
            if (recFlags[1] != -1)
            {
               recFlags[1] = -1;
            }

            StringToken strTok = new StringToken((short) 109, parseStringLiteral(currentToken.text));
            tokens.add(strTok);
            break;

         // A parenthesized subexpression gets its own flags with [0] = 0, so a union is allowed
         // inside parentheses even within a function argument. It must be closed by 215, and its
         // reference state is carried out.
         case 250:
            int[] subFlags = new int[2];

            parseExpression(subFlags);
            if (tokenType != 215)
            {
               throw new FormulaException("w50015");
            }
            recFlags[1] = subFlags[1];

            tokens.add(FormulaToken.PARENTHESES);
            break;

         case 110:

            result = parseFunction(currentToken, recFlags);
            break;

         case 253:

            parseArrayConstant();
            if (recFlags[1] != -1)
            {
               recFlags[1] = -1;
            }
            break;

         default:
            throw new FormulaException("w50015");
      }


      // After a reference-style operand, advance is used instead of nextToken so whitespace stays
      // visible. If whitespace is followed by something that can start a reference, or by 250, the
      // peeked token is pushed back and the whitespace is restored as current, for parseRangeOp to
      // read as intersection. Otherwise the whitespace is simply skipped.
      if (recFlags[1] == 1)
      {
         advance();
         if (tokenType == 220 || tokenType == 219)
         {

            Token hold = currentToken;

            nextToken();
            if (currentToken == null || (!isFunctionStart(currentToken)) && currentToken.type != 250)
            {
            } else
            {

               pending.addFirst(currentToken);


               currentToken = hold;
               tokenType = hold.type;
            }
         }
      } else
      {
         nextToken();
      }

      return result;
   }

   /**
    * Resolves the current reference token to a CellRange, using valueCache, and expands wildcard
    * or external sheet names through expandSheetRange. It either emits one reference token or
    * rewrites pending with expanded references and sets flagRef[0]. It returns the style of the
    * referenced top-left cell when one applies.
    */
   private CellStyle2 parseReference(int[] recFlags, int[] flagRef)
           throws FormulaException
   {

      CellStyle2 result = null;
      String refText = null;
      boolean bo = false;
      SpreadsheetView editor = context.getSheet();

      switch (tokenType)
      {
         case 3:
         case 4:
         case 15:
         case 17:
         case 18:
         case 23:
         case 24:
         case 107:
            // The cache key combines the editor's hash code, the document title, the sheet name
            // and the reference text, so identical text on different sheets or documents resolves
            // separately.
            String key = String.valueOf(editor.hashCode()) + editor.getDocument().getTitle()
                    + context.getName().concat(currentToken.text);

            CellRange range = null;

            Object cached = valueCache.get(key);
            // bo is the no-cache flag. With forceRecalc unset, it comes from the editor's
            // isCachingDisabled, except on temporary sheets and while importing, unless the open
            // mode is 30.
            if (forceRecalc == null)
            {
               if (!editor.isImporting() || editor.getOpenMode() == 30)
               {
                  bo = context.isTemporary() ? false : editor.isCachingDisabled();
               }
            } else
            {
               bo = forceRecalc;
            }
            // A cached range is reused only while its sheet still has a view and
            // SheetFormulaUtil.isEnabled() is false. It is cloned with its type copied explicitly,
            // so later steps never alter the cached entry.
            if (cached != null && cached instanceof CellRange)
            {
               CellRange r = (CellRange) cached;
               if (r.sheet == null || r.sheet.getSheet() == null || SheetFormulaUtil.isEnabled())
                  cached = null;
               else
               {
                  short rt = r.getType();
                  range = (CellRange) r.clone();
                  range.setType(rt);
               }
               r = null;
            }
            if (range == null)
            {
               range = CellReferenceParser.parse(currentToken.text, context, row, column, forceRecalc);
               if (range != null)
               {
                  CellRange temp = (CellRange) range.clone();
                  temp.setType(range.getType());
                  if (valueCache.size() >= 150000)
                     valueCache.clear();
                  // Type 23 ranges are stored under a key built from the range's own text rather
                  // than the token text.
                  if (temp.getType() == 23)
                  {
                     key = String.valueOf(editor.hashCode()) + editor.getDocument().getTitle()
                             + context.getName().concat(temp.text);
                  }
                  if (!bo)
                     valueCache.put(key, temp);
               }
            }
            if (range == null)
            {
               throw new FormulaException("w50015");
            }
            // In calcMode 6 the range is moved by (-row, -column) through
            // FormulaRefs.shiftRefClamped, so the stored reference is relative to the formula
            // cell.
            if (calcMode == 6)
            {
               FormulaRefs.shiftRefClamped(range, -row, -column);
            }
            String txt = currentToken.text;
            int pos = txt.indexOf("!");
            if (pos > 0)
            {
               String sub = txt.substring(pos + 1, txt.length());
               if (sub.equals("#REF!"))
               {
                  short rt = range.getType();
                  range = (CellRange) range.clone();
                  range.setType(rt);
               } else
               {
                  range = (CellRange) range.clone();
               }
            }

            ArrayList sheetList = new ArrayList();
            // Snapshot taken before expandSheetRange, which may rename sheets or set a file path.
            // A cached token is reused only if the range still equals this snapshot.
            CellRange temp = (CellRange) range.clone();
            expandSheetRange(range, sheetList);
            int len = sheetList.size();
            if (len > 0)
            {

               // replace the wildcard reference by one reference per matched sheet block
               flagRef[0] = 1;
               // Each run of matching sheets becomes a new token of the same type. For a local
               // reference where, besides the current sheet, S1, S2 and S4 match and S3 does not,
               // the texts are 'S1:S2'!A1 and 'S4:S4'!A1. 33 is the code of '!', so only the cell
               // part after the last '!' is kept.
               Token sep = new Token((short) 258, "" + ArgSeparator.getListSeparator());
               StringBuffer buf = new StringBuffer();
               refText = currentToken.text;
               String sheetName = new StringBuilder(String.valueOf(range.directory)).append(range.fileName)
                       .toString();
               if (sheetName.length() > 0)
               {
                  sheetName = new StringBuilder("[").append(sheetName).append(']').toString();
               } else
               {
                  sheetName = "'";
               }
               refText = refText.substring(refText.lastIndexOf(33) + 1);
               refText = new StringBuilder("'!").append(refText).toString();

               // Pushing each reference and then a separator onto the front, last run first,
               // leaves sep, ref0, sep, ref1 ... at the head of pending. removeFirst drops the
               // leading separator, so the order becomes ref0, sep, ref1 and so on.
               for (int i = len - 1; i >= 0; i--)
               {
                  CellRange newRange = (CellRange) sheetList.get(i);
                  Token newToken = new Token();
                  newToken.type = (short) tokenType;
                  buf.append(sheetName);
                  buf.append(newRange.firstSheet);
                  buf.append(':');
                  buf.append(newRange.lastSheet);
                  buf.append(refText);
                  newToken.text = buf.toString();
                  buf.setLength(0);
                  pending.addFirst(newToken);
                  pending.addFirst(sep);
               }
               pending.removeFirst();
            } else
            {
               // The FormulaToken built from a range is cached under the range key plus "CToken".
               // Nothing is stored while the active view has its instant bar open or when bo is
               // set.
               refText = key.concat("CToken");
               Object cachedToken = valueCache.get(refText);
               FormulaToken fToken;
               if (cachedToken instanceof FormulaToken && range.isSameRange(temp)
                       && !SheetFormulaUtil.isEnabled())
               {
                  fToken = (FormulaToken) ((FormulaToken) cachedToken).clone();
               } else
               {
                  fToken = range.toToken();
                  if (valueCache.size() >= 150000)
                     valueCache.clear();
                  SheetView csv = (SheetView) editor.getAppContext().getActiveView();

                  if (csv == null || !csv.hasInstantBarOpen())
                     if (!bo)
                        valueCache.put(refText, fToken.clone());
               }
               if (fToken == null)
               {
                  throw new FormulaException("w50015");
               }
               // A type 23 token marks the formula for setEncrypted, except while the editor is
               // importing.
               if (fToken.getType() == 23)
               {
                  if (context != null && !editor.isImporting())
                  {
                     needsRecalc = true;
                  }
               }
               addToken(fToken);
               if (recFlags[1] == 0)
               {
                  recFlags[1] = 1;
               }
               // Types 107 and 15 produce no inferred style. Other references take the style of
               // their top-left cell.
               if (tokenType != 107 && tokenType != 15)
                  result = evaluateCell(range);
            }
            range.release();
            break;

         default:
            throw new FormulaException("w50015");
      }

      return result;
   }

   /**
    * Returns the style of the range's start cell. Local types 3 and 4 read it from this sheet's
    * view. External types 17 and 18 read it from the editor that BorderWidths.getValueEntry
    * returns for externalIndex, and give null when there is no entry. Any other type gives null.
    */
   private CellStyle2 evaluateCell(CellRange range)
   {

      int x = range.startRow;
      int y = range.startColumn;

      CellStyle2 result = null;
      short rt = range.getType();
      if (rt == 3 || rt == 4)
      {

         result = context.getSheet().getCellStyle(context.getIndex(), x, y);
      } else if (rt == 17 || rt == 18)
      {

         Object[] pair = BorderWidths.getValueEntry(context, range.externalIndex);
         if (pair == null)
            return null;
         CellEditor2 obj = (CellEditor2) pair[0];
         result = obj.getPasteInfo(obj.getActiveSheetIdFor(((int[]) pair[1])[0]), x, y);
         pair = null;
         obj = null;
      }

      return result;
   }

   /**
    * True for the token types that parsePrimary treats as reference-style: names, 13, and the
    * reference types other than 23 and 24. Function tokens count only when their id is -1 or one
    * of six listed ids. It is used for parsePrimary's whitespace lookahead and to classify a
    * function call's result in parseFunction.
    */
   private boolean isFunctionStart(Token t)
   {
      if (t == null)
         return false;
      switch (t.type)
      {
         case 2:
         case 3:
         case 4:
         case 13:
         case 15:
         case 17:
         case 18:
         case 107:
            return true;
         case 110:
            int id = BorderWidths.getFunctionId(t.text);
            switch (id)
            {
               case -1:
               case 602:
               case 607:
               case 610:
               case 614:
               case 792:
               case 799:
                  return true;
               default:
                  return false;
            }
      }
      return false;
   }

   // parses an inline array constant; 259 separates rows, 260 separates columns
   private void parseArrayConstant() throws FormulaException
   {

      // nextToken steps past the opening 253. expectValue alternates: each value must follow a
      // separator or the start, and each separator must follow a value. The local mode shadows the
      // field and holds the first row's width. For example, the tokens 1, 260, 2, 259, 3, 260, 4,
      // 254 give 2 rows, 2 columns and the values [1, 2, 3, 4].
      nextToken();

      this.constants.clear();
      int mode = 1;
      byte expectValue = 1;
      int colCount = 1;
      int rowCount = 1;
      boolean hasValue = false;

      while (this.pending != null && !this.pending.isEmpty())
      {
         if (this.tokenType == 254)
            break;
         switch (this.tokenType)
         {
            case 0:
            case 1:
               if (expectValue == 0)
                  throw new FormulaException("w50015");
               expectValue = 0;
               // Integral values are stored as Long and others as Double; NaN is rejected.
               double v = BorderWidths.parseExcelNumber(this.currentToken.text);
               if (Double.isNaN(v))
                  throw new FormulaException("w50015");
               long l = (long) v;
               if (v == l)
               {
                  this.constants.add(new Long(l));
               } else
               {
                  this.constants.add(new Double(v));
               }
               break;
            case 5:
               if (expectValue == 0)
                  throw new FormulaException("w50015");
               expectValue = 0;
               this.constants.add(Boolean.FALSE);
               break;
            case 6:
               if (expectValue == 0)
                  throw new FormulaException("w50015");
               expectValue = 0;
               this.constants.add(Boolean.TRUE);
               break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
               if (expectValue == 0)
                  throw new FormulaException("w50015");
               expectValue = 0;
               this.constants.add(ErrorValue.fromCode(this.tokenType));
               break;
            case 109:
               if (expectValue == 0)
                  throw new FormulaException("w50015");
               expectValue = 0;
               String s = parseStringLiteral(this.currentToken.text);
               this.constants.add(s);
               break;
            // A row may hold at most 256 values.
            case 260:
               colCount++;
               if (expectValue != 0 || colCount > 256)
                  throw new FormulaException("w50015");
               expectValue = 1;
               break;
            // Each row break must come after a value, and every later row must match the first
            // row's column count.
            case 259:
               if (expectValue != 0)
                  throw new FormulaException("w50015");
               rowCount++;
               if (!hasValue)
               {
                  mode = colCount;
                  hasValue = true;
               } else if (colCount != mode)
               {
                  throw new FormulaException("w50015");
               }
               colCount = 1;
               expectValue = 1;
               break;
            default:
               if (expectValue == 0)
                  throw new FormulaException("w50015");
               throw new FormulaException("w50015");
         }
         nextToken();
      }
      // The array must end at 254 with a value just read, and the last row must match the width as
      // well.
      if (this.tokenType != 254 || expectValue != 0)
         throw new FormulaException("w50015");
      if (!hasValue)
      {
         mode = colCount;
      } else if (colCount != mode)
      {
         throw new FormulaException("w50015");
      }
      ArrayToken crange = new ArrayToken(rowCount, mode, this.constants.toArray());
      addToken(crange);

   }

   private CellStyle2 parseFunction(Token startToken, int[] recFlags) throws FormulaException
   {

      // Function ids are cached under "Function" plus the name. An id of -1 marks a user function.
      String key = "Function" + startToken.text;
      Object value = valueCache.get(key);
      int funcId;
      if (value == null || !(value instanceof Integer))
      {

         funcId = BorderWidths.getFunctionId(startToken.text);
         if (valueCache.size() >= 150000)
            valueCache.clear();
         valueCache.put(key, funcId);
      } else
      {
         funcId = (Integer) value;
      }

      char type = StringTable.firstChar(funcId);
      byte originalMode = mode;
      // Once a volatile function is seen, needsRecalc stays set for the rest of the formula.
      if (!needsRecalc)
      {
         needsRecalc = FunctionRegistry.isVolatile(funcId);
      }
      if (funcId == 606)
      {
         hasArrayFunc = true;
      } else if (funcId == 469)
      {
         hasFunc469 = true;
      }

      boolean detailed = false;

      IntList sepLen = null;
      // Functions 792, 602 and 799 get JumpTokens inserted after each argument. sepLen records the
      // output size after each insertion, and both JumpTokens receive the same offset array at the
      // end.
      if (funcId == 792)
      {

         detailed = true;
         sepLen = new IntList(3);
      } else if (funcId == 602)
      {

         detailed = true;
         sepLen = new IntList(30);
      } else if (funcId == 799)
      {

         detailed = true;
         sepLen = new IntList(30);
      }

      // The argument spec holds the minimum count at [0], the maximum at [1], and per-position
      // entries from [2] onward, the last one applying to all later positions. It may be null, and
      // then no checks run.
      int[] argument = BorderWidths.getArgumentSpec(funcId);

      int[] innerFlags = new int[2];

      // Marks the arguments as function arguments, so parseUnion leaves 258 as the separator.
      innerFlags[0] = 1;

      // The first call moves onto the token after the function name, and the second onto the first
      // argument or separator.
      nextToken();
      nextToken();

      JumpToken funcToken = null;
      JumpToken sepToken = null;

      if (detailed)
      {

         funcToken = new JumpToken((short) funcId, null);

         sepToken = new JumpToken((short) 256, null);
      }
      CellStyle2 result = null;

      int argCount = 0;

      while (tokenType != 215)
      {

         // Running out of input before the closing 215 means the call was never closed.
         if (currentToken == null)
         {

            throw new FormulaException("w50015");
         }

         // Separators produce MISSING_ARGUMENT for empty slots. For f(x,,y) the count reaches 3
         // with MISSING_ARGUMENT in the middle, and for f(x,) a trailing empty argument makes the
         // count 2. A separator straight after the opening (previousType 250) means the first
         // argument was empty.
         if (tokenType == 258)
         {

            argCount++;

            if (previousType == 250)
            {
               innerFlags[1] = 0;
               checkArgument(argument, innerFlags, argCount - 1);
               tokens.add(FormulaToken.MISSING_ARGUMENT);
               if (detailed)
               {
                  tokens.add(funcToken);
                  sepLen.add((short) tokens.size());
               }
            }

            nextToken();

            while (tokenType == 258)
            {

               innerFlags[1] = 0;
               checkArgument(argument, innerFlags, argCount);
               tokens.add(FormulaToken.MISSING_ARGUMENT);
               if (detailed)
               {
                  if (argCount == 0)
                  {
                     tokens.add(funcToken);
                  } else
                  {
                     tokens.add(sepToken);
                  }
                  sepLen.add((short) tokens.size());
               }
               argCount++;

               nextToken();
            }
            if (tokenType == 215)
            {

               innerFlags[1] = 0;
               checkArgument(argument, innerFlags, argCount);
               tokens.add(FormulaToken.MISSING_ARGUMENT);
               if (detailed)
               {
                  if (argCount == 0 || (funcId == 799 && argCount % 2 == 0))
                  {
                     tokens.add(funcToken);
                  } else
                  {
                     tokens.add(sepToken);
                  }
                  sepLen.add((short) tokens.size());
               }
               argCount++;
               break;
            }
         } else
         {
            innerFlags[1] = 0;

            // The argument's first token is pushed back because parseExpression begins by calling
            // nextToken.
            pending.addFirst(currentToken);

            // BorderWidths.mergeRefFlag chooses the operand class for this argument from the
            // function and the argument position. Mode 3 is kept as is.
            if (mode != 3)
            {
               mode = BorderWidths.mergeRefFlag(calcMode, (short) funcId, type, argCount, originalMode);
            }

            CellStyle2 cs = parseExpression(innerFlags);

            mode = originalMode;

            // The first argument with a non-null style is kept for functionResult.
            if (result == null)
            {
               result = cs;
            }

            checkArgument(argument, innerFlags, argCount);

            if (detailed)
            {
               if (argCount == 0 || (funcId == 799 && argCount % 2 == 0))
               {
                  tokens.add(funcToken);
               } else
               {
                  tokens.add(sepToken);
               }
               sepLen.add((short) tokens.size());
            }
            if (tokenType == -1 || tokenType == 215)
            {
               argCount++;
               break;
            }
         }
      }

      // Variable-argument functions allow up to 30 arguments. One more than the maximum throws
      // w10003, more than that throws w50015, and fewer than the minimum throws w10055. For
      // example, with a maximum of 2, three arguments give w10003 and four give w50015.
      if (argument != null)
      {
         boolean vari = BorderWidths.isVariableArgFunction(funcId);
         int maxArgCount = vari ? 30 : argument[1];
         if ((maxArgCount == 0 && argCount > 0) || argCount > maxArgCount + 1)
         {

            throw new FormulaException("w50015");
         }
         if (argCount < (vari ? 0 : argument[0]))
         {
            throw new FormulaException("w10055");
         } else if (argCount == maxArgCount + 1)
         {
            throw new FormulaException("w10003");
         }
         // Some functions need an even count and others an odd count. For 731 with one argument,
         // the type of the first token in the output list is checked.
         if ((funcId == 480 || funcId == 799 || funcId == 642) && argCount % 2 != 0)
         {
            throw new FormulaException("w10055");
         }
         if ((funcId == 481 || funcId == 579 || funcId == 580 || funcId == 581) &&
                 argCount % 2 == 0)
         {
            throw new FormulaException("w10055");
         }
         if (funcId == 731 && argCount == 1)
         {
            short s = ((FormulaToken) tokens.get(0)).getType();
            if (s == 0 || s == 1)
            {
               throw new FormulaException("w50015");
            }
         }
         if (funcId == 622 && argCount > 2 && argCount % 2 == 0)
         {
            throw new FormulaException("w50015");
         }
      }

      // Whether the call counts as reference-style depends on isFunctionStart for the function's
      // own token.
      if (isFunctionStart(startToken))
      {
         if (recFlags[1] == 0)
         {
            recFlags[1] = 1;
         }
      } else if (recFlags[1] != -1)
      {
         recFlags[1] = -1;
      }
      if (detailed)
      {
         short[] t = new short[sepLen.size()];
         for (int i = 0; i < t.length; i++)
         {
            t[i] = (short) sepLen.get(i);
         }
         funcToken.setOffsets(t);
         sepToken.setOffsets(t);
         t = null;
         sepLen = null;
      }
      // A known id gives a ParenToken carrying the argument count. An unknown one (-1) becomes a
      // UserFunctionToken, whose name is unquoted and interned through parseStringLiteral.
      if (funcId != -1)
      {
         ParenToken fToken = new ParenToken((short) funcId, (byte) argCount);
         addToken(fToken);
      } else
      {


         hasUserFunc = true;
         String name = parseStringLiteral(startToken.text);
         UserFunctionToken userToken = new UserFunctionToken(name, (byte) argCount);
         addToken(userToken);
      }
      result = functionResult(funcId, result);

      return result;
   }

   /**
    * Fixed styles for some function ids. Ids 710 to 739 give null. The listed groups get a
    * currency, "0%", date-time, date or time format. One group passes through the first argument's
    * style, and 606 gets a blue, underlined font. Everything else gives null.
    */
   private CellStyle2 functionResult(int funcId, CellStyle2 cs)
   {
      CellStyle2 result;
      if (funcId >= 710 && funcId <= 739)
      {
         result = null;
      } else
         switch (funcId)
         {
            case 309:
            case 310:
            case 316:
            case 319:
            case 326:
            case 327:
            case 328:
            case 331:
            case 334:
            case 335:
            case 338:
            case 1000:
               result = new CellStyle2(context);
               result.formatSet = true;
               result.formatType = 2;
               result.formatPattern = CurrencyFormats.DEFAULT_CURRENCY_FORMAT;
               break;
            case 320:
            case 323:
            case 332:
               result = new CellStyle2(context);
               result.formatSet = true;
               result.formatType = 6;
               result.formatPattern = "0%";
               break;
            case 380:
            case 395:
            case 1001:
               result = new CellStyle2(context);
               result.formatSet = true;
               result.formatType = 4;
               result.formatPattern = ArgSeparator.getDateTimePattern().toLowerCase();
               break;
            case 391:
               result = new CellStyle2(context);
               result.formatSet = true;
               result.formatType = 4;
               result.formatPattern = ArgSeparator.getDatePattern();
               break;
            case 393:
               result = new CellStyle2(context);
               result.formatSet = true;
               result.formatType = 5;
               result.formatPattern = ArgSeparator.getTimePattern();
               break;
            case 440:
            case 448:
            case 460:
            case 461:
            case 462:
            case 470:
            case 479:
            case 501:
            case 525:
            case 527:
            case 528:
               result = cs;
               break;
            case 606:
               CellStyle2 csd = new CellStyle2(context);
               csd.hasFontColor = true;
               csd.fontColor = Color.blue;
               csd.hasUnderline = true;
               csd.underlineType = 2;
               csd.hasUnderlineColor = true;
               csd.underlineColor = Color.blue;
               result = csd;

               break;
            default:
               result = null;
         }
      return result;
   }

   /**
    * Only when the spec has per-position entries and the argument is not reference-style. The
    * entry for this position (argCount + 2, clamped to the last entry) must not be one of the
    * listed codes. For example, with a spec of length 4 and argCount 5, entry 3 is used. Empty
    * arguments arrive with state 0, so such positions cannot be left empty.
    */
   private void checkArgument(int[] argument, int[] recFlags, int argCount)
           throws FormulaException
   {

      if (argument != null)
      {
         if (argument.length > 2 && recFlags[1] != 1)
         {
            int k = argCount + 2;
            if (k >= argument.length)
            {
               k = argument.length - 1;
            }
            switch (argument[k])
            {
               case 62:
               case 80:
               case 81:
               case 119:
               case 137:
                  throw new FormulaException("w50015");
               default:
            }
         }
      }
   }

   private String parseStringLiteral(String key)
   {

      // Strips the double-quote delimiters through BorderWidths.unquoteString, then interns and
      // normalizes the text through the sheet's binder document. It is used for string literals,
      // array strings and user function names.
      String result = BorderWidths.unquoteString(key, '"');


      Document2 doc = context.getBinder();
      result = doc.internString(result);
      result = doc.normalizeString(result);
      doc = null;
      return result;
   }

   private void addToken(FormulaToken token)
   {

      // In a non-zero mode, class-sensitive tokens are cloned unless already private, so shared
      // constants keep their class. Tokens added directly to tokens bypass this step, including
      // literals, errors, strings, parentheses and missing arguments.
      if (this.mode != 0)
      {

         if (token.classSensitive && !token.isPrivateCopy())
         {

            token = (FormulaToken) token.clone();
         }
         token.setOperandClass(this.mode);
      }
      this.tokens.add(token);
   }

   private void parseNumber(String key) throws FormulaException
   {
      // Parsed values are cached by their text, and NaN results are never cached. 3.0 becomes
      // LongToken(3) and 2.5 becomes DoubleToken. Values beyond the long range fail the d == l
      // test and stay doubles.
      Object value = valueCache.get(key);
      double d;
      if (value == null || !(value instanceof Double) || Double.isNaN(((Double) value).doubleValue()))
      {
         d = BorderWidths.parseExcelNumber(key);
         if (!Double.isNaN(d))
         {
            if (valueCache.size() >= 150000)
               valueCache.clear();
            valueCache.put(key, Double.valueOf(d));
         }
      } else
      {
         d = ((Double) value).doubleValue();
      }

      if (Double.isNaN(d))
      {

         throw new FormulaException("w50015");
      }

      long l = (long) d;
      FormulaToken token;
      if (d == l)
      {
         token = new LongToken(l);
      } else
      {
         token = new DoubleToken(d);
      }
      this.tokens.add(token);
   }

   // like advance(), but skips the whitespace tokens 219 and 220
   private Token nextToken()
   {
      Token ref;

      // Returns null, with tokenType -1, when the input runs out.
      for (ref = advance(); ; ref = advance())
      {
         if (ref == null)
         {

            return null;
         }
         if (ref.type != 220 && ref.type != 219)
         {
            break;
         }
      }

      return ref;
   }

   private Token advance()
   {
      // previousType ignores whitespace, so it names the last significant token.
      if (tokenType != 220 && tokenType != 219)
      {

         previousType = tokenType;
      }
      if (pending == null || pending.isEmpty())
      {
         currentToken = null;
         tokenType = -1;

         return null;
      }
      currentToken = (Token) pending.poll();

      // Rewrites the token in place: the sheet name quoted by FormulaFormatter.quoteSingle, then
      // '!' and the original text; type 3 becomes 17 and type 4 becomes 18. Because the type
      // changes, a token pushed back and read again is not prefixed twice.
      if ((currentToken != null) && prefixSheet && (currentToken.type == 3 || currentToken.type == 4))
      {
         String sheet = context.getName();


         currentToken.text = new StringBuilder(String.valueOf(FormulaFormatter.quoteSingle(sheet))).append('!')
                 .append(currentToken.text).toString();
         if (currentToken.type == 3)
         {
            currentToken.type = 17;
         } else
         {
            currentToken.type = 18;
         }
      }
      tokenType = currentToken.type;
      return currentToken;
   }

   /**
    * Finds the spreadsheet view of the workbook a range names, opening it from disk if needed. It
    * returns null when no external workbook is involved, when no file is found, or when opening
    * fails. Along the way it may fill in range.directory or trim range.firstSheet, and it sets
    * lastFilePath.
    */
   private SpreadsheetView resolveBook(CellRange range)
   {

      File file = null;
      Document2 document = null;
      boolean ftp = false;
      lastFilePath = "";
      SheetModel2 sheetModel = range.sheet;
      AppContext2 context = sheetModel.getSheet().getAppContext();
      // With no directory or file, the reference needs no other workbook if its sheets exist here.
      // A type 15 reference naming this workbook's file loses its extension: "Book.xls" becomes
      // "Book". Otherwise firstSheet is treated as a file name to look for.
      if (range.directory.length() == 0 && range.fileName.length() == 0)
      {
         if (range.firstSheet.length() != 0
                 && sheetModel.getSheet().getSheetByName(range.firstSheet) != null
                 && (range.lastSheet.length() == 0 || sheetModel.getSheet().getSheetByName(range.lastSheet) != null))
         {
            return null;
         }
         if (range.getType() == 15 && sheetModel.getBinder().getFileName().equals(range.firstSheet))
         {
            range.firstSheet = range.firstSheet.substring(0, range.firstSheet.indexOf('.'));
            return null;
         }
         file = findFile(context, "", range.firstSheet);
         if (file == null)
         {
            return null;
         }
      } else if (range.directory.length() != 0 && range.fileName.length() == 0)
      {

         file = findFile(context, range.directory, range.fileName);
      } else if (range.directory.length() == 0)
      {
         // A file name alone is first matched against open documents, whose folder is then copied
         // into the range. Failing that, the download path is tried, and then a file prompt.
         if (range.fileName.length() != 0)
         {

            document = context.getDocumentManager().findByName(range.fileName, true);
            if (document != null)
            {
               range.directory = document.getFolder();
               return document.getActiveSheet();
            }
         }
         String downPath = context.getOptions().getDownloadPath();
         file = new File(downPath, range.fileName);
         if (!file.exists())
         {
            file = findFile(context, downPath, range.fileName);
         } else
         {
            range.directory = downPath;
         }
      } else
      {
         // With both directory and file, an open document at that path is used first. A path
         // beginning with "ftp:/" is fetched to a local file, whose path is not recorded in
         // lastFilePath.
         document = context.getDocumentManager().findByPath(range.directory.concat(range.fileName));
         if (document != null)
         {
            return document.getActiveSheet();
         }
         if (range.text != null && range.text.contains("["))
         {
            return null;
         }
         String file_path = new StringBuilder(String.valueOf(range.directory)).append(range.fileName).toString();

         if (range.directory.toLowerCase().startsWith("ftp:/"))
         {
            String fn = FileSaveDialog.fetchRemoteFile(context, file_path);
            if (fn != null)
            {
               file_path = fn;
               ftp = true;
            }
         }
         file = new File(file_path);
         if (!file.exists())
         {
            file = findFile(context, range.directory, range.fileName);
         }
      }
      if (file == null)
         return null;
      document = AppState.openDocument(context, file.getPath());
      if (document == null)
      {
         return null;
      }
      if (!ftp)
      {
         lastFilePath = file.getAbsolutePath();
      }
      SpreadsheetView result = document.getActiveSheet();
      if (result != null)
      {
         return result;
      }
      // The workbook opened but has no active sheet, so the user is told and null is returned.
      MessageBox.show("w11003");
      return null;
   }

   /**
    * Only runs when allowRanges is set and the range has no externalIndex, for types 15, 17 and
    * 18. The cache parameter is the caller's output list and shadows the file cache field. A
    * wildcard first sheet fills it with concrete ranges. Otherwise the workbook and sheets are
    * resolved, and the user may be asked to pick a replacement sheet.
    */
   private SpreadsheetView expandSheetRange(CellRange range, ArrayList cache)
           throws FormulaException
   {

      SpreadsheetView sv = null;

      if (allowRanges && range.externalIndex == -1)
      {

         short type = range.getType();
         switch (type)
         {
            case 15:
            case 17:
            case 18:

               String input = range.firstSheet;

               boolean hasPattern = input.indexOf('*') >= 0 || input.indexOf('?') >= 0;
               if (hasPattern)
               {
                  // Wildcards are matched against the sheets of this workbook, or of an already
                  // open workbook at the range's path. A workbook that is not open is an error.
                  SheetModel2 currentSheet = range.sheet;
                  SpreadsheetView currentSheetView;
                  if (range.directory.length() == 0 && range.fileName.length() == 0)
                  {
                     currentSheetView = currentSheet.getSheet();
                  } else
                  {
                     Document2 document = currentSheet.getSheet().getAppContext().getDocumentManager()
                             .findByPath(new StringBuilder(String.valueOf(range.directory)).append(range.fileName)
                                     .toString());
                     SpreadsheetView spreadsheetView = null;
                     if (document != null)
                     {
                        spreadsheetView = document.getActiveSheet();
                     }

                     currentSheetView = spreadsheetView;
                  }

                  if (currentSheetView == null)
                  {
                     throw new FormulaException("w50015");
                  }
                  boolean expand = true;
                  CellRange firstRange = null;

                  // The current sheet never matches. With sheets [current, A1, A2, B, A3], and A1,
                  // A2 and A3 matching the pattern through CellMatcher.find, the runs A1:A2 and
                  // A3:A3 are added. No match at all is an error.
                  Vector v = currentSheetView.getSheets();

                  String last = null;
                  int size = v.size();
                  // collect runs of consecutive sheets whose names match the pattern
                  for (int i = 0; i < size; i++)
                  {
                     SheetModel2 sheet = (SheetModel2) v.get(i);
                     String currentName = sheet.getName();
                     boolean match = sheet != currentSheet;
                     if (match)
                     {
                        int[] matchResult = CellMatcher.find(input, currentName, false, false, true,
                                false, 0);
                        match = matchResult != null && matchResult[1] > 0;
                     }
                     if (expand && match)
                     {
                        firstRange = (CellRange) range.clone();
                        firstRange.firstSheet = currentName;
                        expand = false;
                     }
                     if (match)
                     {
                        if (!expand && i == size - 1)
                        {
                           firstRange.lastSheet = currentName;
                           cache.add(firstRange);
                        }
                        last = currentName;
                     } else if (!expand)
                     {
                        firstRange.lastSheet = last;
                        cache.add(firstRange);
                        expand = true;
                     }
                  }
                  if (cache.size() == 0)
                  {
                     throw new FormulaException("w50015");
                  }
                  hasRange = true;

                  sv = currentSheetView;
               } else
               {
                  SpreadsheetView currentSheetView = resolveBook(range);
                  if (currentSheetView == null)
                     return null;
                  // For type 15, the workbook's active sheet becomes firstSheet.
                  if (type == 15)
                  {
                     SheetModel2 ts = currentSheetView.getActiveSheet();
                     if (ts == null)
                        return null;
                     range.firstSheet = ts.getName();
                     return currentSheetView;
                  }

                  SheetModel2 ts1 = null;
                  String[] oldSheetName = new String[2];
                  String[] newSheetName = new String[2];
                  ts1 = currentSheetView.getSheetByName(range.firstSheet);

                  // A missing sheet opens WorksheetChooserDialog. Cancelling returns null, while a
                  // choice is written into the range and recorded as a rename. A restricted sheet
                  // is rejected.
                  if (ts1 == null)
                  {

                     WorksheetChooserDialog choose = new WorksheetChooserDialog(currentSheetView.getAppContext().getMainFrame(), currentSheetView, range.firstSheet);

                     String name = choose.getSelectedName();
                     choose.dispose();
                     choose = null;
                     if (name == null || name.length() == 0)
                     {
                        return null;
                     }
                     oldSheetName[0] = range.firstSheet;
                     newSheetName[0] = name;
                     range.firstSheet = name;

                     ts1 = currentSheetView.getSheetByName(range.firstSheet);
                  }
                  if (ts1.isRestricted())
                  {

                     throw new FormulaException("w50015");
                  }
                  if (range.lastSheet != null && range.lastSheet.length() > 0 &&
                          !range.lastSheet.equalsIgnoreCase(range.firstSheet))
                  {
                     ts1 = currentSheetView.getSheetByName(range.lastSheet);

                     if (ts1 == null)
                     {

                        WorksheetChooserDialog choose = new WorksheetChooserDialog(currentSheetView.getAppContext().getMainFrame(), currentSheetView, range.lastSheet);


                        String name = choose.getSelectedName();
                        choose.dispose();
                        choose = null;
                        if (name == null || name.length() == 0)
                        {
                           return null;
                        }
                        oldSheetName[1] = range.lastSheet;
                        newSheetName[1] = name;
                        range.lastSheet = name;

                        ts1 = currentSheetView.getSheetByName(range.lastSheet);
                     }
                     if (ts1.isRestricted())
                     {

                        throw new FormulaException("w50015");
                     }
                  }
                  if (this.lastFilePath != null && this.lastFilePath.length() > 0)
                  {
                     range.setFilePath(this.lastFilePath);
                  }
                  // The recorded old and new sheet names are passed to the binder's link manager,
                  // when one exists.
                  if (this.context != null &&
                          this.context.getBinder().getLinkManager() != null)
                  {
                     this.context.getBinder().getLinkManager().renameSheets(currentSheetView, oldSheetName, newSheetName);
                  }

                  sv = currentSheetView;
               }
               break;
         }
      }
      return sv;
   }

   private boolean hasFile(String path)
   {
      return cache.containsKey(path);
   }

   private void putFile(String path, File file)
   {
      cache.put(path, file);
   }

   private void clearFiles()
   {
      if (!cache.isEmpty())
         cache.clear();
   }

   private File getFile(String path)
   {
      return (File) cache.get(path);
   }

   /**
    * Returns the File for dir + name, asking the user only the first time that path comes up in
    * this compile. The result, possibly null, is cached, including cancellations and directories,
    * which are turned into null. In batch mode nothing is shown and null is cached. The context
    * parameter shadows the field, which is read as this.context.
    */
   private File findFile(AppContext2 context, String dir, String name)
   {
      File r = null;
      String path = new StringBuilder(String.valueOf(dir)).append(name).toString();

      if (!hasFile(path))
      {
         r = null;


         int flag = UIConstants.OS;
         SpreadsheetView sheetView = this.context != null ? this.context.getSheet() : null;


         boolean show = true;
         if (sheetView != null && sheetView.isBatchMode())
         {
            show = false;
         }
         // When UIConstants.OS is 1, FileDialogs.chooseFiles is used. Otherwise OpenFileDialog is
         // shown, unless bit 0x2 of EShortcut.dialogState is set.
         if (show && UIConstants.OS == 1)
         {
            File[] fs = FileDialogs.chooseFiles(context, true, false, name, new String[]{"*.eio;*.xls;*.xlsx", "\u5e38\u7528\u6587\u4ef6"});
            if (fs != null && fs.length > 0)
            {
               r = fs[0];
            }
         } else if (show && !hasFile(path) && (EShortcut.dialogState & 0x2) == 0)
         {
            ArrayList tkns = null;
            OpenFileDialog dlg = new OpenFileDialog(context, context.getMainFrame());

            dlg.setTitle(new StringBuilder(String.valueOf(dlg.getTitle())).append(": ").append(name).toString());
            dlg.setPathText(dir);
            dlg.clearFilters();
            dlg.addFilter(new FileFilter(new String[]{"eio", "xls", "xlsx"}, "\u5e38\u7528\u6587\u4ef6"));

            // restore the token list if it was cleared while the dialog was open
            tkns = (ArrayList) tokens.clone();
            dlg.show();
            if (tokens.size() == 0)
            {
               tokens = tkns;
            }
            r = dlg.getSelectedFile();
            dlg.releaseResources();
            dlg.dispose();
            dlg = null;
         }
         if (r != null && r.isDirectory())
            r = null;
         putFile(path, r);
      }

      return getFile(path);
   }

   /**
    * Controls whether expandSheetRange resolves wildcard sheets and external workbooks.
    */
   void setAllowRanges(boolean permitted)
   {
      this.allowRanges = permitted;
   }

   /**
    * Makes advance qualify plain references with the current sheet's name.
    */
   void setPrefixSheet(boolean prefix)
   {
      this.prefixSheet = prefix;
   }

   /**
    * Chooses between the formula cell's own style and the inferred one. A null own style gives the
    * inferred one, and equal raw types or no inference keep the cell's. Type 9 wins on either
    * side. After resolving type 11, the cell's type decides. For example, a cell of type 0 yields
    * the inferred style, while a cell of type 3 keeps its own only against inferred types 1 or 10.
    */
   CellStyle2 pickResult()
   {
      if (primaryResult == null)
      {
         return secondaryResult;
      }
      if (secondaryResult == null || secondaryResult.formatType == primaryResult.formatType)
      {
         return primaryResult;
      }
      if (primaryResult.formatType == 9)
         return primaryResult;
      if (secondaryResult.formatType == 9)
         return secondaryResult;
      int lt = primaryResult.formatType;
      if (lt == 11)
      {
         lt = CellTextUtil.getFormatType(primaryResult.formatPattern);
      }
      int rt = secondaryResult.formatType;
      if (rt == 11)
      {
         rt = CellTextUtil.getFormatType(secondaryResult.formatPattern);
      }
      switch (lt)
      {
         case 0:
            return secondaryResult;
         case 3:
            switch (rt)
            {
               case 1:
               case 10:
                  return primaryResult;
            }
            return secondaryResult;
         case 6:
         case 7:
         case 8:
            switch (rt)
            {
               case 0:
               case 1:
               case 10:
                  return primaryResult;
            }
            return secondaryResult;
         case 1:
         case 2:
         case 4:
         case 5:
         case 9:
         case 10:
            return primaryResult;
      }

      return secondaryResult;
   }

   /**
    * Drops the sheet, evaluator, input queue, output tokens, lookup context and forceRecalc, and
    * always returns true. valueCache, the file cache and the parse flags are kept.
    */
   boolean reset()
   {

      context = null;
      evaluator = null;
      currentToken = null;

      tokens.clear();

      lookupContext = null;

      if (pending != null)
      {

         pending.clear();
         pending = null;
      }
      unaryStack.clear();

      forceRecalc = null;
      return true;
   }

   @Override
   public Object clone()
   {
      // The output, constant and input lists are new lists holding the same elements, and the two
      // styles are cloned. The sheet, evaluator, lookup context and current token are shared. The
      // copy starts with empty caches and an empty unaryStack.
      FormulaParser2 clone = new FormulaParser2();


      if (tokens != null)
      {

         clone.tokens = ((ArrayList) tokens.clone());
      }
      if (constants != null)
      {

         clone.constants = ((ArrayList) constants.clone());
      }
      clone.mode = mode;
      if (pending != null)
      {

         clone.pending = ((LinkedList) pending.clone());
      }
      clone.currentToken = currentToken;
      clone.tokenType = tokenType;
      clone.previousType = previousType;


      clone.context = context;


      clone.row = row;
      clone.column = column;
      clone.calcMode = calcMode;
      clone.evaluator = evaluator;
      clone.sheetIndex = sheetIndex;
      clone.setAllowRanges(allowRanges);
      clone.setPrefixSheet(prefixSheet);

      clone.hasRange = hasRange;
      clone.hasArrayFunc = hasArrayFunc;
      clone.hasFunc469 = hasFunc469;
      clone.needsRecalc = needsRecalc;
      if (primaryResult != null)
      {

         clone.primaryResult = ((CellStyle2) primaryResult.clone());
      }
      if (secondaryResult != null)
      {

         clone.secondaryResult = ((CellStyle2) secondaryResult.clone());
      }
      clone.lastFilePath = lastFilePath;
      clone.forceRecalc = forceRecalc;
      clone.lookupContext = lookupContext;
      return clone;
   }
}
