package app.stats.report;

import app.chart.data.ChartObject;
import app.dalsavia.AppState;
import app.clipboard.SelectionEvent;
import app.shape.ShapeObject;
import app.layout.CalcFactory;
import app.layout.RangeStyler;
import app.format2.CellStyle2;
import app.props.CellAddress;
import app.props.ErrorValue;
import sheet.edit.CompoundEdit;
import formula.eval.StatsCalculator;
import app.sheet.calc.RecalcController;
import sheet.formula.text.FormulaUtil;
import app.sheet.layout.CellGeometry;
import app.sheet.edit.ProtectionHandler;
import app.pivot.SheetInteractions;
import app.sheet.edit2.DoorStateCache;
import app.sheet.view.SheetView;
import app.attrs.RowSpanElement;
import emo.chart.control.ChartHelper;
import game.commonkit.Binder;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/* 所有统计数据分析在这里进行分析和生成
	x 方差分析：单因素方差、双因素可重复、双因素不可重复
	x 相关性分析
	x F 检验双样本方差
	x 回归分析
*/

public class StatisticsReport {
    // 数据分析类型
    public final int TYPE_ONE_WAY             = 1; // 单因素方差分析
    /**
     * These values are compared with inputRange.getAnalysisType() in run, validate and
     * writeOutput; they can serve as case labels because final fields initialised with constants
     * are constant expressions.
     */
    public final int TYPE_TWO_WAY_REPLICATED  = 2; // 双因素方差分析：可重复
    public final int TYPE_TWO_WAY             = 3; // 双因素方差分析：不可重复
    public final int TYPE_CORRELATION         = 4; // 相关系数
    public final int TYPE_F_TEST              = 5; // F检验
    public final int TYPE_REGRESSION          = 6; // 回归

    /**
     * Statistical engine taken from the evaluator's operation cache in the constructor; it
     * supplies regress, predict, tInverse, tDist, fDist and fInverse to the writers.
     */
    private StatsCalculator calculator;

    /**
     * Context captured by the constructor; writers that take no context argument (writeRegression,
     * writeFTest, the style builders, insertChart) read this field, while the others use their
     * parameter.
     */
    private AppContext2 context;

    // 数据分析的相关信息
    private double[][] data, secondData;
    /**
     * Settings of the current run, set by run and read by every later step including writeOutput;
     * readData also writes back into it through setGroupedByRows for the F-test and regression.
     */
    private AnalysisSettings inputRange; // 分析设置
    /**
     * width counts output rows and height output columns: every use adds width to startRow and
     * height to startColumn, e.g. checkOutputArea tests startRow + width - 1 against the last row
     * index.
     */
    private int startRow, startColumn, width, height;
    /**
     * Set from inputRange at the start of run and used by every later switch; only the six TYPE
     * values lead to any output.
     */
    private int analysisType;

    /**
     * Target workbook view; assigned only by prepareOutputTarget, so writeOutput and drawLine
     * depend on run having reached that step.
     */
    private SpreadsheetView table;
    /**
     * Target sheet chosen by prepareOutputTarget; every setCellValue in the writers lands here.
     */
    private SheetModel2 grid;

    /**
     * The table argument is used only to build the evaluator that yields the calculator; the table
     * field is assigned later by prepareOutputTarget.
     */
    public StatisticsReport(SpreadsheetView table, AppContext2 context) {
        this.context = context;
        StatsCalculator c = CalcFactory.createEvaluator(table, context).getOpCache();
        this.calculator = c;
    }

    /**
     * Returns 0 when the inputs are readable and consistent and the output area is usable,
     * otherwise the non-zero code of the first failing step, including codes such as 7 from
     * checkOutputArea for an area that already holds data. A zero result leaves data, secondData,
     * grid, table, startRow, startColumn, width and height ready for writeOutput.
     */
    public int run(AppContext2 context, AnalysisSettings addressRange) {
        this.inputRange = addressRange;
        int result = 0;
        analysisType = inputRange.getAnalysisType();

        switch (analysisType) {
            case TYPE_ONE_WAY:
            case TYPE_TWO_WAY_REPLICATED:
            case TYPE_TWO_WAY:
            case TYPE_CORRELATION:
                // These types take a single input range, read into data.
                result = readData(context, true);
                break;
            case TYPE_F_TEST:
            case TYPE_REGRESSION:
                // F-test and regression need two ranges: the first goes into data, the second into
                // secondData, and the second is read only when the first succeeded.
                result = readData(context, true);
                if (result == 0) {
                    result = readData(context, false);
                }
                break;
            default:
        }

        if (result != 0) {
            return result;
        }

        return validate(context);
    }

    /**
     * Checks alpha and the data shape each analysis type needs, stores the output size in width
     * (rows) and height (columns), then prepares the target sheet and checks the target area,
     * returning the first non-zero code.
     */
    private int validate(AppContext2 context) {
        // Alpha must lie in [0, 1], else code 14; correlation uses no alpha and skips the check.
        if (analysisType != TYPE_CORRELATION && isAlphaInvalid()) {
            return 14;
        }

        // n starts as the number of groups read; for the single-range types it becomes the number
        // of rows (grouped by rows) or columns of the whole input range when that range spans more
        // than one, so groups clamped away by readMatrix still count. E.g. input columns B to E
        // grouped by columns gives n = 4 even if readMatrix kept fewer columns.
        int n = data.length;
        if (analysisType == TYPE_ONE_WAY || analysisType == TYPE_CORRELATION || analysisType == TYPE_F_TEST ||
                analysisType == TYPE_REGRESSION) {
            CellAddress addr = inputRange.getInputRange();
            if (inputRange.isGroupedByRows()) {
                n = addr.getEndRow() > addr.getStartRow() ? addr.getEndRow() - addr.getStartRow() + 1 : n;
            } else {
                n = addr.getEndColumn() > addr.getStartColumn() ? addr.getEndColumn() - addr.getStartColumn() + 1 : n;
            }
        }

        double kk, k1;
        switch (analysisType) {
            case TYPE_ONE_WAY:
                // One-way: fixed header and ANOVA rows plus one summary row per group, so the row
                // span grows with n.
                height = UIConstants.DPIAdjust(7);
                width = UIConstants.DPIAdjust(12) + n;
                break;
            case TYPE_TWO_WAY_REPLICATED:
                // lastColumn is the index of the count slot, which equals the number of value
                // columns per row.
                int lastColumn = data[0].length - 1;
                // Rows per sample must be a positive whole number (codes 16 and 15) and must
                // divide the row count exactly (code 17); e.g. 12 rows with 3 per sample gives k1
                // = 4 samples, while 10 rows would return 17.
                kk = inputRange.getRowsPerSample();
                if (kk <= 0) return 16;
                if ((long)kk != kk) return 15;
                k1 = n / kk;
                if ((long)k1 != k1) return 17;

                // Each row must be complete, its count slot equal to the number of value columns,
                // else code 2; writeColumnSummary and writeGroupTotal add the values without
                // skipping NaN, so they depend on this.
                for (int row = 0; row < n; row++) {
                    if (data[row][lastColumn] != lastColumn) {
                        return 2;
                    }
                }
                height = UIConstants.DPIAdjust(7);
                // Columns: at least DPIAdjust(7), widened to the value-column count plus
                // DPIAdjust(2) so the per-column summaries and the total column fit.
                height = Math.max(height, lastColumn + UIConstants.DPIAdjust(2));
                // Each sample block takes six rows (title, count, sum, average, variance, blank),
                // added to fixed rows for the header, the total block and the ANOVA table.
                width = UIConstants.DPIAdjust(18) + 6 * (int)k1;
                break;
            case TYPE_TWO_WAY:
                lastColumn = data[0].length - 1;
                // Same completeness rule: a blank cell in any row gives code 2; totalVariation,
                // unlike grandMean, does not skip NaN.
                for (int row = n - 1; row >= 0; row--) {
                    if (data[row][lastColumn] != lastColumn) {
                        return 2;
                    }
                }
                height = UIConstants.DPIAdjust(7);
                // Rows: header, n row summaries, one summary per value column and the ANOVA block.
                width = UIConstants.DPIAdjust(13) + n + lastColumn;
                break;
            case TYPE_CORRELATION:
                // Correlation matrix is square: one label row and column plus one per group.
                height = n + 1;
                width = height;
                break;
            case TYPE_F_TEST:
                height = UIConstants.DPIAdjust(3);
                width = UIConstants.DPIAdjust(10);
                break;
            case TYPE_REGRESSION:
                // data[0] is the Y column; its last slot is its numeric count, so rowsY is the
                // number of Y observations and the count must equal it, i.e. no blank Y cells.
                double[] row = data[0];
                int rowsY = row.length - 1;
                if (row[rowsY] != rowsY) // Y 的每个值都必须是数值
                    return 2;

                // secondData has one array per X column, so rowsX is the number of X variables and
                // colsX the number of values per X column.
                int rowsX = secondData.length;
                int colsX = secondData[0].length - 1;

                // 自变量 X 与 因变量 Y 列数与行数检查
                if (rowsY != colsX) {
                    // X and Y must cover the same number of observations.
                    return 24;
                }

                // 常数不为零时观测数不能等于自变量个数
                if (colsX == rowsX && !inputRange.isConstantZero()) {
                    // With a constant term, as many observations as X variables leaves no residual
                    // degrees of freedom, so this returns 25.
                    return 25;
                }

                // 观测点个数太少
                if (rowsY < rowsX + (inputRange.isConstantZero() ? 0 : 1)) {
                    // Needs at least one observation per X variable, plus one for the constant
                    // when it is estimated; e.g. 3 X columns with a constant need 4 or more Y
                    // values.
                    return 20;
                }

                //检查 X 的每列数据在Y的列是否有记录数
                for (int i = rowsX - 1; i >= 0; i--) {
                    // Each X column must be complete, its numeric count equal to the Y observation
                    // count.
                    if (secondData[i][colsX] != rowsY) {
                        return 2;
                    }
                }

                // Any residual-related option adds the residual and probability sections below the
                // main table.
                boolean flag = (inputRange.isResidualsOutput() || inputRange.isResidualPlots()
                        || inputRange.isStandardResiduals() || inputRange.isLineFitPlots()
                        || inputRange.isNormalProbabilityPlots());

                // Rows: the fixed summary, ANOVA and coefficient rows plus one per X variable, and
                // when flag is set DPIAdjust(6) more plus one per observation for the residual
                // listing.
                width = UIConstants.DPIAdjust(17) + rowsX + (flag ? UIConstants.DPIAdjust(6) + rowsY : 0);
                height = UIConstants.DPIAdjust(9);
                break;
        }

        // The target sheet is chosen or created before the area is checked, so for a new sheet or
        // workbook that sheet already exists even when checkOutputArea then returns a non-zero
        // code.
        int r = prepareOutputTarget(context);
        return r == 0 ? checkOutputArea(context) : r;
    }

