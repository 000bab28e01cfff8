/*
 * Evaluates a family of worksheet functions: trigonometry, rounding and logarithms, matrix
 * algebra, Roman and base conversion, and the criteria counts and sums. evaluate maps a numeric
 * function id to a private handler. The handler converts its argument tokens through the shared
 * value resolver (evalState), walks cell ranges with the iterators and number buffer that resolver
 * owns, and reports its result through push helpers that forward to the owning FormulaEvaluator. A
 * NaN from a conversion helper is taken as a failure already handled elsewhere, so the handler
 * returns without pushing anything itself. The criteria functions keep range positions, values and
 * counts in the evaluator's formulaCache across calls, and fields such as compareOp, hasNumber,
 * lastValue, arrayMode and refMode carry state from one helper call to the next. A separate
 * byte-based path reads encoded operands directly and reports failures through errorCode instead
 * of pushing them.
 */
package formula.eval;

import app.layout.CalcFactory;
import app.layout.CellStyleHelper;
import app.props.ErrorValue;
import app.sort.TextWrapper;
import app.value.CellValue;
import app.value.DecimalValue;
import game.commonkit.CellReferenceParser;
import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.ArrayToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.RectObject;
import sheet.formula.text.token.ArcObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Handlers write instance fields and the iterators held by evalState without any locking, so calls
 * on one instance must not overlap; one call's compareOp or errorCode would otherwise be
 * overwritten by another's.
 */
public class FunctionEvaluator2 {
    /**
     * Owner of the result stack and of the shared caches; every push helper, formulaCache,
     * resultCache, iterState and the temporary value and matrix factories come from it.
     */
    private FormulaEvaluator context;

    /**
     * Set by evaluate for one call and cleared when it returns; toNumber reads book.legacyNumbers,
     * sumOf passes it on, and subtotal forwards it to the statistical evaluator, so those paths
     * only work while evaluate is running.
     */
    AppContext2 book;

    /**
     * Records whether product or productOf multiplied in at least one real number; product clears
     * it at the start and pushes 0 instead of 1 when it is still false, e.g. a product over only
     * blank cells gives 0.
     */
    private boolean hasNumber;

    private StringEncoder evalState;

    // Comparison operator of the last parsed criterion: 0 none, 1 =, 2 >, 3 >=, 4 <, 5 <=, 6 <>.
    private int compareOp;

    /**
     * The last numeric value sumOf added from a range; sum resets it to 0 before summing and
     * afterwards uses it to snap a total that is tiny relative to that value down to exactly 0.
     */
    private double lastValue;

    /**
     * True only while subtotal dispatches; productOf and sumOf pass it as a range option to
     * beginRange and setRange.
     */
    private boolean arrayMode;

    /**
     * Set by subtotal when the function number is above 100 and cleared after dispatch; like
     * arrayMode it is passed to beginRange and setRange by productOf and sumOf.
     */
    private boolean refMode;

    // Error code set by the binary operand helpers, -1 when there is none.
    private int errorCode = -1;

    /**
     * The resolver reference is captured once here, so every later handler uses this same object
     * for conversions and iterators.
     */
    FunctionEvaluator2(FormulaEvaluator context) {
        this.context = context;
        this.evalState = context.valueResolver;
    }

    /**
     * Dispatches on funcId to one handler; tokens is positional (tokens.get(0) is the first
     * argument) and is handed on unchanged except by subtotal, which removes its first element.
     */
    void evaluate(AppContext2 applyBook, short funcId, ArrayList tokens) {
        this.book = applyBook;
        switch (funcId) {
            // Ids run from 420 to 493; each case hands the token list to one handler, and a
            // handler that rejects its input pushes an error code instead of a value.
            case 420:
                absolute(tokens);
                break;
            case 421:
                acos(tokens);
                break;
            case 422:
                acosh(tokens);
                break;
            case 423:
                asin(tokens);
                break;
            case 424:
                asinh(tokens);
                break;
            case 425:
                atan(tokens);
                break;
            case 426:
                atan2(tokens);
                break;
            case 427:
                atanh(tokens);
                break;
            case 428:
                ceilingOp(tokens);
                break;
            case 429:
                binomialOp(tokens);
                break;
            case 430:
                cos(tokens);
                break;
            case 431:
                cosh(tokens);
                break;
            case 432:
                // countIf and countIfs receive the document so they can look up the sheet through
                // evalState.getSheet; the other handlers read context.getSheet instead.
                countIf(applyBook.getDocumentHolder().getDocument(), tokens);
                break;
            case 433:
                degrees(tokens);
                break;
            case 434:
                evenOp(tokens);
                break;
            case 435:
                exp(tokens);
                break;
            case 436:
                factorial(tokens);
                break;
            case 437:
                doubleFactorial(tokens);
                break;
            case 438:
                floorOp(tokens);
                break;
            case 439:
            // These three ids share one argument collector; aggregate then picks gcd for 439, lcm
            // for 441 and multinomial for 450.
            case 441:
            case 450:
                aggregate(tokens, funcId);
                break;
            case 440:
                roundCeilOrFloor(tokens);
                break;
            case 442:
                ln(tokens);
                break;
            case 443:
                logBase(tokens);
                break;
            case 444:
                log10(tokens);
                break;
            case 445:
                mdeterm(tokens);
                break;
            case 446:
                minverse(tokens);
                break;
            case 447:
                mmult(tokens);
                break;
            case 448:
                mod(tokens);
                break;
            case 449:
                quotient(tokens);
                break;
            case 451:
                roundOp(tokens);
                break;
            case 452:
                pi();
                break;
            case 453:
                powerOp(tokens);
                break;
            case 454:
                product(tokens);
                break;
            case 455:
                integerQuotient(tokens);
                break;
            case 456:
                radians(tokens);
                break;
            case 457:
                random();
                break;
            case 458:
                randBetween(tokens);
                break;
            case 459:
                roman(tokens);
                break;
            case 460:
                combinations(tokens);
                break;
            case 461:
                logarithm(tokens);
                break;
            case 462:
                permutations(tokens);
                break;
            case 463:
                powerSeriesSum(tokens);
                break;
            case 464:
                sign(tokens);
                break;
            case 465:
                sin(tokens);
                break;
            case 466:
                sinh(tokens);
                break;
            case 467:
                sqrt(tokens);
                break;
            case 468:
                sqrtPi(tokens);
                break;
            case 469:
                subtotal(tokens);
                break;
            case 470:
                sum(tokens);
                break;
            case 471:
                sumIf(tokens);
                break;
            case 472:
                multiplyAndSum(tokens);
                break;
            case 473:
                sumSquares(tokens);
                break;
            case 474:
            // The three pairwise squared-difference variants share one walker, which selects the
            // per-pair formula by funcId.
            case 475:
            case 476:
                sumDiffSquares(tokens, funcId);
                break;
            case 477:
                tan(tokens);
                break;
            case 478:
                tanh(tokens);
                break;
            case 479:
                logWithBase(tokens);
                break;
            case 480:
                countIfs(applyBook.getDocumentHolder().getDocument(), tokens);
                break;
            case 481:
                sumIfs(tokens);
                break;
            case 482:
                acot(tokens);
                break;
            case 483:
                acoth(tokens);
                break;
            case 484:
                arabic(tokens);
                break;
            case 485:
                toBase(tokens);
                break;
            case 486:
                combin(tokens);
                break;
            case 487:
                cot(tokens);
                break;
            case 488:
                coth(tokens);
                break;
            case 489:
                csc(tokens);
                break;
            case 490:
                csch(tokens);
                break;
            case 491:
                fromBase(tokens);
                break;
            case 492:
                sec(tokens);
                break;
            case 493:
                sech(tokens);
                break;
            // An id outside the listed cases pushes nothing at all.
            default:
                break;

        }
        // Clearing book after dispatch keeps a stale workbook from being read by a later call that
        // bypasses evaluate.
        this.book = null;
    }

