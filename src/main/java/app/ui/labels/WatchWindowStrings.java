package app.ui.labels;

/**
 * WatchWindowStrings interface provides the UI strings for the watch window,
 * including headers, labels, buttons, and prompts.
 */
public interface WatchWindowStrings {

    /**
     * Title of the watch window, displays as "Watch Window"
     */
    String watchWindow = "监视窗口";

    /**
     * Label to add a watch, displays as "Add Watch..."
     */
    String addWatchEllipsis = "添加监视...";

    /**
     * Label to delete a watch, displays as "Delete Watch"
     */
    String deleteWatch = "删除监视";

    /**
     * Title to add a watch point, displays as "Add Watch Point"
     */
    String addWatchPoint = "添加监视点";

    /**
     * Prompt to select the cell to watch, displays as "Select the cells whose values you want to watch:"
     */
    String selectCellPrompt = "选择您想监视其值的单元格:";

    /**
     * Button label to add a watch, displays as "Add(A)"
     */
    String addButton = "添加(A)";

    /**
     * Column header in the watch window, displays as "Workbook"
     */
    String workbook = "工作簿";

    /**
     * Column header in the watch window, displays as "Worksheet"
     */
    String worksheet = "工作表";

    /**
     * Column header in the watch window, displays as "Name"
     */
    String nameLabel = "名称";

    /**
     * Column header in the watch window, displays as "Cell"
     */
    String cellLabel = "单元格";

    /**
     * Column header in the watch window, displays as "Value"
     */
    String valueLabel = "值";

    /**
     * Column header in the watch window, displays as "Formula"
     */
    String formulaLabel = "公式";
}
