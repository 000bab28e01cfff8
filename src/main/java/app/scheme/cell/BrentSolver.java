/*
 * Searches for an input x at which the wrapped CachedLayoutEngine's value comes within tolerance
 * of targetValue, starting from the function's current value. Every evaluation goes through
 * evaluateStep, which checks convergence and the evaluation limit and then calls the update method
 * for the step that produced the point; that method returns the next step code (0 keeps the
 * current loop running, -1 ends the run). Two points are shared by all steps: bestX/bestY, the one
 * nearer the target, and previousX/cancel, the other end. When those two points straddle the
 * target the solver bisects and interpolates; otherwise it extrapolates or grid-searches. When
 * started as a thread, each evaluation is followed by a throttle, so pause, unpause and abort take
 * effect between evaluations.
 */
package app.scheme.cell;

import app.numfmt.DoubleUtil;

/**
 * 寻找使目标函数取得目标值的变量值，综合使用割线、试位、二分与逆插值等方法，
 * 每一步的计算结果决定下一步所用的方法。
 */
public class BrentSolver extends Thread{

    //初始探测步长及逆插值判定所用的相对比例
    private static final double RELATIVE_TOLERANCE = .010;

    //判定差值或除数过小的阈值（约为最小规格化 double 值）
    private static final double MIN_NORMAL = 2.2250738585072e-308;

    //变量猜想的初始值
    private double initialX;

    //区间另一端（或上一次）的变量值
    private double previousX;

    //previousX 处的函数值
    private double cancel;

    //更接近目标值的 x 值
    private double bestX;

    //bestX 处的函数值
    private double bestY;

    //是否已经使用线程的方法启动了本类
    private boolean started;

    //使用线程的方法启动本类时，本次计时的起点
    private long startTime;

    //使用线程的方法启动本类时，记录的上一次节流的时间
    private long lastTime;

    //使用线程的方法启动本类时，最近一次节流的间隔
    private int elapsedTime;

    //使用线程的方法启动本类时，是否已经暂停
    private boolean paused;

    //使用线程的方法启动本类时，是否需要暂停
    private boolean pauseRequested;

    //本次计算是否收敛
    private boolean converged;

    //使用线程的方法启动本类时，是否已经停止
    boolean stopped;

    //当前的变量猜想
    private double currentX;

    //目标 y 值
    private double targetValue;

    //精度
    private double tolerance;

    //最大迭代次数
    private final int maxEvaluations;

    //已计算的次数
    protected int evaluations;

    //逆插值所用的 x 数据表
    private double[] xs;

    //逆插值所用的 y 数据表
    private double[] ys;

    //目标函数的封装
    private CachedLayoutEngine function;

    /**
     * The constructor only stores its arguments; nothing is evaluated until solve or run. The
     * tolerance is an absolute distance on the function value, compared in evaluateStep.
     */
    public BrentSolver(CachedLayoutEngine function, double targetValue, int maxEvaluations,
                            double tolerance) {

        this.function = function;
        this.targetValue = targetValue;
        this.maxEvaluations = maxEvaluations;
        this.tolerance = tolerance; 
    }

    @Override
    public void run() {
        // Setting started makes evaluateStep call throttle after each evaluation. The start time
        // opens the first time slice that throttle measures.
        started = true;
        startTime = System.currentTimeMillis();
        solve();
    }

    //节流：短暂休眠，或在暂停时等待恢复
    private synchronized void throttle() {
        // Each throttle call measures the time since the slice began and sleeps, or blocks while a
        // pause is pending. Once paused, every call re-arms pauseRequested and waits, so nothing
        // more is evaluated until unpause clears the flag and notifies.
        try {
            if (paused) {
                pauseRequested = true;
            } else {
                lastTime = System.currentTimeMillis();
                elapsedTime = (int) (lastTime - startTime);
                // If more than 20 ms were spent computing, the thread sleeps 10 ms; otherwise it
                // sleeps 30 minus the time spent. For example, 5 ms of work gives a 25 ms sleep,
                // so a short slice always totals about 30 ms.
                sleep((elapsedTime > 20) ? 10 : 30 - elapsedTime);
            }          
            // A request made through requestPause holds the solver here until pause or unpause
            // clears the flag and calls notify.
            while (pauseRequested) {
                wait();
            }
            // Restarting the clock here keeps time spent asleep or paused out of the next slice's
            // measurement.
            startTime = System.currentTimeMillis();
            return;
        } catch (InterruptedException ie) {
            // An interrupt simply ends the throttle. abort sets stopped before interrupting, so
            // evaluateStep sees stopped and returns -1.
            return;
        }
    }