    private void absolute(ArrayList tokens) {
        double i = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(i)) {
            return;
        }
        this.pushNumber(Math.abs(i));
    }

    private void acos(ArrayList tokens) {
        double i = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(i)) {
            return;
        }
        // Outside [−1, 1] the arc cosine is undefined, so error 12 is pushed instead of the NaN
        // Math.acos would return.
        if (Math.abs(i) > 1.0D) {
            this.pushError((short) 12);
            return;
        }
        this.pushNumber(Math.acos(i));
    }

    private void acosh(ArrayList tokens) {
        double i = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(i)) {
            return;
        }
        // acosh is defined only from 1 upward; below that the square root below would get a
        // negative argument.
        if (i < 1.0D) {
            this.pushError((short) 12);
            return;
        }
        // Uses ln(x + sqrt(x² − 1)); e.g. x = 1 gives ln(1) = 0.
        this.pushNumber(Math.log(i + Math.sqrt(i * i - 1.0D)));
    }

    private void asin(ArrayList tokens) {
        double i = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(i)) {
            return;
        }
        if (Math.abs(i) > 1.0D) {
            this.pushError((short) 12);
            return;
        }
        this.pushNumber(Math.asin(i));
    }

    private void asinh(ArrayList tokens) {
        double i = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(i)) {
            return;
        }
        // Uses ln(sqrt(x² + 1) + x), which is defined for every real x, so no domain check is
        // needed; x = 0 gives 0.
        this.pushNumber(Math.log(Math.sqrt(i * i + 1.0D) + i));
    }

    private void atan(ArrayList tokens) {
        double i = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(i)) {
            return;
        }
        this.pushNumber(Math.atan(i));
    }

    private void atan2(ArrayList tokens) {
        // The first argument is the x coordinate and the second the y coordinate, because
        // Math.atan2 is called as (second, first); e.g. (1, 1) gives π/4 and (−1, 0) gives π.
        double i = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(i)) {
            return;
        }
        double t2 = this.evalNumber((FormulaToken) tokens.get(1));
        if (Double.isNaN(t2)) {
            return;
        }
        // With both coordinates zero there is no defined angle, so error 8 is pushed instead of
        // Math.atan2's result of 0.
        if (i == 0.0D && t2 == 0.0D) {
            this.pushError((short) 8);
        } else {
            this.pushNumber(Math.atan2(t2, i));
        }
    }

    private void atanh(ArrayList tokens) {
        double i = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(i)) {
            return;
        }
        // For |x| ≥ 1 the logarithm below would get zero or a negative ratio, so error 12 is
        // pushed; otherwise the result is 0.5·ln((1 + x)/(1 − x)), e.g. 0.5 gives about 0.549.
        if (Math.abs(i) >= 1.0D) {
            this.pushError((short) 12);
        } else {
            this.pushNumber(0.5D * Math.log((1.0D + i) / (1.0D - i)));
        }
    }

    /**
     * Rounds i up to a multiple of t by taking ceil(i / t) · t; e.g. (7, 3) gives ceil(2.33) · 3 =
     * 9 and (−7, 3) gives ceil(−2.33) · 3 = −6. Either argument zero gives 0, and a quotient that
     * overflows to infinity gives error 12.
     */
    private void ceilingMultiple(double i, double t) {
        if (i == 0.0D || t == 0.0D) {
            this.pushNumber(0.0D);
        } else {
            double a = i / t;
            if (Double.isInfinite(a)) {
                this.pushError((short) 12);
            } else {
                this.pushNumber(Math.ceil(a) * t);
            }
        }
    }

    private void ceilingOp(ArrayList tokens) {
        double i = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(i)) {
            return;
        }
        double t1 = this.evalNumber((FormulaToken) tokens.get(1));
        if (Double.isNaN(t1)) {
            return;
        }
        this.ceilingMultiple(i, t1);
    }

    /**
     * Computes the binomial coefficient i choose t as a running product. It first replaces t by i
     * − t when that is smaller, so the loop runs at most i/2 times. Each step multiplies by i / t1
     * while both count down; e.g. (5, 3) becomes (5, 2): 5/2 = 2.5, then 2.5 · 4/1 = 10. Overflow
     * returns NaN at once, and the final product is passed to FunctionCalculator.round with 0 as
     * its second argument.
     */
    private double binomial(long i, long t) {
        if (2L * t > i) {
            t = i - t;
        }
        double c = 1.0D;
        long t1 = t;
        while (t1 >= 1L) {
            c *= i * (1.0D / t1);
            if (Double.isInfinite(c)) {
                return Double.NaN;
            }
            --i;
            --t1;
        }
        return FunctionCalculator.round(c, 0.0D);
    }

    private void binomialOp(ArrayList tokens) {
        double i = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(i)) {
            return;
        }
        double t1 = this.evalNumber((FormulaToken) tokens.get(1));
        if (Double.isNaN(t1)) {
            return;
        }
        // Both arguments must be nonnegative and below 2.147483647E9, and the truncated second may
        // not exceed the truncated first; the check uses the truncated values, so (5.9, 5.2) is
        // accepted as 5 choose 5.
        if (!(i < 0.0D) && !(t1 < 0.0D) && !(i >= 2.147483647E9D) && !(t1 >= 2.147483647E9D) && (long) t1 <= (long) i) {
            this.pushNumber(this.binomial((long) i, (long) t1));
        } else {
            this.pushError((short) 12);
        }
    }

    private void cos(ArrayList tokens) {
        double i = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(i)) {
            return;
        }
        this.pushNumber(Math.cos(i));
    }

    private void cosh(ArrayList tokens) {
        double i = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(i)) {
            return;
        }
        double exp = Math.exp(i);
        // Uses 0.5 · (e^x + e^−x) with a single Math.exp call, taking the reciprocal for e^−x.
        this.pushNumber(0.5D * (exp + 1.0D / exp));
    }

    /**
     * Counts the cells of a reference that meet one criterion. Two formulaCache entries serve it:
     * the rendered reference text maps to a Vector of the range's cell values, shared by every
     * countIf on that range, and a Vector key of that text plus the criterion maps to a finished
     * count. A Vector works as a key because its equals and hashCode compare contents, so a newly
     * built key finds an earlier entry.
     */
    private void countIf(Document2 doc, ArrayList tokens) {
        FormulaToken token = (FormulaToken) tokens.get(0);
        short i = token.getType();
        // An error token as the range pushes its own type as the error code; any other
        // non-reference token falls through to error 7.
        if (CellStyleHelper.isErrorType(i)) {
            this.pushError(i);
        } else if (CellStyleHelper.isReferenceType(i)) {
            FormulaToken t1 = (FormulaToken) tokens.get(1);
            SheetModel2 sheet = this.evalState.getSheet(doc);
            // evalOperand also sets compareOp as a side effect, and every later use of compareOp
            // in this call depends on that value.
            Object crit = this.evalOperand(sheet, t1);
            // A criterion that resolves to an error value gives error 14 rather than the
            // criterion's own code.
            if (CellStyleHelper.isErrorValue(crit)) {
                this.pushError((short) 14);
            } else {
                double count = 0.0D;
                HashMap cache = this.context.formulaCache;
                CellRange ref = CellReferenceParser.cloneWithContext(token, sheet);
                String cacheKey;
                // For reference kinds 3 and 4 the key is the quoted sheet name, "!" and the
                // rendered reference, so the same rendered text on different sheets gives
                // different keys; other kinds use the rendered reference alone.
                if (ref.getKind() != 3 && ref.getKind() != 4) {
                    cacheKey = FormulaFormatter.renderReferenceFull(ref, sheet, this.context.getRow(), this.context.getColumn(), true);
                } else {
                    cacheKey = new StringBuilder("'").append(sheet.getName()).append("'").append("!").append(FormulaFormatter.renderReferenceFull(ref, sheet, this.context.getRow(), this.context.getColumn(), true)).toString();
                }
                Vector key = new Vector();
                key.add(cacheKey);
                // A numeric criterion is the temporary DecimalValue from evalOperand, so the key
                // stores text instead of that object. With an operator the raw criterion is used,
                // because ">5" and "<5" both resolve to the number 5 and would otherwise share one
                // cached count.
                if (crit instanceof DecimalValue) {
                    if (this.compareOp != 0) {
                        key.add(this.fetchValue(t1));
                    } else {
                        key.add(crit.toString());
                    }
                } else {
                    key.add(crit);
                }
                // Only a non-NaN Double counts as a cached result; any other entry under the key
                // falls through to a full recount.
                Object cached = cache.get(key);
                if (cached != null && cached instanceof Double && !Double.isNaN(((Double) cached).doubleValue())) {
                    count = ((Double) cached).doubleValue();
                } else {
                    // One temporary value is reused for every numeric text cell matchCount parses
                    // during this count.
                    DecimalValue tempVal = this.newTempValue();
                    Vector vector = null;
                    // True when evalOperand returned null and the operator is none or "=", e.g.
                    // for the criterion "=" whose remainder is empty. Such a count neither reads
                    // nor fills the shared value list.
                    boolean ownerless = this.compareOp <= 1 && crit == null;
                    if (!ownerless && cache.get(cacheKey) instanceof Vector) {
                        vector = (Vector) cache.get(cacheKey);
                    }

                    // An empty list counts as a miss; it is what an ownerless run leaves behind,
                    // since that run stores an empty Vector under the range key.
                    if (vector != null && vector.size() > 0) {
                        for (int i1 = 0; i1 < vector.size(); ++i1) {
                            Object obj = vector.get(i1);
                            // An error value anywhere in the range stops the count with error 14,
                            // and the count key stays unwritten.
                            if (CellStyleHelper.isErrorValue(obj)) {
                                this.pushError((short) 14);
                                return;
                            }

                            count = this.matchCount(obj, crit, tempVal, sheet, Double.valueOf(count));
                        }

                        // The count is stored under the criterion key so the same range and
                        // criterion reuse it directly next time.
                        cache.put(key, Double.valueOf(count));
                    } else {
                        CellRangeIterator iterator = this.evalState.rangeIterator;
                        // The last beginRange argument is the negation of ownerless, so only
                        // non-ownerless walks are set up the way the cached value list expects.
                        boolean hasData = iterator.beginRange(sheet, token, false, false, !ownerless);
                        Vector cachedValues = new Vector();

                        for (; hasData; hasData = iterator.hasNext()) {
                            Object cur = iterator.getCurrent();
                            // Values are collected only on non-ownerless walks; an ownerless walk
                            // leaves cachedValues empty, which later callers treat as a miss.
                            if (!ownerless) {
                                cachedValues.add(cur);
                            }

                            // Returning here leaves both cache entries unwritten, so a later call
                            // walks the range again and meets the same error.
                            if (CellStyleHelper.isErrorValue(cur)) {
                                this.pushError((short) 14);
                                return;
                            }

                            count = this.matchCount(cur, crit, tempVal, sheet, Double.valueOf(count));
                        }

                        // Both entries are written only after the whole range was read without an
                        // error value.
                        cache.put(cacheKey, cachedValues);
                        cache.put(key, Double.valueOf(count));
                    }
                }

                this.pushNumber(count);
            }
        } else {
            this.pushError((short) 7);
        }
    }

    /**
     * Returns counter plus one when the cell meets compareOp and crit, otherwise counter itself.
     * Text cells are lowercased to match evalOperand, which lowercases text criteria, so matching
     * ignores case. Text that starts like a number is parsed and compared through tempVal, whose
     * value is overwritten on each call. The exception is a text criterion with number-like cell
     * text: e.g. criterion "<>abc" against cell "12" keeps "12" as text.
     */
    private double matchCount(Object obj, Object crit, DecimalValue tempVal, SheetModel2 sheet, Double counter) {
        boolean isStringCrit = false;
        Object itemValue = obj;
        if (obj instanceof String) {
            String str = (String) obj;
            if (crit instanceof String && SheetUtils.isNumberText(obj)) {
                isStringCrit = true;
            }

            // A leading character that cannot start a number, or a text criterion with number
            // text, skips parsing and leaves the lowercased text.
            if (str.length() > 0 && FunctionRegistry.startsNumber(str.charAt(0)) && !isStringCrit) {
                double d = FormulaUtil.evaluateNumberAt(str, sheet);
                if (Double.isNaN(d)) {
                    itemValue = str.toLowerCase();
                } else {
                    tempVal.value = d;
                    itemValue = tempVal;
                }
            } else {
                itemValue = str.toLowerCase();
            }
        }

        // FunctionRegistry.matches performs the comparison for the operator code evalOperand
        // recorded.
        if (FunctionRegistry.matches(this.compareOp, crit, itemValue)) {
            return counter.doubleValue() + 1.0D;
        } else {
            return counter;
        }
    }

    /**
     * Counts positions where every (range, criterion) pair matches. Arguments come in pairs, and
     * every range must have the first range's shape; they are read in lockstep by offset. The
     * first range's iterator drives the loop and the other ranges are read with valueAt at the
     * same row and column offsets. The first range's offsets and raw values, not the count, are
     * cached under keyBase, so a later countIfs with the same first range skips walking it.
     */
    private void countIfs(Document2 doc, ArrayList tokens) {
        int halfSize = tokens.size();
        // An odd number of arguments cannot form (range, criterion) pairs and gives error 7.
        if (halfSize % 2 != 0) {
            this.pushError((short) 7);
        } else {
            int pairCount = halfSize / 2;
            CellRangeIterator[] iterators = new CellRangeIterator[pairCount];
            Object[] criteria = new Object[pairCount];
            int[] opCache = new int[pairCount];
            SheetModel2 sheet = this.evalState.getSheet(doc);
            boolean hasShape = false;
            int width = -1;
            int height = -1;

            int i;
            for (i = 0; i < pairCount; ++i) {
                FormulaToken range = (FormulaToken) tokens.get(i * 2);
                short error = range.getType();
                if (CellStyleHelper.isErrorType(error)) {
                    this.pushError(error);
                    return;
                }

                if (!CellStyleHelper.isReferenceType(error)) {
                    this.pushError((short) 7);
                    return;
                }

                // Shapes are compared through rowCount and colCount; any range whose pair differs
                // from the first range's gives error 7, e.g. A1:A5 with B1:B6.
                int w = CellStyleHelper.rowCount(range);
                int h = CellStyleHelper.colCount(range);
                if (hasShape) {
                    if (w != width || h != height) {
                        this.pushError((short) 7);
                        return;
                    }
                } else {
                    width = w;
                    height = h;
                    hasShape = true;
                }

                // The first two ranges reuse the resolver's rangeIterator and secondIter; only the
                // third and later ranges get new iterators.
                if (i == 0) {
                    iterators[0] = this.evalState.rangeIterator;
                } else if (i == 1) {
                    iterators[1] = this.evalState.secondIter;
                } else {
                    iterators[i] = new CellRangeIterator();
                }

                Object value = this.evalOperand(sheet, (FormulaToken) tokens.get(i * 2 + 1));
                if (CellStyleHelper.isErrorValue(value)) {
                    this.pushError((short) 14);
                    return;
                }

                criteria[i] = value;
                // evalOperand overwrites compareOp on every call, so each pair's operator is saved
                // here before the next criterion is resolved.
                opCache[i] = this.compareOp;
                // As in countIf, a null criterion with no operator or "=" changes how the range is
                // started through the last beginRange argument.
                boolean wildcard = opCache[i] <= 1 && criteria[i] == null;
                CellRangeIterator iterator = iterators[i];
                boolean hasData = iterator.beginRange(sheet, range, false, false, !wildcard);
                // A range with no data ends the whole count at 0 right away, unless its iterator
                // reports the range invalid, which gives error 7.
                if (!hasData) {
                    if (iterator.isInvalid()) {
                        this.pushError((short) 7);
                    } else {
                        this.pushNumber(0.0D);
                    }
                    return;
                }
            }

            CellRangeIterator iter = iterators[0];
            boolean hasRows = true;
            DecimalValue tmpVal = this.newTempValue();
            double total = 0.0D;
            HashMap cache = this.context.formulaCache;
            // The key is built from the first range only, prefixed with sheet.hashCode(); countIf
            // uses the same reference text without that prefix, so the two functions' entries do
            // not share keys.
            CellRange ref = CellReferenceParser.cloneWithContext((FormulaToken) tokens.get(0), sheet);
            String keyBase;
            if (ref.getKind() != 3 && ref.getKind() != 4) {
                keyBase = sheet.hashCode() + FormulaFormatter.renderReferenceFull(ref, sheet, this.context.getRow(), this.context.getColumn(), true);
            } else {
                keyBase = sheet.hashCode() + "'" + sheet.getName() + "'" + "!" + FormulaFormatter.renderReferenceFull(ref, sheet, this.context.getRow(), this.context.getColumn(), true);
            }

            Vector rowOffsets = new Vector();
            Vector colOffsets = new Vector();
            Vector firstValues = new Vector();
            Object stored = cache.get(keyBase);
            Vector[] subResults;
            if (stored instanceof Vector[]) {
                // The cached array is cloned, but the three Vectors inside stay shared with the
                // cache entry; this path only reads them.
                subResults = ((Vector[]) stored).clone();
            } else {
                subResults = null;
            }

            // Cached path: positions and first-range values come from subResults, and only the
            // second and later ranges are read at each saved offset.
            if (subResults != null && subResults.length > 0) {
                Vector rows = subResults[0];
                Vector cols = subResults[1];
                // Values of the first range already known to fail or pass the first criterion; a
                // repeated value then skips the comparison.
                HashSet blockedFirst = new HashSet();
                HashSet matchedFirst = new HashSet();

                for (int i1 = 0; i1 < rows.size(); ++i1) {
                    boolean allMatch = true;

                    int j;
                    for (j = 0; j < pairCount; ++j) {
                        Object cellValue;
                        if (j == 0) {
                            cellValue = subResults[2].get(i1);
                            if (blockedFirst.contains(cellValue)) {
                                allMatch = false;
                                break;
                            }
                            // A first-range value known to match skips straight to the next
                            // criterion.
                            if (matchedFirst.contains(cellValue)) {
                                continue;
                            }
                        } else {
                            cellValue = iterators[j].valueAt((Integer) rows.get(i1), (Integer) cols.get(i1));
                        }

                        if (CellStyleHelper.isErrorValue(cellValue)) {
                            this.pushError((short) 14);
                            return;
                        }

                        if (cellValue instanceof String) {
                            String text = (String) cellValue;
                            // Text is turned into a number only when the criterion is numeric
                            // (typeCode 1); e.g. criterion ">5" against cell text "7" compares the
                            // number 7 with 5, while a text criterion keeps the cell text
                            // unchanged.
                            boolean coerce = this.typeCode(criteria[j], false) == 1;
                            if (coerce && text.length() > 0 && FunctionRegistry.startsNumber(text.charAt(0))) {
                                double d = FormulaUtil.evaluateNumberAt(text, sheet);
                                if (Double.isNaN(d)) {
                                    cellValue = text.toLowerCase();
                                } else {
                                    tmpVal.value = d;
                                    cellValue = tmpVal;
                                }
                            }
                        }

                        // On a failing first criterion the value is remembered in blockedFirst;
                        // any failure ends this position's check.
                        if (!FunctionRegistry.matches(opCache[j], criteria[j], cellValue)) {
                            if (j == 0) {
                                blockedFirst.add(cellValue);
                            }

                            allMatch = false;
                            break;
                        } else if (j == 0) {
                            matchedFirst.add(cellValue);
                        }
                    }

                    if (allMatch) {
                        total += 1.0D;
                    }
                }
            } else {
                // Uncached path: the first iterator drives the walk, and the loop advances with
                // iter.hasNext until the range is exhausted.
                for (subResults = new Vector[3]; hasRows; hasRows = iter.hasNext()) {
                    boolean allMatchx = true;
                    int rowOffset = iter.getRowOffset();
                    int colOffset = iter.getColOffset();

                    for (int idx = 0; idx < pairCount; ++idx) {
                        // The first range's offsets and raw value are recorded at idx 0, before
                        // any coercion or comparison, so every position of that range lands in the
                        // cache, including ones that fail.
                        Object cell = iterators[idx].valueAt(rowOffset, colOffset);
                        if (idx == 0) {
                            rowOffsets.add(rowOffset);
                            colOffsets.add(colOffset);
                            firstValues.add(cell);
                        }

                        if (CellStyleHelper.isErrorValue(cell)) {
                            this.pushError((short) 14);
                            return;
                        }

                        if (cell instanceof String) {
                            String s = (String) cell;
                            boolean c = this.typeCode(criteria[idx], false) == 1;
                            if (c && s.length() > 0 && FunctionRegistry.startsNumber(s.charAt(0))) {
                                double d = FormulaUtil.evaluateNumberAt(s, sheet);
                                if (Double.isNaN(d)) {
                                    cell = s.toLowerCase();
                                } else {
                                    tmpVal.value = d;
                                    cell = tmpVal;
                                }
                            }
                        }

                        if (!FunctionRegistry.matches(opCache[idx], criteria[idx], cell)) {
                            allMatchx = false;
                            break;
                        }
                    }

                    if (allMatchx) {
                        total += 1.0D;
                    }
                }

                // The three parallel Vectors, indexed alike, are stored as [row offsets, column
                // offsets, first-range values].
                subResults[0] = rowOffsets;
                subResults[1] = colOffsets;
                subResults[2] = firstValues;
                cache.put(keyBase, subResults);
            }

            this.pushNumber(total);
        }
    }

    private void degrees(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        // Converts radians to degrees by dividing by π and multiplying by 180; e.g. π gives 180.
        this.pushNumber(value / 3.141592653589793D * 180.0D);
    }

    /**
     * Rounds away from zero to the next even integer: a positive even value stays, e.g. 4 gives 4,
     * and any other positive value goes up, e.g. 3 gives floor(2.5) · 2 = 4 and 2.2 gives 4. For
     * negatives, −4 stays −4, while −3 and −2.2 both give −4 through (ceil(v/2) − 1) · 2.
     */
    private double roundUpEven(double value) {
        if (value == 0.0D) {
            return 0.0D;
        } else if (value > 0.0D) {
            if (value % 2.0D == 0.0D) {
                return value;
            } else {
                return Math.floor(value / 2.0D + 1.0D) * 2.0D;
            }
        } else {
            // The test v/2 − ceil(v/2) ≥ 0 holds only when v/2 is a whole number, i.e. when v is
            // already even.
            return value / 2.0D - Math.ceil(value / 2.0D) >= 0.0D ? Math.ceil(value) : (Math.ceil(value / 2.0D) - 1.0D) * 2.0D;
        }
    }

    private void evenOp(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        this.pushNumber(this.roundUpEven(value));
    }

    private void exp(ArrayList tokens) {
        double l = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(l)) {
            return;
        }
        this.pushNumber(Math.exp(l));
    }

    private void factorial(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        // Accepts values from 0 up to the fixed upper bound, reads the table at the truncated
        // value plus 1e-7, so 4.99999999 reads entry 5, and gives error 12 outside that range.
        if (!(value < 0.0D) && !(value >= 170.999999761464D)) {
            this.pushNumber(FunctionRegistry.FACTORIALS[(int) (value + 1.0E-7D)]);
        } else {
            this.pushError((short) 12);
        }
    }

    /**
     * Exactly one argument is required: none gives error 9 and more than one gives error 7.
     */
    private void doubleFactorial(ArrayList tokens) {
        int pairCount = tokens.size();
        if (pairCount == 0) {
            this.pushError((short) 9);
        } else if (pairCount > 1) {
            this.pushError((short) 7);
        } else {
            double value = this.evalNumber((FormulaToken) tokens.get(0));
            if (Double.isNaN(value)) {
                return;
            }

            // Accepts values from 0 up to but not including 301, truncates them, and gives error
            // 12 outside that range.
            if (!(value < 0.0D) && !(value >= 301.0D)) {
                value = Math.floor(value);
                double result = 1.0D;

                // Multiplies every second integer down from the value, e.g. 7 gives 7 · 5 · 3 =
                // 105; for 0 and 1 the loop never runs and the result stays 1.
                for (int l = (int) value; l > 1; l -= 2) {
                    result *= l;
                }

                this.pushNumber(result);
            } else {
                this.pushError((short) 12);
            }
        }
    }

    /**
     * Rounds value down to a multiple of t with floor(value / t) · t, e.g. (7, 3) gives 6. Zero
     * value gives 0, zero t gives error 8, and a negative or infinite quotient gives error 12, so
     * arguments of opposite sign are rejected.
     */
    private void floorMultiple(double value, double t) {
        if (value == 0.0D) {
            this.pushNumber(0.0D);
        } else if (t == 0.0D) {
            this.pushError((short) 8);
        } else {
            double d = value / t;
            if (!(d < 0.0D) && !Double.isInfinite(d)) {
                this.pushNumber(Math.floor(d) * t);
            } else {
                this.pushError((short) 12);
            }
        }
    }

    private void floorOp(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        double t1 = this.evalNumber((FormulaToken) tokens.get(1));
        if (Double.isNaN(t1)) {
            return;
        }
        this.floorMultiple(value, t1);
    }

    /**
     * Gathers up to 30 arguments as nonnegative numbers into the resolver's shared buffer, then
     * computes one of gcd, lcm or multinomial over them. Every value is checked as it is added, so
     * the first bad argument pushes its error and stops the call.
     */
    private void aggregate(ArrayList tokens, int funcId) {
        int size = tokens.size();
        if (size > 30) {
            this.pushError((short) 7);
        } else {
            // newBuffer returns the shared buffer, so it is cleared before use to drop numbers
            // left from an earlier call.
            FrameEdge builder = this.evalState.newBuffer();
            builder.clear();

            for (int i = 0; i < size; ++i) {
                FormulaToken token = (FormulaToken) tokens.get(i);
                short type = token.getType();
                if (CellStyleHelper.isErrorType(type)) {
                    this.pushError(type);
                    return;
                }

                double value;
                switch (type) {
                    // Single-value types are converted by evalNumber and must be nonnegative; a
                    // negative value gives error 12.
                    case 0:
                    case 1:
                    case 109:
                        value = this.evalNumber(token);
                        if (Double.isNaN(value)) {
                            return;
                        } else if (value < 0.0D) {
                            this.pushError((short) 12);
                            return;
                        } else {
                            builder.add(value);
                            continue;
                        }
                    // Tokens of types 5 and 6 are rejected here with error 7.
                    case 5:
                    case 6:
                        this.pushError((short) 7);
                        return;
                    // A token of type 118 as the first argument gives error 9; in any later
                    // position it is skipped.
                    case 118:
                        if (i == 0) {
                            this.pushError((short) 9);
                            return;
                        }
                        break;
                    default:
                        // Every other token type goes to collectNumbers, which pushes its own
                        // error before returning false.
                        boolean ok = this.collectNumbers(token, builder);
                        if (!ok) {
                            return;
                        }
                }
            }

            double value = 0.0D;
            double[] nums = builder.toArray();
            if (funcId == 441) {
                value = lcm(nums);
            } else if (funcId == 439) {
                value = gcd(nums);
            } else {
                value = this.multinomial(nums);
            }

            this.pushNumber(value);
        }
    }

    /**
     * Euclid's algorithm on the truncated values, folded across the list; e.g. (12, 18): 18 % 12 =
     * 6, then 12 % 6 = 0, giving 6. An empty list gives 0, and a zero entry leaves the current
     * divisor unchanged.
     */
    private double gcd(double[] nums) {
        int n = nums.length;
        if (n == 0) {
            return 0.0D;
        } else {
            double g = Math.floor(nums[0]);

            for (int i = 1; i < n; ++i) {
                double next = Math.floor(nums[i]);

                double tmp;
                // Each round takes next % g and shifts the pair until g reaches 0; the last
                // nonzero value, left in next, is the divisor.
                for (; g != 0.0D; g = tmp) {
                    tmp = next % g;
                    next = g;
                }

                g = next;
            }

            return g;
        }
    }

    /**
     * Appends every number found in a reference or array token to builder and returns false after
     * pushing an error on bad input. Blanks are skipped, while text that cannot be read as a
     * number, or any other non-numeric cell, gives error 7, and negatives give error 12. Type 121
     * arrays hold nested tokens that are walked recursively.
     */
    private boolean collectNumbers(FormulaToken token, FrameEdge builder) {
        short type = token.getType();
        switch (type) {
            case 3:
            case 4:
            case 17:
            case 18:
                CellRangeIterator iter = this.evalState.rangeIterator;
                // init2 starts the shared rangeIterator, so no other walk on that iterator may be
                // in progress here.
                boolean hasNext = iter.init2(this.context.getSheet(), token, false, true);

                while (true) {
                    if (!hasNext) {
                        return true;
                    }

                    // With f set, toNumber also parses text: POSITIVE_INFINITY marks a value with
                    // no number and NEGATIVE_INFINITY a value to skip, such as a blank.
                    double value = this.toNumber(iter.getCurrent(), true);
                    if (Double.isNaN(value)) {
                        return false;
                    }

                    if (value == Double.POSITIVE_INFINITY) {
                        this.pushError((short) 7);
                        return false;
                    }

                    // The iterator is advanced before the skip test, so a skipped blank still
                    // moves the walk forward.
                    hasNext = iter.hasNext();
                    if (value != Double.NEGATIVE_INFINITY) {
                        if (value < 0.0D) {
                            this.pushError((short) 12);
                            return false;
                        }

                        builder.add(value);
                    }
                }
            case 16:
            case 121:
                ArrayToken matrix = (ArrayToken) token;
                int rows = matrix.rows;
                // The column count is kept in the low 16 bits of cols, hence the mask.
                int cols = matrix.cols & 65535;

                for (int r = 0; r < rows; ++r) {
                    for (int c = 0; c < cols; ++c) {
                        Object cell = matrix.getCell(r, c);
                        if (type == 121) {
                            if (!collectNumbers((FormulaToken) cell, builder)) {
                                return false;
                            }
                        } else {
                            double value = this.toNumber(cell, true);
                            if (Double.isNaN(value)) {
                                return false;
                            }

                            if (value == Double.POSITIVE_INFINITY) {
                                this.pushError((short) 7);
                                return false;
                            }

                            if (value != Double.NEGATIVE_INFINITY) {
                                if (value < 0.0D) {
                                    this.pushError((short) 12);
                                    return false;
                                }

                                builder.add(value);
                            }
                        }
                    }
                }

                return true;
            default:
                this.pushError((short) 7);
                return false;
        }
    }

    /**
     * Computes (Σ nᵢ)! / Π nᵢ! from the factorial table, with each value truncated toward zero,
     * e.g. (2, 3) gives 5! / (2! · 3!) = 120 / 12 = 10. Any value or the sum outside the table
     * range, or an infinite intermediate product, returns POSITIVE_INFINITY.
     */
    private double multinomial(double[] nums) {
        double sum = 0.0D;
        double mult = 1.0D;
        int count = nums.length;

        for (int index = 0; index < count; ++index) {
            double x = nums[index];
            long l = (long) x;
            // Each truncated value must be at least 0 and below the table bound before it can
            // index FACTORIALS.
            if (!(l < 0L) && !(l >= 170.999999761464D)) {
                double factValue = FunctionRegistry.FACTORIALS[(int) (l + 1.0E-7D)];
                if (!Double.isNaN(factValue) && !Double.isInfinite(factValue)) {
                    mult *= factValue;
                    sum += (double) l;
                    if (Double.isInfinite(mult)) {
                        return Double.POSITIVE_INFINITY;
                    }
                    continue;
                }
                return Double.POSITIVE_INFINITY;
            }

            return Double.POSITIVE_INFINITY;
        }
        // The sum of the truncated values must also fall inside the table range, since its
        // factorial is the numerator.
        if (!(sum < 0.0D) && !(sum >= 170.999999761464D)) {
            double total = FunctionRegistry.FACTORIALS[(int) (sum + 1.0E-7D)];
            return Double.isInfinite(total) ? Double.POSITIVE_INFINITY : total / mult;
        } else {
            return Double.POSITIVE_INFINITY;
        }
    }

    /**
     * Takes the floor of the value, except that a value lying within a relative 1e-15 below its
     * ceiling is snapped up to the ceiling; e.g. 2.9999999999999996 gives 3 and 2.5 gives 2.
     */
    private void roundCeilOrFloor(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        double c = Math.ceil(value);
        double f = Math.floor(value);
        double result;
        // When the ceiling is 0 the relative tolerance would be zero, so the floor is taken
        // directly; e.g. −0.5 gives −1.
        if (c == 0.0D) {
            result = f;
        } else {
            result = c - value < 1.0E-15D * Math.abs(c) ? c : f;
        }

        this.pushNumber(result);
    }

    /**
     * Least common multiple folded left to right over the sorted values; e.g. (4, 6): the gcd loop
     * reaches 2, and the running value becomes 4 · (6 / 2) = 12. An empty list gives 0, any zero
     * gives 0, and an infinite running value returns POSITIVE_INFINITY.
     */
    private double lcm(double[] nums) {
        int n = nums.length;
        if (n == 0) {
            return 0.0D;
        } else {
            // The values are sorted in place, so the array from builder.toArray is reordered.
            Arrays.sort(nums);

            for (int l = 1; l < n; ++l) {
                double m = Math.floor(nums[l - 1]);
                double n2 = Math.floor(nums[l]);
                if (m == 0.0D || n2 == 0.0D) {
                    return 0.0D;
                }

                if (m > n2) {
                    double tmp = m;
                    m = n2;
                    n2 = tmp;
                }

                // Euclid's loop on the pair; it stops once n2 / m has no fractional part, leaving
                // the gcd in n2.
                while (m != 0.0D) {
                    double temp = n2 % m;
                    double diff = n2 / m - Math.floor(n2 / m);
                    n2 = m;
                    m = temp;
                    if (diff == 0.0D) {
                        break;
                    }
                }

                // The running multiple replaces nums[l], so the next step combines it with the
                // following value.
                nums[l] = Math.floor(nums[l - 1]) * (Math.floor(nums[l]) / n2);
                if (Double.isInfinite(nums[l])) {
                    return Double.POSITIVE_INFINITY;
                }
            }

            return Math.floor(nums[n - 1]);
        }
    }

    private void ln(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        if (value <= 0.0D) {
            this.pushError((short) 12);
            return;
        }
        this.pushNumber(Math.log(value));
    }

    private void logBase(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        // The default base of 10 only matters for the range check; a single argument goes straight
        // to Math.log10.
        double base = 10.0D;
        int pairCount = tokens.size();
        if (pairCount == 2) {
            base = this.evalNumber((FormulaToken) tokens.get(1));
            if (Double.isNaN(base)) {
                return;
            }
        }

        // A nonpositive value or base gives error 12; base 1 gives error 8, since ln(1) = 0 would
        // be the divisor.
        if (!(value <= 0.0D) && !(base <= 0.0D)) {
            double result;
            if (pairCount == 1) {
                result = Math.log10(value);
            } else {
                if (base == 1.0D) {
                    this.pushError((short) 8);
                    return;
                }

                // Change of base: ln(value) / ln(base), e.g. value 8 and base 2 give 3.
                result = Math.log(value) / Math.log(base);
            }

            this.pushNumber(result);
        } else {
            this.pushError((short) 12);
        }
    }

    private void log10(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        if (value <= 0.0D) {
            this.pushError((short) 12);
            return;
        }
        this.pushNumber(Math.log10(value));
    }

    /**
     * Determinant of a square numeric range or array. The cells are copied into a double matrix
     * first, because determinant eliminates rows in place.
     */
    private void mdeterm(ArrayList tokens) {
        FormulaToken token = (FormulaToken) tokens.get(0);
        int rows = CellStyleHelper.rowCount(token);
        int cols = CellStyleHelper.colCount(token);
        // Row counts above 1048575 give error 12; otherwise the matrix must be square with fewer
        // than 1048575 cells, so e.g. a 2×3 range gives error 7.
        if (rows > 1048575) {
            this.pushError((short) 12);
        } else if (rows == cols && rows * cols < 1048575) {
            ArrayToken matrix = this.fetchMatrix(token);
            // A null matrix from fetchMatrix ends the call without a push here.
            if (matrix == null) {
                return;
            }
            double[][] values = new double[rows][cols];

            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    Object cell = matrix.getCell(row, col);
                    // Every cell must be a Number; an error cell pushes its own code, and a blank
                    // or text cell gives error 7.
                    if (cell instanceof Number) {
                        values[row][col] = ((Number) cell).doubleValue();
                    } else if (cell instanceof ErrorValue) {
                        this.pushError((short) ((ErrorValue) cell).getCode());
                        return;
                    } else {
                        this.pushError((short) 7);
                        return;
                    }
                }
            }

            double det = this.determinant(values);
            this.pushNumber(det);
        } else {
            this.pushError((short) 7);
        }
    }

    /**
     * luDeterminant makes values upper triangular in place and returns the sign of its row swaps,
     * or 0 when a column has no usable pivot. The determinant is the diagonal product times that
     * sign; e.g. [[0,2],[3,4]] swaps once to [[3,4],[0,2]], giving 3 · 2 · (−1) = −6.
     */
    private double determinant(double[][] values) {
        int size = values.length;
        double sign = this.luDeterminant(values, size);
        if (sign == 0.0D) {
            return 0.0D;
        } else {
            double det = 1.0D;
            for (int i = 0; i < size; ++i) {
                det *= values[i][i];
            }

            return det * sign;
        }
    }

    /**
     * Inverse of a square numeric matrix, checked the same way as mdeterm; a singular matrix gives
     * error 12. The result is built as a new array token filled with fresh temporary values.
     */
    private void minverse(ArrayList tokens) {
        FormulaToken token = (FormulaToken) tokens.get(0);
        int rows = CellStyleHelper.rowCount(token);
        int cols = CellStyleHelper.colCount(token);
        if (rows > 1048575) {
            this.pushError((short) 12);
        } else if (rows == cols && rows * cols < 1048575) {
            ArrayToken matrix = this.fetchMatrix(token);
            if (matrix == null) {
                return;
            }
            double[][] values = new double[rows][cols];

            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    Object cell = matrix.getCell(row, col);
                    if (cell instanceof Number) {
                        values[row][col] = ((Number) cell).doubleValue();
                    } else if (cell instanceof ErrorValue) {
                        this.pushError((short) ((ErrorValue) cell).getCode());
                        return;
                    } else {
                        this.pushError((short) 7);
                        return;
                    }
                }
            }

            // invertMatrix reorders and rescales values; a null result means elimination found no
            // pivot or left a zero in the last diagonal entry.
            double[][] inverse = this.invertMatrix(values, rows);
            if (inverse == null) {
                this.pushError((short) 12);
                return;
            }

            ArrayToken resultMatrix = this.newMatrix(rows, cols);

            for (int i = 0; i < rows; ++i) {
                for (int j = 0; j < cols; ++j) {
                    DecimalValue dv = this.newTempValue();
                    dv.value = inverse[i][j];
                    resultMatrix.setCell(i, j, dv);
                }
            }

            this.pushMatrix(resultMatrix);
        } else {
            this.pushError((short) 7);
        }
    }

    /**
     * Gauss-Jordan inversion: forward elimination on values, mirrored on the identity, gives an
     * upper triangular matrix. Turning both 180° makes it lower triangular, so a second forward
     * pass clears the rest, acting as back substitution. Each row is then divided by its diagonal
     * and the result turned back. E.g. [[4,7],[2,6]] ends as [[0.6,−0.7],[−0.2,0.4]].
     */
    private double[][] invertMatrix(double[][] values, int size) {
        double[][] inverse = new double[size][size];

        for (int i = 0; i < size; ++i) {
            inverse[i][i] = 1.0D;
        }

        // Function id 446 makes luDecompose return NaN, not 0, when a column has no nonzero pivot.
        double det = this.luDecompose(values, inverse, 446);
        if (Double.isNaN(det)) {
            return null;
        }
        // The first pass leaves diagonal entries 0 to size−2 nonzero through its swaps, so only
        // the last entry still needs checking before the divisions below.
        if (values[size - 1][size - 1] == 0.0D) {
            return null;
        }

        // Turning both matrices 180° maps an upper triangular matrix onto a lower triangular one,
        // so the same forward routine can eliminate the remaining entries.
        values = this.rotate180(values, size);
        inverse = this.rotate180(inverse, size);
        // On a lower triangular matrix each pivot row is zero to the right of its pivot, so this
        // pass only zeroes the entries below the diagonal and leaves values diagonal.
        this.luDecompose(values, inverse, 446);

        // Dividing each row of the mirrored inverse by the matching diagonal entry turns the
        // diagonal into the identity.
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                inverse[i][j] /= values[i][i];
            }
        }

        return this.rotate180(inverse, size);
    }

    /**
     * Forward elimination with partial pivoting, in place; it returns +1 or −1 for an even or odd
     * number of row swaps, or 0 as soon as a column is found with no usable pivot.
     */
    private double luDeterminant(double[][] values, int size) {
        int swapCount = 1;

        for (int i = 0; i < size - 1; ++i) {
            int pivot = -1;
            double maxVal = 0.0D;

            // The pivot is the row from i down with the largest absolute value in column i, which
            // limits growth of rounding error.
            for (int j = i; j < size; ++j) {
                double absValue = Math.abs(values[j][i]);
                if (absValue > maxVal) {
                    maxVal = absValue;
                    pivot = j;
                }
            }

            // A pivot so small that adding it to 1 leaves 1 counts as zero, e.g. 1e-17, so the
            // matrix is reported singular.
            if (maxVal + 1.0D == 1.0D) {
                return 0.0D;
            }

            if (pivot != i) {
                for (int j = i; j < size; ++j) {
                    double temp = values[i][j];
                    values[i][j] = values[pivot][j];
                    values[pivot][j] = temp;
                }

                // Each row swap flips the sign of the determinant.
                swapCount = -swapCount;
            }

            // Subtracts a multiple of the pivot row from each lower row; the eliminated entry is
            // set to exactly 0 and not left as a rounding residue.
            for (int row = i + 1; row < size; ++row) {
                double factor = values[row][i] / values[i][i];
                values[row][i] = 0.0D;

                for (int col = i + 1; col < size; ++col) {
                    values[row][col] -= factor * values[i][col];
                }
            }
        }

        return swapCount;
    }

    /**
     * Reverses row and column order in place, so entry (i, j) moves to (size−1−i, size−1−j), and
     * returns the same array.
     */
    private double[][] rotate180(double[][] matrix, int size) {
        for (int i = 0; i < size / 2; ++i) {
            for (int j = 0; j < size; ++j) {
                double temp = matrix[i][j];
                matrix[i][j] = matrix[size - 1 - i][size - 1 - j];
                matrix[size - 1 - i][size - 1 - j] = temp;
            }
        }

        if (size % 2 == 1) { // odd size: the middle row is only mirrored
            for (int j = 0; j < size / 2; ++j) {
                double temp = matrix[size / 2][j];
                matrix[size / 2][j] = matrix[size / 2][size - 1 - j];
                matrix[size / 2][size - 1 - j] = temp;
            }
        }

        return matrix;
    }

    /**
     * Forward elimination that swaps only when the pivot is exactly zero, taking the first nonzero
     * row below, and applies every row operation to secondMatrix as well when it is not null. It
     * returns the swap sign; with no nonzero pivot it returns 0 for funcId 445 and NaN for any
     * other id.
     */
    private double luDecompose(double[][] values, double[][] secondMatrix, int funcId) {
        int size = values.length;
        double sign = 1.0D;

        for (int pivot = 0; pivot < size - 1; ++pivot) {
            if (values[pivot][pivot] == 0.0D) {
                int i = pivot + 1;
                while (i < size) {
                    if (values[i++][pivot] != 0.0D) {
                        i--;
                        break;
                    }
                }

                if (i == size) {
                    return funcId == 445 ? 0.0D : Double.NaN;
                }

                // Whole rows are swapped in both matrices so secondMatrix keeps recording the same
                // operations as values.
                for (int j = 0; j < size; ++j) {
                    double temp = values[pivot][j];
                    values[pivot][j] = values[i][j];
                    values[i][j] = temp;
                    if (secondMatrix != null) {
                        temp = secondMatrix[pivot][j];
                        secondMatrix[pivot][j] = secondMatrix[i][j];
                        secondMatrix[i][j] = temp;
                    }
                }

                sign *= -1.0D;
            }

            for (int i = pivot + 1; i < size; ++i) {
                double factor = values[i][pivot] / values[pivot][pivot];

                // Columns left of the pivot are already zero in values, so they are skipped;
                // secondMatrix gets the operation across all columns.
                for (int j = 0; j < values[0].length; ++j) {
                    if (j >= pivot) {
                        values[i][j] -= factor * values[pivot][j];
                    }

                    if (secondMatrix != null) {
                        secondMatrix[i][j] -= factor * secondMatrix[pivot][j];
                    }
                }
            }
        }

        return sign;
    }

    /**
     * Matrix product of two numeric ranges or arrays. The first is checked and copied, then the
     * second must have as many rows as the first has columns, e.g. 2×3 times 3×1 gives a 2×1
     * result.
     */
    private void mmult(ArrayList tokens) {
        FormulaToken token = (FormulaToken) tokens.get(0);
        int rows = CellStyleHelper.rowCount(token);
        int cols = CellStyleHelper.colCount(token);
        // For the first argument, more than 1048575 rows gives error 12 and 1048575 or more cells
        // gives error 7.
        if (rows > 1048575) {
            this.pushError((short) 12);
        } else if (rows * cols >= 1048575) {
            this.pushError((short) 7);
        } else {
            ArrayToken matrix = this.fetchMatrix(token);
            if (matrix == null) {
                return;
            }
            double[][] values = new double[rows][cols];

            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    Object cell = matrix.getCell(row, col);
                    if (cell instanceof Number) {
                        values[row][col] = ((Number) cell).doubleValue();
                    } else if (cell instanceof ErrorValue) {
                        this.pushError((short) ((ErrorValue) cell).getCode());
                        return;
                    } else {
                        this.pushError((short) 7);
                        return;
                    }
                }
            }

            FormulaToken secondToken = (FormulaToken) tokens.get(1);
            int rows2 = CellStyleHelper.rowCount(secondToken);
            int cols2 = CellStyleHelper.colCount(secondToken);
            if (rows2 > 1048575) {
                this.pushError((short) 12);
            } else if (rows2 == cols && rows2 * cols2 < 1048575) {
                ArrayToken secondMatrix = this.fetchMatrix(secondToken);
                if (secondMatrix == null) {
                    return;
                }
                double[][] values2 = new double[rows2][cols2];

                for (int row = 0; row < rows2; ++row) {
                    for (int col = 0; col < cols2; ++col) {
                        Object cell = secondMatrix.getCell(row, col);
                        if (cell instanceof Number) {
                            values2[row][col] = ((Number) cell).doubleValue();
                        } else if (cell instanceof ErrorValue) {
                            this.pushError((short) ((ErrorValue) cell).getCode());
                            return;
                        } else {
                            this.pushError((short) 7);
                            return;
                        }
                    }
                }

                double[][] resultMatrix = this.multiplyMatrices(values, values2);
                // A null product means a sum overflowed to infinity, reported as error 12.
                if (resultMatrix == null) {
                    this.pushError((short) 12);
                } else {
                    int newRows = resultMatrix.length;
                    int newCols = resultMatrix[0].length;
                    ArrayToken result = this.newMatrix(newRows, newCols);

                    for (int i = 0; i < newRows; ++i) {
                        for (int j = 0; j < newCols; ++j) {
                            DecimalValue dv = this.newTempValue();
                            dv.value = resultMatrix[i][j];
                            result.setCell(i, j, dv);
                        }
                    }

                    this.pushMatrix(result);
                }
            } else {
                this.pushError((short) 7);
            }
        }
    }

    /**
     * Plain triple loop: an n×m matrix times an m×p one; the first infinite entry returns null so
     * the caller can push an error.
     */
    private double[][] multiplyMatrices(double[][] first, double[][] second) {
        int n = first.length;
        int p = second[0].length;
        int m = first[0].length;
        double[][] product = new double[n][p];

        for (int i = 0; i < n; ++i) {
            for (int j = 0; j < p; ++j) {
                double sum = 0.0D;

                for (int k = 0; k < m; ++k) {
                    sum += first[i][k] * second[k][j];
                }

                if (Double.isInfinite(sum)) {
                    return null;
                }

                product[i][j] = sum;
            }
        }

        return product;
    }

    private void mod(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        double t2 = this.evalNumber((FormulaToken) tokens.get(1));
        if (Double.isNaN(t2)) {
            return;
        }
        if (t2 == 0.0D) {
            this.pushError((short) 8);
        } else if (Math.abs(value) > Math.abs(t2) * 1.0E13D) {
            this.pushError((short) 12);
        } else {
            // The remainder takes the divisor's sign: value − t2 · floor(value / t2), e.g. (−7, 3)
            // gives −7 − 3 · (−3) = 2.
            double result = value - t2 * Math.floor(value / t2);
            this.pushNumber(result);
        }
    }

    /**
     * Rounds value to the nearest multiple of multiple. E.g. (7, 3): q = 2.33, and twice the
     * fraction is below 1, giving 2 · 3 = 6. For (8, 3): q = 2.67, twice the fraction is at least
     * 1, giving 3 · 3 = 9. For (6, 3) the fraction is zero and value itself is returned.
     */
    private double roundMultiple(double value, double multiple) {
        double q = value / multiple;
        long l = (long) q;
        // Values from 1e-49 upward take this branch; smaller and negative values take the nested
        // expression below, which rounds the other way at the halfway test.
        if (value >= 1.0E-49D) {
            if (!(2.0D * (q - (double) l) >= 1.0D) && (!(q - (double) l <= 1.0E-50D) || !(q - (double) l >= -1.0E-50D))) {
                return (double) l * multiple;
            } else {
                // When rounding up, a quotient of 1e15 or more keeps value unchanged, and a
                // multiple at least 1e15 times the value gives 0.
                return q >= 1.0E15D ? value : (multiple / value >= 1.0E15D ? 0.0D : (Math.abs(q - (double) l) <= 1.0E-50D ? value : (q > 1.0D ? (double) (l + 1L) * multiple : multiple)));
            }
        } else {
            return 2.0D * (q - (double) l) >= 1.0D ? (q >= 1.0E15D ? value : (multiple / value >= 1.0E15D ? multiple : (Math.abs(q - (double) l) <= 1.0E-50D ? value : (q > 1.0D ? (double) (l + 1L) * multiple : multiple)))) : (double) l * multiple;
        }
    }

    private void quotient(ArrayList tokens) {
        int pairCount = tokens.size();
        if (pairCount < 2) {
            this.pushError((short) 9);
        } else if (pairCount > 2) {
            this.pushError((short) 7);
        } else {
            double value = this.evalNumber((FormulaToken) tokens.get(0));
            if (Double.isNaN(value)) {
                return;
            }
            double t1 = this.evalNumber((FormulaToken) tokens.get(1));
            if (Double.isNaN(t1)) {
                return;
            }
            // Arguments of opposite sign give error 12; either argument zero gives 0 without
            // calling roundMultiple.
            if (value * t1 < 0.0D) {
                this.pushError((short) 12);
            } else {
                double result = 0.0D;
                if (t1 != 0.0D && value != 0.0D) {
                    result = this.roundMultiple(value, t1);
                }

                this.pushNumber(result);
            }
        }
    }

    /**
     * Rounds away from zero to an odd integer for values from 1e-50 upward and for negatives: 2
     * gives 3, 3 stays 3, 3.5 gives 5, −2 gives −3 and −3.5 gives −5. Zero gives 1, and values of
     * 1e16 or more are returned unchanged.
     */
    private double roundHalfEven(double value) {
        if (value >= 1.0E16D) {
            return value;
        } else if (value == 0.0D) {
            return 1.0D;
        } else {
            if (value >= 1.0E-50D) {
                // The two comparisons together test that half the value has a fractional part of
                // exactly 0.5, i.e. the value is already odd.
                if (value / 2.0D - (double) ((long) (value / 2.0D)) <= 0.5D && value / 2.0D - (double) ((long) (value / 2.0D)) >= 0.5D) {
                    return value;
                }

                if (value / 2.0D - (double) ((long) (value / 2.0D)) < 0.5D) {
                    return (double) ((long) value + 1L);
                }

                return (double) ((long) value + 2L);
            }

            if (value / 2.0D - (double) ((long) (value / 2.0D)) > -0.5D) {
                return (double) ((long) value - 1L);
            }

            if (value / 2.0D - (double) ((long) (value / 2.0D)) <= -0.5D && value / 2.0D - (double) ((long) (value / 2.0D)) >= -0.5D) {
                return value;
            }

            return (double) ((long) value - 2L);
        }
    }

    private void roundOp(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        double result = this.roundHalfEven(value);
        this.pushNumber(result);
    }

    private void pi() {
        this.pushNumber(3.141592653589793D);
    }

    /**
     * Power with spreadsheet rules; it pushes its own error and returns NaN, so callers push only
     * non-NaN results. An exponent of 0 gives 1, even for base 0. Base 0 with a negative exponent
     * gives error 8. A negative base needs an integer exponent, e.g. (−2)^3 = −8, or the
     * reciprocal of an odd integer, e.g. (−8)^(1/3) = −2; anything else, e.g. (−8)^0.5, gives
     * error 12.
     */
    public double power(double t1, double t2) {
        if (t2 == 0.0D) {
            return 1.0D;
        } else if (t1 == 0.0D) {
            if (t2 < 0.0D) {
                this.pushError((short) 8);
                return Double.NaN;
            } else {
                return 0.0D;
            }
        } else if (t1 < 0.0D) {
            double d0 = 0.0D;
            boolean reciprocal = false;
            boolean even = false;
            // A negative exponent is made positive here and the result inverted at the end.
            if (t2 < 0.0D) {
                t2 = -t2;
                reciprocal = true;
            }

            double dn;
            // For an exponent below 1 the reciprocal is rounded to an integer; it must be odd and
            // match the exponent within a small tolerance, and the odd root is then taken on the
            // magnitude and negated.
            if (t2 < 1.0D) {
                dn = Math.rint(1.0D / t2);
                if (dn <= 9.223372036854776E18D && ((long) dn & 1L) != 0L && Math.abs(t2 * dn - 1.0D) <= 1.77635683940025E-15D) {
                    d0 = -Math.pow(-t1, t2);
                    even = true;
                }
            } else {
                // For an exponent of 1 or more it must be within 1e-15 of an integer, and that
                // integer is used as the exponent so Math.pow accepts the negative base.
                dn = Math.rint(t2);
                if (dn <= 9.223372036854776E18D && Math.abs(t2 - dn) <= 1.0E-15D) {
                    d0 = Math.pow(t1, dn);
                    even = true;
                }
            }

            if (even) {
                if (reciprocal) {
                    // Inverting a zero result gives error 8 instead of an infinity.
                    if (d0 == 0.0D) {
                        this.pushError((short) 8);
                        return Double.NaN;
                    }

                    d0 = 1.0D / d0;
                }

                return d0;
            } else {
                this.pushError((short) 12);
                return Double.NaN;
            }
        } else {
            return Math.pow(t1, t2);
        }
    }

    private void powerOp(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        double t2 = this.evalNumber((FormulaToken) tokens.get(1));
        if (Double.isNaN(t2)) {
            return;
        }
        double result = this.power(value, t2);
        if (!Double.isNaN(result)) {
            this.pushNumber(result);
        }
    }

    /**
     * Product of up to 30 arguments; scalar types multiply directly, and references and arrays go
     * through productOf. Type 118 is skipped, and when nothing numeric was multiplied in the
     * result is 0.
     */
    private void product(ArrayList tokens) {
        int size = tokens.size();
        if (size > 30) {
            this.pushError((short) 7);
        } else {
            double result = 1.0D;
            this.hasNumber = false;

            for (int k = 0; k < size; ++k) {
                FormulaToken token = (FormulaToken) tokens.get(k);
                short type = token.getType();
                if (CellStyleHelper.isErrorType(type)) {
                    this.pushError(type);
                    return;
                }

                double value;
                switch (type) {
                    // Unlike sum, types 5 and 6 are evaluated here and multiplied in as numbers.
                    case 0:
                    case 1:
                    case 5:
                    case 6:
                    case 109:
                        value = this.evalNumber(token);
                        if (Double.isNaN(value)) {
                            return;
                        }

                        result *= value;
                        this.hasNumber = true;
                        break;
                    case 118:
                        break;
                    default:
                        value = this.productOf(token);
                        if (Double.isNaN(value)) {
                            return;
                        }

                        result *= value;
                }
            }

            // A product over only blanks or skipped values would otherwise report 1.
            if (!this.hasNumber) {
                result = 0.0D;
            }

            this.pushNumber(result);
        }
    }

    /**
     * Multiplies every number in a reference or array token and returns NaN after an error. Blanks
     * and non-numeric values, which toNumber marks as infinite, are left out. hasNumber is set
     * when a real number is used; other token types return 1.
     */
    private double productOf(FormulaToken token) {
        double result = 1.0D;
        short type = token.getType();
        double value;
        switch (type) {
            case 3:
            case 4:
            case 17:
            case 18:
                CellRangeIterator iter = this.evalState.rangeIterator;
                // Subtotal's arrayMode and refMode reach the iterator here, so SUBTOTAL product
                // uses the same range options as its other functions.
                boolean hasNext = iter.beginRange(this.context.getSheet(), token, this.arrayMode, this.refMode, true);

                while (true) {
                    if (!hasNext) {
                        return result;
                    }

                    value = this.toNumber(iter.getCurrent(), false);
                    if (Double.isNaN(value)) {
                        return Double.NaN;
                    }

                    // The iterator is advanced before the value is used, so skipped cells still
                    // move the walk forward.
                    hasNext = iter.hasNext();
                    if (!Double.isInfinite(value)) {
                        this.hasNumber = true;
                        result *= value;
                    }
                }
            case 16:
            case 121:
                ArrayToken matrix = (ArrayToken) token;
                int rows = matrix.rows;
                int cols = matrix.cols & 65535;

                for (int r = 0; r < rows; ++r) {
                    for (int c = 0; c < cols; ++c) {
                        Object cell = matrix.getCell(r, c);
                        // Nested tokens of a type 121 array are multiplied recursively; their
                        // results are used even when the nested product was empty and stayed 1.
                        if (type == 121) {
                            value = this.productOf((FormulaToken) cell);
                            if (Double.isNaN(value)) {
                                return Double.NaN;
                            }
                        } else {
                            value = this.toNumber(cell, false);
                            if (Double.isNaN(value)) {
                                return Double.NaN;
                            }

                            if (Double.isInfinite(value)) {
                                continue;
                            }

                            this.hasNumber = true;
                        }

                        result *= value;
                    }
                }
        }

        return result;
    }

    /**
     * Divides and truncates toward zero, e.g. (−7, 2) gives −floor(3.5) = −3 and (7, 2) gives 3.
     * Exactly two arguments are required, a zero divisor gives error 8, and an infinite quotient
     * gives error 12.
     */
    private void integerQuotient(ArrayList tokens) {
        int pairCount = tokens.size();
        if (pairCount < 2) {
            this.pushError((short) 9);
        } else if (pairCount > 2) {
            this.pushError((short) 7);
        } else {
            double value = this.evalNumber((FormulaToken) tokens.get(0));
            if (Double.isNaN(value)) {
                return;
            }

            double t2 = this.evalNumber((FormulaToken) tokens.get(1));
            if (Double.isNaN(t2)) {
                return;
            }

            if (t2 == 0.0D) {
                this.pushError((short) 8);
            } else {
                double result = value / t2;
                if (Double.isInfinite(result)) {
                    this.pushError((short) 12);
                } else {
                    if (result < 0.0D) {
                        result = -Math.floor(-result);
                    } else {
                        result = Math.floor(result);
                    }

                    this.pushNumber(result);
                }
            }
        }
    }

    private void radians(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        double rad = Math.toRadians(value);
        this.pushNumber(rad);
    }

    private void random() {
        double random = Math.random();
        this.pushNumber(random);
    }

    /**
     * Random integer between the arguments. The bounds are rounded to integers, a multi-cell scope
     * may reuse a cached draw, and an end below the start gives error 12.
     */
    private void randBetween(ArrayList tokens) {
        int pairCount = tokens.size();
        if (pairCount < 2) {
            this.pushError((short) 9);
        } else if (pairCount > 2) {
            this.pushError((short) 7);
        } else {
            double start = this.evalNumber((FormulaToken) tokens.get(0));
            if (Double.isNaN(start)) {
                return;
            }

            double end = this.evalNumber((FormulaToken) tokens.get(1));
            if (Double.isNaN(end)) {
                return;
            }

            if (end < start) {
                this.pushError((short) 12);
            } else {
                double range;
                double min;
                // When both bounds share a ceiling both are set to it; otherwise the range runs
                // from ceil(start) to floor(end), e.g. (1.2, 3.7) gives 2 to 3.
                if (Math.ceil(end) == Math.ceil(start)) {
                    range = Math.ceil(end);
                    min = Math.ceil(start);
                } else {
                    range = Math.floor(end);
                    min = Math.ceil(start);
                }

                // The evaluator's scope gives the size of the target area; no scope counts as a
                // single cell.
                CellRange scope = this.context.getScope();
                int rows = 1;
                int cols = 1;
                if (scope != null) {
                    rows = scope.getEndRow() - scope.getStartRow() + 1;
                    cols = scope.getEndCol() - scope.getStartCol() + 1;
                }

                if (rows == 1 && cols == 1) {
                    // Math.rint rounds a uniform draw in [min, range) to the nearest integer, so
                    // in the 2 to 3 case both ends can appear.
                    this.pushNumber(Math.rint(Math.random() * (range - min) + min));
                } else {
                    CellValue cellValue = (CellValue) this.context.getFormula();
                    double d;
                    // Equal bounds need no draw.
                    if (range == min) {
                        d = range;
                    } else {
                        d = Math.random() * (range - min) + min;
                    }

                    if (cellValue == null) {
                        this.pushNumber(Math.rint(d));
                    } else {
                        HashMap cache = this.context.resultCache;
                        boolean append = this.context.hasArrayRef;
                        // The key joins the binder id, sheet index, count and the two bounds with
                        // no separator between the bounds, e.g. 5, 0, 12, 3.0, 2.0 give
                        // "5-0-12-3.02.0".
                        String key = String.valueOf(cellValue.sheet.getBinder().getId()) + "-" + cellValue.sheet.getIndex() + "-" + cellValue.getCount() + "-" + range + min;
                        // A cached draw is reused only when the key is present and the formula
                        // value's size is 2; otherwise a new rounded draw is pushed.
                        if (cache.containsKey(key) && cellValue.getSize() == 2) {
                            this.pushNumber((Double) cache.get(key));
                        } else {
                            this.pushNumber(Math.rint(d));
                            // New draws are cached only when the evaluator has no array reference,
                            // the bounds differ and the draw is not NaN.
                            if (!append && range != min && !Double.isNaN(d)) {
                                cache.put(key, Math.rint(d));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a classic Roman numeral from largest to smallest place, then rewrites it for the
     * requested form. E.g. 1999 becomes "MCMXCIX" from the M, CM, XC and IX steps. 0 gives an
     * empty string, and values are truncated to int first.
     */
    private String toRoman(double value, double form) {
        int v = (int) value;
        int f = (int) form;
        String s = "";
        if (v == 0) {
            return "";
        } else {
            // Letters in descending value; for a place with unit letter[l], letter[l+1] is its
            // five and letter[l+2] is the next lower unit.
            char[] letter = new char[]{'M', 'D', 'C', 'L', 'X', 'V', 'I'};
            int radix = 1000;
            char[] romans = new char[15];
            int k = 0;

            // The outer loop covers places 1000, 100 and 10; ones are written inside the tens
            // place by the else branch below.
            for (int l = 0; radix > 1; l += 2) {
                while (v > 0) {
                    if (v >= radix) {
                        romans[k] = letter[l];
                        v -= radix;
                    } else if (v >= radix - radix / 10) {
                        romans[k++] = letter[l + 2];
                        romans[k] = letter[l];
                        v -= radix - radix / 10;
                    } else if (v >= radix / 2) {
                        romans[k] = letter[l + 1];
                        v -= radix / 2;
                    } else if (v >= radix / 2 - radix / 10) {
                        romans[k++] = letter[l + 2];
                        romans[k] = letter[l + 1];
                        v -= radix / 2 - radix / 10;
                    } else {
                        // Outside the tens place the inner loop moves to the next place once the
                        // value drops below radix/2 − radix/10; only in the tens place does it
                        // write single I's.
                        if (radix != 10) {
                            break;
                        }

                        romans[k] = letter[l + 2];
                        --v;
                    }

                    ++k;
                }

                radix /= 10;
            }

            for (int l = 0; l < 15; ++l) {
                s = s + String.valueOf(romans[l]);
            }

            s = s.trim();

            int pos;
            // Forms 1 to 4 apply more and more rewrite rules; each rule replaces only the first
            // match found by indexOf. E.g. 499 is "CDXCIX" in form 0, "LDVLIV" in form 1 and "ID"
            // in form 4.
            if (f > 0) {
                pos = s.indexOf("XLV");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "VL" + s.substring(pos + 3);
                }

                pos = s.indexOf("XCV");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "VC" + s.substring(pos + 3);
                }

                pos = s.indexOf("CDL");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "LD" + s.substring(pos + 3);
                }

                pos = s.indexOf("CML");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "LM" + s.substring(pos + 3);
                }

                pos = s.indexOf("CMVC");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "LMVL" + s.substring(pos + 4);
                }
            }

            if (f == 1) {
                pos = s.indexOf("CDXC");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "LDXL" + s.substring(pos + 4);
                }

                pos = s.indexOf("CDVC");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "LDVL" + s.substring(pos + 4);
                }

                pos = s.indexOf("CMXC");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "LMXL" + s.substring(pos + 4);
                }

                pos = s.indexOf("XCIX");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "VCIV" + s.substring(pos + 4);
                }

                pos = s.indexOf("XLIX");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "VLIV" + s.substring(pos + 4);
                }
            }

            if (f > 1) {
                pos = s.indexOf("XLIX");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "IL" + s.substring(pos + 4);
                }

                pos = s.indexOf("XCIX");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "IC" + s.substring(pos + 4);
                }

                pos = s.indexOf("CDXC");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "XD" + s.substring(pos + 4);
                }

                pos = s.indexOf("CDVC");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "XDV" + s.substring(pos + 4);
                }

                pos = s.indexOf("CDIC");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "XDIX" + s.substring(pos + 4);
                }

                pos = s.indexOf("LMVL");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "XMV" + s.substring(pos + 4);
                }

                pos = s.indexOf("CMIC");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "XMIX" + s.substring(pos + 4);
                }

                pos = s.indexOf("CMXC");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "XM" + s.substring(pos + 4);
                }
            }

            if (f > 2) {
                pos = s.indexOf("XDV");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "VD" + s.substring(pos + 3);
                }

                pos = s.indexOf("XDIX");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "VDIV" + s.substring(pos + 4);
                }

                pos = s.indexOf("XMV");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "VM" + s.substring(pos + 3);
                }

                pos = s.indexOf("XMIX");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "VMIV" + s.substring(pos + 4);
                }
            }

            // These last two rules keep only the text before the match and end the numeral with ID
            // or IM.
            if (f == 4) {
                pos = s.indexOf("VDIV");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "ID";
                }

                pos = s.indexOf("VMIV");
                if (pos >= 0) {
                    s = s.substring(0, pos) + "IM";
                }
            }

            return s.trim();
        }
    }

    /**
     * Pushes the Roman text for a value from 0 up to but not including 4000; outside that range it
     * gives error 7. An optional second argument picks the form, 0 to 4.
     */
    private void roman(ArrayList tokens) {
        int pairCount = tokens.size();
        double m = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(m)) {
            return;
        }
        double f;
        if (!(m < 0.0D) && !(m >= 4000.0D)) {
            f = 0.0D;
            if (pairCount == 2) {
                FormulaToken token = (FormulaToken) tokens.get(1);
                short type = token.getType();
                if (CellStyleHelper.isErrorType(type)) {
                    this.pushError(type);
                    return;
                }
                // A type 6 token and Boolean.TRUE select form 0; a type 5 token and Boolean.FALSE
                // select form 4.
                if (type == 6) {
                    f = 0.0D;
                } else if (type == 5) {
                    f = 4.0D;
                } else {
                    Object value = this.evalState.resolveValue(token);
                    if (value == Boolean.TRUE) {
                        f = 0.0D;
                    } else if (value == Boolean.FALSE) {
                        f = 4.0D;
                    } else {
                        f = this.evalState.toDouble(value);
                        if (Double.isNaN(f)) {
                            return;
                        }
                        // A numeric form must lie in [0, 5); fractions are truncated later, so 2.5
                        // acts as form 2.
                        if (f < 0.0D || f >= 5.0D) {
                            this.pushError((short) 7);
                            return;
                        }
                    }
                }
            }

            String result = this.toRoman(m, f);
            this.pushString(result);
        } else {
            this.pushError((short) 7);
        }
    }

    private void combinations(ArrayList tokens) {
        double t1 = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(t1)) {
            return;
        }
        double t2 = this.evalNumber((FormulaToken) tokens.get(1));
        if (Double.isNaN(t2)) {
            return;
        }
        // Both evaluated arguments go to FunctionCalculator.round, and its result is pushed as is.
        double result = FunctionCalculator.round(t1, t2);
        this.pushNumber(result);
    }

    private void logarithm(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        double base = this.evalNumber((FormulaToken) tokens.get(1));
        if (Double.isNaN(base)) {
            return;
        }
        // Both evaluated arguments go to FunctionCalculator.roundDown, and its result is pushed as
        // is.
        double result = FunctionCalculator.roundDown(value, base);
        this.pushNumber(result);
    }

    private void permutations(ArrayList tokens) {
        double total = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(total)) {
            return;
        }
        double count = this.evalNumber((FormulaToken) tokens.get(1));
        if (Double.isNaN(count)) {
            return;
        }
        // Both evaluated arguments go to FunctionCalculator.roundUp, and its result is pushed as
        // is.
        double result = FunctionCalculator.roundUp(total, count);
        this.pushNumber(result);
    }

    /**
     * Power series sum Σ aᵢ · x^(n + i·m): x, n and m come from the first three arguments and the
     * coefficients from the fourth. E.g. x = 2, n = 1, m = 1 with coefficients {1, 1} gives 1 · 2
     * + 1 · 4 = 6. More than four arguments gives error 7, and fewer than four gives error 9.
     */
    private void powerSeriesSum(ArrayList tokens) {
        int pairCount = tokens.size();
        if (pairCount > 4) {
            this.pushError((short) 7);
        } else {
            double value = 0.0D;
            double mult = 0.0D;
            double add = 0.0D;
            // Only the first pairCount − 1 arguments are read here as scalars; the last one is the
            // coefficient list.
            int coefValues = pairCount - 1;

            for (int k = 0; k < coefValues; ++k) {
                double p = this.evalNumber((FormulaToken) tokens.get(k));
                if (Double.isNaN(p)) {
                    return;
                }

                if (k == 0) {
                    value = p;
                } else if (k == 1) {
                    mult = p;
                } else {
                    add = p;
                }
            }

            double result;
            if (pairCount == 4) {
                FormulaToken token = (FormulaToken) tokens.get(3);
                if (token.getType() == 118) {
                    this.pushError((short) 9);
                    return;
                }

                // With f set, collectValues skips blank cells and rejects other non-numeric
                // values, so only real numbers become coefficients.
                double[] coefficients = this.collectValues(token, this.context.getSheet(), true);
                if (coefficients == null) {
                    return;
                }

                coefValues = coefficients.length;
                result = 0.0D;
                // xPow starts at x^n and is multiplied by x^m after each coefficient, giving the
                // exponents n, n+m, n+2m and so on.
                double xPow = Math.pow(value, mult);
                double xMult = Math.pow(value, add);

                for (int i = 0; i < coefValues; ++i) {
                    result += coefficients[i] * xPow;
                    // The first infinite partial sum gives error 12.
                    if (Double.isInfinite(result)) {
                        this.pushError((short) 12);
                        return;
                    }

                    xPow *= xMult;
                }

                this.pushNumber(result);
            } else {
                this.pushError((short) 9);
            }
        }
    }

    private void sign(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (!Double.isNaN(value)) {
            // Math.signum gives −1, 0 or 1, and keeps the sign of a negative zero.
            double result = Math.signum(value);
            this.pushNumber(result);
        }
    }

    private void sin(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        double result = Math.sin(value);
        this.pushNumber(result);
    }

    private void sinh(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        // Beyond this magnitude Math.exp overflows, so error 12 is pushed instead.
        if (Math.abs(value) > 709.782712893384D) {
            this.pushError((short) 12);
            return;
        }
        double d1 = Math.exp(value);
        // Uses 0.5 · (e^x − e^−x) with one exponential.
        this.pushNumber(0.5D * (d1 - 1.0D / d1));
    }

    private void sqrt(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        if (value < 0.0D) {
            this.pushError((short) 12);
            return;
        }
        this.pushNumber(Math.sqrt(value));
    }

    private void sqrtPi(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        if (value < 0.0D) {
            this.pushError((short) 12);
            return;
        }
        // Square root of value · π; negative input gives error 12, e.g. 1 gives about 1.772.
        this.pushNumber(Math.sqrt(value * 3.141592653589793D));
    }

    /**
     * Subtotal: the first argument picks the function and the rest are its arguments. Numbers
     * above 100 also set refMode and evalState.refFlagSet. The flags are set around the dispatch
     * and cleared after it, so product, sum and the statistical evaluator all see them while
     * running.
     */
    private void subtotal(ArrayList tokens) {
        StatisticalEvaluator statistics = this.context.getStatisticalEvaluator();
        // remove(0) changes the caller's list, so the functions below see only the data arguments.
        double index = this.evalNumber((FormulaToken) tokens.remove(0));
        if (Double.isNaN(index)) {
            return;
        }

        // The choice is floored, and 100 is taken off for the ref variant, so 109 runs function 9,
        // sum, with refMode set and 9.7 runs 9 without it.
        int op = (int) Math.floor(index);
        if (op > 100) {
            this.refMode = true;
            this.evalState.refFlagSet = true;
            op -= 100;
        }

        FormulaToken token = (FormulaToken) tokens.get(0);
        short errType = token.getType();
        if (CellStyleHelper.isErrorType(errType)) {
            this.pushError(errType);
        } else {
            this.arrayMode = true;
            this.evalState.arrayFlagSet = true;
            switch (op) {
                case 1:
                    statistics.evaluate(this.book, (short) 501, tokens);
                    break;
                case 2:
                    statistics.evaluate(this.book, (short) 506, tokens);
                    break;
                case 3:
                    statistics.evaluate(this.book, (short) 507, tokens);
                    break;
                case 4:
                    statistics.evaluate(this.book, (short) 525, tokens);
                    break;
                case 5:
                    statistics.evaluate(this.book, (short) 528, tokens);
                    break;
                // Functions 6 and 9 run here as product and sum; the others go to the statistical
                // evaluator under fixed ids.
                case 6:
                    this.product(tokens);
                    break;
                case 7:
                    statistics.evaluate(this.book, (short) 547, tokens);
                    break;
                case 8:
                    statistics.evaluate(this.book, (short) 549, tokens);
                    break;
                case 9:
                    this.sum(tokens);
                    break;
                case 10:
                    statistics.evaluate(this.book, (short) 554, tokens);
                    break;
                case 11:
                    statistics.evaluate(this.book, (short) 556, tokens);
                    break;
                default:
                    this.pushError((short) 7);
            }

            this.arrayMode = false;
            this.evalState.arrayFlagSet = false;
            this.refMode = false;
            this.evalState.refFlagSet = false;
        }
    }

    /**
     * Sums its arguments; scalars add directly and references and arrays go through sumOf. An
     * error token or unreadable text anywhere stops the sum before any range is read. A total tiny
     * relative to the last range value is snapped to 0.
     */
    private void sum(ArrayList tokens) {
        int size = tokens.size();

        int i;
        FormulaToken token;
        short type;
        // The first pass only checks for error tokens and type 109 text that cannot be read; the
        // values are used in the second pass.
        for (i = 0; i < size; ++i) {
            token = (FormulaToken) tokens.get(i);
            type = token.getType();
            if (CellStyleHelper.isErrorType(type)) {
                this.pushError(type);
                return;
            }

            if (type == 109) {
                double d = this.evalNumber(token);
                if (Double.isNaN(d)) {
                    return;
                }
            }
        }

        double result = 0.0D;
        this.lastValue = 0.0D;

        for (i = 0; i < size; ++i) {
            token = (FormulaToken) tokens.get(i);
            type = token.getType();
            double value;
            switch (type) {
                case 0:
                case 1:
                case 6:
                case 109:
                    value = this.evalNumber(token);
                    if (Double.isNaN(value)) {
                        return;
                    }
                    result += value;
                    break;
                // Types 5 and 118 add nothing.
                case 5:
                case 118:
                    break;
                default:
                    value = this.sumOf(token);
                    if (Double.isNaN(value)) {
                        return;
                    }

                    result += value;
            }
        }

        // Snaps cancellation noise to zero; e.g. cells 0.1, 0.2 and −0.3 leave about 5.55e-17,
        // below 0.3 · 1e-15, so the pushed total is 0.
        if (this.lastValue != 0.0D && Math.abs(result) < Math.abs(this.lastValue) * 1.0E-15D) {
            result = 0.0D;
        }

        this.pushNumber(result);
    }

    /**
     * Sums the numbers in a reference or array token and returns NaN after an error; other token
     * types give 0. Types 3 and 4 are read in batches through the shared value collector, types 17
     * and 18 through the range iterator, and arrays cell by cell. lastValue ends as the last
     * numeric value seen, which sum uses for its snapping rule.
     */
    private double sumOf(FormulaToken token) {
        Object lastObj = null;
        double result = 0.0D;
        short type = token.getType();
        double value;
        switch (type) {
            case 3:
            case 4:
                CellValueCollector collector = this.evalState.valueCollector;
                SheetModel2 sheet = this.context.getSheet();
                int startRow;
                int startCol;
                short endRow;
                short endCol;
                if (token instanceof AreaToken) {
                    AreaToken areaToken = (AreaToken) token;
                    // The AreaToken branch takes both the row and the column bounds from row and col.
                    // setRange reads its arguments as (startRow, startCol, endRow, endCol), so
                    // the locals passed in its order hold row, column, row, column.
                    startCol = areaToken.row;
                    endCol = areaToken.col;
                    startRow = areaToken.row;
                    endRow = areaToken.col;
                } else {
                    // For a RectObject the four locals receive firstRow, firstCol, lastRow and
                    // lastCol in the order setRange reads them.
                    RectObject rect = (RectObject) token;
                    startCol = rect.firstRow;
                    endCol = rect.firstCol;
                    startRow = rect.lastRow;
                    endRow = rect.lastCol;
                }

                collector.setRange(sheet, startCol, endCol, startRow, endRow, this.arrayMode, this.refMode);

                // Each batch fills cells and reports its length in resultCount; only that many
                // entries are read.
                while (collector.hasMore()) {
                    Object[] cells = collector.collectValues();
                    int count = collector.resultCount;

                    for (int j = 0; j < count; ++j) {
                        Object cell = cells[j];
                        // The test holds exactly for 0 ≤ v < 2^31, where Long.hashCode equals the
                        // int value; both branches add the same number.
                        if (cell instanceof Long) {
                            Long longVal = (Long) cell;
                            int intVal = longVal.intValue();
                            if (intVal >= 0 && intVal == longVal.hashCode()) {
                                result += (double) intVal;
                            } else {
                                result += (double) longVal;
                            }
                        } else if (cell instanceof Double) {
                            result += (Double) cell;
                        } else {
                            // Other cells go through toNumber with book.legacyNumbers as the text
                            // flag, so in legacy mode numeric text is summed.
                            value = this.toNumber(cell, this.book.legacyNumbers);
                            if (value != value) {
                                return Double.NaN;
                            }

                            if (Double.isInfinite(value)) {
                                continue;
                            }

                            result += value;
                        }

                        // lastObj is left unchanged by skipped cells, so it holds the last cell
                        // that was actually added.
                        lastObj = cell;
                    }
                }

                if (lastObj instanceof Number) {
                    this.lastValue = ((Number) lastObj).doubleValue();
                }
                break;
            case 16:
            case 121:
                ArrayToken matrix = (ArrayToken) token;
                int numRows = matrix.rows;
                int numCols = matrix.cols & 65535;

                for (int r = 0; r < numRows; ++r) {
                    for (int c = 0; c < numCols; ++c) {
                        Object cell = matrix.getCell(r, c);
                        if (type == 121) {
                            // Nested tokens of a type 121 array are summed recursively, and their
                            // totals are added as they are.
                            value = this.sumOf((FormulaToken) cell);
                            if (Double.isNaN(value)) {
                                return Double.NaN;
                            }
                        } else {
                            value = this.toNumber(cell, false);
                            if (Double.isNaN(value)) {
                                return Double.NaN;
                            }

                            if (Double.isInfinite(value)) {
                                continue;
                            }
                        }

                        result += value;
                    }
                }
                break;
            case 17:
            case 18:
                // Unlike the batched path, this iterator path updates lastValue on every value it
                // adds.
                CellRangeIterator iter = this.evalState.rangeIterator;
                boolean hasNext = iter.beginRange(this.context.getSheet(), token, this.arrayMode, this.refMode, true);

                while (hasNext) {
                    value = this.toNumber(iter.getCurrent(), false);
                    if (value != value) {
                        return Double.NaN;
                    }

                    hasNext = iter.hasNext();
                    if (!Double.isInfinite(value)) {
                        result += value;
                        this.lastValue = value;
                    }
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Sums cells that meet one criterion: the second argument is the criterion, tested on the
     * first range. The optional third range supplies the values to add at the same offsets;
     * without it the criteria range's own cells are added. The walked positions and values are
     * cached per rendered range, and parsed text is cached per sheet in parsedStrings.
     */
    private void sumIf(ArrayList tokens) {
        int pairCount = tokens.size();
        FormulaToken range = (FormulaToken) tokens.get(0);
        short type = range.getType();
        if (!CellStyleHelper.isReferenceType(type)) {
            this.pushError((short) 7);
        } else {
            FormulaToken criteriaRange = (FormulaToken) tokens.get(1);
            SheetModel2 sheet = this.context.getSheet();
            Object crit = this.evalOperand(sheet, criteriaRange);
            // A null criterion with no operator or "=" starts the walk with the last beginRange
            // argument false, as countIf does.
            boolean ownerless = this.compareOp <= 1 && crit == null;
            CellRangeIterator iter = this.evalState.rangeIterator;
            boolean hasNext = iter.beginRange(sheet, range, false, false, !ownerless);
            // An invalid criteria range gives error 13.
            if (iter.isInvalid()) {
                this.pushError((short) 13);
            } else {
                CellRangeIterator sumIterator = null;
                short sumType;
                FormulaToken sumToken = null;
                FormulaToken tokensProxy;
                if (pairCount == 3) {
                    sumToken = (FormulaToken) tokens.get(2);
                    sumType = sumToken.getType();
                    if (!CellStyleHelper.isReferenceType(sumType)) {
                        this.pushError((short) 7);
                        return;
                    }

                    // The sum range uses secondIter so that it can be moved independently while
                    // the criteria walk runs on rangeIterator.
                    sumIterator = this.evalState.secondIter;
                    sumIterator.beginRange(sheet, sumToken, false, false, false);
                    if (sumIterator.isInvalid()) {
                        this.pushError((short) 13);
                        return;
                    }
                } else {
                    // Without a sum range the criteria iterator doubles as the sum iterator;
                    // moveTo then moves it to the offset it is already on.
                    tokensProxy = range;
                    sumIterator = iter;
                }

                // parsedStrings maps cell text to its parsed DecimalValue, or to the lowercased
                // text when it does not parse, so repeated texts are parsed once.
                HashMap strings = CalcFactory.getCache(sheet.getSheet(), sheet.getBinder().getKind()).parsedStrings;
                double result = 0.0D;
                HashMap cache = this.context.formulaCache;
                CellRange ref = CellReferenceParser.cloneWithContext(range, sheet);
                String cacheKey;
                // The key is the rendered reference, with the quoted sheet name for kinds 3 and 4;
                // no hash prefix is added.
                if (ref.getKind() != 3 && ref.getKind() != 4) {
                    cacheKey = FormulaFormatter.renderReference(ref, sheet, this.context.getRow(), this.context.getColumn());
                } else {
                    cacheKey = new StringBuilder("'").append(sheet.getName()).append("'").append("!").append(FormulaFormatter.renderReference(ref, sheet, this.context.getRow(), this.context.getColumn())).toString();
                }

                Vector rowCache = new Vector();
                Vector colCache = new Vector();
                Vector valueCache = new Vector();
                Object cached = cache.get(cacheKey);
                Vector[] cacheRows;
                // Only a Vector[] entry is used; any other entry under this key counts as a miss.
                if (cached instanceof Vector[]) {
                    cacheRows = (Vector[]) cache.get(cacheKey);
                } else {
                    cacheRows = null;
                }

                Object obj;
                // Cached path: positions and values come from the entry, and each matching
                // position is read from the sum iterator.
                if (cacheRows != null && cacheRows.length > 0) {
                    Vector rows = cacheRows[0];
                    Vector cols = cacheRows[1];
                    Vector values = cacheRows[2];

                    for (int i = 0; i < rows.size(); ++i) {
                        obj = values.get(i);
                        if (CellStyleHelper.isErrorValue(obj)) {
                            this.pushError((short) 14);
                            return;
                        }

                        // As in countIfs, number-like text is parsed only for a numeric criterion;
                        // all other text is lowercased for case-insensitive matching.
                        if (obj instanceof String) {
                            String str = (String) obj;
                            boolean strCrit = this.typeCode(crit, false) == 1;
                            if (strCrit && str.length() > 0 && FunctionRegistry.startsNumber(str.charAt(0))) {
                                if (strings.containsKey(str)) {
                                    obj = strings.get(str);
                                } else {
                                    double v = FormulaUtil.evaluateNumberAt(str, sheet);
                                    if (Double.isNaN(v)) {
                                        obj = str.toLowerCase();
                                    } else {
                                        // A new DecimalValue is made because it stays in
                                        // parsedStrings across calls; a temporary value would be
                                        // overwritten later.
                                        obj = new DecimalValue(v);
                                    }

                                    strings.put(str, obj);
                                }
                            } else {
                                obj = str.toLowerCase();
                            }
                        }

                        // A position counts only if the criterion matches and the sum iterator can
                        // move to the same offset; a failed move skips the cell.
                        if (FunctionRegistry.matches(this.compareOp, crit, obj) && sumIterator.moveTo(((Integer) rows.get(i)).intValue(), ((Integer) cols.get(i)).intValue())) {
                            double value = this.toNumber(sumIterator.getCurrent(), false);
                            if (Double.isNaN(value)) {
                                return;
                            }

                            // Blanks and non-numeric sum cells are infinite markers and add
                            // nothing.
                            if (!Double.isInfinite(value)) {
                                result += value;
                            }
                        }
                    }
                } else {
                    // Uncached path: each position's offsets and raw value are recorded before the
                    // error test, and the cache is written only after the whole walk succeeds.
                    while (hasNext) {
                        obj = iter.getCurrent();
                        rowCache.add(iter.getRowOffset());
                        colCache.add(iter.getColOffset());
                        valueCache.add(obj);
                        if (CellStyleHelper.isErrorValue(obj)) {
                            this.pushError((short) 14);
                            return;
                        }

                        if (obj instanceof String) {
                            String str = (String) obj;
                            boolean strCrit = this.typeCode(crit, false) == 1;
                            if (strCrit && str.length() > 0 && FunctionRegistry.startsNumber(str.charAt(0))) {
                                if (strings.containsKey(str)) {
                                    obj = strings.get(str);
                                } else {
                                    double v = FormulaUtil.evaluateNumberAt(str, sheet);
                                    if (Double.isNaN(v)) {
                                        obj = str.toLowerCase();
                                    } else {
                                        obj = new DecimalValue(v);
                                    }

                                    strings.put(str, obj);
                                }
                            } else {
                                obj = str.toLowerCase();
                            }
                        }

                        if (FunctionRegistry.matches(this.compareOp, crit, obj) && sumIterator.moveTo(iter.getRowOffset(), iter.getColOffset())) {
                            double value = this.toNumber(sumIterator.getCurrent(), false);
                            if (Double.isNaN(value)) {
                                return;
                            }

                            if (!Double.isInfinite(value)) {
                                result += value;
                            }
                        }

                        hasNext = iter.hasNext();
                    }

                    cache.put(cacheKey, new Vector[]{rowCache, colCache, valueCache});
                }

                this.pushNumber(result);
            }
        }
    }

    /**
     * Sums a range over positions where every (criteria range, criterion) pair matches. The tokens
     * are the sum range, then pairs, and every range must have the sum range's shape. The first
     * criteria range drives the walk; other ranges are read by offset, and the sum range is
     * reached by moveTo. The first criteria range's offsets and raw values are cached under
     * keyBase.
     */
    private void sumIfs(ArrayList tokens) {
        int size = tokens.size();
        // An even argument count cannot be a sum range plus whole pairs, e.g. 5 tokens are valid
        // and 4 are not.
        if (size % 2 == 0) {
            this.pushError((short) 7);
            return;
        }
        FormulaToken sumRange = (FormulaToken) tokens.get(0);
        short type = sumRange.getType();
        if (!CellStyleHelper.isReferenceType(type)) {
            this.pushError((short) 7);
            return;
        }
        // A 3D sum range must point to a resolvable target, i.e. getRefTarget returns an array
        // whose first element is set, or error 7 is pushed.
        if (type == 17 || type == 18) {
            int linkIndex;
            if (type == 17) {
                linkIndex = ((ArcObject) sumRange).sheetIndex;
            } else {
                linkIndex = ((Area3DToken) sumRange).sheetIndex;
            }
            Object[] link = this.context.getSheet().getSheet().getRefTarget(linkIndex);
            if (link == null || link[0] == null) {
                this.pushError((short) 7);
                return;
            }
        }

        int rows = CellStyleHelper.rowCount(sumRange);
        int cols = CellStyleHelper.colCount(sumRange);
        int pairCount = (size - 1) / 2;
        CellRangeIterator[] iterators = new CellRangeIterator[pairCount];
        Object[] criteria = new Object[pairCount];
        int[] opCache = new int[pairCount];
        SheetModel2 sheet = this.context.getSheet();

        for (int i = 0; i < pairCount; ++i) {
            FormulaToken range = (FormulaToken) tokens.get(i * 2 + 1);
            if (!CellStyleHelper.isReferenceType(range.getType())) {
                this.pushError((short) 7);
                return;
            }

            int rangeRows = CellStyleHelper.rowCount(range);
            int rangeCols = CellStyleHelper.colCount(range);
            if (rangeRows != rows || rangeCols != cols) {
                this.pushError((short) 7);
                return;
            }

            // The first criteria range takes secondIter because rangeIterator is kept for the sum
            // range.
            if (i == 0) {
                iterators[0] = this.evalState.secondIter;
            } else {
                iterators[i] = new CellRangeIterator();
            }

            Object value = this.evalOperand(sheet, (FormulaToken) tokens.get(i * 2 + 2));
            if (CellStyleHelper.isErrorValue(value)) {
                this.pushError((short) 14);
                return;
            }

            criteria[i] = value;
            // Each pair's operator is saved because the next evalOperand call overwrites
            // compareOp.
            opCache[i] = this.compareOp;
            boolean wildcard = opCache[i] <= 1 && criteria[i] == null;
            CellRangeIterator iterator = iterators[i];
            // initWithState moves the shared iteration state; restore its position afterwards
            int savedPosition = this.context.iterState.position;
            boolean hasData = iterator.initWithState(sheet, range, false, false, !wildcard, this.context.iterState);
            this.context.iterState.position = savedPosition;
            // Any criteria range with no data ends the call with 0.
            if (!hasData) {
                this.pushNumber(0.0D);
                return;
            }
        }

        CellRangeIterator sumIterator = this.evalState.rangeIterator;
        // The sum iterator is started with the shared iteration state too; its position is not
        // restored afterwards, unlike the criteria iterators above.
        sumIterator.initWithState(sheet, sumRange, false, false, false, this.context.iterState);
        if (sumIterator.isInvalid()) {
            this.pushError((short) 13);
            return;
        }

        CellRangeIterator iter = iterators[0];
        boolean hasRows = true;
        DecimalValue tmpVal = this.newTempValue();
        double total = 0.0D;
        HashMap cache = this.context.formulaCache;
        // The key comes from the first criteria range, token 1, not the sum range, so the cached
        // offsets describe that criteria range.
        CellRange ref = CellReferenceParser.cloneWithContext((FormulaToken) tokens.get(1), sheet);
        String keyBase;
        if (ref.getKind() != 3 && ref.getKind() != 4) {
            keyBase = sheet.hashCode() + FormulaFormatter.renderReference(ref, sheet, this.context.getRow(), this.context.getColumn());
        } else {
            keyBase = sheet.hashCode() + "'" + sheet.getName() + "'" + "!" + FormulaFormatter.renderReference(ref, sheet, this.context.getRow(), this.context.getColumn());
        }

        Vector rowOffsets = new Vector();
        Vector colOffsets = new Vector();
        Vector firstValues = new Vector();
        Object stored = cache.get(keyBase);
        Vector[] subResults;
        if (stored instanceof Vector[]) {
            subResults = ((Vector[]) stored).clone();
        } else {
            subResults = null;
        }

        // Values of the first criteria range already known to fail or to match
        HashSet blockedFirst = new HashSet();
        HashSet matchedFirst = new HashSet();
        // Cached path: the first criterion is tested on the saved values and the other ranges are
        // read by valueAt at each saved offset.
        if (subResults != null && subResults.length > 0) {
            Vector cachedRows = subResults[0];
            Vector cachedCols = subResults[1];
            int count = cachedRows.size();

            for (int i = 0; i < count; ++i) {
                boolean allMatch = true;

                for (int j = 0; j < pairCount; ++j) {
                    Object cellValue;
                    // Only String first-range values are remembered in blockedFirst and
                    // matchedFirst; other values are tested again every time.
                    if (j == 0) {
                        cellValue = subResults[2].get(i);
                        if (cellValue instanceof String) {
                            String text = (String) cellValue;
                            if (blockedFirst.contains(text)) {
                                allMatch = false;
                                break;
                            }
                            if (matchedFirst.contains(text)) {
                                continue;
                            }
                        }
                    } else {
                        cellValue = iterators[j].valueAt((Integer) cachedRows.get(i), (Integer) cachedCols.get(i));
                    }

                    if (CellStyleHelper.isErrorValue(cellValue)) {
                        this.pushError((short) 14);
                        return;
                    }

                    // Empty text is treated as blank so the null rule below applies to it.
                    if (cellValue instanceof String && ((String) cellValue).length() == 0) {
                        cellValue = null;
                    }

                    // Number-like text is parsed into the shared tmpVal only when the criterion is
                    // numeric.
                    if (criteria[j] instanceof Number && cellValue instanceof String) {
                        String text = (String) cellValue;
                        if (text.length() > 0 && FunctionRegistry.startsNumber(text.charAt(0))) {
                            double d = FormulaUtil.evaluateNumberAt(text, sheet);
                            if (Double.isNaN(d)) {
                                cellValue = text.toLowerCase();
                            } else {
                                tmpVal.value = d;
                                cellValue = tmpVal;
                            }
                        }
                    }

                    // A blank cell matches only a null criterion, and a null criterion matches
                    // only blank cells; e.g. the criterion "=" resolves to null and selects empty
                    // cells.
                    if (cellValue == null && criteria[j] != null || cellValue != null && criteria[j] == null) {
                        allMatch = false;
                        break;
                    }

                    if (!FunctionRegistry.matches(opCache[j], criteria[j], cellValue)) {
                        if (j == 0 && cellValue instanceof String) {
                            blockedFirst.add((String) cellValue);
                        }
                        allMatch = false;
                        break;
                    }

                    if (j == 0 && cellValue instanceof String) {
                        matchedFirst.add((String) cellValue);
                    }
                }

                // A matching position adds the sum range's value there, provided moveTo reaches
                // the same offset; infinite markers for blanks and non-numeric values add nothing.
                if (allMatch && sumIterator.moveTo((Integer) cachedRows.get(i), (Integer) cachedCols.get(i))) {
                    double value = this.toNumber(sumIterator.getCurrent(), false);
                    if (Double.isNaN(value)) {
                        return;
                    }

                    if (!Double.isInfinite(value)) {
                        total += value;
                    }
                }
            }
        } else {
            // Uncached path: as in countIfs, the first range's offsets and raw values are recorded
            // at j 0 before any test, so the cache covers every position.
            for (subResults = new Vector[3]; hasRows; hasRows = iter.hasNext()) {
                int rowOffset = iter.getRowOffset();
                int colOffset = iter.getColOffset();
                boolean allMatch = true;

                for (int j = 0; j < pairCount; ++j) {
                    Object cell = iterators[j].valueAt(rowOffset, colOffset);
                    if (j == 0) {
                        rowOffsets.add(rowOffset);
                        colOffsets.add(colOffset);
                        firstValues.add(cell);
                        if (cell instanceof String) {
                            String text = (String) cell;
                            if (blockedFirst.contains(text)) {
                                allMatch = false;
                                break;
                            }
                            if (matchedFirst.contains(text)) {
                                continue;
                            }
                        }
                    }

                    // In this path the blank and null tests run before the error test, so an error
                    // cell in a position that fails the null rule is passed over.
                    if (cell instanceof String && ((String) cell).length() == 0) {
                        cell = null;
                    }

                    if (cell == null && criteria[j] != null || cell != null && criteria[j] == null) {
                        allMatch = false;
                        break;
                    }

                    if (CellStyleHelper.isErrorValue(cell)) {
                        this.pushError((short) 14);
                        return;
                    }

                    if (criteria[j] instanceof Number && cell instanceof String) {
                        String text = (String) cell;
                        if (text.length() > 0 && FunctionRegistry.startsNumber(text.charAt(0))) {
                            double d = FormulaUtil.evaluateNumberAt(text, sheet);
                            if (Double.isNaN(d)) {
                                cell = text.toLowerCase();
                            } else {
                                tmpVal.value = d;
                                cell = tmpVal;
                            }
                        }
                    }

                    if (!FunctionRegistry.matches(opCache[j], criteria[j], cell)) {
                        if (j == 0 && cell instanceof String) {
                            blockedFirst.add((String) cell);
                        }
                        allMatch = false;
                        break;
                    }

                    if (j == 0 && cell instanceof String) {
                        matchedFirst.add((String) cell);
                    }
                }

                if (allMatch && sumIterator.moveTo(iter.getRowOffset(), iter.getColOffset())) {
                    double value = this.toNumber(sumIterator.getCurrent(), false);
                    if (Double.isNaN(value)) {
                        return;
                    }

                    if (!Double.isInfinite(value)) {
                        total += value;
                    }
                }
            }

            subResults[0] = rowOffsets;
            subResults[1] = colOffsets;
            subResults[2] = firstValues;
            cache.put(keyBase, subResults);
        }

        this.pushNumber(total);
    }

    /**
     * Classifies a value: Number 1, String 2, Boolean 3, ErrorValue 4, null 1 or 5 depending on f,
     * anything else −1; callers here only test for 1.
     */
    private int typeCode(Object value, boolean f) {
        if (value instanceof Number) {
            return 1;
        } else if (value == null) {
            return f ? 1 : 5;
        } else if (value instanceof String) {
            return 2;
        } else if (value instanceof Boolean) {
            return 3;
        } else {
            return value instanceof ErrorValue ? 4 : -1;
        }
    }

    // Resolves a criterion such as ">=5" and records its comparison operator in compareOp.
    private Object evalOperand(SheetModel2 sheet, FormulaToken token) {
        this.compareOp = 0;
        short type = token.getType();
        if (CellStyleHelper.isErrorType(type)) {
            return ErrorValue.fromCode(type);
        }
        int s = 0;
        DecimalValue tempValue = this.newTempValue();
        Object value = this.fetchValue(token);
        if (value instanceof String) {
            String str = (String) value;
            // "=" is tested first and the two-character operators before their one-character
            // prefixes, so ">=5" becomes operator 3 with "5" and not operator 2 with "=5".
            if (str.startsWith("=")) {
                this.compareOp = 1;
                s = 1;
            } else if (str.startsWith("<>")) {
                this.compareOp = 6;
                s = 2;
            } else if (str.startsWith(">=")) {
                this.compareOp = 3;
                s = 2;
            } else if (str.startsWith("<=")) {
                this.compareOp = 5;
                s = 2;
            } else if (str.startsWith(">")) {
                this.compareOp = 2;
                s = 1;
            } else if (str.startsWith("<")) {
                this.compareOp = 4;
                s = 1;
            }

            String subStr = str.substring(s);
            // An empty remainder returns null while compareOp keeps its value, e.g. "" gives
            // operator 0 and "<>" gives operator 6.
            if (subStr.length() == 0) {
                return null;
            }

            subStr = subStr.toLowerCase();
            // Only remainders shorter than 16 characters that start like a number are parsed into
            // the temporary value; a 16-digit string stays lowercase text.
            if (subStr.length() < 16 && FunctionRegistry.startsNumber(subStr.charAt(0))) {
                double d = FormulaUtil.evaluateNumberAt(subStr, sheet);
                if (!Double.isNaN(d)) {
                    tempValue.value = d;
                    return tempValue;
                }
            }

            // "true" and "false" in any case become Booleans so they match Boolean cells rather
            // than text.
            if (subStr.equalsIgnoreCase("true")) {
                return Boolean.TRUE;
            } else if (subStr.equalsIgnoreCase("false")) {
                return Boolean.FALSE;
            } else {
                return subStr;
            }
        }
        // A numeric criterion is copied into the temporary value with compareOp 0.
        if (value instanceof Number) {
            tempValue.value = ((Number) value).doubleValue();
            return tempValue;
        }
        // A blank criterion cell becomes the FormulaToken.BLANK marker, not null, so it is not
        // confused with the empty-operator case above.
        if (value == null) {
            return FormulaToken.BLANK;
        }
        // Booleans and error values are returned unchanged; any other type gives null.
        if (!(value instanceof Boolean) && !(value instanceof ErrorValue)) {
            return null;
        }
        return value;
    }

    /**
     * Sums the products of matching cells across 1 to 30 equally shaped operands, e.g. {1,2,3} and
     * {4,5,6} give 4 + 10 + 18 = 32. Values are gathered with f false so blanks stay in the lists
     * as infinite markers and the indexes stay aligned across operands.
     */
    private void multiplyAndSum(ArrayList tokens) {
        int size = tokens.size();
        if (size != 0 && size <= 30) {
            for (int i = 0; i < size; ++i) {
                FormulaToken token = (FormulaToken) tokens.get(i);
                short type = token.getType();
                if (CellStyleHelper.isErrorType(type)) {
                    this.pushError(type);
                    return;
                }

                // Scalar argument types 118, 6, 5 and 109 give error 7.
                if (type == 118 || type == 6 || type == 5 || type == 109) {
                    this.pushError((short) 7);
                    return;
                }
            }

            int rows = -1;
            int cols = -1;
            int firstIndex = -1;

            for (int index = 0; index < size; ++index) {
                FormulaToken token = (FormulaToken) tokens.get(index);
                int h = CellStyleHelper.rowCount(token);
                int w = CellStyleHelper.colCount(token);
                int b = -1;
                if (token.getType() == 16) {
                    b = ((ArrayToken) token).getSheetIndex();
                }

                // Every later operand must have the first one's column count; a differing row
                // count is rejected only when the mismatch flag, derived from the array tokens'
                // getSheetIndex values, is also set.
                if (rows == -1) {
                    rows = h;
                    cols = w;
                    if (token.getType() == 16) {
                        firstIndex = ((ArrayToken) token).getSheetIndex();
                    }
                } else {
                    boolean mismatch = false;
                    if (firstIndex == -1) {
                        if (b == -1 || b != -1 && rows != b) {
                            mismatch = true;
                        }
                    } else if (firstIndex != h && (b == -1 || b != -1 && rows != b && firstIndex != b)) {
                        mismatch = true;
                    }

                    if (rows != h && mismatch || cols != w) {
                        this.pushError((short) 7);
                        return;
                    }
                }
            }

            double[][] values = new double[size][];

            for (int index = 0; index < size; ++index) {
                values[index] = this.collectValues((FormulaToken) tokens.get(index), this.context.getSheet(), false);
                if (values[index] == null) {
                    return;
                }
            }

            int count = rows * cols;
            double result = 0.0D;

            for (int r = 0; r < count; ++r) {
                double mult = 1.0D;

                for (int v = 0; v < size; ++v) {
                    double value = values[v][r];
                    // An infinite value marks a blank or non-numeric cell and zeroes that whole
                    // product term.
                    if (Double.isInfinite(value)) {
                        mult = 0.0D;
                        break;
                    }

                    mult *= value;
                }

                result += mult;
            }

            this.pushNumber(result);
        } else {
            this.pushError((short) 7);
        }
    }

    /**
     * Sum of squares over up to 30 arguments; scalars are squared here, and references and arrays
     * go through sumSquaresOf. Types 5 and 118 add nothing.
     */
    private void sumSquares(ArrayList tokens) {
        int pairCount = tokens.size();
        if (pairCount > 30) {
            this.pushError((short) 7);
        } else {
            double result = 0.0D;

            for (int k = 0; k < pairCount; ++k) {
                FormulaToken token = (FormulaToken) tokens.get(k);
                short type = token.getType();
                if (CellStyleHelper.isErrorType(type)) {
                    this.pushError(type);
                    return;
                }

                double value;
                switch (type) {
                    case 0:
                    case 1:
                    case 6:
                    case 109:
                        value = this.evalNumber(token);
                        if (Double.isNaN(value)) {
                            return;
                        }

                        result += value * value;
                        break;
                    case 5:
                    case 118:
                        break;
                    default:
                        value = this.sumSquaresOf(token);
                        if (Double.isNaN(value)) {
                            return;
                        }

                        result += value;
                }
            }

            this.pushNumber(result);
        }
    }

    /**
     * Adds the square of every number in a reference or array token and returns NaN after an
     * error; blanks and non-numeric values are left out. Nested tokens of type 121 are handled
     * recursively, and their already squared sums are added.
     */
    private double sumSquaresOf(FormulaToken token) {
        double result = 0.0D;
        short type = token.getType();
        double value;
        switch (type) {
            case 3:
            case 4:
            case 17:
            case 18:
                CellRangeIterator iter = this.evalState.rangeIterator;
                // With f true the iterator walk uses init2, but the values are converted with the
                // text flag off, so text cells are left out.
                boolean hasNext = iter.init2(this.context.getSheet(), token, false, true);

                while (true) {
                    if (!hasNext) {
                        return result;
                    }

                    value = this.toNumber(iter.getCurrent(), false);
                    if (Double.isNaN(value)) {
                        return Double.NaN;
                    }

                    hasNext = iter.hasNext();
                    if (!Double.isInfinite(value)) {
                        result += value * value;
                    }
                }
            case 16:
            case 121:
                ArrayToken matrix = (ArrayToken) token;
                int rows = matrix.rows;
                int cols = matrix.cols & 65535;

                for (int r = 0; r < rows; ++r) {
                    for (int c = 0; c < cols; ++c) {
                        Object cellValue = matrix.getCell(r, c);
                        if (type == 121) {
                            value = this.sumSquaresOf((FormulaToken) cellValue);
                            if (Double.isNaN(value)) {
                                return Double.NaN;
                            }

                            result += value;
                        } else {
                            value = this.toNumber(cellValue, false);
                            if (Double.isNaN(value)) {
                                return Double.NaN;
                            }

                            if (!Double.isInfinite(value)) {
                                result += value * value;
                            }
                        }
                    }
                }
        }

        return result;
    }

    /**
     * Pairs the two arguments value by value. Function 474 adds x² − y² as (x − y)(x + y), 475
     * adds x² + y², and 476 adds (x − y)². Both must be references or arrays, not types 118, 6, 5,
     * 109 or 121, and hold the same number of cells.
     */
    private void sumDiffSquares(ArrayList tokens, short funcId) {
        FormulaToken token = (FormulaToken) tokens.get(0);
        short type = token.getType();
        if (CellStyleHelper.isErrorType(type)) {
            this.pushError(type);
        } else if (type != 118 && type != 6 && type != 5 && type != 109 && type != 121) {
            token = (FormulaToken) tokens.get(1);
            type = token.getType();
            double result;
            if (CellStyleHelper.isErrorType(type)) {
                this.pushError(type);
            } else if (type != 118 && type != 6 && type != 5 && type != 109 && type != 121) {
                int t1 = CellStyleHelper.rowCount((FormulaToken) tokens.get(0)) * CellStyleHelper.colCount((FormulaToken) tokens.get(0));
                int t2 = CellStyleHelper.rowCount((FormulaToken) tokens.get(1)) * CellStyleHelper.colCount((FormulaToken) tokens.get(1));
                SheetModel2 sheet = this.context.getSheet();
                // Different cell counts give error 9, e.g. a 3-cell range against a 4-cell one.
                if (t1 != t2) {
                    this.pushError((short) 9);
                } else {
                    double[] values1 = this.collectValues((FormulaToken) tokens.get(0), sheet, false);
                    if (values1 == null) {
                        return;
                    }

                    double[] values2 = this.collectValues((FormulaToken) tokens.get(1), sheet, false);
                    if (values2 == null) {
                        return;
                    }

                    int count = 0;
                    result = 0.0D;

                    for (int i = 0; i < t1; ++i) {
                        double v1 = values1[i];
                        double v2 = values2[i];
                        // A pair is used only when both sides are numbers; a blank or non-numeric
                        // value on either side drops the pair.
                        if (!Double.isInfinite(v1) && !Double.isInfinite(v2)) {
                            ++count;
                            switch (funcId) {
                                case 474:
                                    result += (v1 - v2) * (v1 + v2);
                                    break;
                                case 475:
                                    result += v1 * v1 + v2 * v2;
                                    break;
                                case 476:
                                    result += (v1 - v2) * (v1 - v2);
                            }
                        }
                    }

                    // When no pair was usable, error 8 is pushed rather than a sum of 0.
                    if (count == 0) {
                        this.pushError((short) 8);
                    } else {
                        this.pushNumber(result);
                    }
                }
            } else {
                this.pushError((short) 7);
            }
        } else {
            this.pushError((short) 7);
        }
    }

    private void tan(ArrayList tokens) {
        double t = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(t)) {
            return;
        }
        double result = Math.tan(t);
        this.pushNumber(result);
    }

    private void tanh(ArrayList tokens) {
        double t = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(t)) {
            return;
        }
        double result;
        // Beyond ±700 tanh is ±1 in double precision, and the exponentials below would lose range,
        // so the result is set directly.
        if (t >= 700.0D) {
            result = 1.0D;
        } else if (t <= -700.0D) {
            result = -1.0D;
        } else {
            double d1 = Math.exp(t);
            double r1 = 1.0D / d1;
            // Uses (e^x − e^−x) / (e^x + e^−x) with one exponential call.
            result = (d1 - r1) / (d1 + r1);
        }

        this.pushNumber(result);
    }

    private void logWithBase(ArrayList tokens) {
        double t1 = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(t1)) {
            return;
        }
        double t2 = 0.0D;
        int pairCount = tokens.size();
        if (pairCount == 2) {
            t2 = this.evalNumber((FormulaToken) tokens.get(1));
            if (Double.isNaN(t2)) {
                return;
            }
        }

        // Both numbers go to FunctionCalculator.roundDown; a missing second argument is passed as
        // 0.
        double result = FunctionCalculator.roundDown(t1, t2);
        this.pushNumber(result);
    }

    private void acot(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        // Arc cotangent as atan(1/x), shifted by π for negative x so the result lies in (0, π);
        // e.g. −1 gives −π/4 + π = 3π/4, and 0 gives atan(∞) = π/2.
        double h = 1.0D / value;
        double result = Math.atan(h);
        if (h < 0.0D) {
            result += 3.141592653589793D;
        }

        this.pushNumber(result);
    }

    private void acoth(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        double h = 1.0D / value;
        // acoth needs |x| > 1; since h is 1/x, |h| ≥ 1 gives error 12.
        if (Math.abs(h) >= 1.0D) {
            this.pushError((short) 12);
        } else {
            double result = 0.5D * Math.log((1.0D + h) / (1.0D - h));
            this.pushNumber(result);
        }
    }

    private void arabic(ArrayList tokens) {
        FormulaToken token = (FormulaToken) tokens.get(0);
        String s = this.evalState.getText(token);
        // A null text ends the call without a push here.
        if (s == null) {
            return;
        }
        char[] letter = new char[]{'M', 'D', 'C', 'L', 'X', 'V', 'I'};
        String r = s.toUpperCase();

        int index;
        for (index = 0; index < r.length(); ++index) {
            char c = r.charAt(index);
            boolean found = false;

            for (int c1 = 0; c1 < letter.length; ++c1) {
                if (c == letter[c1]) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                this.pushError((short) 7);
                return;
            }
        }

        index = 0;

        // Subtracted letters are cut from the text together with the larger letter, so they are
        // never added later; e.g. "MCM" gives 1000, then 1000 − 100 = 1900.
        for (int v = 0; v < letter.length; ++v) {
            String s2 = Character.valueOf(letter[v]).toString();
            int k = r.indexOf(s2);

            while (k >= 0) {
                for (int j = 0; j < k; ++j) {
                    char l = r.charAt(j);
                    index -= this.romanValue(l);
                }

                index += this.romanValue(letter[v]);
                r = r.substring(k + 1);
                k = r.indexOf(s2);
            }
        }

        this.pushNumber(index);
    }

    /**
     * Values of the seven Roman letters; any other character gives 0.
     */
    private int romanValue(char c) {
        switch (c) {
            case 'I':
                return 1;
            case 'V':
                return 5;
            case 'X':
                return 10;
            case 'C':
                return 100;
            case 'L':
                return 50;
            case 'D':
                return 500;
            default:
                return 0;
            case 'M':
                return 1000;
        }
    }

    /**
     * Writes a whole number in base 2 to 36, padded with zeros to a minimum length. The value must
     * be nonnegative, the base from 2 to 36 and the length from 0 to 255, or error 12. Values are
     * truncated to int before the checks.
     */
    private void toBase(ArrayList tokens) {
        int pairCount = tokens.size();
        int v = 0;
        int f = 0;
        int p = 0;

        for (int k = 0; k < pairCount; ++k) {
            double d = this.evalNumber((FormulaToken) tokens.get(k));
            if (Double.isNaN(d)) {
                return;
            }

            if (k == 0) {
                v = (int) d;
                if (v < 0 || (double) v > Math.pow(2.0D, 53.0D)) {
                    this.pushError((short) 12);
                    return;
                }
            } else if (k == 1) {
                f = (int) d;
                if (f < 2 || f > 36) {
                    this.pushError((short) 12);
                    return;
                }
            } else if (k == 2) {
                p = (int) d;
                if (p < 0 || p > 255) {
                    this.pushError((short) 12);
                    return;
                }
            }
        }

        String s = this.formatBase(v, f, p);
        this.pushString(s);
    }

    /**
     * Repeated division collects digits from the lowest place, e.g. 255 in base 16 gives "FF". A
     * zero value gives an empty string before padding, and the padding then adds leading zeros,
     * e.g. length 4 gives "00FF".
     */
    private String formatBase(int v, int f, int p) {
        String result = "";

        while (v > 0) {
            int w = v % f;
            String c;
            if (w < 10) {
                c = String.valueOf(w);
            } else {
                // Digits 10 to 35 map to 'A' to 'Z', since 10 + 55 is the char code of 'A'.
                c = String.valueOf((char) (w + 55));
            }

            result = c + result;
            v /= f;
        }

        if (result.length() < p) {
            int l = p - result.length();

            for (int k = 0; k < l; ++k) {
                result = "0" + result;
            }

            return result;
        } else {
            return result;
        }
    }

    private void combin(ArrayList tokens) {
        double t1 = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(t1)) {
            return;
        }
        double t2 = this.evalNumber((FormulaToken) tokens.get(1));
        if (Double.isNaN(t2)) {
            return;
        }
        // Both arguments must be nonnegative and below 2.147483647E9, or error 12; no order
        // between them is required.
        if (!(t1 < 0.0D) && !(t2 < 0.0D) && !(t1 >= 2.147483647E9D) && !(t2 >= 2.147483647E9D)) {
            double result = this.combinLong((long) t1, (long) t2);
            this.pushNumber(result);
        } else {
            this.pushError((short) 12);
        }
    }

    /**
     * Multiplies (l + k) / (t2 − k) for k from 0 to t2 − 1, which is l(l+1)…(l+t2−1) / t2!; e.g.
     * (3, 2) gives 1.5 · 4 = 6. Overflow returns NaN, and the product is passed to
     * FunctionCalculator.round with 0 as its second argument.
     */
    private double combinLong(long l, long t2) {
        double result = 1.0D;

        for (int k = 0; k < t2; ++k) {
            result *= (double) (l + k) / (1.0D * (double) (t2 - k));
            if (Double.isInfinite(result)) {
                return Double.NaN;
            }
        }

        return FunctionCalculator.round(result, 0.0D);
    }

    private void cot(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        if (value == 0.0D) {
            this.pushError((short) 8);
        } else if (!(value >= Math.pow(2.0D, 27.0D)) && !(value <= -Math.pow(2.0D, 27.0D))) {
            double d = 1.0D / Math.tan(value);
            this.pushNumber(d);
        } else {
            this.pushError((short) 12);
        }
    }

    private void coth(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        if (value == 0.0D) {
            this.pushError((short) 8);
        } else if (!(value >= Math.pow(2.0D, 27.0D)) && !(value <= -Math.pow(2.0D, 27.0D))) {
            double result;
            if (value >= 700.0D) {
                result = 1.0D;
            } else if (value <= -700.0D) {
                result = -1.0D;
            } else {
                double d1 = Math.exp(value);
                double r1 = 1.0D / d1;
                result = (d1 - r1) / (d1 + r1);
            }

            // coth is taken as 1 / tanh, using the same ±700 saturation as tanh.
            result = 1.0D / result;
            this.pushNumber(result);
        } else {
            this.pushError((short) 12);
        }
    }

    private void csc(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        if (value == 0.0D) {
            this.pushError((short) 8);
        } else if (!(value >= Math.pow(2.0D, 27.0D)) && !(value <= -Math.pow(2.0D, 27.0D))) {
            // Cosecant as 1 / sin(x).
            double d = 1.0D / Math.sin(value);
            this.pushNumber(d);
        } else {
            this.pushError((short) 12);
        }
    }

    private void csch(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        if (value == 0.0D) {
            this.pushError((short) 8);
        } else if (!(value >= Math.pow(2.0D, 27.0D)) && !(value <= -Math.pow(2.0D, 27.0D))) {
            double d1 = Math.exp(value);
            // Hyperbolic cosecant as 1 / sinh(x), with sinh written from one exponential.
            double d = 1.0D / (0.5D * (d1 - 1.0D / d1));
            this.pushNumber(d);
        } else {
            this.pushError((short) 12);
        }
    }

    /**
     * Parses text in a base from 2 to 36: digits 0–9 and letters A–Z, in either case, are read
     * from the right as place values. E.g. "FF" in base 16 gives 15 + 15 · 16 = 255. Text over 255
     * characters gives error 7; a bad character, a digit not below the base, or a base out of
     * range gives error 12.
     */
    private void fromBase(ArrayList tokens) {
        FormulaToken token = (FormulaToken) tokens.get(0);
        String x = this.evalState.getText(token);
        if (x == null) {
            return;
        }
        if (x.length() > 255) {
            this.pushError((short) 7);
        } else {
            double dr = this.evalNumber((FormulaToken) tokens.get(1));
            if (Double.isNaN(dr)) {
                return;
            }
            if ((int) dr >= 2 && (int) dr <= 36) {
                String s = x.toUpperCase();
                double result = 0.0D;

                for (int k = 1; k <= s.length(); ++k) {
                    int f = s.charAt(s.length() - k);
                    // Char codes 48–57 are '0'–'9', and 65–90, 'A'–'Z', map to 10–35 by
                    // subtracting 55.
                    if (f >= 48 && f <= 57) {
                        f -= 48;
                    } else {
                        if (f < 65 || f > 90) {
                            this.pushError((short) 12);
                            return;
                        }
                        f -= 55;
                    }

                    // The digit is compared with the unrounded base, so a base of 16.5 also
                    // accepts digit 16 even though places use 16.5.
                    if (f >= dr) {
                        this.pushError((short) 12);
                        return;
                    }

                    result += (double) f * Math.pow(dr, k - 1);
                    // A total that is negative or above Double.MAX_VALUE gives error 12.
                    if (result < 0.0D || result > Double.MAX_VALUE) {
                        this.pushError((short) 12);
                        return;
                    }
                }

                this.pushNumber(result);
            } else {
                this.pushError((short) 12);
            }
        }
    }

    private void sec(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }
        if (!(value >= Math.pow(2.0D, 27.0D)) && !(value <= -Math.pow(2.0D, 27.0D))) {
            // Secant as 1 / cos(x); zero is allowed here since cos(0) = 1.
            double d = 1.0D / Math.cos(value);
            this.pushNumber(d);
        } else {
            this.pushError((short) 12);
        }
    }

    private void sech(ArrayList tokens) {
        double value = this.evalNumber((FormulaToken) tokens.get(0));
        if (Double.isNaN(value)) {
            return;
        }

        if (value >= Math.pow(2.0D, 27.0D) || value <= -Math.pow(2.0D, 27.0D)) {
            this.pushError((short) 12);
            return;
        }

        double result;
        double x = Math.exp(value);
        // Hyperbolic secant as 1 / cosh(x), with cosh written from one exponential.
        result = 1.0D / (0.5D * (x + 1.0D / x));
        this.pushNumber(result);
    }

    /**
     * Gathers a token's values into the shared buffer and returns them as an array, or null after
     * an error. Scalar types, including 3 and 17, give one value through evalNumber. Types 4 and
     * 18 are walked cell by cell, and type 16 arrays are read entry by entry. With f false, blank
     * and non-numeric entries stay in as infinite markers, which keeps positions aligned between
     * operands.
     */
    private double[] collectValues(FormulaToken token, SheetModel2 sheet, boolean f) {
        short type = token.getType();

        double value;
        FrameEdge buffer = this.evalState.newBuffer();
        buffer.clear();
        switch (type) {
            case 0:
            case 1:
            case 3:
            case 5:
            case 6:
            case 17:
            case 109:
            case 118:
                value = this.evalNumber(token);
                if (Double.isNaN(value)) {
                    return null;
                }

                buffer.add(value);
                break;
            case 4:
            case 18:
                CellRangeIterator iter = this.evalState.rangeIterator;
                boolean hasNext = iter.beginRange(sheet, token, false, false, f);

                while (hasNext) {
                    Object cell = iter.getCurrent();
                    value = this.toNumber(cell, false);
                    if (Double.isNaN(value)) {
                        return null;
                    }

                    hasNext = iter.hasNext();
                    // With f set, blank cells are dropped and any other non-numeric cell gives
                    // error 7.
                    if (f) {
                        if (cell == null) {
                            continue;
                        }

                        if (Double.isInfinite(value)) {
                            this.pushError((short) 7);
                            return null;
                        }
                    }

                    buffer.add(value);
                }
                break;
            case 16:
                ArrayToken matrix = (ArrayToken) token;
                int rows = matrix.rows;
                int cols = matrix.cols & 65535;

                for (int r = 0; r < rows; ++r) {
                    for (int c = 0; c < cols; ++c) {
                        Object cell = matrix.getCell(r, c);
                        value = this.toNumber(cell, false);
                        if (Double.isNaN(value)) {
                            return null;
                        }

                        if (f) {
                            this.pushError((short) 7);
                            return null;
                        }

                        buffer.add(value);
                    }
                }
                break;
            default:
                this.pushError((short) 7);
                return null;
        }

        return buffer.toArray();
    }

    /**
     * Temporary values come from the evaluator; countIfs and sumIfs overwrite one such instance
     * for every parsed cell.
     */
    private DecimalValue newTempValue() {
        return this.context.nextDoubleValue();
    }

    private ArrayToken newMatrix(int rows, int cols) {
        return this.context.nextArrayValToken(rows, cols);
    }

    private double evalNumber(FormulaToken token) {
        return this.evalState.toDouble(token);
    }

    /**
     * Turns a cell value into a number or a marker. A Number gives its value, null gives
     * NEGATIVE_INFINITY, the skip marker, and an ErrorValue pushes its code and returns NaN. Any
     * other value gives POSITIVE_INFINITY, the not-a-number marker, unless f is set and the value
     * is text.
     */
    private double toNumber(Object obj, boolean f) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else if (obj == null) {
            return Double.NEGATIVE_INFINITY;
        } else if (obj instanceof ErrorValue) {
            this.pushError((short) ((ErrorValue) obj).getCode());
            return Double.NaN;
        } else if (!f || !(obj instanceof String)) {
            return Double.POSITIVE_INFINITY;
        } else {
            String s = (String) obj;
            double d = 0.0D;
            if (this.book.legacyNumbers) {
                if (s.indexOf('\u0014') >= 0) {
                    s = s.replaceAll(String.valueOf('\u0014'), "");
                }

                if (s.indexOf(160) >= 0) {
                    s = s.replaceAll(String.valueOf('\u00a0'), "");
                }

                d = TextWrapper.parseLeadingNumber(s);
            } else {
                d = FormulaUtil.evaluateNumberAt(s, this.context.getSheet());
            }

            if (Double.isNaN(d)) {
                if (this.book.legacyNumbers) {
                    return Double.POSITIVE_INFINITY;
                } else {
                    this.pushError((short) 7);
                    return Double.NaN;
                }
            } else {
                // Outside legacy mode text that parses is returned as the skip marker, so it is
                // left out like a blank, while text that fails to parse gives error 7.
                return this.book.legacyNumbers ? d : Double.NEGATIVE_INFINITY;
            }
        }
    }

    private Object fetchValue(FormulaToken token) {
        return this.evalState.resolveValue(token);
    }

    private ArrayToken fetchMatrix(FormulaToken token) {
        return this.evalState.toRange(token);
    }

    /**
     * The push helpers forward straight to the evaluator, the single place where results are
     * collected.
     */
    private void pushNumber(double value) {
        this.context.pushNumber(value);
    }

    private void pushString(String value) {
        this.context.pushString(value);
    }

    private void pushError(short code) {
        this.context.pushErrorCode(code);
    }

    private void pushMatrix(FormulaToken token) {
        this.context.pushToken(token);
    }

    /**
     * Sums encoded operands through sumOperand, which resets errorCode at its start. The check
     * after each operand therefore sees only that operand's failure and stops at the first one. A
     * null operand array gives error 7 bytes, and an infinite or NaN total gives error 12 bytes.
     */
    byte[] sumBytes(SpreadsheetView view, AppContext2 app, byte[][] operands) {
        if (operands == null) {
            return BinaryResults.errorBytes(7);
        }
        double total = 0.0D;
        for (int i = 0; i < operands.length; ++i) {
            total += this.sumOperand(view, app, operands[i]);
            if (this.errorCode != -1) {
                return BinaryResults.errorBytes(this.errorCode);
            }
        }
        if (!Double.isInfinite(total) && !Double.isNaN(total)) {
            return BinaryResults.numberBytes(total);
        }
        return BinaryResults.errorBytes(12);
    }

    /**
     * Sums one encoded operand and reports failure by setting errorCode and returning 0. For
     * references, bounds holds first row, first column, last row, last column and, for 3D types, a
     * link index; blanks and text inside a range add nothing. Type 16 arrays add their numeric
     * items, and type 6 counts as 1.
     */
    private double sumOperand(SpreadsheetView view, AppContext2 app, byte[] operand) {
        this.errorCode = -1;
        double total = 0.0D;
        TokenReader reader = BinaryResults.readerFor(view, app);
        int type = reader.readShort(0, operand);
        if (CellStyleHelper.isReferenceType((short) type)) {
            int[] bounds = this.evalState.referenceBounds(operand);
            SpreadsheetView linkedBook = null;
            int firstSheet = -1;
            int lastSheet = -1;
            // A 3D reference whose link does not resolve to a workbook is read as an external
            // range; a missing range or row gives error 13.
            if (type == 17 || type == 18) {
                Object[] link = this.evalState.linkedSheets(bounds[4]);
                if (link == null) {
                    Object[][] cells = this.evalState.resolveBook(app.getDocumentHolder().getDocument()).getExternalRange(bounds[4], bounds[0], bounds[1], bounds[2], bounds[3]);
                    if (cells == null) {
                        this.errorCode = 13;
                        return 0.0D;
                    }
                    for (int r = 0; r < cells.length; ++r) {
                        if (cells[r] == null) {
                            this.errorCode = 13;
                            return 0.0D;
                        }
                        for (int c = 0; c < cells[0].length; ++c) {
                            cells[r][c] = FunctionCalculator.unwrapValue(cells[r][c]);
                            if (cells[r][c] != null) {
                                if (cells[r][c] instanceof Number) {
                                    total += ((Number) cells[r][c]).doubleValue();
                                } else if (cells[r][c] instanceof ErrorValue) {
                                    this.errorCode = ((ErrorValue) cells[r][c]).getCode();
                                    return 0.0D;
                                }
                            }
                        }
                    }
                    return total;
                }
                linkedBook = (SpreadsheetView) link[0];
                firstSheet = ((int[]) link[1])[0];
                lastSheet = ((int[]) link[1])[1];
            }
            // A plain reference runs this loop exactly once, on the current sheet
            for (int sheetIndex = firstSheet; sheetIndex <= lastSheet; ++sheetIndex) {
                SheetModel2 sheet;
                if (type != 17 && type != 18) {
                    sheet = this.evalState.getSheet(app.getDocumentHolder().getDocument());
                } else {
                    sheet = linkedBook.getSheetByIndex(sheetIndex);
                }
                if (sheet != null) {
                    // The last row is clipped to the sheet's row count, so a tall reference reads
                    // only rows the sheet has.
                    int lastRow = Math.min(sheet.getRowCount() - 1, bounds[2]);
                    for (int r = bounds[0]; r <= lastRow; ++r) {
                        for (int c = bounds[1]; c <= bounds[3]; ++c) {
                            Object cellValue = FunctionCalculator.unwrapValue(sheet.getCellContent(r, c));
                            if (cellValue != null) {
                                if (cellValue instanceof Number) {
                                    total += ((Number) cellValue).doubleValue();
                                } else if (cellValue instanceof ErrorValue) {
                                    this.errorCode = ((ErrorValue) cellValue).getCode();
                                    return 0.0D;
                                }
                            }
                        }
                    }
                }
            }
            return total;
        }
        // Array operands hold their items after a 5-byte header; (last row + 1) · (last column +
        // 1) items are read, e.g. bounds {0, 1} give 2 items.
        if (type == 16) {
            int[] bounds = this.evalState.arrayBounds(operand);
            int offset = 5;
            // Integer and double items are added; each read moves the reader, and offset follows
            // it.
            for (int i = 0; i < (bounds[0] + 1) * (bounds[1] + 1); ++i) {
                int itemType = reader.readShort(offset, operand);
                if (itemType == 0) {
                    total += (double) reader.readInt(reader.getOffset(), operand);
                    offset = reader.getOffset();
                } else if (itemType == 1) {
                    total += reader.readDouble(reader.getOffset(), operand);
                    offset = reader.getOffset();
                } else if (itemType == 109) {
                    // Text items are skipped by their stored length plus 4, not added.
                    offset += reader.readShort(reader.getOffset(), operand) + 4;
                } else {
                    if (CellStyleHelper.isErrorType((short) itemType)) {
                        this.errorCode = itemType;
                        return 0.0D;
                    }
                    offset = reader.getOffset();
                }
            }
            return total;
        }
        // Single values are read right after the type, at the offset the reader reports.
        if (type == 0) {
            total = reader.readInt(reader.getOffset(), operand);
        } else if (type == 1) {
            total = reader.readDouble(reader.getOffset(), operand);
        } else if (type == 109) {
            // Text operands are decoded with the sheet's text context and parsed; text that is not
            // a number gives error 7.
            int length = reader.readShort(2, operand);
            double parsed = FormulaUtil.evaluateNumberAt(StringEncoder.decodeText(this.context.getSheet().getTextContext(), operand, 2, length), null);
            if (Double.isNaN(parsed)) {
                this.errorCode = 7;
                return 0.0D;
            }
            total = parsed;
        } else if (type == 6) {
            total = 1.0D;
        } else if (CellStyleHelper.isErrorType((short) type)) {
            this.errorCode = type;
            return 0.0D;
        }
        return total;
    }

    /**
     * Returns Math.pow, which gives 1 for 0^0, but that case also sets errorCode 12, so callers
     * must check errorCode before using the result.
     */
    double checkedPower(double base, double exponent) {
        this.errorCode = -1;
        if (base == 0.0D && exponent == 0.0D) {
            this.errorCode = 12;
        }
        return Math.pow(base, exponent);
    }

    /**
     * Multiplies every number collected from the operands; any error returns its error bytes. An
     * empty collection gives 0, not 1, matching the interpreted product.
     */
    byte[] productBytes(SpreadsheetView view, AppContext2 app, byte[][] operands) {
        if (operands == null) {
            return BinaryResults.errorBytes(7);
        }
        double[] values = this.collectOperandValues(view, app, operands);
        if (this.errorCode != -1) {
            return BinaryResults.errorBytes(this.errorCode);
        }
        double result = 1.0D;
        if (values.length != 0) {
            for (int i = 0; i < values.length; ++i) {
                result *= values[i];
            }
        } else {
            result = 0.0D;
        }
        return BinaryResults.numberBytes(result);
    }

    /**
     * Collects all numbers from encoded operands into one array, grown by one slot per value, and
     * returns null with errorCode set on failure. References read cells through evalState for
     * types 3 and 4 and through the linked sheets for 3D types. Types 6 and 5 add 1 and 0, and
     * text is parsed as a number.
     */
    private double[] collectOperandValues(SpreadsheetView view, AppContext2 app, byte[][] operands) {
        this.errorCode = -1;
        double[] values = new double[0];
        TokenReader reader = BinaryResults.readerFor(view, app);
        for (int i = 0; i < operands.length; ++i) {
            int type = reader.readShort(0, operands[i]);
            if (CellStyleHelper.isReferenceType((short) type)) {
                int[] bounds = this.evalState.referenceBounds(operands[i]);
                SpreadsheetView linkedBook = null;
                int firstSheet = -1;
                int lastSheet = -1;
                if (type == 17 || type == 18) {
                    int linkIndex = bounds[4];
                    Object[] link = this.evalState.linkedSheets(linkIndex);
                    // A 3D reference that does not resolve to a linked workbook is read as an
                    // external range, with the same error 13 rules as sumOperand.
                    if (link == null) {
                        Object[][] cells = this.evalState.resolveBook(app.getDocumentHolder().getDocument()).getExternalRange(bounds[4], bounds[0], bounds[1], bounds[2], bounds[3]);
                        if (cells == null) {
                            this.errorCode = 13;
                            return null;
                        }
                        for (int r = 0; r < cells.length; ++r) {
                            if (cells[r] == null) {
                                this.errorCode = 13;
                                return null;
                            }
                            for (int c = 0; c < cells[r].length; ++c) {
                                cells[r][c] = FunctionCalculator.unwrapValue(cells[r][c]);
                                if (cells[r][c] instanceof Number) {
                                    values = this.growArray(values, 1);
                                    values[values.length - 1] = ((Number) cells[r][c]).doubleValue();
                                } else if (cells[r][c] instanceof ErrorValue) {
                                    this.errorCode = ((ErrorValue) cells[r][c]).getCode();
                                    return null;
                                }
                            }
                        }
                        // The external range replaces the sheet loop for this operand, so the next
                        // operand is taken.
                        continue;
                    }
                    linkedBook = (SpreadsheetView) link[0];
                    firstSheet = ((int[]) link[1])[0];
                    lastSheet = ((int[]) link[1])[1];
                }
                // For plain references firstSheet and lastSheet are both −1, so this loop runs
                // once and reads through evalState.cellAt.
                for (int sheetIndex = firstSheet; sheetIndex <= lastSheet; ++sheetIndex) {
                    SheetModel2 sheet = null;
                    if (type == 17 || type == 18) {
                        sheet = linkedBook.getSheetByIndex(sheetIndex);
                    }
                    for (int r = bounds[0]; r <= bounds[2]; ++r) {
                        for (int c = bounds[1]; c <= bounds[3]; ++c) {
                            Object content;
                            if (type != 3 && type != 4) {
                                content = sheet.getCellContent(r, c);
                            } else {
                                content = this.evalState.cellAt(r, c);
                            }
                            Object cellValue = FunctionCalculator.unwrapValue(content);
                            if (cellValue instanceof Number) {
                                values = this.growArray(values, 1);
                                values[values.length - 1] = ((Number) cellValue).doubleValue();
                            } else if (cellValue instanceof ErrorValue) {
                                this.errorCode = ((ErrorValue) cellValue).getCode();
                                return null;
                            }
                        }
                    }
                }
            } else if (type == 16) {
                // The row count is stored at offset 2 and the column count at offset 4, each as
                // count minus 1; items begin at offset 5.
                int rows = reader.readShort(2, operands[i]) + 1;
                int cols = reader.readByte(4, operands[i]) + 1;
                int offset = 5;
                for (int r = 0; r < rows; ++r) {
                    for (int c = 0; c < cols; ++c) {
                        int itemType = reader.readShort(offset, operands[i]);
                        if (CellStyleHelper.isErrorType((short) itemType)) {
                            this.errorCode = itemType;
                            return null;
                        }
                        if (itemType == 0) {
                            values = this.growArray(values, 1);
                            values[values.length - 1] = reader.readInt(offset + 2, operands[i]);
                        } else if (itemType == 1) {
                            values = this.growArray(values, 1);
                            values[values.length - 1] = reader.readDouble(offset + 2, operands[i]);
                        }
                        // TokenSizes.sizeAt steps over each item by its own encoded size, so text
                        // items that are not collected are still passed.
                        offset += TokenSizes.sizeAt(operands[i], offset);
                    }
                }
            } else if (type == 109) {
                int offset = reader.getOffset();
                int length = reader.readShort(offset, operands[i]);
                double parsed = FormulaUtil.evaluateNumberAt(StringEncoder.decodeText(this.context.getSheet().getTextContext(), operands[i], offset, length), null);
                if (this.errorCode != -1 || Double.isNaN(parsed)) {
                    this.errorCode = 7;
                    return null;
                }
                values = this.growArray(values, 1);
                values[values.length - 1] = parsed;
            } else if (type == 6) {
                values = this.growArray(values, 1);
                values[values.length - 1] = 1.0D;
            } else if (type == 5) {
                values = this.growArray(values, 1);
                values[values.length - 1] = 0.0D;
            } else if (type == 1) {
                values = this.growArray(values, 1);
                values[values.length - 1] = reader.readDouble(reader.getOffset(), operands[i]);
            } else if (type == 0) {
                values = this.growArray(values, 1);
                values[values.length - 1] = reader.readInt(reader.getOffset(), operands[i]);
            } else if (CellStyleHelper.isErrorType((short) type)) {
                this.errorCode = type;
                return null;
            }
        }
        return values;
    }

    /**
     * Returns a new array that copies values and adds extra zero slots at the end; a null values
     * counts as empty, and a nonpositive extra returns values unchanged.
     */
    private double[] growArray(double[] values, int extra) {
        if (extra <= 0) {
            return values;
        }
        int length = 0;
        if (values != null) {
            length = values.length;
        }
        double[] grown = new double[length + extra];
        if (values != null) {
            System.arraycopy(values, 0, grown, 0, values.length);
        }
        return grown;
    }
}
