package formula.eval;

/**
 * The statistical functions of an evaluator (FormulaEvaluator.getOpCache makes one per evaluator):
 * the t and F distributions and their inverses, and the least-squares fit with its statistics, as
 * the analysis reports (StatisticsReport) read them.
 */
public class StatsCalculator {

    private static final int MAX_ITERATIONS = 300;

    private static final double EPSILON = 3.0E-16;

    private static final double TINY = 1.0E-300;

    /** The evaluator this calculator works for. */
    final FormulaEvaluator vm;

    public StatsCalculator(FormulaEvaluator vm) {
        this.vm = vm;
    }

    /**
     * The probability that |T| (tails 2) or T (tails 1) exceeds x for a Student t variable with df
     * degrees of freedom. NaN for df below 1 or tails other than 1 and 2.
     */
    public double tDist(double x, double df, double tails) {
        if (Double.isNaN(x) || df < 1 || (tails != 1 && tails != 2)) {
            return Double.NaN;
        }
        double t = Math.abs(x);
        double twoTailed = betaRegularized(df / (df + t * t), df / 2.0, 0.5);
        return tails == 2 ? twoTailed : twoTailed / 2.0;
    }

    /**
     * The t value whose two-tailed probability with df degrees of freedom is p: tDist(t, df, 2) ==
     * p. NaN for p outside (0, 1] or df below 1.
     */
    public double tInverse(double p, double df) {
        if (Double.isNaN(p) || p <= 0 || p > 1 || df < 1) {
            return Double.NaN;
        }
        if (p == 1) {
            return 0;
        }
        double high = 1.0;
        while (tDist(high, df, 2) > p) {
            high *= 2;
            if (Double.isInfinite(high)) {
                return Double.NaN;
            }
        }
        return bisect(0, high, p, true, df, 0);
    }

    /**
     * The probability that an F variable with df1 and df2 degrees of freedom exceeds f (the right
     * tail). NaN for a negative f or a df below 1.
     */
    public double fDist(double f, double df1, double df2) {
        if (Double.isNaN(f) || f < 0 || df1 < 1 || df2 < 1) {
            return Double.NaN;
        }
        return betaRegularized(df2 / (df2 + df1 * f), df2 / 2.0, df1 / 2.0);
    }

    /**
     * The f whose right-tail probability with df1 and df2 degrees of freedom is p: fDist(f, df1,
     * df2) == p. NaN for p outside (0, 1] or a df below 1.
     */
    public double fInverse(double p, double df1, double df2) {
        if (Double.isNaN(p) || p <= 0 || p > 1 || df1 < 1 || df2 < 1) {
            return Double.NaN;
        }
        if (p == 1) {
            return 0;
        }
        double high = 1.0;
        while (fDist(high, df1, df2) > p) {
            high *= 2;
            if (Double.isInfinite(high)) {
                return Double.NaN;
            }
        }
        return bisect(0, high, p, false, df1, df2);
    }

    /**
     * The least-squares fit of y on the columns of x. x holds the observations one after the
     * other, each with its size[1] values (x[j * size[1] + i] is variable i + 1 of observation j);
     * size[0] is the number of observations. With withConstant 0 the line goes through the origin.
     * <p>
     * The result, for k = size[1] variables: the coefficients of Xk down to X1 at 0..k-1 and the
     * intercept at k; their standard errors in the same order at k+1..2k+1; then R square, the
     * standard error of the estimate, F, the residual degrees of freedom, the regression sum of
     * squares and the residual sum of squares (the last six). Null when the fit cannot be computed
     * (no residual degree of freedom, or the columns depend on each other).
     */
    public double[] regress(double[] y, double[] x, int withConstant, int[] size) {
        int n = size[0];
        int k = size[1];
        boolean constant = withConstant != 0;
        int p = constant ? k + 1 : k;
        int df = n - p;
        if (n <= 0 || k <= 0 || df <= 0 || y.length < n || x.length < n * k) {
            return null;
        }
        double[][] inverse = invert(normalMatrix(x, n, k, constant));
        if (inverse == null) {
            return null;
        }
        double[] beta = solve(inverse, y, x, n, k, constant);

        double ssResidual = 0;
        double sumY = 0;
        double sumY2 = 0;
        for (int j = 0; j < n; j++) {
            double e = y[j] - fitted(beta, x, j, k, constant);
            ssResidual += e * e;
            sumY += y[j];
            sumY2 += y[j] * y[j];
        }
        // Through the origin the total is taken about zero, else about the mean.
        double ssTotal = constant ? sumY2 - sumY * sumY / n : sumY2;
        double ssRegression = ssTotal - ssResidual;
        double variance = ssResidual / df;

        double[] result = new double[2 * k + 8];
        for (int i = 0; i < k; i++) {
            int slot = constant ? i + 1 : i;
            result[k - 1 - i] = beta[slot];
            result[k + 1 + (k - 1 - i)] = Math.sqrt(inverse[slot][slot] * variance);
        }
        result[k] = constant ? beta[0] : 0;
        result[2 * k + 1] = constant ? Math.sqrt(inverse[0][0] * variance) : Double.NaN;
        int last = result.length - 1;
        result[last - 5] = ssTotal == 0 ? Double.NaN : ssRegression / ssTotal;
        result[last - 4] = Math.sqrt(variance);
        result[last - 3] = (ssRegression / k) / variance;
        result[last - 2] = df;
        result[last - 1] = ssRegression;
        result[last] = ssResidual;
        return result;
    }