    /**
     * 写数据
     */
    public int writeOutput() {
        // ce receives the clearing of the area; it is ended and registered (or the undo history
        // discarded) once all writing is done.
        CompoundEdit ce = new CompoundEdit();
        int r = 0;
        // startColumnR holds the last output row (startRow + width - 1) and startRowR the last
        // output column (startColumn + height - 1); every later use in this method follows that
        // meaning.
        int startColumnR = startRow + width - 1;
        int startRowR = startColumn + height - 1;

        // 移除单元格范围的数据及样式
        grid.getBinder().clearRange(grid, startRow, startColumn, startColumnR, startRowR, ce);

        // The writers fill the area just cleared of values and styles; only writeRegression can
        // return non-zero (20), which stops before borders, refresh and undo registration.
        switch (analysisType) {
            case TYPE_ONE_WAY:
                r = writeOneWay(context);
                break;
            case TYPE_TWO_WAY_REPLICATED:
                r = writeTwoWayReplicated(context);
                break;
            case TYPE_TWO_WAY:
                r = writeTwoWayUnreplicated(context);
                break;
            case TYPE_CORRELATION:
                r = writeCorrelation(context);
                break;
            case TYPE_F_TEST:
                r = writeFTest();
                break;
            case TYPE_REGRESSION:
                r = writeRegression();
                break;
            default:
                break;
        }

        if (r != 0) {
            return r;
        }

        // Regression draws its own borders inside writeRegression, so only the other types get
        // this border pass; cs1 gives a thick top and thin bottom border, cs2 a thick bottom
        // border.
        if (analysisType != TYPE_REGRESSION) {
            //画线
            CellStyle2 cs1 = createHeaderStyle();
            CellStyle2 cs2 = createPlainStyle();

            switch (analysisType) {
                case TYPE_ONE_WAY:
                    // One-way: the summary header at startRow + 3, then rows counted back from the
                    // last output row for the last summary line, the ANOVA header and the final
                    // Total row.
                    drawLine(startRow + 3, startColumn, startRow + 3, startColumn + 4, cs1);
                    drawLine(startColumnR - 8, startColumn, startColumnR - 8, startColumn + 4, cs2);
                    drawLine(startColumnR - 4, startColumn, startColumnR - 4, startRowR, cs1);
                    drawLine(startColumnR, startColumn, startColumnR, startRowR, cs2);
                    break;
                case TYPE_TWO_WAY_REPLICATED: {
                    // Replicated: a colored underline on each sample block title (every sixth row
                    // from startRow + 3, bounded by the row span minus DPIAdjust(15)), then the
                    // total block title, the summary header, the ANOVA header and the last row.
                    CellStyle2 cs3 = createColoredStyle();
                    int lastColumn = startColumn + data[0].length;
                    int maxRow = width - UIConstants.DPIAdjust(15);

                    for (int i = 3; i < maxRow; i += 6) {
                        drawLine(startRow + i, startColumn, startRow + i, lastColumn, cs3);
                    }

                    drawLine(startColumnR - 14, startColumn, startColumnR - 14, lastColumn - 1, cs3);
                    drawLine(startRow + 2, startColumn, startRow + 2, lastColumn, cs1);
                    drawLine(startColumnR - 6, startColumn, startColumnR - 6, startColumn + 6, cs1);
                    drawLine(startColumnR, startColumn, startColumnR, startColumn + 6, cs2);
                    break;
                }
                case TYPE_TWO_WAY:
                    // Unreplicated: summary header, last column-summary row, ANOVA header and the
                    // Total row, the last three counted back from the end of the output.
                    drawLine(startRow + 2, startColumn, startRow + 2, startColumn + 4, cs1);
                    drawLine(startColumnR - 9, startColumn, startColumnR - 9, startColumn + 4, cs2);
                    drawLine(startColumnR - 5, startColumn, startColumnR - 5, startRowR, cs1);
                    drawLine(startColumnR, startColumn, startColumnR, startRowR, cs2);
                    break;
                case TYPE_CORRELATION:
                    // Correlation: the label row and the last matrix row.
                    drawLine(startRow, startColumn, startRow, startRowR, cs1);
                    drawLine(startColumnR, startColumn, startColumnR, startRowR, cs2);
                    break;
                case TYPE_F_TEST:
                    // F-test: the variable-name row and the last row.
                    drawLine(startRow + 2, startColumn, startRow + 2, startRowR, cs1);
                    drawLine(startColumnR, startColumn, startColumnR, startRowR, cs2);
                    break;
                default:
                    break;
            }

        }

        // 更新视图
        Vector updateRange = new Vector();
        SheetModel2 updateGrid;

        // For a detached output sheet the refresh falls back to the input range on its own sheet,
        // or to cell 0,0 of the workbook's active sheet when that sheet is detached too; otherwise
        // just the output rectangle is repainted.
        if (grid.isDetached()) {
            CellAddress addr = inputRange.getInputRange();
            updateGrid = getSheet(context, addr);
            if (updateGrid.isDetached()) {
                updateGrid = inputRange.getWorkbook().getActiveSheet();
                updateRange.add(new CellRange(0, 0, 0, 0));
            } else {
                updateRange.add(new CellRange(addr.getStartRow(), addr.getStartColumn(), addr.getEndRow(), addr.getEndColumn()));
            }
        }
        else {
            updateGrid = grid;
            updateRange.add(new CellRange(startRow, startColumn, startColumnR, startRowR));
        }

        table.markSheets(new int[]{table.indexOfSheet(updateGrid)}, 1048576L);
        table.setActiveSheet(updateGrid.getIndex());
        table.repaintRanges(updateRange, true);
        context.getMainFrame().showSheet(table.getWindow(), updateGrid);

        // 更新引用关系
        RecalcController.applyRect(table, grid, startRow, startColumn, startColumnR, startRowR);
        // applyRect runs on the output rectangle after the sheet is shown and before ce is ended.
        ce.end();
        // When regression added charts the whole undo history is discarded instead of registering
        // ce, so the analysis cannot be undone; in every other case ce is registered under the
        // name "数据分析".
        if (analysisType == TYPE_REGRESSION) {
            if (inputRange.isLineFitPlots() || inputRange.isNormalProbabilityPlots() || inputRange.isResidualPlots()) {//这个画图不可撤销
                SheetFormulaUtil.getCurrentUndoManager(context).discardAllEdits();
            } else {
                SheetFormulaUtil.applyToSheet(ce, table, "数据分析");
            }
        } else {
            SheetFormulaUtil.applyToSheet(ce, table, "数据分析");
        }

        // 设置脏标记
        grid.markDirty(2L);

        // Reached only when the writer returned 0.
        return 0;
    }

