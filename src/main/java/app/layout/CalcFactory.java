package app.layout;

import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit2.RangeHelper;
import app.sheet.formula.eval.FormulaRefs;
import formula.eval.CellDrawing;
import formula.eval.CellEvaluator;
import formula.eval.FormulaEvaluator;
import sheet.formula.text.FormulaUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands out the calculation helpers that keep state between calls, one instance per sheet view (or
 * per application context where no view is given), so that no such state is static. release drops
 * those of a context when it closes.
 */
public final class CalcFactory {
    private static final Map<Object, FormulaUtil> formulaUtils = new WeakHashMap<>();
    private static final Map<Object, DoorStateCache> states = new WeakHashMap<>();
    private static final Map<Object, RangeHelper> rangeHelpers = new WeakHashMap<>();
    private static final Map<Object, FormulaRefs> formulaRefs = new WeakHashMap<>();
    private static final Map<Object, Calc> calcs = new WeakHashMap<>();
    private static final Map<Object, CellDrawing> drawings = new WeakHashMap<>();
    /** The context each instance was made for, by its key. */
    private static final Map<Object, Object> owners = new WeakHashMap<>();

    private CalcFactory() {
    }

    /**
     * The calculation engine of one key: the formula evaluator, the cell evaluator working on it,
     * the dependency recalculation and the controller that drives both, linked to each other.
     */
    private static final class Calc {
        final FormulaEvaluator worker;
        final CellEvaluator cells;
        final FormulaRecalc recalc;
        final RecalcController controller;

        Calc(FormulaUtil owner) {
            worker = new FormulaEvaluator(owner);
            cells = new CellEvaluator(worker);
            worker.setContext(cells);
            recalc = new FormulaRecalc();
            controller = new RecalcController(cells, recalc);
            cells.setSettings(controller);
            recalc.setUpdater(controller);
        }
    }

    private static Object key(Object view, Object context) {
        if (view == null) {
            return context;
        }
        if (context != null) {
            owners.put(view, context);
        }
        return view;
    }

    /** The text evaluator of an application context. */
    public static synchronized FormulaUtil forContext(Object context) {
        return formulaUtils.computeIfAbsent(key(null, context), k -> new FormulaUtil());
    }

    /** The text evaluator for a view: that of its context, or the view's own without one. */
    public static synchronized FormulaUtil forView(Object view, Object context) {
        return forContext(context != null ? context : view);
    }

    /** The door and window hit state of a view. */
    public static synchronized DoorStateCache getState(Object view, Object context) {
        return states.computeIfAbsent(key(view, context), k -> new DoorStateCache());
    }

    /** The range helper of a view, with its clip state, indexes and rectangles. */
    public static synchronized RangeHelper getRangeHelper(Object view, Object context) {
        return rangeHelpers.computeIfAbsent(key(view, context), k -> new RangeHelper());
    }

    /** The reference buffers of a view (of the context where view is null). */
    public static synchronized FormulaRefs getFormulaRefs(Object view, Object context) {
        return formulaRefs.computeIfAbsent(key(view, context), k -> new FormulaRefs());
    }

    private static Calc calc(Object view, Object context) {
        return calcs.computeIfAbsent(key(view, context), k -> new Calc(forView(view, context)));
    }

    /** The formula evaluator of a view (of the context where view is null). */
    public static synchronized FormulaEvaluator createEvaluator(Object view, Object context) {
        return calc(view, context).worker;
    }

    /** The cell evaluator of a view (of the context where view is null). */
    public static synchronized CellEvaluator getEvaluator(Object view, Object context) {
        return calc(view, context).cells;
    }

    /** The dependency recalculation of a view, its controller set. */
    public static synchronized FormulaRecalc create(Object view, Object context) {
        return calc(view, context).recalc;
    }

    /** The recalculation controller of a view, driving its cell evaluator and recalculation. */
    public static synchronized RecalcController getCalculator(Object view, Object context) {
        return calc(view, context).controller;
    }

    /** The formula token encoder and decoder of a view. */
    public static synchronized CellDrawing getCalcForSheet(Object view, Object context) {
        return drawings.computeIfAbsent(key(view, context), k -> new CellDrawing());
    }

    /** Drops every instance made for a view (for the context where view is null) when it closes. */
    public static synchronized void releaseCalc(Object view, Object context) {
        Object key = view != null ? view : context;
        if (key == null) {
            return;
        }
        drop(key);
        owners.remove(key);
    }

    /** Drops every instance made for the context or for one of its views. */
    public static synchronized void release(Object context) {
        if (context == null) {
            return;
        }
        for (Iterator<Map.Entry<Object, Object>> it = owners.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Object, Object> entry = it.next();
            if (entry.getValue() == context) {
                drop(entry.getKey());
                it.remove();
            }
        }
        drop(context);
        owners.remove(context);
    }

    private static void drop(Object key) {
        formulaUtils.remove(key);
        states.remove(key);
        rangeHelpers.remove(key);
        formulaRefs.remove(key);
        calcs.remove(key);
        drawings.remove(key);
    }
}