    /**
     * Sets the flag without taking the lock. The solver thread notices it at its next throttle and
     * blocks there after its sleep.
     */
    protected void requestPause() {
        pauseRequested = true;
    }

    /**
     * Acknowledges a pause by waking the blocked solver. Because paused is now true, the solver
     * evaluates at most one more point before its next throttle blocks it again.
     */
    protected synchronized void pause() {
        paused = true;
        pauseRequested = false;
        notify();
    }

    /**
     * Clears both flags and wakes the solver, so the next throttle goes back to timed sleeps.
     */
    protected synchronized void unpause() {
        paused = false;
        pauseRequested = false;
        notify();
    }

    /**
     * stopped must be set before interrupt; otherwise the woken thread could find stopped still
     * false and carry on evaluating.
     */
    protected void abort() {
        stopped = true;
        interrupt();
    }

    /**
     * 寻找使函数取得目标值的 x，精确到一定精度(见构造函数声明)。
     * 先在初始值附近探测，再按各步骤的结果在外推、网格搜索、二分与逆插值之间切换。
     */
    public void solve() {

        int next;

        // initialize stops the run when the starting value is invalid or already within tolerance.
        // In either case no step runs.
        initialize();
        if (stopped) {
            return;
        }

        //循环执行各求解步骤，直到求解结束
        next = findBracket();
        // Step codes are 2 extrapolate, 3 grid search, 4 bisect and 5 inverse interpolation. Each
        // step method loops internally while evaluateStep returns 0, so only a nonzero code
        // reaches this loop; -1 falls to the default case and ends it.
        while (next != -1) {
            switch (next) {
                case 2 :
                    next = extrapolateUpward();
                    break;

                case 3 :
                    next = gridBracketSearch();
                    break;

                case 4 :
                    next = bisect();
                    break;

                case 5 :
                    next = inverseInterpolate();
                    break;

                default :
                    next = -1;
            }
        }
        return;
    }

    /**
     * 返回是否在容错范围内收敛，即找到了目标值
     */
    public boolean isConverged() {
      
        // True only when the last evaluation landed within tolerance. It stays false when the
        // evaluation limit, an invalid starting value or an abort ends the run.
        return converged;
    }

    /**
     * 判断两个 y 值是否跨在目标 y 值的两端（或其一等于目标值）
     */
    private static boolean isBracketed(double previousVal, double currentVal,
                                         double targetVal) {

        // Multiplies the signs of the two distances from the target. For target 10, the values 8
        // and 12 give -1 (bracketed), 8 and 9 give 1 (not bracketed), and a value equal to 10
        // gives 0, which counts as bracketed.
        return Math.signum(previousVal - targetVal) * Math.signum(currentVal -
                                                                  targetVal) <= 0.0;
    }

    /**
     * 判断 a1 是否比 a2 更接近目标 y 值
     */
    private static boolean isCloser(double a1, double a2,
                                      double target) {

        // When both values lie on the same side of the target, the one nearer it wins. For
        // example, with target 10, a1 = 9 beats a2 = 7. Only when the target lies between them are
        // absolute distances compared.
        if (target >= Math.max(a1, a2)) {
            // a1、a2 都不高于目标值
            return a2 < a1;
        } else if (target <= Math.min(a1, a2)) {
            // a1、a2 都不低于目标值
            return a2 > a1;
        } else {
            // 目标值位于两者之间，比较距离
            return Math.abs(a1 - target) < Math.abs(a2 - target);
        }
    }

    /**
     * Gives the ratio of the two distances from the target. For example, a = 11, b = 14 and target
     * 10 give 1/4 = 0.25; values below 1 mean a is nearer.
     */
    private static double relativeGap(double a, double b,
                                        double target) {

        return Math.abs((a - target) / (b - target));
    }

