package app.layout;

import app.sheet.edit2.DoorStateCache;
import app.sheet.edit2.RangeHelper;
import app.sheet.formula.eval.FormulaRefs;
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
    /** The context each instance was made for, by its key. */
    private static final Map<Object, Object> owners = new WeakHashMap<>();

    private CalcFactory() {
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
        Object key = key(null, context);
        FormulaUtil util = formulaUtils.get(key);
        if (util == null) {
            util = new FormulaUtil();
            formulaUtils.put(key, util);
        }
        return util;
    }

    /** The text evaluator for a view: that of its context, or the view's own without one. */
    public static synchronized FormulaUtil forView(Object view, Object context) {
        return forContext(context != null ? context : view);
    }

    /** The door and window hit state of a view. */
    public static synchronized DoorStateCache getState(Object view, Object context) {
        Object key = key(view, context);
        DoorStateCache state = states.get(key);
        if (state == null) {
            state = new DoorStateCache();
            states.put(key, state);
        }
        return state;
    }

    /** The range helper of a view, with its clip state, indexes and rectangles. */
    public static synchronized RangeHelper getRangeHelper(Object view, Object context) {
        Object key = key(view, context);
        RangeHelper helper = rangeHelpers.get(key);
        if (helper == null) {
            helper = new RangeHelper();
            rangeHelpers.put(key, helper);
        }
        return helper;
    }

    /** The reference buffers of a view (of the context where view is null). */
    public static synchronized FormulaRefs getFormulaRefs(Object view, Object context) {
        Object key = key(view, context);
        FormulaRefs refs = formulaRefs.get(key);
        if (refs == null) {
            refs = new FormulaRefs();
            formulaRefs.put(key, refs);
        }
        return refs;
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
    }
}