    /**
     * The values of the least-squares fit of y on x (laid out as for regress) at the first size[2]
     * observations of x. Null when the fit cannot be computed.
     */
    public double[] predict(double[] y, double[] x, int withConstant, int[] size) {
        int n = size[0];
        int k = size[1];
        int m = size.length > 2 ? size[2] : n;
        boolean constant = withConstant != 0;
        int p = constant ? k + 1 : k;
        if (n <= 0 || k <= 0 || n < p || m > n || y.length < n || x.length < n * k) {
            return null;
        }
        double[][] inverse = invert(normalMatrix(x, n, k, constant));
        if (inverse == null) {
            return null;
        }
        double[] beta = solve(inverse, y, x, n, k, constant);
        double[] values = new double[m];
        for (int j = 0; j < m; j++) {
            values[j] = fitted(beta, x, j, k, constant);
        }
        return values;
    }

    /** X'X of the design matrix; with a constant its first column is all ones. */
    private static double[][] normalMatrix(double[] x, int n, int k, boolean constant) {
        int p = constant ? k + 1 : k;
        double[][] m = new double[p][p];
        double[] row = new double[p];
        for (int j = 0; j < n; j++) {
            designRow(x, j, k, constant, row);
            for (int a = 0; a < p; a++) {
                for (int b = 0; b < p; b++) {
                    m[a][b] += row[a] * row[b];
                }
            }
        }
        return m;
    }

    private static void designRow(double[] x, int j, int k, boolean constant, double[] row) {
        int at = 0;
        if (constant) {
            row[at++] = 1;
        }
        for (int i = 0; i < k; i++) {
            row[at++] = x[j * k + i];
        }
    }

    /** The coefficients (X'X)^-1 X'y, the constant first when there is one. */
    private static double[] solve(double[][] inverse, double[] y, double[] x, int n, int k, boolean constant) {
        int p = inverse.length;
        double[] xty = new double[p];
        double[] row = new double[p];
        for (int j = 0; j < n; j++) {
            designRow(x, j, k, constant, row);
            for (int a = 0; a < p; a++) {
                xty[a] += row[a] * y[j];
            }
        }
        double[] beta = new double[p];
        for (int a = 0; a < p; a++) {
            for (int b = 0; b < p; b++) {
                beta[a] += inverse[a][b] * xty[b];
            }
        }
        return beta;
    }

    private static double fitted(double[] beta, double[] x, int j, int k, boolean constant) {
        double value = constant ? beta[0] : 0;
        int offset = constant ? 1 : 0;
        for (int i = 0; i < k; i++) {
            value += beta[i + offset] * x[j * k + i];
        }
        return value;
    }