    /**
     * 处理求解计算过程中的暂停、刷新以及中断等，并根据计算结果确定下一个求解步骤
     * @param x 用于计算函数值的x
     * @param fx x处的函数值
     * @param step 来源步骤
     * @return 下一个计算步骤
     */
    private int evaluateStep(double x, double fx, int step) {

        // A return of 0 tells the calling loop to evaluate another point in the same step. The
        // evaluation count rises even for invalid values, so invalid points also use up the limit.
        int toStep = 0;
        currentX = x;
        evaluations++;

        if (DoubleUtil.isValid(fx)) {
            // Convergence is an absolute test. For example, with target 100 and tolerance 0.001, a
            // value of 100.0005 converges; with tolerance 0, only an exact match does.
            if (Math.abs(fx - targetValue) <= tolerance) {

                converged = true;
            } else {
                // The origin step selects the update method: 1 probing, 2 extrapolation, 3 grid
                // search, 4 bisection, 5 interpolation. An origin of 0 (the initial point) lands
                // in the default case and returns -1, but initialize ignores that result.
                switch(step) {
                    case 1 :
                        toStep = secantStep(x, fx);
                        break;

                    case 2 :
                        toStep = illinoisStep(x, fx);
                        break;

                    case 3 :
                        toStep = regulaFalsiStep(x, fx);
                        break;

                    case 4 :
                        toStep = bisectionStep(x, fx);
                        break;

                    case 5 :
                        toStep = brentStep(x, fx);
                        break;

                    default :
                        toStep = -1;
                }
            }
        } else {
            // Invalid values are routed by origin step. At the start, solving stops. Probing and
            // grid search just try their next point. Extrapolation switches to grid search.
            // Bisection and interpolation fall back to extrapolation.
            switch(step) {
                case 0 :
                    //  初始值处的函数值无效，停止求解
                    stopped = true;
                    toStep = -1;
                    break;

                case 1 :
                case 3 :
                    toStep = 0;
                    break;

                case 2 :
                    toStep = 3;
                    break;

                default :
                    toStep = 2;
                    break;
            }
        }

        // Reaching the limit ends the run even after an invalid value. The stopped flag then also
        // stops initialize and solve.
        if (converged || evaluations >= maxEvaluations) {
            stopped = true;
            return -1;
        }

        // Throttling happens only in thread mode. A direct call to solve never sleeps or pauses.
        if (started) {
            throttle();
            if (stopped) {
                return -1; //   aborting
            }
        }
        return toStep;
    }

    /**
     * 初始探测阶段：新点与 previousX 跨越目标值时转入二分；
     * 只是更接近目标值时转入逆插值；否则继续探测。
     */
    private int secantStep(double a, double fa) {

        // Returns 0 to keep probing when the new point is neither across the target from the
        // starting point nor nearer to it.
        int toStep = 0;
        // When the two points straddle the target, the nearer one goes into bestX/bestY and the
        // other into previousX/cancel, so the bracket is ordered before bisecting.
        if (isBracketed(fa, cancel, targetValue)) {
            if (isCloser(fa, cancel, targetValue)) {
                bestX = a;
                bestY = fa;
            } else {
                bestX = previousX;
                bestY = cancel;
                previousX = a;
                cancel = fa;
            }
            toStep = 4;
        } else if (isCloser(fa, cancel, targetValue)) {
            bestX = a;
            bestY = fa;
            toStep = 5;
        }
        return toStep;
    }

    /**
     * 网格搜索阶段：新点与 previousX 跨越目标值时转入二分；
     * 更接近目标值时，按相对间距选择逆插值或外推；否则继续搜索。
     */
    private int regulaFalsiStep(double a, double fa) {

        int toStep = 0;
        if (isBracketed(fa, cancel, targetValue)) {
            if (isCloser(fa, cancel, targetValue)) {
                bestX = a;
                bestY = fa;
            } else {
                bestX = previousX;
                bestY = cancel;
                previousX = a;
                cancel = fa;
            }
            toStep = 4;

        } else if (isCloser(fa, cancel, targetValue)) {

            bestX = a;
            bestY = fa;

            // Interpolation is used only when the new point's distance is at most 90% of the other
            // point's. For example, distances 0.5 and 1.0 give 0.5, so the solver interpolates;
            // 0.95 against 1.0 means progress is slow, so it extrapolates further.
            if (relativeGap(bestY, cancel, targetValue) <= 0.9) {
                toStep = 5;
            } else {

                toStep = 2;
            }
        }
        return toStep;
    }