    /**
     * 回归分析
     */
    private int writeRegression() {
        // Y is data[0] and each X variable one array of secondData, both ending with their count
        // slot; dataYNum is the number of observations and dataXNum the number of X variables.
        double[] row = data[0]; //Y 的值
        int dataYNum = row.length - 1;
        int dataXNum = secondData.length;

        // Alpha feeds both the header of the second confidence interval and its t value t1.
        double confidence = inputRange.getAlpha();
        boolean handleResidual = inputRange.isResidualsOutput() || inputRange.isResidualPlots()
                || inputRange.isStandardResiduals() || inputRange.isLineFitPlots() || inputRange.isNormalProbabilityPlots();

        // bottom is the last output row and right the last output column, with the same
        // width/height meaning as in writeOutput.
        int bottom = startRow + width - 1;
        int right = startColumn + height - 1;

        // cs3 differs from cs1 only in its alignment value.
        CellStyle2 cs1 = createHeaderStyle(), cs2 = createPlainStyle(), cs3 = createGridStyle();

        // Fixed layout relative to startRow: 0 title, 2 to 7 regression statistics, 9 to 13 ANOVA,
        // 15 coefficient header, 16 intercept, then one row per X variable.
        drawLine(startRow + 2, startColumn, startRow + 2, startColumn + 1, cs3); //画线
        drawLine(startRow + 7, startColumn, startRow + 7, startColumn + 1, cs2);
        drawLine(startRow + 10, startColumn, startRow + 10, startColumn + 5, cs1);
        drawLine(startRow + 13, startColumn, startRow + 13, startColumn + 5, cs2);
        drawLine(startRow + 15, startColumn, startRow + 15, startColumn + 8, cs1);
        drawLine(startRow + 16 + dataXNum, startColumn, startRow + 16 + dataXNum, startColumn + 8, cs2);

        //输出文字> (概要分析)
        grid.setCellValue(startRow, startColumn, "概要分析");                 //"SUMMARY OUTPUT"
        grid.setCellValue(startRow + 2, startColumn, "回归分析");             //"Regression Statistics"
        grid.setCellValue(startRow + 3, startColumn, "复相关系数 R");         //"Multiple R"
        grid.setCellValue(startRow + 4, startColumn, "R 平方");               //"R Square"
        grid.setCellValue(startRow + 5, startColumn, "调整后的 R 平方");      //"Adjusted R Square"
        grid.setCellValue(startRow + 6, startColumn, "标准误差");             //"Standard Error"
        grid.setCellValue(startRow + 7, startColumn, "观测数");               //"Observations"
        grid.setCellValue(startRow + 9, startColumn, "方差分析");             //"ANOVA"
        int rowPos = startRow + 10;
        grid.setCellValue(rowPos, startColumn + 1, "自由度");                 //"df"
        grid.setCellValue(rowPos, startColumn + 2, "平方和");                 //"SS"
        grid.setCellValue(rowPos, startColumn + 3, "均方");                   //"MS"
        grid.setCellValue(rowPos, startColumn + 4, "统计量");                 //"F"
        grid.setCellValue(rowPos, startColumn + 5, "F 显著性检验");           //"Significance F"
        grid.setCellValue(rowPos + 1, startColumn, "回归分析");               //"Regression"
        grid.setCellValue(rowPos + 2, startColumn, "残差");                   //"Residual"
        grid.setCellValue(rowPos + 3, startColumn, "总计");                   //"Total"
        rowPos += 5;
        grid.setCellValue(rowPos, startColumn + 1, "系数");                   //"Coefficients"
        grid.setCellValue(rowPos, startColumn + 2, "标准误差");               //"Standard Error"
        grid.setCellValue(rowPos, startColumn + 3, "t 检验");                 //"t Stat"
        grid.setCellValue(rowPos, startColumn + 4, "P 值");                   //"P-value"
        // Two interval pairs: a fixed 95% in columns 5 and 6 and 1 - alpha in columns 7 and 8;
        // e.g. alpha 0.1 gives the headers "下限 90.0%" and "上限 90.0%".
        writeConfidenceInterval(95.0, rowPos, startColumn + 5);
        writeConfidenceInterval(confidencePercent(confidence), rowPos, startColumn + 7);
        rowPos++;
        grid.setCellValue(rowPos, startColumn, "截距");                       //"Intercept"

        // pointLabel keeps one name per X variable for the chart titles; with labels they are read
        // from the top row of the X range (an empty cell becomes a single space), otherwise
        // generated as "自变量 X1", "自变量 X2" and so on.
        String[] pointLabel = new String[dataXNum]; //输出自变量标识（分析表最左列）
        if (inputRange.hasLabels()) {
            CellAddress addrTitle = inputRange.getSecondRange();
            SheetModel2 tmpGrid = getSheet(context, addrTitle);
            int alphaXRef = addrTitle.getTopRow();
            int alphaYRef = addrTitle.getLeftColumn();
            for (int i = 1; i <= dataXNum; i++) {
                Object tmpValue = tmpGrid.getCellValue(alphaXRef, alphaYRef + i - 1);
                pointLabel[i - 1] = (tmpValue == null ? " " : tmpValue.toString());
                grid.setCellValue(rowPos + i, startColumn, tmpValue);
            }
        }
        else {
            for (int i = 1; i <= dataXNum; i++) {
                StringBuilder unitBuffer = new StringBuilder("自变量 X");
                unitBuffer.append(i);
                String label = unitBuffer.toString();
                pointLabel[i - 1] = label;
                grid.setCellValue(rowPos + i, startColumn, label);
            }
        }

        // 转置Y和X的矩阵，Y 变为一维
        double[] transY = new double[dataYNum];
        // tranX holds every X value, observations times X variables; transY copies Y without its
        // count slot.
        int size = dataXNum * dataYNum;
        double[] tranX = new double[size];

        for (int j = dataYNum - 1; j >= 0; j--) {
            transY[j] = row[j]; // Y 的值
        }

        // x 倒置矩阵
        int pos = 1;
        // Fills tranX from its end so it is row-major with one row per observation: tranX[j *
        // dataXNum + i] = secondData[i][j]. E.g. 2 X columns and 3 observations give x1_0, x2_0,
        // x1_1, x2_1, x1_2, x2_2.
        for (int j = dataYNum - 1; j >= 0; j--) {
            for (int i1 = dataXNum - 1; i1 >= 0; i1--) {
                tranX[size - pos++] = secondData[i1][j];
            }
        }

        // 计算回归结果
        double[] result = this.calculator.regress(transY, tranX, inputRange.isConstantZero() ? 0 : 1,
                new int[] {dataYNum, dataXNum});

        // The following code reads result as: coefficients in result[0..dataXNum-1], intercept at
        // result[dataXNum], their standard errors at result[dataXNum+1..2*dataXNum] and
        // result[2*dataXNum+1], and the last six slots R², standard error, F, residual df,
        // regression SS and residual SS. A null result returns 20 before any value is written.
        if (result == null) {
            return 20;
        }

        // ------------------ 输出计算值 ----------------------------------
        rowPos--;
        // rowPos is back at startRow + 15, so scale 1 lands on the intercept row; walking i from
        // dataXNum down to 0 puts the intercept first, result[dataXNum - 1] on the first X row and
        // result[0] on the last, so coefficients are stored in reverse X order.
        int scale = 1;
        for (int i = dataXNum; i >= 0; i--) { // 系数
            grid.setCellValue(rowPos + scale, startColumn + 1, toCellValue(result[i]));
            scale++;
        }
        // Standard errors start at scale 2 (first X row), from result[2 * dataXNum] down to
        // result[dataXNum + 1], matching the reversed coefficient order; the intercept's error is
        // written below.
        scale = 2;
        for (int i = dataXNum * 2; i > dataXNum; i--) { // 标准误差
            grid.setCellValue(rowPos + scale, startColumn + 2, toCellValue(result[i]));
            scale++;
        }

        //----------------------------------------------------------------------
        int last = result.length - 1;
        // Read back from the end of result: residual SS, regression SS, residual df, F, standard
        // error, R²; total df is residual df plus one per X variable.
        double ssResidual = result[last];
        double ssRegression = result[last - 1];
        double dfResidual = result[last - 2];
        double dfTotal = dfResidual + dataXNum;
        double fValue = result[last - 3];
        double standardError = result[last - 4];
        double rSquare = result[last - 5];
        // t for the fixed 95% interval (0.05) and for the user's alpha; with alpha 0.05 both
        // interval pairs come out equal.
        double t    = calculator.tInverse(0.05, dfResidual);       // 95% 置信区间的 t 值
        double t1   = calculator.tInverse(confidence, dfResidual); // 指定置信度的 t 值
        rowPos++;

        // 常数为零时截距一行显示错误值
        if (inputRange.isConstantZero()) {
            // A fit through the origin has no intercept, so columns 2 to 8 of the intercept row
            // get the error value of code 9.
            ErrorValue errorVal = ErrorValue.fromCode(9);
            for (int i = 2; i < 9; i++) {
                grid.setCellValue(rowPos, startColumn + i, errorVal);
            }
        } else {
            // Intercept row: t = a / SE, p from tDist(t, df, 2.0), and intervals a ± SE × t; e.g.
            // a = 4, SE = 1 and t = 2.1 give 1.9 to 6.1.
            double a = result[dataXNum]; // 截距
            double aWidth = result[dataXNum + dataXNum + 1]; // 截距的标准误差
            double t2   = a / aWidth;

            grid.setCellValue(rowPos, startColumn + 2, toCellValue(aWidth));
            grid.setCellValue(rowPos, startColumn + 3, toCellValue(t2));  // t stat
            grid.setCellValue(rowPos, startColumn + 4, toCellValue(calculator.tDist(t2, dfResidual, 2.0)));   // p-value

            double margin = aWidth * t;
            grid.setCellValue(rowPos, startColumn + 5, toCellValue(a - margin)); // Lower 95%
            grid.setCellValue(rowPos, startColumn + 6, toCellValue(a + margin)); // Upper 95%

            double margin1 = aWidth * t1;
            grid.setCellValue(rowPos, startColumn + 7, toCellValue(a - margin1));   // Lower confidence
            grid.setCellValue(rowPos, startColumn + 8, toCellValue(a + margin1)); // Upper confidence
        }

        // Multiple R is the square root of R², so it is never negative here.
        grid.setCellValue(startRow + 3, startColumn + 1, toCellValue(Math.sqrt(rSquare)));  // Multiple R
        grid.setCellValue(startRow + 4, startColumn + 1, toCellValue(rSquare)); // R Square
        // Adjusted R² = 1 - (1 - R²)(n - 1)/(n - 1 - k) with n observations and k X variables;
        // e.g. R² 0.8, n 10, k 2 gives 1 - 0.2 × 9 / 7 ≈ 0.743.
        grid.setCellValue(startRow + 5, startColumn + 1,
                toCellValue(1.0 - (1.0 - rSquare) * (dataYNum - 1) / (dataYNum - 1 - dataXNum))); // Adjusted R Square
        grid.setCellValue(startRow + 6, startColumn + 1, toCellValue(standardError)); // Standard Error
        grid.setCellValue(startRow + 7, startColumn + 1, toCellValue(dataYNum)); // Observations
        // 方差分析
        grid.setCellValue(startRow + 11, startColumn + 1, toCellValue(dataXNum));    // 回归分析 dfRegression
        grid.setCellValue(startRow + 12, startColumn + 1, toCellValue(dfResidual));  // 残差 dfResidual
        grid.setCellValue(startRow + 13, startColumn + 1, toCellValue(dfTotal));     // 总计 dfTotal

        grid.setCellValue(startRow + 11, startColumn + 2, toCellValue(ssRegression));              // 回归分析 ssRegression
        grid.setCellValue(startRow + 12, startColumn + 2, toCellValue(ssResidual));                // 残差 ssResidual
        grid.setCellValue(startRow + 13, startColumn + 2, toCellValue(ssRegression + ssResidual)); // 总计 ssTotal

        // Mean squares are SS over df; the Total row gets none.
        grid.setCellValue(startRow + 11, startColumn + 3, toCellValue(ssRegression / dataXNum)); // 回归分析 msRegression
        grid.setCellValue(startRow + 12, startColumn + 3, toCellValue(ssResidual / dfResidual)); // 残差 msResidual

        grid.setCellValue(startRow + 11, startColumn + 4, toCellValue(fValue)); // 统计量 F
        // Significance F uses the number of X variables and the residual df as degrees of freedom.
        grid.setCellValue(startRow + 11, startColumn + 5,
                toCellValue(calculator.fDist(fValue, dataXNum, dfResidual))); // 显著性 F

        // 系数(b1,b2,b3,... bn)
        int k = dataXNum - 1, j = 1;
        // Second pass over the X rows, again from result[dataXNum - 1] down to result[0]: the
        // coefficient is rewritten and the t, p and interval columns filled with the intercept's
        // formulas, taking result[k + dataXNum + 1] as its standard error.
        while (k >= 0) {
            int i = rowPos + j;
            double a = result[k];
            double aWidth = result[k + dataXNum + 1]; // 系数的标准误差

            grid.setCellValue(i, startColumn + 1, toCellValue(result[k])); // 系数
            double t2 = a / aWidth;
            grid.setCellValue(i, startColumn + 3, toCellValue(t2)); // t stat
            grid.setCellValue(i, startColumn + 4, toCellValue(calculator.tDist(t2, dfResidual, 2.0))); // p-value
            double margin = aWidth * t;
            grid.setCellValue(i, startColumn + 5, toCellValue(a - margin));  // Lower 95%
            grid.setCellValue(i, startColumn + 6, toCellValue(a + margin));  // Upper 95%
            double margin1 = aWidth * t1;
            grid.setCellValue(i, startColumn + 7, toCellValue(a - margin1));  // Lower confidence
            grid.setCellValue(i, startColumn + 8, toCellValue(a + margin1));  // Upper confidence

            k--;
            j++;
        }

        // Residual and probability output start at startRow + 22 + dataXNum; column marks where
        // the probability table goes, startColumn unless the residual table pushes it right.
        if (handleResidual) {
            int column = startColumn; // 正态概率输出的起始列
            int dataStartRow = startRow + 22 + dataXNum;
            boolean hasSelection = inputRange.hasLabels();
            CellAddress srcRange = inputRange.getInputRange();
            // With labels, the top-left cell of the Y input names the predicted column and the
            // probability column; an empty cell becomes a space.
            Object tmpValue = getSheet(context, srcRange).getCellValue(srcRange.getTopRow(), srcRange.getLeftColumn());
            if (tmpValue == null) {
                tmpValue = " ";
            }

            boolean hasGriddle = inputRange.isStandardResiduals();
            // 图表放在分析表右侧，依次下移
            int chartColumn = right + 1, chartRow = startRow;
            // The residual table is written for every residual option except normal-probability
            // plots alone; charts start one column right of the table's last column at startRow,
            // each next chart one column right and two rows down.
            if (inputRange.isResidualsOutput() || inputRange.isResidualPlots() || hasGriddle || inputRange.isLineFitPlots()) {
                // 画框线
                drawLine(dataStartRow, startColumn, dataStartRow, startColumn + (hasGriddle ? 3 : 2), cs1);
                drawLine(bottom, startColumn, bottom, startColumn + (hasGriddle ? 3 : 2), cs2);

                // Bordered over columns 0 to 2, or 0 to 3 with standard residuals; the probability
                // table then moves right past it, by 4 columns or 5.
                column += 4;
                grid.setCellValue(dataStartRow - 2, startColumn, "残差分析");              //"RESIDUAL OUTPUT"
                grid.setCellValue(dataStartRow, startColumn, "观测值");                     //"Observation"
                grid.setCellValue(dataStartRow, startColumn + 1, "预测 " + (hasSelection ? tmpValue : "Y")); //"Predicted"
                grid.setCellValue(dataStartRow, startColumn + 2, "残差");                   //"Residuals"
                double st = 0.0;
                double[] residuals = new double[dataYNum];
                if (hasGriddle) {
                    column++;
                    grid.setCellValue(dataStartRow, startColumn + 3, "标准残差");           //"Standard Residuals"
                    // Standard residuals divide by sqrt(ssResidual / dfTotal); e.g. SS 18 with
                    // total df 9 gives √2 ≈ 1.414.
                    st = Math.sqrt(ssResidual / dfTotal);
                }

                // predict yields one fitted value per observation; the call sits inside the loop,
                // so the whole vector is computed for each row and only element i - 1 is used.
                // Residual = observed Y minus fitted.
                for (int i = 1; i <= dataYNum; i++) {
                    double tmpSeePredict = calculator.predict(transY, tranX, inputRange.isConstantZero() ? 0 : 1,
                            new int[]{dataYNum, dataXNum, dataYNum})[i - 1];
                    double sz = transY[i - 1] - tmpSeePredict;
                    residuals[i - 1] = sz;
                    grid.setCellValue(dataStartRow + i, startColumn, new Double(i));
                    grid.setCellValue(dataStartRow + i, startColumn + 1, new Double(tmpSeePredict));
                    grid.setCellValue(dataStartRow + i, startColumn + 2, new Double(sz));
                    if (hasGriddle) {
                        grid.setCellValue(dataStartRow + i, startColumn + 3, toCellValue(sz / st));
                    }
                }

                // Residual plots chart each X column against the residual column (startColumn + 2)
                // over the observation rows; copyShiftedRight drops the X label row when labels
                // are used.
                if (inputRange.isResidualPlots()) { //残差图
                    int mm = grid.getIndex();
                    int kk = dataStartRow + 1;
                    int residualColumn = startColumn + 2;
                    String fileName = table.getDocument().getFileName();
                    String filePath = table.getDocument().getFilePath();
                    writeResidualCharts(context, copyShiftedRight(inputRange.getSecondRange()),
                            new CellAddress(mm, mm, kk, bottom, residualColumn, residualColumn,
                                    true, true, true, true, fileName, filePath),
                            pointLabel, chartColumn, chartRow);

                    // The next chart group starts past all residual charts.
                    chartColumn += dataXNum;
                    chartRow += 2 * dataXNum;
                }

                // Line-fit plots show, per X column, observed Y and the predicted column
                // (startColumn + 1) against that X.
                if (inputRange.isLineFitPlots()) { // 线性拟合图
                    int mm = grid.getIndex();
                    int kk = dataStartRow + 1;
                    int predictedColumn = startColumn + 1;
                    String fileName = table.getDocument().getFileName();
                    String filePath = table.getDocument().getFilePath();
                    writeFittedCharts(context, copyShiftedRight(inputRange.getSecondRange()), copyShiftedRight(srcRange),
                            new CellAddress(mm, mm, kk, bottom, predictedColumn, predictedColumn,
                                    true, true, true, true, fileName, filePath),
                            pointLabel, chartColumn, chartRow);

                    chartColumn += dataXNum;
                    chartRow += 2 * dataXNum;
                }
            }

            // Probability table: percentile rank beside Y sorted ascending, then one chart of the
            // two columns.
            if (inputRange.isNormalProbabilityPlots()) { // 正态概率图
                drawLine(dataStartRow, column, dataStartRow, column + 1, cs1);
                drawLine(bottom, column, bottom, column + 1, cs2);

                grid.setCellValue(dataStartRow - 2, column, "概要分析");                 //"PROBABILITY OUTPUT"
                grid.setCellValue(dataStartRow, column, "百分比排位");                   //"Percentile"
                grid.setCellValue(dataStartRow, column + 1, hasSelection ? tmpValue : "Y");

                // Ranks are bin midpoints, 100/n × (i - 0.5); e.g. 4 observations give 12.5, 37.5,
                // 62.5 and 87.5.
                double ms = 100.0 / dataYNum;
                double mid = ms / 2.0;  //百分位的中值
                // The sorted copy leaves transY in observation order.
                double[] transYArray = (double[]) transY.clone();
                Arrays.sort(transYArray);

                for (int i = 1; i <= dataYNum; i++) {
                    grid.setCellValue(dataStartRow + i, column, new Double(mid + ms * (i - 1)));
                    grid.setCellValue(dataStartRow + i, column + 1, new Double(transYArray[i - 1]));
                }

                int mm = grid.getIndex();
                int kk = dataStartRow + 1;
                String fileName = table.getDocument().getFileName();
                String filePath = table.getDocument().getFilePath();
                CellAddress addrX = new CellAddress(mm, mm, kk, bottom, column, column, true, true, true, true, fileName, filePath);
                CellAddress addrY = new CellAddress(mm, mm, kk, bottom, column + 1, column + 1, true, true, true, true, fileName, filePath);

                // Axis title is the Y label cell's text or "Y".
                String str = inputRange.hasLabels() ? getCellText(context, srcRange) : "Y";
                // One series as four slots (null, x range, y range, null), the same shape
                // writeRegressionChart uses per series.
                ArrayList src = new ArrayList(4);
                src.add(null);
                src.add(addrX);
                src.add(addrY);
                src.add(null);
                String[] legend = new String[1];
                insertChart(ChartHelper.createChart(grid.getDoorData(), 4, 0, false, src, legend,
                        "正态概率图", "样本百分位数", str, false, false), chartColumn, chartRow);
                return 0;
            }
        }

        return 0;
    }

