/*
 * Gathers the workbook dialog text in one interface: sheet rename, hide, delete and insert
 * choices, random and series fill, link editing and status, row insertion, and merging,
 * reorganizing and splitting workbooks. Most entries are single labels, but some are fragments
 * that read as a sentence only once numbers are joined between them. Three are arrays whose order
 * matters: mergeOptions, splitOptionNames with its parallel splitOptionCodes, and resultMessages.
 * Every field is implicitly public static final, so String and char values are inlined into the
 * classes that use them.
 */
package app.find.labels;

/**
 * Workbook 相关字符串常量。
 * 涉及工作表操作、合并/拆分、链接管理、单元格行列操作、填充等字符串。
 */
public interface WorkbookStrings {
    // ── 工作表操作 ──
    public static final String rename = "重命名";
    public static final String renameWithShortcut = "重命名(R):";
    public static final String unhide = "取消隐藏";
    public static final String showHiddenSheets = "显示已隐藏工作表(U):";
    public static final String delete = "删除";
    /**
     * Several option labels begin with a space that is part of the value, so equality checks and
     * concatenation include that space.
     */
    public static final String shiftCellsLeft = " 右侧单元格左移(L)";
    /**
     * shiftCellsLeft and shiftCellsRight share the suffix (L), and all three activeCellShift
     * labels share (I).
     */
    public static final String shiftCellsRight = " 左侧单元格右移(L)";
    public static final String shiftCellsUp = " 下方单元格上移(U)";
    public static final String wholeRow = " 整行(R)";
    public static final String wholeColumn = " 整列(C)";
    public static final String insert = "插入";
    public static final String activeCellShiftRight = " 活动单元格右移(I)";
    public static final String activeCellShiftLeft = " 活动单元格左移(I)";
    public static final String activeCellShiftDown = " 活动单元格下移(D)";
    public static final String moveOrCopySheet = "移动或复制工作表";
    public static final String moveSheetTo = "将选定工作表移至";
    public static final String documentTo = "电子表格文档(T):";
    public static final String beforeSheet = "下列选定工作表之前(B):";
    public static final String createCopy = " 创建副本(C)";
    public static final String newIntegratedFile = "（新集成文件）";
    public static final String moveToEnd = "（移到最后）";

    // ── 填充 ──
    public static final String fillRandom = "填充随机数";
    public static final String from = "从(F):";
    public static final String to = "至(T):";
    public static final String decimalPlaces = "小数位(D):";
    public static final String fillAcrossSheetsOption = "跨工作表填充";
    public static final String fill = "填充";
    public static final String all = " 全部(A)";
    public static final String contents = " 内容(C)";
    public static final String formats = " 格式(T)";

    // ── 数据序列 ──
    public static final String dataSeries = "数据序列";
    public static final String stepValue = "步长值(S):";
    public static final String stopValue = "终止值(O):";
    public static final String seriesLocation = "序列产生在";
    public static final String rows = " 行(R)";
    public static final String columns = " 列(C)";

    // ── 类型 ──
    public static final String type = "类型";
    public static final String arithmeticSeries = "等差序列(L)";
    public static final String geometricSeries = "等比序列(G)";
    public static final String dateUnit = "日期(D)";
    public static final String autoFill = "自动填充(F)";

    // ── 日期单位 ──
    public static final String dateUnitLabel = "日期单位";
    public static final String day = " 日(A)";
    public static final String workday = " 工作日(W)";
    /**
     * Unlike its neighbours, month carries a trailing space as well as the leading one, so it
     * differs from the same text written without that space.
     */
    public static final String month = " 月(M) ";
    public static final String year = " 年(Y)";
    public static final String forecastTrend = "预测趋势(T)";

    // ── 菜单项 ──
    public static final String reorderContent = "内容重排";
    public static final String randomFill = "随机数填充";
    public static final String seriesFill = "序列填充";
    public static final String crossSheetFill = "跨工作表填充";

    // ── 链接/表格 ──
    public static final String selectedSheets = "选定工作表";
    /**
     * sheetNotFoundMsg and selectSourceSheetMsg end with a colon and a space, so a sheet name
     * appended directly reads, for example, "未找到工作表: Sheet2".
     */
    public static final String sheetNotFoundMsg = "未找到工作表: ";
    public static final String selectSourceSheetMsg = "选择要从其更新值的工作表: ";
    public static final String selectedTable = "选定表格";
    public static final String activeSheet = "活动工作表";

