/*
 * Dispatches two function ids to handlers that read their argument tokens through the shared
 * StringEncoder resolver. Each handler pushes either one number or one error code onto the owning
 * formula evaluator. The date mode is read from the resolver at the start of every evaluate call
 * and is used only in the day-number conversion.
 */
package formula.eval;

import app.sheet.formula.text.BorderWidths;
import sheet.formula.text.token.MatrixToken;
import sheet.formula.text.token.FormulaToken;
import app.text.table.DrawSurface;

import java.util.ArrayList;

// Evaluates custom functions: income tax and the birthday from an ID card number.
public class FunctionEvaluator {

    private FormulaEvaluator context;
    private StringEncoder valueResolver;
    private boolean compatMode;

    FunctionEvaluator(FormulaEvaluator context) {
        this.context = context;
        this.valueResolver = context.valueResolver;
    }

    /**
     * Ids other than 1000 and 1001 push nothing.
     */
    void evaluate(short funcId, ArrayList args) {
        this.compatMode = this.valueResolver.date1904;
        switch (funcId) {
            case 1000: { // income tax
                this.computeIncomeTax(args);
                break;
            }
            case 1001: { // birthday from ID card number
                this.birthdayFromIdCard(args);
                break;
            }
        }
    }

    /**
     * Arguments are income, an optional deduction (3500 by default), optional bracket thresholds
     * and optional rates. Tax is charged bracket by bracket. With the defaults, income 10000
     * leaves 6500 taxable, taxed as 1500*0.03 + 3000*0.1 + 2000*0.2 = 45 + 300 + 400 = 745.
     */
    private void computeIncomeTax(final ArrayList list) {
        final int size = list.size();
        // Runs only for an argument count other than zero and two; those two counts push error
        // code 9.
        if (size != 0 && size != 2) {
            final double number = this.toNumber((FormulaToken)list.get(0));
            // A NaN from the resolver ends the call with nothing pushed here.
            if (Double.isNaN(number)) {
                return;
            }
            double n = 0.0;
            double n2 = 3500.0;
            if (size > 1) {
                n2 = this.toNumber((FormulaToken)list.get(1));
                if (Double.isNaN(n2)) {
                    return;
                }
                if (n2 < 0.0) {
                    this.setError((short)12);
                }
            }
            final double n3 = number - n2;
            double[] array = { 0.0, 1500.0, 4500.0, 9000.0, 35000.0, 55000.0, 80000.0 };
            double[] array2 = { 0.03, 0.1, 0.2, 0.25, 0.3, 0.35, 0.45 };
            // Range arguments are flattened row-major into the resolver's shared lists, which are
            // cleared first; a token of type 16 is used directly as a matrix.
            if (size > 2) {
                final FormulaToken formulaToken = (FormulaToken)list.get(2);
                final FrameEdge o = this.valueResolver.getPrimaryList();
                o.clear();
                MatrixToken array3;
                if (formulaToken.getTokenType() == 16) {
                    array3 = (MatrixToken)formulaToken;
                }
                else {
                    array3 = this.toArray(formulaToken);
                    if (array3 == null) {
                        return;
                    }
                }
                if (!this.collectNumbers(array3, o)) {
                    return;
                }
                array = o.toArray();
            }
            if (size > 3) {
                final FormulaToken formulaToken2 = (FormulaToken)list.get(3);
                final FrameEdge q = this.valueResolver.getSecondaryList();
                q.clear();
                MatrixToken array4;
                if (formulaToken2.getTokenType() == 16) {
                    array4 = (MatrixToken)formulaToken2;
                }
                else {
                    array4 = this.toArray(formulaToken2);
                    if (array4 == null) {
                        return;
                    }
                }
                if (!this.collectNumbers(array4, q)) {
                    return;
                }
                array2 = q.toArray();
            }
            final int length = array.length;
            // Thresholds and rates must pair one to one and can't be empty.
            if (length == 0 || array.length != array2.length) {
                this.setError((short)9);
                return;
            }
            // Each threshold before the last must be non-negative and below the next. Each rate
            // before the last must lie strictly between 0 and 1 and below the next.
            for (int i = 0; i < length - 1; ++i) {
                final boolean b = array[i] >= 0.0 && array[i] < array[i + 1];
                final boolean b2 = array2[i] > 0.0 && array2[i] < 1.0 && array2[i] < array2[i + 1];
                if (!b || !b2) {
                    this.setError((short)12);
                    return;
                }
            }
            // Income at or below the deduction owes nothing.
            if (n3 <= 0.0) {
                n = 0.0;
            }
            else {
                for (int j = 0; j < length - 1; ++j) {
                    if (n3 <= array[j + 1]) {
                        n += (n3 - array[j]) * array2[j];
                        break;
                    }
                    n += (array[j + 1] - array[j]) * array2[j];
                }
                // The part above the top threshold is taxed at the last rate; with a single
                // bracket the loop above doesn't run, so only this step applies.
                if (n3 > array[length - 1]) {
                    n += (n3 - array[length - 1]) * array2[length - 1];
                }
            }
            this.setResult(n);
        }
        else {
            this.setError((short)9);
        }
    }

