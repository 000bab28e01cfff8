/*
 * Turns text typed into or stored in a spreadsheet cell into values, references and token lists.
 * Static entry points fetch the FormulaUtil that CalcFactory gives for the sheet's application
 * context and call one of its private compute methods. Most of these set the instance's mode
 * fields and the switches of numberEvaluator and evalContext, then go through evaluateText, which
 * sorts the text by its first character into error values, plain text, booleans, numbers, or a
 * formula that parser tokenizes and evalContext computes. The range, vector and code methods
 * instead read parser's token list right after a parse. The mode fields, lastFormat and three
 * caches live on that instance, so entry points that depend on a switch set it before evaluating,
 * and getFormat reads the lastFormat left by the latest evaluation.
 */
package sheet.formula.text;

import app.storage.BoxCache;
import game.commonkit.CellReferenceParser;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import formula.eval.FormulaFormatter;
import formula.eval.CellDrawing;
import app.sheet.view.SheetView;
import app.pivot.FormulaEvaluator;
import app.pivot.style2.BorderPainter;
import app.numfmt.FormulaException;
import app.numfmt.Token;
import app.numfmt.ArgSeparator;
import app.numfmt.CellTextUtil;
import emo.doors.CellRange;
import app.format2.CellStyle2;
import app.props.ErrorValue;
import app.value.CellValue;
import app.layout.CalcFactory;
import app.layout.CellStyleHelper;
import app.filter.model.range.FilterRange;
import app.text.layout.CellEditor2;
import sheet.formula.text.token.FormulaToken;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Instances carry state from one evaluation to the next, so most static entry points obtain theirs
 * through CalcFactory rather than constructing one; the public constructor builds fresh helpers
 * and empty caches.
 */
public final class FormulaUtil
{
    /**
     * When true and the sheet is not in batch mode, a FormulaException in evaluateText is reported
     * and rethrown, or handed back as the value when returnError is set; when false the failing
     * text is returned unchanged.
     */
    private boolean showErrors;

    /**
     * Gates format tracking: while true, evaluateText copies the parsed or computed format into
     * lastFormat, and shouldUseFormat can accept a new format.
     */
    private boolean trackReferences;

    /**
     * Tokenizer used by every parsing method. evaluate and evaluateFormula fill its token list and
     * getTokenList hands that list out, so a parse must be read before the next one on this
     * instance. setMode and setNamedRange stay in effect until they are set again.
     */
    private FormulaParser parser;

    /**
     * Parses literal numbers, dates and times with parseNumber and reports their format through
     * getParsedFormat; setLenient and setExtended change how it parses in the calls that follow.
     */
    private ColorNames numberEvaluator;

    /**
     * Fallback for text that is not a plain literal. calculate returns NaN when the text gives no
     * number, and getResultFormat and sourceFormat describe the result's format.
     */
    private FrameEdge calculator;

    /**
     * Turns parser token lists into results or SheetStorage objects; finish follows most computes
     * and builds. In batch mode, and always in computeTokens, this field is replaced by a clone
     * before use.
     */
    private DialogConfig evalContext;

    /**
     * Only handed out through getCommonKit and reset in release.
     */
    private CellReferenceParser commonKit;

    /**
     * Format of the last value evaluateText produced. It is cleared at the start of each non-empty
     * evaluation and read back through getFormat, so it must be read before the instance evaluates
     * again.
     */
    private CellStyle2 lastFormat;

    /**
     * Formula results kept while a view is loading, keyed by view id, sheet name and formula text;
     * emptied as a whole once it holds more than 30000 entries.
     */
    private HashMap<String, Object> resultCache;

    /**
     * Literal parses of computeNumber, keyed by the text alone because they are parsed without a
     * sheet. The map is emptied once it holds more than 60000 entries, so it never exceeds 60001.
     */
    private HashMap<String, Double> numberCache;

    /**
     * Calculated results of computeNumber keyed by the text alone. NaN is never stored, and the
     * map is emptied past 60000 entries like numberCache.
     */
    private HashMap<String, Double> calcCache;

    /**
     * Static, so one value is shared by all instances and contexts; inside this class only
     * setCalcFlag and getCalcFlag touch it.
     */
    private static boolean calcFlag;

    /**
     * One-shot request set by evaluateNumberForced and handed to calculator by computeNumber,
     * which clears it after a calculation. If computeNumber returns earlier, on a literal parse, a
     * cache hit or a clear bit 2, the request stays set for the next calculation on any instance.
     */
    private static boolean forceRecalc;

    public FormulaUtil()
    {
        this.numberCache = new HashMap<String, Double>();
        this.calcCache = new HashMap<String, Double>();
        this.resultCache = new HashMap<String, Object>();
        if (!AppContext2.headless)
        {
            ArgSeparator.initialize();
        }

        this.evalContext = new DialogConfig();
        this.parser = new FormulaParser();
        this.numberEvaluator = new ColorNames();
        this.calculator = new BinderImpl();
        this.commonKit = new CellReferenceParser();
    }

    /**
     * Returns the reference parser of the instance CalcFactory gives for the view, not a new one,
     * so its state is shared with that instance's other calls.
     */
    public static CellReferenceParser getCommonKit(final SpreadsheetView view, final AppContext2 appContext)
    {
        return CalcFactory.forView(view, appContext).commonKit;
    }

    /**
     * Flags 2 means calculation only, against sheet: the literal parse stage is skipped.
     */
    public static double evaluateNumberInSheet(final String text, final SheetModel2 sheet)
    {
        return evaluateNumberWith(text, sheet, 2);
    }

    /**
     * Flags 1 means literal parse only, with no sheet; anything that is not a plain literal gives
     * NaN.
     */
    public static double evaluateNumber(final String text)
    {
        return evaluateNumberWith(text, null, 1);
    }

    /**
     * Flags 3 against the active sheet of the active book of the active document: a literal parse
     * first, with calculation as the fallback.
     */
    public static double evaluateNumberInBook(final AppContext2 appContext, final String text)
    {
        return evaluateNumberWith(text, appContext.getMainControl().getActiveDocument().getActiveBook().getActiveSheet(), 3);
    }

    /**
     * The same flags 3 as evaluateNumberInBook, but against the given sheet.
     */
    public static double evaluateNumberAt(final String text, final SheetModel2 sheet)
    {
        return evaluateNumberWith(text, sheet, 3);
    }

    /**
     * Runs on a caller-supplied instance, so the caches used are that instance's rather than those
     * of the context's instance.
     */
    public static double evaluateNumberVia(final FormulaUtil formulaUtil, final String text, final SheetModel2 sheet)
    {
        return formulaUtil.computeNumber(text, sheet, 3);
    }

    /**
     * Flags 7 adds bit 4, which only drops a non-null sheet before calculating; with the null
     * sheet passed here it changes nothing.
     */
    public static double evaluateNumberRaw(final String text) {
        return evaluateNumberWith(text, null, 7);
    }

    /**
     * forceRecalc is static, so it reaches whichever instance calculates next, not only the one
     * chosen by evaluateNumberWith.
     */
    public static double evaluateNumberForced(final String text, final SheetModel2 sheet, final int flags, final boolean forceRecalc) {
        FormulaUtil.forceRecalc = forceRecalc;
        return evaluateNumberWith(text, sheet, flags);
    }

    public static double evaluateNumberUsing(final FormulaUtil formulaUtil, final String text)
    {
        return formulaUtil.computeNumber(text, null, 7);
    }

    /**
     * The application context comes from the sheet's view, or from AppContext2.findContext(null)
     * when sheet is null. Its instance, and so its caches, serve the call, and the flags pass
     * unchanged to computeNumber.
     */
    public static double evaluateNumberWith(final String text, final SheetModel2 sheet, final int flags)
    {
        if (sheet == null)
        {
            AppContext2.findContext(null);
        }
        else
        {
            sheet.getSheet().getAppContext();
        }

        return CalcFactory.forContext((sheet == null) ? AppContext2.findContext(null) : sheet.getSheet().getAppContext()).computeNumber(text, sheet, flags);
    }