    /** The inverse by Gauss-Jordan elimination with partial pivoting; null when m is singular. */
    private static double[][] invert(double[][] m) {
        int p = m.length;
        double[][] a = new double[p][2 * p];
        double scale = 0;
        for (int i = 0; i < p; i++) {
            System.arraycopy(m[i], 0, a[i], 0, p);
            a[i][p + i] = 1;
            for (int j = 0; j < p; j++) {
                scale = Math.max(scale, Math.abs(m[i][j]));
            }
        }
        double limit = scale * 1.0E-13;
        for (int c = 0; c < p; c++) {
            int pivot = c;
            for (int r = c + 1; r < p; r++) {
                if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) {
                    pivot = r;
                }
            }
            if (Math.abs(a[pivot][c]) <= limit) {
                return null;
            }
            double[] swap = a[c];
            a[c] = a[pivot];
            a[pivot] = swap;
            double d = a[c][c];
            for (int j = 0; j < 2 * p; j++) {
                a[c][j] /= d;
            }
            for (int r = 0; r < p; r++) {
                if (r != c && a[r][c] != 0) {
                    double f = a[r][c];
                    for (int j = 0; j < 2 * p; j++) {
                        a[r][j] -= f * a[c][j];
                    }
                }
            }
        }
        double[][] inverse = new double[p][p];
        for (int i = 0; i < p; i++) {
            System.arraycopy(a[i], p, inverse[i], 0, p);
        }
        return inverse;
    }

    /**
     * The root of tDist(v, a, 2) - p (student) or fDist(v, a, b) - p in [low, high]; both fall as
     * v grows.
     */
    private double bisect(double low, double high, double p, boolean student, double a, double b) {
        for (int i = 0; i < MAX_ITERATIONS; i++) {
            double mid = (low + high) / 2;
            double value = student ? tDist(mid, a, 2) : fDist(mid, a, b);
            if (value > p) {
                low = mid;
            } else {
                high = mid;
            }
            if (high - low <= EPSILON * Math.max(1.0, high)) {
                break;
            }
        }
        return (low + high) / 2;
    }

    /** The regularized incomplete beta function I_x(a, b). */
    static double betaRegularized(double x, double a, double b) {
        if (x <= 0) {
            return 0;
        }
        if (x >= 1) {
            return 1;
        }
        double front = Math.exp(logGamma(a + b) - logGamma(a) - logGamma(b) + a * Math.log(x) + b * Math.log(1 - x));
        // The continued fraction converges quickly only below (a + 1) / (a + b + 2); above it the
        // symmetry I_x(a, b) = 1 - I_(1-x)(b, a) is used.
        if (x < (a + 1) / (a + b + 2)) {
            return front * betaFraction(x, a, b) / a;
        }
        return 1 - front * betaFraction(1 - x, b, a) / b;
    }

    /** The continued fraction of the incomplete beta function (modified Lentz). */
    private static double betaFraction(double x, double a, double b) {
        double qab = a + b;
        double qap = a + 1;
        double qam = a - 1;
        double c = 1;
        double d = 1 - qab * x / qap;
        if (Math.abs(d) < TINY) {
            d = TINY;
        }
        d = 1 / d;
        double h = d;
        for (int m = 1; m <= MAX_ITERATIONS; m++) {
            int m2 = 2 * m;
            double aa = m * (b - m) * x / ((qam + m2) * (a + m2));
            d = 1 + aa * d;
            if (Math.abs(d) < TINY) {
                d = TINY;
            }
            c = 1 + aa / c;
            if (Math.abs(c) < TINY) {
                c = TINY;
            }
            d = 1 / d;
            h *= d * c;
            aa = -(a + m) * (qab + m) * x / ((a + m2) * (qap + m2));
            d = 1 + aa * d;
            if (Math.abs(d) < TINY) {
                d = TINY;
            }
            c = 1 + aa / c;
            if (Math.abs(c) < TINY) {
                c = TINY;
            }
            d = 1 / d;
            double del = d * c;
            h *= del;
            if (Math.abs(del - 1) < EPSILON) {
                break;
            }
        }
        return h;
    }

    /** ln(Gamma(x)) for x > 0 (Lanczos, g = 7, nine terms). */
    static double logGamma(double x) {
        if (x < 0.5) {
            return Math.log(Math.PI / Math.abs(Math.sin(Math.PI * x))) - logGamma(1 - x);
        }
        double[] c = {0.99999999999980993, 676.5203681218851, -1259.1392167224028, 771.32342877765313,
                -176.61502916214059, 12.507343278686905, -0.13857109526572012, 9.9843695780195716e-6,
                1.5056327351493116e-7};
        x -= 1;
        double sum = c[0];
        double t = x + 7.5;
        for (int i = 1; i < 9; i++) {
            sum += c[i] / (x + i);
        }
        return 0.5 * Math.log(2 * Math.PI) + (x + 0.5) * Math.log(t) - t + Math.log(sum);
    }
}
