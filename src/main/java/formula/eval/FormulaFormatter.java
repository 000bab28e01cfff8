/*
 * Turns stored formula token sequences into formula text. The tokens are in postfix order: each
 * operand token pushes its text onto a stack, and each operator or function pops its operands and
 * pushes the combined text. References become CellRange values, are shifted by a row and column
 * offset chosen from the storage type, and are then written in A1 or R1C1 form with book and sheet
 * prefixes, quoting and structured table syntax. renderWithRanges runs the same walk but also
 * records where two chosen tokens land in the text. The stacks, scratch buffer, export flags and
 * column-label cache are static and shared, and the two stack renderers are synchronized on the
 * class.
 */
package formula.eval;

import app.props.CellAddress;
import app.sheet.formula.eval.FormulaRefs;
import app.props.ErrorValue;
import app.layout.CellStyleHelper;
import app.value.CellValue;
import emo.doors.CellRange;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.ArrayToken;
import sheet.formula.text.token.UserFunctionToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NameToken;
import sheet.formula.text.token.NamedFuncToken;
import sheet.formula.text.token.DoubleToken;
import sheet.formula.text.token.ParenToken;
import sheet.formula.text.token.LongToken;
import sheet.formula.text.token.PackedRefToken;
import sheet.formula.text.token.JumpToken;
import sheet.formula.text.token.StringToken;
import app.names.DefinedName;
import app.sheet.fill.PrintNames;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.ItemFlags;
import sheet.cell.Expression;
import app.sheet.range.CellLookup;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.numfmt.ArgSeparator;
import app.numfmt.DoubleUtil;
import game.commonkit.CellReferenceParser;
import game.commonkit.SheetUtils;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

public final class FormulaFormatter {

    /**
     * Holder reused by toTextShared for caller-supplied token arrays. It is created lazily and
     * dropped by clearCache. Its size value picks the render mode: 6 for named formulas, 0 after a
     * named render.
     */
    private static CellValue sharedTokens;
    /**
     * Text stack for renderFormula. Operand tokens push strings, and operators or functions pop
     * their operands and push the joined string. It is cleared at the start of each token walk.
     */
    private static Stack operandStack = new Stack();
    /**
     * Scratch builder shared by renderFormula, renderWithRanges and their helpers. Each user
     * clears it before writing, so no text carries over between tokens or calls.
     */
    private static StringBuilder buffer = new StringBuilder();
    /**
     * Stack for renderWithRanges. Each entry is a plain String, a TextHolder marking a tracked
     * token's text, or an ArrayList of Strings and TextHolders for text that contains a marked
     * part.
     */
    private static Stack valueStack = new Stack();
    /**
     * Segments collected for the current token in renderWithRanges. The list is cleared at every
     * token and again after an operator's segments have been pushed.
     */
    private static ArrayList segments = new ArrayList();
    /**
     * When true, output uses export spellings: "_xlfn." before listed functions, "_xlnm." handling
     * for names, English table specifiers and "[]" after table names. The open-external-book
     * shortcut is also disabled. Only toTextForExport sets it, and it resets the flag after
     * rendering.
     */
    private static boolean exportMode = false;
    /**
     * Read together with exportMode in the useR1C1 decision of renderReferenceFull: during export,
     * R1C1 output is chosen only when this is true.
     */
    private static boolean exportNames = false;
    /**
     * Column labels keyed by boxed column index. columnLabel fills it and empties it once it holds
     * more than 16383 entries; clearCache also empties it.
     */
    private static HashMap numberCache = new HashMap();

    private FormulaFormatter() {
    }

    /**
     * Renders the formula held in storage for cell row/col of context, with no evaluator and the
     * display (non-export) spellings.
     */
    public static String toText(SheetStorage storage, SheetModel2 context, int row, int col) {
        return renderFormula(storage, context, row, col, null);
    }

    /**
     * The flags are read throughout renderFormula and its reference helpers, so they are set
     * before the render and both set back to false afterwards. Only this call's text uses export
     * spellings.
     */
    public static String toTextForExport(SheetStorage storage, SheetModel2 context, int row, int col, boolean export, boolean withNames) {
        exportMode = export;
        exportNames = withNames;
        String s = renderFormula(storage, context, row, col, null);
        exportMode = false;
        exportNames = false;
        return s;
    }

    /**
     * Renders a bare token array through the shared holder as an ordinary formula whose references
     * are not shifted.
     */
    public static String toTextFromTokens(FormulaToken[] tokens, SheetModel2 context, int row, int col) {
        return toTextShared(tokens, context, row, col, false);
    }

    /**
     * Synchronized because sharedTokens is a single holder reused by every caller. For a named
     * formula, size 6 makes renderFormula shift every reference by the full row/col position. The
     * size is put back to 0 afterwards so a later plain call falls into the unshifted branch.
     */
    public static synchronized String toTextShared(FormulaToken[] tokens, SheetModel2 context, int row, int col, boolean namedFormula) {
        if (sharedTokens == null) {
            sharedTokens = new CellValue();
        }
        sharedTokens.setItems(tokens);
        if (namedFormula) {
            sharedTokens.setSize(6);
        }
        String s = renderFormula(sharedTokens, context, row, col, null);
        if (namedFormula) {
            sharedTokens.setSize(0);
        }
        return s;
    }

    /**
     * Drops the shared holder, which the next toTextShared recreates, and empties the column-label
     * cache.
     */
    public static void clearCache() {
        sharedTokens = null;
        numberCache.clear();
    }

    /**
     * Renders at position 0,0 of the evaluator's sheet and passes the evaluator through. The
     * packed-reference branch uses it to look up source names, filter columns and item names.
     */
    public static String toTextInContext(SheetStorage storage, FormulaEvaluator evaluator) {
        return renderFormula(storage, evaluator.getSheetModel(), 0, 0, evaluator);
    }