    /**
     * F 检验
     */
    private int writeFTest() {
        // Fixed two-column table: labels in startColumn, the first range in column 1, the second
        // in column 2; F, P and critical value only in column 1.
        grid.setCellValue(startRow, startColumn, "F- 检验 双样本方差分析");
        grid.setCellValue(startRow + 3, startColumn, "平均");      //"Mean"
        grid.setCellValue(startRow + 4, startColumn, "方差");      //"Variance"
        grid.setCellValue(startRow + 5, startColumn, "观测数");    //"Observations"
        grid.setCellValue(startRow + 6, startColumn, "自由度");    //"df"
        grid.setCellValue(startRow + 7, startColumn, "统计量");    //"F"
        grid.setCellValue(startRow + 8, startColumn, "P 值");      //"P(F<=f)"
        grid.setCellValue(startRow + 9, startColumn, "F 分布值");  //"F Critical"

        // With labels, each column title is the first cell of its input range.
        if (inputRange.hasLabels()) {
            writeCellValue(context, inputRange.getInputRange(), startRow + 2, startColumn + 1);
            writeCellValue(context, inputRange.getSecondRange(), startRow + 2, startColumn + 2);
        }
        else {
            grid.setCellValue(startRow + 2, startColumn + 1, "变量 1");
            grid.setCellValue(startRow + 2, startColumn + 2, "变量 2");
        }

        // Means and variances skip blank cells; variance divides by count - 1 and is NaN below two
        // values, which toCellValue shows as an error value.
        grid.setCellValue(startRow + 3, startColumn + 1, toCellValue(mean(data[0])));
        grid.setCellValue(startRow + 3, startColumn + 2, toCellValue(mean(secondData[0])));
        double a = variance(data[0]);
        double aD = variance(secondData[0]);
        grid.setCellValue(startRow + 4, startColumn + 1, toCellValue(a));
        grid.setCellValue(startRow + 4, startColumn + 2, toCellValue(aD));

        // Counts come from the count slots; n-- writes the observation count and leaves df = count
        // - 1 for the next row, e.g. 10 values give 10 then 9.
        int n = (int) data[0][data[0].length - 1];
        int n1 = (int) secondData[0][secondData[0].length - 1];
        grid.setCellValue(startRow + 5, startColumn + 1, new Double(n--));
        grid.setCellValue(startRow + 5, startColumn + 2, new Double(n1--));
        grid.setCellValue(startRow + 6, startColumn + 1, new Double(n));
        grid.setCellValue(startRow + 6, startColumn + 2, new Double(n1));

        // F is the first variance over the second, so it can be below 1; P from fDist and the
        // critical value from fInverse with alpha, both with the first range's df as numerator.
        double f = a / aD;
        grid.setCellValue(startRow + 7, startColumn + 1, toCellValue(f));
        grid.setCellValue(startRow + 8, startColumn + 1, toCellValue(calculator.fDist(f, n, n1)));
        grid.setCellValue(startRow + 9, startColumn + 1, toCellValue(calculator.fInverse(inputRange.getAlpha(), n, n1)));
        return 0;
    }

    /**
     * 把输入区域的数据读取到类内部
     */
    private int readData(AppContext2 context, boolean readF) {
        // readF true reads the input range into data, false the second range into secondData.
        // Returns 27 when the document is not found, 18, 19, 22 or 26 for shape errors, 1 when
        // labels leave no data, 2 for non-numeric cells, 3 when no group holds a number and 4 for
        // a one-way analysis with fewer than two groups.
        boolean single; // 是否为区域（有结束位置）
        CellAddress addrInput = readF ? inputRange.getInputRange() : inputRange.getSecondRange();
        SpreadsheetView table = findTable(context, addrInput);

        if (table == null) {
            return 27;
        }

        // A range without an end is one cell, so the end coordinates fall back to the start.
        single = addrInput.hasEnd();
        int startRow = addrInput.getTopRow();
        int startColumn = addrInput.getLeftColumn();
        int startRowR = (single) ? addrInput.getBottomRow() : startRow;
        int startColumnR = (single) ? addrInput.getRightColumn() : startColumn;

        // F 检验的输入区域必须为单列或单行
        if (analysisType == TYPE_F_TEST) {
            // Code 18 when the range spans several rows and several columns; a single-row range is
            // then grouped by rows, anything else by columns.
            if (startRowR != startRow && startColumnR != startColumn) {
                return 18;
            }
            inputRange.setGroupedByRows(startRowR == startRow);
        }

        // 回归的输入数据检测
        if (analysisType == TYPE_REGRESSION) {
            // Y 区域只能是单列
            if (readF && startColumn != startColumnR) {
                // Y must be a single column (code 19).
                return 19;
            }

            // X 区域不能超过 15 列
            if (!readF) {
                // Code 22 when the right column lies more than 15 columns past the left one.
                if (startColumnR - startColumn > 15) {
                    return 22;
                }
            }

            // Regression always reads column-wise, so each column becomes one array.
            inputRange.setGroupedByRows(false);
        }

        // 有标志时跳过标志行/列
        if (inputRange.hasLabels()) {
            // Two-way tables drop both the label row and label column; other types drop the first
            // column when grouped by rows, else the first row; code 1 when nothing remains.
            if (analysisType == TYPE_TWO_WAY_REPLICATED || analysisType == TYPE_TWO_WAY) {
                startColumn++;
                startRow++;

                if (startColumn > startColumnR || startRow > startRowR) {
                    return 1;
                }
            }
            else if (inputRange.isGroupedByRows()) { // 是否按行分组
                if (++startColumn > startColumnR) {
                    return 1;
                }
            }
            else if (++startRow > startRowR) {
                return 1;
            }
        }

        // 双因素方差分析（不可重复或可重复）至少需要两行两列
        if (analysisType == TYPE_TWO_WAY || analysisType == TYPE_TWO_WAY_REPLICATED) {
            // After labels, two-way analysis needs at least two rows and two columns (code 26).
            if (startColumnR == startColumn || startRow == startRowR) {
                return 26;
            }
        }

        // readMatrix returns null when any cell holds a non-numeric value, which becomes code 2.
        double[][] tmpData = readMatrix(getSheet(context, addrInput), startRow, startColumn, startRowR, startColumnR);

        if (tmpData == null) {
            return 2;
        }

        // 至少有一组含有数值
        for (int i = tmpData.length - 1; i >= 0; i--) {
            // Scans from the last group; setting i to -1 exits once a group has a positive count,
            // and reaching group 0 without one returns 3.
            if (tmpData[i][tmpData[i].length - 1] > 0) {
                i = -1;
            }
            else if (i == 0) {
                return 3;
            }
        }

        // One-way needs at least two groups.
        if (tmpData.length < 2 && analysisType == TYPE_ONE_WAY) {
            return 4;
        }

        if (readF) {
            this.data = tmpData;
        } else {
            secondData = tmpData;
        }

        return 0;
    }

    /*双因素不可重复*/
    private int writeTwoWayUnreplicated(AppContext2 context) {
        // m data rows, each of n slots: n - 1 values plus the count. Layout: row summaries from
        // startRow + 3, column summaries after one blank row, then the ANOVA block from startRow +
        // 6 + m + n.
        int m = data.length, n = data[0].length; // 数据有m * n
        int summaryRow = startRow + 2;

        //写双因素不可重复方差输出表头部分
        grid.setCellValue(startRow, startColumn, "方差分析：无重复双因素分析");
        grid.setCellValue(summaryRow, startColumn, "概要");              //"SUMMARY"
        grid.setCellValue(summaryRow, startColumn + 1, "观测数");        //"Count"
        grid.setCellValue(summaryRow, startColumn + 2, "求和");          //"Sum"
        grid.setCellValue(summaryRow, startColumn + 3, "平均");          //"Average"
        grid.setCellValue(summaryRow, startColumn + 4, "方差");          //"Variance"

        // Labels: row names from the input's first column below its top cell, column names from
        // its top row right of the first cell.
        if (inputRange.hasLabels()) {
            // 指定了标志，在输出区域的最左列
            CellAddress addrTitle = inputRange.getInputRange();
            SheetModel2 tmpGrid = getSheet(context, addrTitle);
            int alphaRef = addrTitle.getTopRow();
            int startColumnRef = addrTitle.getLeftColumn();

            for (int i = 1; i <= m; i++) {
                grid.setCellValue(startRow + i + 2, startColumn, tmpGrid.getCellValue(alphaRef + i, startColumnRef));
            }

            for (int i = 1; i < n; i++) {
                grid.setCellValue(startRow + i + 3 + m, startColumn, tmpGrid.getCellValue(alphaRef, startColumnRef + i));
            }
        }
        else {
            for (int i = 1; i <= m; i++) {
                grid.setCellValue(startRow + i + 2, startColumn, "行 " + i);
            }

            for (int i = 1; i < n; i++) {
                grid.setCellValue(startRow + i + 3 + m, startColumn, "列 " + i);
            }
        }

        //插入A组数据 [行的均值]
        double[] xbarA = new double[m];
        // Row summaries: count from the count slot, sum without blanks, and mean with error code 8
        // for no values or 12 for an infinite sum; xbarA keeps the mean (NaN or infinity in those
        // cases) for the row sum of squares.
        for (int i = 0; i < m; i++) {
            double[] aD = this.data[i];
            int n1 = (int) aD[n - 1];
            double sum = sumValues(aD);
            int row = startRow + 3 + i;
            grid.setCellValue(row, startColumn + 1, new Double(n1));
            grid.setCellValue(row, startColumn + 2, toCellValue(sum));

            Object value;
            if (n1 == 0) {
                xbarA[i] = Double.NaN;
                value = ErrorValue.fromCode(8);
            } else if (Double.isInfinite(sum)) {
                xbarA[i] = Double.POSITIVE_INFINITY;
                value = ErrorValue.fromCode(12);
            } else {
                double a = sum / n1;
                xbarA[i] = a;
                value = toCellValue(a);
            }

            grid.setCellValue(row, startColumn + 3, value);
            grid.setCellValue(row, startColumn + 4, toCellValue(variance(aD)));
        }

        //插入B组数据 [列的均值]
        double[] xbarB = new double[n - 1];
        // Each column is gathered into aB with its count in the last slot, the layout readMatrix
        // produces, so variance can be reused.
        for (int j = 0; j < n - 1; j++) {
            double[] aB = new double[m + 1];
            int n1 = 0;
            double sum = 0;
            for (int i = 0; i < m; i++) {
                double item = this.data[i][j];
                aB[i] = item;
                if (!Double.isNaN(item)) {
                    n1++;
                    sum += item;
                }
            }

            aB[m] = n1;

            int row = startRow + 4 + j + m;
            grid.setCellValue(row, startColumn + 1, new Double(n1));
            grid.setCellValue(row, startColumn + 2, toCellValue(sum));

            Object value;
            if (n1 == 0) {
                xbarB[j] = Double.NaN;
                value = ErrorValue.fromCode(8);
            } else if (Double.isInfinite(sum)) {
                xbarB[j] = Double.POSITIVE_INFINITY;
                value = ErrorValue.fromCode(12);
            } else {
                double a = sum / n1;
                xbarB[j] = a;
                value = toCellValue(a);
            }

            grid.setCellValue(row, startColumn + 3, value);
            grid.setCellValue(row, startColumn + 4, toCellValue(variance(aB)));
        }

        /*********************************输出方差分析表头**********************/
        int startRowT = startRow + 6 + m + n;
        grid.setCellValue(startRowT - 1, startColumn, "方差分析"); //"ANOVA"
        grid.setCellValue(startRowT, startColumn, "差异源");       //"Source of Variation"
        grid.setCellValue(startRowT + 1, startColumn, "行");       //"Rows"
        grid.setCellValue(startRowT + 2, startColumn, "列");       //"Columns"
        grid.setCellValue(startRowT + 3, startColumn, "误差");     //"Error"
        grid.setCellValue(startRowT + 5, startColumn, "总计");     //"Total"

        int column = startColumn + 1;
        grid.setCellValue(startRowT, column, "平方和");            //"SS"
        grid.setCellValue(startRowT, column + 1, "自由度");        //"df"
        grid.setCellValue(startRowT, column + 2, "均方");          //"MS"
        grid.setCellValue(startRowT, column + 3, "统计量");        //"F"
        grid.setCellValue(startRowT, column + 4, "P 值");          //"P-value"
        grid.setCellValue(startRowT, column + 5, "F 分布值");      //"F crit"

/*------------------------------ 输出方差分析表数据 --------------------------------------------------------*/
        double xbarT = grandMean();

        // SS rows = value columns × Σ(row mean - grand mean)², SS columns = m × Σ(column mean -
        // grand mean)², error = total - rows - columns.
        double sumOfSquaresRows    = groupVariation(xbarA, n - 1, xbarT);
        double sumOfSquaresColumns = groupVariation(xbarB, m, xbarT);
        double sumOfSquaresTotal   = totalVariation(xbarT);
        double sumOfSquaresE       = sumOfSquaresTotal - sumOfSquaresRows - sumOfSquaresColumns;
        startRowT++;
        grid.setCellValue(startRowT, column, toCellValue(sumOfSquaresRows)); // 行
        grid.setCellValue(startRowT + 1, column, toCellValue(sumOfSquaresColumns)); // 列
        grid.setCellValue(startRowT + 2, column, toCellValue(sumOfSquaresE)); // 误差
        grid.setCellValue(startRowT + 4, column, toCellValue(sumOfSquaresTotal));

        // n - 2 is the value-column count minus one, since n includes the count slot; e.g. 3 rows
        // × 2 columns give df rows 2, columns 1, error 2, total 5.
        double dfRow = m - 1;
        double dfCol = n - 2;
        double dfE   = dfRow * dfCol;
        column++;
        grid.setCellValue(startRowT, column, new Double(dfRow));
        grid.setCellValue(startRowT + 1, column, new Double(dfCol));
        grid.setCellValue(startRowT + 2, column, new Double(dfE));
        grid.setCellValue(startRowT + 4, column, new Double(dfRow + dfCol + dfE));

        // msE recomputes the error SS rather than reading sumOfSquaresE; the value is the same.
        double msRows = sumOfSquaresRows / dfRow;
        double msColumns = sumOfSquaresColumns / dfCol;
        double msE = (sumOfSquaresTotal - sumOfSquaresRows - sumOfSquaresColumns) / dfE;
        column++;
        grid.setCellValue(startRowT, column, toCellValue(msRows));
        grid.setCellValue(startRowT + 1, column, toCellValue(msColumns));
        grid.setCellValue(startRowT + 2, column, toCellValue(msE));

        // Both F ratios use the error mean square as denominator; P-values and critical values
        // below use (dfRow, dfE) and (dfCol, dfE).
        double fRow     = msRows / msE,
               fColumn  = msColumns / msE;
        column++;
        grid.setCellValue(startRowT, column, toCellValue(fRow));       // Row Statistic
        grid.setCellValue(startRowT + 1, column, toCellValue(fColumn)); // Column Statistic

        column++;
        grid.setCellValue(startRowT, column, toCellValue(calculator.fDist(fRow, dfRow, dfE)));
        grid.setCellValue(startRowT + 1, column, toCellValue(calculator.fDist(fColumn, dfCol, dfE)));

        column++;
        grid.setCellValue(startRowT, column, toCellValue(calculator.fInverse(inputRange.getAlpha(), dfRow, dfE)));
        grid.setCellValue(startRowT + 1, column, toCellValue(calculator.fInverse(inputRange.getAlpha(), dfCol, dfE)));
        /*-------------------------------输出方差分析表数据 end------------------*/

        return 0;
    }