    /**
     * 外推阶段：根据新点是否比 bestX 更接近目标值或与其跨越目标值，决定下一步。
     */
    private int illinoisStep(double a, double fa) {

        int toStep = 0;
        // The new point is nearer, so the old best becomes the trailing point. If neither later
        // test passes, 0 is returned and extrapolateUpward steps again from the new pair with a
        // larger multiplier.
        if (isCloser(fa, bestY, targetValue)) {

            previousX = bestX;
            cancel = bestY;
            bestX = a;
            bestY = fa;

            if (relativeGap(bestY, cancel, targetValue) <= 0.9) {
                toStep = 5;
            }  else if (isBracketed(cancel, bestY, targetValue)) {
                toStep = 4;
            }

        } else if (isBracketed(fa, bestY, targetValue)) {

            previousX = a;
            cancel = fa;
            toStep = 4;
        } else {

            // No progress was made. The previous best becomes the grid centre, and the new point
            // sets the direction and length r that gridBracketSearch uses.
            previousX = bestX;
            cancel = bestY;
            bestX = a;

            toStep = 3;
        }
        return toStep;
    }

    /**
     * 二分阶段：用新点更新当前的求解区间，之后转入逆插值。
     */
    private int bisectionStep(double a, double fa) {

        // Always returns 5, whichever point is replaced. Each call to bisect therefore evaluates
        // one midpoint before interpolation takes over.
        if (isBracketed(fa, cancel, targetValue)) {
            if (isCloser(fa, cancel, targetValue)) {
                bestX = a;
                bestY = fa;
            } else {
                bestX = previousX;
                bestY = cancel;
                previousX = a;
                cancel = fa;
            }
        } else if (isCloser(fa, bestY, targetValue)) {

            previousX = bestX;
            cancel = bestY;
            bestX = a;
            bestY = fa;
        } else {
            previousX = a;
            cancel = fa;
        }
        return 5;
    }

    /**
     * 逆插值阶段：根据新点更新求解区间，并在逆插值、二分、外推与网格搜索之间选择下一步。
     */
    private int brentStep(double x, double y) {

        int toStep = 0;
        // Inside a bracket, a nearer point is accepted and interpolation continues with a longer
        // table (return 0). This happens only when the best point is already within 1% of the far
        // end's distance. Otherwise the bracket is tightened and the solver bisects.
        if (isBracketed(cancel, bestY, targetValue)) {
            if (isCloser(y, bestY, targetValue) &&
                relativeGap(bestY, cancel, targetValue) <=
                RELATIVE_TOLERANCE) {

                if (isBracketed(y, cancel, targetValue)) {
                    bestX = x;
                    bestY = y;
                } else {
                    previousX = bestX;
                    cancel = bestY;
                    bestX = x;
                    bestY = y;
                }
            } else {
                if (isBracketed(y, cancel, targetValue)) {
                    if (isCloser(y, cancel, targetValue)) {
                        bestX = x;
                        bestY = y;
                    } else {
                        bestX = previousX;
                        bestY = cancel;

                        previousX = x;
                        cancel = y;
                    }
                } else if (isCloser(y, bestY, targetValue)) {
                    previousX = bestX;
                    cancel = bestY;
                    bestX = x;
                    bestY = y;
                } else {
                    previousX = x;
                    cancel = y;
                }
                toStep = 4;
            }
        } else if (isCloser(y, bestY, targetValue)) {
            previousX = bestX;
            cancel = bestY;

            bestX = x;
            bestY = y;
            toStep = 5;
        } else {

            //  跳跃过大
            if (relativeGap(y, bestY, targetValue) > 1e3) {
                toStep = 2;
            } else if (isBracketed(y, bestY, targetValue)) {
                previousX = x;
                cancel = y;
                toStep = 4;
            } else {
                previousX = bestX;
                cancel = bestY;
                bestX = x;
                toStep = 3;
            }
        }
        return toStep;
    }


    /**
     * 将近似为整数的值取整，并把无穷大限制为最大的有限值。
     */
    private static double roundToIntegral(double val) {

        // Infinite inputs are clamped to the largest finite double of the same sign, so later
        // arithmetic and evaluation get a finite x.
        if (Double.isInfinite(val)) {
            return val > 0.0 ? Double.MAX_VALUE : -Double.MAX_VALUE;
        }

        double r = Math.rint(val);

        // Keeps the rounded value only when DoubleUtil.subtractSafe reports a zero difference from
        // it; otherwise the input is returned unchanged.
        if (DoubleUtil.subtractSafe(val, r) == 0.0) {
            return r;
        }
        return val;
    }