    /**
     * The number that text stands for as typed into a cell of sheet (grouped digits, percentages,
     * dates and times as serials), or NaN where it is none. Nothing is calculated; a null sheet
     * parses with the application's settings alone.
     */
    public static double parseNumber(final String text, final SheetModel2 sheet)
    {
        if (text == null)
        {
            return Double.NaN;
        }

        try
        {
            final FormulaUtil util = CalcFactory.forContext((sheet == null) ? AppContext2.findContext(null) : sheet.getSheet().getAppContext());
            return util.numberEvaluator.parseNumber(text, sheet, -1, -1);
        }
        catch (Exception ex)
        {
            return Double.NaN;
        }
    }

    /**
     * The serial of the date or time that text stands for as typed into a cell of sheet, or NaN
     * where text is no date (a plain number included): the parse must give a date format
     * (category 11).
     */
    public static double parseDate(final String text, final SheetModel2 sheet)
    {
        if (text == null)
        {
            return Double.NaN;
        }

        try
        {
            final FormulaUtil util = CalcFactory.forContext((sheet == null) ? AppContext2.findContext(null) : sheet.getSheet().getAppContext());
            final double value = util.numberEvaluator.parseNumber(text, sheet, -1, -1);
            final CellStyle2 format = util.numberEvaluator.getParsedFormat();
            return (format != null && format.category == 11) ? value : Double.NaN;
        }
        catch (Exception ex)
        {
            return Double.NaN;
        }
    }

    public double evaluateNumberOn(final String text, final SheetModel2 sheet, final int flags)
    {
        return this.computeNumber(text, sheet, flags);
    }

    /**
     * Runs in two stages chosen by the flags. Bit 1 tries a literal parse without the sheet, bit 2
     * falls back to calculator, and bit 4 makes that calculation ignore sheet. Example: flags 1
     * with "abc" fails the parse, finds bit 2 clear and returns NaN; flags 3 with the same text
     * goes on to calculate. Any exception yields NaN, and only non-NaN results enter the caches.
     */
    private double computeNumber(final String text, final SheetModel2 sheet, final int flags)
    {
        try
        {
            if (CellStyleHelper.hasBit(flags, 1))
            {
                // A cached literal is returned whatever sheet is passed, since the parse below
                // never sees one.
                final Double value = (Double) this.numberCache.get(text);
                if (value != null)
                {
                    return value;
                }

                final double parsed = numberEvaluator.parseNumber(text, null, -1, -1);
                if (!Double.isNaN(parsed))
                {
                    // Clearing the whole map once it passes 60000 entries bounds its size without
                    // tracking the age of entries.
                    if (this.numberCache.size() > 60000)
                    {
                        this.numberCache.clear();
                    }

                    this.numberCache.put(text, parsed);
                    return parsed;
                }
            }

            if (!CellStyleHelper.hasBit(flags, 2))
            {
                return Double.NaN;
            }

            // With bit 4 set and a sheet given, the calculation runs with no sheet; calcCache is
            // keyed by the text only, whichever target is used.
            final SheetModel2 target = (sheet != null && CellStyleHelper.hasBit(flags, 4)) ? null : sheet;
            final Double value2 = (Double) this.calcCache.get(text);
            if (value2 != null)
            {
                return value2;
            }

            // The static request is handed over just before calculating and cleared right after,
            // so it applies to one calculation.
            this.calculator.setForceRecalc(FormulaUtil.forceRecalc);
            final double calculated = this.calculator.calculate(text, target, -1, -1);
            FormulaUtil.forceRecalc = false;
            if (!Double.isNaN(calculated))
            {
                if (this.calcCache.size() > 60000)
                {
                    this.calcCache.clear();
                }

                this.calcCache.put(text, calculated);
            }

            return calculated;
        }
        catch (Exception ex)
        {
            return Double.NaN;
        }
    }

