package engine.cell.tool;

/**
 * What holds the tools (the controls drawn over the cells, such as drop-down buttons) of a row
 * of a sheet; the sheet hands it out by row (SheetModel2.getToolHolder).
 */
public interface ToolHolder {
}