    // ── 工作表移动/复制 ──
    public static final String sheetList = "工作表列表(A):";
    public static final String moveUp = "上移(U)";
    public static final String moveDown = "下移(D)";
    public static final String otherSheets = "其他工作表(O)...";

    // ── 链接管理 ──
    public static final String editLinks = "编辑链接";
    public static final String source = "源";
    public static final String editLinksMenu = "编辑链接(L)...";
    public static final String breakLinkMenu = "断开链接(B)";
    /**
     * The whole confirmation is one string with no line breaks, so any wrapping depends on the
     * component that displays it.
     */
    public static final String breakLinkWarning = "断开链接会将公式和外部引用永久性地转换到其现有值。因为此操作不能撤销，您可能需要用新名称保存此文件的一个版本。确实希望断开链接吗？";
    public static final String changeSourceLabel = "更改源";
    public static final String updateValueLabel = "更新值";

    // ── 选择单元格 ──
    public static final String selectAll = "选择所有 ";
    public static final String blankCells = " 空白单元格(B)";
    public static final String changedCells = " 已更改的单元格(C)";

    // ── 均匀间隔插入行 ──
    public static final String equalSpacingInsertRows = "等距插入行";
    public static final String categoryInsertRows = "分类插入行";
    public static final String startRow = "起始行(B):";
    public static final String endRow = "结束行(E):";
    public static final String rowsInterval = "每隔行数(N):";
    public static final String categoryBy = "分类依据(L):";
    public static final String insertRowCount = "插入行数(T):";
    public static final String functionDiagram = "功能示意图:";

    // ── 合并工作表 ──
    public static final String activeDocument = "活动文档(A):";
    /**
     * mergeOptions lists five modes in a fixed order, from merging into one sheet at index 0 to
     * splitting a workbook at index 4, so any selection made by index depends on this order.
     */
    public static final String[] mergeOptions = {
        "合并成一个工作表",
        "合并同名工作表",
        "合并成一个工作簿",
        "重组同名工作表",
        "拆分工作簿"
    };
    public static final String mergePrompt = "请指定待合并的工作簿、工作表：";
    public static final String mergeStartRow = "从第几行开始合并: ";
    public static final String saveLocation = "保存位置: ";
    public static final String reorganizeResult = "重组工作簿结果";
    public static final String mergeNote = "（注：保留唯一的表头，避免重复合并）";
    public static final String mergeDescValues = "说明：合并后，仅保留单元格的值、格式。";
    public static final String mergeDescAll = "说明：合并后，保留所有单元格内容、公式、格式。";
    public static final String groupByName = "根据工作表名称生成多个工作簿，每个工作簿包含同一名称的所有工作表。";
    public static final String update = "更新";

    // ── 链接详情 ──
    public static final String status = "状态";
    public static final String location = "位置:";
    public static final String item = "项:";
    public static final String autoUpdate = "自动更新(A)";
    public static final String manualUpdate = "手动更新(M)";
    public static final String startupPrompt = "启动提示";
    public static final String startupPromptText = "当打开这个工作簿时，电子表格可以提示用和是否要更新到其他工作簿的链接。";
    public static final String showWarningOption = "让用户选择是否显示该警告(L)";
    public static final String noWarnNoAutoUpdate = "不显示该警告，同时也不更新自动链接(D)";
    public static final String noWarnUpdateLinks = "不显示该警告，但是更新链接(O)";

    // ── 链接管理 action buttons ──
    public static final String updateValue = "更新值(U)";
    public static final String changeSource = "更改源(N)...";
    public static final String openSource = "打开源文件(O)";
    public static final String breakLink = "断开链接(B)";
    public static final String checkStatus = "检查状态(C)";

    // ── 位置列默认文本 ──
    public static final String worksheet = "工作表";

    // ── 关闭按钮 ──
    public static final String close = "关闭(L)";

    // ── 状态文本 ──
    public static final String errorSourceNotFound = "错误:未找到源文件";
    public static final String normal = "正常";
    public static final String valueUpdatedFrom = "值更新自";
    public static final String errorSheetNotFound = "错误:未找到工作表";
    public static final String sourceOpen = "源为打开状态";
    public static final String unknown = "未知";