    /**
     * Needs a non-null sheet, because the application context is read from it.
     */
    public static Object evaluateObject(final String text, final SheetModel2 sheet, final int row, final int column, final int flags)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeObject(text, sheet, row, column, flags);
    }

    /**
     * Each flag bit sets one switch: 1 trackReferences, 2 showErrors, 8 lenient parsing, 16 strict
     * mode, 4 reference resolution and 32 parsing literals without the sheet. The switches are not
     * restored afterwards, so they remain on this instance until another entry point sets them. A
     * thrown FormulaException gives null, and with bit 2 clear a failing formula comes back as its
     * own text instead.
     */
    private Object computeObject(final String text, final SheetModel2 sheet, final int row, final int column, final int flags)
    {
        try
        {
            this.trackReferences = CellStyleHelper.hasBit(flags, 1);
            this.showErrors = CellStyleHelper.hasBit(flags, 2);
            this.numberEvaluator.setLenient(CellStyleHelper.hasBit(flags, 8));
            this.evalContext.setStrictMode(CellStyleHelper.hasBit(flags, 16));
            this.evalContext.setResolveReferences(CellStyleHelper.hasBit(flags, 4));
            return this.evaluateCell(text, sheet, row, column, CellStyleHelper.hasBit(flags, 32));
        }
        catch (FormulaException ex)
        {
            return null;
        }
    }

    /**
     * Evaluates at the sheet's active cell with messages shown.
     */
    public static Object evaluateValue(final String text, final SheetModel2 sheet, final short mode) throws FormulaException
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeValue(text, sheet, mode, true);
    }

    public static Object evaluateValueFlagged(final String text, final SheetModel2 sheet, final short mode, final boolean showMessages) throws FormulaException
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeValue(text, sheet, mode, showMessages);
    }

    /**
     * The last argument reaches evaluateText as its volatile flag, not as ignoreSheet. Because it
     * is boxed it is never null there, so it alone decides whether a result from a loading view is
     * kept out of resultCache.
     */
    public static Object evaluateValueAt(final String text, final SheetModel2 sheet, final short mode, final int row, final int column, final boolean ignoreSheet) throws FormulaException
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeValueAt(text, sheet, mode, row, column, ignoreSheet);
    }

    /**
     * Turns on tracking, error reporting and reference resolution for one evaluation at the
     * sheet's active cell, then turns all three off on both the normal and the exception path.
     * ignoreSheet and returnError are false, so literals see the sheet and errors are thrown
     * rather than returned.
     */
    private Object computeValue(final String text, final SheetModel2 sheet, final short mode, final boolean showMessages) throws FormulaException
    {
        try
        {
            this.trackReferences = true;
            this.showErrors = true;
            this.evalContext.setResolveReferences(true);
            final Object result = this.computeRaw(text, sheet, sheet.getActiveRow(), sheet.getActiveColumn(), mode, false, false, showMessages);
            this.trackReferences = false;
            this.showErrors = false;
            this.evalContext.setResolveReferences(false);
            return result;
        }
        catch (FormulaException ex)
        {
            this.trackReferences = false;
            this.showErrors = false;
            this.evalContext.setResolveReferences(false);
            throw ex;
        }
    }

    /**
     * Works like computeValue but at the given cell, with the number evaluator's extended mode on
     * for the call and the volatile flag passed to evaluateText. Because volatileFlag is non-null,
     * it alone sets noCache there: true keeps the result out of resultCache.
     */
    private Object computeValueAt(final String text, final SheetModel2 sheet, final short mode, final int row, final int column, final boolean volatileFlag) throws FormulaException
    {
        try
        {
            this.trackReferences = true;
            this.showErrors = true;
            this.numberEvaluator.setExtended(true);
            this.evalContext.setResolveReferences(true);
            final Object result = this.evaluateText(text, sheet, row, column, mode, false, false, volatileFlag, false);
            this.trackReferences = false;
            this.showErrors = false;
            this.numberEvaluator.setExtended(false);
            this.evalContext.setResolveReferences(false);
            return result;
        }
        catch (FormulaException ex)
        {
            this.trackReferences = false;
            this.showErrors = false;
            this.evalContext.setResolveReferences(false);
            throw ex;
        }
    }

    /**
     * Mode 0 with messages shown.
     */
    public static Object evaluateValueSimple(final String text, final SheetModel2 sheet) throws FormulaException
    {
        return evaluateValue(text, sheet, (short) 0);
    }

    /**
     * Goes through computeResultOrText, which resolves references, while evaluateResultOrText
     * turns resolution off.
     */
    public static Object evaluateResult(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeResultOrText(text, sheet, row, column);
    }

    /**
     * Evaluates at mode 0 with messages and format tracking on, reference resolution off and
     * lenient parsing, and turns these switches back off afterwards. A thrown FormulaException
     * gives back the text itself. showErrors keeps whatever value the instance last had, so a bad
     * formula either throws and becomes the text here, or returns its text directly.
     */
    public static Object evaluateResultOrText(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        final FormulaUtil util = CalcFactory.forContext(sheet.getSheet().getAppContext());
        Object result;
        try
        {
            util.trackReferences = true;
            util.evalContext.setResolveReferences(false);
            util.numberEvaluator.setLenient(true);
            result = util.evaluateText(text, sheet, row, column, (short) 0, false, false, null, true);
        }
        catch (FormulaException ex)
        {
            result = text;
        }
        util.trackReferences = false;
        util.evalContext.setResolveReferences(false);
        util.numberEvaluator.setLenient(false);
        return result;
    }

    /**
     * Same as evaluateResultOrText, but with references resolved and through evaluateCell (mode 0,
     * messages on). The three switches are reset whether or not evaluation failed.
     */
    private Object computeResultOrText(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        Object result;
        try
        {
            this.trackReferences = true;
            this.evalContext.setResolveReferences(true);
            this.numberEvaluator.setLenient(true);
            result = this.evaluateCell(text, sheet, row, column, false);
        }
        catch (FormulaException ex)
        {
            result = text;
        }

        this.trackReferences = false;
        this.evalContext.setResolveReferences(false);
        this.numberEvaluator.setLenient(false);
        return result;
    }

    public static Object evaluateArrayResult(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeArrayResult(text, sheet, row, column);
    }

    /**
     * Mode 4 with showErrors off, so a failing formula comes back as its text rather than
     * throwing; ignoreSheet makes literal numbers parse without the sheet's settings. Only an
     * exception that escapes evaluateText gives null.
     */
    private Object computeArrayResult(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        try
        {
            this.showErrors = false;
            this.evalContext.setResolveReferences(false);
            this.trackReferences = false;
            return this.computeRaw(text, sheet, row, column, (short) 4, true, false, true);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public static Object evaluateReference(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        return evaluateReferenceFlagged(text, sheet, row, column, null);
    }

    public static Object evaluateReferenceFlagged(final String text, final SheetModel2 sheet, final int row, final int column, final Boolean volatileFlag)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeReferenceFlagged(text, sheet, row, column, volatileFlag);
    }

    /**
     * Used by evaluateStandalone with a null sheet and cell -1, -1.
     */
    private Object computeReference(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        return this.computeReferenceFlagged(text, sheet, row, column, null);
    }

    /**
     * Evaluates at mode 0 without reference resolution and with showErrors off, so failures give
     * the text, not an exception. In batch mode the context is cloned first and the clone kept in
     * the field, so from then on this instance works on the clone and leaves the previous context
     * object as it was.
     */
    private Object computeReferenceFlagged(final String text, final SheetModel2 sheet, final int row, final int column, final Boolean volatileFlag)
    {
        try
        {
            this.showErrors = false;
            if (sheet != null && sheet.getSheet().isBatchMode())
            {
                this.evalContext = (DialogConfig) this.evalContext.clone();
            }

            this.evalContext.setResolveReferences(false);
            return this.evaluateCellFlagged(text, sheet, row, column, false, volatileFlag);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public static SheetStorage evaluateRange(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeRange(text, sheet, row, column, (short) 0);
    }

    public static SheetStorage evaluateRangeTyped(final String text, final SheetModel2 sheet, final int row, final int column, final short mode)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeRange(text, sheet, row, column, mode);
    }

    /**
     * Parses with whatever mode the parser currently has, then builds storage with the given mode
     * at that cell. The parse leaves its tokens in parser for buildRange to read, and a
     * FormulaException gives null.
     */
    private SheetStorage computeRange(final String text, final SheetModel2 sheet, final int row, final int column, final short mode)
    {
        try
        {
            this.parser.evaluate(text, sheet, row, column);
            return this.buildRange(sheet, row, column, mode, null, 0, -1);
        }
        catch (FormulaException ex)
        {
            return null;
        }
    }

    public static SheetStorage evaluateRangeFromCell(final String text, final FormulaEvaluator evaluator, final boolean keepAll, final int start, final int end) throws FormulaException
    {
        return CalcFactory.forContext(evaluator.getSheetModel().getSheet().getAppContext()).computeRangeFromCell(text, evaluator, keepAll, start, end);
    }

    public static SheetStorage evaluateRangeWith(final String text, final SheetModel2 sheet, final FilterRange filterRange) throws FormulaException
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeRangeWith(text, sheet, filterRange);
    }

    /**
     * Parses in mode 5 at cell (0, 0), then builds storage filtered by filterRange rather than by
     * a cell position. On failure the context is finished, the user is asked with the error code
     * and the text prefixed by an apostrophe, and the exception is rethrown.
     */
    private SheetStorage computeRangeWith(final String text, final SheetModel2 sheet, final FilterRange filterRange) throws FormulaException
    {
        try
        {
            this.parser.setMode(5);
            this.parser.evaluate(text, sheet, 0, 0);
            this.parser.setMode(0);
            final LinkedList<Token> tokens = this.parser.getTokenList();
            final SheetStorage storage = this.evalContext.buildFilterStorage(tokens, sheet, filterRange);
            // The compressed setting is copied from the sheet.
            storage.setCompressed(sheet.isCompressed());
            this.evalContext.finish();
            return storage;
        }
        catch (FormulaException ex)
        {
            this.evalContext.finish();
            MessageBox.ask(ex.getMessage(), '\'' + text, "");
            throw ex;
        }
    }

    /**
     * Parses in mode 5 at (0, 0) against the evaluator's sheet, optionally thins repeated names,
     * then builds mode-5 storage with the evaluator and start. On failure the context is finished
     * before the exception is rethrown.
     */
    private SheetStorage computeRangeFromCell(final String text, final FormulaEvaluator evaluator, final boolean keepAll, final int start, final int end) throws FormulaException
    {
        try
        {
            this.parser.setMode(5);
            this.parser.evaluate(text, evaluator.getSheetModel(), 0, 0);
            this.parser.setMode(0);
            final LinkedList<Token> tokens = this.parser.getTokenList();
            if (tokens != null && !keepAll)
            {
                // Drops a name token that repeats the previous one directly
                final LinkedList<Token> tokens2 = new LinkedList<Token>();
                // previous holds the last name that a later one may repeat; any token other than
                // type 220 that is not such a name clears it.
                Token previous = null;
                while (!tokens.isEmpty())
                {
                    int repeatable = 0;
                    final Token token = tokens.poll();
                    final short kind = token.type;
                    if (kind == 220)
                    {
                        tokens2.add(token);
                        continue;
                    }

                    // Only names whose style type resolves to 2 take part; any other token falls
                    // through with repeatable 0 and clears previous.
                    if (kind == 2 && BorderPainter.resolveStyleType(evaluator, token.text, keepAll, start) == 2)
                    {
                        if (previous == null)
                        {
                            repeatable = 1;
                        }
                        else
                        {
                            // Example: name "A", a type-220 token, then name "a" keeps "A" and the
                            // 220 token and drops "a", because the 220 token leaves previous
                            // unchanged and the comparison ignores case. With any other token
                            // between them, both names stay.
                            if (token.text.equalsIgnoreCase(previous.text))
                            {
                                continue;
                            }
                            repeatable = 1;
                        }
                    }
                    previous = repeatable != 0 ? token : null;
                    tokens2.add(token);
                }
                // The loop has drained the parser's list, so the thinned list is assigned back to
                // the parser, from which buildRange takes its tokens.
                this.parser.tokens = tokens2;
            }
            return this.buildRange(evaluator.getSheetModel(), 0, 0, (short) 5, evaluator, start, end);
        }
        catch (FormulaException ex)
        {
            this.evalContext.finish();
            throw ex;
        }
    }

    /**
     * Builds storage from whatever tokens the preceding parse left in parser, so a parse must come
     * first. The compressed setting is copied from the sheet and the context finished before
     * returning.
     */
    private SheetStorage buildRange(final SheetModel2 sheet, final int row, final int column, final short mode, final FormulaEvaluator evaluator, final int start, final int end) throws FormulaException
    {
        final LinkedList<Token> tokens = this.parser.getTokenList();
        final SheetStorage storage = this.evalContext.buildStorage(tokens, sheet, row, column, mode, evaluator, start);
        storage.setCompressed(sheet.isCompressed());
        this.evalContext.finish();
        return storage;
    }

    public static Object evaluateDisplay(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        return evaluateDisplayFlagged(text, sheet, row, column, true);
    }

    /**
     * Uses edit mode 1, and leaves trackReferences switched on after the call.
     */
    public static Object evaluateDisplayFlagged(final String text, final SheetModel2 sheet, final int row, final int column, final boolean showMessages)
    {
        final FormulaUtil util = CalcFactory.forContext(sheet.getSheet().getAppContext());
        util.trackReferences = true;
        return util.computeDisplayFlagged(text, sheet, row, column, 1, showMessages);
    }

    /**
     * Edit mode 0 makes evaluateText hand a reported FormulaException back as the value instead of
     * throwing it.
     */
    public static Object evaluateDisplayDefault(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        return computeDisplay(text, sheet, row, column, 0);
    }

    private static Object computeDisplay(final String text, final SheetModel2 sheet, final int row, final int column, final int editMode)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeDisplayFlagged(text, sheet, row, column, editMode, true);
    }

    /**
     * Evaluates at mode 0 with errors shown, parsing literals without the sheet. A text result is
     * turned into a range for a formula holding that text as a quoted constant. A SheetStorage is
     * kept only if CellDrawing.canEdit allows it for editMode. Anything else, such as numbers,
     * booleans, error values or a returned exception, passes through, and a thrown
     * FormulaException gives null.
     */
    private Object computeDisplayFlagged(final String text, final SheetModel2 sheet, final int row, final int column, final int editMode, final boolean showMessages)
    {
        this.showErrors = true;
        Object result = null;
        try
        {
            result = this.computeRaw(text, sheet, row, column, (short) 0, true, editMode == 0, showMessages);
        }
        catch (FormulaException ex)
        {
            this.showErrors = false;
            return null;
        }
        this.showErrors = false;
        if (result instanceof String)
        {
            return evaluateRange('=' + FormulaFormatter.quoteDouble(text), sheet, row, column);
        }

        if (!(result instanceof SheetStorage))
        {
            return result;
        }

        final SheetStorage sheetStorage = (SheetStorage) result;
        if (CellDrawing.canEdit(sheetStorage, editMode, sheet))
        {
            return sheetStorage;
        }

        return null;
    }

    public static SheetStorage evaluateRangeChecked(final String text, final SheetModel2 sheet, final int row, final int column) throws FormulaException
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeRangeChecked(text, sheet, row, column);
    }

    /**
     * Uses mode 6 with errors shown and strict mode on, showing messages only while the view is
     * not loading; both switches are reset on either path. Numbers, booleans and error values
     * become '=' plus their string form. A text result counts only if it equals the input, and is
     * then quoted. The mode-6 "w50015" path returns the text with a leading apostrophe, which
     * differs from the input and so gives null.
     */
    private SheetStorage computeRangeChecked(final String text, final SheetModel2 sheet, final int row, final int column) throws FormulaException
    {
        try
        {
            if (sheet != null && sheet.getSheet().isBatchMode())
            {
                this.evalContext = (DialogConfig) this.evalContext.clone();
            }

            this.showErrors = true;
            this.evalContext.setStrictMode(true);
            final Object result = this.computeRaw(text, sheet, row, column, (short) 6, true, false, !sheet.getSheet().isLoading());
            this.showErrors = false;
            this.evalContext.setStrictMode(false);
            if (result == null)
            {
                return null;
            }

            if (result instanceof SheetStorage)
            {
                return (SheetStorage) result;
            }

            String formulaText;
            if (result instanceof Number || result instanceof Boolean || result instanceof ErrorValue)
            {
                formulaText = result.toString();
            }
            else
            {
                if (!text.equals(result))
                {
                    return null;
                }

                formulaText = FormulaFormatter.quoteDouble(text);
            }

            return evaluateRange('=' + formulaText, sheet, row, column);
        }
        catch (FormulaException ex)
        {
            this.showErrors = false;
            this.evalContext.setStrictMode(false);
            throw ex;
        }
    }

    /**
     * evaluateText with no volatile flag, so caching follows the view's loading and recalculation
     * state.
     */
    private Object computeRaw(final String text, final SheetModel2 sheet, final int row, final int column, final short mode, final boolean ignoreSheet, final boolean returnError, final boolean showMessages) throws FormulaException
    {
        return this.evaluateText(text, sheet, row, column, mode, ignoreSheet, returnError, null, showMessages);
    }

    /**
     * Dispatches on the first character of the separator-normalized text. '#' gives an ErrorValue
     * if the text names one, an apostrophe or '*' keeps the text, '+' or '-' tries a signed
     * literal, and '=' goes to formula evaluation. Anything else becomes a boolean, kept digit
     * text, a literal, a calculated number or the text itself. A signed literal that does not
     * parse, such as "-A1", also goes to the formula path. Null gives null and an empty string is
     * returned as is.
     */
    private Object evaluateText(String text, final SheetModel2 sheet, final int row, final int column, final short mode, final boolean ignoreSheet, boolean returnError, final Boolean volatileFlag, boolean showMessages) throws FormulaException
    {
        try
        {
            if (text == null)
            {
                return null;
            }

            final int length = text.length();
            if (length == 0)
            {
                return text;
            }

            // Cleared first so a result without a format never reports the format of the previous
            // evaluation.
            this.lastFormat = null;
            final String normalized = ArgSeparator.normalize(text);
            switch (normalized.charAt(0))
            {
                case '#':
                {
                    final ErrorValue errorValue = ErrorValue.fromText(normalized);
                    return errorValue != null ? errorValue : text;
                }
                case '\'':
                {
                    return text;
                }
                case '*':
                {
                    return text;
                }
                case '+':
                case '-':
                {
                    // A lone sign stays text.
                    if (length <= 1)
                    {
                        return text;
                    }

                    // ignoreSheet parses without the sheet's cell settings.
                    final double value = this.numberEvaluator.parseNumber(normalized, ignoreSheet ? null : sheet, row, column);
                    if (!Double.isNaN(value))
                    {
                        if (this.trackReferences)
                        {
                            this.lastFormat = this.numberEvaluator.getParsedFormat();
                        }

                        // Whole values come back as Long and others as Double: 5.0 gives 5L and
                        // 2.5 stays 2.5. A value beyond the long range casts to a saturated long
                        // that differs from it, so it stays Double.
                        if (value == (long) value)
                        {
                            return BoxCache.boxLong((long) value);
                        }

                        return BoxCache.boxDouble(value);
                    }
                    break;
                }
                case '=':
                {
                    break;
                }
                default:
                {
                    // The comparison is case-insensitive, so "true" and "True" are booleans too.
                    if (normalized.toUpperCase().equals("TRUE"))
                    {
                        return Boolean.TRUE;
                    }

                    if (normalized.toUpperCase().equals("FALSE"))
                    {
                        return Boolean.FALSE;
                    }

                    // Checked before any parsing so such digit strings keep their leading zeros;
                    // the returned apostrophe marks the value as text.
                    if (this.isDigitText(text, sheet, row, column))
                    {
                        return "'".concat(text);
                    }

                    double value = this.numberEvaluator.parseNumber(text, ignoreSheet ? null : sheet, row, column);
                    if (Double.isNaN(value))
                    {
                        // The calculation fallback receives the sheet even when ignoreSheet is
                        // set.
                        value = this.calculator.calculate(text, sheet, row, column);
                        final CellStyle2 format = this.calculator.getResultFormat();
                        // The calculator's format is taken only for a real number, and only when
                        // shouldUseFormat accepts it against the calculator's source format.
                        if (!Double.isNaN(value) && this.shouldUseFormat(this.calculator.sourceFormat, format))
                        {
                            this.lastFormat = format;
                        }
                    }
                    else if (this.trackReferences)
                    {
                        this.lastFormat = this.numberEvaluator.getParsedFormat();
                    }

                    if (Double.isNaN(value))
                    {
                        return text;
                    }

                    if (value == (long) value)
                    {
                        return BoxCache.boxLong((long) value);
                    }

                    return BoxCache.boxDouble(value);
                }
            }

            // Only formulas longer than one character, with a sheet, are evaluated; a lone '=' or
            // a null sheet leaves the text as the result.
            if (length > 1 && sheet != null)
            {
                final SpreadsheetView view = sheet.getSheet();
                final boolean loading = view.isLoading();
                this.parser.setMode(mode);
                // While loading, messages are suppressed unless the view is being edited.
                if (loading && !view.isEditing())
                {
                    showMessages = false;
                }

                // Example: view id 7, sheet "Data" and formula "=A1" give the key "7Data=A1".
                final String cacheKey = new StringBuilder(String.valueOf(view.getId())).append(sheet.getName()).append(text).toString();
                if (loading)
                {
                    // Reuse a cached result, copying its reference tokens
                    final Object cached = this.resultCache.get(cacheKey);
                    // A cached SheetStorage is read as a CellValue.
                    if (cached instanceof SheetStorage)
                    {
                        final CellValue cellValue = (CellValue) cached;
                        final CellValue copy = new CellValue(mode);
                        final FormulaToken[] items = cellValue.getItems();
                        final FormulaToken[] items2 = new FormulaToken[items.length];
                        // Reference tokens (types 3, 4, 17 and 18, which other methods here parse
                        // as cell references) are cloned and the other tokens shared, so the copy
                        // and the cached entry do not share reference token objects. The shared
                        // setting and flags 2 and 32768 are carried over to the copy.
                        for (int i = 0; i < items.length; ++i)
                        {
                            int needsCopy = 0;
                            switch (items[i].type)
                            {
                                case 3:
                                case 4:
                                case 17:
                                case 18:
                                {
                                    needsCopy = 1;
                                    break;
                                }
                            }
                            if (needsCopy != 0)
                            {
                                items2[i] = (FormulaToken) items[i].clone();
                            }
                            else
                            {
                                items2[i] = items[i];
                            }
                        }

                        copy.setItems(items2);
                        if (cellValue.isShared())
                        {
                            copy.setShared(true);
                        }

                        if (cellValue.hasFlag(2))
                        {
                            copy.setValid(true, 2);
                        }

                        if (cellValue.hasFlag(32768))
                        {
                            copy.setValid(true, 32768);
                        }

                        return copy;
                    }
                }

                // Example: "=SUBTOTAL(9,T[[Amount]])" becomes "=SUBTOTAL(9,T[Amount])", keeping
                // one bracket from each side of the inner name. Only the first "[[" and the first
                // "]]" are looked at, and a pair holding a comma is left as is.
                if (text.startsWith("=SUBTOTAL(") && text.contains("[[") && text.contains("]]"))
                {
                    final int index = text.indexOf("[[");
                    final int index2 = text.indexOf("]]");
                    final String substring = text.substring(index + 1, index2 + 1);
                    if (!substring.contains(","))
                    {
                        text = new StringBuilder(String.valueOf(text.substring(0, index))).append(substring).append(text.substring(index2 + 2)).toString();
                    }
                }

                // Named-range parsing is off for formulas; computeReferenceTokens is the one
                // method here that turns it on.
                this.parser.setNamedRange(false);
                this.parser.evaluateFormula(text, sheet, row, column, volatileFlag, showMessages);
                final LinkedList<Token> tokens = this.parser.getTokenList();
                this.evalContext.calcOption = volatileFlag;
                final Object result = this.evalContext.compute(tokens, sheet, row, column, mode);
                // noCache decides whether a result from a loading view is kept. An explicit
                // volatileFlag decides alone. Otherwise noCache comes from view.isRecalcNeeded,
                // and only when the view is not loading (or is in mode 30) and the sheet is
                // unlocked. Example: a loading view in any other mode always caches.
                boolean noCache = false;
                if (volatileFlag == null)
                {
                    if (!view.isLoading() || view.getMode() == 30)
                    {
                        if (sheet.isLocked())
                        {
                            noCache = false;
                        }
                        else
                        {
                            noCache = view.isRecalcNeeded();
                        }
                    }
                }
                else
                {
                    noCache = volatileFlag;
                }

                if (loading && !noCache)
                {
                    // Emptied as a whole once it holds more than 30000 entries.
                    if (this.resultCache.size() > 30000)
                    {
                        this.resultCache.clear();
                    }

                    this.resultCache.put(cacheKey, result);
                }

                // The result style is read only after finish, and replaces lastFormat only if
                // shouldUseFormat accepts it against baseStyle.
                this.evalContext.finish();
                final CellStyle2 resultStyle = this.evalContext.getResultStyle();
                if (this.shouldUseFormat(this.evalContext.baseStyle, resultStyle))
                {
                    this.lastFormat = resultStyle;
                }

                return result;
            }
        }
        catch (FormulaException ex)
        {
            // Finished first so the context is closed even when the exception propagates.
            this.evalContext.finish();
            final AppContext2 appContext = sheet.getSheet().getAppContext();
            // Outside this branch, with errors hidden or in batch mode, the exception is dropped
            // and the text returned at the end.
            if (this.showErrors && !sheet.getSheet().isBatchMode())
            {
                // returnError hands the exception back as the value instead of throwing it, with
                // no message.
                if (returnError)
                {
                    return ex;
                }

                final String code = ex.getMessage();
                // For "w50015", mode 6 returns the text prefixed by an apostrophe after an
                // optional message, and headless mode falls through to the throw. Otherwise,
                // without messages, the same prefixed text is returned; with messages the user is
                // asked, where answer 0 returns it and any other answer, or a retried parse,
                // throws.
                if (code.equals("w50015"))
                {
                    if (mode == 6)
                    {
                        if (showMessages)
                        {
                            MessageBox.show("w11907");
                        }

                        return new StringBuilder(String.valueOf('\'')).append(text).toString();
                    }

                    if (!AppContext2.headless)
                    {
                        if (!showMessages)
                        {
                            return new StringBuilder(String.valueOf('\'')).append(text).toString();
                        }

                        if (!this.parser.isRetried() && MessageBox.ask(code, new StringBuilder(String.valueOf('\'')).append(text).toString(), "") == 0)
                        {
                            return new StringBuilder(String.valueOf('\'')).append(text).toString();
                        }
                    }
                }
                else
                {
                    // Other codes hide the formula bar popup before any message is shown.
                    if (appContext.formulaBar != null)
                    {
                        appContext.formulaBar.getPopup((SheetView) appContext.getActiveView()).setVisible(false);
                        appContext.formulaBar.setPopupVisible(false);
                    }

                    if (showMessages)
                    {
                        MessageBox.show(code);
                    }

                    if (appContext.getEditController() != null && appContext.getEditController().isActive())
                    {
                        // Moves the caret in front of the last closing parenthesis
                        final SheetView sheetView = (SheetView) appContext.getActiveView();
                        if (sheetView != null && sheetView.getActiveEditor() != null && sheetView.getActiveEditor() instanceof CellEditor2)
                        {
                            final TextEditor textEditor = ((CellEditor2) sheetView.getActiveEditor()).getView();
                            // 41 is the character code of ')'. The caret position adds the
                            // editor's currentOffset to that index, and the formula bar caret is
                            // then set to the same dot.
                            final int lastIndex = textEditor.getText().lastIndexOf(41);
                            if (lastIndex != -1)
                            {
                                final long startOffset = ((CellEditor2) sheetView.getActiveEditor()).currentOffset();
                                textEditor.getCaret().setPosition(startOffset + lastIndex);
                                appContext.formulaBar.getEditor().getCaret().setPosition((int) textEditor.getCaret().getDot());
                            }
                        }
                    }
                }
                throw ex;
            }
        }
        catch (Exception ex2)
        {
            // Any other failure is logged with the text, and the text itself is returned.
            ErrorLog.log(text, ex2);
        }

        return text;
    }

    /**
     * A new format replaces the base only while trackReferences is on. It does so when the base
     * has no format, no pattern or the pattern "General" in any case, or when the two form a date
     * pair according to isDateFormatPair; otherwise the base format stands.
     */
    private boolean shouldUseFormat(final CellStyle2 format, final CellStyle2 other)
    {
        String pattern = null;
        if (format != null)
        {
            pattern = format.pattern;
        }

        if (this.trackReferences)
        {
            if (format == null || pattern == null || pattern.equalsIgnoreCase("General"))
            {
                return true;
            }

            if (other != null && isDateFormatPair(format, other))
            {
                return true;
            }
        }

        return false;
    }

    // Both styles are of category 11 and their date/time parts fit together
    public static boolean isDateFormatPair(final CellStyle2 format, final CellStyle2 other)
    {
        if (format.category != 11 || format.category != other.category)
        {
            return false;
        }

        // Example: a base with date and time parts paired with a date-only other matches. So do a
        // date-only base whose pattern starts with "yyyy" paired with a time-only other, and a
        // time-only base paired with any other that has a date part. A base with neither part
        // never matches.
        final CellTextUtil first = CellTextUtil.parse(format.pattern);
        final boolean firstDate = first.hasDatePart();
        final boolean firstTime = first.hasTimePart();
        final CellTextUtil second = CellTextUtil.parse(other.pattern);
        final boolean secondDate = second.hasDatePart();
        final boolean secondTime = second.hasTimePart();
        return (firstDate && firstTime && secondDate && !secondTime) || (firstDate && !firstTime && format.pattern.startsWith("yyyy") && !secondDate && secondTime) || (!firstDate && firstTime && secondDate);
    }

    /**
     * Runs with no sheet at cell -1, -1, so text starting with '=' comes back unchanged; failures
     * give null rather than the declared exception.
     */
    public static Object evaluateStandalone(final String text, final AppContext2 appContext) throws FormulaException
    {
        return CalcFactory.forContext(appContext).computeReference(text, null, -1, -1);
    }

    /**
     * Mode 0, exceptions thrown rather than returned, messages on.
     */
    private Object evaluateCell(final String text, final SheetModel2 sheet, final int row, final int column, final boolean ignoreSheet) throws FormulaException
    {
        return this.evaluateCellFlagged(text, sheet, row, column, ignoreSheet, null);
    }

    private Object evaluateCellFlagged(final String text, final SheetModel2 sheet, final int row, final int column, final boolean ignoreSheet, final Boolean volatileFlag) throws FormulaException
    {
        return this.evaluateText(text, sheet, row, column, (short) 0, ignoreSheet, false, volatileFlag, true);
    }

    // Long digit strings (or ones with a leading zero) in unformatted cells stay text
    private boolean isDigitText(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        if (sheet != null && text != null)
        {
            final int length = text.length();
            // Example: "012345" (six digits, leading zero) and "123456789012" (twelve digits) stay
            // text, while "1234567" goes on to be parsed as a number. Any non-digit character also
            // sends the text on to normal parsing.
            if (length < 6)
            {
                return false;
            }

            final CellStyle2 style = sheet.getCellStyle(row, column);
            // Only cells with no style, with category 0, or with category 11 and the pattern
            // "General" qualify.
            if (style != null && style.category != 0 && (style.category != 11 || !"General".equals(style.pattern)))
            {
                return false;
            }

            final char[] charArray = text.toCharArray();
            if (charArray[0] != '0' && length < 12)
            {
                return false;
            }

            for (int length2 = charArray.length, i = 0; i < length2; ++i)
            {
                if (charArray[i] < '0' || charArray[i] > '9')
                {
                    return false;
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Reads the lastFormat left by the latest evaluateText on the view's instance, so it must be
     * read before that instance evaluates anything else.
     */
    public static CellStyle2 getFormat(final SpreadsheetView view, final AppContext2 appContext)
    {
        return CalcFactory.forView(view, appContext).lastFormat;
    }

    public static CellStyle2 getFormatOf(final SheetModel2 sheet)
    {
        return getFormat(sheet.getSheet(), null);
    }

    public static String evaluateAsText(final String text, final SheetModel2 sheet)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeAsText(text, sheet);
    }

    /**
     * Re-renders text as a formula at the active cell, moving each cell reference's anchoring one
     * step and copying other tokens unchanged. The text is parsed with a leading '=' added, and
     * any failure gives null.
     */
    private String computeAsText(final String text, final SheetModel2 sheet)
    {
        try
        {
            final int row = sheet.getActiveRow();
            final int column = sheet.getActiveColumn();
            this.parser.evaluate('=' + text, sheet, row, column);
            final LinkedList<Token> tokens = this.parser.getTokenList();
            final StringBuilder sb = new StringBuilder();
            while (!tokens.isEmpty())
            {
                final Token token = tokens.poll();
                switch (token.type)
                {
                    case 3:
                    case 4:
                    case 17:
                    case 18:
                    {
                        final CellRange range = CellReferenceParser.parseAtRangeDefault(token.text, sheet, row, column);
                        // Each start, and for types 4 and 18 each end, moves one step through the
                        // cycle A1, $A$1, A$1, $A1, A1. A relative column flips both flags, while
                        // an absolute column only becomes relative. Example: $A$1 loses its column
                        // anchor and becomes A$1.
                        if (!range.startColumnAbsolute && !range.startRowAbsolute || !range.startColumnAbsolute && range.startRowAbsolute)
                        {
                            range.startRowAbsolute = !range.startRowAbsolute;
                            range.startColumnAbsolute = !range.startColumnAbsolute;
                        }
                        else
                        {
                            range.startColumnAbsolute = false;
                        }

                        if (range.getType() == 4 || range.getType() == 18)
                        {
                            if (!range.endColumnAbsolute && !range.endRowAbsolute || !range.endColumnAbsolute && range.endRowAbsolute)
                            {
                                range.endRowAbsolute = !range.endRowAbsolute;
                                range.endColumnAbsolute = !range.endColumnAbsolute;
                            }
                            else
                            {
                                range.endColumnAbsolute = false;
                            }
                        }

                        final String renderReference = FormulaFormatter.renderReference(range, sheet, row, column);
                        sb.append(renderReference);
                        continue;
                    }

                    default:
                    {
                        sb.append(token.text);
                        continue;
                    }
                }
            }

            return sb.toString();
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public static Vector evaluateToVector(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeToVector(text, sheet, row, column);
    }

    /**
     * Lists the cell ranges a formula refers to from the given cell. The parse's tokens are kept
     * in a copy, buildStorage takes tokens from the original list as it evaluates, and only as
     * many copied tokens as were taken are examined. References of types 3, 4, 17, 18, 23 and 24
     * are parsed and cloned into the vector; a type-107 token adds the cells of the named source
     * that loadSource finds, through collectShiftedCells with one shared table for the call.
     */
    private Vector computeToVector(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        final LinkedList<Token> tokens = parseTokens(text, sheet, row, column);
        if (tokens == null || tokens.size() == 0)
        {
            return null;
        }

        final LinkedList linkedList = (LinkedList) tokens.clone();
        int size = linkedList.size();
        try
        {
            // parseTokens ignores parse errors, so a partial token list can reach this build.
            this.evalContext.buildStorage(tokens, sheet, row, column, (short) 0, null, 0);
        }
        catch (FormulaException ex)
        {
            // A failed build leaves out the last token taken. Example: five tokens with two left
            // when it throws means three were taken, so two are examined.
            --size;
        }
        // Only the tokens consumed by the evaluation are collected
        int remaining = size - tokens.size();
        final Vector<CellRange> vector = new Vector<CellRange>();
        final Hashtable<String, String> hashtable = new Hashtable<String, String>();
        while (remaining > 0)
        {
            final Token token = (Token) linkedList.poll();
            switch (token.type)
            {
                case 3:
                case 4:
                case 17:
                case 18:
                case 23:
                case 24:
                {
                    final CellRange range = CellReferenceParser.parseAtRangeDefault(token.text, sheet, row, column);
                    if (range != null)
                    {
                        vector.add((CellRange) range.clone());
                        break;
                    }
                    break;
                }
                case 107:
                {
                    // Names are looked up through the view's loadSource; a name it does not find
                    // adds nothing.
                    final SheetStorage named = sheet.getSheet().loadSource(sheet, token.text);
                    if (named == null)
                    {
                        break;
                    }
                    CellDrawing.collectShiftedCells(vector, named.getItems(), sheet, row, column, hashtable);
                    break;
                }
            }
            --remaining;
        }
        return vector;
    }

    public static Vector evaluateTokens(final LinkedList tokens, final SheetModel2 sheet, final int row, final int column)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeTokens(tokens, sheet, row, column);
    }

    /**
     * Works like computeToVector on a caller's token list, which the build drains. The context is
     * always cloned first and the clone kept in the field, and references whose start row or start
     * column is -1 are left out.
     */
    private Vector computeTokens(final LinkedList tokens, final SheetModel2 sheet, final int row, final int column)
    {
        if (tokens == null || tokens.size() == 0)
        {
            return null;
        }

        final LinkedList linkedList = (LinkedList) tokens.clone();
        int size = linkedList.size();
        try
        {
            this.evalContext = (DialogConfig) this.evalContext.clone();
            this.evalContext.buildStorage(tokens, sheet, row, column, (short) 0, null, 0);
        }
        catch (FormulaException ex)
        {
            --size;
        }
        // Only the tokens consumed by the evaluation are collected
        int remaining = size - tokens.size();
        final Vector<CellRange> vector = new Vector<CellRange>();
        final Hashtable<String, String> hashtable = new Hashtable<String, String>();
        while (remaining > 0)
        {
            final Token token = (Token) linkedList.poll();
            switch (token.type)
            {
                case 3:
                case 4:
                case 17:
                case 18:
                case 23:
                case 24:
                {
                    final CellRange range = CellReferenceParser.parseAtRangeDefault(token.text, sheet, row, column);
                    if (range != null && range.startRow != -1 && range.startColumn != -1)
                    {
                        vector.add((CellRange) range.clone());
                        break;
                    }
                    break;
                }
                case 107:
                {
                    final SheetStorage named = sheet.getSheet().loadSource(sheet, token.text);
                    if (named == null)
                    {
                        break;
                    }
                    CellDrawing.collectShiftedCells(vector, named.getItems(), sheet, row, column, hashtable);
                    break;
                }
            }
            --remaining;
        }
        return vector;
    }

    private LinkedList getTokens(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        return this.getTokensFlagged(text, sheet, row, column, null);
    }

    /**
     * Parses as a formula without messages; a FormulaException gives null rather than a partial
     * list.
     */
    private LinkedList getTokensFlagged(final String text, final SheetModel2 sheet, final int row, final int column, final Boolean volatileFlag)
    {
        try
        {
            this.parser.evaluateFormula(text, sheet, row, column, volatileFlag, false);
            return this.parser.getTokenList();
        }
        catch (FormulaException ex)
        {
            return null;
        }
    }

    public static LinkedList parseTokens(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).parseTokensQuiet(text, sheet, row, column);
    }

    /**
     * Unlike getTokensFlagged, a parse error is ignored and whatever token list the parser holds
     * is returned, possibly partial.
     */
    private LinkedList parseTokensQuiet(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        try
        {
            this.parser.evaluate(text, sheet, row, column);
        }
        catch (FormulaException ex)
        {
        }
        return this.parser.getTokenList();
    }

    public static LinkedList[] parseReferenceTokens(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeReferenceTokens(text, sheet, row, column);
    }

    /**
     * Maps a parse to character positions. The first list holds {type, offset, length} for each
     * reference, and for each name that loadSource finds; the second holds {type, offset, depth}
     * for each 250 and 215 token. Offsets add up token text lengths, starting at 1 when the
     * normalized text begins with '='. A 250 records the depth before raising it and a 215 lowers
     * it before recording, so a matching pair shares a depth: 250, 250, 215, 215 give 0, 1, 1, 0.
     */
    private LinkedList[] computeReferenceTokens(final String text, final SheetModel2 sheet, final int row, final int column)
    {
        try
        {
            this.parser.setNamedRange(true);
            this.parser.evaluate(text, sheet, row, column);
            this.parser.setNamedRange(false);
        }
        catch (FormulaException ex)
        {
        }
        final LinkedList<Token> tokens = this.parser.getTokenList();
        if (tokens == null || tokens.size() == 0)
        {
            return null;
        }

        int offset = 0;
        if (ArgSeparator.normalize(text).charAt(0) == '=')
        {
            offset = 1;
        }

        int depth = 0;
        final int size = tokens.size();
        final LinkedList<int[]> list = new LinkedList<int[]>();
        final LinkedList<int[]> list2 = new LinkedList<int[]>();
        final LinkedList list3 = (LinkedList) tokens.clone();
        for (int i = 0; i < size; ++i)
        {
            final Token token = (Token) list3.get(i);
            switch (token.type)
            {
                case 3:
                case 4:
                case 17:
                case 18:
                case 23:
                case 24:
                case 107:
                {
                    final int kind = token.type;
                    if (kind == 107)
                    {
                        final SheetStorage named = sheet.getSheet().loadSource(sheet, token.text);
                        if (named == null)
                        {
                            break;
                        }
                    }
                    list.add(new int[]
                                              {
                                                  kind, offset, token.text.length()
                                              });
                    break;
                }
                case 250:
                {
                    list2.add(new int[]
                                              {
                                                  token.type, offset, depth
                                              });
                    ++depth;
                    break;
                }
                case 215:
                {
                    --depth;
                    list2.add(new int[]
                                              {
                                                  token.type, offset, depth
                                              });
                    break;
                }
            }
            // Every token advances the offset, whether it is recorded or not.
            offset += token.text.length();
        }
        return new LinkedList[]
        {
            list, list2
        };
    }

    public static CellRange[] evaluateNumberArray(final String text, final SheetModel2 sheet)
    {
        return evaluateNumberArrayFlagged(text, sheet, null);
    }

    public static CellRange[] evaluateNumberArrayFlagged(final String text, final SheetModel2 sheet, final Boolean volatileFlag)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeNumberArray(text, sheet, volatileFlag);
    }

    /**
     * Collects the ranges of a formula made only of references (types 3, 4, 17, 18), names (15,
     * 107) and type-258 tokens, parsed at the active cell. Any other token type gives null, as
     * does a failed parse, and a list holding only type-258 tokens gives an empty array.
     */
    private CellRange[] computeNumberArray(final String text, final SheetModel2 sheet, final Boolean volatileFlag)
    {
        final LinkedList<Token> tokensFlagged = this.getTokensFlagged(text, sheet, sheet.getActiveRow(), sheet.getActiveColumn(), volatileFlag);
        if (tokensFlagged == null)
        {
            return null;
        }

        final LinkedList list = new LinkedList();
        while (true)
        {
            if (tokensFlagged.isEmpty())
            {
                final CellRange[] array = new CellRange[list.size()];
                list.toArray(array);
                list.clear();
                return array;
            }
            final Token token = tokensFlagged.poll();
            switch (token.type)
            {
                case 3:
                case 4:
                case 17:
                case 18:
                {
                    final CellRange range = (CellRange) CellReferenceParser.parseReferenceOpt(token.text, sheet, volatileFlag).clone();
                    if (range == null)
                    {
                        return null;
                    }

                    list.add(range);
                    continue;
                }
                case 15:
                case 107:
                {
                    final CellRange range = (CellRange) CellReferenceParser.parseName(token.text, sheet).clone();
                    if (range == null)
                    {
                        return null;
                    }

                    list.add(range);
                    continue;
                }
                default:
                {
                    if (token.type != 258)
                    {
                        tokensFlagged.clear();
                        list.clear();
                        return null;
                    }
                    continue;
                }
            }
        }
    }

    public static byte getFormulaCode(final FormulaEvaluator evaluator, final SheetModel2 sheet, final String text, final boolean keepAll, final int start)
    {
        return getFormulaCodeAt(evaluator, sheet, text, keepAll, start, -1);
    }

    public static byte getFormulaCodeAt(final FormulaEvaluator evaluator, final SheetModel2 sheet, final String text, final boolean keepAll, final int start, final int end)
    {
        return CalcFactory.forContext(sheet.getSheet().getAppContext()).computeFormulaCode(evaluator, sheet, text, keepAll, start, end);
    }

    /**
     * Classifies a formula parsed in mode 5 at (0, 0), checking tokens in order so the first match
     * decides. It returns 1 when the text does not parse and 2 at the first disqualifying token.
     * It returns 3, 4 or 5 when a reference or name resolves to that style type, 6 when a type-220
     * token sits between two type-2 names, and 0 when nothing stops the scan.
     */
    private byte computeFormulaCode(final FormulaEvaluator evaluator, final SheetModel2 sheet, final String text, final boolean keepAll, final int start, final int end)
    {
        Token last = null;
        Token next = null;
        this.parser.setMode(5);
        final LinkedList<Token> tokens = this.getTokens(text, sheet, 0, 0);
        this.parser.setMode(0);
        if (tokens == null)
        {
            return 1;
        }

        while (!tokens.isEmpty())
        {
            final Token token = tokens.poll();
            final short kind = token.type;
            // last tracks the latest token other than type 220, so at a 220 token it is the one
            // just before.
            if (kind != 220)
            {
                last = token;
            }
            switch (kind)
            {
                case 2:
                case 3:
                case 4:
                case 15:
                case 17:
                case 18:
                case 107:
                {
                    // Style types 1 and 2, and values above 5, let the scan go on.
                    final byte styleType = BorderPainter.resolveStyleTypeIndexed(evaluator, token.text, keepAll, start, end);
                    if (styleType <= 0)
                    {
                        return 2;
                    }
                    if (styleType == 3)
                    {
                        return 3;
                    }
                    if (styleType == 4)
                    {
                        return 4;
                    }
                    if (styleType == 5)
                    {
                        return 5;
                    }
                    continue;
                }
                case 13:
                case 16:
                case 110:
                case 300:
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                case 311:
                case 312:
                case 313:
                case 314:
                case 315:
                case 317:
                case 318:
                case 322:
                case 324:
                case 329:
                case 330:
                case 333:
                case 336:
                case 337:
                case 339:
                case 340:
                case 341:
                case 342:
                case 343:
                case 344:
                case 345:
                case 346:
                case 347:
                case 348:
                case 349:
                case 350:
                case 351:
                case 352:
                case 385:
                case 386:
                case 390:
                case 397:
                case 398:
                case 400:
                case 401:
                case 437:
                case 439:
                case 441:
                case 449:
                case 450:
                case 455:
                case 458:
                case 463:
                case 468:
                case 710:
                case 724:
                case 740:
                case 741:
                case 742:
                case 743:
                case 744:
                case 745:
                case 746:
                case 747:
                case 748:
                case 749:
                case 750:
                case 751:
                case 752:
                case 753:
                case 754:
                case 755:
                case 756:
                case 757:
                case 758:
                case 759:
                case 760:
                case 761:
                case 762:
                case 763:
                case 764:
                case 765:
                case 766:
                case 767:
                case 768:
                case 769:
                case 770:
                case 771:
                case 772:
                case 773:
                case 774:
                case 775:
                case 776:
                case 777:
                case 778:
                case 810:
                {
                    return 2;
                }
                case 220:
                {
                    // Two names separated only by this token
                    if (!tokens.isEmpty())
                    {
                        next = tokens.getFirst();
                    }
                    if (last != null && next != null && last.type == 2 && next.type == 2)
                    {
                        return 6;
                    }
                    continue;
                }
                default:
                {
                    // Among types from 300 up, the ranges 740 to 789 and 630 to 659 and the listed
                    // values give 2; types below 300 not named in the outer switch never stop the
                    // scan.
                    if (kind >= 300)
                    {
                        if (kind >= 740 && kind < 790 || kind >= 630 && kind < 660)
                        {
                            return 2;
                        }
                        switch (kind)
                        {
                            case 320:
                            case 323:
                            case 391:
                            case 395:
                            case 401:
                            case 432:
                            case 445:
                            case 446:
                            case 447:
                            case 457:
                            case 469:
                            case 471:
                            case 474:
                            case 475:
                            case 476:
                            case 505:
                            case 506:
                            case 507:
                            case 514:
                            case 517:
                            case 520:
                            case 522:
                            case 535:
                            case 536:
                            case 539:
                            case 540:
                            case 541:
                            case 542:
                            case 544:
                            case 545:
                            case 551:
                            case 552:
                            case 553:
                            case 561:
                            case 564:
                            case 567:
                            case 568:
                            case 569:
                            case 570:
                            case 576:
                            case 577:
                            case 601:
                            case 603:
                            case 604:
                            case 607:
                            case 608:
                            case 610:
                            case 611:
                            case 612:
                            case 614:
                            case 711:
                            case 712:
                            case 714:
                            case 810:
                            {
                                return 2;
                            }
                            default:
                            {
                                continue;
                            }
                        }
                    }
                    continue;
                }
            }
        }

        return 0;
    }

    public static void setCalcFlag(final boolean flag)
    {
        FormulaUtil.calcFlag = flag;
    }

    public static boolean getCalcFlag()
    {
        return FormulaUtil.calcFlag;
    }

    /**
     * Resets the reference parser, the parser, the number evaluator and the calculator, and
     * empties the literal and load caches.
     */
    public void release()
    {
        this.commonKit.reset();
        if (this.parser != null)
        {
            this.parser.clearState();
        }

        if (this.numberEvaluator != null)
        {
            this.numberEvaluator.clearCache();
        }

        if (this.calculator != null)
        {
            this.calculator.dispose();
        }

        this.numberCache.clear();
        this.resultCache.clear();
    }
}