    /*双因素可重复*/
    private int writeTwoWayReplicated(AppContext2 context) {
        // m data rows, kk rows per sample, kk1 samples (validate made m divisible by kk),
        // newColumn value columns. Column names are read from the input's top row, so the first
        // row of the range is taken as headers.
        int m = data.length,
            n = data[0].length;  // 数据有m * n
        double kk = inputRange.getRowsPerSample();    // 每个组的行数
        int kk1 = (int) (m / kk);                    // 因素a的组数
        int newColumn = n - 1; // 列数
        int rowsPerSample = (int) kk;
        CellAddress addrTitle = inputRange.getInputRange();
        SheetModel2 tmpGrid = getSheet(context, addrTitle);
        int titleRow = addrTitle.getTopRow(), titleColumn = addrTitle.getLeftColumn();
        int summaryRow = startRow + 2;

        grid.setCellValue(startRow, startColumn, "方差分析：可重复双因素分析");
        grid.setCellValue(summaryRow, startColumn, "概要"); //"SUMMARY"

        //从原有样本表中取出列名
        for (int i = 1; i < n; i++) {
            grid.setCellValue(summaryRow, startColumn + i, tmpGrid.getCellValue(titleRow, titleColumn + i));
        }
        grid.setCellValue(summaryRow, startColumn + n, "总计");                 //"Total"

        // pos[i][j] receives the sum of column j within sample i and pos[kk1] the column totals
        // over all rows; writeFactorBlocks fills it and must run before the SS terms below.
        double[][] pos = new double[kk1 + 1][newColumn];
        writeFactorBlocks(tmpGrid, titleRow, titleColumn, startRow + 3, startColumn, rowsPerSample, kk1, pos);

        /***************************************方差分析********************************************/
        int newSheet = startRow + width - 7; // 方差分析表的起始行
        // The ANOVA header sits seven rows above the end of the output; below it come Sample,
        // Columns, Interaction, Within, a blank row and Total.
        grid.setCellValue(newSheet - 1, startColumn, "方差分析"); //"ANOVA"
        grid.setCellValue(newSheet, startColumn, "差异源");       //"Source of Variation"
        grid.setCellValue(newSheet + 1, startColumn, "样本");     //"Sample"
        grid.setCellValue(newSheet + 2, startColumn, "列");       //"Columns"
        grid.setCellValue(newSheet + 3, startColumn, "交互");     //"Interaction"
        grid.setCellValue(newSheet + 4, startColumn, "内部");     //"Within"
        grid.setCellValue(newSheet + 6, startColumn, "总计");     //"Total"
        grid.setCellValue(newSheet, startColumn + 1, "平方和");   //"SS"
        grid.setCellValue(newSheet, startColumn + 2, "自由度");   //"df"
        grid.setCellValue(newSheet, startColumn + 3, "均方");     //"MS"
        grid.setCellValue(newSheet, startColumn + 4, "统计量");   //"F"
        grid.setCellValue(newSheet, startColumn + 5, "P 值");     //"P-value"
        grid.setCellValue(newSheet, startColumn + 6, "F 分布值"); //"F crit"

        // 各列总和
        double totalCount = 0;
        // From the column totals: grand total T and the sum of squared column totals.
        double totalSquare = 0;
        for (int i = 0; i < newColumn; i++) {
            double sum = pos[kk1][i];
            totalCount += sum;
            totalSquare += sum * sum;
        }

        // Correction term CT = T² / (samples × columns × rows per sample); column term = Σ column
        // total² / (samples × rows per sample).
        double correctionTerm = totalCount * totalCount / (kk1 * newColumn * rowsPerSample); //CT（校正项)
        double columnTerm = totalSquare / (kk1 * rowsPerSample);

        // Cell term squares each sample-by-column sum and divides by rows per sample; sample term
        // squares each sample total and divides by columns × rows per sample.
        double cellSquares = 0;
        double sampleSquares = 0;
        for (int i = 0; i < kk1; i++) {
            double sampleSum = 0;
            for (int j = 0; j < newColumn; j++) {
                double cellSum = pos[i][j];
                sampleSum += cellSum;
                cellSquares += cellSum * cellSum;
            }
            sampleSquares += sampleSum * sampleSum;
        }

        double cellTerm = cellSquares / rowsPerSample;
        double sampleTerm = sampleSquares / (newColumn * rowsPerSample);

        double totalSquareSS = 0;
        for (int i = m - 1; i >= 0; i--) {
            for (int j = n - 2; j >= 0; j--) {
                double a = data[i][j];
                totalSquareSS += a * a;
            }
        }

        // SS sample = sample term - CT, SS columns = column term - CT, interaction = cell - sample
        // - column + CT, within = Σx² - cell term, and total = Σx² - CT.
        double ssSample = sampleTerm - correctionTerm;
        double ssColumn = columnTerm - correctionTerm;
        double ssInteraction = cellTerm - sampleTerm - columnTerm + correctionTerm;
        double ssError = totalSquareSS - cellTerm;

        int column = startColumn + 1;
        grid.setCellValue(newSheet + 1, column, toCellValue(ssSample)); // 样本
        grid.setCellValue(newSheet + 2, column, toCellValue(ssColumn)); // 列
        grid.setCellValue(newSheet + 3, column, toCellValue(ssInteraction)); // 交互
        grid.setCellValue(newSheet + 4, column, toCellValue(ssError)); // 内部
        grid.setCellValue(newSheet + 6, column, toCellValue(totalSquareSS - correctionTerm)); // 总计

        // E.g. 2 samples of 3 rows and 2 columns: df sample 1, column 1, interaction 1, within 2 ×
        // 2 × 2 = 8, total 11.
        int dfSample = kk1 - 1;
        int dfColumn = newColumn - 1;
        int dfInteraction = dfSample * dfColumn;
        int dfError = kk1 * newColumn * (rowsPerSample - 1);
        column++;
        grid.setCellValue(newSheet + 1, column, toCellValue(dfSample));
        grid.setCellValue(newSheet + 2, column, toCellValue(dfColumn));
        grid.setCellValue(newSheet + 3, column, toCellValue(dfInteraction));
        grid.setCellValue(newSheet + 4, column, toCellValue(dfError));
        grid.setCellValue(newSheet + 6, column, toCellValue(kk1 * newColumn * rowsPerSample - 1)); // 总计

        double msSample = ssSample / dfSample;
        double msColumn = ssColumn / dfColumn;
        double msInteraction = ssInteraction / dfInteraction;
        double msError = ssError / dfError;
        column++;
        grid.setCellValue(newSheet + 1, column, toCellValue(msSample));
        grid.setCellValue(newSheet + 2, column, toCellValue(msColumn));
        grid.setCellValue(newSheet + 3, column, toCellValue(msInteraction));

        // A NaN within mean square (e.g. with one row per sample, within df is 0) is written as
        // the number 65535.0 instead of an error value.
        if (Double.isNaN(msError)) {
            grid.setCellValue(newSheet + 4, column, 65535.0);
        } else {
            grid.setCellValue(newSheet + 4, column, toCellValue(msError));
        }

        column++;
        double fSample = msSample / msError;
        double fColumn = msColumn / msError;
        double fInteraction = msInteraction / msError;

        // F ratios are written only when the within mean square is a real nonzero number;
        // otherwise all three cells get 65535.0.
        if (!Double.isNaN(msError) && msError != 0) {
            grid.setCellValue(newSheet + 1, column, toCellValue(fSample));
            grid.setCellValue(newSheet + 2, column, toCellValue(fColumn));
            grid.setCellValue(newSheet + 3, column, toCellValue(fInteraction));
        } else {
            grid.setCellValue(newSheet + 1, column, 65535.0);
            grid.setCellValue(newSheet + 2, column, 65535.0);
            grid.setCellValue(newSheet + 3, column, 65535.0);
        }

        column++;
        // With true, toCellValueOrError turns both NaN and infinite results into the error value
        // of code 12.
        grid.setCellValue(newSheet + 1, column, toCellValueOrError(calculator.fDist(fSample, dfSample, dfError), true)); // 样本
        grid.setCellValue(newSheet + 2, column, toCellValueOrError(calculator.fDist(fColumn, dfColumn, dfError), true)); // 列
        grid.setCellValue(newSheet + 3, column, toCellValueOrError(calculator.fDist(fInteraction, dfInteraction, dfError), true)); // 交互

        column++;
        double a = inputRange.getAlpha();
        grid.setCellValue(newSheet + 1, column, toCellValueOrError(calculator.fInverse(a, dfSample, dfError), true));
        grid.setCellValue(newSheet + 2, column, toCellValueOrError(calculator.fInverse(a, dfColumn, dfError), true));
        grid.setCellValue(newSheet + 3, column, toCellValueOrError(calculator.fInverse(a, dfInteraction, dfError), true));

        return 0;
    }

    /**
     * 输出每个样本组及总计的概要块，并把各组各列的和存入 pos
     */
    private void writeFactorBlocks(SheetModel2 tmpGrid, int titleRow, int titleColumn,
                                   int startRowT, int column, int kk, int kk1, double[][] pos) {
        // Sample i gets a six-row block from startRowT + 6i: its title (the first-column cell of
        // the sample's first data row), then Count, Sum, Average and Variance with values per
        // column and a group total in the last column; data rows [i·kk, (i+1)·kk) belong to sample
        // i.
        int newColumn = data[0].length - 1;
        // n1 counts every value in one sample, e.g. 3 rows × 2 columns = 6.
        int n1 = kk * newColumn;
        int p0 = 0;
        for (int i = 0; i < kk1; i++) {
            int row = startRowT + 6 * i + 1;
            // 因素A的标题
            grid.setCellValue(row - 1, column, tmpGrid.getCellValue(titleRow + i * kk + 1, titleColumn));

            grid.setCellValue(row, column, "观测数");        //"Count"
            grid.setCellValue(row + 1, column, "求和");      //"Sum"
            grid.setCellValue(row + 2, column, "平均");      //"Average"
            grid.setCellValue(row + 3, column, "方差");      //"Variance"

            for (int j = 1; j <= newColumn; j++) {
                grid.setCellValue(row, column + j, new Double(kk));
            }

            grid.setCellValue(row, column + newColumn + 1, new Double(n1));

            // m1 to p0 is sample i's half-open row range; p0 carries over as the next sample's
            // start.
            int m1 = p0;
            p0 = (i + 1) * kk;
            row++;
            for (int j = 0; j < newColumn; j++) {
                writeColumnSummary(m1, p0, row, column + j + 1, j, kk, pos, i);
            }
            writeGroupTotal(m1, p0, row, column + newColumn + 1, n1);
        }

        // Total block after the last sample: every column's count is m, and writeColumnSummary
        // over all rows stores the column totals in pos[kk1].
        int row = startRowT + 6 * kk1 + 1;
        grid.setCellValue(row - 1, column, "总计");      //"Total"
        grid.setCellValue(row, column, "观测数");        //"Count"
        grid.setCellValue(row + 1, column, "求和");      //"Sum"
        grid.setCellValue(row + 2, column, "平均");      //"Average"
        grid.setCellValue(row + 3, column, "方差");      //"Variance"

        int m = data.length; // 总的数据行数
        for (int j = 1; j <= newColumn; j++) {
            grid.setCellValue(row, column + j, new Double(m));
        }

        for (int j = 0; j < newColumn; j++) {
            writeColumnSummary(0, kk * kk1, row + 1, column + j + 1, j, m, pos, kk1);
        }
    }