    /**
     * 当这个数与最接近的非零整数的差相对很小时，则将这个数转为整数。
     * 用于在逆插值的过程中消除噪音。
     */
    private double snapToInteger(double val) {

        double r = Math.rint(val);
        // The snap happens only when the gap is under 1e-10 of the integer's size. For example,
        // 3.00000000001 becomes 3 because 1e-11 < 3e-10. Values rounding to 0 are never snapped,
        // so small quantities such as 1e-12 keep their size.
        if (r != 0.0 && Math.abs(val - r) < 1e-10 * Math.abs(r)) {

            return r;
        } else {

            return val;
        }
    }

    /**
     * 初始化求解，计算初始值处的函数值并分配逆插值所用的数据表。
     */
    private void initialize() {

        // The flags and counter are reset, so solve can be called again on the same instance. The
        // starting value comes from the function itself.
        stopped = false;
        converged = false;
        previousX = function.getValue();
        initialX = previousX;

        cancel = function.evaluate(previousX);
        evaluations = 0;

        // The initial evaluation counts toward the limit. If it is already within tolerance, or is
        // invalid, stopped is set and solve returns before any step.
        evaluateStep(previousX, cancel, 0);
        if (stopped) {
            return;
        }

        // Nine entries are enough because the interpolation table index peek runs from 0 to 8
        // before wrapping.
        xs = new double[9];
        ys = new double[9];
    }

    /**
     * 以初始猜想x为中心，以逐步放大和逐步缩小的步长向两侧探测。
     */
    private int findBracket() {

        int next;
        double dx1, ddx2;
        // The base step is 1% of the starting value, or 0.01 when the start is 0. dx1 starts at
        // half the base and ddx2 at the full base, so the first pass probes at exactly the base
        // offset.
        double x = previousX != 0.0 ? previousX : 1.0;

        x *= RELATIVE_TOLERANCE;
        dx1 = x / 2.0;
        ddx2 = x;

        // Each pass doubles one offset and halves the other, probing both sides. For example, a
        // start of 200 gives 202, 198, 201, 199, then 204, 196, 200.5, 199.5. The loop ends only
        // on a nonzero code, which the evaluation limit guarantees eventually.
        while (true) {
            dx1 *= 2.0;
            ddx2 /= 2.0;

            for (int i = 0; i < 4; i++) {
                switch (i) {
                    case 0 :
                        x = previousX + dx1;
                        break;

                    case 1 :
                        x = previousX - dx1;
                        break;

                    case 2 :
                        x = previousX + ddx2;
                        break;

                    case 3 :
                        x = previousX - ddx2;
                        break;

                    default :
                        break;
                }
                x = roundToIntegral(x);
                next = evaluateStep(x, function.evaluate(x), 1);
                if (next != 0) {

                    return next;
                }
            }
        }
    }

    /**
     * 沿 previousX 到 bestX 的方向向外推进。
     */
    private int extrapolateUpward() {

        int next, scale = 2;
        //  步长倍数依次为 2、4、8，之后保持 8
        do {
            // Steps beyond the best point by a multiple of the last move. For example, previousX
            // 10, bestX 12 and scale 2 give 16. When illinoisStep returns 0 it has already moved
            // the pair forward, so each pass extrapolates from fresh points.
            double x = bestX + scale * (bestX - previousX);
            x = roundToIntegral(x);
            next = evaluateStep(x, function.evaluate(x), 2);
            if (next != 0) {
                return next;
            }
            if (scale < 8) {
                scale <<= 1;
            }
        } while (true);
    }