    /**
     * Any non-numeric element pushes error code 7 and makes the caller stop.
     */
    private boolean collectNumbers(final MatrixToken array, final FrameEdge frameEdge) {
        final int c = array.rows;
        final int d = array.cols;
        for (int i = 0; i < c; ++i) {
            for (int j = 0; j < d; ++j) {
                final Object a = array.getCell(i, j);
                if (!(a instanceof Number)) {
                    this.setError((short)7);
                    return false;
                }
                frameEdge.add(((Number)a).doubleValue());
            }
        }
        return true;
    }

    /**
     * Takes an ID number and a mode string, and only the mode "birthday" (in any letter case) is
     * accepted. A 15-character number holds a two-digit year at positions 6..7 and an 18-character
     * one a four-digit year at 6..9, each followed by month and day. For example, digits 19900315
     * there give year 1990, month 3, day 15.
     */
    private void birthdayFromIdCard(final ArrayList list) {
        if (list.size() < 2) {
            this.setError((short)9);
            return;
        }
        final String text = this.toText((FormulaToken)list.get(0));
        if (text == null) {
            return;
        }
        final String text2 = this.toText((FormulaToken)list.get(1));
        if (text2 == null) {
            return;
        }
        final int length = text.length();
        if (length != 15 && length != 18) {
            this.setError((short)12);
            return;
        }
        final boolean b = length == 15;
        if ("birthday".equalsIgnoreCase(text2)) {
            final String substring = text.substring(6, b ? 12 : 14);
            final int n = b ? 2 : 4;
            int n2;
            int n3;
            int n4;
            try {
                int n5 = Integer.parseInt(substring.substring(0, n));
                // Two-digit years are read as 19xx.
                if (n5 < 100) {
                    n5 += 1900;
                }
                n2 = Integer.parseInt(substring.substring(n, n + 2));
                final int n6 = n + 2;
                n3 = Integer.parseInt(substring.substring(n6, n6 + 2));
                n4 = n5;
            }
            catch (NumberFormatException cause) {
                this.setError((short)12);
                return;
            }
            this.computeDayNumber(n4, n2, n3, this.compatMode);
        }
        else {
            this.setError((short)12);
        }
    }

    /**
     * Turns a date into a day number: year*365 plus leap days counted as year/4 - year/100 +
     * year/400, minus a fixed offset chosen by the date mode, plus the lengths of earlier months
     * and the day. The leap-day count already includes the given year, so January and February of
     * a leap year take one day off.
     */
    private void computeDayNumber(final int n, final int n2, final int n3, final boolean b) {
        if (n2 < 1 || n2 > 12) {
            this.setError((short)12);
            return;
        }
        if (n3 < 1 || n3 > 31) {
            this.setError((short)12);
            return;
        }
        final boolean leapYear = BorderWidths.isLeapYear(n);
        final int[] monthDays = DrawSurface.daysInMonth;
        final int n4 = n2 - 1;
        int n5;
        if (n2 == 2 && leapYear) {
            n5 = 1;
        }
        else {
            n5 = 0;
        }
        // February of a leap year allows one day more than the table entry.
        if (n3 > monthDays[n4] + n5) {
            this.setError((short)12);
            return;
        }
        int n6 = n * 365 - (b ? 695421 : 693959) + n / 4 - n / 100 + n / 400;
        for (int i = n2 - 2; i >= 0; --i) {
            n6 += DrawSurface.daysInMonth[i];
        }
        if (n2 < 3 && leapYear) {
            --n6;
        }
        this.setResult(n6 + n3);
    }

    private double toNumber(final FormulaToken formulaToken) {
        return this.valueResolver.toDouble(formulaToken);
    }

    private String toText(final FormulaToken formulaToken) {
        return this.valueResolver.getText(formulaToken);
    }

    private MatrixToken toArray(final FormulaToken formulaToken) {
        return this.valueResolver.toRange(formulaToken);
    }

    private void setError(final short n) {
        this.context.pushErrorCode(n);
    }

    private void setResult(final double n) {
        this.context.pushNumber(n);
    }
}