    /**
     * 输出某列在 [fromRow, toRow) 行内的和、平均及方差
     */
    private void writeColumnSummary(int fromRow, int toRow, int row, int column, int dataColumn, int count,
                                    double[][] sums, int group) {
        // Sums one data column over rows [fromRow, toRow), stores the sum in
        // sums[group][dataColumn], and writes sum, mean = sum / count and variance (count - 1
        // divisor, NaN for count 1) on three consecutive rows; count is passed in, so this relies
        // on validate having rejected rows with blanks.
        double sum = 0.0;
        for (int i = fromRow; i < toRow; i++) {
            sum += data[i][dataColumn];
        }
        sums[group][dataColumn] = sum;
        grid.setCellValue(row, column, toCellValue(sum));
        double mean = sum / count;
        grid.setCellValue(row + 1, column, toCellValue(mean));
        double squares = 0.0;
        double variance;
        if (count != 1) {
            for (int i = fromRow; i < toRow; i++) {
                double diff = data[i][dataColumn] - mean;
                squares += diff * diff;
            }
            variance = squares / (count - 1);
        } else {
            variance = Double.NaN;
        }
        grid.setCellValue(row + 2, column, toCellValue(variance));
    }

    /**
     * 输出 [fromRow, toRow) 行内所有数据的和、平均及方差
     */
    private void writeGroupTotal(int fromRow, int toRow, int row, int column, int count) {
        // Like writeColumnSummary but over every value column of the rows (starting at length - 2
        // skips the count slot), and nothing is stored in pos.
        double sum = 0.0;
        for (int i = fromRow; i < toRow; i++) {
            for (int j = data[0].length - 2; j >= 0; j--) {
                sum += data[i][j];
            }
        }
        grid.setCellValue(row, column, toCellValue(sum));
        double mean = sum / count;
        grid.setCellValue(row + 1, column, toCellValue(mean));
        double squares = 0.0;
        double variance;
        if (count != 1) {
            for (int i = fromRow; i < toRow; i++) {
                for (int j = data[0].length - 2; j >= 0; j--) {
                    double diff = data[i][j] - mean;
                    squares += diff * diff;
                }
            }
            variance = squares / (count - 1);
        } else {
            variance = Double.NaN;
        }
        grid.setCellValue(row + 2, column, toCellValue(variance));
    }

    /*单因素*/
    private int writeOneWay(AppContext2 context) {
        // Recomputes the group count exactly as validate did, so the labels and summaries match
        // the reserved rows; only the one-way case calls this method, so the type test always
        // passes.
        int n = data.length; // 数据行数

        // 组数按输入区域计算
        if (analysisType == TYPE_ONE_WAY || analysisType == TYPE_CORRELATION || analysisType == TYPE_F_TEST ||
                analysisType == TYPE_REGRESSION) {
            CellAddress addr = inputRange.getInputRange();
            if (inputRange.isGroupedByRows()) {
                n = addr.getEndRow() > addr.getStartRow() ? addr.getEndRow() - addr.getStartRow() + 1 : n;
            } else {
                n = addr.getEndColumn() > addr.getStartColumn() ? addr.getEndColumn() - addr.getStartColumn() + 1 : n;
            }
        }

        // *********************表头部分********************
        int headerRow = startRow + 3;
        grid.setCellValue(startRow, startColumn, "方差分析：单因素方差分析");
        grid.setCellValue(headerRow - 1, startColumn, "概要");       //"SUMMARY"
        grid.setCellValue(headerRow, startColumn, "组");             //"Groups"
        grid.setCellValue(headerRow, startColumn + 1, "观测数");     //"Count"
        grid.setCellValue(headerRow, startColumn + 2, "求和");       //"Sum"
        grid.setCellValue(headerRow, startColumn + 3, "平均");       //"Average"
        grid.setCellValue(headerRow, startColumn + 4, "方差");       //"Variance"
        // 从原有样本表中取出名称 [用户指定了标志位置]
        if (inputRange.hasLabels()) {
            // Group names come from the input's first column when grouped by rows, else from its
            // top row.
            CellAddress addr = inputRange.getInputRange();
            SheetModel2 tmpGrid = getSheet(context, addr);
            int alphaXRef = addr.getTopRow(), alphaYRef = addr.getLeftColumn();
            for (int i = 1; i <= n; i++) {
                grid.setCellValue(startRow + i + 3, startColumn, inputRange.isGroupedByRows()
                        ? tmpGrid.getCellValue(alphaXRef + i - 1, alphaYRef)
                        : tmpGrid.getCellValue(alphaXRef, alphaYRef + i - 1));
            }
        }
        else {
            String header = inputRange.isGroupedByRows() ? "行 " : "列 ";
            for (int i = 1; i <= n; i++) {
                grid.setCellValue(startRow + i + 3, startColumn, header + i);
            }
        }

        // *********************概要部分********************
        int j = 0; // 记录数（组内）
        // Groups beyond data.length (counted from the input range but clamped away by readMatrix)
        // are written with count 0 and a NaN variance; j totals the numeric values of all groups.
        for (int i = 0; i < n; i++) {
            double[] row = null;
            if (i <= this.data.length - 1) {
                row = data[i];
            }
            int sz = row != null ? (int) row[row.length - 1] : 0;

            j += sz;
            double sumHeaderRow = row != null ? sumValues(row) : 0.0;
            grid.setCellValue(startRow + 4 + i, startColumn + 1, new Double(sz));
            grid.setCellValue(startRow + 4 + i, startColumn + 2, toCellValue(sumHeaderRow));
            Object value;

            // Mean gets error code 8 for an empty group and 12 when the sum overflowed to
            // infinity.
            if (sz == 0) {
                value = ErrorValue.fromCode(8);
            } else if (Double.isInfinite(sumHeaderRow)) {
                value = ErrorValue.fromCode(12);
            } else {
                value = toCellValue(sumHeaderRow / sz);
            }

            grid.setCellValue(startRow + 4 + i, startColumn + 3, value);
            grid.setCellValue(startRow + 4 + i, startColumn + 4, toCellValue(variance(row)));
        }

        // [方差分析]
        int m = startRow + 7 + n;
        // The ANOVA block starts at startRow + 6 + n, with a blank row before Total.
        grid.setCellValue(m - 1, startColumn, "方差分析");       //"ANOVA"
        grid.setCellValue(m, startColumn, "差异源");             //"Source of Variation"
        grid.setCellValue(m, startColumn + 1, "平方和");         //"SS"
        grid.setCellValue(m, startColumn + 2, "自由度");         //"df"
        grid.setCellValue(m, startColumn + 3, "均方");           //"MS"
        grid.setCellValue(m, startColumn + 4, "统计量");         //"F"
        grid.setCellValue(m, startColumn + 5, "P 值");           //"P-value"
        grid.setCellValue(m, startColumn + 6, "F 分布值");       //"F crit"

        m++;
        grid.setCellValue(m, startColumn, "组间");               //"Between Groups"
        grid.setCellValue(m + 1, startColumn, "组内");           //"Within Groups"
        grid.setCellValue(m + 3, startColumn, "总计");           //"Total"

        // SS between = Σ(group sum² / count) - T² / N and SS within = Σx² - Σ(group sum² / count);
        // e.g. groups {1,2} and {4,5}: 4.5 + 40.5 = 45, CT = 144 / 4 = 36, Σx² = 46, giving
        // between 9 and within 1.
        double sum = groupSquaresSum(data) - correctionTerm(data); // ssBetween 组间
        double wiSum = sumOfSquares(data) - groupSquaresSum(data); // ssWithin 组内

        grid.setCellValue(m, startColumn + 1, toCellValue(sum));
        grid.setCellValue(m + 1, startColumn + 1, toCellValue(wiSum));
        grid.setCellValue(m + 3, startColumn + 1, toCellValue(sum + wiSum));

        // df between n - 1, within j - n, total j - 1; e.g. 3 groups of 4 values give 2, 9 and 11.
        grid.setCellValue(m, startColumn + 2, new Double(n - 1));
        grid.setCellValue(m + 1, startColumn + 2, new Double(j - n));
        grid.setCellValue(m + 3, startColumn + 2, new Double(j - 1));

        double meanBetween  = sum / (n - 1);          // 均方 组间
        double meanWithin   = wiSum / (j - n);        // 均方 组内
        grid.setCellValue(m, startColumn + 3, toCellValue(meanBetween));
        grid.setCellValue(m + 1, startColumn + 3, toCellValue(meanWithin));

        double statistic  = meanBetween / meanWithin;     // 统计量
        // An infinite F (zero within mean square with a positive between) puts error code 12 in
        // the F, P and critical cells.
        if (Double.isInfinite(statistic)) {
            ErrorValue val = ErrorValue.fromCode(12);
            grid.setCellValue(m, startColumn + 4, val);
            grid.setCellValue(m, startColumn + 5, val);
            grid.setCellValue(m, startColumn + 6, val);
        } else {
            grid.setCellValue(m, startColumn + 4, toCellValue(statistic));
            grid.setCellValue(m, startColumn + 5, toCellValue(calculator.fDist(statistic, n - 1, j - n)));
            grid.setCellValue(m, startColumn + 6, toCellValue(calculator.fInverse(inputRange.getAlpha(), n - 1, j - n)));
        }

        return 0;
    }