    /**
     * 以 previousX 为中心，用逐步缩小和逐步放大的偏移量在两侧进行网格搜索；
     * 每轮结束后把两组偏移的起点分别缩小和放大 16 倍。
     */
    private int gridBracketSearch() {

        int next;
        // Each round makes 16 probes in four groups of four. Groups 0 and 2 use halving offsets on
        // the plus and minus sides; groups 1 and 3 use doubling offsets. For example, with r = 4
        // the offsets are 2, 1, 0.5, 0.25 and 8, 16, 32, 64.
        double r = bestX - previousX; //  direction and length of progress
        double smallStep = r / 2.0, largeStep = r * 2.0, smallOffset = 0.0, largeOffset = 0.0, x = 0.0;

        while (true) {
            for (int step = 0; step < 16; step++) {
                int group = step >>> 2, i = step & 3;

                if (group % 2 == 0) {
                    smallOffset = i == 0 ? smallStep : smallOffset / 2.0;
                } else {
                    largeOffset = i == 0 ? largeStep : largeOffset * 2.0;
                }

                switch (group) {
                    case 0 :
                        x = previousX + smallOffset;
                        break;

                    case 1 :
                        x = previousX + largeOffset;
                        break;

                    case 2 :
                        x = previousX - smallOffset;

                        // When the starting value was positive, a probe that would go below zero
                        // is replaced by the absolute value of previousX.
                        if (x < 0.0 && initialX > 0.0) {

                            //  初始值为正时不越过零点，改取当前值的绝对值
                            x = Math.abs(previousX);
                        }
                        break;

                    case 3 :
                        x = previousX - largeOffset;

                        if (x < 0.0 && initialX > 0.0) {

                            //  初始值为正时不越过零点，改取当前值的绝对值
                            x = Math.abs(previousX);
                        }
                        break;

                    default :
                        break;
                }
                x = roundToIntegral(x);

                next = evaluateStep(x, function.evaluate(x), 3);

                if (next != 0) {
                    return next;
                }
            }
            // The next round refines closer in and reaches farther out. With r = 4, the small
            // offsets restart at 0.125 and the large ones at 128.
            smallStep /= 16.0;
            largeStep *= 16.0;
        }
    }

    /**
     * 用二分法对当前的求解区间进行切分并计算。
     */
    private int bisect() {

        while (true) {
            // The midpoint of the current pair is probed. The loop never repeats in practice,
            // because evaluateStep for step 4 returns 5, 2 or -1, never 0.
            double p = (previousX + bestX) * 0.5;
            p = roundToIntegral(p);
            int stat = evaluateStep(p, function.evaluate(p), 4);
            if (stat != 0) {
                return stat;
            }
        }
    }

    /**
     * 用逆插值（以 y 为自变量的差商表）猜想下一个 x；
     * 差值过小时转入网格搜索，数据表满 8 项后重新开始。
     */
    private int inverseInterpolate() {

        // peek is the index of the next table row; 0 means the table must be reseeded from the
        // current best and far points.
        int peek = 0, next;
        double y, deltaX = 0.0;

        do {
            int i;
            if (peek == 0) {
                xs[0] = bestX;
                ys[0] = bestY;
                ys[1] = cancel;
                deltaX = previousX;
                peek = 1;
            }

            //  计算差商表的新一行
            for (i = 0; i < peek; i++) {
                // An unchanged x would make the difference divide by zero, so the solver switches
                // to grid search instead.
                if (Math.abs(deltaX - xs[i]) < MIN_NORMAL) {
                    return 3;
                }

                deltaX = snapToInteger((ys[peek] - ys[i]) / (deltaX - xs[i]));
            }

            xs[peek] = deltaX;
            //  由差商表求出目标值对应的 x
            for (y = deltaX, i = peek - 1; i >= 0; i--) {
                // A zero denominator in the fraction also sends the solver to grid search.
                if (Math.abs(y) < MIN_NORMAL) {
                    return 3;
                }
                y = xs[i] - (ys[i] - targetValue) / y;
            }
            peek++;

            deltaX = roundToIntegral(y);

            // The new value is stored at the incremented index, so the next pass can extend the
            // table with this point (deltaX now holds its x).
            ys[peek] = function.evaluate(deltaX);
            next = evaluateStep(deltaX, ys[peek], 5);
            if (next != 0) {
                return next;
            }

            // When peek reaches 8 it wraps to 0, so at most eight rows are built before the table
            // restarts from the current pair.
            peek &= 7;
        } while (true);

    }

    /**
     * Returns the x of the most recent evaluation, including the initial one. After a run this is
     * the last point tried, which may differ from bestX.
     */
    public double getCurrentInput() {
        return currentX;
    }
}