    /**
     * The storage size selects the case. The TABLE form is returned at once; otherwise tokens come
     * from a shared area, from an anchor, or from the storage itself, each with its own row/column
     * shift. The loop builds text on operandStack. The whole call returns null as soon as any
     * token leaves the scratch buffer empty. It returns "" for null storage or a missing shared
     * area.
     */
    private static synchronized String renderFormula(SheetStorage storage, SheetModel2 context, int formulaRow, int formulaCol, FormulaEvaluator evaluator) {
        if (storage == null) return "";

        FormulaToken[] tokens = null;
        int rowShift = 0;
        int colShift = 0;
        int type = storage.getSize();

        switch (type) {
            // The TABLE form never reaches the token loop. It writes "{=TABLE(", then each token
            // as error text or an area reference, with one argument separator after the first
            // token only. Two tokens x and y give "{=TABLE(x,y)}" when the separator is ','.
            case 3: { // TABLE formula
                tokens = storage.getItems();
                buffer.setLength(0);
                buffer.append("{=");
                buffer.append("TABLE");
                buffer.append('(');
                for (int t = 0, tLen = tokens.length; t < tLen; t++) {
                    FormulaToken tok = tokens[t];
                    short idType = tok.getId();
                    if (CellStyleHelper.isErrorType(idType)) {
                        buffer.append(ErrorValue.codeToText(idType));
                    } else if (idType == 3) {
                        AreaToken area = (AreaToken) tok;
                        // The area is rendered with anchor -1,-1 and no offset. In R1C1 style both
                        // relative flags are cleared for that call, then both are set to true
                        // afterwards, whatever they held before.
                        boolean isTab1 = context.getSpreadsheetView().isR1C1Style();
                        if (isTab1) {
                            area.rowRelative = false;
                            area.columnRelative = false;
                        }
                        buffer.append(renderToken(tok, context, -1, -1, 0, 0, false));
                        if (isTab1) {
                            area.rowRelative = true;
                            area.columnRelative = true;
                        }
                    }
                    if (t == 0) {
                        buffer.append(ArgSeparator.forArguments());
                    }
                }
                buffer.append(')');
                buffer.append('}');
                return buffer.toString();
            }
            // storage.getCount() is the index of the shared area. The shift is the formula cell
            // minus the area's top-left cell: an area at row 2, column 1 and a cell at row 5,
            // column 3 give rowShift 3 and colShift 2, so relative references move 3 rows down and
            // 2 columns right.
            case 1: { // tokens come from the area's shared value
                CellArea sharedArea = context.getArea(storage.getCount());
                if (sharedArea == null) {
                    return "";
                }
                CellValue sharedValue = (CellValue) sharedArea.getFormat();
                tokens = sharedValue.getItems();
                rowShift = formulaRow - sharedArea.getRow();
                colShift = formulaCol - sharedArea.getColumn();
                break;
            }
            // Shift comes from the anchor returned by CellLookup.getAnchor(), with the row at
            // index 0 and the column at index 1. With no anchor the tokens render unshifted.
            case 4: {
                tokens = storage.getItems();
                int[] rc = CellLookup.getAnchor();
                if (rc != null) {
                    rowShift = formulaRow - rc[0];
                    colShift = formulaCol - rc[1];
                }
                break;
            }
            // The full cell position is the shift, so the tokens are taken as relative to row 0,
            // column 0. This is the size toTextShared sets for named formulas.
            case 6: {
                tokens = storage.getItems();
                rowShift = formulaRow;
                colShift = formulaCol;
                break;
            }
            // Any other size, including the braced type 2, renders references exactly as stored.
            default: {
                tokens = storage.getItems();
                rowShift = 0;
                colShift = 0;
                break;
            }
        }

        int tokenIndex = 0;
        SpreadsheetView view = context.getSpreadsheetView();
        // The stack is cleared once per render, while the buffer is cleared once per token, so the
        // buffer only ever holds the current token's text.
        operandStack.clear();

        for (int tokLen = tokens.length; tokenIndex < tokLen; tokenIndex++) {
            buffer.delete(0, buffer.length());
            FormulaToken tok = tokens[tokenIndex];

            // JumpToken entries write nothing and push nothing, so they do not disturb the operand
            // count of the tokens that follow.
            if (tok instanceof JumpToken) continue;

            short idType = tok.getId();

            // Error constants
            if (CellStyleHelper.isErrorType(idType)) {
                buffer.append(ErrorValue.codeToText(idType));
            }
            else if (idType == 811) {
                // Id 811 pops one operand and wraps it in parentheses. A null or empty operand
                // writes nothing, which leaves the buffer empty and makes the whole render return
                // null.
                Object top = operandStack.pop();
                if (top != null && ((String) top).length() > 0) {
                    buffer.append('(');
                    buffer.append((String) top);
                    buffer.append(')');
                }
            }
            else if (idType == 110) {
                // 33 is the char code of '!'. Text up to and including the first '!' is dropped
                // before the name is written, so "Book!MYFN" with two arguments becomes
                // "MYFN(a,b)".
                UserFunctionToken ext = (UserFunctionToken) tok;
                int colonIdx = ext.functionName.indexOf(33);
                if (colonIdx != -1) {
                    appendArgs(ext.functionName.substring(colonIdx + 1), ext.argCount, buffer, operandStack);
                } else {
                    appendArgs(ext.functionName, ext.argCount, buffer, operandStack);
                }
            }
            else if (FunctionRegistry.isFunction(idType)) {
                // XLFN prefix in export mode
                if (exportMode && needsXlfnPrefix(idType)) {
                    buffer.append("_xlfn.");
                }
                // Built-in functions take their name from SheetUtils.getCodeName and their
                // argument count from the low 8 bits of the ParenToken, giving 0 to 255.
                appendArgs(SheetUtils.getCodeName(idType), ((ParenToken) tok).argCount & 0xFF, buffer, operandStack);
            }
            // Binary operators
            else if ((idType >= 200 && idType <= 204) ||
                    (idType >= 205 && idType <= 210) ||
                    idType == 212 || idType == 211 || idType == 214 || idType == 255) {
                // Both renderers share this mapping from id to operator text. Id 255 writes the
                // current argument separator and id 211 a single space. appendInfix then joins the
                // top two operands as left, operator, right with no added spaces or parentheses.
                String opStr;
                switch (idType) {
                    case 200:
                        opStr = "+";
                        break;
                    case 201:
                        opStr = "-";
                        break;
                    case 202:
                        opStr = "*";
                        break;
                    case 203:
                        opStr = "/";
                        break;
                    case 204:
                        opStr = "^";
                        break;
                    case 205:
                        opStr = "<";
                        break;
                    case 206:
                        opStr = "<=";
                        break;
                    case 207:
                        opStr = "=";
                        break;
                    case 208:
                        opStr = ">=";
                        break;
                    case 209:
                        opStr = ">";
                        break;
                    case 210:
                        opStr = "<>";
                        break;
                    case 211:
                        opStr = " ";
                        break;
                    case 212:
                        opStr = "&";
                        break;
                    case 214:
                        opStr = ":";
                        break;
                    case 255:
                        opStr = String.valueOf(ArgSeparator.forArguments());
                        break;
                    default:
                        continue;
                }
                appendInfix(buffer, operandStack, opStr);
            } else {
                // Remaining ids are operands or one-operand forms. Each writes its text into the
                // buffer, which the loop then pushes.
                switch (idType) {
                    case 0:
                        // Integer and double constants both go through formatNumberMax, so they
                        // switch to exponent form at the 21-digit limit of formatNumberDigits.
                        buffer.append(formatNumberMax(((LongToken) tok).value));
                        break;
                    case 1:
                        buffer.append(formatNumberMax(((DoubleToken) tok).value));
                        break;
                    case 2: {
                        // The high 32 bits give the source index and the low 32 bits the column; a
                        // column of -1 means only the name is written. The text starts as "#NAME?"
                        // and is replaced only when a source is found.
                        long ref3d = ((PackedRefToken) tok).packed;
                        int sheetIdx = (int) (ref3d >> 32);
                        String sheetNameStr = "#NAME?";
                        boolean isBusy = evaluator.isBusy();
                        FilterColumn filterCol = evaluator.getDefinition().setType(sheetIdx);
                        Expression pivotTable = evaluator.getTable().getSourceList().getSource(sheetIdx);
                        boolean isPossible = pivotTable != null && pivotTable.usesSourceName();
                        // The source's own name is used when it reports usesSourceName, the
                        // evaluator is busy, or the manager at entry 14 is loading. Otherwise the
                        // filter column's display name is used. Either name then goes through
                        // evaluator.quoteName.
                        boolean isLoading = ((PivotStyleManager) context.getSpreadsheetView().findEntry(14)).isLoading();
                        if (pivotTable != null) {
                            if (isPossible || isBusy || isLoading) {
                                sheetNameStr = pivotTable.getName();
                            } else {
                                sheetNameStr = filterCol.getDisplayName();
                            }
                        }
                        sheetNameStr = evaluator.quoteName(sheetNameStr);
                        int colIdx = (int) ref3d;
                        if (colIdx == -1) {
                            buffer.append(sheetNameStr);
                        } else {
                            // With a column but no source nothing is appended, so the empty buffer
                            // ends the render with null.
                            if (pivotTable != null) {
                                buffer.append(sheetNameStr);
                                buffer.append('[');
                                // Maps the stored column to the position of the matching item.
                                // With item indexes 4, 7 and 9 and a column of 7, position 1 is
                                // used for the item name; if nothing matches, the stored value is
                                // passed on unchanged.
                                Vector items = filterCol.getItems();
                                for (int j = 0; j < items.size(); j++) {
                                    if (items.get(j) != null && ((ItemFlags) items.get(j)).getIndex() == colIdx) {
                                        colIdx = j;
                                        break;
                                    }
                                }
                                String displayName = evaluator.quoteName((String) evaluator.getPivotSettings().getItemName(sheetIdx, colIdx, true));
                                buffer.append(displayName);
                                buffer.append(']');
                            }
                        }
                        break;
                    }
                    // Area, cell and sheet-qualified reference ids go through renderToken with the
                    // shift chosen for this storage type.
                    case 3:
                    case 4:
                    case 17:
                    case 18:
                    case 21:
                    case 22: {
                        // The normalize flag passed to shiftRefCore is true only for types 4 and 6.
                        boolean asArray = (type == 4 || type == 6);
                        buffer.append(renderToken(tok, context, formulaRow, formulaCol, rowShift, colShift, asArray));
                        break;
                    }
                    case 5:
                        buffer.append("FALSE");
                        break;
                    case 6:
                        buffer.append("TRUE");
                        break;
                    // Id 15 is converted against context and rendered without any shift.
                    case 15:
                        buffer.append(renderReference(CellReferenceParser.cloneWithContext(tok, context), context, formulaRow, formulaCol));
                        break;
                    case 16: // array constant
                        // appendArrayConstant writes straight into the scratch buffer, which the
                        // loop then pushes like any other operand.
                        appendArrayConstant(buffer, (ArrayToken) tok);
                        break;
                    // Ids 19 and 20 always render as "#REF!", whatever the token holds.
                    case 19:
                    case 20:
                        buffer.append("#REF!");
                        break;
                    // For storage type 6 the offsets passed are 0, so the structured reference is
                    // not moved. Other types pass rowShift and colShift, which renderStructuredRef
                    // applies only to single-row or single-column bounds.
                    case 23:
                        if (type == 6) {
                            buffer.append(renderStructuredRef((NamedFuncToken) tok, view, context, formulaRow, formulaCol, 0, 0));
                        } else {
                            buffer.append(renderStructuredRef((NamedFuncToken) tok, view, context, formulaRow, formulaCol, rowShift, colShift));
                        }
                        break;
                    // Same rule as id 23, but the token is rendered through renderToken instead of
                    // the structured-reference path.
                    case 24:
                        if (type == 6) {
                            buffer.append(renderToken(tok, context, formulaRow, formulaCol, 0, 0, false));
                        } else {
                            buffer.append(renderToken(tok, context, formulaRow, formulaCol, rowShift, colShift, false));
                        }
                        break;
                    case 107: // defined name
                    {
                        // The name index uses the low 16 bits. In R1C1 style, export adds "_xlnm."
                        // when the name parses strictly as an id-3 reference, while display
                        // removes any "_xlnm.". During export, a name that matches a table at
                        // manager entry 10 gets "[]" appended.
                        String nameStr = view.getNameAt(((NameToken) tok).nameIndex & 0xFFFF);
                        if (view.isR1C1Style() && nameStr != null && nameStr.length() != 0) {
                            if (exportMode) {
                                CellRange parsedRef = CellReferenceParser.parseReferenceStrict(nameStr, context, false);
                                if (parsedRef != null && parsedRef.getType() == 3) {
                                    nameStr = "_xlnm.".concat(nameStr);
                                }
                            } else if (!exportMode && nameStr.indexOf("_xlnm.") != -1) {
                                nameStr = nameStr.replaceAll("_xlnm.", "");
                            }
                        }
                        if (exportMode) {
                            TableStyleManager tableStyle = (TableStyleManager) view.findEntry(10);
                            if (tableStyle != null && tableStyle.findCellByName(nameStr) != null) {
                                nameStr = nameStr.concat("[]");
                            }
                        }
                        buffer.append(nameStr);
                        break;
                    }
                    case 109: // string literal
                        // quoteDouble wraps the text in double quotes and doubles each embedded
                        // one, so a"b becomes "a""b".
                        buffer.append(quoteDouble((String) ((StringToken) tok).value));
                        break;
                    // Id 118 pushes an empty operand and uses continue, skipping the empty-buffer
                    // check that would return null. appendArgs counts it as an argument, so A1,
                    // empty, B1 under SUM gives SUM(A1,,B1).
                    case 118:
                        operandStack.push("");
                        continue;
                    case 213: // postfix '%'
                        buffer.append((String) operandStack.pop());
                        buffer.append('%');
                        break;
                    // Id 215 behaves like id 811. An empty operand writes nothing and the render
                    // then returns null.
                    case 215: {
                        String parenContent = (String) operandStack.pop();
                        if (parenContent != null && parenContent.length() > 0) {
                            buffer.append('(');
                            buffer.append(parenContent);
                            buffer.append(')');
                        }
                        break;
                    }
                    // Unary plus or minus is written directly in front of the popped operand, with
                    // no parentheses added.
                    case 216:
                    case 217:
                        buffer.append(idType == 216 ? '+' : '-');
                        buffer.append((String) operandStack.pop());
                        break;
                    // Writes exactly one carriage return (219) or space (220). The pushed
                    // whitespace-only operand is not counted by appendArgs and ends up just after
                    // the separator before the next argument.
                    case 219:
                    case 220: {
                        int repeat = 1;
                        for (int r = 0; r < repeat; r++) {
                            buffer.append(idType == 220 ? ' ' : '\r');
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            // Every token except id 118 must leave text in the buffer. An empty buffer aborts the
            // whole render with null instead of pushing an empty operand.
            if (buffer.length() == 0) return null;
            operandStack.push(buffer.toString());
        }

        // Leftover operands are joined in push order, because remove(0) takes the bottom entry and
        // the loop count is fixed before any removal. A stack holding only "A1+1" gives "=A1+1".
        buffer.delete(0, buffer.length());
        buffer.append('=');
        for (int i = operandStack.size() - 1; i >= 0; i--) {
            String s = (String) operandStack.remove(0);
            buffer.append(s);
        }

        String result = buffer.toString();
        // Storage type 2 is wrapped in braces, so "=A1:B2*2" becomes "{=A1:B2*2}".
        if (type == 2) {
            result = new StringBuilder("{").append(result).append("}").toString();
        }
        return result;
    }

    /**
     * Renders the tokens and returns {text, int[4] bounds, null}; the bounds hold the text
     * positions of the tokens at refStart and refEnd.
     */
    public static synchronized Object[] renderWithRanges(SheetModel2 context, int row, int col, FormulaToken[] tokens, int refStart, int refEnd, int rowShift, int colShift, HashMap fixedRefs) {
        // Null or empty token arrays give null. The walk mirrors renderFormula, but operands stay
        // split into segments so the marked tokens can be located in the final text.
        if (tokens == null || tokens.length == 0) return null;
        SpreadsheetView view = context.getSpreadsheetView();
        valueStack.clear();

        int tokenIndex = 0;
        String tokText = null;

        for (int tokLen = tokens.length; tokenIndex < tokLen; tokenIndex++) {
            segments.clear();
            // Per-token state is reset. tokText holds the text of plain operand tokens, while
            // operators and functions write into segments instead.
            buffer.setLength(0);
            tokText = null;

            FormulaToken tok = tokens[tokenIndex];

            if (tok instanceof JumpToken) continue;

            short idType = tok.getId();

            // Error constants
            if (CellStyleHelper.isErrorType(idType)) {
                tokText = ErrorValue.codeToText(idType);
            }
            // Parentheses: wrap single operand
            else if (idType == 811 || idType == 215) {
                // Plain String content is wrapped as one string. A marked or segmented operand
                // becomes "(", its own segments, then ")", so the marked part keeps its own
                // segment.
                Object parenContent = valueStack.pop();
                if (parenContent != null) {
                    if (parenContent instanceof String) {
                        segments.add(new StringBuilder("(").append(parenContent).append(")").toString());
                    } else {
                        segments.add("(");
                        addOperand(segments, parenContent);
                        segments.add(")");
                    }
                }
            }
            else if (idType == 110) {
                // Unlike renderFormula, the full function name is written here, including any part
                // before a '!'.
                UserFunctionToken ext = (UserFunctionToken) tok;
                appendFunctionCall(ext.functionName, ext.argCount, buffer, segments, valueStack);
            }
            else if (FunctionRegistry.isFunction(idType)) {
                // Built-in names and argument counts are read the same way as in renderFormula,
                // but the "_xlfn." export prefix is never added here.
                appendFunctionCall(SheetUtils.getCodeName(idType), ((ParenToken) tok).argCount & 0xFF, buffer, segments, valueStack);
            }
            // Binary operators
            else if ((idType >= 200 && idType <= 204) ||
                    (idType >= 205 && idType <= 210) ||
                    idType == 212 || idType == 211 || idType == 214 || idType == 255) {
                // Same operator table as renderFormula. appendInfixOp keeps a marked operand as a
                // separate segment on either side of the operator.
                String opStr;
                switch (idType) {
                    case 200:
                        opStr = "+";
                        break;
                    case 201:
                        opStr = "-";
                        break;
                    case 202:
                        opStr = "*";
                        break;
                    case 203:
                        opStr = "/";
                        break;
                    case 204:
                        opStr = "^";
                        break;
                    case 205:
                        opStr = "<";
                        break;
                    case 206:
                        opStr = "<=";
                        break;
                    case 207:
                        opStr = "=";
                        break;
                    case 208:
                        opStr = ">=";
                        break;
                    case 209:
                        opStr = ">";
                        break;
                    case 210:
                        opStr = "<>";
                        break;
                    case 211:
                        opStr = " ";
                        break;
                    case 212:
                        opStr = "&";
                        break;
                    case 214:
                        opStr = ":";
                        break;
                    case 255:
                        opStr = String.valueOf(ArgSeparator.forArguments());
                        break;
                    default:
                        continue;
                }
                appendInfixOp(buffer, segments, valueStack, opStr);
            } else {
                switch (idType) {
                    case 0:
                        tokText = formatNumberMax(((LongToken) tok).value);
                        break;
                    case 1:
                        tokText = formatNumberMax(((DoubleToken) tok).value);
                        break;
                    case 3:
                    case 4:
                    case 17:
                    case 18: {
                        // fixedRefs maps a boxed token index to a token. Only when it maps this
                        // index to this same token object is the reference rendered without shift;
                        // every other reference gets rowShift/colShift.
                        if (fixedRefs.get(tokenIndex) == tok) {
                            tokText = renderToken(tok, context, row, col, 0, 0, false);
                            break;
                        }
                        tokText = renderToken(tok, context, row, col, rowShift, colShift, false);
                        break;
                    }
                    case 5:
                        tokText = "FALSE";
                        break;
                    case 6:
                        tokText = "TRUE";
                        break;
                    case 15:
                        tokText = renderReference(CellReferenceParser.cloneWithContext(tok, context), context, row, col);
                        break;
                    case 16: // array constant
                        appendArrayConstant(buffer, (ArrayToken) tok);
                        tokText = buffer.toString();
                        break;
                    // Structured references are always rendered unshifted here, whatever rowShift
                    // and colShift hold.
                    case 23:
                        tokText = renderStructuredRef((NamedFuncToken) tok, view, context, row, col, 0, 0);
                        break;
                    // The name is written as stored, with none of the "_xlnm." or "[]" handling
                    // that renderFormula applies.
                    case 107: // defined name
                        tokText = view.getNameAt(((NameToken) tok).nameIndex & 0xFFFF);
                        break;
                    case 109: // string literal
                        tokText = quoteDouble((String) ((StringToken) tok).value);
                        break;
                    // An empty operand, pushed like any other text, so an omitted argument still
                    // takes its place in the argument list.
                    case 118:
                        tokText = "";
                        break;
                    // Id 121 writes the error text that ErrorValue.codeToText returns for code 7.
                    case 121:
                        tokText = ErrorValue.codeToText(7);
                        break;
                    case 213: // postfix '%'
                    {
                        // A marked operand's segments come first and the trailing "%" becomes a
                        // segment of its own, so the percent sign is never counted inside the
                        // marked span.
                        Object pctOperand = valueStack.pop();
                        if (pctOperand instanceof String) {
                            buffer.append(pctOperand);
                        } else {
                            addOperand(segments, pctOperand);
                        }
                        buffer.append('%');
                        segments.add(buffer.toString());
                        break;
                    }
                    // The sign is flushed as its own segment before a segmented operand. For a
                    // String operand the sign and operand become one segment.
                    case 216:
                    case 217: {
                        buffer.append(idType == 216 ? '+' : '-');
                        Object rhs = valueStack.pop();
                        if (rhs instanceof String) {
                            buffer.append(rhs);
                            segments.add(buffer.toString());
                            break;
                        }
                        segments.add(buffer.toString());
                        addOperand(segments, rhs);
                        break;
                    }
                    case 219:
                    case 220:
                        tokText = idType == 220 ? " " : "\r";
                        break;
                    default:
                        break;
                }
            }

            // Operation tokens push the segments they built from popped values. If the operator
            // sits at refEnd, every segment is marked kind 2, turning Strings into TextHolders and
            // adding bit 2 to existing ones, so the end span covers the whole operator text.
            if (tok.operation) {
                // Operator or function: push the segments it collected
                int segCount = segments.size();
                if (tokenIndex == refEnd) {
                    for (int s = 0; s < segCount; s++) {
                        Object seg = segments.get(s);
                        if (seg instanceof String) {
                            TextHolder th = new TextHolder();
                            th.text = (String) seg;
                            th.kind = 2;
                            segments.set(s, th);
                        } else if (seg instanceof TextHolder) {
                            ((TextHolder) seg).kind |= 2;
                        }
                    }
                }
                // A single segment is pushed as itself. Otherwise a clone is pushed, because
                // segments is cleared and reused for the next token.
                Object pushValue = segCount == 1 ? segments.get(0) : segments.clone();
                valueStack.push(pushValue);
                segments.clear();
            } else {
                // Plain operands at refStart become a TextHolder of kind 1 and those at refEnd
                // kind 2; all others stay Strings. When refStart equals refEnd only kind 1 is set.
                Object pushValue = null;
                if (tokenIndex == refStart) {
                    TextHolder th = new TextHolder();
                    th.text = tokText;
                    th.kind = 1;
                    pushValue = th;
                } else if (tokenIndex == refEnd) {
                    TextHolder th = new TextHolder();
                    th.text = tokText;
                    th.kind = 2;
                    pushValue = th;
                } else {
                    pushValue = tokText;
                }
                valueStack.push(pushValue);
            }
        }

        buffer.setLength(0);
        // Exactly one value should remain, the whole expression. The assert checks this only when
        // assertions are enabled.
        assert valueStack.size() == 1;

        Object rootResult = valueStack.pop();
        // Index 0 and 1 hold the start and end offset of the refStart text, and index 2 and 3
        // those of the refEnd text. Entries stay 0 when no match is seen.
        int[] startEnd = new int[4];

        // A lone marked operand is the whole text, so its starts are 0 and its end is the text
        // length.
        if (rootResult instanceof TextHolder) {
            TextHolder th = (TextHolder) rootResult;
            int len = th.text.length();
            if ((th.kind & 1) != 0) {
                startEnd[1] = len;
            }
            if ((th.kind & 2) != 0) {
                startEnd[3] = len;
            }
            return new Object[]{th.text, startEnd, null};
        } else if (rootResult instanceof ArrayList) {
            // Offsets come from the buffer length before each item. For SUM(A1,5) at refEnd with
            // A1 at refStart, the segments "SUM(", A1 and ",5)" give bounds 4,6 for A1 and 0,9 for
            // the end span.
            ArrayList resultList = (ArrayList) rootResult;
            for (int i = 0, cnt = resultList.size(); i < cnt; i++) {
                Object item = resultList.get(i);
                if (item instanceof TextHolder) {
                    TextHolder th = (TextHolder) item;
                    int start = buffer.length();
                    int end = start + th.text.length();
                    if ((th.kind & 1) != 0) {
                        startEnd[0] = start;
                        startEnd[1] = end;
                    }
                    if ((th.kind & 2) != 0) {
                        // The first kind-2 holder sets both start and end, and later ones only
                        // move the end. An end-marked operator split into several segments
                        // therefore gets one span from its first to its last segment.
                        if (startEnd[3] == 0) {
                            startEnd[2] = start;
                            startEnd[3] = end;
                        } else {
                            startEnd[3] = end;
                        }
                    }
                }
                buffer.append(item);
            }
            String result = buffer.toString();
            buffer.setLength(0);
            return new Object[]{result, startEnd, null};
        }
        // A root that is a plain String, meaning no marked text reached the top, gives null.
        return null;
    }

    /**
     * A TextHolder becomes one segment and an ArrayList is flattened into segments. Strings are
     * not added here; callers append them to the buffer themselves.
     */
    private static void addOperand(ArrayList segments, Object oper) {
        if (oper instanceof TextHolder) {
            segments.add(oper);
        } else if (oper instanceof ArrayList) {
            segments.addAll((ArrayList) oper);
        }
    }

    /**
     * Arguments are popped from the end into an array to restore their order. String arguments are
     * added to buf, and a marked argument first flushes buf as a segment. SUM over a marked A1 and
     * 5 gives the segments "SUM(", A1 and ",5)".
     */
    private static void appendFunctionCall(String funcName, int argCount, StringBuilder buf, ArrayList segments, Stack stack) {
        buf.append(funcName);
        buf.append('(');

        Object[] args = new Object[argCount];
        for (int i = argCount - 1; i >= 0; i--) {
            args[i] = stack.pop();
        }
        for (int i = 0; i < argCount; i++) {
            Object arg = args[i];
            if (arg instanceof String) {
                buf.append(arg);
            } else {
                if (buf.length() > 0) {
                    segments.add(buf.toString());
                    buf.setLength(0);
                }
                addOperand(segments, arg);
            }
            if (i < argCount - 1) buf.append(ArgSeparator.forArguments());
        }
        buf.append(')');
        segments.add(buf.toString());
        buf.setLength(0);
    }

    /**
     * The right operand is popped first because it was pushed last. A segmented left operand is
     * added before the buffer, and a segmented right operand after the operator segment, so the
     * output order stays left, operator, right.
     */
    private static void appendInfixOp(StringBuilder buf, ArrayList segments, Stack stack, String op) {
        Object right = stack.pop();
        Object left = stack.pop();
        if (left instanceof String) {
            buf.append(left);
        } else {
            addOperand(segments, left);
        }
        buf.append(op);
        if (right instanceof String) {
            buf.append(right);
            segments.add(buf.toString());
        } else {
            segments.add(buf.toString());
            addOperand(segments, right);
        }
    }

    /**
     * Arguments are popped in reverse and each is inserted at mark with a separator after it. For
     * A1 then B1: "SUM(B1," then "SUM(A1,B1,", and the last character is cut to give "SUM(A1,B1)".
     * Cutting only one character assumes the separator is a single character.
     */
    private static void appendArgs(String name, int argCount, StringBuilder buf, Stack stack) {
        buf.append(name);
        buf.append('(');
        int mark = buf.length();
        for (int i = 0; i < argCount; i++) {
            // With too few operands, the missing ones are skipped and the call is written with
            // fewer arguments.
            if (stack.isEmpty()) continue;
            String arg = (String) stack.pop();
            // whitespace-only operands do not count as arguments
            if (arg.length() > 0 && arg.trim().length() == 0) {
                // The decrement keeps whitespace from using up one of argCount. It is inserted
                // without a separator, so it sits in front of the text already inserted at mark.
                i--;
            } else {
                buf.insert(mark, ArgSeparator.forArguments());
            }
            buf.insert(mark, arg);
        }
        // A change at mark means an argument or separator was written, so the trailing separator
        // is removed. One empty argument gives "F(," then "F(" and finally "F()".
        if (mark != buf.length()) {
            buf.deleteCharAt(buf.length() - 1);
        }
        buf.append(')');
    }

    /**
     * With fewer than two operands the buffer stays empty, and renderFormula then returns null for
     * the whole formula.
     */
    private static void appendInfix(StringBuilder buf, Stack stack, String op) {
        if (stack.isEmpty()) return;
        String right = (String) stack.pop();
        if (stack.isEmpty()) return;
        String left = (String) stack.pop();
        buf.append(left).append(op).append(right);
    }

    /**
     * Renders only row 0 of the token, each cell as a reference through renderToken with no shift.
     * Cells are separated by the column separator; the column count is read as an unsigned 16-bit
     * value and must be at least 1.
     */
    private static void appendArrayRows(StringBuilder buf, SheetModel2 context, int row, int col, ArrayToken token) {
        int nCols = token.cols & 0xFFFF;
        for (int c = 0; c < nCols - 1; c++) {
            buf.append(renderToken((FormulaToken) token.getCell(0, c), context, row, col, 0, 0, false));
            buf.append(ArgSeparator.getColumnSeparator());
        }
        buf.append(renderToken((FormulaToken) token.getCell(0, nCols - 1), context, row, col, 0, 0, false));
    }

    /**
     * Each cell is followed by the column separator. The last one in a row is replaced by the row
     * separator, and the final row separator by "}". Cells 1,2 and 3,4 with ',' and ';' give
     * "{1,2;3,4}". Cells of other types write nothing but still get a separator.
     */
    private static void appendArrayConstant(StringBuilder buf, ArrayToken token) {
        int nRows = token.rows;
        int nCols = token.cols & 0xFFFF;
        buf.append('{');
        for (int r = 0; r < nRows; r++) {
            int lineStart = buf.length();
            for (int c = 0; c < nCols; c++) {
                Object cell = token.getCell(r, c);
                if (cell instanceof Number) {
                    buf.append(formatNumberMax(((Number) cell).doubleValue()));
                } else if (cell == Boolean.TRUE) {
                    buf.append("TRUE");
                } else if (cell == Boolean.FALSE) {
                    buf.append("FALSE");
                } else if (cell instanceof String) {
                    buf.append(quoteDouble((String) cell));
                } else if (cell instanceof ErrorValue) {
                    buf.append(((ErrorValue) cell).toString());
                }
                buf.append(ArgSeparator.getColumnSeparator());
            }
            if (lineStart != buf.length()) {
                buf.deleteCharAt(buf.length() - 1);
                buf.append(ArgSeparator.getRowSeparator());
            }
        }
        buf.deleteCharAt(buf.length() - 1);
        buf.append('}');
    }

    /**
     * Parses the address from the layout and renders it against the active sheet of the current
     * document, with row/col as the relative anchor.
     */
    public static String toTextFromDocument(AppContext2 appContext, CellAddress address, int row, int col) {
        return renderReference(CellReferenceParser.parseFromLayout(appContext, address),
                appContext.getDocumentManager().getCurrent().getActiveSheet().getActiveSheet(), row, col);
    }

    /**
     * The token is converted against context and moved by the offsets through
     * FormulaRefs.shiftRefCore. isArrayElement becomes that call's flag, and the reference is then
     * written by renderReference.
     */
    private static String renderToken(FormulaToken token, SheetModel2 context, int formulaRow, int formulaCol, int rowOff, int colOff, boolean isArrayElement) {
        CellRange ref = CellReferenceParser.cloneWithContext(token, context);
        FormulaRefs.shiftRefCore(ref, rowOff, colOff, isArrayElement, true);
        return renderReference(ref, context, formulaRow, formulaCol);
    }

    /**
     * Non-array form, so an open external book can shorten the prefix and R1C1 output stays
     * possible.
     */
    public static String renderReference(CellRange ref, SheetModel2 context, int formulaRow, int formulaCol) {
        return renderReferenceFull(ref, context, formulaRow, formulaCol, false);
    }

    /**
     * Writes an optional book and sheet prefix, then either the name text, a table reference or
     * the cell range. Name and table references return from inside their branch. Sheet-qualified
     * references fall through to the range check with their prefix kept in buf. Null gives "".
     */
    public static String renderReferenceFull(CellRange ref, SheetModel2 context, int formulaRow, int formulaCol, boolean forArray) {
        if (ref == null) return "";

        SpreadsheetView view = context.getSpreadsheetView();
        AppContext2 appContext = view.getAppContext();
        short refType = ref.getType();
        StringBuilder buf = new StringBuilder();
        boolean mustQuote = false;

        // Name or table reference
        if (refType == 15 || refType == 24) {
            // keepExternalRef is true only when a defined name for ref.text on that sheet exists
            // and isEmpty() holds. Only then is a sheet name written, taken from context when the
            // reference has none.
            boolean keepExternalRef;
            String sheetName;
            boolean hasExternalBook;
            SheetModel2 sheetModel = view.getSheetByName(ref.sheetName);
            PrintNames printNames = PrintNames.find(view);
            DefinedName dn = printNames != null ? printNames.findName(sheetModel, ref.text) : null;
            keepExternalRef = dn != null && dn.isEmpty();
            sheetName = ref.sheetName;
            if (sheetName.length() == 0 && keepExternalRef) {
                sheetName = context.getName();
            }
            Document2 extBook = appContext.getDocumentManager().findBinder(ref.bookName, true);
            // For array rendering or export, the open external book is ignored for the path
            // decision, so the book path is always written.
            hasExternalBook = forArray || exportMode ? false : extBook != null;
            // The prefix is quoted when a book path is written, when the sheet name is empty, or
            // when the sheet, last sheet or book name contains a character from
            // SheetUtils.INVALID_NAME_CHARS.
            if (!hasExternalBook && ref.bookPath.length() > 0
                    || ref.sheetName.length() == 0
                    || containsSpecialChar(ref.sheetName)
                    || containsSpecialChar(ref.lastSheet)
                    || containsSpecialChar(ref.bookName)) {
                mustQuote = true;
                buf.append('\'');
            }
            if (ref.bookPath.length() > 0 || ref.bookName.length() > 0) {
                if (!hasExternalBook) {
                    buf.append(ref.bookPath);
                }
                // If the named book is open with an active sheet, the defined-name lookup is
                // repeated in that book and view switches to it. The type-24 branch later looks up
                // the sheet through this view.
                if (extBook != null && extBook.getActiveSheet() != null) {
                    view = extBook.getActiveSheet();
                    PrintNames pns = PrintNames.find(view);
                    sheetModel = view.getSheetByName(ref.sheetName);
                    DefinedName extDn = pns != null ? pns.findName(sheetModel, ref.text) : null;
                    keepExternalRef = (extDn != null && extDn.isEmpty()) ? true : false;
                }
                // Brackets go around the book name only when a sheet name follows:
                // "[Book]Sheet!Name" instead of "Book!Name".
                if (sheetName.length() > 0 && keepExternalRef) {
                    buf.append('[');
                }
                buf.append(ref.bookName);
                if (sheetName.length() > 0 && keepExternalRef) {
                    buf.append(']');
                }
            }
            if (sheetName.length() > 0 && keepExternalRef) {
                buf.append(escapeQuotes(sheetName, '\'', false));
            }
            if (ref.lastSheet.length() > 0) {
                buf.append(':');
                buf.append(escapeQuotes(ref.lastSheet, '\'', false));
            }
            if (mustQuote) {
                buf.append('\'');
            }
            buf.append('!');
            // Table references pass the prefix buffer to renderTableRef, which appends the
            // structured part and returns the whole text.
            if (refType == 24) {
                return renderTableRef(ref, view.getSheetByName(ref.sheetName), formulaRow, formulaCol, buf);
            }
            buf.append(ref.text);
            return buf.toString();
        }
        // Sheet-qualified reference
        else if (refType == 17 || refType == 18 || refType == 21 || refType == 22) {
            boolean hasExternalBook;
            // The book counts as open only when it is found by path plus name and no two visible
            // books share a file name. Only then is the path left out.
            hasExternalBook = forArray || exportMode ? false
                    : appContext.getDocumentManager().findBinder(ref.bookPath + ref.bookName, false) != null
                    && !hasDuplicateBookNames(view);
            if (!hasExternalBook && ref.bookPath != null && ref.bookPath.length() != 0
                    || ref.sheetName.length() == 0
                    || containsSpecialChar(ref.sheetName)
                    || containsSpecialChar(ref.lastSheet)
                    || containsSpecialChar(ref.bookName)) {
                mustQuote = true;
                buf.append('\'');
            }
            if (ref.bookName.length() > 0) {
                if (!hasExternalBook) {
                    buf.append(ref.bookPath);
                }
                buf.append('[');
                buf.append(ref.bookName);
                buf.append(']');
            }
            // Only types 17 and 18 write sheet names. Types 21 and 22, or an empty sheet name,
            // write "#REF!" in the sheet position, for example "#REF!!A1".
            if (ref.sheetName.length() > 0 && (refType == 17 || refType == 18)) {
                buf.append(escapeQuotes(ref.sheetName, '\'', false));
                if (ref.lastSheet.length() > 0) {
                    buf.append(':');
                    buf.append(escapeQuotes(ref.lastSheet, '\'', false));
                }
            } else {
                buf.append("#REF!");
            }
            if (mustQuote) {
                buf.append('\'');
            }
            buf.append('!');
        }

        // Validate ranges
        if (ref.startRow < 0 || ref.startRow > 1048575
                || ref.startColumn < 0 || ref.startColumn > 16383
                || ((refType == 4 || refType == 18)
                && (ref.endRow < 0 || ref.endRow > 1048575 || ref.endColumn < 0 || ref.endColumn > 16383))) {
            // Start coordinates are always checked, and end coordinates only for types 4 and 18,
            // against last row index 1048575 and last column index 16383. A value out of range
            // appends "#REF!" after any prefix, as in "Sheet1!#REF!".
            buf.append("#REF!");
            return buf.toString();
        }

        // R1C1 output needs R1C1 style on the view and a context that does not force A1. Display
        // mode also needs the view not set to A1 display, while export needs exportNames. Array
        // rendering always uses A1.
        boolean useR1C1 = !context.forcesA1Style()
                && view.isR1C1Style()
                && ((!exportMode && !view.isA1Display()) || (exportMode && exportNames))
                && !forArray;
        return useR1C1 ? renderRelativeRange(ref, formulaRow, formulaCol, buf) : renderA1Range(ref, buf);
    }

    /**
     * Whole-row spans (columns 0 to 16383) write only R parts and whole-column spans only C parts.
     * Other references write R then C. The end part is written only for types 4 and 18, while
     * whole rows and columns omit it when start and end are equal with the same absoluteness.
     */
    private static String renderRelativeRange(CellRange ref, int formulaRow, int formulaCol, StringBuilder buf) {
        if (ref.startColumn == 0 && ref.endColumn == 16383) {
            appendRelativeCoord(buf, true, formulaRow, ref.startRow, ref.startRowAbsolute);
            if (ref.startRow != ref.endRow || ref.startRowAbsolute != ref.endRowAbsolute) {
                buf.append(':');
                appendRelativeCoord(buf, true, formulaRow, ref.endRow, ref.endRowAbsolute);
            }
        } else if (ref.startRow == 0 && ref.endRow == 1048575) {
            appendRelativeCoord(buf, false, formulaCol, ref.startColumn, ref.startColumnAbsolute);
            if (ref.startColumn != ref.endColumn || ref.startColumnAbsolute != ref.endColumnAbsolute) {
                buf.append(':');
                appendRelativeCoord(buf, false, formulaCol, ref.endColumn, ref.endColumnAbsolute);
            }
        } else {
            appendRelativeCoord(buf, true, formulaRow, ref.startRow, ref.startRowAbsolute);
            appendRelativeCoord(buf, false, formulaCol, ref.startColumn, ref.startColumnAbsolute);
            short refType = ref.getType();
            if (refType == 4 || refType == 18) {
                buf.append(':');
                appendRelativeCoord(buf, true, formulaRow, ref.endRow, ref.endRowAbsolute);
                appendRelativeCoord(buf, false, formulaCol, ref.endColumn, ref.endColumnAbsolute);
            }
        }
        return buf.toString();
    }

    /**
     * Absolute coordinates are written 1-based. Relative ones are written as a bracketed offset
     * from the anchor, or as nothing when the offset is 0. With anchor 4: a relative 2 gives
     * "R[-2]", a relative 4 gives "R", and an absolute 2 gives "R3".
     */
    private static void appendRelativeCoord(StringBuilder buf, boolean isRow, int anchor, int idx, boolean absolute) {
        buf.append(isRow ? 'R' : 'C');
        if (absolute) {
            buf.append(idx + 1);
        } else if (idx != anchor) {
            buf.append('[');
            buf.append(idx - anchor);
            buf.append(']');
        }
    }

    /**
     * Whole rows always write both ends, so row 4 alone gives "5:5", with '$' before each absolute
     * part. A cell at absolute column 2, relative row 9 gives '$', columnLabel(2) and "10". The
     * ":end" part is written only for types 4 and 18.
     */
    private static String renderA1Range(CellRange ref, StringBuilder buf) {
        if (ref.startColumn == 0 && ref.endColumn == 16383) {
            if (ref.startRowAbsolute) buf.append('$');
            buf.append(ref.startRow + 1);
            buf.append(':');
            if (ref.endRowAbsolute) buf.append('$');
            buf.append(ref.endRow + 1);
        } else if (ref.startRow == 0 && ref.endRow == 1048575) {
            if (ref.startColumnAbsolute) buf.append('$');
            buf.append(columnLabel(ref.startColumn));
            buf.append(':');
            if (ref.endColumnAbsolute) buf.append('$');
            buf.append(columnLabel(ref.endColumn));
        } else {
            if (ref.startColumnAbsolute) buf.append('$');
            buf.append(columnLabel(ref.startColumn));
            if (ref.startRowAbsolute) buf.append('$');
            buf.append(ref.startRow + 1);

            short refType = ref.getType();
            if (refType == 4 || refType == 18) {
                buf.append(':');
                if (ref.endColumnAbsolute) buf.append('$');
                buf.append(columnLabel(ref.endColumn));
                if (ref.endRowAbsolute) buf.append('$');
                buf.append(ref.endRow + 1);
            }
        }
        return buf.toString();
    }

    /**
     * The table is found through manager entry 10, by name or, with an empty name, at the formula
     * cell; with neither, "#REF!" is written. Tokens with all four bounds go through
     * renderTableRef after any shift. The rest are written from their two specifier strings, and a
     * closing "]" is added at the end.
     */
    private static String renderStructuredRef(NamedFuncToken token, SpreadsheetView view, SheetModel2 context, int formulaRow, int formulaCol, int rowOff, int colOff) {
        StringBuilder buf = new StringBuilder();
        String tableName = view.getNameAt(token.nameIndex & 0xFFFF);
        TableStyleManager tableStyle = (TableStyleManager) view.findEntry(10);
        if (tableStyle == null) {
            buf.append("#REF!");
            return buf.toString();
        }

        AutoFilter table;
        if (tableName != null && !tableName.equals("")) {
            table = tableStyle.findCellByName(tableName);
        } else {
            table = tableStyle.findCellAt(context, formulaRow, formulaCol, formulaRow, formulaCol);
        }

        if (table == null) {
            buf.append("#REF!");
            return buf.toString();
        }

        // The position path applies only when every bound is set. A value of -1 in any bound means
        // the reference is described by its specifiers instead.
        if (token.firstRow != -1 && token.firstCol != -1 && token.lastRow != -1 && token.lastCol != -1) {
            NamedFuncToken ref = (NamedFuncToken) token.clone();
            // a single column moves by the column offset, wrapping around inside the table
            if (ref.firstCol == ref.lastCol && colOff != 0) {
                int c1 = ref.firstCol;
                int c2 = ref.lastCol;
                CellRange tableRange = table.getRange();
                int tableFirstCol = tableRange.getFirstColumn();
                int tableLastCol = tableRange.getLastColumn();
                int newCol;
                // Each step moves one column and wraps within the table's range. With table
                // columns 2 to 4, column 4 and colOff 2, the column goes to 5, wraps to 2, then
                // becomes 3.
                if (colOff > 0) {
                    newCol = c1;
                    for (int i = 1; i <= colOff; i++) {
                        newCol++;
                        if (newCol > tableLastCol) {
                            newCol = tableFirstCol;
                        }
                    }
                } else {
                    newCol = c1;
                    for (int i = 1; i <= Math.abs(colOff); i++) {
                        newCol--;
                        if (newCol < tableFirstCol) {
                            newCol = tableLastCol;
                        }
                    }
                }
                c2 = newCol;
                c1 = newCol;
                ref.firstCol = c1;
                ref.lastCol = c2;
            }
            // a single row moves by the row offset and must stay inside the data rows
            if (ref.firstRow == ref.lastRow && rowOff != 0) {
                int r1 = ref.firstRow;
                int r2 = ref.lastRow;
                CellRange contentRange = table.getContentRange();
                int firstRow = contentRange.getFirstRow();
                int lastRow = contentRange.getLastRow();
                int newRow = r1 + rowOff;
                // A row moved outside the content rows is not clamped. The bounds are cleared and
                // the reference is rendered again from its specifiers with no offsets: content
                // rows 5 to 20 with row 20 and rowOff 1 gives 21, which takes this path.
                if (newRow < firstRow || newRow > lastRow) {
                    ref.setBounds(-1, -1, -1, -1);
                    return renderStructuredRef(ref, view, context, formulaRow, formulaCol, 0, 0);
                }
                r1 = newRow;
                r2 = newRow;
                ref.firstRow = r1;
                ref.lastRow = r2;
            }
            // The moved bounds are converted against context and written by renderTableRef into
            // the fresh buffer.
            return renderTableRef(CellReferenceParser.cloneWithContext(ref, context), context, formulaRow, formulaCol, buf);
        }

        // specifiers[0] is the first part and specifiers[1] the second. An empty second part means
        // only the first is written, and a second part holding ':' is written after the comma
        // without extra brackets.
        String colFrom = token.specifiers[0];
        String colTo = token.specifiers[1];

        // Special items are recognized in English in any case or in their non-export spelling, and
        // exportMode chooses the spelling written. Table T1 with #Data and Price in export gives
        // "T1[[#Data],[Price]]" once the closing bracket is added.
        if (colFrom.equalsIgnoreCase("#ALL") || colFrom.equals("#\u5168\u90e8")) {
            String specifier = exportMode ? "#All" : "#\u5168\u90e8";
            if (colTo.length() == 0) {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append(specifier).toString());
            } else if (colTo.indexOf(":") == -1) {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append("[").append(specifier).append("]").append(",").append("[").append(colTo).append("]").toString());
            } else {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append("[").append(specifier).append("]").append(",").append(colTo).toString());
            }
        } else if (colFrom.equalsIgnoreCase("#DATA") || colFrom.equals("#\u6570\u636e")) {
            String specifier = exportMode ? "#Data" : "#\u6570\u636e";
            if (colTo.length() == 0) {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append(specifier).toString());
            } else if (colTo.indexOf(":") == -1) {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append("[").append(specifier).append("]").append(",").append("[").append(colTo).append("]").toString());
            } else {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append("[").append(specifier).append("]").append(",").append(colTo).toString());
            }
        } else if (colFrom.equalsIgnoreCase("#HEADERS") || colFrom.equals("#\u6807\u9898")) {
            String specifier = exportMode ? "#Headers" : "#\u6807\u9898";
            if (colTo.length() == 0) {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append(specifier).toString());
            } else if (colTo.indexOf(":") == -1) {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append("[").append(specifier).append("]").append(",").append("[").append(colTo).append("]").toString());
            } else {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append("[").append(specifier).append("]").append(",").append(colTo).toString());
            }
        } else if (colFrom.equalsIgnoreCase("#TOTALS") || colFrom.equals("#\u6c47\u603b")) {
            String specifier = exportMode ? "#Totals" : "#\u6c47\u603b";
            if (colTo.length() == 0) {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append(specifier).toString());
            } else if (colTo.indexOf(":") == -1) {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append("[").append(specifier).append("]").append(",").append("[").append(colTo).append("]").toString());
            } else {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append("[").append(specifier).append("]").append(",").append(colTo).toString());
            }
        } else if (colFrom.equalsIgnoreCase("#THIS ROW") || colFrom.equals("@")) {
            // In display mode the column follows "@" directly, bracketed only when it has a space
            // and no ':'. This gives "T1[@Qty]" and "T1[@[Unit Price]]", while export writes
            // "T1[[#This Row],[Qty]]".
            String specifier = exportMode ? "#This Row" : "@";
            if (colTo.length() == 0) {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append(specifier).toString());
            } else if (exportMode) {
                if (colTo.indexOf(":") == -1) {
                    buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append("[").append(specifier).append("]").append(",").append("[").append(colTo).append("]").toString());
                } else {
                    buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append("[").append(specifier).append("]").append(",").append(colTo).toString());
                }
            } else {
                buf.append(new StringBuilder(String.valueOf(tableName)).append("[").append(specifier).toString());
                if (colTo.indexOf(" ") == -1 || colTo.indexOf(":") != -1) {
                    buf.append(colTo);
                } else {
                    buf.append(new StringBuilder("[").append(colTo).append("]").toString());
                }
            }
        } else {
            // A single column omits the table name in display mode when the formula cell lies in
            // the content of this table on the same view, giving "[Qty]". Elsewhere it gives
            // "T1[Qty]", and two columns give "T1[[A]:[B]]".
            if (colTo.length() == 0) {
                if (table.getView() == context && table.getContentRange().contains(formulaRow, formulaCol) && !exportMode) {
                    buf.append("[");
                } else {
                    buf.append(tableName);
                    buf.append("[");
                }
                buf.append(colFrom);
            } else {
                buf.append(tableName);
                buf.append("[");
                buf.append(new StringBuilder("[").append(colFrom).append("]").toString());
                buf.append(":");
                buf.append(new StringBuilder("[").append(colTo).append("]").toString());
            }
        }

        buf.append("]");
        return buf.toString();
    }

    /**
     * Appends the structured form of ref to buf, which may already hold a book/sheet prefix, and
     * returns the whole text. A missing sheet, table manager or table, or a start column outside
     * the table, gives "#REF!".
     */
    private static String renderTableRef(CellRange ref, SheetModel2 context, int formulaRow, int formulaCol, StringBuilder buf) {
        if (context == null) {
            buf.append("#REF!");
            return buf.toString();
        }

        TableStyleManager tableStyleManager = (TableStyleManager) context.getSpreadsheetView().findEntry(10);
        if (tableStyleManager == null) {
            buf.append("#REF!");
            return buf.toString();
        }

        AutoFilter table = null;
        boolean isHeadersRef = false;
        boolean isTotalsRef = false;
        // The four special-item spellings follow exportMode, so the same range renders in English
        // for export and in the non-export spelling for display.
        String headers = exportMode ? "#Headers" : "#\u6807\u9898";
        String totals = exportMode ? "#Totals" : "#\u6c47\u603b";
        String all = exportMode ? "#All" : "#\u5168\u90e8";
        String thisRow = exportMode ? "#This Row" : "@";

        // Type 23 text starting with "[" is found by position, and named text by the part before
        // the first "[". Type 24 is always found by name.
        if (ref.getType() == 23) {
            if (ref.text.startsWith("[")) {
                table = tableStyleManager.findCellAt(context, ref.startRow, ref.startColumn, ref.endRow, ref.endColumn);
            } else {
                table = tableStyleManager.findCellByName(ref.text.substring(0, ref.text.indexOf("[")));
            }
            if (table == null) {
                // a table starting one row lower means the reference points at its header row
                AutoFilter below = tableStyleManager.findCellAt(context, ref.startRow + 1, ref.startColumn, ref.endRow + 1, ref.endColumn);
                isHeadersRef = below != null;
                // The table one row higher is tried without setting the header flag. If neither
                // neighbour holds a table, the lookup stays null and "#REF!" is written.
                table = isHeadersRef ? below : tableStyleManager.findCellAt(context, ref.startRow - 1, ref.startColumn, ref.endRow - 1, ref.endColumn);
            }
        } else if (ref.getType() == 24) {
            table = tableStyleManager.findCellByName(ref.text.substring(0, ref.text.indexOf("[")));
        }

        if (table == null) {
            buf.append("#REF!");
            return buf.toString();
        }

        CellRange range = table.getRange();
        CellRange contentRange = table.getContentRange();

        // Header rows are a single row at the range's first row in a table with a title row, or,
        // in a table without one, text containing the non-export header spelling.
        if ((table.isTitleRow() && ref.startRow == ref.endRow && range.getFirstRow() == ref.startRow) ||
                !table.isTitleRow() && ref.text.indexOf("#\u6807\u9898") != -1) {
            isHeadersRef = true;
        }
        // Totals are chosen the same way from getVertical(): a single row at the range's last row,
        // or, when it is false, text containing the non-export totals spelling.
        if ((table.getVertical() && ref.startRow == ref.endRow && range.getLastRow() == ref.startRow) ||
                !table.getVertical() && ref.text.indexOf("#\u6c47\u603b") != -1) {
            isTotalsRef = true;
        }

        // Only the start column is checked against the table range. The end column is used as
        // given.
        if (ref.startColumn < range.getFirstColumn() || ref.startColumn > range.getLastColumn()) {
            buf.append("#REF!");
            return buf.toString();
        }

        // The first title index is 1-based from the content's first column: content starting at
        // column 3 and a start column of 5 give title 3. quoteTableChars is applied to the title
        // text.
        String col1 = SheetUtils.quoteTableChars(table.getTitleText(ref.startColumn - contentRange.getFirstColumn() + 1));

        // Single-column cases are checked in order: full height gives #All, then headers, totals,
        // this-row, a column in its own table, and otherwise "Table[Col]".
        if (ref.startColumn == ref.endColumn) {
            if (ref.startRow == range.getFirstRow() && ref.endRow == range.getLastRow()) {
                buf.append(new StringBuilder(String.valueOf(table.getText())).append("[[").append(all).append("],[").append(col1).append("]]").toString());
            } else if (isHeadersRef) {
                buf.append(new StringBuilder(String.valueOf(table.getText())).append("[[").append(headers).append("],[").append(col1).append("]]").toString());
            } else if (isTotalsRef) {
                buf.append(new StringBuilder(String.valueOf(table.getText())).append("[[").append(totals).append("],[").append(col1).append("]]").toString());
            } else if (ref.startRow == ref.endRow && ref.startRow >= contentRange.getFirstRow() && ref.startRow <= contentRange.getLastRow() && ref.startRow == formulaRow) {
                // This-row applies to a single content row equal to the formula row. In display
                // mode inside the same table on the same view the table name is dropped, as in
                // "[@Qty]".
                if (ref.getType() == 23 && context == table.getView() && contentRange.contains(formulaRow, formulaCol) && !exportMode) {
                    if (col1.indexOf(" ") == -1) {
                        buf.append(new StringBuilder("[").append(thisRow).append(col1).append("]").toString());
                    } else {
                        buf.append(new StringBuilder("[").append(thisRow).append("[").append(col1).append("]]").toString());
                    }
                } else if (exportMode) {
                    buf.append(new StringBuilder(String.valueOf(table.getText())).append("[[").append(thisRow).append("],[").append(col1).append("]]").toString());
                } else if (col1.indexOf(" ") == -1) {
                    buf.append(new StringBuilder(String.valueOf(table.getText())).append("[").append(thisRow).append(col1).append("]").toString());
                } else {
                    buf.append(new StringBuilder(String.valueOf(table.getText())).append("[").append(thisRow).append("[").append(col1).append("]]").toString());
                }
            } else if (ref.getType() == 23 && context == table.getView() && range.contains(formulaRow, formulaCol) && !exportMode) {
                // Inside the table's full range on the same view in display mode the column is
                // written without the table name, as "[Qty]".
                buf.append(new StringBuilder("[").append(col1).append("]").toString());
            } else {
                buf.append(new StringBuilder(String.valueOf(table.getText())).append("[").append(col1).append("]").toString());
            }
        } else {
            // The second title index is counted from the range's first column, while the first
            // title index is counted from the content's first column.
            String col2 = SheetUtils.quoteTableChars(table.getTitleText((ref.endColumn - range.getFirstColumn()) + 1));
            if (ref.startRow == range.getFirstRow() && ref.endRow == range.getLastRow()) {
                if (ref.startColumn == range.getFirstColumn() && ref.endColumn == range.getLastColumn()) {
                    buf.append(new StringBuilder(String.valueOf(table.getText())).append("[").append(all).append("]").toString());
                } else {
                    buf.append(new StringBuilder(String.valueOf(table.getText())).append("[[").append(all).append("],[").append(col1).append("]:[").append(col2).append("]]").toString());
                }
            } else if (ref.startRow == contentRange.getFirstRow() && ref.endRow == contentRange.getLastRow() && ref.startColumn == contentRange.getFirstColumn() && ref.endColumn == contentRange.getLastColumn()) {
                // A reference covering exactly the content range becomes the bare table name, with
                // "[]" added in export.
                buf.append(table.getText());
                if (exportMode) {
                    buf.append("[]");
                }
            } else if (ref.startRow != formulaRow || ref.startRow != ref.endRow) {
                // Any span that is not a single row at the formula row is written as a headers,
                // totals or plain column span.
                if (isHeadersRef) {
                    // Headers across the full width, with no comma in the reference text, collapse
                    // to "T[#Headers]" in export. A span inside the table lists its columns, and
                    // one that runs past the table becomes "#REF!".
                    if (ref.startColumn == range.getFirstColumn() && ref.endColumn == range.getLastColumn() && ref.text.indexOf(",") == -1) {
                        buf.append(new StringBuilder(String.valueOf(table.getText())).append("[").append(headers).append("]").toString());
                    } else if (ref.startColumn >= range.getFirstColumn() && ref.endColumn <= range.getLastColumn()) {
                        buf.append(new StringBuilder(String.valueOf(table.getText())).append("[[").append(headers).append("],[").append(col1).append("]:[").append(col2).append("]]").toString());
                    } else {
                        buf.append("#REF!");
                    }
                } else if (isTotalsRef) {
                    if (ref.startColumn == range.getFirstColumn() && ref.endColumn == range.getLastColumn()) {
                        buf.append(new StringBuilder(String.valueOf(table.getText())).append("[").append(totals).append("]").toString());
                    } else {
                        buf.append(new StringBuilder(String.valueOf(table.getText())).append("[[").append(totals).append("],[").append(col1).append("]:[").append(col2).append("]]").toString());
                    }
                } else {
                    buf.append(new StringBuilder(String.valueOf(table.getText())).append("[[").append(col1).append("]:[").append(col2).append("]]").toString());
                }
            } else if (isTotalsRef && ref.endRow > contentRange.getLastRow()) {
                // A totals span reaching below the content rows is written with the totals item
                // and both columns.
                buf.append(new StringBuilder(String.valueOf(table.getText())).append("[[").append(totals).append("],[").append(col1).append("]:[").append(col2).append("]]").toString());
            } else if (ref.startColumn == contentRange.getFirstColumn() && ref.endColumn == contentRange.getLastColumn()) {
                // A this-row span across the full content width becomes "T[@]" in display mode. A
                // partial span becomes "T[@[A]:[B]]", or the bracketed #This Row form in export.
                buf.append(new StringBuilder(String.valueOf(table.getText())).append("[").append(thisRow).append("]").toString());
            } else if (exportMode) {
                buf.append(new StringBuilder(String.valueOf(table.getText())).append("[[").append(thisRow).append("],[").append(col1).append("]:[").append(col2).append("]]").toString());
            } else {
                buf.append(new StringBuilder(String.valueOf(table.getText())).append("[").append(thisRow).append("[").append(col1).append("]:[").append(col2).append("]]").toString());
            }
        }

        return buf.toString();
    }

    /**
     * Wraps in single quotes and doubles embedded ones, so it's becomes 'it''s'.
     */
    public static String quoteSingle(String s) {
        return escapeQuotes(s, '\'', true);
    }

    /**
     * Double-quote form used for string literals and array cells.
     */
    public static String quoteDouble(String s) {
        return escapeQuotes(s, '"', true);
    }

    /**
     * Each occurrence of quoteChar or of its alternate from ArgSeparator.alternateChar is copied
     * and followed by one quoteChar, so a single quote in it's becomes it''s. Text with no quote
     * character is copied unchanged, and the outer quotes are added only when wrapResult is true.
     */
    private static String escapeQuotes(String s, char quoteChar, boolean wrapResult) {
        char altQuote = ArgSeparator.alternateChar(quoteChar);
        StringBuilder buf = new StringBuilder();
        int len = s.length();
        int pos = 0;

        if (wrapResult) {
            buf.append(quoteChar);
        }

        // every quote character found is doubled
        while (pos < len) {
            int start = pos;
            int nextQuote = s.indexOf(quoteChar, pos);
            int nextAlt = s.indexOf(altQuote, pos);
            // Picks whichever of the two quote characters comes first. When neither remains, it
            // yields -1 and the rest of the text is copied after the loop.
            pos = (nextQuote < nextAlt && nextQuote != -1) || nextAlt == -1 ? nextQuote : nextAlt;

            if (pos == -1) {
                pos = start;
                break;
            }
            pos++;
            buf.append(s.substring(start, pos));
            buf.append(quoteChar);
        }

        if (pos != -1 && pos < len) {
            buf.append(s.substring(pos, len));
        }

        if (wrapResult) {
            buf.append(quoteChar);
        }

        return buf.toString();
    }

    /**
     * Labels come from SheetUtils.getColumnName and are cached by column. When the cache holds
     * more than 16383 entries before an insert it is emptied, so it never grows past 16384
     * entries.
     */
    public static String columnLabel(int col) {
        Object cached = numberCache.get(col);
        if (!(cached instanceof String)) {
            cached = SheetUtils.getColumnName(col);
            if (numberCache.size() > 16383) {
                numberCache.clear();
            }
            numberCache.put(col, cached);
        }
        return (String) cached;
    }

    public static String formatNumber(double value) {
        return formatNumberDigits(value, 20);
    }

    /**
     * DoubleUtil.getDigitInfo packs the fraction digit count in the high 16 bits and the signed
     * precision in the low 16. Values within the digit limits print plainly, and all others use
     * exponent form with '-' inserted in front for negatives.
     */
    private static String formatNumberDigits(double value, int maxIntDigits) {
        String result;
        int encoded = DoubleUtil.getDigitInfo(value);
        int maxFractionDigits = encoded >> 16;
        short precision = (short) encoded;

        // With a limit of 21, precision must be between -19 and 20, so 20 stays plain and 21
        // switches to exponent form. A value between -1 and 1 also needs fraction digits minus
        // precision to be at most 20.
        if (precision < maxIntDigits && precision > -(maxIntDigits - 1)
                && (!(-1.0 < value && value < 1.0) || maxFractionDigits - precision <= maxIntDigits - 1)) {
            result = DoubleUtil.toPlainString(value);
        } else {
            StringBuffer sb = new StringBuffer(maxIntDigits + 2);
            DoubleUtil.appendExponent(sb, value, 2, maxFractionDigits - 1, 0, 0, false);
            if (value < 0.0) {
                sb.insert(0, '-');
            }
            result = sb.toString();
        }

        return result;
    }

    private static String formatNumberMax(double value) {
        return formatNumberDigits(value, 21);
    }

    /**
     * null gives "" and numbers use a 15-digit limit. Booleans give TRUE or FALSE, and anything
     * else gives its toString().
     */
    public static String toDisplayString(Object obj) {
        if (obj == null) return "";
        if (obj instanceof Number) {
            return formatNumberDigits(((Number) obj).doubleValue(), 15);
        }
        if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue() ? "TRUE" : "FALSE";
        }
        return obj.toString();
    }

    /**
     * Function codes listed here get "_xlfn." before their name in export mode. Every other code
     * is written without a prefix.
     */
    private static boolean needsXlfnPrefix(int operCode) {
        switch (operCode) {
            case 356:
            case 402:
            case 403:
            case 482:
            case 483:
            case 484:
            case 485:
            case 486:
            case 487:
            case 488:
            case 489:
            case 490:
            case 491:
            case 492:
            case 493:
            case 580:
            case 581:
            case 616:
            case 695:
            case 696:
            case 728:
            case 729:
            case 730:
            case 796:
            case 797:
            case 798:
            case 799:
                return true;
            default:
                return false;
        }
    }

    /**
     * True when the text contains any entry of SheetUtils.INVALID_NAME_CHARS. Null or empty text
     * gives false, so renderReferenceFull does not quote on its account.
     */
    public static boolean containsSpecialChar(String text) {
        boolean hasSpecial = false;

        if (text != null && text.length() > 0) {
            int length = SheetUtils.INVALID_NAME_CHARS.length;
            int i = 0;
            while (i < length) {
                if (text.indexOf(SheetUtils.INVALID_NAME_CHARS[i]) != -1) {
                    hasSpecial = true;
                    break;
                }
                i++;
            }
        }

        return hasSpecial;
    }

    /**
     * Compares the file-name part after the last File.separator of every visible book and stops at
     * the first repeat. Paths a/x.xls and b/x.xls give true, and fewer than two books give false.
     */
    public static boolean hasDuplicateBookNames(SpreadsheetView view) {
        boolean isDuplicate = false;
        Vector books = view.getAppContext().getDocumentManager().getVisibleBinders();
        int bookCount = books.size();

        if (bookCount > 1) {
            ArrayList usedNames = new ArrayList();
            for (int i = 0; i < bookCount; i++) {
                String path = ((Document2) books.get(i)).getPath();
                String bookName = path.substring(path.lastIndexOf(File.separator) + 1);

                if (usedNames.contains(bookName)) {
                    isDuplicate = true;
                    break;
                }
                usedNames.add(bookName);
            }
        }

        return isDuplicate;
    }
}