    /**
     * 相关性分析
     */
    private int writeCorrelation(AppContext2 context) {
        // Writes the lower triangle of the correlation matrix: labels down the first column and
        // across the first row, correlation(group j, group i) below the diagonal and 1 on it, with
        // the upper triangle left empty.
        int n = data.length; // 数据行数

        if (inputRange.hasLabels()) {
            CellAddress address = inputRange.getInputRange();
            SheetModel2 tmpGrid = getSheet(context, address);
            int alphaXRef = address.getTopRow(),
                    alphaYRef = address.getLeftColumn();
            for (int i = 1; i <= n; i++) {
                Object value = inputRange.isGroupedByRows() ? tmpGrid.getCellValue(alphaXRef + i - 1, alphaYRef)
                                                            : tmpGrid.getCellValue(alphaXRef, alphaYRef + i - 1);
                grid.setCellValue(i + startRow, startColumn, value);
                grid.setCellValue(startRow, i + startColumn, value);
            }
        }
        else {
            String s = inputRange.isGroupedByRows() ? "行 " : "列 ";
            for (int i = 1; i <= n; i++) {
                String label = s + i;
                grid.setCellValue(startRow + i, startColumn, label);
                grid.setCellValue(startRow, startColumn + i, label);
            }
        }

        // 开始计算相关系数，并输出结果
        Double value = new Double(1.0);
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j < i; j++) {
                grid.setCellValue(startRow + i, startColumn + j, toCellValue(correlation(data[j - 1], data[i - 1])));
            }
            grid.setCellValue(startRow + i, startColumn + i, value);
        }

        return 0;
    }

    // 检查输出位置是否合适
    private int checkOutputArea(AppContext2 context) {
        //判断输出区域是否超出范围
        if (startRow + width - 1 > 1048575 || startColumn + height - 1 > 16383) {
            // Code 9 when the output would end past row index 1048575 or column index 16383.
            return 9;
        }

        if (analysisType == TYPE_REGRESSION) {
            // For regression charts the extra reach is secondData.length per residual or line-fit
            // option plus one for the probability chart; code 21 when that passes the same bounds.
            int observations = secondData.length;
            int extra = 0;

            // 图表等额外输出所需的区域
            if (inputRange.isResidualPlots()) {
                extra += observations;
            }

            if (inputRange.isLineFitPlots()) {
                extra += observations;
            }

            if (inputRange.isNormalProbabilityPlots()) {
                extra++;
            }

            // 这些额外的区域是不是在指定的范围以内
            if (extra > 0 && (startRow + 8 + extra > 1048575 ||
                    startColumn + height + 3 + extra > 16383)) {
                return 21;
            }
        }

        // Output to a new sheet or workbook skips the remaining checks.
        if (inputRange.getOutputOption() != 1) // 只有输出到指定区域时才需要以下检查
        {
            return 0;
        }

        // Code 23 when the output rectangle overlaps the input range, or for F-test and regression
        // the second range.
        if (overlapsInputs(context, new CellAddress(grid.getIndex(), grid.getIndex(), startRow,
                startRow + width - 1, startColumn, startColumn + height - 1,
                inputRange.getOutputRange().getFileName(), inputRange.getOutputRange().getFilePath()))) {
            return 23;
        }

        // 检查保护
        ProtectionHandler ph = (ProtectionHandler) grid.getOperations(0);
        // Then protection (10), DoorStateCache.isBlocked (11) and viewHitTest (12), each over the
        // whole output rectangle.
        if (ph != null && ph.checkArea(startRow, startColumn, startRow + width - 1,
                startColumn + height - 1)) {
            return 10;
        }

        if (DoorStateCache.isBlocked(grid, startRow, startColumn,
                startRow + width - 1, startColumn + height - 1)) {
            return 11;
        }

        if (SheetInteractions.viewHitTest(grid, startRow, startColumn,
                startRow + width - 1, startColumn + height - 1)) {
            return 12;
        }

        // A cell object outside the listed types returns 8 at once; otherwise the result is 7 when
        // any cell is non-null and 0 for an empty area.
        boolean hasData = false;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                Object value = grid.getCellObject(startRow + i, startColumn + j);

                if (value != null) {
                    if (!(value instanceof Number || value instanceof String
                            || value instanceof SheetStorage || value instanceof Boolean
                            || value instanceof ErrorValue || value instanceof RowSpanElement)) {
                        return 8;
                    }
                    else if (!hasData) {
                        hasData = true;
                    }
                }
            }
        }

        int r_ = hasData ? 7 : 0;

        return r_;
    }

    //检查两个地址是否在同一表， 坐标范围有没有重叠
    private boolean overlaps(AppContext2 context, CellAddress addr1, CellAddress addr2) {
        // 检查同一工作薄一个表
        if (findTable(context, addr1) == findTable(context, addr2)
                && addr1.resolveStartIndex(context) == addr2.resolveStartIndex(context)) {
            // 检查位置
            if (addr1.getStartRow() <= addr2.getEndRow() && addr1.getStartColumn() <= addr2.getEndColumn() &&
                    addr1.getEndRow() >= addr2.getStartRow() && addr1.getEndColumn() >= addr2.getStartColumn()) {
                // True for the same document view and resolved sheet when the inclusive row and
                // column spans both intersect; e.g. rows 1-5 and 5-9 overlap, 1-5 and 6-9 do not.
                return true;
            }
        }

        return false;
    }

    //判断输出区域是否和输入区域重叠
    private boolean overlapsInputs(AppContext2 context, CellAddress addr) {
        // The second range is checked only for the two types that read one.
        if (overlaps(context, addr, inputRange.getInputRange())
                || ((analysisType == TYPE_F_TEST || analysisType == TYPE_REGRESSION)
                && (overlaps(context, addr, inputRange.getSecondRange())))) {
            return true;
        }

        return false;
    }

    /**
     * Pearson correlation over the positions where both arrays hold numbers: r = (nΣxy - ΣxΣy) /
     * √((nΣx² - (Σx)²)(nΣy² - (Σy)²)). NaN when either count slot is below 2, fewer than two pairs
     * remain or either side is constant; both arrays come from one readMatrix call, so they share
     * a length.
     */
    private double correlation(double[] e, double[] f) {
        if (e[e.length - 1] < 2 || f[f.length - 1] < 2) {
            return Double.NaN;
        }

        double xSum = 0, ySum = 0, xyMulti = 0, xSqure = 0, ySqure = 0;
        int count = 0;
        for (int i = e.length - 2; i >= 0; i--) {
            double a = e[i], b = f[i];
            if (Double.isNaN(a) || Double.isNaN(b)) {
                continue;
            }

            count++;
            xSum += a;
            ySum += b;
            xyMulti += a * b;
            xSqure += a * a;
            ySqure += b * b;
        }

        if (count < 2) {
            return Double.NaN;
        }

        double denominator = Math.sqrt(count * xSqure - xSum * xSum) *
                Math.sqrt(count * ySqure - ySum * ySum);
        if (denominator == 0) {
            return Double.NaN;
        }

        double result = (count * xyMulti - xSum * ySum) / denominator;
        // Negative infinity is also mapped to positive infinity; toCellValue turns it into error
        // code 12.
        if (Double.isInfinite(result)) {
            result = Double.POSITIVE_INFINITY;
        }

        return result;
    }

    /**
     * 如果输入的单元格包含文本，是否能转成数值
     */
    public int checkNumericText(AppContext2 context, String text) {
        // Returns 13 when the text does not evaluate to a number in the workbook, else 0.
        double result = FormulaUtil.evaluateNumberInBook(context, text);

        if (Double.isNaN(result)) {
            return 13;
        }

        return 0;
    }

    private boolean isAlphaInvalid() {
        double value = inputRange.getAlpha();
        return value > 1 || value < 0;
    }

    /**
     * True when the address's start and end index differ, whatever its rows and columns.
     */
    public boolean isMergedRange(CellAddress addr) {
        if (addr.getStartIndex() != addr.getEndIndex()) {
            return true;
        }
        return false;
    }

    /**
     * Reads a rectangle as groups, one array per row when grouped by rows, else per column; each
     * holds its values in order (NaN for empty cells) and ends with the count of numeric cells,
     * and any other non-null value makes the result null. rows and columns are the end row and end
     * column, not counts.
     */
    private double[][] readMatrix(SheetModel2 grid, int startRow, int startColumn, int rows, int columns) {
        double[][] result;
        int maxRow = grid.getLastRow();
        int maxCol = grid.getLastColumn();

        // A range spanning several rows or columns is clamped to the sheet's last used row or
        // column, so a whole-column reference reads only down to the data; e.g. column A with
        // values down to row index 19 reads 20 cells.
        if (maxRow != -1 && startRow != rows && startRow <= maxRow) {
            rows = Math.min(rows, maxRow);
        }

        if (maxCol != -1 && startColumn != columns && startColumn <= maxCol) {
            columns = Math.min(columns, maxCol);
        }

        // A range starting beyond the used area yields one group [NaN, 0], which readData rejects
        // with code 3.
        if (startRow > maxRow || startColumn > maxCol) {
            result = new double[1][2];
            result[0][0] = Double.NaN;
            result[0][1] = 0;
            return result;
        }

        int yy, xx, kk, kk1;
        if (inputRange.isGroupedByRows()) // 按行
        {
            // yy groups (rows), each kk = column count + 1 long; xx is reused as the column
            // offset.
            yy   = rows - startRow + 1;
            xx   = columns - startColumn + 1;
            kk   = xx + 1;                     // 数组列数加 1 列
            xx   = startColumn;

            result = new double[yy][kk];
            for (int i = startRow; i <= rows; i++) {
                kk1 = 0;
                for (int j = xx; j <= columns; j++) {
                    Object value = grid.getCellValue(i, j);
                    if (value == null) {
                        result[i - startRow][j - xx] = Double.NaN;
                    }
                    else if (value instanceof Number) {
                        result[i - startRow][j - xx] = ((Number)value).doubleValue();
                        kk1++;
                    } else {
                        return null;
                    }
                }

                // 最后一列记录该行的数值个数
                result[i - startRow][kk - 1] = kk1;
            }
        }
        else {
            // Column-wise: yy groups (columns), each row count + 1 long; e.g. rows 1 to 3 of
            // columns 0 to 1 give a 2 × 4 array with the count at index 3.
            yy = columns - startColumn + 1;
            xx = rows - startRow + 1;

            result = new double[yy][xx + 1];

            for (int j = startColumn; j <= columns; j++) {
                kk1 = 0;
                for (int i = startRow; i <= rows; i++) {
                    Object value = grid.getCellValue(i, j);
                    if (value == null) {
                        result[j - startColumn][i - startRow] = Double.NaN;
                    }
                    else if (value instanceof Number) {
                        result[j - startColumn][i - startRow] = ((Number)value).doubleValue();
                        kk1++;
                    }
                    else {
                        return null;
                    }
                }

                result[j - startColumn][xx] = kk1;
            }
        }

        return result;
    }

    /**
     * 计算所有数据和的平方除以数据总数（校正项）
     *
     * @return double 计算完毕的数据
     */
    private double correctionTerm(double[][] tag) {
        // (Σ values)² / Σ counts over all groups, skipping null groups and blanks; e.g. groups
        // {1,2} and {3} give 36 / 3 = 12. Returns positive infinity once the running total or its
        // square overflows.
        double total = 0, mulSum = 0;
        for (int i = tag.length - 1; i >= 0; i--) {
            double[] temp = tag[i];
            if (temp == null) {
                continue;
            }

            total += sumValues(temp);

            if (Double.isInfinite(total)) {
                return Double.POSITIVE_INFINITY;
            }

            mulSum += temp[temp.length - 1];
        }


        total *= total;
        if (Double.isInfinite(total)) {
            total = Double.POSITIVE_INFINITY;
        } else {
            total /= mulSum;
        }

        return total;
    }

    /**
     * Σ over groups of (group sum)² / count; groups with count 0 add 0 through groupSquareTerm.
     */
    private double groupSquaresSum(double[][] tag) {
        double result = 0;
        for (int i = tag.length - 1; i >= 0; i--) {
            double[] temp = tag[i];
            if (temp == null) {
                continue;
            }

            result += groupSquareTerm(temp);

            if (Double.isInfinite(result)) {
                return Double.POSITIVE_INFINITY;
            }
        }

        return result;
    }

    /**
     * Σx² over every numeric value of all groups, stopping at infinity.
     */
    private double sumOfSquares(double[][] tag) {
        double sum = 0;
        for (int i = tag.length - 1; i >= 0; i--) {
            double[] temp = tag[i];
            if (temp == null) {
                continue;
            }

            sum += sumSquaresOfValues(temp);

            if (Double.isInfinite(sum)) {
                return Double.POSITIVE_INFINITY;
            }
        }

        return sum;
    }

    /**
     * counts × Σ(value - xbarT)², where values are group means and counts the number of values
     * behind each mean.
     */
    private double groupVariation(double[] values, int counts, double xbarT) {
        double sum = 0;
        for (int i = values.length - 1; i >= 0; i--) {
            double temp = values[i] - xbarT;
            sum += temp * temp;
        }

        return counts * sum;
    }

    /**
     * Σ(x - xbarT)² over every value column of every row; unlike grandMean it does not skip NaN.
     */
    private double totalVariation(double xbarT) {
        double sum = 0;
        for (int i = data.length - 1, j = data[0].length - 2; i >= 0; i--) {
            for (int k = j; k >= 0; k--) {
                double t = data[i][k] - xbarT;
                sum += t * t;
            }
        }

        return sum;
    }

    /**
     * Mean of all non-blank values, NaN (0 / 0) when there are none.
     */
    private double grandMean() {
        double total = 0; // 总和
        int size = 0;

        for (int i = data.length - 1, j = data[0].length - 2; i >= 0; i--) {
            for (int k = j; k >= 0; k--) {
                double item = data[i][k];
                if (!Double.isNaN(item)) {
                    total += item;
                    size++;
                }
            }
        }

        return total / size;
    }


    /**
     * Sums indices 0 to length - 2, skipping the count slot at the end and NaN blanks.
     */
    private double sumValues(double[] values) {
        final int length = values.length - 1;
        double value, result = 0;

        for (int i = length - 1; i >= 0; i--) {
            if (!Double.isNaN(value = values[i])) {
                result += value;
            }
        }

        return result;
    }

    /**
     * 所有数据的平方和
     *
     * @param values 数据数组，最后一个元素是数值个数
     * @return sum 平方和
     */
    private double sumSquaresOfValues(double[] values) {
        final int length = values.length - 1;
        double sum = 0, value;

        for (int i = length - 1; i >= 0; i--) {
            if (!Double.isNaN(value = values[i])) {
                sum += value * value;
            }
        }

        return sum;
    }

    /**
     * 组内数据和的平方除以组内数量
     *
     * @param values 传入一个一维数组
     * @return 返回计算后的结果
     */
    private double groupSquareTerm(double[] values) {
        double sum = sumValues(values);
        double itemNum;

        if ((itemNum = values[values.length - 1]) == 0) {
            return 0;
        }

        sum *= sum;

        return sum / itemNum;
    }

    /**
     * Returns 0, not NaN, for a group with no numbers.
     */
    private double mean(double[] values) {
        double num = values[values.length - 1];
        return num == 0 ? 0 : sumValues(values) / num;
    }

    /**
     * Sample variance (divisor count - 1) over the non-blank values; NaN for null or fewer than
     * two values. E.g. {2, 4, 6}: mean 4, squares 8, variance 4.
     */
    private double variance(double[] values) {
        if (values == null) {
            return Double.NaN;
        }

        double num = values[values.length - 1];
        if (num < 2) {
            return Double.NaN;
        }

        double m = mean(values);
        double sum = 0;

        for (int i = values.length - 2; i >= 0; i--) {
            double a = values[i];
            if (Double.isNaN(a)) {
                continue;
            }

            a -= m;
            sum += a * a;
        }

        if (Double.isInfinite(sum)) {
            return Double.POSITIVE_INFINITY;
        } else {
            return sum / (num - 1);
        }
    }

    //-----------------以下为画框线相关------------*/

    private CellStyle2 createGridStyle() {
        // Thick 1.5 top and thin 0.25 bottom border with alignment 6; writeRegression uses it
        // under its regression statistics heading.
        CellStyle2 style = new CellStyle2(context);
        style.hasTopBorder = true; //Top Side
        style.topBorderStyle = 0;
        style.topBorderWidth = 1.5f;
        style.topBorderColor = null;

        style.hasBottomBorder = true; //Bottom Side
        style.bottomBorderStyle = 0;
        style.bottomBorderWidth = 0.25f;
        style.bottomBorderColor = null;

        style.alignmentSet = true;
        style.alignment = 6;

        return style;
    }

    /**
     * 表头样式
     */
    private CellStyle2 createHeaderStyle() {
        // Same borders as createGridStyle with alignment 2; marks table header rows.
        CellStyle2 style = new CellStyle2(context);
        style.hasTopBorder = true; //Top Side
        style.topBorderStyle = 0;
        style.topBorderWidth = 1.5f;
        style.topBorderColor = null;

        style.hasBottomBorder = true; //Bottom Side
        style.bottomBorderStyle = 0;
        style.bottomBorderWidth = 0.25f;
        style.bottomBorderColor = null;

        style.alignmentSet = true;
        style.alignment = 2;

        return style;
    }

    /**
     * 画线样式
     */
    private CellStyle2 createPlainStyle() {
        // Only a thick bottom border; closes a table at its last row.
        CellStyle2 style = new CellStyle2(context);

        style.hasBottomBorder = true;
        style.bottomBorderStyle = 0;
        style.bottomBorderWidth = 1.5f;
        style.bottomBorderColor = null;

        return style;
    }

    /**
     * 标题分类样式
     */
    private CellStyle2 createColoredStyle() {
        // Thick dark-blue bottom border with alignment 3; underlines the sample titles of the
        // replicated two-way output.
        CellStyle2 style = new CellStyle2(context);
        style.hasBottomBorder = true;
        style.bottomBorderStyle = 0;
        style.bottomBorderWidth = 1.5f;
        style.bottomBorderColor = (Color.BLUE).darker().darker();

        style.alignmentSet = true;
        style.alignment = 3;

        return style;
    }

    // 通过验证后准备输出位置
    private int prepareOutputTarget(AppContext2 context) {
        // Sets table, grid, startRow and startColumn for the output option: 1 an existing range
        // (27 if its document is missing, 28 for a read-only sheet), 2 a new sheet appended at the
        // end (29 for a protected workbook, 5 for an invalid name, 6 if renaming fails), anything
        // else a new workbook whose first sheet is used; new sheets and workbooks start at cell
        // 0,0.
        CellAddress addrOutput;

        switch (inputRange.getOutputOption()) {
            case 1: // 指定的输出区域
                addrOutput = inputRange.getOutputRange();
                table = findTable(context, addrOutput);
                if (table == null) {
                    return 27;
                }

                grid = table.getSheetById(addrOutput.resolveStartIndex(context));
                if (grid.isReadOnly()) {
                    return 28;
                }

                startRow = addrOutput.getTopRow();
                startColumn = addrOutput.getLeftColumn();
                return 0;
            case 2: {// 新工作表
                table = this.inputRange.getWorkbook();
                int result;
                if (table.isProtected()) {
                    return 29;
                }

                String newName = inputRange.getNewSheetName();
                // An absent or empty name keeps the inserted sheet's default name.
                if (newName == null || newName.equals("")) {
                    grid = table.insertSheets(table.getSheets().size(), 1)[0];
                    result = 0;
                    startColumn = 0;
                    startRow = 0;
                } else if (SheetUtils.isValidName(newName)) {
                    grid = table.insertSheets(table.getSheets().size(), 1)[0];
                    startColumn = 0;
                    startRow = 0;

                    // The sheet is inserted before the rename, so a failed rename returns 6 with
                    // the sheet already added.
                    result = table.renameSheet(grid, newName) ? 0 : 6;
                } else {
                    return 5;
                }

                return result;
            }
            default: // 新工作簿
                table = context.getDocumentManager().create(AppState.getNewBookName(context),
                        context.getOptions().getNewBookTemplate()).getSpreadsheet();
                // The new workbook's window is activated and added to the desktop before its first
                // sheet is taken.
                table.getWindow().activate();
                table.getDesktop().addWindow(table.getWindow());

                grid = table.getSheetByIndex(0);
                startColumn = 0;
                startRow = 0;

                return 0;
        }
    }

    /**
     * Copies the top-left cell of address into row, col of the output; the local grid is the
     * source sheet and this.grid the target.
     */
    private void writeCellValue(AppContext2 context, CellAddress address, int row, int col) {
        SheetModel2 grid = getSheet(context, address);
        this.grid.setCellValue(row, col, grid.getCellValue(address.getTopRow(), address.getLeftColumn()));
    }

    /**
     * Resolves the address's document through findTable and takes the sheet whose id the address
     * resolves to.
     */
    SheetModel2 getSheet(AppContext2 context, CellAddress address) {
        return findTable(context, address).getSheetById(address.resolveStartIndex(context));
    }

    /**
     * Looks the document up by file path followed directly by file name, adding no separator; null
     * when no open document matches.
     */
    SpreadsheetView findTable(AppContext2 context, CellAddress addr) {
        Document2 document = context.getDocumentManager().findByPath(
                new StringBuilder().append(addr.getFilePath()).append(addr.getFileName()).toString());
        return (document == null) ? null : document.getActiveSheet();
    }

    /**
     * Applies style to the whole rectangle, so a one-row rectangle draws a border across those
     * columns.
     */
    private void drawLine(int startRow, int startColumn, int endRow, int endColumn, CellStyle2 style) {
        RangeStyler.applyStyle(table, grid, startRow, startColumn, endRow, endColumn, style, null);
    }

    /**
     * Turns alpha into a confidence percentage rounded to two decimals; e.g. 0.05 gives 95.0.
     */
    private double confidencePercent(double value) {
        value = (1 - value) * 100;
        return Binder.round(value, 2);
    }

    /**
     * The double prints with its decimal, so 95.0 gives "下限 95.0%" and "上限 95.0%".
     */
    private void writeConfidenceInterval(double value, int row, int column) {
        String unit = value + "%";
        grid.setCellValue(row, column, "下限 " + unit);
        grid.setCellValue(row, column + 1, "上限 " + unit);
    }

    private Object toCellValue(double value) {
        return toCellValueOrError(value, false);
    }

    /**
     * Infinity gives error code 12; NaN gives code 8, or code 12 when nanRetursnError is true;
     * other values are boxed as Double.
     */
    private Object toCellValueOrError(double value, boolean nanRetursnError) {
        Object ret;
        if (Double.isInfinite(value)) {
            ret = ErrorValue.fromCode(12);
        } else if (Double.isNaN(value)) {
            ret = nanRetursnError ? ErrorValue.fromCode(12) : ErrorValue.fromCode(8);
        } else {
            ret = new Double(value);
        }

        return ret;
    }

    /**
     * 插入残差图，每个自变量一张
     */
    private void writeResidualCharts(AppContext2 context, CellAddress addrX, CellAddress addrResidual,
                                     String[] headers, int column, int row) {

        // One chart per header, i.e. per X variable: column col + kk of addrX over its rows
        // against the shared residual range, each next chart one column right and two rows down.
        int sheet = getSheet(context, addrX).getIndex();

        int startRowX = addrX.getStartRow(),
                col = addrX.getStartColumn(),
                mm = addrX.getEndRow();
        String fileName = addrX.getFileName(),
                filePath = addrX.getFilePath();

        for (int kk = 0, j = headers.length; kk < j; kk++) {
            int columnX = col + kk;
            CellAddress addrValue = new CellAddress(sheet, sheet, startRowX, mm, columnX, columnX,
                    true, true, true, true, fileName, filePath);
            writeResidualChart(addrValue, addrResidual, headers[kk], column, row);

            // 下一张图的位置
            column++;
            row += 2;
        }
    }

    /**
     * 插入线性拟合图，每个自变量一张
     */
    private void writeFittedCharts(AppContext2 context, CellAddress addrX, CellAddress addrY,
                                   CellAddress addrPredicted, String[] headers,
                                   int column, int row) {
        // Same walk as writeResidualCharts, but each chart also gets the observed Y range and the
        // predicted range.
        int sheet = getSheet(context, addrX).getIndex();
        int startRowX = addrX.getStartRow(), col = addrX.getStartColumn(),
                mm = addrX.getEndRow();
        String fileName = addrX.getFileName(), filePath = addrX.getFilePath();

        for (int kk = 0, j = headers.length; kk < j; kk++) {
            int columnX = col + kk;
            CellAddress addrValue = new CellAddress(sheet, sheet, startRowX, mm, columnX, columnX,
                    true, true, true, true, fileName, filePath);
            writeRegressionChart(context, addrValue, addrY, addrPredicted, headers[kk], column, row);
            column++;    // 下一张图的位置
            row += 2;
        }
    }

    /**
     * 线性拟合图
     * addrX 自变量数据区域
     * addrY 观测值数据区域
     * addrPredicted 预测值数据区域
     */
    private void writeRegressionChart(AppContext2 context, CellAddress addrX, CellAddress addrY,
                                      CellAddress addrPredicted, String headName, int column, int row) {
        // Two series of four slots each (null, x range, y range, null): observed Y against X, then
        // predicted Y against X, with the legend named after the Y label.
        ArrayList v = new ArrayList(8);
        v.add(null);
        v.add(addrX);
        v.add(addrY);
        v.add(null);

        v.add(null);
        v.add(addrX);
        v.add(addrPredicted);
        v.add(null);

        String str = inputRange.hasLabels() ? getCellText(context, inputRange.getInputRange()) : "Y";  //取Y序列的名称
        String[] strBuffer  = {str, "预测 " + str};  //图例

        insertChart(ChartHelper.createChart(grid.getDoorData(), 4, 0, false, v, strBuffer,
                headName + "线性拟合图", headName, str, false, true), column, row);
    }

    /**
     * 画残差图
     */
    private void writeResidualChart(CellAddress addrX, CellAddress addrResidual, String headName, int column, int row) {
        // One series of residuals against X; the legend array keeps a single null entry.
        ArrayList v = new ArrayList(4);
        v.add(null);
        v.add(addrX);
        v.add(addrResidual);
        v.add(null);

        String[] strBuffer  = new String[1];  //图例

        insertChart(ChartHelper.createChart(grid.getDoorData(), 4, 0, false, v, strBuffer,
                headName + "残差图", headName, "残差", false, false), column, row);
    }

    /**
     * 在指定的位置插入chart，用于插入统计函数分析画出的图
     */
    private void insertChart(ChartObject oCO, int column, int row) {
        // Anchors the chart from the top-left of (row, column) to the cell 9 rows down and 5
        // columns right, a 10 × 6 cell block; the end scales are that cell's width and height so
        // the shape reaches its far edges.
        IShapeMediator oMediator = grid.getBinder().getDrawingSupport().getShapeMediator();
        //产生新的ShapeObject用于放置图表
        ISolidObject oShape = new ShapeObject(grid.getDoorData(), oCO, 1, null, oMediator);
        int iEndRow = row + 9;
        int iEndCol = column + 5;
        float fEndHor = grid.getColumnWidthAt(iEndCol);
        float fEndVer = grid.getRowHeight(iEndRow);

        //以下设置选定区域
        oShape.setStartRow(row);
        oShape.setStartColumn(column);
        oShape.setStartCellHorScale(0.0F);
        oShape.setStartCellVerScale(0.0F);
        oShape.setEndRow(iEndRow);
        oShape.setEndColumn(iEndCol);
        oShape.setEndCellHorScale(fEndHor);
        oShape.setEndCellVerScale(fEndVer);

        // Both corner positions come from the same cells and are passed to setStartEnd between the
        // two setSSRC calls.
        Point2D.Float pt2DTl = (Point2D.Float) CellGeometry.getCellPosition(grid, row, column, 0.0F, 0.0F);
        Point2D.Float pt2DBr = (Point2D.Float) CellGeometry.getCellPosition(grid, iEndRow, iEndCol, fEndHor, fEndVer);

        oShape.setSSRC(false);
        oShape.setStartEnd(pt2DTl.x, pt2DTl.y, pt2DBr.x, pt2DBr.y, true);
        oShape.setSSRC(true);

        //最后将该图表加入活动表
        grid.getShapeModel().addObject(oShape);
        //通知视图选中新插入的图表
        SheetView sheetView = (SheetView) context.getActiveView();
        // Selects the new chart in the active sheet view when there is one.
        if (sheetView != null) {
            sheetView.getSelectionMediator().getModel().fireStateChangeEvent(SelectionEvent.obtainSingleAtLevel(
                    sheetView.getTextEditor(), oShape, 100));
        }
    }

    /**
     * Text of the address's first cell, or a single space when it is empty.
     */
    private String getCellText(AppContext2 appContext, CellAddress addr) {
        SheetModel2 tmpGrid = getSheet(appContext, addr);
        Object tmpT = tmpGrid.getCellValue(addr.getStartRow(), addr.getStartColumn());
        return tmpT == null ? " " : tmpT.toString();
    }

    /**
     * With labels, returns a clone whose start row is one lower, skipping the label row for chart
     * data and leaving the original untouched; without labels, returns the same object.
     */
    private CellAddress copyShiftedRight(CellAddress addr) {
        if (inputRange.hasLabels()) {
            CellAddress newAddr = (CellAddress) addr.clone();
            newAddr.setStartRow(newAddr.getStartRow() + 1);
            return newAddr;
        }

        return addr;
    }
}