    // ── 链接警告对话框 ──
    public static final String linkWarningText = "此工作簿包含一个或多个不能更新的链接。\n\n\ufe61如果要更改链接源，或试图再次更新值，请单击“编辑链接”。\n\ufe61如果要就这样打开该工作簿，请单击“继续”。";
    public static final String continueBtn = "继续(C)";

    // ── 合并工作簿对话框 ──
    public static final String addFileBtn = "添加文件(A)";
    public static final String addFile = "添加文件";
    public static final String options = "选项(O)";
    public static final String browse = "浏览(O)";
    public static final String startMerge = "开始合并";
    public static final String startReorganize = "开始重组";

    // ── 重组工作簿单选选项 ──
    public static final String[] splitOptionNames = {
        "工作表名维持原样(S)",
        "工作表名，加上文件名后缀(F)",
        "工作表名，加上文件名前缀(E)"
    };
    public static final char[] splitOptionCodes = {'S', 'F', 'E'};
    public static final String report = "报告";

    // ── 拆分工作簿对话框 ──
    public static final String summary = "总表";
    public static final String hasHeader = "数据包含标题(H)";
    public static final String splitRange = "待拆分区域(A):";
    public static final String splitBasis = "拆分的依据(B):";
    public static final String splitOutputLabel = "拆分后的工作表，保存到:";
    public static final String newFilePathOption = "不同的新文件,保存路径(P)";
    public static final String newWorkbookOption = "不同的新工作表(N)";
    /**
     * This column holds "列" and is distinct from CellFormatStrings.column, which holds "栏". A
     * class that implements both interfaces and names column unqualified gets a compile-time
     * ambiguity error.
     */
    public static final String column = "列";

    // ── 拆分进度对话框 ──
    public static final String splittingProgress = "正在拆分表格...";
    public static final String splitDone = "拆分完毕";
    public static final String openFolder = "打开文件夹";
    public static final String stop = "停止";
    public static final String view = "查看";
    public static final String underscore = "_";
    /**
     * Index 0 holds the success text and indices 1 to 5 hold the failure reasons: missing file, no
     * data, content not exceeding the header rows, row limit and column limit.
     */
    public static final String[] resultMessages = {
        "成功",
        "失败：文件不存在",
        "失败：文件没数据",
        "失败：表格内容少于或等于指定标题行数",
        "失败：行数达到上限",
        "失败：列数达到上限"
    };
    public static final String resultFolder = "结果文件夹";

    // ── 合并工作簿 tab ──
    public static final String selectedPrefix = "(选中 ";
    public static final String selectedSuffix = " 个工作表)";
    public static final String currentFile = "(当前文件)";
    public static final String addFileHint = "请单击“添加文件”按钮添加工作簿";
    public static final String selectSameName = "选中同名表格";
    public static final String deselectSameName = "取消同名表格";
    /**
     * The merge report is built from pieces: mergeSuccessReport + 4 + mergeSuccessCount +
     * failedPrefix + 1 + countSuffix gives "报告：成功合并 4 个工作表，失败 1个". totalPrefix and rowDataSuffix
     * wrap a row total in the same way, as in "共 120 行数据。".
     */
    public static final String mergeSuccessReport = "报告：成功合并 ";
    public static final String mergeSuccessCount = " 个工作表，";
    public static final String failedPrefix = "失败 ";
    public static final String countSuffix = "个";
    public static final String totalPrefix = "共 ";
    public static final String rowDataSuffix = " 行数据。";
    /**
     * workbookSuffix begins with a space, so a number placed before it reads, for example, "2
     * 个工作簿".
     */
    public static final String workbookSuffix = " 个工作簿";

    // ── 合并文件表格列名 ──
    public static final String remove = "移除";
    public static final String workbook = "工作簿";
    public static final String mergeStatus = "合并状态";
    public static final String mergeLocation = "合并位置";
    /**
     * generate ends with a space, which separates it from whatever text is appended after it.
     */
    public static final String generate = "生成 ";

    // ── 拆分工作簿 tab ──
    public static final String splitPrompt = "请指定待拆分的工作表：";
    public static final String includeHidden = "包含隐藏工作表(H)";
    public static final String startSplit = "开始拆分";
    public static final String splitTable = "拆分表格";
    public static final String splitWorkbook = "拆分工作表";
    public static final String splitDescription = "将工作表按指定的内容拆分若干个工作表";
}
