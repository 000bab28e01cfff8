/*
 * Steps through a cell's formula one operand or operator at a time. After each step it returns a
 * formatted view of the partly evaluated expression, with the span just produced marked. beginPick
 * sets up the sheet position, scope and anchor for the picked cell, pushes a Frame holding its
 * tokens and runs the first step. evaluate resumes from the top Frame's saved token index, operand
 * stack and pause flag, and writes them back when it stops. A reference operand is pushed and the
 * step pauses, so the following call replaces it with its value; isRefAt and currentTarget inspect
 * such a paused reference. When beginPick swaps values into input cells, endPick must be called to
 * restore them.
 */
package app.sheet.candidate;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.sheet.calc.FormulaRecalc;
import app.sheet.edit2.RangeHelper;
import app.sheet.edit2.RefCache;
import app.sheet.fill.PrintNames;
import app.layout.CalcFactory;
import app.value.CellValue;

import formula.eval.FormulaEvaluator;
import formula.eval.FormulaFormatter;
import formula.eval.FunctionCalculator;
import formula.eval.FunctionRegistry;

import sheet.formula.text.DependentEntry;
import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.ArrayToken;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.ExternalRefToken;
import sheet.formula.text.token.FormulaToken;
import app.sheet.formula.text.token.FunctionToken;
import sheet.formula.text.token.MatrixToken;
import sheet.formula.text.token.NameToken;
import sheet.formula.text.token.NamedFuncToken;
import sheet.formula.text.token.ParenToken;
import sheet.formula.text.token.RectObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class FormulaRunner extends FormulaEvaluator {

    /**
     * Frames, bottom first; evaluate always works on the top one, and isRefAt indexes them from
     * the bottom (rank 0 is the frame beginPick pushed).
     */
    private Stack frames = new Stack();

    /**
     * Sheet whose input cells beginPick overwrote; set only on the type 3 path and cleared by
     * endPick after restoring.
     */
    private SheetModel2 sheet3;
    /**
     * Dependency entry enclosing the picked cell on the type 3 path; null otherwise, which is also
     * how endPick knows there is nothing to restore.
     */
    private DependentEntry refArea;
    /**
     * Original objects of the one or two input cells, kept so endPick can write them back
     * unchanged.
     */
    private Object savedFirstCell;
    private Object savedSecondCell;

    public FormulaRunner(FormulaUtil formulaUtil) {
        super(formulaUtil);
    }

    public void beginEdit(SheetModel2 sheet) {
        beginSheet(sheet);
    }

    /**
     * Returns null when a type 3 cell cannot be redirected to a usable formula cell; otherwise
     * returns the formatter output of the first single step.
     */
    public Object[] beginPick(SheetModel2 sheet, int r, int c, SheetStorage data) {
        setSheetPosition(sheet, r, c);
        int type = data.getSize();
        this.refArea = null;
        // Type 3 content is not evaluated itself: the cell is traced through the dependency chain
        // to the enclosing entry, whose formula cell is evaluated instead with its inputs
        // replaced.
        if (type == 3) {
            FormulaRecalc dc = CalcFactory.create(sheet.getSheet(), this.book);
            dc.buildDependencyChain(sheet, new CellRange(r, c, r, c), true);
            ArrayList dirty = dc.getDirtyCells();
            int n = dirty.size();
            for (int i = 0; i < n; ++i) {
                DependentEntry d = (DependentEntry) dirty.get(i);
                // Accepts only an entry with d.row < r <= d.endRow and d.col < c <= d.endCol; e.g.
                // an entry at row 2, col 3 ending at row 9, col 9 accepts (5, 4) but not (2, 4),
                // so the first row and column are excluded.
                if (r <= d.row || c <= d.col || r > d.endRow || c > d.endCol) continue;
                this.refArea = d;
                break;
            }
            dc.clearDirtyCells();
            // Kind 0 takes the formula from the entry's column on row r, kind 1 from the entry's
            // row at column c, and any other kind from the entry's own corner cell.
            int k = this.refArea.kind();
            int row = this.refArea.row;
            int col = this.refArea.col;
            if (k == 0) {
                row = r;
            } else if (k == 1) {
                col = c;
            }
            Object obj = sheet.getCellObject(row, col);
            if (!(obj instanceof SheetStorage)) {
                return null;
            }
            data = (SheetStorage) obj;
            type = data.getSize();
            // A redirected cell that is itself type 3 would need the same redirection again, so
            // the pick is abandoned.
            if (type == 3) {
                return null;
            }
            // temporarily replace the input cells; endPick puts the saved values back
            this.sheet3 = sheet;
            this.savedFirstCell = sheet.getCellObject(this.refArea.savedRow, this.refArea.savedCol);
            // Kind 1 feeds the value found in column refArea.col of the picked row; other kinds
            // feed the value from row refArea.row of the picked column.
            Object tmp = k == 1
                    ? RefCache.getCellValue(sheet, r, this.refArea.col)
                    : RefCache.getCellValue(sheet, this.refArea.row, c);
            sheet.setCellValue(this.refArea.savedRow, this.refArea.savedCol, tmp);
            // Kind 2 has a second input cell, which gets the value from column refArea.col of the
            // picked row while the first input got the row-header value.
            if (k == 2) {
                this.savedSecondCell = sheet.getCellObject(this.refArea.secondRow, this.refArea.secondCol);
                tmp = RefCache.getCellValue(sheet, r, this.refArea.col);
                sheet.setCellValue(this.refArea.secondRow, this.refArea.secondCol, tmp);
            }
        }
        FormulaToken[] tokens = data.getItems();
        boolean cellMode = false;
        boolean arrayMode = false;
        boolean pointMode = false;
        int anchorRow = 0;
        int anchorCol = 0;
        // On the type 3 path, type now holds the redirected cell's type, so the mode is chosen
        // from the formula actually being evaluated.
        switch (type) {
            case 6: {
                pointMode = true;
                cellMode = true;
                arrayMode = true;
                this.setOffset(r, c);
                this.setScope(new CellRange(r, c, r, c));
                int[] anchor = new int[2];
                // readAnchor fills anchor[0] with the row and anchor[1] with the column; the frame
                // stores them so evaluate can re-apply them on every call.
                this.readAnchor(anchor);
                anchorRow = anchor[0];
                anchorCol = anchor[1];
                break;
            }
            case 2: {
                cellMode = true;
                // The count identifies the object whose range becomes the scope, and its top-left
                // cell becomes the anchor.
                CellRange range = RangeHelper.getObjectRange(sheet, data.getCount());
                this.setScope(range);
                anchorRow = range.firstRow();
                anchorCol = range.firstCol();
                this.setAnchor(anchorRow, anchorCol);
                break;
            }
            case 1: {
                arrayMode = true;
                int index = data.getCount();
                // The count indexes the sheet's areas; the tokens come from the area's format
                // value instead of the cell, and computeOffset gives the offset that evaluate
                // later re-applies.
                CellArea area = sheet.getAreas()[index];
                CellValue value = (CellValue) area.getFormat();
                tokens = value.getItems();
                int[] offset = this.computeOffset(area);
                anchorRow = offset[0];
                anchorCol = offset[1];
                this.setAnchor(1, 1);
                break;
            }
            default: {
                this.setAnchor(1, 1);
            }
        }
        // The frame starts at token 0 with no pending operand.
        Frame f = new Frame(this, sheet, r, c, tokens, 0, cellMode, arrayMode, anchorRow, anchorCol, pointMode, false);
        this.frames.push(f);
        return this.evaluate(true, true);
    }

    /**
     * Drops every frame except the bottom one and rewinds its token index to 0, then runs one
     * single step again.
     */
    public Object[] restart() {
        this.stackTop = 0;
        Frame first = (Frame) this.frames.firstElement();
        this.frames.clear();
        first.index = 0;
        this.frames.push(first);
        return this.evaluate(true, true);
    }

    /**
     * Must run after a pick so the frames are cleared and, on the type 3 path, the swapped input
     * cells get their saved objects back before the sheet is marked dirty.
     */
    public void endPick() {
        this.reset();
        this.frames.clear();
        if (this.refArea != null) {
            this.sheet3.setCellValue(this.refArea.savedRow, this.refArea.savedCol, this.savedFirstCell);
            this.savedFirstCell = null;
            if (this.refArea.kind() == 2) {
                this.sheet3.setCellValue(this.refArea.secondRow, this.refArea.secondCol, this.savedSecondCell);
                this.savedSecondCell = null;
            }
            this.sheet3.markDirty(33554432L);
            this.refArea = null;
            this.sheet3 = null;
        }
    }

    /**
     * With isSingleStep it stops at the first operator reached; with only isOneOperatorStep it may
     * apply one operator or resolve one operand first; with both false it runs the frame to its
     * end. Returns null when the frame ends outside point mode.
     */
    public Object[] evaluate(boolean isSingleStep, boolean isOneOperatorStep) {
        int exprTokenStart = -1;
        int exprTokenEnd = -1;
        Frame f = (Frame) this.frames.peek();
        this.setSheetPosition(f.sheet, f.row, f.col);
        FormulaToken[] tokens = f.tokens;
        boolean cellMode = f.cellMode;
        boolean arrayMode = f.arrayMode;
        boolean pointMode = f.pointMode;
        if (pointMode) {
            // Scope, offset and anchor are shared evaluator state, so each call restores the
            // values for this frame's mode before reading any token.
            this.setOffset(f.row, f.col);
            this.setAnchor(f.anchorRow, f.anchorCol);
            this.setScope(new CellRange(f.row, f.col, f.row, f.col));
        } else if (cellMode) {
            // In cell mode the scope is recomputed from the count held by the cell's own storage.
            SheetStorage data = (SheetStorage) f.sheet.getCell(f.row, f.col);
            this.setAnchor(f.anchorRow, f.anchorCol);
            this.setScope(RangeHelper.rangeOf(f.sheet, data.getCount()));
        } else {
            this.setScope(null);
            this.setOffset(f.anchorRow, f.anchorCol);
            this.setAnchor(1, 1);
        }
        // A frame that paused with done set still has a reference operand on top of its stack that
        // must be turned into a value before any further token is read.
        boolean suppressed = f.done;
        this.tokenCount = tokens.length;
        this.tokenIndex = f.index;
        this.tokenStack = f.stack;
        this.stackTop = f.stackTop;
        boolean isOneAreaStep = true;
        // Maps a stack position to the offset-adjusted token placed there, so the formatter can
        // show the adjusted reference.
        HashMap arrays = new HashMap();
        while (this.tokenIndex < this.tokenCount) {
            FormulaToken secondToken = null;
            // Looks ahead for the next operator; if it is type 642 or 255, operands before it are
            // kept as references instead of pausing to resolve them.
            for (int i = this.tokenIndex; i < this.tokenCount; ++i) {
                if (!tokens[i].special) continue;
                secondToken = tokens[i];
                break;
            }
            boolean isSuppressed = secondToken != null && (secondToken.type == 642 || secondToken.type == 255);
            // Resolve phase: pops the paused operand and pushes its value, so each reference shows
            // once as itself and once as its value.
            if (suppressed) {
                boolean skipPush = false;
                FormulaToken operand = this.popToken();
                if (operand instanceof NameToken) {
                    // A name with no arguments resolves to a single result; two or more arguments
                    // may leave a range, which stays a token unless it is 1x1.
                    this.callFunction((NameToken) operand);
                    if (operand.argCount == 0) {
                        operand = this.popToken();
                        if (cellMode) {
                            this.pushValue(this.tokenToValueAt(operand));
                        } else {
                            this.pushValue(FormulaUtil.toValue(operand));
                        }
                    } else if (operand.argCount >= 2) {
                        // Example: a 1x1 MatrixToken pushes its only cell as a plain value, while
                        // a 3x2 one stays on the stack as a range.
                        operand = this.popToken();
                        if (operand instanceof RectObject) {
                            operand = FormulaUtil.rectToToken((RectObject) operand);
                            if (operand instanceof MatrixToken) {
                                MatrixToken rect = (MatrixToken) operand;
                                if (rect.cols == 1 && rect.rows == 1) {
                                    this.pushValue(rect.getCell(0, 0));
                                } else {
                                    this.pushToken(operand);
                                }
                            } else {
                                this.pushToken(operand);
                            }
                        } else {
                            this.pushValue(FormulaUtil.toValue(operand));
                        }
                    }
                } else if (operand instanceof NamedFuncToken) {
                    if (operand.argCount == 0) {
                        this.pushValue(FormulaUtil.toValue(operand));
                    } else if (operand.argCount >= 1) {
                        // A named function with arguments is resolved as a reference, and the
                        // popped result is pushed back only when it is a RectObject.
                        this.resolveReference((NamedFuncToken) operand, arrayMode);
                        operand = this.popToken();
                        if (operand instanceof RectObject) {
                            this.pushToken((RectObject) operand);
                        }
                    }
                } else {
                    Object value = null;
                    // In point mode only a RectObject that converts to a 1x1 matrix becomes a
                    // value; any other range is pushed back as a token and skipPush avoids pushing
                    // a second item.
                    if (pointMode) {
                        if (operand instanceof RectObject) {
                            operand = FormulaUtil.rectToToken((RectObject) operand);
                            if (operand instanceof MatrixToken) {
                                MatrixToken rect = (MatrixToken) operand;
                                if (rect.cols == 1 && rect.rows == 1) {
                                    value = rect.getCell(0, 0);
                                } else {
                                    this.pushToken(operand);
                                    skipPush = true;
                                }
                            } else {
                                this.pushToken(operand);
                                skipPush = true;
                            }
                        } else {
                            value = FormulaUtil.toValue(operand);
                        }
                    } else {
                        value = cellMode ? (Object) this.tokenToValueAt(operand) : FormulaUtil.toValue(operand);
                    }
                    if (!skipPush) {
                        this.pushValue(value);
                    }
                }
                // Marks the resolved value as the start of the span to highlight; clearing
                // isOneAreaStep makes the next operator stop before it runs, so the value is shown
                // first.
                exprTokenStart = this.stackTop - 1;
                suppressed = false;
                if (isOneOperatorStep) {
                    isOneAreaStep = false;
                }
            } else {
                // Evaluate phase: operands are pushed, and operators or functions consume operands
                // from the stack.
                this.currentToken = tokens[this.tokenIndex];
                short code = this.currentToken.getCode();
                if (!this.currentToken.special) {
                    switch (code) {
                        case 3:
                        case 4:
                        case 17:
                        case 18: {
                            // In array mode with pending offsets the reference is pushed already
                            // adjusted, and the adjusted token is recorded in the arrays map at
                            // its stack position.
                            if (arrayMode && this.hasPending()) {
                                this.applyOffset(this.currentToken, code, pointMode);
                                arrays.put(this.stackTop - 1, this.peekToken());
                            } else {
                                this.pushToken(this.currentToken);
                            }
                            // A plain reference (or an area in point mode) pauses here with the
                            // token index unchanged, so the resolve phase handles the same token
                            // and then advances past it.
                            if ((!pointMode && this.currentToken.argCount == 0 || pointMode && this.currentToken instanceof AreaToken) && !isSuppressed) {
                                suppressed = true;
                                exprTokenEnd = this.stackTop - 1;
                                break;
                            }
                            // The operand is left as a reference for the coming operator and
                            // reading moves on at once.
                            if (isSuppressed) {
                                ++this.tokenIndex;
                                continue;
                            }
                            break;
                        }
                        // These operand codes always pause for resolution.
                        case 15: {
                            this.pushToken(this.currentToken);
                            suppressed = true;
                            exprTokenEnd = this.stackTop - 1;
                            break;
                        }
                        case 16: {
                            this.pushToken(this.currentToken);
                            if (pointMode || this.currentToken.argCount != 0) break;
                            suppressed = true;
                            exprTokenEnd = this.stackTop - 1;
                            break;
                        }
                        // These codes produce error code 13 in place of an operand.
                        case 19:
                        case 20:
                        case 21:
                        case 22: {
                            this.pushErrorCode((short) 13);
                            break;
                        }
                        case 23:
                        case 107: {
                            this.pushToken(this.currentToken);
                            suppressed = true;
                            exprTokenEnd = this.stackTop - 1;
                            break;
                        }
                        case 215:
                        case 219:
                        case 220: {
                            break;
                        }
                        default: {
                            this.pushToken(this.currentToken);
                            break;
                        }
                    }
                    // When paused, one-operator stepping ends the call here; otherwise the loop
                    // goes round again to resolve the operand without advancing.
                    if (suppressed) {
                        if (isOneOperatorStep) break;
                        continue;
                    }
                } else {
                    if (this.currentToken instanceof ArrayToken) {
                        ArrayToken tk = (ArrayToken) this.currentToken;
                        // The last entry of an ArrayToken is a jump target; its sign is tested
                        // below and its magnitude is used for the highlighted span.
                        short bounds = tk.entries[tk.entries.length - 1];
                        // Code 256 jumps to just past the target when the target is positive, and
                        // otherwise only moves to the next token.
                        if (code == 256) {
                            if (bounds > 0) {
                                this.tokenIndex = bounds + 1;
                                continue;
                            }
                            ++this.tokenIndex;
                            continue;
                        }
                        // A negative target advances past this token and makes the next operator
                        // stop before running.
                        if (bounds < 0) {
                            ++this.tokenIndex;
                            isOneAreaStep = false;
                        } else {
                            FormulaToken top = this.peekToken();
                            if (top.getCode() == 16 && (cellMode || top.argCount != 0)) {
                                MatrixToken range = (MatrixToken) top;
                                int w = range.cols;
                                int h = range.rows & 0xFFFF;
                                if (w > 1 || h > 1) {
                                    isOneAreaStep = true;
                                }
                            }
                        }
                        // Example: stackTop 2, target 9, tokenIndex 6 gives exprTokenEnd 5,
                        // covering the operands up to the target.
                        exprTokenEnd = this.stackTop + (Math.abs(bounds) - this.tokenIndex);
                    }
                    // Single stepping always stops on reaching an operator, before applying it.
                    if (isSingleStep) {
                        if (exprTokenEnd == -1) {
                            exprTokenEnd = this.stackTop;
                        }
                        break;
                    }
                    // Outside array state the first operator reached may run while isOneAreaStep
                    // is still set; any operator after that ends the call.
                    if (isOneOperatorStep && !this.isInArrayState()) {
                        if (isOneAreaStep) {
                            isOneAreaStep = false;
                        } else {
                            if (exprTokenEnd == -1) {
                                exprTokenEnd = this.stackTop;
                            }
                            break;
                        }
                    }
                    if (this.currentToken instanceof ArrayToken) {
                        // Codes 792 and 799 let jumpChoose move the token index; tokens it jumped
                        // over are pushed onto the stack so the formatted expression still shows
                        // them.
                        if (code == 792 || code == 799) {
                            int idx = this.tokenIndex;
                            this.jumpChoose(cellMode);
                            if (idx < this.tokenIndex) {
                                ++this.stackTop;
                                for (int i = idx + 1; i < this.tokenIndex; ++i) {
                                    this.pushToken(tokens[i]);
                                }
                            }
                            isOneAreaStep = true;
                            continue;
                        }
                        if (code == 602) {
                            this.jumpIndex(cellMode);
                        }
                        continue;
                    }
                    // Records how many operands the operator takes, so array processing can start;
                    // skipped for jump codes and when already in array state.
                    if (code != 792 && code != 602 && (cellMode || this.currentToken.argCount != 0) && !this.isInArrayState()) {
                        this.markArrayArgs(this.currentToken.argCount);
                    }
                    switch (code) {
                        case 200:
                        case 201:
                        case 202:
                        case 203:
                        case 204: {
                            this.applyBinaryArith(code);
                            break;
                        }
                        case 212: {
                            this.concatStrings();
                            break;
                        }
                        case 205:
                        case 206:
                        case 207:
                        case 208:
                        case 209:
                        case 210: {
                            this.applyCompare(code);
                            break;
                        }
                        case 216: {
                            break;
                        }
                        case 217: {
                            this.negateTop();
                            break;
                        }
                        case 213: {
                            this.percentOfTop();
                            break;
                        }
                        case 211:
                        case 214: {
                            this.applyLogicalOp(code);
                            break;
                        }
                        default: {
                            if (code == 255) {
                                this.applyLogicalOp(code);
                                break;
                            }
                            if (FunctionRegistry.isFunction(code)) {
                                int n2;
                                ParenToken paren = (ParenToken) this.currentToken;
                                // argStack is first filled with argCount nulls, then operands are
                                // popped from last to first into their slots, so argStack.get(0)
                                // ends up as the first argument.
                                for (n2 = paren.argCount - 1; n2 >= 0; --n2) {
                                    this.argStack.add(null);
                                }
                                for (n2 = paren.argCount - 1; n2 >= 0; --n2) {
                                    FormulaToken operand = this.popToken();
                                    if (operand instanceof MatrixToken) {
                                        MatrixToken range = (MatrixToken) operand;
                                        // An array reference operand is replaced by its element
                                        // for the current position before the function sees it.
                                        if (range.isArrayRef) {
                                            operand = this.elementOf(range);
                                        }
                                    }
                                    this.argStack.set(n2, operand);
                                }
                                // Code 110 calls a function by the name stored in its token; every
                                // other registered code is dispatched by number.
                                if (code == 110) {
                                    FunctionCalculator.invokeSheetFunction(this, ((FunctionToken) this.currentToken).name, this.argStack);
                                } else {
                                    // For code 606 the first argument's string is stored in
                                    // FormulaUtil.cachedName before dispatch; a null string also
                                    // pops one token from the stack.
                                    if (code == 606) {
                                        String name = FormulaUtil.stringValue((FormulaToken) this.argStack.get(0));
                                        if (name == null) {
                                            this.popToken();
                                        }
                                        FormulaUtil.cachedName = name;
                                    }
                                    FunctionCalculator.dispatch(this.book, this, code, this.argStack);
                                }
                                this.argStack.clear();
                            }
                            break;
                        }
                    }
                    exprTokenStart = this.stackTop - 1;
                    if (this.isInArrayState()) {
                        this.flushArrayState();
                    }
                }
            }
            ++this.tokenIndex;
        }
        // The frame keeps where this call stopped, so the next call resumes from the same token
        // and stack.
        f.index = this.tokenIndex;
        f.stackTop = this.stackTop;
        f.done = suppressed;
        Object[] ret = null;
        if (this.tokenIndex < this.tokenCount) {
            if (suppressed) {
                ++this.tokenIndex;
            }
            // The formatted expression is the current stack followed by the unread tokens; e.g.
            // stackTop 2, tokenCount 7 and tokenIndex 4 give 2 + 3 = 5 tokens. When paused, the
            // operand token is already on the stack and is skipped.
            FormulaToken[] newTokens = new FormulaToken[this.tokenCount - this.tokenIndex + this.stackTop];
            System.arraycopy(this.tokenStack, 0, newTokens, 0, this.stackTop);
            System.arraycopy(tokens, this.tokenIndex, newTokens, this.stackTop, this.tokenCount - this.tokenIndex);
            ret = FormulaFormatter.format(f.sheet, f.row, f.col, newTokens, exprTokenStart, exprTokenEnd, f.anchorRow, f.anchorCol, arrays);
        } else if (pointMode) {
            // A finished point-mode frame formats only its final result, with no highlighted span,
            // and sets element 2 of the result to TRUE.
            FormulaToken[] newTokens = new FormulaToken[1];
            newTokens[0] = this.tokenStack[this.stackTop - 1];
            ret = FormulaFormatter.format(f.sheet, f.row, f.col, newTokens, 0, -1, 0, 0, arrays);
            ret[2] = Boolean.TRUE;
        }
        // Once every token is read, the final result is popped, leaving the stack without it.
        if (this.tokenIndex >= this.tokenCount) {
            this.popToken();
        }
        arrays.clear();
        return ret;
    }

    /**
     * Reads the paused reference on top of the frame's stack and returns its sheet, its row and
     * column, and for a name the named object; the top token must be an AreaToken or a NameToken.
     */
    public Object[] currentTarget() {
        Frame f = (Frame) this.frames.peek();
        FormulaToken token = f.stack[f.stackTop - 1];
        int[] pos = new int[2];
        SheetClipboard name = null;
        SheetModel2 sheet = f.sheet;
        if (token instanceof AreaToken) {
            AreaToken area = (AreaToken) token;
            pos[0] = area.row;
            pos[1] = area.col;
            // A cross-sheet area switches to the sheet given by the first index of its external
            // entry, and only when that entry names a workbook.
            if (token instanceof ArcObject) {
                int extref = ((ArcObject) token).sheetIndex;
                if (extref >= 0) {
                    SpreadsheetView book = sheet.getSheet();
                    Object[] entry = book.getExternalEntry(extref);
                    if (entry != null && entry[0] != null) {
                        sheet = book.getSheetByIndex(((int[]) entry[1])[0]);
                    }
                }
            }
        } else {
            // A name has no cell of its own, so the frame's cell is returned as the position.
            pos[0] = f.row;
            pos[1] = f.col;
            NameToken nt = (NameToken) token;
            SpreadsheetView book = sheet.getSheet();
            String str = book.getNameAt(nt.nameIndex & 0xFFFF);
            name = book.getNamedObject(sheet.getIndex(), str);
        }
        // Puts back the anchor the frame's mode uses, for later evaluation calls.
        if (f.pointMode || f.cellMode) {
            this.setAnchor(f.anchorRow, f.anchorCol);
        } else {
            this.setAnchor(1, 1);
        }
        return new Object[]{sheet, pos, name};
    }

    /**
     * Runs the top frame to its end without stopping, then removes it.
     */
    public void popFrame() {
        this.evaluate(false, false);
        this.frames.pop();
    }

    /**
     * True only when the frame at rank is paused on a reference that could be stepped into: a name
     * that is neither an external reference nor unique, or an area on one sheet of the same
     * workbook that is not the cell of any frame from the bottom up to rank.
     */
    protected boolean isRefAt(int rank) {
        if (this.frames.isEmpty()) {
            return false;
        }
        Frame fm = (Frame) this.frames.get(rank);
        if (fm.done) {
            // While paused, the frame's token index still points at the paused operand token.
            FormulaToken last = fm.tokens[fm.index];
            if (last instanceof NameToken) {
                String name = this.getSheet().getSheet().getNameAt(((NameToken) last).nameIndex);
                boolean isUnique = PrintNames.isNameUnique(PrintNames.collectNames(this.getSheet().getSheet()), name);
                return !(last instanceof ExternalRefToken) && !isUnique;
            }
            if (last instanceof AreaToken) {
                SheetModel2 other = fm.sheet;
                if (last instanceof ArcObject) {
                    int n = ((ArcObject) last).sheetIndex;
                    if (n >= 0) {
                        SpreadsheetView book = fm.sheet.getBook();
                        Object[] ent = book.getExternalEntry(n);
                        if (ent == null || ent[0] == null) {
                            return false;
                        }
                        if (book != ent[0]) {
                            return false;
                        }
                        // Both sheet indexes of the entry must match, so a reference spanning
                        // several sheets is rejected.
                        int[] ids = (int[]) ent[1];
                        if (ids[0] != ids[1]) {
                            return false;
                        }
                        other = book.getSheetByIndex(ids[0]);
                    }
                }
                int row = ((AreaToken) last).row;
                int col = ((AreaToken) last).col;
                // In array mode the stored cell is relative, so the frame's anchor is added before
                // comparing it with the frames' cells.
                if (fm.arrayMode) {
                    row += fm.anchorRow;
                    col += fm.anchorCol;
                }
                // a reference back to a cell already on the frame stack cannot be stepped into
                for (int i = 0; i <= rank; ++i) {
                    Frame ff = (Frame) this.frames.get(i);
                    if (ff.sheet != other || ff.row != row || ff.col != col) continue;
                    return false;
                }
                return true;
            }
        }
        return false;
    }
}
